/*
 * Checks both share entry points on the main screen: the page bridge's deerShare and the find
 * tab's share button. Both must open a chooser wrapping ACTION_SEND with the share subject and
 * text from resources and the share image from app files. The test first waits for that image to
 * be written, then uses peek and get so each chooser intent is consumed exactly once.
 */
package com.dalberen.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dalberen.R;
import com.dalberen.TestSupport;
import com.dalberen.webview.DeerMainActivity;
import com.dalberen.webview.DeerWebviewInterface;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareSdkTest {

	/**
	 * Takes the next started activity, checks that it is a chooser around a send intent with the
	 * resource subject and text, and returns the inner intent for the image check.
	 */
	private static Intent chooserSend(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.deer_share), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.deer_share_content), send.getStringExtra(Intent.EXTRA_TEXT));
		return send;
	}

	@Test
	public void findTabButtonAndPageShareStartChooserWithImage() throws Exception {
		final DeerMainActivity main = Robolectric.buildActivity(DeerMainActivity.class).setup().get();
		// The share image lives in the app's files directory under this fixed name.
		final File image = new File(main.getFilesDir(), "deer_share_img_1.jpg");
		// the plus tab's bridge is the only ShareSdk so far; it writes the image
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.length() > 0;
			}
		});
		WebView plus = (WebView) main.findViewById(R.id.deer_webview);
		((DeerWebviewInterface) shadowOf(plus).getJavascriptInterface("DeerAndroid")).deerShare();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent in place so chooserSend can take it.
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		assertEquals(Uri.fromFile(image), chooserSend(main).getParcelableExtra(Intent.EXTRA_STREAM));

		// Switches to the find tab first so its share button is in the shown page.
		main.findViewById(R.id.main_tab_find).performClick();
		main.findViewById(R.id.main_find_share_btn).performClick();
		assertEquals(Uri.fromFile(image), chooserSend(main).getParcelableExtra(Intent.EXTRA_STREAM));
	}
}

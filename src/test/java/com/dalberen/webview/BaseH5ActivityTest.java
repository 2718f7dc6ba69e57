/*
 * Tests the shared web-page behaviour of BaseH5Activity and of the main screen's plus tab, which
 * go through the same paths. It covers loading the full URL with login and version cookies, and
 * taking the title from the finished page. It also covers the offline toast, error overlay and
 * retry, and the photo picker for page file uploads. Network state is switched through the shadow
 * ConnectivityManager, keeping the original network info in a static field so it can be restored.
 * MediaScan answers the media scan the camera path triggers.
 */
package com.dalberen.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalberen.R;
import com.dalberen.account.LoginCookieKeeper;
import com.dalberen.config.DeerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseH5ActivityTest {
	/**
	 * The pages load the server host plus the relative path, so expected URLs are built the same
	 * way.
	 */
	private static final String PLUS = DeerConfig.SERVER_HOST + "/xiaolu/?/m/publish/";
	private static final String INBOX = DeerConfig.SERVER_HOST + "/xiaolu/?/m/inbox/";

	/**
	 * Passes a relative path; loading INBOX shows the activity prefixes the server host.
	 */
	private BaseH5Activity h5() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseH5Activity.class)
				.putExtra(BaseH5Activity.REQUEST_LOADING_URL_KEY, "/xiaolu/?/m/inbox/");
		return Robolectric.buildActivity(BaseH5Activity.class, intent).setup().get();
	}

	private DeerMainActivity main;

	/**
	 * Builds a fresh main screen, stores it in main for photoUpload, and idles the looper so the
	 * plus page's view exists before it is read.
	 */
	private View plus() {
		main = Robolectric.buildActivity(DeerMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return ((DeerFragmentPagerAdapter) ((NonSwipeableViewPager) main.findViewById(R.id.main_viewpager))
				.getAdapter()).getItem(1).getView();
	}

	private static void assertLoaded(View root, String url) {
		assertEquals(url, shadowOf((WebView) root.findViewById(R.id.deer_webview)).getLastLoadedUrl());
		String cookies = CookieManager.getInstance().getCookie(url);
		// Login cookies and the app's version cookies must all be set for the loaded URL.
		for (String c : new String[] { "sid=s-42", "token=t-7", "versionCode=1", "versionName=1.0.0" }) {
			assertTrue(cookies, cookies.contains(c));
		}
	}

	@Test
	public void loadsWithCookiesAndTitle() {
		// Cookies are saved before the activity is built, so they are in place when it writes them
		// for the first load.
		LoginCookieKeeper.setLoginCookie(RuntimeEnvironment.getApplication(),
				new HashSet<String>(Arrays.asList("sid=s-42", "token=t-7")));
		BaseH5Activity h5 = h5();
		View root = h5.getWindow().getDecorView();
		assertLoaded(root, INBOX);
		// The overridden getTitle lets the test check that the screen title comes from the page
		// view handed to onPageFinished.
		WebView titled = new WebView(h5) {
			@Override
			public String getTitle() {
				return "我的消息";
			}
		};
		shadowOf((WebView) h5.findViewById(R.id.deer_webview)).getWebViewClient().onPageFinished(titled, INBOX);
		assertEquals("我的消息", ((TextView) h5.findViewById(R.id.deer_title_text)).getText().toString());
		// Clears all cookies so the plus tab check proves the tab sets them again itself.
		CookieManager.getInstance().removeAllCookies(null);
		assertLoaded(plus(), PLUS);
	}

	/**
	 * Expects the network to be off when called. It ends offline again with toasts reset, so a
	 * second call starts from the same state.
	 */
	private static void errorPaths(View root, String url) {
		WebView wv = (WebView) root.findViewById(R.id.deer_webview);
		View overlay = root.findViewById(R.id.deer_main_error_layout);
		View error = root.findViewById(R.id.deer_error_content_layout);
		View loading = root.findViewById(R.id.deer_error_loading_img);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.deer_net_err),
				ShadowToast.getTextOfLatestToast());
		// While offline, nothing is loaded at all.
		assertNull(shadowOf(wv).getLastLoadedUrl());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(View.VISIBLE, error.getVisibility());
		network(true);
		// Retry with the network back loads the URL and swaps the error view for the loading
		// image.
		root.findViewById(R.id.deer_error_retry_btn).performClick();
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(View.GONE, error.getVisibility());

		// A load error followed by full progress leaves the error showing and the web view hidden.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "host", url);
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals(View.GONE, wv.getVisibility());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, loading.getVisibility());

		// A clean retry clears the earlier error, so full progress now shows the page and hides
		// the overlay.
		root.findViewById(R.id.deer_error_retry_btn).performClick();
		assertEquals(View.VISIBLE, loading.getVisibility());
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(View.GONE, overlay.getVisibility());
		network(false);
		ShadowToast.reset();
	}

	private static NetworkInfo connected;

	private static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network info is saved only on the first call, before any call can replace
		// it with null.
		if (connected == null) {
			connected = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
	}

	@Test
	public void noNetworkErrorViewAndRetry() {
		// The network goes off before the page is built, so its first load already sees no
		// connection.
		network(false);
		errorPaths(h5().getWindow().getDecorView(), INBOX);
		errorPaths(plus(), PLUS);
	}

	/**
	 * Runs five picker rounds on one callback. Gallery with OK delivers the picked Uri. Gallery
	 * cancelled, camera cancelled and a cancelled choice dialog each deliver null. With no storage
	 * mounted, only a toast appears and null is delivered.
	 */
	private static void photoUpload(Activity host, WebView wv) {
		final List<Uri> got = new ArrayList<Uri>();
		ValueCallback<Uri> page = new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				got.add(value);
			}
		};
		ShadowToast.reset();
		// Storage must be mounted, or the picker is refused as the last round shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		for (int resultCode : new int[] { Activity.RESULT_OK, Activity.RESULT_CANCELED }) {
			shadowOf(wv).getWebChromeClient().openFileChooser(page, "image/*", "");
			AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
			assertArrayEquals(new CharSequence[] { "相机", "图库" }, shadowOf(choice).getItems());
			// Item 1 is the gallery, which goes out as a chooser.
			shadowOf(choice).clickOnItem(1);
			ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
			// The cancelled round still carries picked data, so only the result code can make the
			// page receive null.
			shadowOf(host).receiveResult(gallery.intent, resultCode, new Intent().setData(picked));
		}
		shadowOf(wv).getWebChromeClient().openFileChooser(page, "image/*", "");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
		shadowOf(host).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		shadowOf(wv).getWebChromeClient().openFileChooser(page, "image/*", "");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Idling lets the cancel listener run and deliver null.
		choice.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(picked, null, null, null), got);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(wv).getWebChromeClient().openFileChooser(page, "image/*", "");
		assertEquals("请插入手机存储卡再使用此功能", ShadowToast.getTextOfLatestToast());
		// The same latest dialog means no new choice dialog opened without storage.
		assertSame(choice, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList(picked, null, null, null, null), got);
	}

	/** Answers MediaStore.scanFile, which the camera's file:// output Uri goes through on start. */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		/**
		 * The remaining operations are inert; only call is used.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void photoUploadFromPage() {
		// Registered under the media authority before any screen starts, so the camera path finds
		// it.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		BaseH5Activity h5 = h5();
		photoUpload(h5, (WebView) h5.findViewById(R.id.deer_webview));
		View plus = plus();
		photoUpload(main, (WebView) plus.findViewById(R.id.deer_webview));
	}
}

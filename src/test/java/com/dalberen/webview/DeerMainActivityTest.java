/*
 * Checks the main screen's three tabs and its back key. Tab buttons move the non-swipeable pager
 * and check their radio button. Back first goes back in the plus page's web history when there is
 * any. Otherwise it shows an exit dialog whose ok button keeps the app and whose cancel button
 * finishes it, and each press opens a new dialog.
 */
package com.dalberen.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.dalberen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeerMainActivityTest {

	@Test
	public void tabsPagerAndBack() {
		DeerMainActivity main = Robolectric.buildActivity(DeerMainActivity.class).setup().get();
		// Idling lets the pager create its fragments before the adapter is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		DeerFragmentPagerAdapter adapter = (DeerFragmentPagerAdapter) pager.getAdapter();
		assertEquals(3, adapter.getCount());
		assertTrue(adapter.getItem(0) instanceof DeerHomeFragment);
		assertTrue(adapter.getItem(1) instanceof DeerPlusFragment);
		assertTrue(adapter.getItem(2) instanceof DeerFindFragment);

		// The tab click must both move the pager and check the radio button.
		main.findViewById(R.id.main_tab_find).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(((RadioButton) main.findViewById(R.id.main_tab_find)).isChecked());
		main.findViewById(R.id.main_tab_home).performClick();
		assertEquals(0, pager.getCurrentItem());

		// On the home tab with no web history, back shows the exit dialog.
		back(main);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.dialog_common_ok).performClick(); // 再看看
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());

		main.findViewById(R.id.main_tab_plus).performClick();
		assertEquals(1, pager.getCurrentItem());
		// With history in the plus page, back calls goBack once and opens no new dialog.
		shadowOf(((DeerPlusFragment) adapter.getItem(1)).getWebView()).setCanGoBack(true);
		back(main);
		assertEquals(1, shadowOf(((DeerPlusFragment) adapter.getItem(1)).getWebView()).getGoBackInvocations());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Without history, back opens a fresh dialog, not the earlier one.
		shadowOf(((DeerPlusFragment) adapter.getItem(1)).getWebView()).setCanGoBack(false);
		back(main);
		Dialog leave = ShadowDialog.getLatestDialog();
		assertNotSame(exit, leave);
		leave.findViewById(R.id.dialog_common_cancel).performClick(); // 离开
		assertTrue(main.isFinishing());
	}

	/**
	 * Sends only a key-down event, which is enough to trigger the back handling.
	 */
	private static void back(DeerMainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}

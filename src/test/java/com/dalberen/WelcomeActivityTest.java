/*
 * Checks how WelcomeActivity routes after its delay under Robolectric. With no saved account it
 * opens LoginIndexActivity at exactly 1500 ms, not before, and finishes itself. Once an account is
 * saved, a new welcome screen opens DeerMainActivity.
 */
package com.dalberen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalberen.account.AccountEntity;
import com.dalberen.account.AccountKeeper;
import com.dalberen.account.login.LoginIndexActivity;
import com.dalberen.webview.DeerMainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * Advances the main looper's clock by ms, then takes and removes the next started intent;
	 * returns null if none was started.
	 */
	private static String nextAfter(Activity a, long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		android.content.Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void goesToLoginOrMainAfterDelay() {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).create().get();
		// 1499 ms and then 1 ms more totals 1500, which pins the delay to that boundary.
		assertNull(nextAfter(w, 1499));
		assertEquals(LoginIndexActivity.class.getName(), nextAfter(w, 1));
		assertTrue(w.isFinishing());
		AccountKeeper.saveAccount(w, new AccountEntity("1001", "uuid-1001", "13800000000", "小鹿", ""));
		w = Robolectric.buildActivity(WelcomeActivity.class).create().get();
		assertEquals(DeerMainActivity.class.getName(), nextAfter(w, 1500));
	}
}

/*
 * Exercises the login screen against the test server. A good login finishes the screen, opens
 * DeerMainActivity, and leaves the account, session cookie and push account saved. Each input rule
 * gives its own tip without leaving the screen. A wrong password and a missing network each give
 * their own tip.
 */
package com.dalberen.account.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.dalberen.R;
import com.dalberen.TestSupport;
import com.dalberen.account.AccountEntity;
import com.dalberen.account.AccountKeeper;
import com.dalberen.account.LoginCookieKeeper;
import com.dalberen.webview.DeerMainActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginIndexActivityTest {
	/**
	 * Each test gets a new activity from setUp.
	 */
	private LoginIndexActivity a;

	@Before
	public void setUp() {
		a = Robolectric.setupActivity(LoginIndexActivity.class);
	}

	private void login(String phone, String pwd) {
		((EditText) a.findViewById(R.id.deer_login_user_name_input)).setText(phone);
		((EditText) a.findViewById(R.id.deer_login_user_pwd_input)).setText(pwd);
		a.findViewById(R.id.deer_login_btn).performClick();
	}

	@Test
	public void loginSavesAccountCookieAndPushAndOpensMain() throws Exception {
		String phone = TestSupport.registeredPhone("secret1");
		login(phone, "secret1");
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals(DeerMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		AccountEntity e = AccountKeeper.fetchAccountEntity(a);
		assertTrue(e.isLogon());
		assertEquals(phone, e.getUserName());
		assertEquals("小鹿", e.getNickName());
		// The first stored cookie must be the session cookie.
		assertTrue(LoginCookieKeeper.getLoginCookieSet(a).iterator().next().startsWith("deer_session="));
		// The push preferences must hold the logged-in uid as the account.
		assertEquals(e.getUid(), a.getSharedPreferences(XGPushManager.PREFS_NAME, 0).getString(XGPushManager.KEY_ACCOUNT, null));
	}

	@Test
	public void rulesGiveTheirTips() {
		// Each row is phone, password and expected tip. For example, a 10-digit phone gives the
		// format tip and a 5-character password gives the length tip.
		String[][] cases = {{"", "secret1", "请输入手机号"}, {"1380000000", "secret1", "请正确输入手机号"},
				{"13800000000", "", "请输入密码"}, {"13800000000", "12345", "请输入6~16位密码"}};
		for (String[] c : cases) {
			login(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// No row may start an activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void serverAndNetworkErrorsGiveTips() throws Exception {
		login(TestSupport.registeredPhone("secret1"), "wrong12");
		TestSupport.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// With no active network, the tip is checked right after the click with no waitFor, so it
		// must appear synchronously.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login("13800000000", "secret1");
		assertEquals(a.getString(R.string.deer_net_err), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}

/*
 * Tests the second registration screen, which takes the phone number from its starting intent plus
 * a name and password. A valid submission registers with the stub server, saves the logged-in
 * account and binds push to the new uid. It then opens the main screen and finishes with
 * RESULT_OK. Each invalid name or password gets its own toast and leaves the screen open.
 */
package com.dalberen.account.register;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalberen.R;
import com.dalberen.TestSupport;
import com.dalberen.account.AccountEntity;
import com.dalberen.account.AccountKeeper;
import com.dalberen.webview.DeerMainActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterInfoActivityTest {

	/**
	 * Starts the screen with the phone under PHONE_NUMBER_KEY, the same extra the index screen
	 * sends.
	 */
	private static RegisterInfoActivity start(String phone) {
		return Robolectric.buildActivity(RegisterInfoActivity.class,
				new Intent().putExtra(RegisterInfoActivity.PHONE_NUMBER_KEY, phone)).setup().get();
	}

	/**
	 * Fills both fields and presses done; the same activity is reused for every case in
	 * rulesGiveTheirTips.
	 */
	private static void done(Activity a, String name, String pwd) {
		((EditText) a.findViewById(R.id.deer_register_info_name_input)).setText(name);
		((EditText) a.findViewById(R.id.deer_register_info_pwd_input)).setText(pwd);
		a.findViewById(R.id.deer_register_info_done_btn).performClick();
	}

	@Test
	public void registersSavesAccountAndPushAndOpensMain() throws Exception {
		TestSupport.server();
		String phone = TestSupport.newPhone();
		RegisterInfoActivity a = start(phone);
		done(a, "小鹿医生", "secret1");
		// Registration goes through the server asynchronously, so the test waits until the screen
		// finishes.
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(DeerMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		AccountEntity e = AccountKeeper.fetchAccountEntity(a);
		assertTrue(e.isLogon());
		assertEquals(phone, e.getUserName());
		assertEquals("小鹿医生", e.getNickName());
		// The push preferences hold the saved account's uid, so push was registered under the new
		// account.
		assertEquals(e.getUid(), a.getSharedPreferences(XGPushManager.PREFS_NAME, 0).getString(XGPushManager.KEY_ACCOUNT, null));
	}

	@Test
	public void rulesGiveTheirTips() {
		RegisterInfoActivity a = start("13800000000");
		// Each row is name, password, expected toast. One character is too short for a name, '#'
		// counts as a special character, and a five-digit password is below the six-character
		// minimum.
		String[][] cases = {{"", "secret1", "请输入名字"}, {"鹿", "secret1", "请输入2~16个字"},
				{"鹿#医生", "secret1", "名字中包含特殊字符"}, {"小鹿", "", "请输入密码"}, {"小鹿", "12345", "请输入6~16位密码"}};
		for (String[] c : cases) {
			done(a, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the invalid submissions may close the screen.
		assertFalse(a.isFinishing());
	}
}

/*
 * Walks the reset screen through its password rules, then a valid reset that leads to
 * LoginIndexActivity. It then logs in with the new password, which shows the server stored it.
 */
package com.dalberen.account.forget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dalberen.R;
import com.dalberen.TestSupport;
import com.dalberen.account.login.LoginIndexActivity;
import com.dalberen.webview.DeerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdResetActivityTest {

	@Test
	public void rulesThenResetThenLoginWithNewPassword() throws Exception {
		String phone = TestSupport.registeredPhone("secret1");
		// The phone is passed in the extra the reset screen reads.
		ForgetPwdResetActivity a = Robolectric.buildActivity(ForgetPwdResetActivity.class,
				new Intent().putExtra(ForgetPwdResetActivity.PHONE_NUMBER_RESET_KEY, phone)).setup().get();
		EditText pwd = a.findViewById(R.id.deer_forget_pwd_reset_input);
		// Empty gives the enter-password tip, 5 characters (under 6) give the length tip, and 7
		// characters pass.
		a.findViewById(R.id.deer_forget_pwd_btn).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		pwd.setText("12345");
		a.findViewById(R.id.deer_forget_pwd_btn).performClick();
		assertEquals("请输入6~16位密码", ShadowToast.getTextOfLatestToast());
		pwd.setText("newpwd1");
		a.findViewById(R.id.deer_forget_pwd_btn).performClick();
		// peek leaves the intent in place so the next line can take it.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginIndexActivity.class.getName(), login.getComponent().getClassName());

		LoginIndexActivity l = Robolectric.buildActivity(LoginIndexActivity.class, login).setup().get();
		((EditText) l.findViewById(R.id.deer_login_user_name_input)).setText(phone);
		((EditText) l.findViewById(R.id.deer_login_user_pwd_input)).setText("newpwd1");
		l.findViewById(R.id.deer_login_btn).performClick();
		// The login screen finishes itself only after a successful login.
		TestSupport.waitFor(() -> l.isFinishing());
		assertEquals(DeerMainActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
	}
}

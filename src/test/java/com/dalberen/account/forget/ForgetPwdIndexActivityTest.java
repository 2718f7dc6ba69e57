/*
 * Drives the forgot-password screen against the test server. For a registered phone, the code ends
 * up in the button's tag and must equal the SMS the server recorded; entering it then opens
 * ForgetPwdResetActivity with the phone. The second test checks the tip for an unregistered phone
 * and the tip for a repeat request shortly after the first.
 */
package com.dalberen.account.forget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dalberen.R;
import com.dalberen.TestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdIndexActivityTest {

	/**
	 * Each call builds a fresh activity, so a repeat request comes from a new screen rather than
	 * the same button.
	 */
	private static ForgetPwdIndexActivity askCode(String phone) {
		ForgetPwdIndexActivity a = Robolectric.setupActivity(ForgetPwdIndexActivity.class);
		((EditText) a.findViewById(R.id.deer_phone_number_input)).setText(phone);
		a.findViewById(R.id.deer_validate_code_get_btn).performClick();
		return a;
	}

	@Test
	public void registeredPhoneGetsCodeAndOpensReset() throws Exception {
		String phone = TestSupport.registeredPhone("secret1");
		ForgetPwdIndexActivity a = askCode(phone);
		View btn = a.findViewById(R.id.deer_validate_code_get_btn);
		// The tag is set once the background answer is posted to the main thread, and waitFor
		// keeps idling the looper until then.
		TestSupport.waitFor(() -> btn.getTag() != null);
		assertEquals(TestSupport.server().lastSms(phone), btn.getTag());
		// Lets 60 seconds of posted main-thread work run before the button is used again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		EditText phoneInput = a.findViewById(R.id.deer_phone_number_input);
		// The button is clicked with a short number; after that the real number and the received
		// code are filled in.
		phoneInput.setText("12");
		btn.performClick();
		phoneInput.setText(phone);
		((EditText) a.findViewById(R.id.register_validate_code_input)).setText((String) btn.getTag());
		a.findViewById(R.id.deer_register_next_btn).performClick();
		Intent reset = shadowOf(a).getNextStartedActivity();
		assertEquals(ForgetPwdResetActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals(phone, reset.getStringExtra(ForgetPwdResetActivity.PHONE_NUMBER_RESET_KEY));
	}

	@Test
	public void unknownPhoneAndSecondCodeWithin60sGiveTips() throws Exception {
		TestSupport.server();
		// newPhone is never registered, so the server refuses it.
		askCode(TestSupport.newPhone());
		TestSupport.waitFor(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
		String phone = TestSupport.registeredPhone("secret1");
		View btn = askCode(phone).findViewById(R.id.deer_validate_code_get_btn);
		TestSupport.waitFor(() -> btn.getTag() != null);
		// A second request for the same phone, from a fresh screen; it gets the rate tip and its
		// tag stays null.
		View again = askCode(phone).findViewById(R.id.deer_validate_code_get_btn);
		TestSupport.waitFor(() -> "申请验证码过于频繁，请过几分钟后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(again.getTag());
	}
}

/*
 * Drives the phone-registration first screen in Robolectric against the stub server from
 * TestSupport. One test takes a fresh phone through the whole flow. It requests an SMS code,
 * watches the 60-second countdown on the request button, and triggers the phone-format, wrong-code
 * and changed-phone toasts. It then hands off to RegisterInfoActivity, whose OK result finishes
 * this screen. The other test checks that an already registered phone gets the server's message
 * and no SMS. The code button's tag holds the code the screen received, which is how the test
 * reads it back.
 */
package com.dalberen.account.register;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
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
public class RegisterIndexActivityTest {

	@Test
	public void freePhoneGetsCodeCountsDownAndOpensInfo() throws Exception {
		// server() is called before the activity is built, so whatever it sets up exists before
		// the screen's first request.
		TestSupport.server();
		String phone = TestSupport.newPhone();
		RegisterIndexActivity a = Robolectric.setupActivity(RegisterIndexActivity.class);
		EditText phoneInput = a.findViewById(R.id.deer_phone_number_input);
		EditText code = a.findViewById(R.id.register_validate_code_input);
		Button btn = a.findViewById(R.id.deer_validate_code_get_btn);
		phoneInput.setText(phone);
		btn.performClick();
		// The code request completes asynchronously, so the test polls until the button's tag is
		// set.
		TestSupport.waitFor(() -> btn.getTag() != null);
		// The stored code must match the last SMS the stub server recorded for this phone.
		assertEquals(TestSupport.server().lastSms(phone), btn.getTag());
		assertEquals("60s", btn.getText().toString());
		assertFalse(btn.isEnabled());
		// One second on the main looper ticks the label from 60s to 59s. The remaining 59 seconds
		// reach zero, where the label switches to the retry text and the button is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59s", btn.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("重新获得", btn.getText().toString());
		assertTrue(btn.isEnabled());
		// A two-digit number fails the format check, and the toast is asserted right after the
		// click with no wait, so no server round trip is involved.
		phoneInput.setText("12");
		btn.performClick();
		assertEquals("请正确输入手机号", ShadowToast.getTextOfLatestToast());
		phoneInput.setText(phone);

		// Picks a code that surely differs from the real one: if the real code happens to be
		// 000000, 111111 is used instead.
		code.setText("000000".equals(btn.getTag()) ? "111111" : "000000");
		a.findViewById(R.id.deer_register_next_btn).performClick();
		assertEquals("验证码填写错误", ShadowToast.getTextOfLatestToast());
		code.setText((String) btn.getTag());
		// The code is correct but the phone is different, so the screen rejects it and starts
		// nothing: a code is accepted only with the phone it was sent to.
		phoneInput.setText(TestSupport.newPhone());
		a.findViewById(R.id.deer_register_next_btn).performClick();
		assertEquals("手机号填写错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		phoneInput.setText(phone);
		a.findViewById(R.id.deer_register_next_btn).performClick();
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(RegisterInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(phone, info.getStringExtra(RegisterInfoActivity.PHONE_NUMBER_KEY));
		// Feeding RESULT_OK back from the info screen makes this screen finish and pass RESULT_OK
		// on.
		shadowOf(a).receiveResult(info, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void registeredPhoneGetsServerMessageAndNoSms() throws Exception {
		// Gives a phone that already has an account with this password.
		String phone = TestSupport.registeredPhone("secret1");
		RegisterIndexActivity a = Robolectric.setupActivity(RegisterIndexActivity.class);
		((EditText) a.findViewById(R.id.deer_phone_number_input)).setText(phone);
		a.findViewById(R.id.deer_validate_code_get_btn).performClick();
		// The rejection arrives from the server, so the test waits for the toast instead of
		// asserting at once.
		TestSupport.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(TestSupport.server().lastSms(phone));
		// No tag means the screen stored no code for the registered phone.
		assertNull(a.findViewById(R.id.deer_validate_code_get_btn).getTag());
	}
}

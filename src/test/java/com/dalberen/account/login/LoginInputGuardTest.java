/*
 * Checks the 16-character password limit on the login screen. Exactly 16 characters give no tip. A
 * 17th character is trimmed away, the cursor is placed at 16 and the limit tip is shown.
 */
package com.dalberen.account.login;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dalberen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginInputGuardTest {

	@Test
	public void passwordStopsAtSixteen() {
		LoginIndexActivity login = Robolectric.buildActivity(LoginIndexActivity.class).setup().get();
		EditText pwd = (EditText) login.findViewById(R.id.deer_login_user_pwd_input);
		pwd.setText("abcdefghijklmnop");
		// No toast has been shown yet at this point, so the latest toast text is null.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		pwd.append("q");
		assertEquals("abcdefghijklmnop", pwd.getText().toString());
		assertEquals(16, pwd.getSelectionEnd());
		assertEquals("密码最多只能输入16个字", ShadowToast.getTextOfLatestToast());
	}
}

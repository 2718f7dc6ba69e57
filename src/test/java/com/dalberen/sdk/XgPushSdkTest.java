/*
 * Checks push registration at app start. Without a saved account, the app registers anonymously
 * with the deer_tag_all tag. After an account is saved, calling XgPushSdk.init again binds the
 * account's uid and keeps the tag.
 */
package com.dalberen.sdk;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;

import com.dalberen.account.AccountEntity;
import com.dalberen.account.AccountKeeper;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XgPushSdkTest {

	@Test
	public void appStartRegistersAnonymouslyOrUnderUid() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences push = app.getSharedPreferences(XGPushManager.PREFS_NAME, 0);
		// The application has already started before the test body, so registration has already
		// happened with no account.
		assertTrue(push.getBoolean(XGPushManager.KEY_REGISTERED, false));
		assertNull(push.getString(XGPushManager.KEY_ACCOUNT, null));
		assertTrue(push.getStringSet(XGPushManager.KEY_TAGS, null).contains("deer_tag_all"));

		// The account's first field, 42, is the value that init then stores as the push account.
		AccountKeeper.saveAccount(app, new AccountEntity("42", "uu42", "n", "n", ""));
		XgPushSdk.init(app);
		assertEquals("42", push.getString(XGPushManager.KEY_ACCOUNT, null));
		assertTrue(push.getStringSet(XGPushManager.KEY_TAGS, null).contains("deer_tag_all"));
	}
}

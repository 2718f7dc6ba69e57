// Stand-in for the push client library's manager (the push service is not rebuilt): the device's
// registration is kept in SharedPreferences, and each call's result comes back to the app's own
// receiver as the FEEDBACK broadcast, as the service would send it.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class XGPushManager {
	private static final String TAG = "XGPushManager";
	public static final String PREFS_NAME = "tpush_registration";
	/** boolean: the device is registered. */
	public static final String KEY_REGISTERED = "registered";
	/** String: the account the device is registered under; absent when anonymous or unregistered. */
	public static final String KEY_ACCOUNT = "account";
	/** String set: the device's tags. */
	public static final String KEY_TAGS = "tags";

	/** Registers the device anonymously. */
	public static void registerPush(Context context) {
		prefs(context).edit().putBoolean(KEY_REGISTERED, true).remove(KEY_ACCOUNT).commit();
		feedback(context, XGPushBaseReceiver.TYPE_REGISTER, null);
	}

	/** Registers the device under the account. */
	public static void registerPush(Context context, String account) {
		prefs(context).edit().putBoolean(KEY_REGISTERED, true).putString(KEY_ACCOUNT, account).commit();
		feedback(context, XGPushBaseReceiver.TYPE_REGISTER, null);
	}

	public static void setTag(Context context, String tag) {
		SharedPreferences prefs = prefs(context);
		Set<String> tags = new HashSet<String>(prefs.getStringSet(KEY_TAGS, new HashSet<String>()));
		tags.add(tag);
		prefs.edit().putStringSet(KEY_TAGS, tags).commit();
		feedback(context, XGPushBaseReceiver.TYPE_SET_TAG, tag);
	}

	/** Drops the registration: account and tags go with it. */
	public static void unregisterPush(Context context) {
		prefs(context).edit().putBoolean(KEY_REGISTERED, false).remove(KEY_ACCOUNT).remove(KEY_TAGS).commit();
		feedback(context, XGPushBaseReceiver.TYPE_UNREGISTER, null);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void feedback(Context context, int type, String tag) {
		if (XGPushConfig.debug) {
			Log.d(TAG, "type=" + type + ",tag=" + tag);
		}
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
		intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TAG, tag);
		context.sendBroadcast(intent);
	}
}

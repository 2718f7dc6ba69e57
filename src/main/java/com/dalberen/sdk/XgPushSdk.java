/*
 * Registers the device with the XG push service, then adds one shared tag to it. When a user is
 * logged in, the user's uid is bound as the account; otherwise the device registers without an
 * account. unRegister unregisters and then calls init at once, so the device registers again using
 * the current login state.
 */
package com.dalberen.sdk;

import android.content.Context;

import com.dalberen.account.login.LoginSystem;
import com.dalberen.config.DeerConfig;
import com.dalberen.util.LogUtil;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

/**
 * 腾讯信鸽push初始化
 */
public class XgPushSdk {
	private static final String TAG = "XgPushSdk"; 
	private static final String XG_TAG_ALL = "deer_tag_all";
	public static void init(Context context){
		LogUtil.d(TAG, "XgPushSdk.init.....");
		XGPushConfig.enableDebug(context, DeerConfig.isDebug);
		
		LoginSystem loginsystem = new LoginSystem(context);
		if(loginsystem.isLogon()){
			String uid = loginsystem.getAccount().getUid();
			XGPushManager.registerPush(context.getApplicationContext(), uid);
		}else{	
			XGPushManager.registerPush(context.getApplicationContext());
		}
		
		XGPushManager.setTag(context, XG_TAG_ALL);
	}
	
	public static void unRegister(Context context){
		LogUtil.d(TAG, "XgPushSdk.unregister.....");
		XGPushManager.unregisterPush(context.getApplicationContext());
		init(context);
	}
}

/*
 * Receives callbacks from the Tencent XG push SDK. Text messages that are not empty become a
 * system notification with fixed ticker, title and text. Tapping that notification starts
 * DeerService through a PendingIntent. Clicks on SDK-shown notifications instead open
 * WelcomeActivity directly through onNotificationClick. Both notifications and launches are
 * skipped while the app is already running on top. Tag, register and unregister callbacks are
 * ignored.
 */
package com.dalberen.xgpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dalberen.R;
import com.dalberen.WelcomeActivity;
import com.dalberen.util.ActivityUtil;
import com.dalberen.util.LogUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushReceiver extends XGPushBaseReceiver{
	private static final String TAG = "XGPushReceiver";
	
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tag) {}

	/**
	 * Opens the app directly here; notifications built by showNotification go through DeerService
	 * instead.
	 */
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult result) {
		LogUtil.d(TAG, "=onNotifactionClickedResult==type=" + result.getActionType() + ",content=" + result.getContent());
		onNotificationClick(context);
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
		if (null != context && null != result){
			if (ActivityUtil.isAppRunningTop(context)){
				//当前已经在运行了
				LogUtil.e(TAG, " onNotifactionShowedResult 当前已经在运行了");
			}
		}
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tag) {}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		if (null != context && null != message) {
			String text = message.getContent();
			
			LogUtil.d(TAG, "receive xg push msg content=" + text + ",title=" + message.getTitle() + 
					",customContent=" + message.getCustomContent());
			
			// Message content that is empty or null produces no notification at all.
			if (!TextUtils.isEmpty(text)) {
				// Malformed JSON, or a non-null "key" with no "value", throws a JSONException that
				// is caught here. The notification below is still shown in both cases, and the
				// parsed value is only logged.
				try {
					JSONObject objJson = new JSONObject(text);
					if (!objJson.isNull("key")){
						
						String value = objJson.getString("value");
						LogUtil.d(TAG, "get custom value=" + value);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Type 1 becomes the notification id, so each new message replaces the one still
				// showing instead of stacking.
				NotifyData data = new NotifyData(1, "你有一条新消息", "小鹿医生", "你有一条新消息噢~！");
				showNotification(context, data);
			}
		} else {
			LogUtil.d(TAG, "receive xg push msg: msg is null");
		}
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {}
	
	public void showNotification(Context context, NotifyData data){
		// Skips the notification while the app is in the foreground, so the user only sees it when
		// the app is in the background or closed.
		if (ActivityUtil.isAppRunningTop(context)) {
			LogUtil.d(TAG, "当前应用还在运行");
			return;
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setTicker(data.getMsgTicker());
		builder.setContentTitle(data.getMsgTitle());
		builder.setContentText(data.getMsgContent());
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		builder.setAutoCancel(true);
		// The tap target is DeerService, not an activity; see getPendingIntent.
		builder.setContentIntent(getPendingIntent(context));
		// The pattern waits 50 ms, then vibrates for 400 ms.
		builder.setVibrate(new long[] { 50, 400 });
		builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
		
		Notification notification = builder.build();
		NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The message type serves as the id, so a notification already showing with the same id is
		// replaced.
		nManager.notify(data.getMsgType(), notification);
	}
	
	private PendingIntent getPendingIntent(Context context) {
		// An explicit service intent carrying FROM_NOTIFICATION, which is the only value that
		// makes DeerService open the app.
		Intent i = new Intent(context, DeerService.class);
		i.setAction(Intent.ACTION_RUN);
		i.putExtra(DeerService.INTENT_PARAM_FROM, DeerService.FROM_NOTIFICATION);
		i.putExtra(DeerService.INTENT_PARAM_PUSH_MSG_TYPE, 0);
		
		// time-based request code so each notification gets its own PendingIntent
		int requestCode = (int)(System.currentTimeMillis() % 10000000);
		
		// The request code is the clock in milliseconds modulo 10,000,000, so it ranges from 0 to
		// 9,999,999; for example, 1234567890123 ms gives 7890123. FLAG_CANCEL_CURRENT cancels any
		// earlier PendingIntent matching the same code and intent before this one is created.
		PendingIntent pendingIntent = PendingIntent.getService(context, 
				requestCode, i, PendingIntent.FLAG_CANCEL_CURRENT);
		
		return pendingIntent;
	}
	
	/**
	 * Repeats the foreground check and launch flags used in DeerService.onNotificationClick, but
	 * starts the activity from the receiver's context.
	 */
	private void onNotificationClick(Context context){
		if (ActivityUtil.isAppRunningTop(context)){ //应用已经在运行  
			LogUtil.d(TAG, "XGPushReceiver----app is running top");
		}else {
			if (ActivityUtil.isAppRunning(context)){
				LogUtil.d(TAG, "XGPushReceiver----app is running ..");
			}
			Intent i = new Intent(context, WelcomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}

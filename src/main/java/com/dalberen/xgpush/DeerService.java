/*
 * A started service that notification taps are routed to. It reads the "from" extra, and when the
 * start came from a notification it brings the app forward by launching WelcomeActivity, unless
 * the app is already in the foreground. It then stops itself for that start request.
 */
package com.dalberen.xgpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalberen.WelcomeActivity;
import com.dalberen.util.ActivityUtil;
import com.dalberen.util.LogUtil;

public class DeerService extends Service {
	private final String TAG = "DeerService";
	
	/**
	 * Values for the "from" extra; a missing extra reads as FROM_UNKNOWN.
	 */
	public static final int FROM_UNKNOWN = 0;
	public static final int FROM_NOTIFICATION = 1;
	
	public static final String INTENT_PARAM_FROM = "from";
	public static final String INTENT_PARAM_PUSH_MSG_TYPE = "push_msg_type";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts the service, so nothing is read and the
		// service just stops.
		if (null != intent){
			int from = intent.getIntExtra(INTENT_PARAM_FROM, FROM_UNKNOWN);
			LogUtil.d(TAG, "onStartCommand----from=" + from + ",startId=" + startId);
			
			if (from == FROM_NOTIFICATION) {
				onNotificationClick();
			}
			
		}
		// Stopping by startId only ends the service if no newer start request has arrived, so taps
		// that come close together are each handled.
		this.stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void onNotificationClick(){
		if (ActivityUtil.isAppRunningTop(this)){ //应用已经在运行  
			LogUtil.d(TAG, "DeerService----app is running top");
		}else {
			if (ActivityUtil.isAppRunning(this)){
				LogUtil.d(TAG, "DeerService----app is running ..");
			}
			Intent i = new Intent(this, WelcomeActivity.class);
			// NEW_TASK is needed to start an activity from a service context; CLEAR_TOP drops any
			// activities stacked above an existing WelcomeActivity.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
	
}

/*
 * Static helpers about the current Activity or this app's own package. They hide the soft
 * keyboard, read this package's versionName and versionCode, and check whether the app is in front
 * or has any task. The version lookups fall back to "" and 0 if the package is not found.
 */
package com.dalberen.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class ActivityUtil {
	/**
	 * 隐藏软键盘
	 */
	public static void hideInputPanel(Activity activity) {
		// Without a focused view there is no window token, so nothing is hidden.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static String getCurrentVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e);
			return "";
		}
	}

	public static int getCurrentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e);
			return 0;
		}
	}

	/**
	 * 应用是否在前台
	 */
	public static boolean isAppRunningTop(Context context) {
		return DeerUtil.isRunningForeground(context);
	}

	/**
	 * 应用是否有任务在运行(前台或后台)
	 */
	public static boolean isAppRunning(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// A task counts if either its top or its base activity belongs to this package, so a task
		// started by the app still counts while another app's activity is on top.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
		String packageName = context.getPackageName();
		for (ActivityManager.RunningTaskInfo info : tasks) {
			if ((info.topActivity != null && packageName.equals(info.topActivity.getPackageName()))
					|| (info.baseActivity != null && packageName.equals(info.baseActivity.getPackageName()))) {
				return true;
			}
		}
		return false;
	}
}

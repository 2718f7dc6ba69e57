/*
 * Reports whether this app owns the top activity of the most recent task. It returns false when no
 * task info is available, or when the top package is empty or belongs to another app.
 */
package com.dalberen.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class DeerUtil {
	public static boolean isRunningForeground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
        if (runningTaskInfoList != null && runningTaskInfoList.size() != 0) {
            // Only the package name is compared, so any activity of this app on top counts as
            // foreground.
            ComponentName cn = runningTaskInfoList.get(0).topActivity;
            String currentPackageName = cn.getPackageName();
            if (TextUtils.isEmpty(currentPackageName)
                    || !currentPackageName.equals(ctx.getPackageName())) {
                return false;
            } else {
                return true;
            }

        }
        return false;
    }
}

/*
 * Shows a short toast from either text or a string resource id. A null context or empty text only
 * logs, and an id of zero or below shows nothing.
 */
package com.dalberen.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class TipsUtil {
	private static final String TAG = "TipsUtil";

	public static void showTips(Context mContext, String toastMsg){
		if(mContext != null && !TextUtils.isEmpty(toastMsg)){
			Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
		}else {
			LogUtil.d(TAG, "show tips error...");
		}
	}
	
	public static void showTips(Context mContext, int strId){
		if(mContext != null && strId >= 0 && strId != 0){
			showTips(mContext, mContext.getResources().getString(strId));
		}
	}
}

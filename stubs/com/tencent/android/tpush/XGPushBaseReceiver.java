// Stand-in for the push client library's receiver base (the push service is not rebuilt): it turns
// the service's broadcasts, which a run or a test sends, into the callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	/** A pushed text message: EXTRA_TITLE, EXTRA_CONTENT, EXTRA_CUSTOM_CONTENT. */
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	/** A result from the service: EXTRA_TYPE (int TYPE_*) plus the extras that type carries. */
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_TYPE = "type";
	/** int, 0 = success. */
	public static final String EXTRA_ERROR_CODE = "errorCode";
	public static final String EXTRA_TAG = "tag";
	/** int. */
	public static final String EXTRA_ACTION_TYPE = "actionType";

	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_UNREGISTER = 2;
	public static final int TYPE_SET_TAG = 3;
	public static final int TYPE_DELETE_TAG = 4;
	public static final int TYPE_NOTIFICATION_SHOWED = 5;
	public static final int TYPE_NOTIFICATION_CLICKED = 6;

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra(EXTRA_TITLE);
		String content = intent.getStringExtra(EXTRA_CONTENT);
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(title, content, intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
			String tag = intent.getStringExtra(EXTRA_TAG);
			switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
			case TYPE_REGISTER:
				onRegisterResult(context, errorCode, new XGPushRegisterResult());
				break;
			case TYPE_UNREGISTER:
				onUnregisterResult(context, errorCode);
				break;
			case TYPE_SET_TAG:
				onSetTagResult(context, errorCode, tag);
				break;
			case TYPE_DELETE_TAG:
				onDeleteTagResult(context, errorCode, tag);
				break;
			case TYPE_NOTIFICATION_SHOWED:
				onNotifactionShowedResult(context, new XGPushShowedResult());
				break;
			case TYPE_NOTIFICATION_CLICKED:
				onNotifactionClickedResult(context, new XGPushClickedResult(intent.getIntExtra(EXTRA_ACTION_TYPE, 0), content));
				break;
			default:
				break;
			}
		}
	}

	public abstract void onDeleteTagResult(Context context, int errorCode, String tag);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onSetTagResult(Context context, int errorCode, String tag);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onUnregisterResult(Context context, int errorCode);
}

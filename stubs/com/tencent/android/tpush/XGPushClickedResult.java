// Stand-in for the push client library's notification-click result (the push service is not rebuilt).
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final int actionType;
	private final String content;

	public XGPushClickedResult(int actionType, String content) {
		this.actionType = actionType;
		this.content = content;
	}

	public int getActionType() {
		return actionType;
	}

	public String getContent() {
		return content;
	}
}

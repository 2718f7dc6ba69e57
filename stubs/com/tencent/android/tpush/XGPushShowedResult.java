// Stand-in for the push client library's notification-shown result (the push service is not rebuilt).
package com.tencent.android.tpush;

public class XGPushShowedResult {
	private final String title;
	private final String content;

	public XGPushShowedResult(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}

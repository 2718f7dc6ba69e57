// Stand-in for the push client library's registration result (the push service is not rebuilt).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private final String account;

	public XGPushRegisterResult(String account) {
		this.account = account;
	}

	/** The account registered under, null when anonymous. */
	public String getAccount() {
		return account;
	}
}

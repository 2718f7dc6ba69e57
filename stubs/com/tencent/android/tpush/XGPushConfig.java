// Stand-in for the push client library's configuration (the push service is not rebuilt).
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	static boolean debug = false;

	/** With debug on, XGPushManager logs each call. */
	public static void enableDebug(Context context, boolean on) {
		debug = on;
	}
}

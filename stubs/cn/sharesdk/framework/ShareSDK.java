// Stand-in for the share library's entry point: shares go to the platform's own share sheet, which
// needs no setup.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}

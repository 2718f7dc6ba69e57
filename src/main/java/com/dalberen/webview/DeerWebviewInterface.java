/*
 * Methods annotated @JavascriptInterface are callable from page JavaScript once an instance is
 * added to a WebView. WebView calls these on its own background thread, so each method posts its
 * work to the main looper before touching UI, the share helper or payment. The activity given at
 * construction is shared by every action and is finished on logout.
 */
package com.dalberen.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dalberen.account.login.LoginIndexActivity;
import com.dalberen.account.login.LoginSystem;
import com.dalberen.sdk.PaySdk;
import com.dalberen.sdk.ShareSdk;
import com.dalberen.util.LogUtil;

/**
 * JS的实现"deerLogout"方法.
 *
 */
public class DeerWebviewInterface {
	private final String	TAG 		= "DeerWebviewInterface";
    private Activity 		_activity;
    private ShareSdk 		_shareSdk;
    
    public DeerWebviewInterface(Activity activity) {
    	_activity = activity;
    	// One share helper per interface, reused by both share methods.
    	_shareSdk = new ShareSdk(activity);
    }

	@JavascriptInterface
	public void showToastTest(final String testText) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_activity, testText, Toast.LENGTH_SHORT).show();
			}
		});
	}
    
    @JavascriptInterface
    public void deerLogout() {
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				logout();
			}
		});
    }
    
    @JavascriptInterface
	public void deerShare() {
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				_shareSdk.share();
			}
		});
	}
    
    @JavascriptInterface
	public void deerShareInfo(final String shareTitle, final String shareContent, final String shareUrl) {
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The share text is content and URL joined with no separator.
				_shareSdk.shareDetail(shareContent + shareUrl, shareTitle, shareUrl);
			}
		});
	}
    
    @JavascriptInterface
    public void deerPay(final String subject, final String bodyDetail, final String price, final String orderId) {
    	// If any argument or the activity is null, the call is dropped; otherwise the trimmed
    	// values go to the payment SDK.
    	if(null == subject || null == bodyDetail || null == price || null == orderId || null == _activity){
    	}else{
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					LogUtil.d(TAG,"subject="+subject+",bodyDetail="+bodyDetail+",price="+price+",orderId="+orderId);
					PaySdk.getInstance().pay(_activity, subject.trim(), bodyDetail.trim(), price.trim(), orderId.trim());
				}
			});
    	}
    }
    
    private void logout() {
    	LoginSystem loginSystem = new LoginSystem(_activity);
    	// Only a logged-in session is cleared and sent to the login screen; otherwise only a log
    	// line is written.
    	if(loginSystem.isLogon()){
    		loginSystem.onLogout();
        	startLogin();
    	}else{
    		LogUtil.d(TAG, "Not login!");
    	}
    }
    
    private void startLogin() {
    	Intent intent = new Intent(_activity, LoginIndexActivity.class);
		_activity.startActivity(intent);
		// Finishing removes the current activity, so back from the login screen does not return to
		// it.
		_activity.finish();
    }
}

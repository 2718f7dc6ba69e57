/*
 * Configures a given WebView's settings and cookies and then loads one URL, with the context, view
 * and URL fixed at construction. initWebView sets the scrollbar style, applies JavaScript,
 * storage, cache and zoom settings, and then calls webViewLoadingData. That method rewrites the
 * cookie store for the URL before loading it, so the page's first request already carries the
 * login and version cookies.
 */
package com.dalberen.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;

import com.dalberen.account.LoginCookieKeeper;
import com.dalberen.util.ActivityUtil;
import com.dalberen.util.LogUtil;

import java.util.Iterator;
import java.util.Set;

public class DeerWebViewSetting {
	private final String	TAG 					= "WebViewSetting";
	/**
	 * 100*1024*1024 = 104,857,600 bytes; it is computed in int, which fits, and then widened to
	 * long.
	 */
	private final long	 	WEB_VIEW_CACHE_SIZE 	= 100*1024*1024;
	private Context			_context;
	private WebView			_webView;
	private String			_url;
	
	/**
	 * Keeps the helper from being built without a context, view and URL.
	 */
	@SuppressWarnings("unused")
	private DeerWebViewSetting(){}
	
	public DeerWebViewSetting(Context context, WebView webView, String url){
		this._context 	= context;
		this._webView 	= webView;
		this._url	 	= url;
	}
	
	public void initWebView(int defCacheMode) {
		_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		initWebViewSetting(defCacheMode);
		// Runs even when initWebViewSetting returned early, so the URL still loads with default
		// settings.
		webViewLoadingData();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSetting(int defCacheMode) {
		if (null == _webView) {
			LogUtil.e(TAG, "initWebViewSetting _webView is null");
			return ;
		}
		
		WebSettings setting = _webView.getSettings();
		if (null == setting) {
			LogUtil.e(TAG, "initWebViewSetting getSetting is null");
			return ;
		}
		
		//optimize priority
		setting.setRenderPriority(RenderPriority.HIGH);
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);

		//db cache
		setting.setDatabaseEnabled(true);
		// getDir creates the app-private directory if it does not exist yet.
		String dir = _context.getDir("database",Context.MODE_PRIVATE).getPath();
		LogUtil.d(TAG, "database path = " + dir);
		setting.setDatabasePath(dir);
		setting.setDomStorageEnabled(true);
		
		//app cache
		setting.setAppCacheMaxSize(WEB_VIEW_CACHE_SIZE);
		String appCacheDir = _context.getDir("cache",Context.MODE_PRIVATE).getPath();
		LogUtil.d(TAG, "appCacheDir path = " + appCacheDir);
		setting.setAppCachePath(appCacheDir);
		
		setting.setAllowFileAccess(true);
		setting.setAppCacheEnabled(true);
		// Passed through unchanged, so callers choose the policy with a WebSettings LOAD_*
		// constant.
		setting.setCacheMode(defCacheMode);
		
		//zoom 
		setting.setBuiltInZoomControls(true);
		// Densities other than low, medium and high, such as xhdpi (320), keep this MEDIUM
		// default.
		ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
		int screenDunsity = _context.getResources().getDisplayMetrics().densityDpi;
		switch (screenDunsity) {
			case DisplayMetrics.DENSITY_LOW :
				zoomDensity = ZoomDensity.CLOSE;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				zoomDensity = ZoomDensity.MEDIUM;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				zoomDensity = ZoomDensity.FAR;
				break;
		}
		setting.setDefaultZoom(zoomDensity);
	}
	

	public void webViewLoadingData() {
		syncookie();
		
		_webView.loadUrl(_url);
	}
	
	
	/**
	 * Order matters: every existing cookie is cleared, then the stored login cookies and two
	 * version cookies are written for _url, then sync flushes them. Any exception is logged and
	 * swallowed, so the load that follows still happens.
	 */
	private void syncookie() {
		try {
			// Must come before the CookieSyncManager.getInstance call further down.
			CookieSyncManager.createInstance(_context);
			
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();

			// Read after clearing, and used only for logging.
			String oldCookie = cookieManager.getCookie(_url);
			if (!TextUtils.isEmpty(oldCookie)) {
				LogUtil.d(TAG, "====oldCookie====is not null ====");
			} else {
				LogUtil.e(TAG, "====oldCookie====is null ====");
			}

			Set<String> cookieSet = LoginCookieKeeper.getLoginCookieSet(_context);
			LogUtil.d(TAG,"_url="+_url);
			for(Iterator<String> iterator = cookieSet.iterator(); iterator.hasNext();) {
					final String cookie = iterator.next();	
					cookieManager.setCookie(_url, cookie);
			}

			// Produces strings such as "versionCode=12" from ActivityUtil, letting the page see
			// the app version.
			String versionCodeCooike = "versionCode=" + ActivityUtil.getCurrentVersionCode(_context);
			String versionNameCooike = "versionName=" + ActivityUtil.getCurrentVersionName(_context);
			cookieManager.setCookie(_url, versionCodeCooike);
			cookieManager.setCookie(_url, versionNameCooike);
			
			CookieSyncManager.getInstance().sync();

			String newCookie = cookieManager.getCookie(_url);
			if (!TextUtils.isEmpty(newCookie)) {
				LogUtil.d(TAG, "====newCookie====is not null ====");
			} else {
				LogUtil.e(TAG, "====newCookie====is null ====" + newCookie);
			}
		} catch (Exception e) {
			LogUtil.e(e);
			LogUtil.d(TAG, "webview syncCookie failed " + e.toString());
		}
	}
	
}

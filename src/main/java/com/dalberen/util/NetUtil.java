/*
 * Sends blocking HTTP requests with the Apache client and returns the response body as a string,
 * or null when no attempt succeeds. Each attempt builds a fresh client with 10-second timeouts and
 * asks for gzip, unwrapping a gzip-encoded body. The loop stops at the first 200 response; any
 * other status or an exception moves on to the next attempt. The retry count is clamped to 0..3,
 * which gives one to four attempts. httpPostLogin differs from httpPost only in saving the cookies
 * of a successful response, while httpGet puts its parameters in the query string instead of a
 * form body.
 */
package com.dalberen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.dalberen.account.LoginCookieKeeper;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class NetUtil {
	private static final String TAG = "NetUtil";
	/**
	 * Milliseconds, so one attempt can wait up to 10 s to connect.
	 */
	private final static int HTTP_CONNECTION_TIMEOUT = 10000;
	/**
	 * Milliseconds: the longest wait for data once connected, before the attempt fails with an
	 * exception.
	 */
	private final static int HTTP_SO_TIMEOUT = 10000;
	/**
	 * Limits retries after the first attempt, so a request is sent at most four times.
	 */
	private static final int HTTP_RETRY_MAX = 3;

	/**
	 * 网络是否连接
	 */
	public static boolean isConnected(Context context) {
		// Starts false, so a null context or a missing connectivity service reports not connected.
		boolean isConnected = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				try {
					NetworkInfo info = cm.getActiveNetworkInfo();
					if (null == info)
						return false;
					if (false == info.isConnected())
						return false;
					isConnected = true;
				} catch (Exception e) {
					// If reading the network state throws, the method reports connected.
					isConnected = true;
				}
			}
		}
		return isConnected;
	}
	
	/**
	 * @param retry 重试次数 最大重试三次
	 * 确保重试次数不大于最大重试次数 
	 */
	private static int getRetryMax(int retry){
		// For example, -2 gives 0, 2 gives 2 and 7 gives 3.
		int retryMax = 0;
		if(retry <= 0){
			retryMax = 0;
		}else if(retry >= HTTP_RETRY_MAX){
			retryMax = HTTP_RETRY_MAX;
		}else{
			retryMax = retry;
		}
		return retryMax;
	}
	
	private static DefaultHttpClient createHttpClient(int connectTimeOut, int soTimeout){
		HttpParams params = new BasicHttpParams();
		
        HttpConnectionParams.setConnectionTimeout(params, connectTimeOut);  
        HttpConnectionParams.setSoTimeout(params, soTimeout);  
 
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        return httpClient;
	}
	
	public static String httpPostLogin(Context mContext,String url, Map<String, String> params,
			String userAgent, int retry) {
		int time = 0;
		int timeMax = getRetryMax(retry);
		String resultMsg = null;
		ClientConnectionManager manager = null;
		List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
		// A null or empty map sends the POST with no body at all rather than an empty form.
		if(null == params || params.size() == 0){
			requestParams = null;
		}else{
			Set<Entry<String, String>> paramSet = params.entrySet();
			for(Entry<String, String> param : paramSet){
				requestParams.add(new BasicNameValuePair(param.getKey(), param.getValue()));
			}
		}
		
		// The do-while tries once before checking the count, then time becomes 1, 2 and so on.
		// With a clamped limit of 1, attempts run with time 0 and 1. A break on success skips the
		// rest.
		do {
			LogUtil.d(TAG, "retry count="+time);
			try {
				DefaultHttpClient httpClient = createHttpClient(HTTP_CONNECTION_TIMEOUT, HTTP_SO_TIMEOUT);
				
				// The previous attempt's connection manager is shut down before the new one is
				// kept, so only one client's connections stay open. The last one is released after
				// the loop.
				if(manager != null){
					manager.shutdown();
					manager = null;
				}
				manager = httpClient.getConnectionManager();
				
				HttpPost post = new HttpPost(url);
				// Only asks for gzip. The Content-Encoding check below decompresses only when the
				// server really used it.
				post.addHeader("Accept-Encoding", "gzip");
				if (!TextUtils.isEmpty(userAgent)) {
					post.addHeader("User-Agent", userAgent);
				}
				if (requestParams != null) {
					post.setEntity(new UrlEncodedFormEntity(requestParams,
							HTTP.UTF_8));
				}
				LogUtil.d(TAG, "post " + url);
				HttpResponse httpResponse = httpClient.execute(post);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					// This client is new for this attempt, so its store holds only cookies
					// received while sending this request.
					CookieStore mCookieStore = httpClient.getCookieStore();
					List<Cookie> cookies = mCookieStore.getCookies();
					Set<String> loginCookies = new HashSet<String>();
					if (!cookies.isEmpty()) {
						for (Cookie tmpCookie : cookies) {
							// Each cookie becomes name=value: a cookie SID with value abc gives
							// "SID=abc". The set drops exact duplicates.
							String cookieValue = tmpCookie.getName() + "="
									+ "%s";
							String sessionId = String.format(cookieValue,
									tmpCookie.getValue());
							loginCookies.add(sessionId);

							LogUtil.d(TAG, tmpCookie.getName()
									+ ",domain=" + tmpCookie.getDomain()
									+ ",path=" + tmpCookie.getPath()
									+ ",comment=" + tmpCookie.getComment()
									+ ",commentURL=" + tmpCookie.getCommentURL()
									+ ",version=" + tmpCookie.getVersion()
									+  ",expireyData=" + tmpCookie.getExpiryDate());
						}
						// Saved only when at least one cookie came back. A 200 without cookies
						// leaves the saved cookies untouched by this method.
						LoginCookieKeeper.setLoginCookie(mContext, loginCookies);
					}else{
						LogUtil.e(TAG, " cookies is null");
					}

					InputStream in = httpResponse.getEntity().getContent();
					Header contentEncoding = httpResponse
							.getFirstHeader("Content-Encoding");
					// Compared without regard to case, so a value of GZIP also turns on
					// decompression.
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"gzip")) {
						LogUtil.d(TAG, "contentEncoding==gzip");
						in = new GZIPInputStream(in);
					}
					// If reading or unzipping fails, the catch below treats it as a failed
					// attempt, and the request is sent again if attempts remain.
					resultMsg = StringUtil.inputStreamToString(in);
					in.close();
					break;
				} else {
					LogUtil.d(TAG, "http request fail status code="
							+ statusCode);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		} while ((++time) <= timeMax);
		
		// Releases the last client's connections whether the loop ended on success or after its
		// final failure.
		if(manager != null){
			manager.shutdown();
		}
		
		return resultMsg;
	}

	/**
	 * Same attempt loop, timeouts and gzip handling as httpPostLogin, but cookies are neither read
	 * nor saved.
	 */
	public static String httpPost(String url, Map<String, String> params,
			String userAgent, int retry) {
		int time = 0;
		int timeMax = getRetryMax(retry);
		String resultMsg = null;
		ClientConnectionManager manager = null;
		List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
		if(null == params || params.size() == 0){
			requestParams = null;
		}else{
			Set<Entry<String, String>> paramSet = params.entrySet();
			for(Entry<String, String> param : paramSet){
				requestParams.add(new BasicNameValuePair(param.getKey(), param.getValue()));
			}
		}
		
		do {
			LogUtil.d(TAG, "retry count="+time);
			try {
				DefaultHttpClient httpClient = createHttpClient(HTTP_CONNECTION_TIMEOUT, HTTP_SO_TIMEOUT);
				
				if(manager != null){
					manager.shutdown();
					manager = null;
				}
				manager = httpClient.getConnectionManager();
				
				HttpPost post = new HttpPost(url);
				post.addHeader("Accept-Encoding", "gzip");
				if (!TextUtils.isEmpty(userAgent)) {
					post.addHeader("User-Agent", userAgent);
				}
				if (requestParams != null) {
					post.setEntity(new UrlEncodedFormEntity(requestParams,
							HTTP.UTF_8));
				}
				LogUtil.d(TAG, "post " + url);
				HttpResponse httpResponse = httpClient.execute(post);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Only 200 counts as success. Any other status, including other 2xx codes, is
				// logged and retried.
				if (statusCode == HttpStatus.SC_OK) {
					
					InputStream in = httpResponse.getEntity().getContent();
					Header contentEncoding = httpResponse
							.getFirstHeader("Content-Encoding");
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"gzip")) {
						LogUtil.d(TAG, "contentEncoding==gzip");
						in = new GZIPInputStream(in);
					}
					resultMsg = StringUtil.inputStreamToString(in);
					in.close();
					break;
				} else {
					LogUtil.d(TAG, "http request fail status code="
							+ statusCode);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		} while ((++time) <= timeMax);
		
		if(manager != null){
			manager.shutdown();
		}
		
		return resultMsg;
	}

	/**
	 * @param httpUrl
	 * @param getParams
	 * @param retry 重试次数 最大重试三次
	 * @return 返回响应字符串
	 */
	public static String httpGet(String httpUrl, Map<String, String> getParams,int retry) {
		int time = 0;		
		int timeMax = getRetryMax(retry);
		String resultMsg = null;
		ClientConnectionManager manager = null;
		do {
			// The URL is rebuilt from a new builder on every attempt, so a retry never adds the
			// query a second time.
			StringBuilder getUrl = new StringBuilder();
			getUrl.append(httpUrl);
			try {
				// Any non-null map adds '?', so an empty map gives a URL ending in '?'.
				if(getParams != null){
					getUrl.append("?");
					Set<Entry<String, String>> set = getParams.entrySet();
					for (Iterator<Entry<String, String>> it = set.iterator(); it.hasNext();) {
						Entry<String, String> entry = it.next();
						// Keys and values are encoded as UTF-8, so q with value "a b" gives q=a+b.
						// A null key or value throws into the catch and uses up an attempt.
						getUrl.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
							  .append("=")
							  .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
						// Places '&' only between pairs, so there is none after the last one.
						if(it.hasNext())
							getUrl.append("&");
					}
				}
				DefaultHttpClient httpClient = createHttpClient(HTTP_CONNECTION_TIMEOUT, HTTP_SO_TIMEOUT);
				
				if(manager != null){
					manager.shutdown();
					manager = null;
				}
				manager = httpClient.getConnectionManager();
				
				HttpGet get = new HttpGet(getUrl.toString());
				get.addHeader("Accept-Encoding", "gzip");
				HttpResponse httpResponse = httpClient.execute(get);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					
					InputStream in = httpResponse.getEntity().getContent();
					Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						LogUtil.d(TAG, "contentEncoding==gzip");
						in = new GZIPInputStream(in);
					}
					resultMsg = StringUtil.inputStreamToString(in);
					in.close();
					break;// 若有返回则直接返回
				} else {
					LogUtil.d(TAG, "http request fail status code="
							+ statusCode);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		} while ((++time) <= timeMax);// 若retryMax<=0,不重试
		
		if(manager != null){
			manager.shutdown();
		}
		
		return resultMsg;
	}
}

/*
 * Puts the configured server host in front of each path and forwards the request to NetUtil with
 * no user agent and a retry count of one, so each request is tried at most twice. The login
 * variant also saves the response cookies.
 */
package com.dalberen.util;

import android.content.Context;

import com.dalberen.config.DeerConfig;

import java.util.Map;

public class DeerNetUtil {
	public static String httpPost(String urlPath, Map<String, String> getParams){
		String response = NetUtil.httpPost(DeerConfig.SERVER_HOST+urlPath, getParams, "",1);
		LogUtil.d("DeerNetUtil", "httpPost "+response);
        return response;
	}
	
	public static String loginHttpPost(Context context,String urlPath, Map<String, String> postParams){
		String response = NetUtil.httpPostLogin(context,DeerConfig.SERVER_HOST+urlPath, postParams, "",1);
		LogUtil.d("DeerNetUtil", "loginHttpPost "+urlPath);
		return response;
	}
}

/*
 * Sends one verification-code SMS to a JSON gateway through the Apache HTTP client. It builds the
 * JSON body, posts it with the same timeout for connect and read, and parses the reply into a
 * JSONObject. Every failure path returns null after logging: a non-200 status, an I/O error or an
 * unparsable reply. Each call builds its own client and shuts its connection manager down in
 * finally. The callback interface is only declared here; callers map the result onto it.
 */
package com.dalberen.register;

import com.dalberen.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 短信网关JSON接口的客户端：发送一条带验证码的短信
 */
public class JsonReqClient {
	private static final String TAG = "JsonReqClient";
	/**
	 * In milliseconds, used for both the connection and the socket timeout.
	 */
	private static final int HTTP_TIMEOUT = 10000;
	/** 短信网关地址，可由JVM参数 deer.sms.host 指定 */
	private static final String SMS_URL = "http://"
			+ System.getProperty("deer.sms.host", "sms.gateway.example") + "/sms/send";
	/** 网关的成功应答码 */
	public static final String SUCCESS_CODE = "000000";

	/**
	 * On success the caller gets the gateway's id and date plus the code that was sent; on failure
	 * it gets the gateway's status code.
	 */
	public interface ValidateCodeGetCallback {
		void sendSMSSuccess(String smsId, String createDate, String code);

		void sendFailed(String resCode);
	}

	/**
	 * 发送验证码短信 请求体 {"to":手机号,"templateId":"1","code":验证码}
	 * 
	 * @return 网关的应答 {"statusCode","smsId","createDate"}，没有应答或无法解析时为null
	 */
	public static JSONObject sendValidateCode(String phone, String code) {
		// Declared outside try so that finally can shut it down; it is still null if the failure
		// happens while the body is being built.
		DefaultHttpClient httpClient = null;
		try {
			JSONObject body = new JSONObject();
			body.put("to", phone);
			body.put("templateId", "1");
			body.put("code", code);

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
			httpClient = new DefaultHttpClient(params);

			HttpPost post = new HttpPost(SMS_URL);
			post.addHeader("Accept", "application/json");
			post.addHeader("Content-Type", "application/json;charset=utf-8");
			post.setEntity(new StringEntity(body.toString(), "UTF-8"));
			// A blocking network call, so callers run this method off the main thread, as
			// ValidateLogic does.
			HttpResponse response = httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				LogUtil.d(TAG, "sms request fail status code=" + statusCode);
				return null;
			}
			String answer = EntityUtils.toString(response.getEntity(), "UTF-8");
			LogUtil.d(TAG, "sms answer=" + answer);
			// A malformed reply throws JSONException, which the catch turns into null.
			return new JSONObject(answer);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}

/*
 * Creates a six-digit code, sends it through JsonReqClient on a new thread and reports the outcome
 * on the main thread. sendSMSSuccess is called only when statusCode equals SUCCESS_CODE. Any other
 * reply goes to sendFailed with its status code, or with NO_ANSWER_CODE when there is none. On
 * success the locally made code is handed back to the caller.
 */
package com.dalberen.register;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

import org.json.JSONObject;

/**
 * 短信验证码：生成验证码并通过短信网关发送
 */
public class ValidateLogic {
	/** 网关没有应答或应答无法解析 */
	public static final String NO_ANSWER_CODE = "-1";

	private static ValidateLogic instance = null;

	private final Random random = new Random();

	private ValidateLogic() {
	}

	/**
	 * Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized ValidateLogic getInstance() {
		if (instance == null) {
			instance = new ValidateLogic();
		}
		return instance;
	}

	/**
	 * 生成6位数字验证码并在子线程发送，结果在主线程回调
	 */
	public void fetchValidateCode(Context context, final String phone,
			final JsonReqClient.ValidateCodeGetCallback callback) {
		// nextInt gives 0 to 999999, and %06d pads it, so 42 becomes "000042".
		final String code = String.format("%06d", random.nextInt(1000000));
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				JSONObject answer = JsonReqClient.sendValidateCode(phone, code);
				// A reply without statusCode is treated the same as no reply.
				final String resCode = answer == null ? NO_ANSWER_CODE
						: answer.optString("statusCode", NO_ANSWER_CODE);
				final String smsId = answer == null ? "" : answer.optString("smsId");
				final String createDate = answer == null ? "" : answer.optString("createDate");
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (JsonReqClient.SUCCESS_CODE.equals(resCode)) {
							callback.sendSMSSuccess(smsId, createDate, code);
						} else {
							callback.sendFailed(resCode);
						}
					}
				});
			}
		}.start();
	}
}

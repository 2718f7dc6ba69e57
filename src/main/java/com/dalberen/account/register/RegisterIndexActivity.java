/*
 * First registration step. The phone number is checked through AccountLogic.checkPhoneRegisted
 * and, on success, an SMS code is requested through ValidateLogic. The returned code is kept as
 * the tag of the get-code button, and the number it went to is kept in sendPhoneNumber. "Next"
 * compares the typed code and number against these before opening RegisterInfoActivity. Each sent
 * code starts a 60-second countdown that disables the button. When RegisterInfoActivity returns
 * RESULT_OK, this screen returns RESULT_OK to its caller and closes.
 */
package com.dalberen.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberen.DeerConst;
import com.dalberen.R;
import com.dalberen.account.AccountLogic;
import com.dalberen.dialog.DeerLoadingDialog;
import com.dalberen.register.JsonReqClient;
import com.dalberen.register.ValidateLogic;
import com.dalberen.util.ActivityUtil;
import com.dalberen.util.LogUtil;
import com.dalberen.util.StringUtil;
import com.dalberen.util.TipsUtil;

/**
 * 注册主界面
 * 
 */
public class RegisterIndexActivity extends Activity implements
		View.OnClickListener {

	private final String TAG = "RegisterIndexActivity";

	private final int REQUEST_CODE_REGISTER_INFO = 0x1000;

	// 获得验证码的时间
	private final long COUNT_DOWN_TIME = 1000 * 60;
	/**
	 * 60 000 ms in 1 000 ms steps gives about sixty ticks before the button is enabled again.
	 */
	private final long COUNT_DOWN_INTERVAL = 1000;

	// UI
	private ImageView backBtn = null;
	private TextView titleText = null;
	private EditText phoneNumberInput = null;
	private EditText validateCode = null;

	// 获取验证码
	private Button validateCodeBtn = null;
	/**
	 * Set by checkPhone before validation and read later by sendValidateCode inside a callback, so
	 * it holds the number the code request uses.
	 */
	private String phoneNumber = null; // 获得验证码的
	/**
	 * Copied from phoneNumber only when an SMS is sent successfully; registerNext and
	 * startNextActivity read it.
	 */
	private String sendPhoneNumber = null; // 发送验证码有数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_index);

		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		backBtn = (ImageView) findViewById(R.id.deer_title_back);
		titleText = (TextView) findViewById(R.id.deer_title_text);
		phoneNumberInput = (EditText) findViewById(R.id.deer_phone_number_input);
		validateCodeBtn = (Button) findViewById(R.id.deer_validate_code_get_btn);
		validateCode = (EditText) findViewById(R.id.register_validate_code_input);

		findViewById(R.id.deer_register_next_btn).setOnClickListener(this);
		backBtn.setOnClickListener(this);
		validateCodeBtn.setOnClickListener(this);

		titleText.setText("注册");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deer_validate_code_get_btn:
			checkPhone();
			break;
		case R.id.deer_register_next_btn:
			registerNext();
			break;
		case R.id.deer_title_back:
			ActivityUtil.hideInputPanel(this);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 下一步
	 */
	private void registerNext() {
		String code = validateCode.getText().toString().trim();
		// Unlike the code, the number is not trimmed; sendPhoneNumber is untrimmed too, so the two
		// must match exactly, spaces included.
		String phoneNumber = phoneNumberInput.getText().toString();

		if (TextUtils.isEmpty(code)) {
			TipsUtil.showTips(RegisterIndexActivity.this, "请输入验证码");
			return;
		}

		// The tag stays null until the first successful SMS send, so a null tag means no code has
		// been received yet.
		Object objTag = validateCodeBtn.getTag();
		if (objTag == null || TextUtils.isEmpty(phoneNumber)
				|| TextUtils.isEmpty(sendPhoneNumber)) {
			TipsUtil.showTips(RegisterIndexActivity.this, "请先获得验证码");
			return;
		}

		// Catches edits after sending: if the code went to one number and the field now holds
		// another, the user gets this tip.
		if (!phoneNumber.equals(sendPhoneNumber)) {
			TipsUtil.showTips(RegisterIndexActivity.this, "手机号填写错误");
			return;
		}

		String tag = (String) objTag;
		// The typed, trimmed code must equal the string stored on the button tag exactly.
		if (!tag.equals(code)) {
			TipsUtil.showTips(RegisterIndexActivity.this, "验证码填写错误");
			return;
		}

		startNextActivity();
	}

	/**
	 * 检查手机是否注册过
	 */
	private void checkPhone() {
		// Stored in the field before the checks because sendValidateCode runs later, from the
		// check callback, and reads this field.
		phoneNumber = phoneNumberInput.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			TipsUtil.showTips(RegisterIndexActivity.this, "请输入手机号");
			return;
		}

		if (!StringUtil.isPhoneNumber(phoneNumber)) {
			TipsUtil.showTips(RegisterIndexActivity.this, "请正确输入手机号");
			return;
		}

		// The dialog stays open through onSuccss; only onFailed here or the SMS callbacks in
		// sendValidateCode cancel it.
		DeerLoadingDialog.create(this);
		AccountLogic logic = new AccountLogic();
		logic.checkPhoneRegisted(this, phoneNumber, new AccountLogic.CheckRegisterCallback() {

			@Override
			public void onSuccss() {
				// 发送验证码
				sendValidateCode();
			}

			@Override
			public void onFailed(int ret, String errMsg) {
				DeerLoadingDialog.cancel();

				// -10：网络错误
				if (ret == DeerConst.NET_CONNECT_FAILED_RET) {
					TipsUtil.showTips(RegisterIndexActivity.this,
							R.string.deer_net_err);
				} else {
					TipsUtil.showTips(RegisterIndexActivity.this, errMsg);
				}
			}
		});
	}

	/**
	 * 发送验证码
	 */
	private void sendValidateCode() {
		ValidateLogic.getInstance().fetchValidateCode(this, phoneNumber,
				new JsonReqClient.ValidateCodeGetCallback() {

					@Override
					public void sendSMSSuccess(String smsId, String createDate,
							String code) {
						LogUtil.d(TAG, "smsId=" + smsId + ",createDate="
								+ createDate);

						// Recorded only on success, so a failed send leaves the earlier number and
						// tag in place.
						sendPhoneNumber = phoneNumber;
						validateCodeBtn.setTag(code);
						// Starts the countdown; the counter's constructor disables the button
						// straight away.
						fetchCodeData();
						DeerLoadingDialog.cancel();
					}

					@Override
					public void sendFailed(String resCode) {
						DeerLoadingDialog.cancel();
						showSMSTips(resCode);
					}
				});
	}

	/**
	 * 展示短信获得失败的原因
	 * 
	 * @param resCode
	 *            应答码
	 */
	private void showSMSTips(String resCode) {
		LogUtil.e(TAG, "RegisterIndexActivity resCode：" + resCode);
		// This generic tip is kept when resCode matches none of the codes below.
		String tips = "获得验证失败";
		// 105122 ：请求过于频繁
		// 105106 、105102：手机号不正确
		// 100006 ：手机号不合法
		if (resCode.equals("105122")) {
			tips = "申请验证码过于频繁，请过几分钟后再试";
		} else if (resCode.equals("105106") || resCode.equals("105102")) {
			tips = "你输入的手机不正确";
		} else if (resCode.equals("100006")) {
			tips = "手机号不合法";
		}

		TipsUtil.showTips(RegisterIndexActivity.this, tips);
	}

	/**
	 * 开始重新获取验证码的倒计时
	 */
	private void fetchCodeData() {
		// A new counter is made for each successful send; the button stays disabled while it runs,
		// so the button cannot start a second one before this one finishes.
		RefetchCounter counter = new RefetchCounter(COUNT_DOWN_TIME,
				COUNT_DOWN_INTERVAL);
		counter.start();
	}

	/**
	 * 验证码重新获得时间
	 * 
	 */
	private class RefetchCounter extends CountDownTimer {

		/**
		 * The button is disabled in the constructor, before start() is called, so there is no gap
		 * in which it can be tapped again.
		 */
		public RefetchCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

			// 在倒计时过程中不能点击
			validateCodeBtn.setEnabled(false);
		}

		@Override
		public void onFinish() {
			// After the full 60 s the button gets new text and can request another code.
			validateCodeBtn.setText("重新获得");
			validateCodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: with 45 500 ms left, the button shows "45s".
			int seconds = (int) (millisUntilFinished / 1000);

			validateCodeBtn.setText(seconds + "s");
		}

	}

	/**
	 * 启动下一个 Activity 完善用户信息界面
	 */
	private void startNextActivity() {
		Intent intent = new Intent(RegisterIndexActivity.this,
				RegisterInfoActivity.class);
		// Passes the number the code was sent to, which registerNext has just confirmed equals the
		// input field.
		intent.putExtra(RegisterInfoActivity.PHONE_NUMBER_KEY, sendPhoneNumber);

		startActivityForResult(intent, REQUEST_CODE_REGISTER_INFO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RegisterInfoActivity sends RESULT_OK after opening the main page. Passing RESULT_OK on
		// makes the login screen, which also closes on RESULT_OK, finish as well.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_REGISTER_INFO:
				// 注册成功 返回登陆界面
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Runs the first step of a password reset: it checks the typed phone number, asks AccountLogic
 * whether it may be used, requests an SMS code and then compares the code the user enters before
 * opening ForgetPwdResetActivity. Control passes from checkPhone to sendValidateCode to
 * registerNext, and the state they share is the phoneNumber field, sendPhoneNumber and the code
 * kept as the tag of validateCodeBtn. A successful send also starts RefetchCounter, which blocks
 * new requests for a minute. When the reset screen returns RESULT_OK, this screen reports
 * RESULT_OK too and closes.
 */
package com.dalberen.account.forget;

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

public class ForgetPwdIndexActivity extends Activity implements View.OnClickListener {
	private final String TAG = ForgetPwdIndexActivity.class.getSimpleName();
	/**
	 * Passed to startActivityForResult in startNextActivity and matched in onActivityResult; only
	 * this code together with RESULT_OK closes the screen.
	 */
	private final int REQUESTCODE_FORGET_PWD_RESET = 0x1000;
	/**
	 * 1 * 60 * 1000 = 60000 ms of countdown, ticking every COUNT_DOWN_INTERVAL of 1000 ms, so the
	 * button counts down in whole seconds.
	 */
	private final long COUNT_DOWN_TIME = 1 * 60 * 1000L;
	private final long COUNT_DOWN_INTERVAL = 1 * 1000;
	private ImageView backBtn = null;
	private TextView titleText = null;
	private EditText phoneNumberInput = null;
	private EditText validateCode = null;
	private Button validateCodeBtn = null;
	// 当前输入的合法手机号码
	private String phoneNumber = null;
	// 发送验证码成功的手机号码
	private String sendPhoneNumber = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_index);
		initView();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.deer_title_back);
		titleText = (TextView) findViewById(R.id.deer_title_text);
		phoneNumberInput = (EditText) findViewById(R.id.deer_phone_number_input);
		validateCodeBtn = (Button) findViewById(R.id.deer_validate_code_get_btn);
		validateCode = (EditText) findViewById(R.id.register_validate_code_input);
		findViewById(R.id.deer_register_next_btn).setOnClickListener(this);
		backBtn.setOnClickListener(this);
		validateCodeBtn.setOnClickListener(this);
		titleText.setText("忘记密码");
	}

	/**
	 * 重写Activity的onActivityResult方法<br>
	 * 忘记密码的两个步骤：输入手机号码；输入新密码<br>
	 *            两个步骤是两个不同的类，所以结果相当于从另一个界面返回的结果<br>
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out of the reset screen, leaves this screen
		// open for another try.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 重置密码成功的话，则关闭当前界面
			case REQUESTCODE_FORGET_PWD_RESET:
				// Passing RESULT_OK up tells the screen that started this one for a result that
				// the reset finished.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}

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
		}
	}

	/**
	 * 点击下一步，校验验证码
	 */
	private void registerNext() {
		String code = validateCode.getText().toString().trim();
		// This local shadows the field and is read fresh and untrimmed from the input, so a number
		// edited after the code was sent fails the comparison below.
		String phoneNumber = phoneNumberInput.getText().toString();
		if (TextUtils.isEmpty(code)) {
			TipsUtil.showTips(this, "请输入验证码");
			return;
		}
		// The tag holds the code returned with sendSMSSuccess and is set nowhere else, so null
		// means no code has been received yet.
		Object objTag = validateCodeBtn.getTag();
		if (objTag == null || TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(sendPhoneNumber)) {
			TipsUtil.showTips(this, "请先获得验证码");
			return;
		}
		// 当前手机号和发送验证码成功的手机号不一致
		if (!phoneNumber.equals(sendPhoneNumber)) {
			TipsUtil.showTips(this, "手机号填写错误");
			return;
		}
		LogUtil.d(TAG, " checking validate code");
		String tag = (String) objTag;
		// The match is an exact string compare against the trimmed input; for example "1234 "
		// trims to "1234" and matches a tag of "1234".
		if (!tag.equals(code)) {
			TipsUtil.showTips(this, "验证码填写错误");
		} else {
			startNextActivity();
		}
	}

	/**
	 * 点击进行校验判断
	 */
	private void checkPhone() {
		// Kept in the field because the sendValidateCode callback reads it later to fill
		// sendPhoneNumber.
		phoneNumber = phoneNumberInput.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			TipsUtil.showTips(this, "请输入手机号");
			return;
		}
		if (!StringUtil.isPhoneNumber(phoneNumber)) {
			TipsUtil.showTips(this, "请正确输入手机号");
			return;
		}
		// On the success path the dialog stays up and is cancelled by one of the sendValidateCode
		// callbacks; on failure onFailed cancels it.
		DeerLoadingDialog.create(this);

		AccountLogic logic = new AccountLogic();
		logic.checkPhoneforgetPwdRegisted(this, phoneNumber, new AccountLogic.CheckRegisterCallback() {
			@Override
			public void onSuccss() {
				// Only this callback leads on to the SMS request.
				sendValidateCode();
			}

			@Override
			public void onFailed(int ret, String errMsg) {
				DeerLoadingDialog.cancel();
				if (ret == DeerConst.NET_CONNECT_FAILED_RET) {
					TipsUtil.showTips(ForgetPwdIndexActivity.this, R.string.deer_net_err);
				} else {
					TipsUtil.showTips(ForgetPwdIndexActivity.this, errMsg);
				}
			}
		});
	}

	/**
	 * 请求发送验证码
	 */
	private void sendValidateCode() {
		ValidateLogic.getInstance().fetchValidateCode(this, phoneNumber, new JsonReqClient.ValidateCodeGetCallback() {
			@Override
			public void sendSMSSuccess(String smsId, String createDate, String code) {
				LogUtil.d(TAG, "smsId=" + smsId + ",createDate=" + createDate);
				// The number is recorded only once a send succeeds, which ties the code stored in
				// the tag to it; the field is read when the callback runs, not when the request
				// started.
				sendPhoneNumber = phoneNumber;
				validateCodeBtn.setTag(code);
				fetchCodeData();
				// 隐藏加载框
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
	 * 验证码获取失败后，根据发送验证码接口返回的结果码，给出提示
	 */
	private void showSMSTips(String resCode) {
		LogUtil.e(TAG, "ForgetPwdIndexActivity resCode：" + resCode);
		String tips = "获得验证码失败";
		// resCode must be non-null because equals is called on it; the listed codes each map to a
		// specific tip, and any other code keeps the generic failure text.
		if (resCode.equals("105122")) {
			tips = "申请验证码过于频繁，请过几分钟后再试";
		} else if (resCode.equals("105106") || resCode.equals("105102")) {
			tips = "你输入的手机不正确";
		} else if (resCode.equals("100006")) {
			tips = "手机号不合法";
		}
		TipsUtil.showTips(this, tips);
	}

	/**
	 * 开始倒计时，并进行事件监听
	 */
	private void fetchCodeData() {
		// Each successful send creates a new counter, whose constructor disables the button before
		// start is called.
		RefetchCounter counter = new RefetchCounter(COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL);
		counter.start();
	}

	/**
	 * {@link #RefetchCounter(long millisInFuture, long countDownInterval)}<br>
	 * 1.millisInFuture The number of millis in the future from the call to {@link #start()} until the countdown is done and {@link #onFinish()} is called.<br>
	 * 2.countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.<br>
	 * @param millisInFuture 从调用{@link #start()}开始，到计时完成，{@link #onFinish()}被调用的毫秒整数
	 * @param countDownInterval 接收{@link #onTick(long)}回调的沿途间隔<br>
	 * 
	 * 验证码获取倒计时
	 */
	private class RefetchCounter extends CountDownTimer {

		public RefetchCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Disabling here blocks further code requests until onFinish enables the button again.
			validateCodeBtn.setEnabled(false);
		}

		/**
		 * 计时完成
		 */
		@Override
		public void onFinish() {
			validateCodeBtn.setText("重新获得");
			validateCodeBtn.setEnabled(true);
		}

		/**
		 * 回调计时时间，进行按钮文字填充
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder; for example 42800 ms left / 1000 = 42 gives
			// "42s".
			validateCodeBtn.setText(((int) (millisUntilFinished / COUNT_DOWN_INTERVAL)) + "s");
		}
	}

	/**
	 * 启动重置密码界面
	 */
	private void startNextActivity() {
		Intent intent = new Intent(this, ForgetPwdResetActivity.class);
		// The reset screen receives sendPhoneNumber, which registerNext has just checked against
		// the input.
		intent.putExtra(ForgetPwdResetActivity.PHONE_NUMBER_RESET_KEY, sendPhoneNumber);
		startActivityForResult(intent, REQUESTCODE_FORGET_PWD_RESET);
	}
}

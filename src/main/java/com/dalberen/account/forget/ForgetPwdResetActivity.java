/*
 * Runs the second step of a password reset for the phone number passed in the intent. It checks
 * the new password's length, sends it through AccountLogic.resetPwd behind a loading dialog, and
 * on success opens the login screen.
 */
package com.dalberen.account.forget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberen.DeerConst;
import com.dalberen.R;
import com.dalberen.account.AccountEntity;
import com.dalberen.account.AccountLogic;
import com.dalberen.account.login.LoginIndexActivity;
import com.dalberen.dialog.DeerLoadingDialog;
import com.dalberen.util.TipsUtil;
import com.dalberen.util.ui.MaxInputTextWatcher;

public class ForgetPwdResetActivity extends Activity implements View.OnClickListener {
	/**
	 * Extra key read in initIntent; ForgetPwdIndexActivity puts the verified number under it.
	 */
	public static final String PHONE_NUMBER_RESET_KEY = "phone_number_reset_key";
	private ImageView _backBtn = null;
	private TextView _titleText = null;
	private EditText _pwdResetInput = null;
	private String _phoneNumber = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd_reset_index);
		initIntent();
		initView();
	}
	
	private void initIntent(){
		_phoneNumber = getIntent().getStringExtra(PHONE_NUMBER_RESET_KEY);
		// An empty extra only shows a tip, and the screen still opens with _phoneNumber empty or
		// null, which resetPwd passes on unchanged.
		if (TextUtils.isEmpty(_phoneNumber)) {
			TipsUtil.showTips(this, "请先输入手机号");
		}
	}

	private void initView() {
		_backBtn = (ImageView) findViewById(R.id.deer_title_back);
		_titleText = (TextView) findViewById(R.id.deer_title_text);
		_pwdResetInput = (EditText) findViewById(R.id.deer_forget_pwd_reset_input);
		_titleText.setText(R.string.deer_forget_pwd_title);
		_backBtn.setOnClickListener(this);
		findViewById(R.id.deer_forget_pwd_btn).setOnClickListener(this);
		pwdMaxLength();
	}
	
	/**
	 * 密码最大限制<br>
	 */
	private void pwdMaxLength(){
		// The watcher gets the input, DeerConst.PWD_MAX_LENGTH and a callback; only
		// onMaxInputReached does anything, and it shows the limit in a tip.
		_pwdResetInput.addTextChangedListener(new MaxInputTextWatcher(
				_pwdResetInput, DeerConst.PWD_MAX_LENGTH, new MaxInputTextWatcher.Callback() {
					@Override
					public void onTextChanged(String currentTxt, int maxLength) {
					}
					@Override
					public void onMaxInputReached(int maxLength) {
						TipsUtil.showTips(ForgetPwdResetActivity.this, "密码最多只能输入"+maxLength+"个字");
					}
				}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deer_title_back:
			finish();
			break;
		case R.id.deer_forget_pwd_btn:
			resetPwd();
			break;
		}
	}

	/**
	 * 执行重置密码操作<br>
	 */
	private void resetPwd() {
		String userPwd = _pwdResetInput.getText().toString().trim();
		if (TextUtils.isEmpty(userPwd)) {
			TipsUtil.showTips(this, "请输入密码");
			return;
		}
		// The length is counted after trimming and must lie between 6 and PWD_MAX_LENGTH
		// inclusive; for example "  abc12 " trims to 5 characters and is rejected.
		if (userPwd.length() < 6 || userPwd.length() > DeerConst.PWD_MAX_LENGTH) {
			TipsUtil.showTips(this, "请输入6~16位密码");
			return;
		}
		// Both callbacks cancel this dialog before anything else.
		DeerLoadingDialog.create(this);
		AccountLogic logic = new AccountLogic();
		logic.resetPwd(this, _phoneNumber, userPwd, new AccountLogic.AccountCallback() {

			@Override
			public void onSuccess(AccountEntity entity) {
				DeerLoadingDialog.cancel();
				// Success moves on to login without setting a result for the screen that started
				// this one.
				startLoginIndexActivity();
			}

			@Override
			public void onFailed(int ret, String errMsg) {
				DeerLoadingDialog.cancel();
				if (ret == DeerConst.NET_CONNECT_FAILED_RET) {
					TipsUtil.showTips(ForgetPwdResetActivity.this, R.string.deer_net_err);
				} else {
					TipsUtil.showTips(ForgetPwdResetActivity.this, errMsg);
				}
			}
		});
	}

	/**
	 * 启动登录界面，并清空临时界面<br>
	 * 此方法不需要结果返回，直接清空
	 */
	public void startLoginIndexActivity() {
		Intent intent = new Intent(this, LoginIndexActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if a LoginIndexActivity is already in the task, the
		// activities above it, this one included, are finished and it is brought to the front.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清空顶到当前Activity
		startActivity(intent);
	}
}

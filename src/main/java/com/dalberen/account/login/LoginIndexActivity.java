/*
 * Login screen that checks a phone number and password locally, then asks AccountLogic to log in
 * while a loading dialog is shown. On success the returned account is saved, push registration
 * runs through LoginSystem.onLogon, and the main page replaces this screen. The register and
 * forgot-password screens are opened for a result. When either one returns RESULT_OK, this screen
 * closes as well, so the user does not come back to it.
 */
package com.dalberen.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalberen.DeerConst;
import com.dalberen.R;
import com.dalberen.account.AccountEntity;
import com.dalberen.account.AccountKeeper;
import com.dalberen.account.AccountLogic;
import com.dalberen.account.forget.ForgetPwdIndexActivity;
import com.dalberen.account.register.RegisterIndexActivity;
import com.dalberen.dialog.DeerLoadingDialog;
import com.dalberen.util.DeviceInfo;
import com.dalberen.util.StringUtil;
import com.dalberen.util.TipsUtil;
import com.dalberen.util.ui.MaxInputTextWatcher;
import com.dalberen.webview.DeerMainActivity;

/**
 * 登陆主页面
 * 
 */
public class LoginIndexActivity extends Activity implements View.OnClickListener {

	// request code
	private final int REQUESTCODE_REGISTER = 0x100;
	private final int REQUESTCODE_FORGET_PWD = 0x101;

	// ui
	private RelativeLayout topLayout = null;
	private EditText userNameText = null;
	private EditText userPwdText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_index);

		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		userNameText = (EditText) findViewById(R.id.deer_login_user_name_input);
		userPwdText = (EditText) findViewById(R.id.deer_login_user_pwd_input);

		topLayout = (RelativeLayout) findViewById(R.id.deer_login_top_layout);
		findViewById(R.id.deer_login_register_btn).setOnClickListener(this);
		findViewById(R.id.deer_login_btn).setOnClickListener(this);
		findViewById(R.id.deer_forget_btn).setOnClickListener(this);

		// setTopLayoutParams uses topLayout, so this call must stay after the findViewById lookup
		// above.
		setTopLayoutParams();
		
		pwdMaxLength();
	}

	/**
	 * 限制密码输入长度
	 */
	private void pwdMaxLength() {
		// The watcher is given DeerConst.PWD_MAX_LENGTH and passes it back to onMaxInputReached
		// for the tip; the onTextChanged callback is left empty.
		userPwdText.addTextChangedListener(new MaxInputTextWatcher(userPwdText,
				DeerConst.PWD_MAX_LENGTH, new MaxInputTextWatcher.Callback() {

					@Override
					public void onTextChanged(String currentTxt, int maxLength) {
					}

					@Override
					public void onMaxInputReached(int maxLength) {
						TipsUtil.showTips(LoginIndexActivity.this, "密码最多只能输入"
								+ maxLength + "个字");
					}
				}));
	}

	/**
	 * 设置顶部高度比例
	 */
	private void setTopLayoutParams() {
		// The top area gets 36% of the screen height, truncated to whole pixels: on a
		// 1920-pixel-high screen, 0.36 * 1920 = 691.2, so 691 px.
		int topHeight = (int) (0.36 * DeviceInfo
				.getScreenHeight(LoginIndexActivity.this));
		// These params replace any set in the layout file; LinearLayout.LayoutParams only work as
		// intended when topLayout sits inside a LinearLayout. The width fills the parent.
		topLayout.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, topHeight));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deer_login_btn:
			login();
			break;
		case R.id.deer_forget_btn:
			startForget();
			break;
		case R.id.deer_login_register_btn:
			startRegister();
			break;
		default:
			break;
		}
	}

	/**
	 * 登陆
	 */
	private void login() {
		// Both fields are trimmed, so surrounding spaces count toward neither length check and are
		// not sent.
		String userName = userNameText.getText().toString().trim();
		String userPwd = userPwdText.getText().toString().trim();

		// The checks run in order and stop at the first failure, each showing one tip: empty
		// number, bad number format, empty password, then password length.
		if (TextUtils.isEmpty(userName)) {
			TipsUtil.showTips(LoginIndexActivity.this, "请输入手机号");
			return;
		}

		if (!StringUtil.isPhoneNumber(userName)) {
			TipsUtil.showTips(LoginIndexActivity.this, "请正确输入手机号");
			return;
		}

		if (TextUtils.isEmpty(userPwd)) {
			TipsUtil.showTips(LoginIndexActivity.this, "请输入密码");
			return;
		}

		// The password must be 6 to DeerConst.PWD_MAX_LENGTH characters after trimming; a
		// 5-character entry is rejected here, with no network call.
		if (userPwd.length() < 6 || userPwd.length() > DeerConst.PWD_MAX_LENGTH) {
			TipsUtil.showTips(this, "请输入6~16位密码");
			return;
		}

		// The dialog is shown before the request, and the first step of both callbacks cancels it.
		DeerLoadingDialog.create(this);

		AccountLogic logic = new AccountLogic();
		logic.login(LoginIndexActivity.this, userName, userPwd,
				new AccountLogic.AccountCallback() {

					@Override
					public void onSuccess(AccountEntity entity) {
						DeerLoadingDialog.cancel();

						// The account is saved before onLogon because onLogon reads the stored
						// account to get the uid for push registration.
						AccountKeeper.saveAccount(LoginIndexActivity.this,
								entity);
						new LoginSystem(LoginIndexActivity.this).onLogon();
						startMain();
					}

					@Override
					public void onFailed(int ret, String errMsg) {
						DeerLoadingDialog.cancel();

						// -10：网络错误
						if (ret == DeerConst.NET_CONNECT_FAILED_RET) {
							TipsUtil.showTips(LoginIndexActivity.this,
									R.string.deer_net_err);
						} else {
							// Any other failure code shows the message text passed back by
							// AccountLogic.
							TipsUtil.showTips(LoginIndexActivity.this, errMsg);
						}
					}
				});
	}

	/**
	 * 进入主页
	 */
	private void startMain() {
		Intent intent = new Intent(this, DeerMainActivity.class);
		startActivity(intent);
		// finish() removes the login page from the back stack, so Back from the main page does not
		// return here.
		finish();
	}

	/**
	 * 忘记密码
	 */
	private void startForget() {
		Intent intent = new Intent(this, ForgetPwdIndexActivity.class);
		startActivityForResult(intent, REQUESTCODE_FORGET_PWD);
	}

	/**
	 * 进入注册页面
	 */
	private void startRegister() {
		Intent intent = new Intent(this, RegisterIndexActivity.class);
		startActivityForResult(intent, REQUESTCODE_REGISTER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK closes this screen; a cancelled register or forgot-password flow leaves
		// login open. RegisterIndexActivity returns RESULT_OK only after RegisterInfoActivity has
		// already opened the main page.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_REGISTER:
			case REQUESTCODE_FORGET_PWD:
				finish();
				break;
			default:
				break;
			}
		}
	}
}

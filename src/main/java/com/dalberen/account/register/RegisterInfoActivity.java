/*
 * Second registration step. It reads the phone number from the intent, validates a nickname and
 * password, and calls AccountLogic.register. On success the account is saved, push registration
 * runs through LoginSystem.onLogon, and the main page is opened. RESULT_OK is then returned so the
 * earlier registration and login screens close too. Both inputs get a MaxInputTextWatcher length
 * limit with a tip when it is reached.
 */
package com.dalberen.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalberen.DeerConst;
import com.dalberen.R;
import com.dalberen.account.AccountEntity;
import com.dalberen.account.AccountKeeper;
import com.dalberen.account.AccountLogic;
import com.dalberen.account.login.LoginSystem;
import com.dalberen.dialog.DeerLoadingDialog;
import com.dalberen.util.TipsUtil;
import com.dalberen.util.ui.MaxInputTextWatcher;
import com.dalberen.webview.DeerMainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册用户信息界面
 * 
 */
public class RegisterInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Extra key under which RegisterIndexActivity passes the number the SMS code was sent to.
	 */
	public static final String PHONE_NUMBER_KEY = "phone_number_key";

	private TextView titleText = null;
	private String phoneNumber = null;

	private EditText registerNameInput = null;
	private EditText registerPwdInput = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_info);

		// initIntent runs first; its finish() only schedules closing, so onCreate still goes on
		// through initView and the watchers.
		initIntent();
		initView();
		nickNameMaxLength();
		pwdMaxLength();
	}

	/**
	 * 初始化 Intent 参数
	 */
	private void initIntent() {
		phoneNumber = getIntent().getStringExtra(PHONE_NUMBER_KEY);
		if (TextUtils.isEmpty(phoneNumber)) {
			TipsUtil.showTips(RegisterInfoActivity.this, "请先输入手机号");
			finish();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		titleText = (TextView) findViewById(R.id.deer_title_text);
		registerNameInput = (EditText) findViewById(R.id.deer_register_info_name_input);
		registerPwdInput = (EditText) findViewById(R.id.deer_register_info_pwd_input);

		titleText.setText("基本信息");
		findViewById(R.id.deer_title_back).setOnClickListener(this);
		findViewById(R.id.deer_register_info_done_btn).setOnClickListener(this);
	}

	/**
	 * 限制密码输入长度
	 */
	private void pwdMaxLength() {
		// Same limit and tip as the password field on the login screen.
		registerPwdInput.addTextChangedListener(new MaxInputTextWatcher(
				registerPwdInput, DeerConst.PWD_MAX_LENGTH,
				new MaxInputTextWatcher.Callback() {

					@Override
					public void onTextChanged(String currentTxt, int maxLength) {
					}

					@Override
					public void onMaxInputReached(int maxLength) {
						TipsUtil.showTips(RegisterInfoActivity.this, "密码最多只能输入"
								+ maxLength + "个字");
					}
				}));
	}

	/**
	 * 限制输入字符
	 */
	private void nickNameMaxLength() {
		// The limit DeerConst.NICKNAME_MAX_LENGTH is also the upper bound that registerDone
		// checks.
		registerNameInput.addTextChangedListener(new MaxInputTextWatcher(
				registerNameInput, DeerConst.NICKNAME_MAX_LENGTH,
				new MaxInputTextWatcher.Callback() {

					@Override
					public void onTextChanged(String currentTxt, int maxLength) {
					}

					@Override
					public void onMaxInputReached(int maxLength) {
						TipsUtil.showTips(RegisterInfoActivity.this, "名字最多只能输入"
								+ maxLength + "个字");
					}
				}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deer_title_back:
			finish();
			break;
		case R.id.deer_register_info_done_btn:
			registerDone();
			break;

		default:
			break;
		}
	}

	/**
	 * 完成注册
	 */
	private void registerDone() {
		// Both values are trimmed before the checks and before being sent.
		String userName = registerNameInput.getText().toString().trim();
		String userPwd = registerPwdInput.getText().toString().trim();

		if (TextUtils.isEmpty(userName)) {
			TipsUtil.showTips(RegisterInfoActivity.this, "请输入名字");
			return;
		}

		// Length counts chars, so a two-character Chinese name passes and a single letter fails.
		if (userName.length() < 2 || userName.length() > DeerConst.NICKNAME_MAX_LENGTH) {
			TipsUtil.showTips(this, "请输入2~16个字");
			return;
		}

		String regex = "^[a-zA-Z\u4e00-\u9fa5]+$";
		Pattern pattern = Pattern.compile(regex);
		// matches() requires the whole name to fit the pattern, not just part of it.
		Matcher matcher = pattern.matcher(userName);

		if (!matcher.matches()) {
			TipsUtil.showTips(this, "名字中包含特殊字符");
			return;
		}

		if (TextUtils.isEmpty(userPwd)) {
			TipsUtil.showTips(RegisterInfoActivity.this, "请输入密码");
			return;
		}

		if (userPwd.length() < 6 || userPwd.length() > DeerConst.PWD_MAX_LENGTH) {
			TipsUtil.showTips(this, "请输入6~16位密码");
			return;
		}

		DeerLoadingDialog.create(this);
		AccountLogic logic = new AccountLogic();
		// The argument order is phone number, password, then nickname; the number comes from the
		// intent.
		logic.register(RegisterInfoActivity.this, phoneNumber, userPwd,
				userName, new AccountLogic.AccountCallback() {

					@Override
					public void onSuccess(AccountEntity entity) {
						// registerSuccess opens the main page and calls finish() before the next
						// line cancels the dialog.
						registerSuccess(entity);
						DeerLoadingDialog.cancel();
					}

					@Override
					public void onFailed(int ret, String errMsg) {
						DeerLoadingDialog.cancel();

						// -10：网络错误
						if (ret == DeerConst.NET_CONNECT_FAILED_RET) {
							TipsUtil.showTips(RegisterInfoActivity.this,
									R.string.deer_net_err);
						} else {
							TipsUtil.showTips(RegisterInfoActivity.this,
									errMsg);
						}
					}
				});
	}

	/**
	 * 注册成功
	 * 
	 * @param entity
	 *            用户实体类
	 */
	private void registerSuccess(AccountEntity entity) {
		// 注册成功后保存用户信息
		AccountKeeper.saveAccount(RegisterInfoActivity.this, entity);
		// Must come after saveAccount because onLogon reads the stored account's uid.
		new LoginSystem(this).onLogon();
		startMain();
	}

	/**
	 * 启动主页面
	 */
	private void startMain() {
		Intent intent = new Intent(this, DeerMainActivity.class);
		startActivity(intent);
		// RESULT_OK reaches RegisterIndexActivity, which passes it on and closes, and login then
		// closes too, so Back from the main page skips these screens.
		setResult(Activity.RESULT_OK);
		finish();
	}

}

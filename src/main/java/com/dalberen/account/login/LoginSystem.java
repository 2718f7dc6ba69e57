/*
 * Reads the account that AccountKeeper stored for one Context, and ties login and logout to push
 * registration. onLogon registers the saved uid with the push service. onLogout blanks the stored
 * account and then unregisters.
 */
package com.dalberen.account.login;

import android.content.Context;

import com.dalberen.account.AccountEntity;
import com.dalberen.account.AccountKeeper;
import com.dalberen.sdk.XgPushSdk;
import com.tencent.android.tpush.XGPushManager;

/**
 * 登陆系统
 * 
 */
public class LoginSystem {

	private Context _context = null;

	/**
	 * Private, so every instance is built with a context to read the account through.
	 */
	private LoginSystem() {
		// donothing
	}

	public LoginSystem(Context context) {
		this._context = context;
	}

	/**
	 * 是否登陆了
	 * 
	 * @return true 登陆了 false 没有登陆
	 */
	public boolean isLogon() {
		AccountEntity entity = AccountKeeper.fetchAccountEntity(_context);

		return entity.isLogon();
	}

	/**
	 * 获取用户信息
	 */
	public AccountEntity getAccount() {
		AccountEntity entity = AccountKeeper.fetchAccountEntity(_context);

		return entity;
	}

	/**
	 * 初始化推送并注册当前用户
	 */
	public void onLogon() {
		AccountEntity entity = getAccount();

		XgPushSdk.init(_context);
		// Uses the uid of the account already saved, so callers must save the account before
		// calling onLogon.
		XGPushManager.registerPush(_context, entity.getUid());
	}

	/**
	 * 删除本地登陆信息并注销推送
	 */
	public void onLogout() {
		logout();

		XgPushSdk.unRegister(_context);
	}

	/**
	 * 登出系统
	 */
	private void logout() {
		// Logout overwrites the stored account with an entity whose fields are all empty, rather
		// than removing it.
		AccountEntity entity = new AccountEntity("", "", "", "", "");
		AccountKeeper.saveAccount(_context, entity);
	}
}

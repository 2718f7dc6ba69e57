/*
 * Drives the account requests: login, registration, password reset and two phone-number checks.
 * Each public method first checks connectivity and, when offline, reports NET_CONNECT_FAILED_RET
 * at once with an empty message. Otherwise it builds a parameter map, gives a new
 * HttpRequestHelper a callback that either parses the response or ignores it, and starts the
 * request. Account-returning requests turn the "rsm" object into an AccountEntity through
 * parseAccount, while the checks only signal success. Results reach the caller through
 * AccountCallback or CheckRegisterCallback, and every callback may be null.
 */
package com.dalberen.account;

import android.content.Context;

import com.dalberen.DeerConst;
import com.dalberen.common.HttpRequestHelper;
import com.dalberen.util.JsonParseUtil;
import com.dalberen.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录/注册 业务相关
 *
 */
public class AccountLogic {

    /**
     * Paths are relative and passed as is to HttpRequestHelper: the login, register and reset
     * paths go through startLoginGetting, and the two check paths go through startGetting.
     */
    private final String LOGIN_URL = "/xiaolu/?/api/account/login_process/";

    private final String REGISTER_URL = "/xiaolu/?/api/account/register_process/";
    private final String CHECK_REGISTER_URL = "/xiaolu/?/api/account/register_usernamechk/";

    private final String RESET_PWD_URL = "/xiaolu/?/api/account/find_password/";
    private final String CHECK_FORGET_PWD_RESET_URL = "/xiaolu/?/api/account/check_username/";


    public AccountLogic() {

    }

    /**
     * 是否已经登陆
     */
    public boolean isLogon(Context context) {
        // Nothing in this class saves the account, so a caller that gets onSuccess must store it
        // through AccountKeeper before this returns true.
        AccountEntity entity = AccountKeeper.fetchAccountEntity(context);

        return entity.isLogon();
    }

    public synchronized void login(final Context context, String phoneNumber, String passwd, final AccountCallback callback) {
        // On the offline path the callback fires immediately on the caller's thread with -10 and
        // an empty message, and no request is made.
        if (!NetUtil.isConnected(context)) {
            //网络不可用
            if (callback != null) {
                callback.onFailed(DeerConst.NET_CONNECT_FAILED_RET, "");
            }
            return;
        }

        // Keys are the server's field names, so the phone number is sent as user_name.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", phoneNumber);
        params.put("password", passwd);

        // A new helper and anonymous callback are created on every call, so requests share nothing
        // but this instance's lock.
        HttpRequestHelper<AccountEntity> requestHelper = new HttpRequestHelper<AccountEntity>(context, new HttpRequestHelper.Callback<AccountEntity>() {

            @Override
            public void onResponse(AccountEntity response) {

                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            // The server's message is read from the "err" field. If that read throws, the original
            // ret is still reported, with the empty message set before the try, so the caller
            // still gets onFailed.
            @Override
            public void onError(int ret, JSONObject jsonObject) {
                if (callback != null) {
                    String msg = "";
                    try {
                        msg = JsonParseUtil.parseString(jsonObject, "err");
                        callback.onFailed(ret, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailed(ret, msg);
                    }
                }
            }

            // Runs on a success response. A JSONException here, such as a missing "rsm" object,
            // goes to the helper rather than to this callback's onError.
            @Override
            public AccountEntity doParse(JSONObject jsonObject) throws JSONException {
                return parseAccount(jsonObject);
            }
        });

        requestHelper.startLoginGetting(context, LOGIN_URL, params);
    }

    /**
     * Requires an "rsm" object, since getJSONObject throws if it is absent; each field is read
     * through JsonParseUtil.parseString. The server names user_nickname and avatar_file map to
     * nickName and authorPhotoUrl. The resulting entity counts as logged in only if both uid and
     * uuid came back non-empty.
     */
    private AccountEntity parseAccount(JSONObject jsonObject) throws JSONException {
        JSONObject rsm = jsonObject.getJSONObject("rsm");

        String uid = JsonParseUtil.parseString(rsm, "uid");
        String uuid = JsonParseUtil.parseString(rsm, "uuid");
        String userName = JsonParseUtil.parseString(rsm, "user_name");
        String nickName = JsonParseUtil.parseString(rsm, "user_nickname");
        String avatar = JsonParseUtil.parseString(rsm, "avatar_file");

        return new AccountEntity(uid, uuid, userName, nickName, avatar);
    }

    /**
     * 注册中手机号是否已经注册
     *
     * @param context
     * @param phoneNumber
     * @param callback
     */
    public synchronized void checkPhoneRegisted(Context context, String phoneNumber, final CheckRegisterCallback callback) {
        if (!NetUtil.isConnected(context)) {
            //网络不可用
            if (callback != null) {
                callback.onFailed(DeerConst.NET_CONNECT_FAILED_RET, "");
            }
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", phoneNumber);

        HttpRequestHelper<Object> requestHelper = new HttpRequestHelper<Object>(context, new HttpRequestHelper.Callback<Object>() {

            @Override
            public void onResponse(Object response) {
                if (callback != null) {
                    callback.onSuccss();
                }
            }

            @Override
            public void onError(int ret, JSONObject jsonObject) {
                // Unlike the account requests, a failure to read "err" here reports
                // JSON_PARSE_FAILED_RET (-11) instead of the server's ret.
                if (callback != null) {
                    String msg;
                    try {
                        msg = JsonParseUtil.parseString(jsonObject, "err");
                        callback.onFailed(ret, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailed(DeerConst.JSON_PARSE_FAILED_RET, "");
                    }
                }
            }

            // Narrowing the return type from Object to String is a legal override; the value is
            // always null.
            @Override
            public String doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }
        });

        // Uses startGetting, which takes no context, unlike the account requests.
        requestHelper.startGetting(CHECK_REGISTER_URL, params);
    }

    /**
     * 忘记密码中检测手机号是否已经注册
     *
     * @param context     上下文
     * @param phoneNumber 手机号
     * @param callback    回调
     */
    public synchronized void checkPhoneforgetPwdRegisted(Context context, String phoneNumber, final CheckRegisterCallback callback) {
        if (!NetUtil.isConnected(context)) {
            //网络不可用
            if (callback != null) {
                callback.onFailed(DeerConst.NET_CONNECT_FAILED_RET, "");
            }
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", phoneNumber);

        HttpRequestHelper<Object> requestHelper = new HttpRequestHelper<Object>(context, new HttpRequestHelper.Callback<Object>() {

            @Override
            public void onResponse(Object response) {
                if (callback != null) {
                    callback.onSuccss();
                }
            }

            @Override
            public void onError(int ret, JSONObject jsonObject) {
                if (callback != null) {
                    String msg;
                    try {
                        msg = JsonParseUtil.parseString(jsonObject, "err");
                        callback.onFailed(ret, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailed(DeerConst.JSON_PARSE_FAILED_RET, "");
                    }
                }
            }

            @Override
            public String doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }
        });

        requestHelper.startGetting(CHECK_FORGET_PWD_RESET_URL, params);
    }

    /**
     * 注册请求
     *
     * @param context
     * @param phoneNumber
     * @param passwd
     */
    public synchronized void register(Context context, String phoneNumber, String passwd, String nickName, final AccountCallback callback) {

        if (!NetUtil.isConnected(context)) {
            //网络不可用
            if (callback != null) {
                callback.onFailed(DeerConst.NET_CONNECT_FAILED_RET, "");
            }
            return;
        }


        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", phoneNumber);
        params.put("password", passwd);
        params.put("user_nickname", nickName);

        HttpRequestHelper<AccountEntity> requestHelper = new HttpRequestHelper<AccountEntity>(context, new HttpRequestHelper.Callback<AccountEntity>() {

            @Override
            public void onResponse(AccountEntity response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int ret, JSONObject jsonObject) {
                if (callback != null) {
                    String msg = "";
                    try {
                        msg = JsonParseUtil.parseString(jsonObject, "err");
                        callback.onFailed(ret, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailed(ret, msg);
                    }
                }
            }

            @Override
            public AccountEntity doParse(JSONObject jsonObject) throws JSONException {
                return parseAccount(jsonObject);
            }
        });

        requestHelper.startLoginGetting(context, REGISTER_URL, params);
    }

    /**
     * 重置密码
     *
     * @param context     上下文
     * @param phoneNumber 手机号
     * @param newPwd      新密码
     * @param callback    回调
     */
    public synchronized void resetPwd(Context context, String phoneNumber, String newPwd, final AccountCallback callback) {
        if (!NetUtil.isConnected(context)) {
            //网络不可用
            if (callback != null) {
                callback.onFailed(DeerConst.NET_CONNECT_FAILED_RET, "");
            }
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", phoneNumber);
        params.put("new_password", newPwd);

        HttpRequestHelper<AccountEntity> requestHelper = new HttpRequestHelper<AccountEntity>(context, new HttpRequestHelper.Callback<AccountEntity>() {

            @Override
            public void onResponse(AccountEntity response) {

                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int ret, JSONObject jsonObject) {
                if (callback != null) {
                    String msg = "";
                    try {
                        msg = JsonParseUtil.parseString(jsonObject, "err");
                        callback.onFailed(ret, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailed(ret, msg);
                    }
                }
            }

            @Override
            public AccountEntity doParse(JSONObject jsonObject) throws JSONException {
                return parseAccount(jsonObject);
            }
        });

        requestHelper.startLoginGetting(context, RESET_PWD_URL, params);
    }

    /**
     * 登陆回调
     */
    public interface AccountCallback {
        /**
         * 登陆成功
         *
         * @param entity 账户信息
         */
        public void onSuccess(AccountEntity entity);

        /**
         * 登陆失败
         *
         * @param ret    错误码
         * @param errMsg 错误信息
         */
        public void onFailed(int ret, String errMsg);
    }

    /**
     * 检测是否已经注册回调
     */
    public interface CheckRegisterCallback {
        /**
         * 检测通过
         */
        public void onSuccss();

        /**
         * ret is -10 when offline, -11 when a check request cannot read "err", and otherwise the
         * code passed to the helper's onError, with the server's "err" text when it could be read.
         */
        public void onFailed(int ret, String errMsg);
    }

}

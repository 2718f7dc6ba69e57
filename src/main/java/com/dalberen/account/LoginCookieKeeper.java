/*
 * Stores and loads a set of login cookie strings in a private preferences file of its own,
 * separate from the account cache. A missing set reads back as an empty set, and each read logs
 * how many entries it found.
 */
package com.dalberen.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalberen.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 登录Cookie信息，如果没有登陆则为空
 */
public class LoginCookieKeeper {

    private static final String TAG = "LoginCookieKeeper";

    private static final String PREFS_USER_LOGIN_COOKIE_KEEPER = "prefs_user_login_cookie";
    private static final String KEY_COOKIE_SET = "deer_login_cookie_set";

    public static void setLoginCookie(Context context, Set<String> cookieSet) {
        // A null set returns before writing, so the stored cookies stay in place; a non-null set,
        // even an empty one, replaces them entirely.
        if (context == null || cookieSet == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(PREFS_USER_LOGIN_COOKIE_KEEPER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(KEY_COOKIE_SET, cookieSet);
        editor.commit();
    }

    public static Set<String> getLoginCookieSet(Context context) {
        if (context == null) {
            return null;
        }

        SharedPreferences sp = context.getSharedPreferences(PREFS_USER_LOGIN_COOKIE_KEEPER, Context.MODE_PRIVATE);

        Set<String> cookie = sp.getStringSet(KEY_COOKIE_SET, new HashSet<String>());
        LogUtil.d(TAG, "getLoginCookie cookie count=" + (cookie == null ? 0 : cookie.size()));

        return cookie;
    }

}

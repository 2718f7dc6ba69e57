/*
 * Persists one account in a private shared-preferences file under five string keys and rebuilds an
 * AccountEntity from them. Saving overwrites the previous values key by key. On reading, missing
 * keys default to empty strings, so before any save the rebuilt entity reports isLogon false.
 */
package com.dalberen.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息缓存
 *
 */
public class AccountKeeper {
    private static final String PREFS_USER_KEEPER = "com_dalberen_user_keeper";

    private static final String KEY_UID = "uid";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_USERNAME = "user_name";
    private static final String KEY_NICK_NAME = "nick_name";
    private static final String KEY_AUTHOR_PHOTO_URL = "photo_url";

    public static void saveAccount(Context context, AccountEntity entity) {
        if (entity == null || context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(PREFS_USER_KEEPER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_UID, entity.getUid());
        editor.putString(KEY_UUID, entity.getUuid());
        editor.putString(KEY_USERNAME, entity.getUserName());
        editor.putString(KEY_NICK_NAME, entity.getNickName());
        editor.putString(KEY_AUTHOR_PHOTO_URL, entity.getAuthorPhotoUrl());
        // commit writes synchronously and blocks the calling thread, so a fetch made right after
        // saving sees the new values.
        editor.commit();
    }

    /**
     * 获取用户账户信息
     *
     */
    public static AccountEntity fetchAccountEntity(Context context) {
        // Returns null only for a null context; otherwise it always builds a new, non-null entity.
        if(context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_USER_KEEPER, Context.MODE_PRIVATE);

        String uid = sp.getString(KEY_UID, "");
        String uuid = sp.getString(KEY_UUID, "");
        String userName = sp.getString(KEY_USERNAME, "");
        String nickName = sp.getString(KEY_NICK_NAME, "");
        String authorPhotoUrl = sp.getString(KEY_AUTHOR_PHOTO_URL, "");

        return new AccountEntity(uid, uuid, userName, nickName, authorPhotoUrl);
    }
}

/*
 * Serializable holder for one account's identifiers and profile fields, filled either from a
 * server response or from the preference cache; logged-in status is derived from two of its
 * fields.
 */
package com.dalberen.account;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 账户
 *
 */
public class AccountEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private String uid;
    private String userName;
    private String nickName;
    private String authorPhotoUrl; //头像

    private AccountEntity() {
    }

    /**
     * The parameter order is uid before uuid, and both constructors' callers in these files pass
     * them that way.
     */
    public AccountEntity(String uid, String uuid, String userName, String nickName, String authorPhotoUrl) {
        this.uid = uid;
        this.uuid = uuid;
        this.userName = userName;
        this.nickName = nickName;
        this.authorPhotoUrl = authorPhotoUrl;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAuthorPhotoUrl() {
        return authorPhotoUrl;
    }

    /**
     * 是否已经是登陆状态
     */
    public boolean isLogon() {
        // Both uid and uuid must be non-empty; for example, an entity with uid "12" but an empty
        // uuid counts as logged out.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(uuid)) {
            return false;
        }
        return true;
    }
}

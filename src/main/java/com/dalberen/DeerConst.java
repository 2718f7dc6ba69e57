/*
 * Holds app-wide constants: negative result codes given to account callbacks when the network is
 * unavailable or an error body cannot be read, plus input length limits.
 */
package com.dalberen;

public class DeerConst {

    /**
     * 网络错误定义
     */
    public static final int NET_CONNECT_FAILED_RET = -10;
    public static final int JSON_PARSE_FAILED_RET = -11;


    /**
     * 密码最大长度(密码输入框使用)
     */
    public static int PWD_MAX_LENGTH = 16;

    /**
     * 昵称最大长度(编辑框使用)
     */
    public static int NICKNAME_MAX_LENGTH = 16;

}

/*
 * Integer result codes for an app upgrade check, ranging from already-latest version (0) through
 * skippable and retryable errors to a fatal error (5).
 */
package com.dalberen.common.download;

public class UpgradeResult {
    // 检测结果

    /**
     * 当前已是最新版本
     */
    public static final int RESULT_LATEST_VERSION = 0;

    /**
     * 跳过本次更新
     */
    public static final int RESULT_SKIP_UPGRADE = 1;

    /**
     * 已经开始安装
     */
    public static final int RESULT_INSTALL_STARTED = 2;

    /**
     * 安装错误，可以尝试重新下载安装
     */
    public static final int RESULT_ERROR_TRY_IT = 3;

    /**
     * 错误，可以跳过安装
     */
    public static final int RESULT_ERROR_SKIPPABLE = 4;

    /**
     * 严重错误
     */
    public static final int RESULT_ERROR_FATAL = 5;

}

/*
 * Builds the server base URL once, at class load: CURRENT_ENV picks an entry of HOST_LIST by
 * index, so each environment constant must equal its array position.
 */
package com.dalberen.config;

public class DeerConfig {

	private static String[] HOST_LIST = new String[] {
			System.getProperty("deer.server.host", "www.server.example"), //服务器
			"192.168.0.119",
			"192.168.0.112"
			};
	public static final int OFFICIAL_ENV = 0;
	public static final int DEV_FANG_ENV = 1;
	public static final int DEV_HE_ENV = 2;

	//请设置当前环境为哪个
	public static final int CURRENT_ENV = OFFICIAL_ENV;

	/**
	 * With OFFICIAL_ENV (0), the host is read from the deer.server.host system property, falling
	 * back to the built-in default.
	 */
	public static final String SERVER_HOST = "http://" + HOST_LIST[CURRENT_ENV];

	public static boolean isDebug = false;
}

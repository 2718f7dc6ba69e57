/*
 * The phone check must match the whole string. The stream reader reads until end of stream and
 * leaves closing to the caller.
 */
package com.dalberen.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtil {

	/**
	 * 11位手机号码, 以1开头
	 */
	public static boolean isPhoneNumber(String number) {
		// "13800000000" passes, while the ten-digit "1380000000" fails; a null number throws.
		return number.matches("1\\d{10}");
	}

	/**
	 * 读完整个流, 按UTF-8转成字符串
	 */
	public static String inputStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}
}

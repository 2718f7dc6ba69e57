/*
 * True only when external storage is mounted read-write; a read-only mount returns false.
 */
package com.dalberen.util;

import android.os.Environment;

public class FileUtil {

	/**
	 * SD卡(外部存储)是否已挂载可用
	 */
	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

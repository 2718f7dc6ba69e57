/*
 * Wraps android.util.Log behind one process-wide switch that starts on and can be changed at any
 * time through setPrintLog. Every tag gets the DEER_ prefix. A message with an empty tag or empty
 * text is dropped without notice, and so is a null exception.
 */
package com.dalberen.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {	
	private static final String TAG_PREFIX = "DEER_";
	private static boolean isPrintLog = true;//默认打印log日志
	
	public static boolean isPrintLog(){
		return isPrintLog;
	}
	
    /**
     * @param isPrintLog 是否打印log日志
     */
	public static void setPrintLog(boolean isPrintLog){
		LogUtil.isPrintLog = isPrintLog;
	}
	
    /**
     * debug级别的日志
     */

    public static void d(String tag, String msg) {
        if(isPrintLog && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)){
        	Log.d(TAG_PREFIX+tag, msg);
        }
    }
    
    /**
     * info级别的日志
     */

    public static void i(String tag, String msg) {
        if(isPrintLog && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)){
        	Log.i(TAG_PREFIX+tag, msg);
        }
    }
    
    /**
     * warn级别的日志
     */

    public static void w(String tag, String msg) {
        if(isPrintLog && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)){
        	Log.w(TAG_PREFIX+tag, msg);
        }
    }
    
    /**
     * error级别的日志
     */

    public static void e(String tag, String msg) {
        if(isPrintLog && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)){
        	Log.e(TAG_PREFIX+tag, msg);
        }
    }
    
    /**
     * @param e 异常;以error级别打印异常信息并打印堆栈
     */

    public static void e(Exception e){
    	// The exception text is logged under the fixed tag DEER_Exception. The stack trace then
    	// goes to standard error, not through Log.
    	if(isPrintLog && e != null){
    		Log.e(TAG_PREFIX+"Exception", e.toString());
    		e.printStackTrace();
    	}
    }
}

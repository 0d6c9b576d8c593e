/*
 * Logs under the tag "check" only while Constant.isDebug is true; valueOf turns a null message
 * into "null".
 */
package com.melrafen.check.utils;

import android.util.Log;

/** 只在 Constant.isDebug 时输出日志 */
public class LogUtils {

	public static void printI(String msg) {
		if (Constant.isDebug) {
			Log.i(Constant.DEBUG, String.valueOf(msg));
		}
	}

	public static void printD(String msg) {
		if (Constant.isDebug) {
			Log.d(Constant.DEBUG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		printI(msg);
	}
}

/*
 * Writes error-level messages to the Android log, under the given tag or under "biap".
 */
package com.pingan.ai.request.biap.net;

import android.util.Log;

/**
 * @desc 日志工具类
 */
public class LogUtils {

	private static final String TAG = "biap";

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}

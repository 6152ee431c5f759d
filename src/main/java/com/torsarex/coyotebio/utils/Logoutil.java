/*
 * Thin wrapper that writes debug-level log lines through Android's Log.d.
 */
package com.torsarex.coyotebio.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logoutil {

	public static void LOGD(String tag, String msg) {
		Log.d(tag, msg);
	}
}

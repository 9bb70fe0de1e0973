/*
 * Forwards messages to Log.e only while Global.isDev is true; d logs at error level too.
 */
package com.evriza.owlfun.config;

import android.util.Log;

public class Logger {

	public static void e(String TAG, String content) {
		if (Global.isDev)
			Log.e(TAG, content);
	}
	
	public static void d(String TAG, String content) {
		if (Global.isDev)
			Log.e(TAG, content);
	}
}

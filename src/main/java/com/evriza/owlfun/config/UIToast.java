/*
 * Helpers that create and show a Toast at a chosen gravity with no offset.
 */
package com.evriza.owlfun.config;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 封装Toast,
 * 
 */
public class UIToast {
	/**
	 * 按指定位置和时长显示Toast
	 */
	public static void showToast(Context context, String text, int gravity, int period) {
		// period is passed as the Toast duration, such as LENGTH_SHORT or LENGTH_LONG.
		Toast t = Toast.makeText(context, text, period);
		t.setGravity(gravity, 0, 0);
		t.show();
	}

	/**
	 * 居中显示短时Toast
	 */
	public static void showToast(Context context, String str) {
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}

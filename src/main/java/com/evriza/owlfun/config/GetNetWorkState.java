/*
 * Reports whether the active network is connected; with no active network getActiveNetworkInfo
 * returns null, which counts as not connected.
 */
package com.evriza.owlfun.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GetNetWorkState {
	/**
	 * Whether a network is connected now.
	 */
	public static boolean GetIsConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

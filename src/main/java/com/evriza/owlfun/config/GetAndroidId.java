package com.evriza.owlfun.config;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class GetAndroidId {
	private Context mContext;

	public GetAndroidId(Context context) {
		this.mContext = context;
	}

	/**
	 * The device's ANDROID_ID, or a random id when the device has none; never null or empty.
	 */
	public String getDeviceId() {
		String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			// The random id isn't kept, so on such a device each call returns a different id.
			id = UUID.randomUUID().toString().replace("-", "");
		}
		return id;
	}
}

/*
 * Fetches the current announcement from the common web service for a machine ID and hands its
 * fields to a Handler. run() parses the first property of the SOAP reply as a JSON object. It then
 * copies five of its values into the message bundle under the app's own key names.
 */
package com.evriza.owlfun.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.http.api.SendRequest;
import com.evriza.owlfun.http.api.WebOperationAddress;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 获取服务器中的公告数据
 */
public class GetAnnouncement extends Thread {

	private static final String METHOD_NAME = "GetAnnouncement";
	private static String URL;

	/**
	 * Static, so the most recently constructed instance's ID is the one every instance sends.
	 */
	private static String machineID;
	private Handler handler;


	public GetAnnouncement(Handler handler,String machineId) {
		machineID = machineId;
		this.handler = handler;
		
		URL = WebOperationAddress.rootUrl+WebOperationAddress.commonService;
	}

	@Override
	public void run() {
		try {
			SoapObject detail = connectWebServiceGet();
			String result = detail.getProperty(0).toString();
			Logger.e(GetAnnouncement.class.getSimpleName(), result);
			// A reply that is not valid JSON throws here and, like any other failure, sends no
			// message.
			JSONObject resultJson = new JSONObject(result);
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			// optString returns an empty string for a missing key, so absent fields arrive as ""
			// instead of failing.
			b.putString("subtitle", resultJson.optString("content"));
			b.putString("showImgBanner", resultJson.optString("State"));
			b.putString("bannerImageUrl", resultJson.optString("imgUrl"));
			b.putString("bannerUrl", resultJson.optString("url"));
			b.putString("publishDate", resultJson.optString("time"));
			msg.setData(b);
			handler.sendMessage(msg);
		} catch (Exception e) {
		}

	}

	private SoapObject connectWebServiceGet() throws IOException {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MachineID", machineID);
		return SendRequest.connectWebService(params, URL, METHOD_NAME);

	}
}

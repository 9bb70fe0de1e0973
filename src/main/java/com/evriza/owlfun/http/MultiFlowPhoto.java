/*
 * Background thread that uploads one photo, held as an encoded string, with a sender number and
 * message text to the SOAP method SavePhoto on the drift service. The constructor stores the
 * inputs and sets the shared URL. run calls connectWebService, which packs a JSON string and the
 * image into the request parameters. No result is reported back to the caller.
 */
package com.evriza.owlfun.http;

import com.evriza.owlfun.http.api.SendRequest;
import com.evriza.owlfun.http.api.WebOperationAddress;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiFlowPhoto extends Thread {

	/**
	 * Static, so each constructor call sets it for every instance of this class.
	 */
	private static String URL;

	private static final String METHOD_NAME = "SavePhoto";
	private String userNumber = "";
	private String message_txt = "";
	private String imgStr;

	public MultiFlowPhoto(String userNum, String mes, String imgStr) {
		this.userNumber = userNum;
		this.message_txt = mes;
		this.imgStr = imgStr;
		URL = WebOperationAddress.rootUrl + WebOperationAddress.driftService;
	}

	public void run() {
		try {
			// A null image sends nothing, and an IOException is only printed.
			if (imgStr != null) {
				connectWebService(imgStr);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void connectWebService(String imgStr) throws IOException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String inputValue;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserNumber", userNumber);
			jsonObject.put("Messages", message_txt);
			inputValue = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			inputValue = "{" + "\"UserNumber\":\"" + userNumber + "\",\"Messages\":\"" + message_txt + "\"}";
		}
		params.put("json", inputValue);
		params.put("PicByte", imgStr);
		SendRequest.connectWebService(params, URL, METHOD_NAME);
	}
}

/*
 * Background thread that records a praise for a picture by calling SavePraise on the drift
 * service, then posts a message to the given handler. run sends a JSON string holding the picture
 * ID and user number and reads the first property of the SOAP reply. The text 1 maps to success.
 * Any exception, including one from a null reply, yields a message with success false and an empty
 * text.
 */
package com.evriza.owlfun.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.http.api.GetResponse;
import com.evriza.owlfun.http.api.SendRequest;
import com.evriza.owlfun.http.api.WebOperationAddress;

import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class PraisePhoto extends Thread {

	private static String URL = "http://www.service.example/Drift.asmx";

	private Handler myHandler;

	private static final String METHOD_NAME = "SavePraise";
	private String pic_id = "";
	private String useNumber = "";

	public PraisePhoto(String pic_id, String myNum, Handler handler) {
		// Replaces the preset address with the configured drift service address. The field is
		// static, so this sets it for all instances.
		URL = WebOperationAddress.rootUrl + WebOperationAddress.driftService;
		this.pic_id = pic_id;
		this.useNumber = myNum;
		myHandler = handler;
	}

	public void run() {
		try {

			Object soapChild = connectWebServiceGet().getProperty(0);
			String tmp = soapChild.toString();
			Logger.e("result_praise", tmp);
			GetResponse response = new GetResponse();
			// Only the exact text 1 counts as success, so any other reply, such as 0, gives false.
			if (tmp.equals("1")) {
				response.success = true;
			} else {
				response.success = false;
			}
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putSerializable(AppConstants.SOAP_RESPONSE, response);
			msg.setData(b);
			myHandler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			GetResponse response = new GetResponse(false, "");
			b.putSerializable(AppConstants.SOAP_RESPONSE, response);
			msg.setData(b);
			myHandler.sendMessage(msg);
		}

	}

	private SoapObject connectWebServiceGet() {
		// Values are inserted verbatim: pic_id 42 and number 100 give
		// {"DriftPictureID":"42","UserNumber":"100"}.
		String json_str = "{\"DriftPictureID\":\"" + pic_id + "\"," + "\"" + "UserNumber" + "\"" + ":" + "\"" + useNumber
				+ "\"}";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("json", json_str);
		return SendRequest.connectWebService(params, URL, METHOD_NAME);
	}

}

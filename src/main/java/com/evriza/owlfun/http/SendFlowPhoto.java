/*
 * Background thread that encodes a photo from a file path and sends it, with the sender's number
 * and a message, to SavePhoto on the drift service, then reports to a handler. run asks PicNetUtil
 * for the encoded string, calls connectWebService_check with it and posts a GetResponse holding
 * the server's reply text. When encoding yields null, a fixed text is posted and nothing is sent.
 * Any exception posts success false with a fixed failure text.
 */
package com.evriza.owlfun.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.config.PicNetUtil;
import com.evriza.owlfun.http.api.GetResponse;
import com.evriza.owlfun.http.api.SendRequest;
import com.evriza.owlfun.http.api.WebOperationAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFlowPhoto extends Thread {

	private static String URL;

	private static final String METHOD_NAME = "SavePhoto";
	private String userNumber = "";
	private String message_txt = "";
	private ArrayList<HashMap<String, Object>> receiver = new ArrayList<HashMap<String, Object>>();

	private Handler myHandler;

	private String picPath = "";

	/**
	 * Passed to PicNetUtil along with the path. It defaults to 0, but the constructor always
	 * overwrites it.
	 */
	private String orientation = "0";
	private PicNetUtil picNetUtil;

	public SendFlowPhoto(String userNum, String picPath, String mes, String orientation, Handler handler) {
		URL = WebOperationAddress.rootUrl + WebOperationAddress.driftService;

		this.myHandler = handler;

		this.picPath = picPath;
		this.userNumber = userNum;
		this.message_txt = mes;
		this.orientation = orientation;

		picNetUtil = new PicNetUtil();
	}

	public void run() {
		try {
			String isSussess = null;
			// A null result means no encoded image is available, and the else branch reports that
			// case with a fixed text.
			String str = picNetUtil.bitmapToString(picPath, orientation);
			if (str != null) {
				isSussess = connectWebService_check(str);
				Message msg = myHandler.obtainMessage();
				Bundle b = new Bundle();
				GetResponse response = new GetResponse();
				// Success is true whenever the call returns, so callers must read result, which
				// carries the server's reply text.
				response.success = true;
				response.result = isSussess;
				b.putSerializable(AppConstants.SOAP_RESPONSE, response);
				msg.setData(b);
				myHandler.sendMessage(msg);
			} else {
				Message msg = myHandler.obtainMessage();
				Bundle b = new Bundle();
				GetResponse response = new GetResponse();
				// This case is also marked success true, so only the result text separates it from
				// a sent photo.
				response.success = true;
				response.result = "图片尺寸太大";
				b.putSerializable(AppConstants.SOAP_RESPONSE, response);
				msg.setData(b);
				myHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putSerializable(AppConstants.SOAP_RESPONSE, new GetResponse(false, "发送失败"));
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
	}

	private String connectWebService_check(String img) throws IOException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String inputValue;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserNumber", userNumber);
			jsonObject.put("Messages", message_txt);
			inputValue = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// The fallback builds the same two-key JSON by hand, inserting the values as they are.
			inputValue = "{" + "\"UserNumber\":\"" + userNumber + "\",\"Messages\":\"" + message_txt + "\"}";
		}
		params.put("json", inputValue);
		params.put("PicByte", img);
		// Unlike connectWebService, this variant returns the reply as a string.
		String result = SendRequest.connectWebServiceReturnString(params, URL, METHOD_NAME);
		// Throws NullPointerException if the request returns null; run reports that as a failure.
		return result.toString();
	}
}

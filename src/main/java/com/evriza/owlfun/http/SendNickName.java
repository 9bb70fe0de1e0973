/*
 * Background thread that sets the device's nickname through SetNickname on the common service and
 * reports to a handler. run reads the first property of the SOAP reply and posts success true only
 * for the exact text True. If anything throws, including on a null reply, no message is posted, so
 * the handler hears nothing.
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

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class SendNickName extends Thread {

	private static String URL;

	private static final String METHOD_NAME = "SetNickname";
	private String nickName;
	private String machineID;

	private Handler handler;

	public SendNickName(String machineID, String name, Handler handler) {
		URL = WebOperationAddress.rootUrl + WebOperationAddress.commonService;
		nickName = name;
		this.machineID = machineID;
		this.handler = handler;
	}

	public void run() {
		try {
			Object soapChilds = connectWebServiceGet().getProperty(0);
			String result = soapChilds.toString();
			Logger.e("return", "" + result);
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			GetResponse response = new GetResponse();
			// The check is case-sensitive, so a reply of true or False gives success false.
			if (result.equals("True")) {
				response.success = true;
			} else {
				response.success = false;
			}
			b.putSerializable(AppConstants.SOAP_RESPONSE, response);
			msg.setData(b);
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Exceptions end the thread silently, and no message reaches the handler.
			e.getStackTrace();
		}
	}

	private SoapObject connectWebServiceGet() throws IOException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MachineID", this.machineID);
		params.put("Nickname", this.nickName);
		return SendRequest.connectWebService(params, URL, METHOD_NAME);
	}

}

/*
 * Background thread that sends a reply message through ReplyMessage on the common service and
 * reports the outcome to a handler. run reads the first property of the SOAP reply into result.
 * The finally block then always posts one GetResponse, whose success is true only for the text
 * True or true. Failures leave result at its initial value, so they arrive as success false.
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

public class ReplyMessage extends Thread{
	
	private static String URL;
	
	private static final String METHOD_NAME = "ReplyMessage";
	
	private String machineId = "";
	private String send_number;
	private String message;
	/**
	 * Starts as False so that a failed call is reported as unsuccessful.
	 */
	private String result = "False";
	private Handler myHandler;
	private String my_number;
	
	public ReplyMessage(String m_id, String my_number,String to_number, String message, Handler handler){
		URL = WebOperationAddress.rootUrl + WebOperationAddress.commonService;
		this.machineId = m_id;
		this.my_number = my_number;
		this.send_number = to_number;
		this.message = message;
		myHandler = handler;
	}
	
	public void run() {
		try {
			Object soapChilds = connectWebServiceGet().getProperty(0);
			result = soapChilds.toString();
			Logger.e("reply_mes", result);
		} catch (Exception e) {
			e.getStackTrace();
			Logger.e("demo",""+ e.getMessage());
		}finally {
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			GetResponse response = new GetResponse();
			if (result.equals("True") || result.equals("true")) {
				response.success = true;
			}
			b.putSerializable(AppConstants.SOAP_RESPONSE, response);
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
	}
	
	private SoapObject connectWebServiceGet() throws IOException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MachineID", machineId);
		// The two numbers are crossed: this user's number goes out as ToUserNumber and the
		// recipient's as UserNumber.
		params.put("ToUserNumber", my_number);
		params.put("UserNumber", send_number);
		params.put("Message", message);
		return SendRequest.connectWebService(params, URL, METHOD_NAME);
	}

}

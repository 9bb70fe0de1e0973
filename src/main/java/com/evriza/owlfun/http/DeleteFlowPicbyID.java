/*
 * Deletes a picture, identified by its ID and the sender's user number, through the drift web
 * service's DeletePhoto method on a background thread. run() builds a GetResponse from the first
 * property of the reply and sends it to the Handler under AppConstants.SOAP_RESPONSE.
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

public class DeleteFlowPicbyID extends Thread{
	private String pic_id = "";
	private String sender_number = "";
	private Handler myHandler;
	
	private static String URL ;
	private static final String	METHOD_NAME = "DeletePhoto";
	
	public DeleteFlowPicbyID(String pic_id,String sender_number,Handler myHandler) {
		this.pic_id = pic_id;
		this.sender_number = sender_number;
		this.myHandler = myHandler;

		URL = WebOperationAddress.rootUrl+WebOperationAddress.driftService;
	}
	@Override
	public void run() {
		try {
			SoapObject detail = connectWebService();
			String done = detail.getProperty(0).toString();
			Logger.e("result_delete", done);
			
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			GetResponse response = new GetResponse();
			// Only replies other than "-1" and "0" set success; otherwise the GetResponse keeps
			// whatever its no-argument constructor gave it.
			if(!done.equals("-1") && !done.equals("0"))
			{
				response.success=true;
			}
				
			b.putSerializable(AppConstants.SOAP_RESPONSE,response);
			msg.setData(b);
			myHandler.sendMessage(msg);
			
		} catch (Exception e) {
			// After any exception the message carries only a "delete_success" string of "0" and no
			// SOAP_RESPONSE entry, so a receiver has to check for both keys.
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("delete_success", "0");
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
		
	}
	
	private SoapObject connectWebService()
    {
		String json_str = "{\"ID\":\"" + pic_id + "\"," + "\"UserNumber\":\""
                + sender_number + "\"}";
		
        HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("json", json_str);
		return SendRequest.connectWebService(params, URL, METHOD_NAME);
		
    }
}

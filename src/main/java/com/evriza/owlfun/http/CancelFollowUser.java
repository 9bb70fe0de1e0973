/*
 * Asks the drift web service, through SaveUnfollow, to stop one user following another on a
 * background thread. The result goes to a Handler as a GetResponse under
 * AppConstants.SOAP_RESPONSE. The constructor stores both user numbers and sets the shared static
 * endpoint. run() sends one message on both the normal path and the exception path, with success
 * false after an exception.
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

public class CancelFollowUser extends Thread{

	private String userNumber = "";
	private String to_userNumber = "";
	private Handler myHandler;
	
	private static String URL;
	private static final String METHOD_NAME = "SaveUnfollow";
	
	public CancelFollowUser(String userNum,String to_UserNum,Handler myHandler) {
		this.userNumber = userNum;
		this.to_userNumber = to_UserNum;
		this.myHandler = myHandler;

		URL = WebOperationAddress.rootUrl+WebOperationAddress.driftService;
	}
	@Override
	public void run() {
		try {
			SoapObject detail = connectWebServiceGet();
			String result = detail.getProperty(0).toString();
			Logger.e("result_cancel_follow", result);
			GetResponse response = new GetResponse();
			// Replies of "-1" and "0" mean failure; any other text, including an empty one, counts
			// as success.
			if(result.equals("-1") || result.equals("0")){
				response.success = false;
			}else{
				response.success = true;
			}
			
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putSerializable(AppConstants.SOAP_RESPONSE,response);
			msg.setData(b);
			myHandler.sendMessage(msg);
			
		} catch (Exception e) {
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			GetResponse response = new GetResponse(false,"");
			b.putSerializable(AppConstants.SOAP_RESPONSE,response);
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
		
	}
	private SoapObject connectWebServiceGet()
    {
		// Both user numbers are put into the JSON text as they are, inside quotes, and sent as the
		// single "json" parameter.
		String json_str = "{\"UserNumber\":\"" + userNumber + "\"," + "\"ToUserNumber\":\"" + to_userNumber + "\"}";
		
        HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("json", json_str);
		return SendRequest.connectWebService(params, URL, METHOD_NAME);
		
    }
}

/*
 * Posts a comment on a picture to the drift web service on a background thread and reports the
 * outcome to a Handler. The constructor stores the user number, picture ID and message, and sets
 * the shared static endpoint. run() calls connectWebService(), which packs the three values into
 * one JSON string for the SaveMessage method. run() then wraps the success flag in a GetResponse,
 * sent as a Serializable under AppConstants.SOAP_RESPONSE.
 */
package com.evriza.owlfun.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.http.api.GetResponse;
import com.evriza.owlfun.http.api.SendRequest;
import com.evriza.owlfun.http.api.WebOperationAddress;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFlowCommend extends Thread
{
	private Handler myHandler;
	private String userNumber;
	private String message_txt;
	private String picId;
	
	private static final String	METHOD_NAME = "SaveMessage";
	/**
	 * Static, so all instances share one value, which each constructor rewrites with the
	 * drift-service address.
	 */
	private static String URL ;
	private static final String NAMESPACE = "http://tempuri.org/";
	
	public AddFlowCommend(String userNum,String picId,String mes,Handler handler){
		this.myHandler = handler;
		this.picId = picId;
		this.userNumber = userNum;
		this.message_txt = mes;
		
		URL = WebOperationAddress.rootUrl+WebOperationAddress.driftService;
	}

	@Override
	public void run() {
		try {
			// Only the exact string "1" counts as success; any other reply, or none, reports
			// failure. An IOException sends no message at all, so the handler must not wait on one.
			String isSuccess  = connectWebService();
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			GetResponse response = new GetResponse();
			if("1".equals(isSuccess)){
				response.success = true;
			}else{
				response.success = false;
			}
			
			b.putSerializable(AppConstants.SOAP_RESPONSE,response);
			msg.setData(b);
			myHandler.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
/**
 * Returns the raw string reply of SaveMessage, sending UserNumber, ID and Mesg as one serialized
 * JSON object in the single "json" parameter.
 */
private String connectWebService() throws IOException
    {
		String inputValue;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("UserNumber", userNumber);
			jsonObject.put("ID", picId);
			jsonObject.put("Mesg", message_txt);
			inputValue = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// If JSONObject throws, the same three keys are joined by string concatenation so the
			// request still goes out.
			inputValue = "{\"UserNumber\":\"" + userNumber + "\"," + "\"ID\":\"" + picId + "\"," + "\"Mesg\":\""
                + message_txt + "\"}";
		}
        
      
        HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("json", inputValue);
		return SendRequest.connectWebServiceReturnString(params, URL, METHOD_NAME);
		
    }

}

/*
 * Asks a SOAP common service for a number and a nickname tied to a machine ID on a background
 * thread, and reports them to the handler in a message with NickName and Number strings.
 */
package com.evriza.owlfun.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.http.api.SendRequest;
import com.evriza.owlfun.http.api.WebOperationAddress;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class GetNumber extends Thread {
	private static final String METHOD_NAME = "GetTheNumber";
	private static String URL ;
	private String machineID;
	private String bsq_number = "";
	private String bsq_nickname = "";
	private Handler handler;
	public GetNumber(String machineID, Handler handler) {
		super();
		this.machineID = machineID;
		this.handler = handler;
		URL = WebOperationAddress.rootUrl+WebOperationAddress.commonService;
		Logger.e("bsq_me getNumber", machineID+"  "+bsq_number);
	}
	
	@Override
    public void run() {
        try{
        	SoapObject object = connectWebService();
			Object soapChilds = object.getProperty(0);
			String result = soapChilds.toString();
			Log.e("return getNumber", result+"");
			// When it cannot produce a number, the service answers with a fixed failure text
			// instead of JSON, and both values are then sent as empty strings.
			if(result.equals("生成失败"))
			{
				bsq_number = "";
				bsq_nickname ="";
			}else{
				Log.e("bsq_num", result);
				JSONObject resultJson = new JSONObject(result);
				bsq_number = resultJson.getString("P");
				bsq_nickname = resultJson.getString("N");
				if(bsq_nickname.equals(""))
				{
					bsq_nickname = "";
				}
				Log.e("bsq_nickname", bsq_nickname);
			}
			// The message keeps the default what value 0; the two values travel only in its
			// bundle.
			Message msg =  handler.obtainMessage();
			Bundle b =  new Bundle();
			b.putString("NickName", bsq_nickname);
			b.putString("Number", bsq_number);
			msg.setData(b);
			handler.sendMessage(msg);
        }catch(Exception e){
        	Log.e("return getNumber", "fail");
        	e.getStackTrace();
        }
	}

	private SoapObject connectWebService() throws IOException{
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("MachineID", machineID);
		params.put("TypesID", 2);	
		return SendRequest.connectWebService(params, URL,METHOD_NAME);
	}
}

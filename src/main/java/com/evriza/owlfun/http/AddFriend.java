/*
 * Sends a friend request for a user number, with a remark, to the friend web service on a
 * background thread and reports the result to a Handler. run() calls connectWebServiceGet(), which
 * passes MachineID, ToUserNumber and Remark as separate SOAP parameters. run() then reads the
 * first property of the reply as text and maps it to an Exist code plus Number and NickName
 * strings in the message bundle.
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

import org.ksoap2.serialization.SoapObject;

public class AddFriend extends Thread{
	
	private Handler handler;
	private String userNum = "";
	private String userNickName = "";

	private static final String	METHOD_NAME = "AddFriend";
	private static String URL;
	
	private String machineID;
	private String bsq_num = "";
	private String bsq_remark = "";
	
	public AddFriend(String machineId,String userNum,String remark,Handler handler) {
		machineID = machineId;
		bsq_num  = userNum;
		bsq_remark = remark;
		this.handler = handler;
		URL = WebOperationAddress.rootUrl+WebOperationAddress.friendService;
		Logger.e("Add", "friend"+bsq_num);
	}
	@Override
	public void run() {
		try {
			SoapObject detail = connectWebServiceGet();
			String result = detail.getProperty(0).toString();
			Logger.e("returnFri",result+"");
			int type ; 
			
			// The reply is both status and data: "-2" gives Exist -2 and "0" gives Exist 0, each
			// with empty Number and NickName. Any other text is taken as the friend's nickname,
			// with Exist 1 and Number set to the requested user number.
			if(result.equals("-2")){
				type = -2;
				userNum = "";
				userNickName = "";
				
			}else if(result.equals("0")){
				type = 0;
				userNum = "";
				userNickName = "";
			}else{
				type = 1;
				// An empty element comes back as the text "anyType{}", which is turned into an
				// empty nickname.
				if(result.equals("anyType{}")){
					result = "";
				}
				userNickName = result;
				userNum = bsq_num;
			}
			
			
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("Exist", type);
			b.putString("Number", userNum);
			b.putString("NickName", userNickName);
			msg.setData(b);
			handler.sendMessage(msg);
		} catch (Exception e) {
			Logger.e("demo", e.getMessage()+"");
			// with no data the handler reads Exist 0, a failed request
			handler.sendEmptyMessage(0);
		}
			
		
		
	}
	
	private SoapObject connectWebServiceGet() throws IOException
    {
        
        HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MachineID", machineID);
		params.put("ToUserNumber", bsq_num);
		params.put("Remark", bsq_remark);
		
		return SendRequest.connectWebService(params, URL, METHOD_NAME);
		
    }
}

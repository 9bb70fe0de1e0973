/*
 * Fetches a ranking list of drift photos for one user from a SOAP service on a background thread
 * and replaces the local hottest-photo cache with it. run calls connectWebServiceGet, wraps the
 * returned array text in a JSON object, clears the photo and message tables, then inserts each
 * photo row followed by that photo's message rows. When the work ends, whether it succeeds or
 * throws, a message with what 2 and a GetResponse in its data goes to the handler given to the
 * constructor, so the caller hears back on that handler's thread.
 */
package com.evriza.owlfun.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.db.FlowHottestMessagebase;
import com.evriza.owlfun.db.FlowHottestPhotobase;
import com.evriza.owlfun.http.api.GetResponse;
import com.evriza.owlfun.http.api.SendRequest;
import com.evriza.owlfun.http.api.WebOperationAddress;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class GetHottestFlowPhoto extends Thread {
	private static final String METHOD_NAME = "GetRankingList";
	/**
	 * Static, so each new instance overwrites it for all instances; the constructor builds it from
	 * the service root and the drift path.
	 */
	private static String URL ;
	private String userNumber = "";
	private Handler myHandler;
	private FlowHottestPhotobase flowHottestPhotobase;
	private FlowHottestMessagebase flowHottestMessagebase;
	public GetHottestFlowPhoto(Context context, String userNumber, Handler handler) {
		super();
		this.userNumber = userNumber;
		myHandler = handler;
		flowHottestPhotobase = new FlowHottestPhotobase(context);
		flowHottestMessagebase = new FlowHottestMessagebase(context);
		URL = WebOperationAddress.rootUrl+WebOperationAddress.driftService;
	}
	
	@Override
    public void run() {
        try{
        	SoapObject obj = connectWebServiceGet();
			Object soapChilds = obj.getProperty(0);
			String tmp = soapChilds.toString();
			// The service returns a bare JSON array, so it is wrapped as the value of a list key
			// for JSONObject to parse: [{...}] becomes {"list":[{...}]}.
			tmp = "{\"list\":"+tmp+"}";
			Logger.e("getHottestFlowPhoto", tmp);
			JSONObject resultJson = new JSONObject(tmp);
			JSONArray jsonList = resultJson.getJSONArray("list");
			int count = jsonList.length();
			// Both tables are cleared only after the response has parsed, so a failed request or
			// malformed text leaves the previous cache in place; an exception later in the loop
			// leaves the tables partly filled.
			flowHottestPhotobase.ClearTable();
			flowHottestMessagebase.ClearTable();
			Logger.e("getHottestFlowPhoto", count+"");
			for(int j=0;j<count;j++)
			{
				JSONObject jsonObject = (JSONObject) jsonList.get(j);
				String pic_url = jsonObject.getString("PicUrl");
				String date = jsonObject.getString("SendDate");
				// Keeps the text between the first "(" and the first "-", so "(12345-0800)" gives
				// "12345"; if there is no "-", substring throws and the whole run ends in the
				// outer catch.
				String take_time = date.substring(date.indexOf("(")+1, date.indexOf("-"));
				String pic_id = jsonObject.getString("ID");
				String z_num = jsonObject.getString("Praise");
				String praised = "0";
				if (jsonObject.has("PraiseState")) {
					praised = jsonObject.getString("PraiseState");
				}
				String followed = "0";
				if (jsonObject.has("Attention")) {
					followed = jsonObject.getString("Attention");
				}
				String message = jsonObject.getString("Messages");
				// Falls back to a fixed placeholder name when the photo has no UserName, just as
				// PraiseState and Attention above default to "0".
				String sender = "漂流用户";
				if (jsonObject.has("UserName")) {
					sender = jsonObject.getString("UserName");
				}
				String sender_number = jsonObject.getString("UserNumber");
				Logger.e("sender", sender_number);
				HashMap<String, String> htmp = new HashMap<String, String>();
				htmp.put("pic_id", pic_id);
				htmp.put("pic_url", pic_url);
				htmp.put("take_time", take_time);
				htmp.put("z_num", z_num);
				htmp.put("praised", praised);
				htmp.put("followed", followed);
				htmp.put("message", message);
				htmp.put("sender", sender);
				htmp.put("sender_number", sender_number);
				flowHottestPhotobase.InsertFlowItem(htmp);
				Logger.e("insert flow", pic_id+"  "+z_num+" "+sender);
				// A missing or malformed MessageList only skips the rest of this photo's messages;
				// the photo row is already stored and the outer loop goes on.
				try {
					JSONArray messObj = jsonObject.getJSONArray("MessageList");
					int mess_len = messObj.length();
					for(int i=0;i<mess_len;i++)
					{
						JSONObject messItem = (JSONObject) messObj.get(i);
						String content = messItem.getString("Contents");
						String p_id = messItem.getString("DriftPictureID");
						String user_num = messItem.getString("UserNumber");
						String c_time = messItem.getString("MesgTime");
						// Only the text between "(" and the first "-" is taken: the epoch millis.
						// When it does not parse, com_time stays at the current time.
						String commend_date = c_time.substring(c_time.indexOf("(")+1, c_time.indexOf("-"));
						long com_time = System.currentTimeMillis();
						try{
							com_time = Long.parseLong(commend_date);
							Logger.e("commend_time", com_time+"");
						}catch(Exception e){
							
						}
						HashMap<String, Object> mtmp = new HashMap<String, Object>();
						mtmp.put("message",content);
						mtmp.put("create_time", com_time+"");
						mtmp.put("sender", user_num);
						flowHottestMessagebase.InsertItem(mtmp,p_id);
					}
				} catch (Exception e) {
					
				}
			}
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			GetResponse response = new GetResponse(true,"");
			b.putSerializable(AppConstants.SOAP_RESPONSE, response);
			msg.setData(b);
			msg.what = 2;
			myHandler.sendMessage(msg);
        }catch(Exception e){
        	// A failure in the request or in parsing still posts a what 2 message, so the handler
        	// gets a reply in either case.
        	Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			GetResponse response = new GetResponse(true,"");
			b.putSerializable(AppConstants.SOAP_RESPONSE, response);
			msg.setData(b);
			msg.what = 2;
			myHandler.sendMessage(msg);
        }
	}
	
	private SoapObject connectWebServiceGet() {
		// The request body is a single json parameter holding the user number in a hand-built JSON
		// string.
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("json","{\"UserNumber\":\""+userNumber+"\"}");
		
		return SendRequest.connectWebService(params, URL,METHOD_NAME);
	}
}

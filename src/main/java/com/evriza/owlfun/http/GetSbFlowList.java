/*
 * Downloads one page of another user's drift photos, as seen by the current user, from the same
 * SOAP method the own-photo list uses, and caches them with their messages. The request carries
 * myNumber as UserNumber and the viewed user's number as ToUserNumber, and run splits the reply
 * into a photo array and a total-count object. Each photo is stored with the sender name given to
 * the constructor, and each photo's stored messages are replaced by the ones received. The handler
 * then gets get_success, the page's photo count and the total count, or false with zeros after any
 * exception.
 */
package com.evriza.owlfun.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.db.FlowSbMessagebase;
import com.evriza.owlfun.db.FlowSbPhotobase;
import com.evriza.owlfun.http.api.SendRequest;
import com.evriza.owlfun.http.api.WebOperationAddress;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class GetSbFlowList extends Thread {
	private static final String METHOD_NAME = "GetMyPictureList";
	private static String URL ;
	private String userNumber = "";
	private String userName = "";
	private String myNumber = "";
	private int PAGE = 10; 
	private int pageIndex = 0;
	private Handler myHandler;
	private FlowSbPhotobase flowSbPhotobase;
	private FlowSbMessagebase flowSbMessagebase;
	/**
	 * userNumber is the user whose photos are listed, userName the display name stored for them
	 * and myNumber the viewer; pagenum replaces the default page size of 10 only when it is
	 * positive.
	 */
	public GetSbFlowList(Context context, String userNumber,String userName,String myNumber,int pagenum,int pageIndex, Handler handler) {
		super();
		this.userNumber = userNumber;
		this.userName = userName;
		this.myNumber = myNumber;
		if(pagenum>0)
		{
			PAGE = pagenum;
		}
		this.pageIndex = pageIndex;
		myHandler = handler;
		flowSbPhotobase = new FlowSbPhotobase(context);
		flowSbMessagebase = new FlowSbMessagebase(context);
		URL = WebOperationAddress.rootUrl+WebOperationAddress.driftService;
	}
	
	@Override
    public void run() {
        try{
        	SoapObject obj = connectWebServiceGet();
			Object soapChilds = obj.getProperty(0);
			String result = soapChilds.toString();
			// Same split as the own-photo list: the text up to and including the "]" of the first
			// "],[" is the photo array, and the rest, minus its final character, is the count
			// object.
			String picListStr = result.substring(0, result.indexOf("],[")+1);
			String countStr = result.substring(result.indexOf("],[")+3, result.length()-1);
			JSONObject countJson = new JSONObject(countStr);
			int total_len = countJson.getInt("count");
			
			String tmp = "{\"list\":"+picListStr+"}";
			Logger.e("getMyFlowPhoto", tmp);
			JSONObject resultJson = new JSONObject(tmp);
			JSONArray jsonList = resultJson.getJSONArray("list");
			int count = jsonList.length();
			for(int j=0;j<count;j++)
			{
				JSONObject jsonObject = (JSONObject) jsonList.get(j);
				String pic_url = jsonObject.getString("PicUrl");
				String date = jsonObject.getString("SendDate");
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
				// The sender name comes from the constructor, not the response, so every row in
				// this page gets the same name.
				String sender = userName;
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
				// Unlike the own-photo list, no position is passed, and rows are added without
				// clearing the table first.
				flowSbPhotobase.InsertFlowItem(htmp);
				try {
					JSONArray messObj = jsonObject.getJSONArray("MessageList");
					// Messages for this photo are deleted only after MessageList is found; errors
					// in this block are dropped without a log and skip the rest of this photo's
					// messages.
					flowSbMessagebase.ClearTable(pic_id);
					int mess_len = messObj.length();
					for(int i=0;i<mess_len;i++)
					{
						JSONObject messItem = (JSONObject) messObj.get(i);
						String content = messItem.getString("Contents");
						String p_id = messItem.getString("DriftPictureID");
						String user_num = messItem.getString("UserNumber");
						String c_time = messItem.getString("MesgTime");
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
						flowSbMessagebase.InsertItem(mtmp,p_id);
					}
				} catch (Exception e) {
					
				}
			}
			// No what value is set here, so the message keeps the default 0.
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("get_success", true);
			b.putInt("index", count);
			b.putInt("total_length", total_len);
			msg.setData(b);
			myHandler.sendMessage(msg);
        }catch(Exception e){
        	Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("get_success", false);
			b.putInt("index", 0);
			b.putInt("total_length", 0);
			msg.setData(b);
			myHandler.sendMessage(msg);
        }
	}
	
	private SoapObject connectWebServiceGet() {
		String jsonStr = "";
		try {
			JSONObject jsonObject = new JSONObject();
			// myNumber goes in UserNumber and userNumber in ToUserNumber, so the request names
			// both the viewer and the viewed user.
			jsonObject.put("UserNumber", myNumber);
			jsonObject.put("ToUserNumber", userNumber);
			jsonObject.put("pageSize", PAGE);
			jsonObject.put("pageIndex", pageIndex);
			jsonStr = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			jsonStr=("{\"UserNumber\":\""+myNumber+"\",\"ToUserNumber\":\""+userNumber+"\",\",\"pageSize\":\""+PAGE+"\",\"pageIndex\":\""+pageIndex+"\"}");
		} 
			
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("json",jsonStr);
		
		return SendRequest.connectWebService(params, URL,METHOD_NAME);
	}
}

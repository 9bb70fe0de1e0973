/*
 * Downloads one page of the current user's own drift photos from a SOAP service on a background
 * thread and stores them, with their messages, in local tables. run sends UserNumber, pageSize and
 * pageIndex, splits the reply into a photo array and a total-count object, inserts each photo with
 * its 1-based position in the page and replaces each photo's stored messages. It then posts a what
 * 2 message carrying get_success, the number of photos in this page and the server's total count;
 * any exception posts get_success false with both counts 0.
 */
package com.evriza.owlfun.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.db.FlowMessagebase;
import com.evriza.owlfun.db.FlowPhotobase;
import com.evriza.owlfun.http.api.SendRequest;
import com.evriza.owlfun.http.api.WebOperationAddress;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class GetMyFlowList extends Thread {
	private static final String METHOD_NAME = "GetMyPictureList";
	private static String URL ;
	private String userNumber = "";
	/**
	 * Page size sent to the server; it stays 10 unless the constructor gets a positive page value.
	 */
	private int PAGE = 10; 
	private int pageIndex = 0;
	private Handler myHandler;
	private FlowPhotobase flowPhotobase;
	private FlowMessagebase flowMessagebase;
	public GetMyFlowList(Context context, String userNumber, int page,int pageIndex, Handler handler) {
		super();
		this.userNumber = userNumber;
		this.pageIndex = pageIndex;
		if(page>0)
		{
			PAGE = page;
		}
		myHandler = handler;
		flowPhotobase = new FlowPhotobase(context);
		flowMessagebase = new FlowMessagebase(context);
		URL = WebOperationAddress.rootUrl+WebOperationAddress.driftService;
	}
	
	@Override
    public void run() {
        try{
        	SoapObject obj = connectWebServiceGet();
			Object soapChilds = obj.getProperty(0);
			String result = soapChilds.toString();
			// The reply holds two arrays joined by "],[": for [{a}],[{"count":5}] the first
			// substring keeps [{a}] with its closing bracket, and the second skips the "],[" and
			// drops the last character, giving {"count":5}.
			String picListStr = result.substring(0, result.indexOf("],[")+1);
			String countStr = result.substring(result.indexOf("],[")+3, result.length()-1);
			JSONObject countJson = new JSONObject(countStr);
			int total_len = countJson.getInt("count");
			Logger.e("getMyFlowPhoto", total_len+" ");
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
				// Unlike the optional fields above, a missing UserName throws and ends the whole
				// run through the outer catch.
				String sender = jsonObject.getString("UserName");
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
				// j+1 passes the photo's 1-based position within this page to the photo table.
				flowPhotobase.InsertFlowItem(htmp,j+1);
				try {
					JSONArray messObj = jsonObject.getJSONArray("MessageList");
					// This photo's stored messages are cleared only once its MessageList has been
					// found, so a photo without that key keeps its older messages.
					flowMessagebase.ClearTable(pic_id);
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
						flowMessagebase.InsertItem(mtmp,p_id);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Message msg = myHandler.obtainMessage();
			msg.what = 2;
			Bundle b = new Bundle();
			b.putBoolean("get_success", true);
			// index is the number of photos parsed in this page, not a position; total_length is
			// the count sent by the server.
			b.putInt("index", count);
			b.putInt("total_length", total_len);
			msg.setData(b);
			myHandler.sendMessage(msg);
        }catch(Exception e){
        	Message msg = myHandler.obtainMessage();
        	msg.what = 2;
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
			jsonObject.put("UserNumber", userNumber);
			jsonObject.put("pageSize", PAGE);
			jsonObject.put("pageIndex", pageIndex);
			jsonStr = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// Used only if building the JSON object throws; here pageSize and pageIndex are
			// written as quoted strings, not numbers.
			jsonStr=("{\"UserNumber\":\""+userNumber+"\",\"pageSize\":\""+PAGE+"\",\"pageIndex\":\""+pageIndex+"\"}");
		} 
			
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("json",jsonStr);
		
		return SendRequest.connectWebService(params, URL,METHOD_NAME);
	}
}

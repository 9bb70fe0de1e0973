/*
 * Downloads the friend list for a machine ID from a SOAP friend service on a background thread and
 * writes each friend into the local import list table. For each entry it inserts the friend with a
 * last-get value from GetLastTime, then sets the type and the remark name for the same number. An
 * exception ends the loop silently: friends stored before it stay, and no handler is notified.
 */
package com.evriza.owlfun.http;

import android.content.Context;
import android.os.Handler;

import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.db.ImportListBase;
import com.evriza.owlfun.http.api.SendRequest;
import com.evriza.owlfun.http.api.WebOperationAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class GetMyFriend extends Thread {
	private static final String METHOD_NAME = "GetFriend";
	private static String URL ;
	/**
	 * Static, so building another instance replaces the machine ID used by every instance.
	 */
	private static String machineID;
	private Handler handler;
	private ArrayList<HashMap<String,String>> friend_list = new ArrayList<HashMap<String,String>>();
	private ImportListBase importListbase;
	public GetMyFriend(Context context, String machineID) {
		super();
		this.machineID = machineID;
		importListbase = new ImportListBase(context);
		URL = WebOperationAddress.rootUrl+WebOperationAddress.friendService;
		Logger.e("clear_friend", friend_list.size()+"");
	}
	
	@Override
    public void run() {
        try{
        	SoapObject obj = connectWebServiceGet();
			Object soapChilds = obj.getProperty(0);
			
			String result = soapChilds.toString();
			Logger.e("returnFriList", result+"");
			// The reply is the body of a JSON object without its outer braces, so braces are added
			// before reading the FriendList array.
			result = "{"+result+"}";
			JSONObject resultJson = new JSONObject(result);
			JSONArray jsonList = resultJson.getJSONArray("FriendList");
			int len = jsonList.length();
			for(int j=0;j<len;j++)
			{
				JSONObject  jsonObject = (JSONObject) jsonList.get(j);
				String number = jsonObject.getString("P");
				String nickName = jsonObject.getString("N");
				String remark = jsonObject.getString("R");
				String is_refused = jsonObject.getString("S");
				String type = jsonObject.getString("T");
				String last_get = GetLastTime(number);
				Logger.e("clear_time", last_get);
				importListbase.insertNewFriend(nickName, number,is_refused,last_get);
				importListbase.UpdateType(number, type);
				importListbase.SetRemarkName(number, remark);
			}
        }catch(Exception e){
        	e.getStackTrace();
        }
	}
	
	/**
	 * Linear search of friend_list by number; a match is removed, so each entry is returned at
	 * most once, and an unknown number yields an empty string.
	 */
	private String GetLastTime(String number)
	{
		for(int i=0;i<friend_list.size();i++)
		{
			HashMap<String, String> hmap = friend_list.get(i);
			String n = hmap.get("number");
			if(n.equals(number))
			{
				String s = hmap.get("last_get");
				friend_list.remove(i);
				return s;
			}
		}
		return "";
	}
	/**
	 * 获取好友信息
	 */
	private SoapObject connectWebServiceGet() throws IOException{
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("MachineID", machineID);
		return SendRequest.connectWebService(params, URL,METHOD_NAME);
	}

}

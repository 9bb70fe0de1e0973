/*
 * Background thread that asks GetChecking on the common service about a set of recipients before
 * sending, then passes the results to a handler. The constructor encodes each recipient's number
 * and refused flag into one string. For each recipient flagged as refused, it calls
 * ImportListBase.CancelShieldFriend on the constructing thread. run unwraps the reply into JSON,
 * reads G and the number P of each FriednItems entry, and posts them as Money and Check.
 */
package com.evriza.owlfun.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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

public class VerificationBeforeSend extends Thread {
	
	private static String URL;
	private static final String METHOD_NAME = "GetChecking";
	private Context mContext;

	private String MachineID, userNumber, ToUserNumber;

	private ImportListBase importListbase;

	private ArrayList<String> result_list = new ArrayList<String>(); 
	
	private Handler myHandler;
	
	/**
	 * send_list must be non-empty, and each entry needs user_number and is_refused, or the
	 * constructor throws.
	 */
	public VerificationBeforeSend(Context context, String androidID,String usernumber, ArrayList<HashMap<String, Object>> send_list, Handler handler) {
		URL = WebOperationAddress.rootUrl+WebOperationAddress.commonService;
		this.mContext = context;
		importListbase = new ImportListBase(mContext);
		this.MachineID = androidID;
		this.userNumber = usernumber;
		String number = send_list.get(0).get("user_number").toString();
		// Entries (111, 0) and (222, 1) give 111,0;222,1, and 222 is passed to CancelShieldFriend.
		ToUserNumber = number+",";
		String state = send_list.get(0).get("is_refused").toString();
		ToUserNumber += state;
		if (state.equals("1")) {
			Logger.e("refuse", ToUserNumber);
			importListbase.CancelShieldFriend(number);
		}
		for (int i = 1; i < send_list.size(); i++) {
			ToUserNumber += ";";
			number = send_list.get(i).get("user_number").toString();
			ToUserNumber += number+",";
			state = send_list.get(i).get("is_refused").toString();
			ToUserNumber += state;
			if (state.equals("1")) {
				Logger.e("refuse", ToUserNumber);
				importListbase.CancelShieldFriend(number);
			}
		}
		Logger.e("userState", ToUserNumber);
		this.myHandler = handler;
	}

	public void run() {
		try {

			Object soapChilds = connectWebServiceGet().getProperty(0);
			String tmp = soapChilds.toString();

			// Drops the first seven characters and the last one before wrapping the rest in
			// braces, so a 20-character reply keeps characters 7 to 18.
			tmp = tmp.substring(7, tmp.length() - 1);

			tmp = "{" + tmp + "}";
			JSONObject resultJson = new JSONObject(tmp);
			
			String gold = resultJson.getString("G");
			// The key is spelled FriednItems, as the reply uses it. A missing G or list throws and
			// goes to the failure branch.
			JSONArray jsonList = resultJson.getJSONArray("FriednItems");
			
			int length = jsonList.length();
			Logger.e("result_len", "" + length);
			// Each item must be a JSON object with a P field, or the cast or getString throws.
			for (int j = 0; j < length; j++) {
				JSONObject obj = (JSONObject) jsonList.get(j);
				String number = obj.getString("P");
				result_list.add(number);
			}
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("Money", gold);
			// Check holds the numbers in reply order, and it is set only on success.
			b.putSerializable("Check", result_list);
			msg.setData(b);
			myHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("result_fail", "" + e.getMessage());
			// the callers take this text as the server's refusal
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("Money", "服务器获取失败");
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
	}

	private SoapObject connectWebServiceGet() throws IOException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MachineID", MachineID);
		params.put("UserNumber", userNumber);
		params.put("ToUserNumber", ToUserNumber);
		return SendRequest.connectWebService(params, URL,
				METHOD_NAME);
	}
}

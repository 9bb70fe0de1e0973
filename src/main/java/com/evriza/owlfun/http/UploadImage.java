/*
 * Background thread that encodes a picture from its path and uploads it, with metadata and a
 * message, to FileUploadImage on the upload service, addressed to one or more receivers, then
 * reports to a handler. The constructor reads the name and path from the info map and joins the
 * receivers' numbers. run encodes the picture with the orientation from the info map and calls
 * connectWebService_check. Success means the SOAP call returned a non-null object.
 */
package com.evriza.owlfun.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.config.PicNetUtil;
import com.evriza.owlfun.http.api.GetResponse;
import com.evriza.owlfun.http.api.SendRequest;
import com.evriza.owlfun.http.api.WebOperationAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class UploadImage extends Thread {

	private static String URL;

	private static final String METHOD_NAME = "FileUploadImage";

	private String TAG = "picture_upload";

	private String picName = "";
	private String picPath = "";
	private String machine_id = "";
	private HashMap<String, Object> pic_info;
	private String receiver_list = "";
	private String message_txt = "";

	private Handler myHandler;

	private PicNetUtil picNetUtil;

	/**
	 * tmp must hold pic_name and pic_path, and receiver must have at least one entry with a
	 * user_number, or the constructor throws.
	 */
	public UploadImage(HashMap<String, Object> tmp, String ma_id, ArrayList<HashMap<String, Object>> receiver, String mes, Handler handler) {
		URL = WebOperationAddress.rootUrl + WebOperationAddress.uploadService;

		this.myHandler = handler;

		pic_info = tmp;

		picName = pic_info.get("pic_name").toString();
		picPath = pic_info.get("pic_path").toString();

		this.machine_id = ma_id;
		Logger.e("machine_id", ma_id);

		this.message_txt = mes;

		picNetUtil = new PicNetUtil();

		// Receivers 111 and 222 give 111;222.
		receiver_list = receiver.get(0).get("user_number").toString();

		for (int i = 1; i < receiver.size(); i++) {
			receiver_list += ";";
			receiver_list += receiver.get(i).get("user_number").toString();
		}

	}

	public void run() {
		try {
			// pic_info must also hold orientation, or a NullPointerException escapes run uncaught.
			String str = picNetUtil.bitmapToString(picPath, pic_info.get("orientation").toString());
			if (str != null) {
				boolean isSussess = connectWebService_check(str);
				Message msg = myHandler.obtainMessage();
				Bundle b = new Bundle();
				// The failure text is attached on both outcomes, and it only matters when success
				// is false.
				GetResponse response = new GetResponse(isSussess, "发送失败");
				b.putSerializable(AppConstants.SOAP_RESPONSE, response);
				msg.setData(b);
				myHandler.sendMessage(msg);
			} else {
				Message msg = myHandler.obtainMessage();
				Bundle b = new Bundle();
				// Encoding yielded null, so nothing is sent and the handler gets success false
				// with a fixed text.
				GetResponse response = new GetResponse(false, "图片尺寸太大");
				b.putSerializable(AppConstants.SOAP_RESPONSE, response);
				msg.setData(b);
				myHandler.sendMessage(msg);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean connectWebService_check(String img) throws IOException {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("MachineID", machine_id);
		params.put("ToUserNumber", receiver_list);
		params.put("Picname", picName);
		params.put("PicByte", img);
		params.put("Take_time", pic_info.get("create_time"));
		params.put("F_len", pic_info.get("focal_length"));
		params.put("Exposure", pic_info.get("exposure"));
		// Orientation is sent as 0, regardless of the info map value used for encoding.
		params.put("Orientation", 0);
		params.put("Aperture", pic_info.get("aperture"));
		params.put("Camera", pic_info.get("camera"));
		params.put("Iso", pic_info.get("iso"));
		params.put("Message", message_txt);

		SoapObject soapObjects = SendRequest.connectWebService(params, URL, METHOD_NAME);
		// Any non-null reply counts as success, and its contents are not inspected.
		return soapObjects != null;
	}
}

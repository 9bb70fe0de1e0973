/*
 * Background thread that sends an encoded image, its metadata and a message to FileUploadImage on
 * the upload service, addressed to one or more receivers. The constructor reads the picture name
 * from the info map and joins the receivers' numbers. run passes the stored image string to
 * connectWebService, which fills the request parameters. The response is not read, and an
 * IOException is only printed.
 */
package com.evriza.owlfun.http;

import com.evriza.owlfun.http.api.SendRequest;
import com.evriza.owlfun.http.api.WebOperationAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MultiUploadImage extends Thread {

	private static String URL;

	private static final String METHOD_NAME = "FileUploadImage";

	private String TAG = "picture_upload";

	private String picName = "";
	private String machine_id = "";
	private HashMap<String, Object> pic_info;
	private String receiver_list = "";
	private String message_txt = "";
	private String imgStr;

	/**
	 * receiver must hold at least one entry, each with a user_number, and tmp must contain
	 * pic_name, or the constructor throws.
	 */
	public MultiUploadImage(String ma_id, HashMap<String, Object> tmp, ArrayList<HashMap<String, Object>> receiver, String mes, String imgStr) {
		URL = WebOperationAddress.rootUrl + WebOperationAddress.uploadService;

		this.imgStr = imgStr;

		pic_info = tmp;

		picName = pic_info.get("pic_name").toString();

		this.machine_id = ma_id;

		this.message_txt = mes;

		// Numbers are joined with semicolons, so receivers 111, 222 and 333 give 111;222;333.
		receiver_list = receiver.get(0).get("user_number").toString();

		for (int i = 1; i < receiver.size(); i++) {
			receiver_list += ";";
			receiver_list += receiver.get(i).get("user_number").toString();
		}

	}

	public void run() {
		try {
			connectWebService(imgStr);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void connectWebService(String img) throws IOException {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("MachineID", machine_id);
		params.put("ToUserNumber", receiver_list);
		params.put("Picname", picName);
		params.put("PicByte", img);
		// Metadata values go through as stored in the info map, and a missing key puts null.
		params.put("Take_time", pic_info.get("create_time"));
		params.put("F_len", pic_info.get("focal_length"));
		params.put("Exposure", pic_info.get("exposure"));
		// Orientation is always sent as 0, whatever the info map holds.
		params.put("Orientation", 0);
		params.put("Aperture", pic_info.get("aperture"));
		params.put("Camera", pic_info.get("camera"));
		params.put("Iso", pic_info.get("iso"));
		params.put("Message", message_txt);

		SendRequest.connectWebService(params, URL, METHOD_NAME);
	}
}

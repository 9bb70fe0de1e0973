/*
 * Background thread that reports a usage mode for a user number to UpUserMode on the sketch
 * service and logs the reply text. Exceptions are swallowed, and nothing is returned to the
 * caller.
 */
package com.evriza.owlfun.http;

import android.util.Log;

import com.evriza.owlfun.http.api.SendRequest;
import com.evriza.owlfun.http.api.WebOperationAddress;

import java.io.IOException;
import java.util.HashMap;

public class SketchStatistics extends Thread {

	private static String URL;

	private static final String METHOD_NAME = "UpUserMode";

	private String bsq_number = "";

	public SketchStatistics(String bsq_number) {
		this.bsq_number = bsq_number;
		URL = WebOperationAddress.rootUrl + WebOperationAddress.sketchService;
	}

	@Override
	public void run() {
		try {
			String result = connectWebService();
			Log.e("return", "" + result);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Logs and returns the stored number. It has no effect on the request.
	 */
	public String getNumber() {
		Log.e("number1", bsq_number);
		return bsq_number;
	}

	private String connectWebService() throws IOException {
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Number 100 gives {"UserNumber":"100","types":"1"}, and types is always 1.
		params.put("json", "{" + "\"UserNumber" + "\"" + ":" + "\"" + bsq_number + "\""+","+"\"types"
				+ "\""+":"+"\""+"1"+"\""+"}");

		return SendRequest.connectWebServiceReturnString(params, URL, METHOD_NAME);
	}
}

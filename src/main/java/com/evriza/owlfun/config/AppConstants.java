/*
 * Shared app-wide values; SOAP_RESPONSE is not final, so any code may reassign it.
 */
package com.evriza.owlfun.config;

public class AppConstants {
	public static final String WX_APP_ID= "YOUR_WX_APP_ID";//微信申请的APPID
	public static String SOAP_RESPONSE  ="Response";//接口返回标志
}

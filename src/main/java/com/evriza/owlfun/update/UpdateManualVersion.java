/*
 * Runs on its own thread to compare the installed version code with the one in a version XML on
 * the server, then posts the outcome to a Handler. run fetches and parses the XML through
 * ParseXmlUtils, reads local versions from the PackageManager and fills a Bundle. The caller must
 * start the thread and supply a Handler.
 */
package com.evriza.owlfun.update;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evriza.owlfun.http.api.WebOperationAddress;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class UpdateManualVersion extends Thread{
	private HashMap<String, String> updateInfo = new HashMap<String, String>();
	private Activity activity;
	private Handler handler;
	
	public UpdateManualVersion(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * The one-argument constructor leaves handler null, so run fails at obtainMessage, and that
	 * exception is caught and printed.
	 */
	public UpdateManualVersion(Activity activity,Handler handler){
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		int versionCode = getVersionCode();
		Log.e("version", "local" + versionCode);
			 
			try {
				//把版本号的文件存在网上，然后通过url把它读出来，再解析
				String xml_url = WebOperationAddress.rootUrl + "XM/PATversion.xml";
				URL url = new URL(xml_url);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				InputStream xmlInStream = conn.getInputStream();
				// A null stream is only logged; parsing still proceeds.
				if (xmlInStream == null) {
					Log.e("version","文件数据流错误");
				}
				//解析文件
				updateInfo = ParseXmlUtils.parseXml(xmlInStream);
				xmlInStream.close();
				conn.disconnect();
				Log.e("version","server" +updateInfo.get("versionCode"));
				int serverVersion = Integer.parseInt(updateInfo.get("versionCode"));
				String must_update = updateInfo.get("important");
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				// Only a strictly higher server code means an update: server 12 against local 11
				// sets Update true, and 11 against 11 sets it false.
				if(serverVersion > versionCode){
					b.putBoolean("Update",true);
				}else{
					b.putBoolean("Update",false);
				}
				
					b.putString("nowVersion", getVersionName());
					b.putString("VersionName", updateInfo.get("versionName"));
					b.putString("description", updateInfo.get("description"));
					b.putString("downUrl", updateInfo.get("Url"));
					// Only the exact text "true" marks a forced update; "True" or a missing value
					// gives false.
					if("true".equals(must_update)){
						b.putBoolean("must_update", true);//判断是否是强制更新
					}else{
						b.putBoolean("must_update", false);
					}
					Log.e("update", "" + updateInfo.get("description"));
					msg.setData(b);
					handler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// also a reply without a readable versionCode
				e.printStackTrace();
			}
	}
	/**
	 * 获取当前程序的版本号
	 */
	public int getVersionCode(){
		// Stays 0 if the package lookup fails, so any positive server code then reports an update.
		int versionCode = 0;
		try {
			//获取软件版本号，对应AndroidManifest.xml下android:versionCode
			String packageName = activity.getPackageName();
			//可以通过packageName获取到包的信息
			versionCode = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
		
	}
	/**
	 * 获取手机当前程序的versionName
	 * @return
	 */
	public String getVersionName(){
		String versionName = "";
		try{
			String packageName = activity.getPackageName();
			versionName = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}

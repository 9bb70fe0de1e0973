/*
 * Downloads one banner image over HTTP into a BannerImg folder on external storage and tells a
 * Handler where it was saved. On success the message has what 1 and a "path" string. An empty body
 * or any exception gives what -1.
 */
package com.evriza.owlfun.http;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadBannerImage extends Thread
{
	private String imgUrl;
	private Handler handler;

	public DownloadBannerImage(String url,Handler handler){
		this.imgUrl = url;
		this.imgUrl = url.replace("\\", "/");
		this.handler = handler;
	}
	
	@Override
	public void run()
	{
		try {
			String root_path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/BannerImg/";
			URL url = new URL(imgUrl);
			//创建连接
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			
			String tmp[] = imgUrl.split("/");
			
			// The last path segment is the file name, so an earlier download with the same name is
			// overwritten.
			String filename = tmp[tmp.length-1];
			String toPath = root_path+filename;
			
			File tofile = new File(toPath);
			if(!tofile.getParentFile().exists()) tofile.getParentFile().mkdirs();
			

			Log.e("download", "save:"+toPath);//保存

			FileOutputStream fos = new FileOutputStream(tofile);
			byte[] buf = new byte[1024];
			int numread = 0;
			
			boolean is_written = false;//判断是否写入SD卡成功
			while((numread = is.read(buf)) > 0){
				fos.write(buf, 0, numread);
				is_written = true;
			}
			fos.close();
			is.close();
			
			if(is_written)
			{
				Bundle bundle = new Bundle();
				bundle.putString("path", toPath);
				Message msg = handler.obtainMessage();
				msg.setData(bundle);
				msg.what = 1;
				handler.sendMessage(msg);
			}else
			{
				File f = new File(toPath);
				f.delete();
				handler.sendEmptyMessage(-1);
			}
		}catch (Exception e) {
			handler.sendEmptyMessage(-1);
		}
	}
}

/*
 * Downloads a photo from a URL into a per-user MySharePhoto folder on external storage, registers
 * it with the MediaStore and reports the result to a Handler. run() names the file from the
 * current time and calls GetImgFromUrl() to fetch and save it. It then inserts a row under
 * IMAGE_URI and sends a "success" int of 1 with the saved "path". A null path or an exception
 * sends -1 instead.
 */
package com.evriza.owlfun.http;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.evriza.owlfun.config.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFlowPhoto extends Thread{
	
	public static final Uri	IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private String userName;
	private ContentResolver contentResolver;
	private Handler handler;
	private String picPath;
	
	public DownloadFlowPhoto(String userName,String picPath,ContentResolver cr,Handler handler){
		this.userName = userName;
		this.picPath = picPath;
		this.handler = handler;
		this.contentResolver = cr;
	}
	@Override
	public void run() {
		try {
			Logger.e("download", picPath+"   "+userName);
			//判断是否已经下载这张图片
			
			boolean is_downloaded = false;
			if(is_downloaded)//已经下载了这张图片
			{
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				
				b.putInt("success", 0);
				
				msg.setData(b);
				handler.sendMessage(msg);
			}else
			{
				//开始下载
				long cur_time = System.currentTimeMillis();
				String filename = cur_time+".jpg";
				String path  = GetImgFromUrl(picPath,filename,userName);
				
				if(path != null)//下载成功
				{
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, filename);
					values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
					values.put(MediaStore.Images.Media.DATE_TAKEN, cur_time);
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					// DATA holds the full saved path, which may carry "copy" prefixes, while TITLE
					// and DISPLAY_NAME keep the unprefixed name, because GetImgFromUrl changes
					// only its own copy of filename.
					values.put(MediaStore.Images.Media.DATA, path);
					contentResolver.insert(IMAGE_URI, values);
					
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					
					b.putInt("success", 1);
					b.putString("path", path);
					
					msg.setData(b);
					handler.sendMessage(msg);
				}else{//下载失败
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					
					b.putInt("success", -1);
					
					msg.setData(b);
					handler.sendMessage(msg);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			
			b.putInt("success", -1);
			
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Returns the saved file's full path. It returns null when the URL is malformed, an I/O step
	 * fails or the body is empty; in the empty case the created file is deleted first.
	 */
	private String GetImgFromUrl(String imgUrl,String filename,String userName)
	{
		try {
			String root_path = Environment.getExternalStorageDirectory()+"/MySharePhoto/"
					+userName+"/";
			Logger.e("url", "url"+imgUrl);
			URL url = new URL(imgUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
				
			String s = root_path + filename;
			File tofile = new File(s);
			if(!tofile.getParentFile().exists()) tofile.getParentFile().mkdirs();
			
			// 文件已存在时在文件名前加 "copy"
			while(tofile.exists()){
				filename = "copy"+filename;
				s = root_path + filename;
				tofile = new File(s);
			}
			
			Logger.e("download", "save:"+s);
	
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
			if(is_written){
				return s;
			}else{
				File f = new File(s);
				f.delete();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}

/*
 * Reads an image's EXIF tags with ExifInterface into a string-keyed map of strings. It turns the
 * capture time into epoch milliseconds, cuts long values to 30 characters and reduces orientation
 * to a 0–3 rotation code. The weekday helpers turn epoch milliseconds into a Chinese weekday name
 * through Calendar. getDecTitude and FractoDouble turn degree,minute,second rational text into
 * decimal degrees and yield 0 on parse errors.
 */
package com.evriza.owlfun.config;

import android.content.Context;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class GetEXIF {
	
	private Context mcontext;
	public GetEXIF(Context context){
		this.mcontext=context;				
	}
	
	/**
	 * pic_name and pic_path are always present; other keys are added only when ExifInterface opens
	 * the file, and a value is null when its tag is missing.
	 */
	public HashMap<String,Object> getEXIF(String stringpath,long takeTime){
		HashMap<String, Object> exif_list = new HashMap<String,Object>();	
		File file = new File(stringpath);
		exif_list.put("pic_name", file.getName());
		exif_list.put("pic_path", stringpath);		
		ExifInterface exif = null;
		try {
			// An IOException leaves exif null, so the returned map holds just the name and path.
			exif = new ExifInterface(stringpath);
		} catch (IOException e) {
			Log.i("getEXIF", "faill");
		}
		if (exif!=null){
			String take_photo = exif.getAttribute(ExifInterface.TAG_DATETIME);
			if (take_photo == null){
				// With no EXIF time, a takeTime of 0 means unknown and the file's last-modified
				// milliseconds are used instead.
				if (takeTime ==0){
					take_photo = String.valueOf(file.lastModified());
				}else{
					take_photo = String.valueOf(takeTime);
					try {
						// takeTime is a number, so this parse normally throws and the catch
						// keeps takeTime.
						SimpleDateFormat sformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						take_photo = sformat.parse(take_photo).getTime()+"";						
					} catch (Exception e) {
						take_photo=String.valueOf(takeTime);
					} 
					if (take_photo.length()>30){
						take_photo=String.valueOf(file.lastModified());
					}
				}
			}else{
				try{
					// EXIF DateTime separates the date with colons; parsing gives epoch
					// milliseconds in the device's default time zone, and unparseable text falls
					// back to the file's last-modified time.
					SimpleDateFormat sformat=new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
					take_photo=sformat.parse(take_photo).getTime()+"";
					Log.e("take_time",take_photo);
				}catch (ParseException e){
					take_photo=String.valueOf(file.lastModified());
					e.printStackTrace();
				}
				if (take_photo.length()>30){
					take_photo=String.valueOf(file.lastModified());
				}
			}
			exif_list.put("create_time", take_photo);
			String f_len = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);	
			
			
			exif_list.put("focal_length", f_len);
			
			String exposure = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
			// Concatenation turns a missing tag into the text "null", so an absent exposure skips
			// parsing and stays null in the map.
			String temp = exposure + "";
			if (!temp.equals("null")){
				try{
					double tv = Double.parseDouble(exposure);
					// Fractions of a second become a reciprocal label: 0.008 gives 1/0.008 = 125,
					// stored as "1/125"; values of 1 or more keep their raw text.
					if (tv < 1){
						tv = 1 / tv;
						exposure = "1/" + (int)tv;
					}
					if (exposure.length()>30){
						exposure = exposure.substring(0,30);
					}
				}catch(Exception e){
					Log.e("exposure",exposure);
				}
			}
			exif_list.put("exposure", exposure);
			String apeture = exif.getAttribute(ExifInterface.TAG_APERTURE);
			if (apeture!=null&&apeture.length()>30){
				apeture = apeture.substring(0,30);
			}
			exif_list.put("aperture", apeture);
			String iso = exif.getAttribute(ExifInterface.TAG_ISO);
			if (iso != null && iso.length()>30){
				iso = iso.substring(0,30);
			}
			exif_list.put("iso", iso);
			
			String brand = exif.getAttribute(ExifInterface.TAG_MAKE);
			String model = exif.getAttribute(ExifInterface.TAG_MODEL);
			// A missing make or model still appears as the word null inside the joined string.
			String device = brand + " " + model;
			if (device.length()>30){
				device = device.substring(0,30);
			}
			exif_list.put("camera", device);
			
			
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			String oris="0";
			// Only the three rotation values are told apart; normal, missing and mirrored
			// orientations all map to "0".
			switch (ori) {
		    case ExifInterface.ORIENTATION_ROTATE_90:
		         oris="1";
		    	break;
		    case ExifInterface.ORIENTATION_ROTATE_180:
		    	 oris="2";
		    	break;
		    case ExifInterface.ORIENTATION_ROTATE_270:
		    	 oris="3";
		    	break;
		    default:
		    	 oris="0";
		    	break;
		}
			exif_list.put("orientation", oris);
			
			String width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			exif_list.put("width", width);
			String height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);			
			exif_list.put("height", height);
			
			// Latitude and longitude are stored as raw rational degree,minute,second text, without
			// their hemisphere reference.
			String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			exif_list.put("latitude",latitude);
	
			String longtitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			exif_list.put("longtitude",longtitude);
			
		}		
		return exif_list;
	}
	
	
	/**
	 * Formatting to yyyy-MM-dd and parsing back sets the Calendar to local midnight of that day;
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
	 */
	public String getWeek(long time){
		String week="";
		SimpleDateFormat sformat=new SimpleDateFormat("yyyy-MM-dd");
		String datetime=sformat.format(new Date(time));
		
		Calendar c=Calendar.getInstance();
		try { 
			c.setTime( sformat.parse( datetime ));
		} catch (ParseException e) { 
			e.printStackTrace();
		}
		switch (c.get (Calendar.DAY_OF_WEEK )) { 
		case 1: week="星期日";
		break; 
		case 2: week="星期一"; 
		break; 
		case 3: week="星期二"; 
		break;
		case 4: week="星期三"; 
		break;
		case 5: week="星期四"; 
		break;
		case 6: week="星期五"; 
		break; 
		case 7: week="星期六"; 
		break;
		} 
		return week;
	}
	
	/**
	 * Digits are read as epoch milliseconds; otherwise the first ten characters are taken as
	 * yyyy-MM-dd, and text shorter than ten throws out of this method. If that parse fails, the
	 * Calendar keeps the current time.
	 */
	private static String getWeek(String d){
		String week="";
		SimpleDateFormat sformat=new SimpleDateFormat("yyyy-MM-dd");
		String datatime="";
		try{
			long data=Long.parseLong(d) ;		
			datatime=sformat.format(new Date(data));			
		}catch(Exception e){
			datatime=d.substring(0, 10);
		}
		
		Calendar c=Calendar.getInstance();
		try { 
			c.setTime( sformat.parse( datatime));
		} catch (ParseException e) {  
			e.printStackTrace();
		}
		switch (c.get (Calendar.DAY_OF_WEEK )) { 
		case 1: week="星期日";
		break; 
		case 2: week="星期一"; 
		break; 
		case 3: week="星期二"; 
		break;
		case 4: week="星期三"; 
		break;
		case 5: week="星期四"; 
		break;
		case 6: week="星期五"; 
		break; 
		case 7: week="星期六"; 
		break;
		} 
		return week;
	}
	
    
    /**
     * Example: "31/1,30/1,3600/100" gives 31 + 30/60 + 36/3600 = 31.51; text with fewer than two
     * commas throws inside and returns 0.
     */
    private double getDecTitude(String tmp) {
		double location = 0;
		try {
			String deg = tmp.substring(0, tmp.indexOf(","));
			String min = tmp.substring(tmp.indexOf(",") + 1, tmp.lastIndexOf(","));
			String sec = tmp.substring(tmp.lastIndexOf(",") + 1, tmp.length());
			location = FractoDouble(deg) + FractoDouble(min) / 60 + FractoDouble(sec) / 3600;
		} catch (Exception e) {

		}
		return location;

	}
    /**
     * Divides numerator by denominator as doubles; text without a slash or with non-numeric parts
     * yields 0, while a zero denominator gives infinity or NaN rather than an error.
     */
    private double FractoDouble(String frac) {
		double d = 0;
		try {
			String fenzi = frac.substring(0, frac.indexOf("/"));
			String fenmu = frac.substring(frac.indexOf("/") + 1, frac.length());
			d = Double.parseDouble(fenzi) / Double.parseDouble(fenmu);
		} catch (Exception e) {
			
		}
		return d;

	}
}

/*
 * Wraps a private SharedPreferences file holding a device ID, a number, a name, a boolean flag and
 * an announcement date, each read back with a default. The constructor saves a device ID from
 * GetAndroidId only when none is stored yet, so the ID stays fixed across launches. Each setter
 * commits at once through one shared editor. close() nulls both references, so any later call on
 * the instance throws NullPointerException.
 */
package com.evriza.owlfun.config;

import android.content.Context;
import android.content.SharedPreferences;

public class SetCache {
private String SETTING_PREF="Setting_Pref_photoArt";
   
   private SharedPreferences sharedPreferences;
   private SharedPreferences.Editor editor;
   private String SET_DEVICE="DEVICE_ID";
   private String SET_NUMBER="SKETCH_NUM";
   private String SET_NAME="SKETCH_NAME";
   private String SET_ADD_MESSAGE="ADD_MESSAGE";
   private String SET_ANNOUNCE_DATE = "annonce_date_main";
   
   public SetCache(Context context) {
	  this.sharedPreferences= context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
	  this.editor=sharedPreferences.edit();
	  // Only a construction that finds no stored ID writes one.
	  String deviceId=sharedPreferences.getString(SET_DEVICE, null);
	  if (deviceId==null) {
	       GetAndroidId androidId= new GetAndroidId(context);
		   this.editor.putString(SET_DEVICE, androidId.getDeviceId());
		   this.editor.commit();
	  }
  }
   
   public String GetDeviceId() {
	   return this.sharedPreferences.getString(SET_DEVICE, null);
   }
   
   
   public void SetNumber(String pnumber) {
	   this.editor.putString(SET_NUMBER, pnumber);
	   this.editor.commit();
   }
   
   public String GetNumber() {
	   return this.sharedPreferences.getString(SET_NUMBER, null);
   }
   
   public void SetName(String name) {
	   this.editor.putString(SET_NAME, name);
	   this.editor.commit();
   }
   
   public String GetName() {
	   return this.sharedPreferences.getString(SET_NAME, null);
   }
   
   public void SetAddMessage(boolean pnumber) {
	   this.editor.putBoolean(SET_ADD_MESSAGE, pnumber);
	   this.editor.commit();
   }
   
   public boolean GetAddMessage() {
	   return this.sharedPreferences.getBoolean(SET_ADD_MESSAGE, false);
   }
   
   public void close() {
	   this.sharedPreferences = null;
	   this.editor= null;
   }
   public void SetAnnouncementDate(String date){
	   this.editor.putString(SET_ANNOUNCE_DATE, date);
	   this.editor.commit();
   }
   public String GetAnnouncementDate(){
	   // Returns an empty string, not null, when no date was ever saved.
	   return this.sharedPreferences.getString(SET_ANNOUNCE_DATE, "");
   }
}

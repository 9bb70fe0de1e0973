/*
 * Keeps comments on photos in the message_sb_list table of the shared database, keyed by pic_id.
 * InsertItem adds one row per call. GetMessageList reads a picture's rows back oldest first, with
 * create_time turned into a FormatterTime.GetDistance string. ClearTable deletes them again.
 */
package com.evriza.owlfun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evriza.owlfun.tools.FormatterTime;

import java.util.ArrayList;
import java.util.HashMap;

public class FlowSbMessagebase extends SQLiteOpenHelper {

	private static final String TABLE_NAME = "message_sb_list";
	private static final int DATABASE_VERSION = DBTableConfig.TABLE_VERSION;
	
	private Context mContext;
	/**
	 * Readers skip index 0 (_id) and treat index 3 as create_time.
	 */
	private String[] colum_name = {"_id","pic_id","message","create_time","sender"};
	
	public FlowSbMessagebase(Context context) {
		super(context, DBTableConfig.DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		String sql = "CREATE TABLE IF NOT EXISTS message_sb_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,pic_id INTEGER not null,message text not null,create_time datetime not null,sender varchar(11) not null)";
		sqLiteDatabase.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}

	/**
	 * Returns an empty list when the picture has no messages; create_time has NUMERIC affinity, so
	 * numeric strings sort as numbers in the ascending order.
	 */
	public ArrayList<HashMap<String, Object>> GetMessageList(String pic_id){
		
		ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
		
		SQLiteDatabase sdb = this.getReadableDatabase();
		String sql = "select * from "+TABLE_NAME+" where pic_id=? ORDER BY create_time ASC";
		Cursor cursor = sdb.rawQuery(sql, new String[]{String.valueOf(pic_id)});
		
		int count = cursor.getCount();
		
		if(count>0){
			HashMap<String, Object> tmp;
			if(cursor.moveToFirst()){
				
				do{
					tmp = new HashMap<String, Object>();
					int len = colum_name.length;
					for(int i=1;i<len;i++){
						if(i==3){
							String str_time = cursor.getString(cursor.getColumnIndex(colum_name[i]));
							String p_time = new FormatterTime().GetDistance(Long.valueOf(str_time));
							tmp.put(colum_name[i], p_time);
						}else{
							tmp.put(colum_name[i], cursor.getString(cursor.getColumnIndex(colum_name[i])));
						}
					}
					mList.add(tmp);
				}while(cursor.moveToNext());
			}
		}
		cursor.close();
		sdb.close();
		
		return mList;
	}
	
	/**
	 * Every call adds a new row with no duplicate check. The pic_id argument is what gets stored,
	 * and message, create_time and sender must all be present in the map since toString is called
	 * on each.
	 */
	public void InsertItem(HashMap<String, Object> tmp,String pic_id){
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("pic_id", pic_id);
		values.put("message", tmp.get("message").toString());
		values.put("create_time", tmp.get("create_time").toString());
		values.put("sender", tmp.get("sender").toString());
		
		db.insert(TABLE_NAME, null, values);
	}
	
	/**
	 * Deletes only the messages of the given pic_id; rows of other pictures remain.
	 */
	public void ClearTable(String pic_id){
		SQLiteDatabase sdb = this.getWritableDatabase();
		String whereClause = "pic_id=?";
		String[] whereArgs = {pic_id};
		sdb.delete(TABLE_NAME, whereClause, whereArgs);
	}
	
}

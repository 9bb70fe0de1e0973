/*
 * Stores photo-feed entries in the flow_list table of the shared app database and reads them back
 * as string maps. InsertFlowItem adds an entry only when its pic_id is new. Later calls change
 * praise and follow state, delete one picture or clear the table. The three readers walk
 * colum_name from index 1, so _id is never returned. They also replace take_time with the string
 * FormatterTime.GetDistance builds from it, and left-pad sender_number with zeros to six
 * characters.
 */
package com.evriza.owlfun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.tools.FormatterTime;

import java.util.ArrayList;
import java.util.HashMap;

public class FlowPhotobase extends SQLiteOpenHelper {

	private static final String TABLE_NAME = "flow_list";
	private static final int DATABASE_VERSION = DBTableConfig.TABLE_VERSION;
	
	private Context mContext;
	/**
	 * Position matters here: the readers skip index 0 (_id), treat index 3 as take_time and index
	 * 9 as sender_number, so inserting or reordering entries moves those special cases onto other
	 * columns.
	 */
	private String[] colum_name = {"_id","pic_id","pic_url","take_time","collect_num","message","sender",
			"praised","followed","sender_number","pic_index"};
	
	public FlowPhotobase(Context context) {
		super(context, DBTableConfig.DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// take_time is declared datetime, which gives it NUMERIC affinity in SQLite, so numeric
		// strings written by InsertFlowItem are kept as integers and ORDER BY take_time sorts by
		// number rather than by text.
		String sql = "CREATE TABLE IF NOT EXISTS flow_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,pic_id INTEGER not null,pic_url text not null,take_time datetime not null,collect_num INTEGER DEFAULT '0',message text DEFAULT '',sender varchar(100) DEFAULT '',praised boolean DEFAULT '0',followed boolean DEFAULT '0',sender_number varchar(100) DEFAULT '',pic_index int DEFAULT '0')";
		sqLiteDatabase.execSQL(sql);
		
		// SQLiteOpenHelper calls onCreate only when the shared database file is first made, so the
		// FlowMessagebase table is created here on the same handle.
		FlowMessagebase flowMessagebase = new FlowMessagebase(mContext);
		flowMessagebase.onCreate(sqLiteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}

	/**
	 * Returns every row, newest take_time first; an empty table gives an empty list. Each map also
	 * gets an "expanded" entry set to "0", which is not a table column.
	 */
	public ArrayList<HashMap<String, Object>> GetAllImageItem(){
		
		ArrayList<HashMap<String, Object>> mlist = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase sdb = this.getReadableDatabase();
		String sql = "select * from "+TABLE_NAME+" ORDER BY take_time DESC";
		Cursor cursor = sdb.rawQuery(sql, null);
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
						// The generic branch above already stored the raw value for index 9; this
						// block overwrites it with the padded form, e.g. "42" becomes "000042",
						// while a value of six or more characters is kept as it is.
						if(i==9){
							// left-pad the sender number with zeros to six digits
							String sender_number = cursor.getString(cursor.getColumnIndex(colum_name[i]));
							while(sender_number.length()<6){
								sender_number = "0"+sender_number;
							}
							tmp.put(colum_name[i], sender_number);
						}
					}
					tmp.put("expanded", "0");
					
					mlist.add(tmp);
				}while(cursor.moveToNext());
			}
		}
		
		cursor.close();
		sdb.close();
		return mlist;
		
	}
	
	/**
	 * Reads the first row whose pic_id matches, formatted as in GetAllImageItem; when nothing
	 * matches the returned map is empty, so callers see missing keys rather than a null map.
	 */
	public HashMap<String ,String> GetItemByPicID(String pic_id){
		
		HashMap<String, String> tmp = new HashMap<String, String>();
		SQLiteDatabase sdb = this.getReadableDatabase();
		String sql = "select * from "+TABLE_NAME+" where pic_id=?";
		Cursor cursor = sdb.rawQuery(sql, new String[]{String.valueOf(pic_id)});
		
		if(cursor.moveToFirst()){
			
			int len = colum_name.length;
			for(int i=1;i<len;i++){
				if(i==3){
					String str_time = cursor.getString(cursor.getColumnIndex(colum_name[i]));
					String p_time = new FormatterTime().GetDistance(Long.valueOf(str_time));
					tmp.put(colum_name[i], p_time);
				}else{
					tmp.put(colum_name[i], cursor.getString(cursor.getColumnIndex(colum_name[i])));
				}
				if(i==9){
					String send_number = cursor.getString(cursor.getColumnIndex(colum_name[i]));
					while(send_number.length()<6){
						send_number = "0"+send_number;
					}
					tmp.put(colum_name[i], send_number);
					Log.e("sender_num_get", tmp.get(colum_name[9]));
				}
			}
		}
		
		cursor.close();
		return tmp;
	}
	
	/**
	 * Matches sender_number against the stored text, not the padded form the readers return, so
	 * "000042" finds nothing if "42" was inserted; only the first matching row is returned even
	 * when a sender has several pictures.
	 */
	public HashMap<String, String> GetItemByUserNum(String sender_num){
		
		HashMap<String, String> tmp = new HashMap<String, String>();
		SQLiteDatabase sdb = this.getReadableDatabase();
		String sql = "select * from "+TABLE_NAME+" where sender_number=?";
		Cursor cursor = sdb.rawQuery(sql, new String[]{String.valueOf(sender_num)});
		
		if(cursor.moveToFirst()){
			int len = colum_name.length;
			for(int i=1;i<len;i++){
				if(i==3){
					String str_time = cursor.getString(cursor.getColumnIndex(colum_name[i]));
					String p_time = new FormatterTime().GetDistance(Long.valueOf(str_time));
					tmp.put(colum_name[i], p_time);
				}else{
					tmp.put(colum_name[i], cursor.getString(cursor.getColumnIndex(colum_name[i])));
				}
				if(i==9){
					String sender_number = cursor.getString(cursor.getColumnIndex(colum_name[i]));
					while(sender_number.length()<6){
						sender_number = "0"+sender_number;
					}
					tmp.put(colum_name[i], sender_number);
					Log.e("sender_num_get", tmp.get(colum_name[9]));
				}
			}
		}
		
		cursor.close();
		return tmp;
	}
	
	/**
	 * Does nothing when a row with this pic_id already exists, so the old row keeps its values.
	 * The count arrives under the z_num key but is stored as collect_num, index goes to pic_index,
	 * and praised and followed are stored as 0 only for the exact string "0", otherwise 1.
	 */
	public void InsertFlowItem(HashMap<String, String> hashMap,int index){
		
		String pic_id = hashMap.get("pic_id");
		
		if(!Has_Imported(pic_id)){
			SQLiteDatabase sdb = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("pic_id", hashMap.get("pic_id"));
			contentValues.put("pic_url", hashMap.get("pic_url"));
			contentValues.put("take_time", hashMap.get("take_time"));
			contentValues.put("collect_num", hashMap.get("z_num"));
			contentValues.put("message", hashMap.get("message"));
			contentValues.put("sender", hashMap.get("sender"));
			String number = hashMap.get("sender_number").toString();
			contentValues.put("sender_number", number);
			int is_praised = 1;
			if(hashMap.get("praised").equals("0")){
				is_praised = 0;
			}
			int is_followed = 1;
			if(hashMap.get("followed").equals("0")){
				is_followed = 0;
			}
			contentValues.put("praised", is_praised);
			contentValues.put("followed", is_followed);
			contentValues.put("pic_index", index);
			
			// SQLiteDatabase.insert returns the new row id, or -1 on failure; the value is only
			// logged.
			long insert_id = sdb.insert(TABLE_NAME, null, contentValues);
			Logger.e("insert flow",insert_id+"");
		}
	}
	
	private boolean Has_Imported(String pic_id) {
		
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select count(*) from "+TABLE_NAME+" where pic_id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(pic_id)});
		if(cursor.moveToFirst()){
			
			int count = cursor.getInt(cursor.getColumnIndex("count(*)"));
			if(count>0){
				cursor.close();
				return true;
			}
		}
		cursor.close();
		return false;
	}
	
	/**
	 * Sets collect_num to the given total and marks the rows of this pic_id as praised; nothing
	 * here sets praised back to 0.
	 */
	public void UpdatePraiseNumber(String pic_id,int num){
		
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("collect_num", num);
		contentValues.put("praised", 1);
		
		String whereClause = "pic_id=?";
		String[] whereArgs = {pic_id};
		sdb.update(TABLE_NAME, contentValues, whereClause, whereArgs);
	}
	
	/**
	 * Follow state belongs to a sender, so every row with that stored sender_number text is
	 * updated at once.
	 */
	public void UpdateFollowState(String sender_num,boolean is_followed){
		
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("followed", is_followed);
		
		String whereClause = "sender_number=?";
		String[] whereArgs = {sender_num};
		sdb.update(TABLE_NAME, contentValues, whereClause, whereArgs);
	}
	
	public void DeleteRecord(String pic_id){
		SQLiteDatabase sdb = this.getWritableDatabase();
		String whereClause = "pic_id=?";
		String[] whereArgs = {pic_id};
		sdb.delete(TABLE_NAME, whereClause, whereArgs);
	}
	
	public void ClearTable(){
		
		SQLiteDatabase sdb = this.getWritableDatabase();
		String sql = "Delete from "+TABLE_NAME;
		sdb.execSQL(sql);
	}
	
}

/*
 * Stores the flow_sb_list photo feed in the shared database, with the same columns and read/write
 * pattern as flow_list but without pic_index. InsertFlowItem adds an entry only when its pic_id is
 * new. GetAllImageList returns all rows newest first as string maps, skipping _id, replacing
 * take_time with FormatterTime.GetDistance output and zero-padding sender_number to six
 * characters. Update, delete and clear calls change rows in place.
 */
package com.evriza.owlfun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evriza.owlfun.tools.FormatterTime;

import java.util.ArrayList;
import java.util.HashMap;

public class FlowSbPhotobase extends SQLiteOpenHelper {

	private static final String TABLE_NAME = "flow_sb_list";
	private static final int DATABASE_VERSION = DBTableConfig.TABLE_VERSION;
	
	private Context mContext;
	/**
	 * Position matters: index 3 is take_time and index 9, the last entry, is sender_number.
	 */
	private String[] colum_name = {"_id","pic_id","pic_url","take_time","collect_num","message","sender",
			"praised","followed","sender_number"};
	
	public FlowSbPhotobase(Context context) {
		super(context, DBTableConfig.DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		String sql = "CREATE TABLE IF NOT EXISTS flow_sb_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,pic_id INTEGER not null,pic_url text not null,take_time datetime not null,collect_num INTEGER DEFAULT '0',message text DEFAULT '',sender varchar(100) DEFAULT '',praised boolean DEFAULT '0',followed boolean DEFAULT '0',sender_number varchar(100) DEFAULT '')";
		sqLiteDatabase.execSQL(sql);
		
		// onCreate runs only when the shared database file is new, so the message_sb_list table is
		// created here on the same handle.
		FlowSbMessagebase flowSbMessagebase = new FlowSbMessagebase(mContext);
		flowSbMessagebase.onCreate(sqLiteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}

	/**
	 * Each map also carries "expanded" set to "0", which is not stored; an empty table gives an
	 * empty list.
	 */
	public ArrayList<HashMap<String, String>> GetAllImageList(){
		
		ArrayList<HashMap<String, String>> mlist = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase sdb = this.getReadableDatabase();
		String sql = "select * from "+TABLE_NAME+" ORDER BY take_time DESC";
		Cursor cursor = sdb.rawQuery(sql, null);
		int count = cursor.getCount();
		
		if(count>0){
			HashMap<String, String> tmp;
			if(cursor.moveToFirst()){
				
				do{
					tmp = new HashMap<String, String>();
					int len = colum_name.length;
					for(int i=1;i<len;i++){
						if(i==3){
							String str_time = cursor.getString(cursor.getColumnIndex(colum_name[i]));
							String p_time = new FormatterTime().GetDistance(Long.valueOf(str_time));
							tmp.put(colum_name[i], p_time);
						}else{
							tmp.put(colum_name[i], cursor.getString(cursor.getColumnIndex(colum_name[i])));
						}
						// Overwrites the raw value stored just above, e.g. "7" becomes "000007";
						// values of six or more characters are kept as they are.
						if(i==9){
							// left-pad the sender number with zeros to six digits
							String sender_number = cursor.getString(cursor.getColumnIndex(colum_name[i]));
							while(sender_number.length()<6){
								sender_number = "0"+sender_number;
							}
							tmp.put(colum_name[i], sender_number);
							Log.e("sender_num_get", tmp.get(colum_name[9]));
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
	 * Does nothing when a row with this pic_id exists. The count arrives under the z_num key and
	 * is stored as collect_num. praised and followed are stored as 0 only for the exact string
	 * "0", otherwise 1.
	 */
	public void InsertFlowItem(HashMap<String, String> hashMap){
		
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
			Log.e("sender_num_insert", number);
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
			
			sdb.insert(TABLE_NAME, null, contentValues);
		}
	}
	
	/**
	 * Returns true when at least one row has this pic_id, reading the count column by its literal
	 * name "count(*)".
	 */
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
	 * Sets collect_num to the given total and praised to 1 for the rows of this pic_id.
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
	 * Updates every row from this sender, matching the stored sender_number text rather than the
	 * padded form GetAllImageList returns.
	 */
	public void UpdateFollowState(String sender_num,boolean is_followed){
		
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("followed", is_followed);
		
		String whereClause = "sender_number=?";
		String[] whereArgs = {sender_num};
		sdb.update(TABLE_NAME, contentValues, whereClause, whereArgs);
	}
	
	/**
	 * Removes the rows with this pic_id; ClearTable below removes all rows.
	 */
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

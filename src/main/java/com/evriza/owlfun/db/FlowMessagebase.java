/*
 * Stores comments for each picture in the message_list table, using the same schema as
 * FlowHottestMessagebase but a different table name in the same file. GetMessageList and
 * InsertItem open the database through retry helpers. These catch an open failure, sleep 10 ms and
 * try again, and return null if every try fails. ClearTable opens the database directly, without
 * retries. onCreate creates message_list only when this helper is the first to open a new database
 * file.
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

public class FlowMessagebase extends SQLiteOpenHelper {

	private static final String TABLE_NAME = "message_list";
	private static final int DATABASE_VERSION = DBTableConfig.TABLE_VERSION;
	private Context mContext;
	private String[] colum_name = { "_id", "pic_id", "message", "create_time", "sender", };

	public FlowMessagebase(Context context) {

		super(context, DBTableConfig.DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}

	public void onCreate(SQLiteDatabase db) {

		// 创建名为 TABLE_NAME 的表，包含 _id,pic_id,message,create_time,sender 这几列
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ colum_name[0] + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ colum_name[1] + " INTEGER not null," + colum_name[2]
				+ " text not null," + colum_name[3] + " datetime not null,"
				+ colum_name[4] + " varchar(11) not null)";
		db.execSQL(sql);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		
	}

	// 数据库被其他线程占用时稍等重试，超过次数后返回null
	private SQLiteDatabase getReadDBThread(){
		SQLiteDatabase sdb = null;
		int index = 0;
		while(true){
			try{
				sdb = this.getReadableDatabase();
				break;
			}
			catch(Exception e){
				Log.e("dblock", "db is locked by other threads!");
				try{	
					Thread.sleep(10);
					index ++;
				}catch(InterruptedException ex){
					ex.printStackTrace();
				}
				if(++index >= 20)
					break;
			}
		}
		return sdb;
	}

	/**
	 * Same retry rule as getReadDBThread, but for a writable database: about ten tries 10 ms
	 * apart, then null.
	 */
	private SQLiteDatabase getWriteDBThread(){
		SQLiteDatabase sdb = null;
		int index = 0;
		while(true){
			try{
				sdb = this.getWritableDatabase();
				break;
			}
			catch(Exception e){
				Log.e("dblock", "db is locked by other threads!");
				try{
					Thread.sleep(10);
					index ++;
				}catch(InterruptedException ex){
					ex.printStackTrace();
				}
				if(++index >= 20)
					break;
			}
		}
		return sdb;
	}



	// 获取message列表，按照创建时间由早到晚排列
	public ArrayList<HashMap<String, Object>> GetMessageList(String pic_id) {
		ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase sdb = getReadDBThread();
		String sql = "select * from " + TABLE_NAME + " where " + colum_name[1]
				+ "=? ORDER BY " + colum_name[3] + " ASC";
		// ORDER BY 排序，ASC/DESC 升序/倒序
		Cursor cursor = sdb.rawQuery(sql, new String[] { String.valueOf(pic_id) });
		int count = cursor.getCount();
		if (count > 0) {
			HashMap<String, Object> tmp;
			if (cursor.moveToFirst())
				do {
					tmp = new HashMap<String, Object>();
					// The loop skips _id, and index 3 is create_time, which must parse as a long
					// for FormatterTime.
					for (int i = 1, len = colum_name.length; i < len; i++) {
						if (i == 3) {
							String str_time = cursor.getString(cursor
									.getColumnIndex(colum_name[i]));
							FormatterTime fTime = new FormatterTime();
							String p_time = fTime.GetDistance(Long
									.valueOf(str_time));
							tmp.put(colum_name[i], p_time);
						} else
							tmp.put(colum_name[i],
									cursor.getString(cursor
											.getColumnIndex(colum_name[i])));
					}
					mList.add(tmp);
				} while (cursor.moveToNext());
		}
		cursor.close();
		// The database is closed after reading, but InsertItem and ClearTable leave it open.
		sdb.close();
		return mList;
	}

	// 插入评论
	public void InsertItem(HashMap<String, Object> tmp, String pic_id) {
		// message, create_time and sender must be in the map, or toString throws
		// NullPointerException.
		SQLiteDatabase db = this.getWriteDBThread(); // 得到一个可写的数据库
		ContentValues values = new ContentValues();
		values.put(colum_name[1], pic_id);
		values.put(colum_name[2], tmp.get("message").toString());
		values.put(colum_name[3], tmp.get("create_time").toString());
		values.put(colum_name[4], tmp.get("sender").toString());
		db.insert(TABLE_NAME, null, values);// 往表中插入一条数据
	}

	/**
	 * Removes only that picture's comments, and opens the database without the retry helper.
	 */
	public void ClearTable(String pic_id) {
		SQLiteDatabase sdb = this.getWritableDatabase();
		String where = "pic_id=?";
		String[] value = { pic_id };
		sdb.delete(TABLE_NAME, where, value);
	}

}

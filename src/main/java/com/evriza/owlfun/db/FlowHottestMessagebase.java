/*
 * Keeps comments for each picture in the hottest_message table of the shared database file.
 * InsertItem adds one row from a map. GetMessageList reads a picture's rows oldest first and turns
 * each create_time into a display string with FormatterTime. The ClearTable overloads delete rows
 * for one picture or for all pictures. FlowHottestPhotobase.onCreate also calls this onCreate. All
 * helpers open the same file at the same version, so a new file runs onCreate only for whichever
 * helper opens it first.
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

public class FlowHottestMessagebase extends SQLiteOpenHelper {

	private static final String TABLE_NAME = "hottest_message";
	private static final int DATABASE_VERSION = DBTableConfig.TABLE_VERSION;
	private Context mContext;
	/**
	 * Other code uses these positions directly: 1 is pic_id and 3 is create_time. Reordering the
	 * array changes the schema, the WHERE and ORDER BY columns, and which column gets time
	 * formatting.
	 */
	private String[] colum_name = { "_id", "pic_id", "message", "create_time", "sender", };

	public FlowHottestMessagebase(Context context) {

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

	/**
	 * With an empty body, raising TABLE_VERSION leaves existing tables and their rows as they are.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// 获取message列表，按照创建时间由早到晚排列
	public ArrayList<HashMap<String, Object>> GetMessageList(String pic_id) {
		ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase sdb = this.getReadableDatabase();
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
					// The loop starts at 1, so the _id column never goes into the returned map.
					for (int i = 1, len = colum_name.length; i < len; i++) {
						if (i == 3) {
							// create_time is read as text and parsed with Long.valueOf, so it must
							// hold a whole number; anything else throws NumberFormatException.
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
		// The cursor and the database are closed before returning. The write methods below do not
		// close the database.
		sdb.close();
		return mList;
	}

	// 插入评论
	public void InsertItem(HashMap<String, Object> tmp, String pic_id) {
		SQLiteDatabase db = this.getWritableDatabase(); // 得到一个可写的数据库
		ContentValues values = new ContentValues();
		values.put(colum_name[1], pic_id);
		// message, create_time and sender must all be present in the map, or toString throws
		// NullPointerException; all three are NOT NULL columns.
		values.put(colum_name[2], tmp.get("message").toString());
		values.put(colum_name[3], tmp.get("create_time").toString());
		values.put(colum_name[4], tmp.get("sender").toString());
		db.insert(TABLE_NAME, null, values);// 往表中插入一条数据
	}

	/**
	 * Removes only the comments whose pic_id matches.
	 */
	public void ClearTable(String pic_id) {
		SQLiteDatabase sdb = this.getWritableDatabase();
		String where = "pic_id=?";
		String[] value = { pic_id };
		sdb.delete(TABLE_NAME, where, value);
	}

	/**
	 * Deletes every row but keeps the table itself.
	 */
	public void ClearTable() {
		SQLiteDatabase sdb = this.getWritableDatabase();
		String sql = "Delete from " + TABLE_NAME;
		sdb.execSQL(sql);
	}

}

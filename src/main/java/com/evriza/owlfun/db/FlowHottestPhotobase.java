/*
 * Caches the "hottest" photo feed in hottest_list, one row per pic_id, and creates the comment
 * table hottest_message in the same onCreate. InsertFlowItem checks Has_Imported first and skips
 * any pic_id that is already stored. Each read maps the columns after _id into a map. take_time
 * becomes a display string from FormatterTime, and sender_number is left-padded with zeros to six
 * characters. The list readers also add "expanded" set to "0". UpdatePraiseNumber and
 * UpdateFollowState change praise count, praised flag and follow flag in place, matching by pic_id
 * or by sender number.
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

public class FlowHottestPhotobase extends SQLiteOpenHelper {

	private static final String TABLE_NAME = "hottest_list";
	private static final int DATABASE_VERSION = DBTableConfig.TABLE_VERSION;
	private Context mContext;
	/**
	 * Methods below use positions directly: 3 is take_time (time formatting), 9 is sender_number
	 * (zero padding), and 7 and 8 hold the 0/1 praised and followed flags.
	 */
	private String[] colum_name = { "_id", "pic_id", "pic_url", "take_time",
			"collect_num", "message", "sender", "praised", "followed",
			"sender_number" };

	public FlowHottestPhotobase(Context context) {

		super(context, DBTableConfig.DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}

	public void onCreate(SQLiteDatabase db) {

		// 创建名为 TABLE_NAME 的表，包含 _id,pic_id,pic_url,take_time,collect_num,
		// message,sender,praised,followed,sender_number 这几列
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ colum_name[0] + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ colum_name[1] + " INTEGER not null," + colum_name[2]
				+ " text not null," + colum_name[3] + " datetime not null,"
				+ colum_name[4] + " INTEGER DEFAULT '0'," + colum_name[5]
				+ " text DEFAULT ''," + colum_name[6]
				+ " varchar(100) DEFAULT ''," + colum_name[7]
				+ " boolean DEFAULT '0'," + colum_name[8]
				+ " boolean DEFAULT '0'," + colum_name[9]
				+ " varchar(100) DEFAULT '')";
		db.execSQL(sql);

		// 同时创建评论表
		FlowHottestMessagebase mbase = new FlowHottestMessagebase(mContext);
		// Only the first helper to open a new file gets onCreate, so the comment table is created
		// here on the same db. IF NOT EXISTS makes this harmless if the table already exists.
		mbase.onCreate(db);
	}

	/**
	 * Empty, so a raised TABLE_VERSION leaves this table and its rows unchanged.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// 获取所有的Item，按照拍摄时间先近后远排列
	public ArrayList<HashMap<String, String>> GetAllImageList() {
		ArrayList<HashMap<String, String>> mlist = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase sdb = this.getReadableDatabase();
		// Rows come back with the newest take_time first.
		String sql = "select * from " + TABLE_NAME + " ORDER BY "
				+ colum_name[3] + " DESC";
		// ORDER BY 排序，ASC/DESC 升序/倒序
		Cursor cursor = sdb.rawQuery(sql, null);
		int count = cursor.getCount();
		if (count > 0) {
			HashMap<String, String> tmp;
			if (cursor.moveToFirst())
				do {
					tmp = new HashMap<String, String>();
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
						// The else branch has already stored the raw value; this replaces it with
						// a padded copy. For example, "42" becomes "000042", and values six or
						// more characters long stay the same.
						if (i == 9) {
							String sender_number = cursor.getString(cursor
									.getColumnIndex(colum_name[i]));
							while (sender_number.length() < 6)
								sender_number = "0" + sender_number;
							tmp.put(colum_name[i], sender_number);
							Log.e("sender_num_get", tmp.get(colum_name[9]));
						}
					}
					// 判断是否显示评论
					tmp.put("expanded", "0");

					mlist.add(tmp);
				} while (cursor.moveToNext());
		}
		cursor.close();
		sdb.close();
		return mlist;
	}

	/**
	 * Builds the same rows as GetAllImageList but with Object values, so the log call needs
	 * toString.
	 */
	public ArrayList<HashMap<String, Object>> GetAllImageItem() {
		ArrayList<HashMap<String, Object>> mlist = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase sdb = this.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " ORDER BY "
				+ colum_name[3] + " DESC";
		// ORDER BY 排序，ASC/DESC 升序/倒序
		Cursor cursor = sdb.rawQuery(sql, null);
		int count = cursor.getCount();
		if (count > 0) {
			HashMap<String, Object> tmp;
			if (cursor.moveToFirst())
				do {
					tmp = new HashMap<String, Object>();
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

						if (i == 9) {
							String sender_number = cursor.getString(cursor
									.getColumnIndex(colum_name[i]));
							while (sender_number.length() < 6)
								sender_number = "0" + sender_number;
							tmp.put(colum_name[i], sender_number);
							Log.e("sender_num_get",
									tmp.get(colum_name[9]).toString());
						}
					}
					// 判断是否显示评论
					tmp.put("expanded", "0");

					mlist.add(tmp);
				} while (cursor.moveToNext());
		}
		cursor.close();
		sdb.close();
		return mlist;
	}

	/**
	 * Only the first matching row is read. An empty map is returned when the pic_id is not cached.
	 * The cursor is closed here, but the database is left open.
	 */
	public HashMap<String, String> GetItemByPicID(String pic_id) {
		HashMap<String, String> tmp = new HashMap<String, String>();
		SQLiteDatabase sdb = this.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where " + colum_name[1]
				+ "=?";

		Cursor cursor = sdb.rawQuery(sql, new String[] { String.valueOf(pic_id) });
		if (cursor.moveToFirst()) {
			for (int i = 1, len = colum_name.length; i < len; i++) {
				if (i == 3) {
					String str_time = cursor.getString(cursor
							.getColumnIndex(colum_name[i]));
					FormatterTime fTime = new FormatterTime();
					String p_time = fTime.GetDistance(Long.valueOf(str_time));
					tmp.put(colum_name[i], p_time);
				} else {
					tmp.put(colum_name[i],
							cursor.getString(cursor
									.getColumnIndex(colum_name[i])));
				}

				if (i == 9) {
					String sender_number = cursor.getString(cursor
							.getColumnIndex(colum_name[i]));
					while (sender_number.length() < 6)
						sender_number = "0" + sender_number;
					tmp.put(colum_name[i], sender_number);
					Log.e("sender_num_get", tmp.get(colum_name[9]));
				}
			}
		}
		cursor.close();
		return tmp;
	}

	/**
	 * Looks up by the stored sender_number text, not the padded form this class returns. The
	 * result is the first matching row, formatted as in GetItemByPicID.
	 */
	public HashMap<String, String> GetItemByUserNum(String sender_num) {
		HashMap<String, String> tmp = new HashMap<String, String>();
		SQLiteDatabase sdb = this.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where " + colum_name[9]
				+ "=?";
		Cursor cursor = sdb.rawQuery(sql, new String[] { String.valueOf(sender_num) });
		if (cursor.moveToFirst()) {
			for (int i = 1, len = colum_name.length; i < len; i++) {
				if (i == 3) {
					String str_time = cursor.getString(cursor
							.getColumnIndex(colum_name[i]));
					FormatterTime fTime = new FormatterTime();
					String p_time = fTime.GetDistance(Long.valueOf(str_time));
					tmp.put(colum_name[i], p_time);
				} else {
					tmp.put(colum_name[i],
							cursor.getString(cursor
									.getColumnIndex(colum_name[i])));
				}

				if (i == 9) {
					String sender_number = cursor.getString(cursor
							.getColumnIndex(colum_name[i]));
					while (sender_number.length() < 6)
						sender_number = "0" + sender_number;
					tmp.put(colum_name[i], sender_number);
					Log.e("sender_num_get", tmp.get(colum_name[9]));
				}
			}
		}
		cursor.close();
		return tmp;
	}

	// 缓存一条记录到数据库，已存在的pic_id跳过
	public void InsertFlowItem(HashMap<String, String> hashMap) {
		String pic_id = hashMap.get("pic_id");

		// One row per pic_id: items already cached are skipped silently, so their stored fields
		// are not refreshed.
		if (Has_Imported(pic_id) == false) {
			SQLiteDatabase sdb = this.getWritableDatabase();

			ContentValues contentValues = new ContentValues();
			contentValues.put(colum_name[1], hashMap.get("pic_id"));
			contentValues.put(colum_name[2], hashMap.get("pic_url"));
			contentValues.put(colum_name[3], hashMap.get("take_time"));
			// The incoming key z_num fills the collect_num column.
			contentValues.put(colum_name[4], hashMap.get("z_num"));
			contentValues.put(colum_name[5], hashMap.get("message"));
			contentValues.put(colum_name[6], hashMap.get("sender"));
			// sender_number, praised and followed must be present in the map, or this line or the
			// flag checks below throw NullPointerException.
			String number = hashMap.get("sender_number").toString();
			Log.e("sender_num_insert", number);
			contentValues.put(colum_name[9], number);

			String praised = hashMap.get("praised");
			// Only the string "0" gives 0. Any other value, such as "1", is stored as 1.
			int is_praised = 1;
			if (praised.equals("0"))
				is_praised = 0;
			int is_followed = 1;
			if (hashMap.get("followed").equals("0"))
				is_followed = 0;
			contentValues.put(colum_name[7], is_praised);
			contentValues.put(colum_name[8], is_followed);

			sdb.insert(TABLE_NAME, null, contentValues);
		}

	}

	private boolean Has_Imported(String pic_id) {

		SQLiteDatabase sdb = this.getReadableDatabase();
		String sql = "select count(*) from " + TABLE_NAME + " where "
				+ colum_name[1] + "=?";

		Cursor cursor = sdb.rawQuery(sql, new String[] { String.valueOf(pic_id) });
		if (cursor.moveToFirst()) {
			// An unaliased expression's result column is named by its text, so "count(*)" finds
			// the single count column.
			int count = cursor.getInt(cursor.getColumnIndex("count(*)"));

			if (count > 0) {
				cursor.close();
				return true;
			}
		}
		cursor.close();

		return false;
	}

	// 更新赞的数字
	public void UpdatePraiseNumber(String pic_id, int num) {
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues contentvalues = new ContentValues();
		// Sets collect_num to the given count and sets praised to 1 in the same update. No method
		// here sets praised back to 0.
		contentvalues.put(colum_name[4], num);
		String where = colum_name[1] + "=?";
		contentvalues.put(colum_name[7], 1);
		String[] value = { pic_id };

		sdb.update(TABLE_NAME, contentvalues, where, value);
	}

	// 更新关注状态
	public void UpdateFollowState(String sender_num, boolean is_followed) {
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues contentvalues = new ContentValues();
		// ContentValues stores the boolean as 1 or 0. The update touches every cached photo from
		// that sender, not one row.
		contentvalues.put(colum_name[8], is_followed);
		String where = colum_name[9] + "=?";
		String[] value = { sender_num };
		sdb.update(TABLE_NAME, contentvalues, where, value);
	}

	// 清除记录
	public void DeleteRecord(String pic_id) {
		SQLiteDatabase sdb = this.getWritableDatabase();
		String where = "pic_id=?";
		String[] value = { pic_id };
		sdb.delete(TABLE_NAME, where, value);
	}

	/**
	 * Deletes every cached photo row but keeps the table.
	 */
	public void ClearTable() {
		SQLiteDatabase sdb = this.getWritableDatabase();
		String sql = "Delete from " + TABLE_NAME;
		sdb.execSQL(sql);
	}
}

package com.evriza.owlfun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ImportListBase extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = DBTableConfig.TABLE_VERSION;
	private static final String TABLE_NAME = "recv_list";
	private String last_date = "";
	private String[] colum_name = { "user_number", "user_name", "has_new" };
	private Context mContext;

	public ImportListBase(Context context) {
		// Every helper opening sketch_bsq.db should pass the same version, because the version is
		// stored per file, not per table.
		super(context, DBTableConfig.DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// This helper owns the database file, so its onCreate also creates the three Flow* tables
		// in the same file. Any table added to the file must be created here as well as in
		// onUpgrade.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "user_number varchar(11) not null,"
				+ "user_name varchar(100) not null,"
				+ "remark varchar(100)," + "pic_count INTEGER DEFAULT '0',"
				+ "last_get varchar(100)," + "machine_id varchar(100),"
				+ "has_new boolean DEFAULT '0'," + "is_refused boolean DEFAULT '0',"
				+ "is_friend boolean DEFAULT '0'," + "user_type INTEGER DEFAULT '0',"
				+ "is_selected boolean DEFAULT '0'" + ")";
		sqLiteDatabase.execSQL(sql);
		FlowPhotobase flow = new FlowPhotobase(mContext);
		flow.onCreate(sqLiteDatabase);

		FlowSbPhotobase flow1 = new FlowSbPhotobase(mContext);
		flow1.onCreate(sqLiteDatabase);

		FlowHottestPhotobase flow2 = new FlowHottestPhotobase(mContext);
		flow2.onCreate(sqLiteDatabase);
	}

	/**
	 * Tells whether any row has this user_number, and caches that row's last_get in last_date for
	 * the caller.
	 */
	private boolean Is_Exist(String bsq_num) {
		Cursor c = null;
		try {
			SQLiteDatabase sdb = this.getReadableDatabase();
			String sql = "select * from " + TABLE_NAME.trim()
					+ " where user_number=?";
			c = sdb.rawQuery(sql, new String[] { String.valueOf(bsq_num) });
			Log.e("sql:", sql);
			int count = c.getCount();
			Log.e("count_exist" + count, "" + last_date);
			if (count > 0 && c.moveToFirst()) {
				// Side effect: last_date holds the last_get of the first matching row until the
				// next Is_Exist call. Every path that returns false resets it to "".
				last_date = c.getString(c.getColumnIndex("last_get"));
				c.close();
				return true;
			}
		}

		catch (Exception e) {
			Log.e("fail", "update last get");
		}

		if (c != null)
			c.close();
		last_date = "";
		return false;
	}

	public boolean IsExistFriend(String add_num) {
		Cursor c = null;
		try {
			SQLiteDatabase sdb = this.getReadableDatabase();
			// Boolean columns hold 0 or 1, so matching on '1' selects friend rows only.
			String sql = "select * from " + TABLE_NAME.trim()
					+ " where user_number=? and is_friend='"
					+ 1 + "'";
			c = sdb.rawQuery(sql, new String[] { String.valueOf(add_num) });
			Log.e("sql:", sql);
			int count = c.getCount();
			Log.e("count", "" + count);
			if (count > 0) {
				c.close();
				return true;
			}
		} catch (Exception e) {
		}
		if (c != null)
			c.close();

		return false;
	}

	/**
	 * Merges one sender record from keys fri_count, fri_num, fri_name, fri_date and fri_machineId.
	 * It returns true when a new row was inserted or the stored date changed, and false when the
	 * date is the same as before.
	 */
	public boolean InsertIMGCount(HashMap<String, String> tmp) {
		boolean operated=false;
		String count = tmp.get("fri_count");
		String number = tmp.get("fri_num");
		String name = tmp.get("fri_name");
		String date = tmp.get("fri_date");
		String m_id = tmp.get("fri_machineId");

		// Is_Exist must run first: besides the yes/no answer, it loads the stored last_get of this
		// number into last_date, and setIMGcount compares the new date against it.
		if (Is_Exist(number)) {
			Log.e("has_inserted", "true" + last_date + date);
			operated = setIMGcount(number, name, count, date,
					m_id);
		} else {
			Log.e("has_inserted", "false" + last_date + m_id);
			insertNewShare(name, number, count, date, m_id); 
			operated = true;
		}
		return operated;
	}

	/**
	 * Updates every row with this user_number. It relies on last_date having been set by Is_Exist
	 * just before.
	 */
	private boolean setIMGcount(String bsq_num, String name, String b_Count,
			String date, String mid) {
		boolean operated;
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("user_name", name);
		// b_Count must be a decimal integer string, or Integer.valueOf throws before any update
		// runs.
		values.put("pic_count", Integer.valueOf(b_Count));
		values.put("last_get", date);
		values.put("machine_id", mid);
		// A changed date marks the row as new (has_new 1) and returns true. The same date clears
		// has_new and returns false, though the other fields are still rewritten. date must not be
		// null here.
		if (!date.equals(last_date)) {
			values.put("has_new", 1);
			sdb.update(TABLE_NAME, values, "user_number=?",
					new String[] { bsq_num });
			operated = true;
		} else {
			values.put("has_new", 0);
			sdb.update(TABLE_NAME, values, "user_number=?",
					new String[] { bsq_num });
			operated = false;
		}

		return operated;

	}

	/**
	 * A fresh share row always starts with has_new set through colum_name[2]. pic_count is stored
	 * as given, so the column's INTEGER affinity decides how it is kept.
	 */
	public void insertNewShare(String sharename, String bsq_num,
			String pic_count, String last_get, String machine_Id) {
		Log.e("sender_im", bsq_num + "!" + last_get);
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(colum_name[0], bsq_num);
		values.put(colum_name[1], sharename);
		values.put(colum_name[2], true);
		values.put("last_get", last_get);
		values.put("pic_count", pic_count);
		values.put("machine_id", machine_Id);
		sdb.insert(TABLE_NAME, null, values);

	}

	/**
	 * Marks the number as a friend. An existing row keeps its other columns and the result comes
	 * from setAsFriend. A new row is inserted and true is returned.
	 */
	public boolean insertNewFriend(String sharename, String bsq_num,
			String is_refused, String last_get) {
		boolean operated = true;
		if (Is_Exist(bsq_num)) {
			operated = setAsFriend(bsq_num, is_refused, sharename);
		}

		else {
			SQLiteDatabase sdb = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(colum_name[0], bsq_num);
			values.put(colum_name[1], sharename);
			values.put("is_friend", true);
			// Any value other than "0", including "1" or "", counts as refused. A null is_refused
			// throws here.
			if (is_refused.equals("0"))
				values.put("is_refused", 0);
			else
				values.put("is_refused", 1);
			values.put("last_get", last_get);
			sdb.insert(TABLE_NAME, null, values);
		}

		return operated;

	}
	
	/**
	 * Sets user_type on every row with this number. An empty type is stored as 0. Any exception is
	 * caught and reported as false.
	 */
	public boolean UpdateType(String pxqNum,String type){
		boolean operated=true;
		try {

			SQLiteDatabase sdb = this.getWritableDatabase();
			String sql = "select * from " + TABLE_NAME.trim()
					+ " where user_number=?";
			Cursor c = sdb.rawQuery(sql, new String[] { String.valueOf(pxqNum) });
			if (c.moveToFirst()) {
				do {
					String p_id = c.getString(c.getColumnIndex("_id"));
					ContentValues values = new ContentValues();
					if (type.equals("")) {
						Log.e("returnFriList","0");
						values.put("user_type", 0);
					}
					else {
						Log.e("returnFriList",type);
						values.put("user_type", type);
					}

					sdb.update(TABLE_NAME, values, "_id=?",
							new String[] { p_id });
					Log.e("returnFriList","success");
				} while (c.moveToNext());
			}
			c.close();

		}

		catch (Exception e) {
			Log.e("returnFriList","fail");
			operated = false;
		}

		return operated;
	}

	/**
	 * Updates each matching row by _id with the name, is_friend and the refused flag. Failures are
	 * caught and return false.
	 */
	private boolean setAsFriend(String pxqNum, String is_refused, String name) {
		boolean operated = true;
		try {

			SQLiteDatabase sdb = this.getWritableDatabase();
			String sql = "select * from " + TABLE_NAME.trim()
					+ " where user_number=?";
			Cursor c = sdb.rawQuery(sql, new String[] { String.valueOf(pxqNum) });
			if (c.moveToFirst()) {
				do {
					String p_id = c.getString(c.getColumnIndex("_id"));
					ContentValues values = new ContentValues();
					values.put(colum_name[1], name);
					values.put("is_friend", true);
					if (is_refused.equals("0"))
						values.put("is_refused", 0);
					else
						values.put("is_refused", 1);

					sdb.update(TABLE_NAME, values, "_id=?",
							new String[] { p_id });
				} while (c.moveToNext());
			}
			c.close();

		}

		catch (Exception e) {
			operated = false;
		}

		return operated;

	}

	/**
	 * Deletes every row with this number, one by one by _id. It does not check is_friend.
	 */
	public void DeleteFriend(String pxqNum) {
		SQLiteDatabase sdb = this.getWritableDatabase();
		String sql = "select * from " + TABLE_NAME.trim()
				+ " where user_number=?";
		Cursor c = sdb.rawQuery(sql, new String[] { String.valueOf(pxqNum) });
		if (c.moveToFirst()) {
			do {
				String p_id = c.getString(c.getColumnIndex("_id"));
				sdb.delete(TABLE_NAME, "_id=?", new String[] { p_id });
			} while (c.moveToNext());
		}
		c.close();
	}

	public void CheckRefused() {
		SQLiteDatabase sdb = this.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME.trim()
				+ " where is_friend='" + 1 + "'";
		Cursor c = sdb.rawQuery(sql, null);
		if (c.moveToFirst()) {
			while (c.moveToNext()) {
			}
		}
		c.close();
		// Closing here also closes the database for later calls on this helper, which then reopen
		// it through getReadableDatabase or getWritableDatabase.
		sdb.close();
	}

	/**
	 * Sets is_selected for every row with this number. A number with no row changes nothing.
	 */
	public void updateSelect(String num, int select) {
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_selected", select);
		sdb.update(TABLE_NAME, values, "user_number=?",
				new String[] { num });
	}

	public void ShieldFriend(String pxqNum) {
		Log.e("shield", pxqNum);
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_refused", 1);
		sdb.update(TABLE_NAME, values, "user_number=?",
				new String[] { pxqNum });
	}

	public void CancelShieldFriend(String number) {

		SQLiteDatabase sdb = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("is_refused", 0);
		sdb.update(TABLE_NAME, values, "user_number=?",
				new String[] { number });

	}

	public void setNewLabel(String f_Number, String name) {
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("has_new", 1);
		values.put("user_name", name);
		sdb.update(TABLE_NAME, values, "user_number=?",
				new String[] { f_Number });

	}

	public void cancleNewLabel(String f_Number) {
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("has_new", 0);
		sdb.update(TABLE_NAME, values, "user_number=?",
				new String[] { f_Number });
	}

	/**
	 * Removes every friend row. Before deleting each one, it returns its number and last_get so
	 * the caller can still act on them. Rows are deleted while the cursor that found them is still
	 * being read.
	 */
	public ArrayList<HashMap<String, String>> ClearFriend() {
		ArrayList<HashMap<String, String>> friend_list = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase sdb = this.getWritableDatabase();
		String sql = "select * from " + TABLE_NAME.trim()
				+ " where is_friend='" + 1 + "'";
		Cursor c = sdb.rawQuery(sql, null);
		if (c.moveToFirst()) {
			do {
				String p_id = c.getString(c.getColumnIndex("_id"));
				HashMap<String, String> tmp = new HashMap<String, String>();
				String number = c.getString(c.getColumnIndex("user_number"));
				tmp.put("number", number);
				String l_get = c.getString(c.getColumnIndex("last_get"));
				tmp.put("last_get", l_get);
				friend_list.add(tmp);
				sdb.delete(TABLE_NAME, "_id=?", new String[] { p_id });
			} while (c.moveToNext());
		}
		c.close();
		return friend_list;

	}

	/**
	 * Resets pic_count to 0 on every row. has_new and the other columns stay as they are.
	 */
	public void ClearLabel() {
		SQLiteDatabase sdb = this.getWritableDatabase();
		String sql = "select * from " + TABLE_NAME.trim();
		Cursor c = sdb.rawQuery(sql, null);
		if (c.moveToFirst()) {
			do {
				String p_id = c.getString(c.getColumnIndex("_id"));
				ContentValues values = new ContentValues();
				values.put("pic_count", 0);

				sdb.update(TABLE_NAME, values, "_id=?",
						new String[] { p_id });
			} while (c.moveToNext());
		}
		c.close();
	}

	public int getCount() { // 用sql语句得到未屏蔽的数据条数
		int total = 0;
		SQLiteDatabase sdb = this.getReadableDatabase();
		// is_refused is stored as 0 or 1, so '0' counts only rows that are not blocked.
		String sql = "select count(*) from recv_list where is_refused='0'";
		Cursor c = sdb.rawQuery(sql, null);
		if (c.moveToNext()) {
			total = c.getInt(0);
			Log.e("total", "" + total);
		}
		c.close();
		sdb.close();
		return total;
	}

	public ArrayList<HashMap<String, Object>> GetFriendList() {
		ArrayList<HashMap<String, Object>> user_list = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase sdb = this.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME.trim()
				+ " where is_friend='" + 1 + "'";
		Cursor c = sdb.rawQuery(sql, null);
		if (c.moveToFirst()) {
			do {
				HashMap<String, Object> tmp = new HashMap<String, Object>();
				// Overwritten below by the stored user_type.
				tmp.put("user_type", 0);
				String user_name = c.getString(c.getColumnIndex("user_name"));
				tmp.put("user_name", user_name);
				String user_number = c.getString(c
						.getColumnIndex("user_number"));
				tmp.put("user_number", user_number);
				String remark = c.getString(c.getColumnIndex("remark"));
				if (remark == null)
					remark = "";
				tmp.put("user_remark", remark);
				// This placeholder is overwritten below by the is_selected column as a String.
				// Readers of "select" therefore get a String, not an Integer.
				tmp.put("select", 0);
				String is_refused = c.getString(c.getColumnIndex("is_refused"));
				tmp.put("is_refused", is_refused);
				tmp.put("user_type", c.getInt(c.getColumnIndex("user_type")));
				tmp.put("select",  c.getString(c.getColumnIndex("is_selected")));
				Log.e("is_refused" + user_number, ""	+ c.getInt(c.getColumnIndex("user_type")));
				user_list.add(tmp);
			} while (c.moveToNext());
		}
		c.close();
		sdb.close();

		return user_list;

	}

	/**
	 * Lists senders with at least one picture who are not blocked. An empty list means no such
	 * row.
	 */
	public ArrayList<HashMap<String, Object>> GetSenderList() {
		ArrayList<HashMap<String, Object>> user_list = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase sdb = this.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME.trim()
				+ " where pic_count>'" + 0 + "'" + " and is_refused='" + 0 + "'";
		Cursor c = sdb.rawQuery(sql, null);

		if (c.moveToFirst()) {
			do {
				HashMap<String, Object> tmp = new HashMap<String, Object>();
				tmp.put("user_type", 0);
				String user_name = c.getString(c.getColumnIndex("user_name"));
				tmp.put("user_name", user_name);
				String user_number = c.getString(c
						.getColumnIndex("user_number"));

				tmp.put("user_number", user_number);

				String remark = c.getString(c.getColumnIndex("remark"));
				if (remark == null)
					remark = "";
				tmp.put("user_remark", remark);
				tmp.put("is_friend", c.getInt(c.getColumnIndex("is_friend")));
				tmp.put("has_new", c.getInt(c.getColumnIndex("has_new")));
				tmp.put("pic_count", c.getInt(c.getColumnIndex("pic_count")));
				String machine_id = c.getString(c.getColumnIndex("machine_id"));
				tmp.put("machine_id", machine_id);
				user_list.add(tmp);

			} while (c.moveToNext());
		}
		c.close();
		
		return user_list;

	}

	/**
	 * Returns the first row for this number. When there is no row, the map is empty, so callers
	 * must check for missing keys.
	 */
	public HashMap<String, Object> GetSenderList(String bsq_num) {
		HashMap<String, Object> tmp = new HashMap<String, Object>();
		SQLiteDatabase sdb = this.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME.trim()
				+ " where user_number=?";
		Cursor c = sdb.rawQuery(sql, new String[] { String.valueOf(bsq_num) });
		if (c.moveToFirst()) {
			tmp.put("user_type", 0);
			String user_name = c.getString(c.getColumnIndex("user_name"));
			tmp.put("user_name", user_name);
			String user_number = c.getString(c.getColumnIndex("user_number"));

			tmp.put("user_number", user_number);

			String remark = c.getString(c.getColumnIndex("remark"));
			if (remark == null)
				remark = "";
			tmp.put("user_remark", remark);
			tmp.put("is_friend", c.getInt(c.getColumnIndex("is_friend")));
			tmp.put("has_new", c.getInt(c.getColumnIndex("has_new")));
			tmp.put("pic_count", c.getInt(c.getColumnIndex("pic_count")));
			String machine_id = c.getString(c.getColumnIndex("machine_id"));
			tmp.put("machine_id", machine_id);

		}
		c.close();
		return tmp;

	}

	public void SetRemarkName(String bsq_num, String remark) {
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("remark", remark);
		sdb.update(TABLE_NAME, values, "user_number=?",
				new String[] { bsq_num });

	}

	/**
	 * A missing row, a null remark or any exception all give "".
	 */
	public String GetRemarkName(String bsq_num) {
		String re = "";
		try {
			SQLiteDatabase sdb = this.getReadableDatabase();
			String sql = "select * from " + TABLE_NAME.trim()
					+ " where user_number=?";
			Cursor c = sdb.rawQuery(sql, new String[] { String.valueOf(bsq_num) });
			if (c.moveToFirst()) {
				re = c.getString(c.getColumnIndex("remark"));

			}
			c.close();
			if (re == null)
				re = "";
		}

		catch (Exception e) {
			re = "";
		}
		return re;
	}

	/**
	 * Returns the is_friend column as text. A missing row, null or any exception gives "0".
	 */
	public String getFriendState(String bsq_num) {
		String re = "0";
		try {
			SQLiteDatabase sdb = this.getReadableDatabase();
			String sql = "select * from " + TABLE_NAME.trim()
					+ " where user_number=?";
			Cursor c = sdb.rawQuery(sql, new String[] { String.valueOf(bsq_num) });
			if (c.moveToFirst()) {
				re = c.getString(c.getColumnIndex("is_friend"));

			}
			c.close();
			if (re == null)
				re = "0";
		}

		catch (Exception e) {
			re = "0";
		}
		return re;

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Only oldVersion is checked, so each branch creates exactly the tables that did not yet
		// exist at that version. For example, going from 3 to 6 adds FlowSbPhotobase and
		// FlowHottestPhotobase. When adding a version, extend every branch.
		if (oldVersion < 3) {
			sqLiteDatabase.beginTransaction();
			try {
				FlowPhotobase flow = new FlowPhotobase(mContext);
				flow.onCreate(sqLiteDatabase);

				FlowSbPhotobase flow1 = new FlowSbPhotobase(mContext);
				flow1.onCreate(sqLiteDatabase);

				FlowHottestPhotobase flow2 = new FlowHottestPhotobase(mContext);
				flow2.onCreate(sqLiteDatabase);
				sqLiteDatabase.setTransactionSuccessful();
			} catch (Throwable e) {
				// Errors are logged, not rethrown. The transaction then rolls back, yet the open
				// still succeeds and the stored version still moves up.
				Log.e("Upgrading1-3", e.getMessage(), e);
			} finally {
				sqLiteDatabase.endTransaction();
			}

		} else if (oldVersion == 3) {
			sqLiteDatabase.beginTransaction();
			try {
				FlowSbPhotobase flow1 = new FlowSbPhotobase(mContext);
				flow1.onCreate(sqLiteDatabase);

				FlowHottestPhotobase flow2 = new FlowHottestPhotobase(mContext);
				flow2.onCreate(sqLiteDatabase);
				sqLiteDatabase.setTransactionSuccessful();
			} catch (Throwable e) {
				Log.e("Upgrading3-4", e.getMessage(), e);
			} finally {
				sqLiteDatabase.endTransaction();
			}

		} else if (oldVersion == 4 || oldVersion == 5) {
			sqLiteDatabase.beginTransaction();
			try {
				FlowHottestPhotobase flow2 = new FlowHottestPhotobase(mContext);
				flow2.onCreate(sqLiteDatabase);
				sqLiteDatabase.setTransactionSuccessful();
			} catch (Throwable e) {
				Log.e("Upgrading4-5", e.getMessage(), e);
			} finally {
				sqLiteDatabase.endTransaction();
			}

		}
	}
}

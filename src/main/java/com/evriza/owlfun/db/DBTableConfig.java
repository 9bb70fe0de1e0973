/*
 * Holds the database file name and schema version that all three helpers below pass to
 * SQLiteOpenHelper.
 */
package com.evriza.owlfun.db;

public class DBTableConfig {
	public static final String DATABASE_NAME = "sketch_bsq.db";
	public static int TABLE_VERSION = 6;

}

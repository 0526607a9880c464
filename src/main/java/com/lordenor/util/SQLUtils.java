package com.lordenor.util;

import android.database.sqlite.SQLiteDatabase;

public class SQLUtils {

	/**
	 * IF NOT EXISTS lets onUpgrade create its tables over a database that already holds some of
	 * them; onCreate starts from none, so it is unaffected.
	 */
	public static void createTable(SQLiteDatabase db, String table, String columnDefs) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columnDefs + ")");
	}
}

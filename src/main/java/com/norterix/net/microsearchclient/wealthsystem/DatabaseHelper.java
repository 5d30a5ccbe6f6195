/*
 * Gives access to sign.db and creates its one table the first time the database is made.
 */
package com.norterix.net.microsearchclient.wealthsystem;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 签到记录数据库：DBManager 按位置写入 PersonTable(date1, isselct, hasgit)
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "sign.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases that already exist.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps a rerun from failing when the table is already there.
		db.execSQL("CREATE TABLE IF NOT EXISTS PersonTable(date1 VARCHAR, isselct VARCHAR, hasgit VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

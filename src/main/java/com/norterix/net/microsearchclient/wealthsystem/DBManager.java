/*
 * Stores SignBean records in the SQLite table PersonTable through one writable database, opened in
 * the constructor and shared by every method until closeDB closes it. Booleans are written as
 * their string form and read back with Boolean.valueOf in query. The inserts use positional
 * VALUES, so the table must have exactly three columns in the order date, isselct, hasgit.
 */
package com.norterix.net.microsearchclient.wealthsystem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norterix.net.microsearchclient.wealthsystem.bean.SignBean;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DatabaseHelper helper;
	private SQLiteDatabase db;
	
	public DBManager(Context context) {
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
	}
	
	public void add(List<SignBean> persons) {
		// All rows go into one transaction, so they commit together; if any insert throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back every row.
		db.beginTransaction();
		try {
			for (SignBean person : persons) {
				db.execSQL("INSERT INTO PersonTable VALUES(?, ?,?)", new Object[]{person.date,person.isselct+"",person.hasgit+""});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void addOne(SignBean person) {
		db.beginTransaction();
		try {
			db.execSQL("INSERT INTO PersonTable VALUES(?, ?,?)", new Object[]{person.date,person.isselct+"",person.hasgit+""});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	public void updateAge(SignBean person) {
		ContentValues cv = new ContentValues();
		cv.put("isselct", person.isselct+"");
		db.update("PersonTable", cv, "isselct = ?", new String[]{person.isselct+""});
	}
	
	public void deleteOldPerson(SignBean person) {
		// String.valueOf gives "true" or "false", the same text the inserts store, so this removes
		// every row sharing the bean's flag, not just one.
		db.delete("PersonTable", "isselct= ?", new String[]{String.valueOf(person.isselct)});
	}
	
	public List<SignBean> query() {
		ArrayList<SignBean> persons = new ArrayList<>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			SignBean person = new SignBean();
			person.date = c.getString(c.getColumnIndex("date1"));
			// Boolean.valueOf yields true only for the text "true" (any case); any other text or a
			// null column gives false.
			person.isselct = Boolean.valueOf(c.getString(c.getColumnIndex("isselct")));
			person.hasgit = Boolean.valueOf(c.getString(c.getColumnIndex("hasgit")));
			persons.add(person);
		}
		c.close();
		return persons;
	}
	
	/**
	 * query all persons, return cursor
	 * @return    Cursor
	 */
	public Cursor queryTheCursor() {
		// The caller owns the returned cursor and must close it, as query does.
		Cursor c = db.rawQuery("SELECT * FROM PersonTable", null);
		return c;
	}
	
	/**
	 * close database
	 */
	public void closeDB() {
		db.close();
	}
}

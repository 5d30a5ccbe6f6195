/*
 * Stores and reads ad messages in the ad_data table of the database ChatDBHelper opens, keyed by
 * user_id and hospital_id. One shared instance holds a single SQLiteDatabase field. Every public
 * method calls open() to get a writable handle, runs its query or write, and then calls close() in
 * a finally block, so no handle stays open between calls. Reads turn each row into a HashMap keyed
 * by column names, using the ChatDBConstant names where they exist. State values link the methods:
 * setRead writes "1", while getUnreadCount and getUnreadMessage select "2".
 */
package com.norterix.net.microsearchclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calreto.tools.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ADImageViewDBUtil {

	/**
	 * Created lazily by getInstance; the Context from the first call is kept in this static field
	 * and any later Context argument is ignored.
	 */
	private static ADImageViewDBUtil instance;
	private final Context context;
	/**
	 * Shared by every method; open() replaces it whenever it is null or already closed, so a
	 * handle is not reused after close() has run.
	 */
	private SQLiteDatabase db;

	private ADImageViewDBUtil(Context context) {
		this.context = context;
	}

	/**
	 * synchronized so that two concurrent first calls cannot build two instances.
	 */
	public static synchronized ADImageViewDBUtil getInstance(Context c) {
		if (instance == null) {
			instance = new ADImageViewDBUtil(c);
		}
		return instance;
	}

	/**
	 * Builds a new ChatDBHelper each time a handle is needed; getWritableDatabase creates or
	 * upgrades the schema on the way. A handle that is still open is left alone, so calling open()
	 * twice without close() does nothing the second time.
	 */
	public void open() {
		if (db == null) {
			db = new ChatDBHelper(context).getWritableDatabase();
		} else {
			if (!db.isOpen()) {
				db = new ChatDBHelper(context).getWritableDatabase();
			}
		}
	}

	/**
	 * The isOpen check makes a second call a no-op.
	 */
	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Returns one entry per hospital that this user has rows for, ordered by date_time, newest
	 * first.
	 */
	public ArrayList<HashMap<String, Object>> getMessageList(String user_id) {
		open();
		// COUNT(hospital_id) skips rows whose hospital_id is null. Its result becomes the LIMIT
		// below: for 5 rows over 2 hospitals, count is "5", and LIMIT 5 lets both groups through.
		// A user with no rows gives "0", and LIMIT 0 returns an empty list.
		String count_query = "SELECT COUNT(hospital_id) FROM ad_data WHERE user_id=?";
		Cursor countCursor = db.rawQuery(count_query, new String[] { user_id });
		// An aggregate without GROUP BY returns exactly one row, so moveToFirst finds it even when
		// the user has no rows.
		countCursor.moveToFirst();
		String count = countCursor.getString(0);
		// Like the count, this query is filtered by user, so one row per hospital_id of this user
		// appears. Column values of a grouped row come from an arbitrary row of its group.
		String query = "SELECT * FROM ad_data WHERE user_id=? GROUP BY hospital_id ORDER BY date_time DESC LIMIT " + count + ";";
		Cursor cursor = db.rawQuery(query, new String[] { user_id });
		ArrayList<HashMap<String, Object>> messages = new ArrayList<HashMap<String, Object>>();
		try {
			while (cursor.moveToNext()) {
				HashMap<String, Object> msg = new HashMap<String, Object>();
				String _id = cursor.getString(cursor.getColumnIndex("_id"));
				String msg_id = cursor.getString(cursor.getColumnIndex(ChatDBConstant.MSG_ID));
				String msg_type = cursor.getString(cursor.getColumnIndex(ChatDBConstant.MSG_TYPE));
				String message = cursor.getString(cursor.getColumnIndex(ChatDBConstant.MESSAGE));
				String hospital_id = cursor.getString(cursor.getColumnIndex("hospital_id"));
				String hospital_name = cursor.getString(cursor.getColumnIndex("hospital_name"));
				String photo = cursor.getString(cursor.getColumnIndex("photo"));
				String hospital_logo = cursor.getString(cursor.getColumnIndex("hospital_logo"));
				String who = cursor.getString(cursor.getColumnIndex(ChatDBConstant.WHO));
				String state = cursor.getString(cursor.getColumnIndex(ChatDBConstant.STATE));
				String date_time = cursor.getString(cursor.getColumnIndex("date_time"));
				msg.put("_id", _id);
				msg.put(ChatDBConstant.MSG_ID, msg_id);
				msg.put(ChatDBConstant.MSG_TYPE, msg_type);
				msg.put(ChatDBConstant.MESSAGE, message);
				msg.put("hospital_id", hospital_id);
				msg.put("hospital_name", hospital_name);
				msg.put("photo", photo);
				msg.put("hospital_logo", hospital_logo);
				msg.put(ChatDBConstant.WHO, who);
				msg.put(ChatDBConstant.STATE, state);
				msg.put("date_time", date_time);

				messages.add(msg);
			}

		} finally {
			// Both cursors are closed before close() releases the shared database.
			countCursor.close();
			cursor.close();
			close();
		}

		return messages;
	}

	/**
	 * Returns the whole conversation between one user and one hospital, oldest first. addMessage
	 * writes date_time as millisecond strings of equal length, so text order matches time order,
	 * for example "1699999999999" before "1700000000000".
	 */
	public ArrayList<HashMap<String, Object>> getChatList(String user_id, String hospitalID) {
		open();
		String sql = "SELECT * FROM ad_data WHERE user_id=? AND hospital_id=? ORDER BY date_time ASC;";
		Cursor cursor = db.rawQuery(sql, new String[] { user_id, hospitalID });
		ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
		try {
			while (cursor.moveToNext()) {
				HashMap<String, Object> msg = new HashMap<String, Object>();
				String _id = cursor.getString(cursor.getColumnIndex("_id"));
				String msg_id = cursor.getString(cursor.getColumnIndex(ChatDBConstant.MSG_ID));
				String msg_type = cursor.getString(cursor.getColumnIndex(ChatDBConstant.MSG_TYPE));
				String message = cursor.getString(cursor.getColumnIndex(ChatDBConstant.MESSAGE));
				String hospital_name = cursor.getString(cursor.getColumnIndex("hospital_name"));
				String photo = cursor.getString(cursor.getColumnIndex("photo"));
				String hospital_logo = cursor.getString(cursor.getColumnIndex("hospital_logo"));
				String who = cursor.getString(cursor.getColumnIndex(ChatDBConstant.WHO));
				String state = cursor.getString(cursor.getColumnIndex(ChatDBConstant.STATE));
				String date_time = cursor.getString(cursor.getColumnIndex("date_time"));
				String cache = cursor.getString(cursor.getColumnIndex("cache"));
				msg.put("_id", _id);
				msg.put(ChatDBConstant.MSG_ID, msg_id);
				msg.put(ChatDBConstant.MSG_TYPE, msg_type);
				msg.put(ChatDBConstant.MESSAGE, message);
				// Taken from the argument rather than the cursor; the WHERE clause makes the two
				// equal.
				msg.put("hospital_id", hospitalID);
				msg.put("hospital_name", hospital_name);
				msg.put("photo", photo);
				msg.put("hospital_logo", hospital_logo);
				msg.put(ChatDBConstant.WHO, who);
				msg.put(ChatDBConstant.STATE, state);
				msg.put("date_time", date_time);
				msg.put("cache", cache);

				chatList.add(msg);
			}

		} finally {
			cursor.close();
			close();
		}
		return chatList;
	}

	/**
	 * Inserts one row built from the map and returns the new row id, or -1 if
	 * SQLiteDatabase.insert fails. Map keys not listed below are ignored.
	 */
	@SuppressWarnings("unchecked")
	public long addMessage(HashMap<String, Object> map) {
		ContentValues values = new ContentValues();
		long result;
		open();
		try {
			values.put("user_id", DataUtils.getString(map, "user_id"));
			values.put(ChatDBConstant.MSG_ID, DataUtils.getString(map, ChatDBConstant.MSG_ID));
			values.put(ChatDBConstant.MSG_TYPE, DataUtils.getString(map, ChatDBConstant.MSG_TYPE));
			values.put(ChatDBConstant.MESSAGE, DataUtils.getString(map, ChatDBConstant.MESSAGE));
			values.put("hospital_id", DataUtils.getString(map, "hospital_id"));
			values.put("hospital_name", DataUtils.getString(map, "hospital_name"));
			values.put("photo", DataUtils.getString(map, "photo"));
			values.put("hospital_logo", DataUtils.getString(map, "hospital_logo"));
			values.put(ChatDBConstant.WHO, DataUtils.getString(map, ChatDBConstant.WHO));
			values.put(ChatDBConstant.STATE, DataUtils.getString(map, ChatDBConstant.STATE));
			values.put("cache", DataUtils.getString(map, "cache"));
			// Any date_time in the map is replaced by the current time in milliseconds, stored as
			// text; the read methods sort on this text.
			values.put("date_time", System.currentTimeMillis() + "");
			result = db.insert("ad_data", null, values);
		} finally {
			close();
		}
		return result;
	}

	/**
	 * Counts rows across all users whose state is "2", the value getUnreadMessage selects.
	 * getCount() alone gives the result; moveToFirst does not affect it.
	 */
	public int getUnreadCount() {
		open();
		String sql = "SELECT * FROM ad_data WHERE " + ChatDBConstant.STATE + "=?";
		Cursor cursor = db.rawQuery(sql, new String[] { "2" });
		int count = 0;
		try {
			cursor.moveToFirst();
			count = cursor.getCount();
		} finally {
			cursor.close();
			close();
		}
		return count;
	}

	/**
	 * Sets every row of this user and hospital to state "1". Since getUnreadCount and
	 * getUnreadMessage select "2", those rows drop out of both.
	 */
	public void setRead(String user_id, String hospital_id) {
		open();
		try {
			ContentValues values = new ContentValues();
			values.put(ChatDBConstant.STATE, "1");
			db.update("ad_data", values, "user_id=? AND hospital_id=?", new String[] { user_id, hospital_id });
		} finally {
			close();
		}
	}

	/**
	 * Returns this user's rows from one hospital whose state is "2", oldest first.
	 */
	public ArrayList<HashMap<String, Object>> getUnreadMessage(String user_id, String hospitalID) {
		open();
		String sql = "SELECT * FROM ad_data WHERE user_id=? AND hospital_id=? AND " + ChatDBConstant.STATE + "=? ORDER BY date_time ASC;";
		// Filters on state "2" here, the value getUnreadCount counts.
		Cursor cursor = db.rawQuery(sql, new String[] { user_id, hospitalID, "2" });
		ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
		try {
			while (cursor.moveToNext()) {
				HashMap<String, Object> msg = new HashMap<String, Object>();
				String _id = cursor.getString(cursor.getColumnIndex("_id"));
				String msg_id = cursor.getString(cursor.getColumnIndex(ChatDBConstant.MSG_ID));
				String msg_type = cursor.getString(cursor.getColumnIndex(ChatDBConstant.MSG_TYPE));
				String message = cursor.getString(cursor.getColumnIndex(ChatDBConstant.MESSAGE));
				String hospital_name = cursor.getString(cursor.getColumnIndex("hospital_name"));
				String photo = cursor.getString(cursor.getColumnIndex("photo"));
				String hospital_logo = cursor.getString(cursor.getColumnIndex("hospital_logo"));
				String who = cursor.getString(cursor.getColumnIndex(ChatDBConstant.WHO));
				String state = cursor.getString(cursor.getColumnIndex(ChatDBConstant.STATE));
				String date_time = cursor.getString(cursor.getColumnIndex("date_time"));
				msg.put("_id", _id);
				msg.put(ChatDBConstant.MSG_ID, msg_id);
				msg.put(ChatDBConstant.MSG_TYPE, msg_type);
				msg.put(ChatDBConstant.MESSAGE, message);
				msg.put("hospital_id", hospitalID);
				msg.put("photo", photo);
				msg.put("hospital_logo", hospital_logo);
				msg.put(ChatDBConstant.WHO, who);
				msg.put(ChatDBConstant.STATE, state);
				msg.put("date_time", date_time);

				chatList.add(msg);
			}

		} finally {
			cursor.close();
			close();
		}
		return chatList;
	}

	/**
	 * Changes the state of the row whose _id matches. An id that matches nothing updates zero rows
	 * and raises no error.
	 */
	public void updateState(String id, String state) {
		open();

		try {
			ContentValues values = new ContentValues();
			values.put(ChatDBConstant.STATE, state);
			db.update("ad_data", values, "_id = ?", new String[] { id });
		} finally {
			close();
		}
	}

	/**
	 * Removes this user's whole conversation with one hospital, rows of every state included.
	 */
	public void deleteRecord(String userID,String hospatilID){
		open();

		try {
			db.delete("ad_data", "user_id = ? and hospital_id = ?", new String[] { userID,hospatilID });
		} finally {
			close();
		}
	}
}

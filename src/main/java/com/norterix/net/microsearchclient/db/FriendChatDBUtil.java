package com.norterix.net.microsearchclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calreto.tools.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide single instance that manages the friend_chat table through ChatDBHelper. Every
 * method opens the database and closes it before returning, so calls on different threads can
 * close the connection while another call is using it.
 */
public class FriendChatDBUtil {
	private final Context context;
	private SQLiteDatabase db;

	private FriendChatDBUtil(Context context) {
		this.context = context;
	}

	private static FriendChatDBUtil instance;

	/**
	 * The Context passed on the first call is kept for the life of the process; later callers'
	 * contexts are ignored.
	 */
	public static synchronized FriendChatDBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new FriendChatDBUtil(context);
		}
		return instance;
	}

	public void open() {
		// A closed handle is replaced with a fresh writable database.
		if (db == null) {
			ChatDBHelper helper = new ChatDBHelper(context);
			db = helper.getWritableDatabase();
		} else {
			if (!db.isOpen()) {
				ChatDBHelper helper = new ChatDBHelper(context);
				db = helper.getWritableDatabase();
			}
		}
	}

	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/** 根据用户登陆id得到所有聊天好友 */
	public ArrayList<HashMap<String, Object>> getMessageList(String userID) {
		open();
		// The count of this user's rows is used only as a LIMIT for the second query. Like the
		// count, that query is filtered by user_id. With 5 rows for this user, at most 5 groups
		// come back.
		String sql = "SELECT COUNT(friend_id) "
				+ "FROM friend_chat WHERE user_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { userID });
		cursor.moveToFirst();
		String count = cursor.getString(0);
		// Each row is one per friend_id. Which row SQLite keeps for each friend under GROUP BY is
		// not set by the ORDER BY clause.
		String sql2 = "SELECT * FROM friend_chat WHERE user_id=? GROUP BY friend_id ORDER BY date_time DESC LIMIT "
				+ count + ";";
		Cursor cursor2 = db.rawQuery(sql2, new String[] { userID });
		ArrayList<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
		try {
			while (cursor2.moveToNext()) {
				HashMap<String, Object> infoMap = new HashMap<String, Object>();

				String _id = cursor2.getString(cursor2.getColumnIndex("_id"));
				String msg_id = cursor2.getString(cursor2
						.getColumnIndex("msg_id"));
				String msg_type = cursor2.getString(cursor2
						.getColumnIndex("msg_type"));
				String message = cursor2.getString(cursor2
						.getColumnIndex("message"));
				String account = cursor2.getString(cursor2
						.getColumnIndex("account"));
				String friend_id = cursor2.getString(cursor2
						.getColumnIndex("friend_id"));
				String friend_name = cursor2.getString(cursor2
						.getColumnIndex("friend_name"));
				String sender_thumb = cursor2.getString(cursor2
						.getColumnIndex("sender_thumb"));
				String who = cursor2.getString(cursor2.getColumnIndex("who"));
				String state = cursor2
						.getString(cursor2.getColumnIndex("state"));
				String date_time = cursor2.getString(cursor2
						.getColumnIndex("date_time"));

				infoMap.put("_id", _id);
				infoMap.put("msg_id", msg_id);
				infoMap.put("msg_type", msg_type);
				infoMap.put("message", message);
				infoMap.put("account", account);
				infoMap.put("friend_id", friend_id);
				infoMap.put("friend_name", friend_name);
				infoMap.put("sender_thumb", sender_thumb);
				infoMap.put("who", who);
				infoMap.put("state", state);
				infoMap.put("date_time", date_time);

				results.add(infoMap);
			}

			return results;
		} finally {
			cursor.close();
			cursor2.close();
			close();
		}
	}

	/** 聊天列表，userID为登陆账户id,friendID为聊天好友id */
	@SuppressWarnings("static-access")
	public ArrayList<HashMap<String, Object>> getChatList(String userID,
			String friendID) {
		open();
		String sql = "SELECT * FROM friend_chat "
				+ "WHERE user_id=? AND friend_id=? ORDER BY _id ASC;";
		Cursor cursor = db.rawQuery(sql, new String[] { userID, friendID });
		ArrayList<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
		try {
			while (cursor.moveToNext()) {
				HashMap<String, Object> infoMap = new HashMap<String, Object>();

				String _id = cursor.getString(cursor.getColumnIndex("_id"));
				String msg_id = cursor
						.getString(cursor.getColumnIndex("msg_id"));
				String msg_type = cursor.getString(cursor
						.getColumnIndex("msg_type"));
				String message = cursor.getString(cursor
						.getColumnIndex("message"));
				String account = cursor.getString(cursor
						.getColumnIndex("account"));
				// The value read here is discarded; the map takes friendID from the argument
				// instead.
				cursor.getString(cursor.getColumnIndex("friend_id"));
				String friend_name = cursor.getString(cursor
						.getColumnIndex("friend_name"));
				String sender_thumb = cursor.getString(cursor
						.getColumnIndex("sender_thumb"));
				String who = cursor.getString(cursor.getColumnIndex("who"));
				String state = cursor
						.getString(cursor.getColumnIndex("state"));
				String date_time = cursor.getString(cursor
						.getColumnIndex("date_time"));
				String cache = cursor.getString(cursor.getColumnIndex("cache"));

				infoMap.put("_id", _id);
				infoMap.put("msg_id", msg_id);
				infoMap.put("msg_type", msg_type);
				infoMap.put("message", message);
				infoMap.put("account", account);
				infoMap.put("friend_id", friendID);
				infoMap.put("friend_name", friend_name);
				infoMap.put("sender_thumb", sender_thumb);
				infoMap.put("who", who);
				infoMap.put("state", state);
				infoMap.put("date_time", date_time);
				infoMap.put("cache", cache);

				results.add(infoMap);
			}

			return results;
		} finally {
			cursor.close();
			close();
		}
	}

	/** 添加一条聊天记录 */
	public long addMessage(HashMap<String, Object> info) {
		ContentValues cv = new ContentValues();
		open();
		try {
			cv.put("user_id", DataUtils.getString(info, "user_id"));
			cv.put("msg_id", DataUtils.getString(info, "msg_id"));
			cv.put("msg_type", DataUtils.getString(info, "msg_type"));
			cv.put("message", DataUtils.getString(info, "message"));
			cv.put("account", DataUtils.getString(info, "account"));
			cv.put("friend_id", DataUtils.getString(info, "friend_id"));
			cv.put("friend_name", DataUtils.getString(info, "friend_name"));
			cv.put("sender_thumb", DataUtils.getString(info, "sender_thumb"));
			cv.put("who", DataUtils.getString(info, "who"));
			cv.put("state", DataUtils.getString(info, "state"));
			cv.put("cache", DataUtils.getString(info, "cache"));
			// The value stored in date_time comes from the caller's "add_time" key.
			cv.put("date_time", DataUtils.getString(info, "add_time"));
			return db.insert("friend_chat", null, cv);
		} finally {
			close();
		}
	}

	/** 得到所有未读 */
	public int getUnreadCount() {
		open();
		String sql = "SELECT * FROM friend_chat WHERE state=?";
		// This counts rows with state "2" across all users, the value the per-user unread queries
		// look for; setRead writes "1".
		Cursor cursor = db.rawQuery(sql, new String[] { "2" });
		try {
			cursor.moveToFirst();
			int count = cursor.getCount();
			return count;
		} finally {
			cursor.close();
			close();
		}
	}

	/** 得到某用户未读信息数目 */
	public int getMessageUnreadCountfriend(String userID) {
		open();
		try {
			Cursor cur = db.query("friend_chat", null, "user_id= ? and state= "
					+ " ?", new String[] { userID, "2" }, null, null, null);
			// This cursor is never closed.
			if (cur != null && cur.getCount() > 0) {
				return cur.getCount();
			} else {
				return 0;
			}
		} finally {
			close();
		}
	}

	/** 设置聊天状态已读 */
	public void setRead(String userID, String member) {
		open();
		try {
			ContentValues cv = new ContentValues();
			// Marks every message in this conversation with state "1".
			cv.put("state", "1");
			db.update("friend_chat", cv, "user_id=? AND " + "friend_id=?",
					new String[] { userID, member });
		} finally {
			close();
		}
	}

	/** 获取到某个好友的全部未读消息 */
	public ArrayList<HashMap<String, Object>> getUnreadMessage(String userID,
			String friendID) {
		open();
		String sql = "SELECT * FROM friend_chat " + "WHERE user_id=? AND "
				+ "friend_id=? AND state=? ORDER BY date_time ASC;";
		Cursor cursor = db.rawQuery(sql, new String[] { userID, friendID, "2" });
		ArrayList<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
		try {
			while (cursor.moveToNext()) {
				HashMap<String, Object> infoMap = new HashMap<String, Object>();

				String _id = cursor.getString(cursor.getColumnIndex("_id"));
				String msg_id = cursor
						.getString(cursor.getColumnIndex("msg_id"));
				String msg_type = cursor.getString(cursor
						.getColumnIndex("msg_type"));
				String message = cursor.getString(cursor
						.getColumnIndex("message"));
				String account = cursor.getString(cursor
						.getColumnIndex("account"));
				cursor.getString(cursor.getColumnIndex("friend_id"));
				String friend_name = cursor.getString(cursor
						.getColumnIndex("friend_name"));
				String sender_thumb = cursor.getString(cursor
						.getColumnIndex("sender_thumb"));
				String who = cursor.getString(cursor.getColumnIndex("who"));
				String state = cursor
						.getString(cursor.getColumnIndex("state"));
				String date_time = cursor.getString(cursor
						.getColumnIndex("date_time"));

				infoMap.put("_id", _id);
				infoMap.put("msg_id", msg_id);
				infoMap.put("msg_type", msg_type);
				infoMap.put("message", message);
				infoMap.put("account", account);
				infoMap.put("friend_id", friendID);
				infoMap.put("friend_name", friend_name);
				infoMap.put("sender_thumb", sender_thumb);
				infoMap.put("who", who);
				infoMap.put("state", state);
				infoMap.put("date_time", date_time);

				results.add(infoMap);
			}

			return results;
		} finally {
			cursor.close();
			close();
		}
	}

	/** 更新已读 */
	public void updateState(String msgID, String state) {
		open();
		try {
			ContentValues cv = new ContentValues();
			cv.put("state", state);
			// The match is on the local _id, not on msg_id.
			db.update("friend_chat", cv, "_id = ?", new String[] { msgID });
		} finally {
			close();
		}

	}

	/** 删除消息 */
	public void deleteOneMsg(String msgID) {
		open();
		try {
			db.delete("friend_chat", "_id = ?", new String[] { msgID });
		} finally {
			close();
		}

	}

	/** 清空当前联系记录 */
	public void deleteRecord(String userID, String friendID) {
		open();
		try {
			db.delete("friend_chat", "user_id = ? and friend_id = ?",
					new String[] { userID, friendID });
		} finally {
			close();
		}

	}

}

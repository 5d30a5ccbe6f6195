/*
 * Provides one process-wide helper that reads the group chat message table through the database
 * handle supplied by XutilsDB. searchNewMessage calls Open(), runs its query and closes the handle
 * in a finally block, so every call begins by fetching the handle again.
 */
package com.norterix.net.microsearchclient.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据管理工具类
 */
public class GroupChatDBUtil {
	/**
	 * Holds the context from the first getGroupChatDBUtil call; later calls with another context
	 * do not replace it.
	 */
	private Context mContext;
	//数据库操作对象
	private SQLiteDatabase db;
	private XutilsDB mXutilsDB;
	//数据库工具类
	private static volatile GroupChatDBUtil mGroupChatDBUtil = null;

	private GroupChatDBUtil() {

	}

	private GroupChatDBUtil(Context context) {
		this.mContext = context;
	}
	/**
	 * Double-checked locking on the volatile field creates the instance once, even when several
	 * threads call at the same time.
	 */
	public static GroupChatDBUtil getGroupChatDBUtil(Context context) {
		if (mGroupChatDBUtil == null) {
			synchronized (GroupChatDBUtil.class) {
				if (mGroupChatDBUtil == null) {
					mGroupChatDBUtil = new GroupChatDBUtil(context);
				}
			}
		}
		return mGroupChatDBUtil;
	}

	/**
	 * 打开数据库
	 */
	public void Open() {
		// Fetches a new handle when none is held or the held one was closed; an open handle is
		// reused.
		if (db == null) {
			db =XutilsDB.getInstance(mContext).getDatabase();
		} else {
			if (!db.isOpen()) {
				db = XutilsDB.getInstance(mContext).getDatabase();
			}
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * 查询最新消息
	 */
	public synchronized ArrayList<HashMap<String, Object>> searchNewMessage() {
		// 获取消息列表
		ArrayList<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
		Open();
		Cursor cursor = null;
		// Grouping by room_id with max(add_time) yields one row per room. SQLite fills the bare
		// columns from the row holding the latest add_time, so names and picture come from each
		// room's newest message, and rooms are sorted newest first.
		String tableName = "com_norterix_net_microsearchclient_groupchat_entity_GroupMassegeEntity";
		// table names cannot be bound as parameters
		String sql = "select * , max(add_time) from " + tableName
				+ " where member_id=? group by room_id order by max(add_time) desc";
		// Read from preferences "CalreTo" under key "member_ids" and bound as the query's single
		// argument.
		String member_id = FDSharedPreferencesUtil.get(mContext,
				"CalreTo", "member_ids");
		String[] values = new String[] { member_id };
		cursor = db.rawQuery(sql, values);
		try {
			// Any exception while reading rows is swallowed, so the list holds only the rows read
			// before it.
			while (cursor.moveToNext()) {
				HashMap<String, Object> infoMap = new HashMap<String, Object>();
				String room_id = cursor.getString(cursor
						.getColumnIndex("room_id"));
				String room_name = cursor.getString(cursor
						.getColumnIndex("room_name"));
				String group_name = cursor.getString(cursor
						.getColumnIndex("standby1"));
				String head_portrait = cursor.getString(cursor
						.getColumnIndex("standby3"));

				infoMap.put("room_id", room_id);
				infoMap.put("room_name", room_name);
				infoMap.put("group_name", group_name);
				infoMap.put("head_portrait", head_portrait);
				results.add(infoMap);
			}
		} catch (Exception e) {

		} finally {
			// Closing the shared handle here means the next call's Open() must fetch it again.
			cursor.close();
			close();
		}
		return results;
	}
}

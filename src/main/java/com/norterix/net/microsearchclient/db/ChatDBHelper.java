/*
 * Opens the local message.db SQLite database and keeps its five tables in place: _doc, _message,
 * friend_chat, service_chat and ad_data. onCreate creates any missing table. onUpgrade runs when
 * VERSION is higher than the stored version; it calls onCreate and then adds each listed column
 * that a table lacks, using the name lists that initTableAndColumn fills. tableNames and
 * tableColumns are parallel lists matched by index. Upgrades only add tables and columns; existing
 * rows and columns are kept.
 */
package com.norterix.net.microsearchclient.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatDBHelper extends SQLiteOpenHelper {

	private static final String NAME = "message.db";

	/**
	 * Raising this number makes the next getWritableDatabase or getReadableDatabase call on an
	 * older database run onUpgrade, which is how a new column reaches existing installs.
	 */
	private static final int VERSION = 5;

	Context mContext;
	private String[] _docs;
	private String[] _messages;
	private String[] ad_datas;
	private String[] friend_chats;
	private String[] service_chats;
	/**
	 * Parallel to tableColumns: entry i names the table whose expected columns are tableColumns
	 * entry i. Only initTableAndColumn fills the two lists.
	 */
	ArrayList<String> tableNames = new ArrayList<String>();
	ArrayList<String[]> tableColumns = new ArrayList<String[]>();

	public ChatDBHelper(Context context) {
		super(context, NAME, null, VERSION);
		this.mContext = context;
	}

	/**
	 * Runs on a fresh install and from onUpgrade. Every table uses IF NOT EXISTS, so running it against an
	 * existing database is harmless.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		StringBuilder createUserTableStr = new StringBuilder();
		// Every _doc column is text and the table has no key; _message below is the only table
		// keyed on ChatDBConstant.ID.
		createUserTableStr.append("create table IF NOT EXISTS ").append(ChatDBConstant.DOC_TABLE).append("( ").append(ChatDBConstant.DOC_ID).append(" text, ").append(ChatDBConstant.DOC_TYPE).append(" text, ").append(ChatDBConstant.DOC_NAME).append(" text, ").append(ChatDBConstant.DOC_HEAD).append(" text, ").append(ChatDBConstant.UPDATE_TIME).append(" text, ").append(ChatDBConstant.MEMBER_ID).append(" text );");
		StringBuilder createMessageTableStr = new StringBuilder();
		createMessageTableStr.append("create table IF NOT EXISTS ").append(ChatDBConstant.MESSAGE_TABLE).append("(").append(ChatDBConstant.MSG_ID).append(" text, ").append(ChatDBConstant.MSG_TYPE).append(" text, ").append(ChatDBConstant.DOC_ID).append(" text, ").append(ChatDBConstant.DOC_TYPE).append(" text, ").append(ChatDBConstant.MESSAGE).append(" text, ").append(ChatDBConstant.ACCOUNT).append(" text, ").append(ChatDBConstant.PIC).append(" text, ").append(ChatDBConstant.SENDER_THUMB).append(" text, ").append(ChatDBConstant.VOICE).append(" text, ").append(ChatDBConstant.TITLE).append(" text, ").append(ChatDBConstant.ADD_TIME).append(" text, ").append(ChatDBConstant.MEMBER_ID).append(" text, ").append(ChatDBConstant.STATE).append(" text, ").append(ChatDBConstant.WHO).append(" text, ").append(ChatDBConstant.ADMIN_ID).append(" text, ").append(ChatDBConstant.ID).append(" Integer primary key autoincrement );");

		db.execSQL(createUserTableStr.toString());
		db.execSQL(createMessageTableStr.toString());

		String chat = "CREATE TABLE IF NOT EXISTS friend_chat(_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,msg_id TEXT,msg_type TEXT,message TEXT,account TEXT,cache TEXT,friend_id TEXT,friend_name TEXT,sender_thumb TEXT,who TEXT,state TEXT,date_time TEXT);";
		db.execSQL(chat);

		String service_chat = "CREATE TABLE IF NOT EXISTS service_chat(_id INTEGER PRIMARY KEY AUTOINCREMENT,hospital_id TEXT,user_id TEXT,msg_id TEXT,msg_type TEXT,message TEXT,account TEXT,cache TEXT,hospital_name TEXT,hospital_logo TEXT,who TEXT,state TEXT,date_time TEXT);";
		db.execSQL(service_chat);

		// ad_data is the table that ADImageViewDBUtil reads and writes; updateState matches on its
		// autoincrement _id.
		String ad_data = "CREATE TABLE IF NOT EXISTS ad_data(_id INTEGER PRIMARY KEY AUTOINCREMENT,hospital_id TEXT,user_id TEXT,msg_id TEXT,msg_type TEXT,message TEXT,account TEXT,cache TEXT,hospital_name TEXT,hospital_logo TEXT,who TEXT,photo TEXT,state TEXT,date_time TEXT);";
		db.execSQL(ad_data);
	}

	/**
	 * Creates missing tables through onCreate and adds missing columns as TEXT. It never drops
	 * or renames columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldr, int newr) {
		// The lists are appended to, so a second call on the same helper would list each table
		// twice; the repeated pass would find every column present and add nothing.
		initTableAndColumn();
		if (oldr < newr) {
			// Creates tables that did not exist at the old version and leaves existing ones
			// untouched, which is why the column pass follows. If ad_data exists without a photo
			// column, onCreate skips it, and the loop then runs alter table ad_data add photo TEXT
			// default ''.
			onCreate(db);
			for (int i = 0; i < tableNames.size(); i++) {
				if (tableIsExist(db, tableNames.get(i))) {
					upDatabaseTable(db, tableNames.get(i), tableColumns.get(i));
				}
			}
		}
	}

	/**
	 * The chat-table lists leave out _id, which each of those tables gets when it is created. The
	 * _message list includes ID, which already exists after creation, so it is never added.
	 */
	void initTableAndColumn() {
		_docs = new String[] { ChatDBConstant.DOC_ID, ChatDBConstant.DOC_TYPE, ChatDBConstant.DOC_NAME, ChatDBConstant.DOC_HEAD, ChatDBConstant.UPDATE_TIME, ChatDBConstant.MEMBER_ID };
		tableNames.add(ChatDBConstant.DOC_TABLE);
		tableColumns.add(_docs);
		_messages = new String[] { ChatDBConstant.MSG_ID, ChatDBConstant.MSG_TYPE, ChatDBConstant.DOC_ID, ChatDBConstant.DOC_TYPE, ChatDBConstant.MESSAGE, ChatDBConstant.ACCOUNT, ChatDBConstant.PIC, ChatDBConstant.SENDER_THUMB, ChatDBConstant.VOICE, ChatDBConstant.TITLE, ChatDBConstant.ADD_TIME, ChatDBConstant.MEMBER_ID, ChatDBConstant.STATE, ChatDBConstant.WHO, ChatDBConstant.ADMIN_ID, ChatDBConstant.ID

		};
		tableNames.add(ChatDBConstant.MESSAGE_TABLE);
		tableColumns.add(_messages);

		friend_chats = new String[] { "user_id", ChatDBConstant.MSG_ID, ChatDBConstant.MSG_TYPE, ChatDBConstant.MESSAGE, ChatDBConstant.ACCOUNT, "cache", "friend_id", "friend_name", ChatDBConstant.SENDER_THUMB, ChatDBConstant.WHO, ChatDBConstant.STATE, "date_time"

		};
		tableNames.add("friend_chat");
		tableColumns.add(friend_chats);

		service_chats = new String[] { "hospital_id", "user_id", ChatDBConstant.MSG_ID, ChatDBConstant.MSG_TYPE, ChatDBConstant.MESSAGE, ChatDBConstant.ACCOUNT, "cache", "hospital_name", "hospital_logo", ChatDBConstant.WHO, ChatDBConstant.STATE, "date_time"

		};
		tableNames.add(ChatDBConstant.SERVICE_CHAT);
		tableColumns.add(service_chats);
		
		ad_datas = new String[] { "hospital_id", "user_id", ChatDBConstant.MSG_ID, ChatDBConstant.MSG_TYPE, ChatDBConstant.MESSAGE, ChatDBConstant.ACCOUNT, "cache", "hospital_name", "hospital_logo", ChatDBConstant.WHO, "photo", ChatDBConstant.STATE, "date_time"

		};
		tableNames.add("ad_data");
		tableColumns.add(ad_datas);
	}

	/***
	 * 功能： 更新数据表字段
	 */
	private void upDatabaseTable(SQLiteDatabase db, String tableName, String[] tableColumn) {
		List<String> dbFildsList = new ArrayList<String>();

		// Used only for its column names, which a cursor reports even when the table has no rows.
		String sql = "select * from " + tableName;
		Cursor cursor = db.rawQuery(sql, null);

		int count = cursor.getColumnCount();

		for (int i = 0; i < count; i++) {
			dbFildsList.add(cursor.getColumnName(i));
		}
		cursor.close();

		for (int i = 0; i < tableColumn.length; i++) {
			String fildName = tableColumn[i];
			boolean isExist = isExist(dbFildsList, fildName);
			if (!isExist) {
				// Existing rows get '' rather than NULL in the new column. Table and column names
				// are concatenated into the statement, so they must be plain identifiers.
				db.execSQL("alter table " + tableName + " add " + fildName + " TEXT default ''");
			}
		}

	}

	/**
	 * 
	 * 功能: 检测数据表是否存在
	 * 
	 */
	public boolean tableIsExist(SQLiteDatabase db, String tableName) {
		boolean result = false;
		Cursor cursor = null;
		// A null name returns false before any query; a null db is replaced by a readable handle
		// from this helper.
		if (tableName == null) {
			return false;
		}

		try {
			if (db == null) {
				db = this.getReadableDatabase();
			}

			// sqlite_master lists a table once, so count is 0 or 1 for the trimmed name.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			// Any error is printed and reported as false, the same as a missing table.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 
	 * 功能: 检测表内元素是否存在
	 * 
	 */
	static boolean isExist(List<String> dbFildsList, String fildName) {
		// Linear scan with equals, so names must match exactly, including case.
		boolean result = false;
		int size = dbFildsList.size();
		for (int i = 0; i < size; i++) {
			String dbFilde = (String) dbFildsList.get(i);
			if (dbFilde.equals(fildName)) {
				result = true;
				break;
			}
		}
		return result;
	}

}

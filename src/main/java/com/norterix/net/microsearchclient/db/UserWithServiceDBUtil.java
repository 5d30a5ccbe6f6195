/*
 * Stores and reads chat messages between users and hospitals in the SQLite table service_chat,
 * through one shared instance. Each public data method first calls open(), then runs one query,
 * insert, update or delete, and calls close() in a finally block. Callers therefore never manage
 * the connection, but each call pays for reopening the database. Rows come back either as HashMaps
 * keyed by column name or as HospitalBean objects. The state column marks messages: "2" is what
 * the unread queries select, and setRead writes "1".
 */
package com.norterix.net.microsearchclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.constant.HospitalBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserWithServiceDBUtil {
    /**
     * Built once by getInstance and kept for the life of the process, together with the context it
     * was given.
     */
    private static UserWithServiceDBUtil instance;
    private final Context context;
    /**
     * Handle shared by every method; open() replaces it whenever it is null or has been closed.
     */
    private SQLiteDatabase db;

    private UserWithServiceDBUtil(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is stored; contexts passed on later calls are ignored.
     */
    public static synchronized UserWithServiceDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new UserWithServiceDBUtil(context);
        }
        return instance;
    }

    /**
     * Reuses the current handle if it is still open, otherwise gets a new writable database from a
     * fresh ChatDBHelper.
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
     * Does nothing if open() was never called or the handle is already closed.
     */
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Returns one map per hospital the user has messages with, the newest conversation first, as a
     * conversation list would show.
     */
    public ArrayList<HashMap<String, Object>> getMessageList(String user_id) {
        this.open();
        // COUNT(hospital_id) counts only rows whose hospital_id is not NULL, so the count can be
        // lower than the user's row count.
        String sqlCount = "SELECT COUNT(hospital_id) FROM service_chat WHERE user_id=?";
        Cursor mcursor = db.rawQuery(sqlCount, new String[]{user_id});
        mcursor.moveToFirst();
        // The count is read as text and pasted into the LIMIT clause; for example, 7 messages
        // spread over 3 hospitals give LIMIT 7, and all 3 groups come back.
        String count = mcursor.getString(0);
        // Like the count query, this query filters on user_id, so the grouped rows all belong to
        // this user; their number is bounded by this user's count.
        String sql = "SELECT * FROM service_chat WHERE user_id=? GROUP BY hospital_id ORDER BY date_time DESC LIMIT " + count + ";";
        // In SQLite, the non-grouped columns of each group come from a row SQLite picks; ORDER BY
        // then sorts the groups by that row's date_time.
        Cursor cursor = db.rawQuery(sql, new String[]{user_id});
        ArrayList<HashMap<String, Object>> groupList = new ArrayList<HashMap<String, Object>>();
        try {
            while (cursor.moveToNext()) {
                HashMap<String, Object> msg = new HashMap<String, Object>();
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                String msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
                String msg_type = cursor.getString(cursor.getColumnIndex("msg_type"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String hospital_id = cursor.getString(cursor.getColumnIndex("hospital_id"));
                String hospital_name = cursor.getString(cursor.getColumnIndex("hospital_name"));
                String hospital_logo = cursor.getString(cursor.getColumnIndex("hospital_logo"));
                String who = cursor.getString(cursor.getColumnIndex("who"));
                String state = cursor.getString(cursor.getColumnIndex("state"));
                String date_time = cursor.getString(cursor.getColumnIndex("date_time"));
                msg.put("_id", _id);
                msg.put("msg_id", msg_id);
                msg.put("msg_type", msg_type);
                msg.put("message", message);
                msg.put("hospital_id", hospital_id);
                msg.put("hospital_name", hospital_name);
                msg.put("hospital_logo", hospital_logo);
                msg.put("who", who);
                msg.put("state", state);
                msg.put("date_time", date_time);
                groupList.add(msg);
            }
            return groupList;
        } finally {
            // Both cursors and the database are closed whether the loop finishes or throws.
            mcursor.close();
            cursor.close();
            this.close();
        }
    }

    /**
     * Unlike getMessageList, this has no user filter, so it yields one bean per hospital across
     * all users, sorted oldest first.
     */
    public List<HospitalBean> getHosiptaolNews() {
        this.open();
        String sql = "SELECT * FROM service_chat GROUP BY hospital_id  ORDER BY date_time ASC";
        Cursor cursor = db.rawQuery(sql, null);
        List<HospitalBean> groupList = new ArrayList<HospitalBean>();
        try {
            while (cursor.moveToNext()) {
                HospitalBean hBean = new HospitalBean();
                String account = cursor.getString(cursor.getColumnIndex("account"));
                String cache = cursor.getString(cursor.getColumnIndex("cache"));
                String user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                String msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
                String msg_type = cursor.getString(cursor.getColumnIndex("msg_type"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String hospital_id = cursor.getString(cursor.getColumnIndex("hospital_id"));
                String hospital_name = cursor.getString(cursor.getColumnIndex("hospital_name"));
                String hospital_logo = cursor.getString(cursor.getColumnIndex("hospital_logo"));
                String who = cursor.getString(cursor.getColumnIndex("who"));
                String state = cursor.getString(cursor.getColumnIndex("state"));
                String date_time = cursor.getString(cursor.getColumnIndex("date_time"));
                hBean.setAccount(account);
                hBean.setCache(cache);
                hBean.setDate_time(date_time);
                hBean.setHospital_id(hospital_id);
                hBean.setHospital_logo(hospital_logo);
                hBean.setHospital_name(hospital_name);
                hBean.setMessage(message);
                hBean.setMsg_id(msg_id);
                hBean.setMsg_type(msg_type);
                hBean.setState(state);
                hBean.setUser_id(user_id);
                hBean.setWho(who);
                groupList.add(hBean);
            }
        } catch (Exception e) {
            // A failure while reading is only printed, and the method still returns whatever beans
            // were built before it.
            e.printStackTrace();
        } finally {
            cursor.close();
            this.close();
        }
        return groupList;
    }

    /**
     * Returns every message of one user-hospital conversation in ascending date_time order.
     */
    public ArrayList<HashMap<String, Object>> getChatList(String user_id, String hospital_id) {
        this.open();
        String sql = "SELECT * FROM service_chat WHERE user_id=? AND hospital_id=? ORDER BY date_time ASC;";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, hospital_id});
        ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
        try {
            while (cursor.moveToNext()) {
                HashMap<String, Object> msg = new HashMap<String, Object>();
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                String msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
                String msg_type = cursor.getString(cursor.getColumnIndex("msg_type"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String hospital_name = cursor.getString(cursor.getColumnIndex("hospital_name"));
                String hospital_logo = cursor.getString(cursor.getColumnIndex("hospital_logo"));
                String who = cursor.getString(cursor.getColumnIndex("who"));
                String state = cursor.getString(cursor.getColumnIndex("state"));
                String date_time = cursor.getString(cursor.getColumnIndex("date_time"));
                String cache = cursor.getString(cursor.getColumnIndex("cache"));
                msg.put("_id", _id);
                msg.put("msg_id", msg_id);
                msg.put("msg_type", msg_type);
                msg.put("message", message);
                // hospital_id comes from the parameter, not the column, because the WHERE clause
                // makes them equal.
                msg.put("hospital_id", hospital_id);
                msg.put("hospital_name", hospital_name);
                msg.put("hospital_logo", hospital_logo);
                msg.put("who", who);
                msg.put("state", state);
                msg.put("date_time", date_time);
                // The cache column is included here but not in getMessageList or getUnreadMessage.
                msg.put("cache", cache);
                chatList.add(msg);
            }
            return chatList;
        } finally {
            cursor.close();
            this.close();
        }
    }

    /**
     * Returns the value of SQLiteDatabase.insert, which is the new row id or -1 if the insert
     * fails; an exception from it propagates after the database is closed.
     */
    public long addMessage(HashMap<String, Object> message) {
        ContentValues values = new ContentValues();
        long result = 0;
        this.open();
        try {
            // Every field is read from the map by key through DataUtils.getString, and all of them
            // are stored as text.
            values.put("user_id", DataUtils.getString(message, "user_id"));
            values.put("msg_id", DataUtils.getString(message, "msg_id"));
            values.put("msg_type", DataUtils.getString(message, "msg_type"));
            values.put("message", DataUtils.getString(message, "message"));
            values.put("hospital_id", DataUtils.getString(message, "hospital_id"));
            values.put("hospital_name", DataUtils.getString(message, "hospital_name"));
            values.put("hospital_logo", DataUtils.getString(message, "hospital_logo"));
            values.put("who", DataUtils.getString(message, "who"));
            values.put("state", DataUtils.getString(message, "state"));
            values.put("cache", DataUtils.getString(message, "cache"));
            // The timestamp is set here, so any date_time in the map is ignored. Millisecond times
            // with the same digit count sort the same as text and as numbers, which is what the
            // ORDER BY date_time queries depend on.
            values.put("date_time", System.currentTimeMillis() + "");

            result = db.insert("service_chat", null, values);
        } finally {
            this.close();
        }
        return result;
    }

    /**
     * Counts rows with state "2", the value getUnreadMessage selects.
     */
    public int getUnreadCount() {
        // Counts across all users and hospitals, not per conversation.
        this.open();
        String sql = "SELECT * FROM service_chat WHERE state=?";
        Cursor cursor = db.rawQuery(sql, new String[]{"2"});
        int num = 0;
        try {
            cursor.moveToFirst();
            // getCount gives the number of matching rows, so every column is fetched only to be
            // counted.
            num = cursor.getCount();
        } finally {
            cursor.close();
            this.close();
        }
        return num;
    }

    /**
     * Sets state to "1" on every row of the conversation, whatever state each row had before.
     */
    public void setRead(String user_id, String hospital_id) {
        this.open();
        try {
            ContentValues values = new ContentValues();
            values.put("state", "1");
            db.update("service_chat", values, "user_id=? AND hospital_id=?", new String[]{user_id, hospital_id});
        } finally {
            this.close();
        }
    }

    /**
     * Selects state "2" rows, the value getUnreadCount counts, a different value from the "1"
     * that setRead writes.
     */
    public ArrayList<HashMap<String, Object>> getUnreadMessage(String user_id, String hospital_id) {
        // Returns one conversation's state "2" rows, oldest first, without the cache column.
        this.open();
        String sql = "SELECT * FROM service_chat WHERE user_id=? AND hospital_id=? AND state=? ORDER BY date_time ASC;";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, hospital_id, "2"});
        ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
        try {
            while (cursor.moveToNext()) {
                HashMap<String, Object> msg = new HashMap<String, Object>();
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                String msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
                String msg_type = cursor.getString(cursor.getColumnIndex("msg_type"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String hospital_name = cursor.getString(cursor.getColumnIndex("hospital_name"));
                String hospital_logo = cursor.getString(cursor.getColumnIndex("hospital_logo"));
                String who = cursor.getString(cursor.getColumnIndex("who"));
                String state = cursor.getString(cursor.getColumnIndex("state"));
                String date_time = cursor.getString(cursor.getColumnIndex("date_time"));
                msg.put("_id", _id);
                msg.put("msg_id", msg_id);
                msg.put("msg_type", msg_type);
                msg.put("message", message);
                // Taken from the parameter, which the WHERE clause makes equal to the column.
                msg.put("hospital_id", hospital_id);
                msg.put("hospital_name", hospital_name);
                msg.put("hospital_logo", hospital_logo);
                msg.put("who", who);
                msg.put("state", state);
                msg.put("date_time", date_time);
                chatList.add(msg);
            }
            return chatList;
        } finally {
            cursor.close();
            this.close();
        }
    }

    /**
     * Changes exactly the row whose _id matches; an unknown id updates nothing.
     */
    public void updateState(String id, String state) {
        this.open();
        try {
            ContentValues values = new ContentValues();
            values.put("state", state);
            db.update("service_chat", values, "_id = ?", new String[]{id});
        } finally {
            this.close();
        }
    }

    /**
     * Removes the whole conversation between the user and the hospital, read and unread alike.
     */
    public void deleteRecord(String userID, String hospatilID) {
        this.open();
        try {
            this.db.delete("service_chat", "user_id = ? and hospital_id = ?", new String[]{userID, hospatilID});
        } finally {
            this.close();
        }
    }
}

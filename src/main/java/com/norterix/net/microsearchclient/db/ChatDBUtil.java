package com.norterix.net.microsearchclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide access point for the chat tables "_doc" and "_message". Each public method brackets
 * its work with open() and close(), so the shared SQLiteDatabase stays open while any caller still
 * holds an open.
 */
public class ChatDBUtil {

    private static ChatDBUtil instance;

    SQLiteDatabase db;
    /**
     * Counts open() calls not yet matched by close(). The handle is closed only when this drops to
     * zero or below, so every open() must be paired with exactly one close().
     */
    private int openCount = 0;

    Context context;

    private ChatDBUtil (Context context) {
        this.context = context;
    }

    /**
     * Increments the count first, then (re)creates the writable handle if there is none yet or the
     * earlier one was closed. A handle that is still open is reused as is.
     */
    public void open() {
        openCount++;
        if (db == null) {
            db = new ChatDBHelper(context).getWritableDatabase();
        } else {
            if (!db.isOpen()) {
                Log.d("hh", "数据库：：："
                        + db.isOpen()
                );
                db = new ChatDBHelper(context).getWritableDatabase();
            }
        }
    }

    /**
     * Decrements even when the database is already closed. The handle is really closed only when
     * no open() is left outstanding.
     */
    public void close() {
        openCount--;
        if (db != null && db.isOpen()) {
            if (openCount <= 0) {
                Log.d("hh", "数据库1111：：："
                        + db.isOpen()
                );
                db.close();
            }
        }
    }


    /**
     * Synchronized so two threads calling at the same time cannot each build an instance. Only the
     * first caller's Context is kept, and later arguments are ignored.
     */
    public synchronized static ChatDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ChatDBUtil(context);
        }
        return instance;
    }

    /**
     * Upsert of the sender row in "_doc". An existing row (same doc_id, doc_type and member_id)
     * gets a fresh name, avatar and update_time. Otherwise a full row is inserted. Returns the
     * updated row count or the new row id (-1 on insert failure). Caller must already hold open().
     */
    private long addDoc(HashMap<String, Object> map) {
        long result;
        ContentValues values = new ContentValues();

        // The existence check matches on three columns, but the update below filters on doc_id
        // alone, so it touches every row sharing that doc_id.
        if (hasDoc(map) > 0) {
            // Values are turned into strings by concatenation, so a missing key is stored as the
            // text "null", not SQL NULL.
            values.put("doc_name", map.get("doc_name") + "");
            values.put("doc_head", map.get("doc_head") + "");
            values.put("update_time", System.currentTimeMillis() + "");
            result = db.update("_doc", values,
                    "doc_id = ?",
                    new String[] {
                            map.get("doc_id") + ""
                    });
        } else {
            values.put("doc_id", map.get("doc_id") + "");
            values.put("doc_type", map.get("doc_type") + "");
            values.put("doc_name", map.get("doc_name") + "");
            values.put("doc_head", map.get("doc_head") + "");
            values.put("update_time", System.currentTimeMillis() + "");
            values.put("member_id", map.get("member_id") + "");
            result = db.insert("_doc", null, values);
        }

        return result;
    }

    /**
     * Returns 1 if a "_doc" row matches doc_id, doc_type and member_id, else -1. It never returns
     * 0, and a null cursor also counts as "not found".
     */
    private int hasDoc(HashMap<String, Object> map) {
        Cursor cur = null;
        int result = -1;

        cur = db.query("_doc", null, "doc_id = ? and doc_type = ? and member_id = ? ",
                new String[] {
                        map.get("doc_id") + "",
                        map.get("doc_type") + "",
                        map.get("member_id") + ""
                },
                null, null, null
        );
        if (cur == null) {
            return result;
        } else if (cur.getCount() < 1) {
            cur.close();
            return result;
        } else {
            result = 1;
            cur.close();
            return result;
        }
    }


    /**
     * Records the sender in "_doc" first, then inserts the message. The finally block balances
     * open() even if either step throws. Returns the new row id, or -1 on failure.
     */
    public long addMessage(HashMap<String, Object> map) {
        open();
        try {
            addDoc(map);
            ContentValues values = new ContentValues();
            values.put("msg_id", map.get("msg_id") + "");
            values.put("doc_id", map.get("doc_id") + "");
            values.put("doc_type", map.get("doc_type") + "");
            values.put("msg_type", map.get("msg_type") + "");
            values.put("message", map.get("message") + "");
            values.put("account", map.get("account") + "");
            values.put("pic", map.get("pic") + "");
            values.put("sender_thumb", map.get("sender_thumb") + "");
            values.put("title", map.get("title") + "");
            values.put("voice", map.get("voice") + "");
            // admin_id is the only optional column. It is left unset, rather than written as
            // "null", when the key is absent.
            if (map.get("admin_id") != null) {
                values.put("admin_id", map.get("admin_id") + "");
            }
            // add_time is the local insert time in epoch milliseconds stored as text, not a time
            // taken from the map.
            values.put("add_time", System.currentTimeMillis() + "");
            values.put("state", map.get("state") + "");
            values.put("member_id", map.get("member_id") + "");
            values.put("who", map.get("who") + "");

            return db.insert("_message", null, values);
        } finally {
            close();
        }
    }

    /**
     * Counts unread incoming messages (who = "2") for the member. Returns -1, not 0, when there
     * are none. The state value is the ordinal of UNREAD_STATE, so reordering that enum changes
     * what is matched.
     */
    public int getUnreadMessageCount(String member_id) {
        open();
        Cursor cur = null;
        int result = -1;
        cur = db.query("_message", null, "member_id = ?  and who = ? and state = ?",
                new String[] {
                        member_id,
                        "2",
                        ChatDBConstant.MessageState.UNREAD_STATE.ordinal() + ""
                },
                null, null, null);

        if (cur == null) {
            close();
            return result;
        } else if (cur.getCount() < 1) {
            cur.close();
            close();
            return result;
        } else {
            result = cur.getCount();
            Log.d("hh", "取未读消息条数::::" + result);
            cur.close();
            close();
            return result;
        }
    }

    /**
     * Same as getUnreadMessageCount but limited to msg_type "5"; also returns -1 for none.
     */
    public int getUnreadMessage1Count(String member_id) {
        open();
        Cursor cur = null;
        int result = -1;
        cur = db.query("_message", null, "member_id = ?  and who = ? and state = ? and (msg_type = '5')",

                new String[] {
                        member_id,
                        "2",
                        ChatDBConstant.MessageState.UNREAD_STATE.ordinal() + ""
                },

                null, null, null);

        if (cur == null) {
            close();
            return result;
        } else if (cur.getCount() < 1) {
            cur.close();
            close();
            return result;
        } else {
            result = cur.getCount();
            Log.d("hh", "取未读消息条数111::::" + result);
            cur.close();
            close();
            return result;
        }
    }

    /**
     * Same unread count limited to msg_type "1" or "4"; returns -1 for none.
     */
    public int getUnreadReferCount(String member_id) {
        open();
        Cursor cur = null;
        int result = -1;
        cur = db.query("_message", null, "member_id = ? and who = ? and state = ? and (msg_type = '1' or msg_type = '4')",

                new String[] {
                        member_id,
                        "2",
                        ChatDBConstant.MessageState.UNREAD_STATE.ordinal() + ""
                },

                null, null, null);

        if (cur == null) {
            close();
            return result;
        } else if (cur.getCount() < 1) {
            cur.close();
            close();
            return result;
        } else {
            result = cur.getCount();
            Log.d("hh", "取未读咨询条数::::" + result);
            cur.close();
            close();
            return result;
        }
    }

    /**
     * Sets one message's state by member, row id and msg_type. msg_id here is compared against the
     * "id" column, not "msg_id". Returns the number of rows changed.
     */
    public int updateMessageState(ChatDBConstant.MessageState m, String member_id, String msg_id, String msg_type) {
        open();
        ContentValues values = new ContentValues();
        values.put("state", m.ordinal() + "");
        int result = db.update("_message", values, "member_id = ? and id = ? and msg_type = ?",
                new String[] {
                        member_id,
                        msg_id,
                        msg_type
                }
        );
        close();

        return result;

    }

    /**
     * SQL gives AND a higher precedence than OR, so this reads: every type-"2" message, plus
     * type-"3" messages whose state is "0". No member filter applies.
     */
    public int updateAllMessageState() {
        open();
        ContentValues values = new ContentValues();
        values.put("state", ChatDBConstant.MessageState.READ_STATE.ordinal() + "");
        int result = db.update("_message", values, "msg_type = '2' or msg_type = '3' and state ='0'",
                null
        );
        close();

        return result;
    }

    /**
     * Same precedence as above: every type-"1" message, plus type-"4" messages whose state is "0",
     * for all members.
     */
    public int updateAllReferState() {
        open();
        ContentValues values = new ContentValues();
        values.put("state", ChatDBConstant.MessageState.READ_STATE.ordinal() + "");
        int result = db.update("_message", values, "msg_type = '1' or msg_type = '4' and state= '0'",
                null
        );
        close();

        return result;
    }

    /**
     * Like updateMessageState but matches on member and row id only, regardless of msg_type.
     */
    public int updateReMessageState(ChatDBConstant.MessageState m, String member_id, String id) {
        open();
        ContentValues values = new ContentValues();
        values.put("state", m.ordinal() + "");
        int result = db.update("_message", values, "member_id = ? and id = ? ",
                new String[] {
                        member_id,
                        id
                }
        );
        close();

        return result;

    }

    /**
     * Rows are fetched by id descending and then walked from the last row backwards, so the list
     * comes out oldest first. page is not used. Messages with no matching "_doc" row are dropped.
     */
    public ArrayList<HashMap<String, Object>> getMessageList(String member_id, int page, boolean hasUser, String account,String doc_type) { //hasUser为true,查询和医生的咨询记录，，否则查病历单

        open();
        ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();

        String sql = "";
        String[] args;
        if (hasUser) {
            sql = "select * from _message where member_id = ?" +
                    "  and account = ?" + " and (msg_type = '1' or msg_type = '4' or msg_type = '5') " +
                    "order by id desc" + ";";
            args = new String[] {String.valueOf(member_id), String.valueOf(account)};
        } else {
            sql = "select * from _message where member_id = ?" +
                    "  and who = '2' and(msg_type = '2' or msg_type = '3') order by id desc" +";";
            args = new String[] {String.valueOf(member_id)};
        }

        Cursor messageTable = db.rawQuery(sql, args);

        if (messageTable != null) {
            if (messageTable.getCount() < 1) {
                messageTable.close();
            } else {
                // Starting at the last row and stepping with moveToPrevious reverses the
                // descending order.
                messageTable.moveToLast();
                do {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("msg_id", messageTable.getString(messageTable.getColumnIndex("msg_id")));
                    map.put("msg_type", messageTable.getString(messageTable.getColumnIndex("msg_type")));
                    map.put("message", messageTable.getString(messageTable.getColumnIndex("message")));
                    map.put("account", messageTable.getString(messageTable.getColumnIndex("account")));
                    map.put("pic", messageTable.getString(messageTable.getColumnIndex("pic")));
                    map.put("sender_thumb", messageTable.getString(messageTable.getColumnIndex("sender_thumb")));
                    map.put("title", messageTable.getString(messageTable.getColumnIndex("title")));
                    map.put("add_time", messageTable.getString(messageTable.getColumnIndex("add_time")));
                    map.put("state", messageTable.getString(messageTable.getColumnIndex("state")));
                    map.put("doc_id", messageTable.getString(messageTable.getColumnIndex("doc_id")));
                    map.put("doc_type", messageTable.getString(messageTable.getColumnIndex("doc_type")));
                    map.put("who", messageTable.getString(messageTable.getColumnIndex("who")));
                    map.put("id", messageTable.getString(messageTable.getColumnIndex("id")));
                    map.put("voice", messageTable.getString(messageTable.getColumnIndex("voice")));

                    //查出发送人姓名和头像
                    sql = "select * from _doc where member_id = ? and doc_id = ?" +
                            " and doc_type = ?";
                    Cursor userTable = db.rawQuery(sql, new String[] {
                            String.valueOf(member_id),
                            "" + map.get("doc_id"),
                            "" + map.get("doc_type")
                    });
                    if (userTable != null) {
                        if (userTable.getCount() < 1) {
                            userTable.close();
                        } else {
                            userTable.moveToNext();
                            map.put("doc_name", userTable.getString(userTable.getColumnIndex("doc_name")));
                            map.put("doc_head", userTable.getString(userTable.getColumnIndex("doc_head")));
                            map.put("update_time", userTable.getString(userTable.getColumnIndex("update_time")));
                            userTable.close();
                        }
                    }

                    // doc_name is set only when the sender lookup found a row, so this filters out
                    // orphan messages.
                    if (map.get("doc_name") != null) {
                        result.add(map);
                    }
                } while (messageTable.moveToPrevious());
                messageTable.close();
            }
        }
        close();
        Log.d("hh", "消息列表数据：：" + result);
        return result;
    }

    /**
     * Paged variant: page 2 with 20 rows per page gives "Limit 20 Offset 40". The rows are again
     * reversed after fetching.
     */
    public ArrayList<HashMap<String, Object>> getDocIdMessageList(String member_id, int page, boolean hasUser) {

        open();
        ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();

        String sql = "";
        if (hasUser) {
            sql = "select * from _message where member_id = ?" +
                    "  and doc_id'" +
                    " and (msg_type = '1' or msg_type = '4' or msg_type = '5') " +
                    "order by add_time desc" +
                    " Limit " + DBConstant.NUMBER_PER_PAGE +
                    " Offset " + (page * DBConstant.NUMBER_PER_PAGE);
        } else {
            sql = "select * from _message where member_id = ?" +
                    "  and who = '2' and(msg_type = '2' or msg_type = '3') order by add_time ASC" +
                    " Limit " + DBConstant.NUMBER_PER_PAGE +
                    " Offset " + (page * DBConstant.NUMBER_PER_PAGE);
        }

        // Both branches bind exactly one argument, member_id.
        Cursor messageTable = db.rawQuery(sql, new String[] {String.valueOf(member_id)});

        if (messageTable != null) {
            if (messageTable.getCount() < 1) {
                messageTable.close();
            } else {
                messageTable.moveToLast();
                do {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("msg_id", messageTable.getString(messageTable.getColumnIndex("msg_id")));
                    map.put("msg_type", messageTable.getString(messageTable.getColumnIndex("msg_type")));
                    map.put("message", messageTable.getString(messageTable.getColumnIndex("message")));
                    map.put("account", messageTable.getString(messageTable.getColumnIndex("account")));
                    map.put("pic", messageTable.getString(messageTable.getColumnIndex("pic")));
                    map.put("sender_thumb", messageTable.getString(messageTable.getColumnIndex("sender_thumb")));
                    map.put("title", messageTable.getString(messageTable.getColumnIndex("title")));
                    map.put("add_time", messageTable.getString(messageTable.getColumnIndex("add_time")));
                    map.put("state", messageTable.getString(messageTable.getColumnIndex("state")));
                    map.put("doc_id", messageTable.getString(messageTable.getColumnIndex("doc_id")));
                    map.put("doc_type", messageTable.getString(messageTable.getColumnIndex("doc_type")));
                    map.put("who", messageTable.getString(messageTable.getColumnIndex("who")));
                    map.put("id", messageTable.getString(messageTable.getColumnIndex("id")));
                    map.put("voice", messageTable.getString(messageTable.getColumnIndex("voice")));

                    //查出发送人姓名和头像
                    sql = "select * from _doc where member_id = ? and doc_id = ?" +
                            " and doc_type = ?";
                    Cursor userTable = db.rawQuery(sql, new String[] {
                            String.valueOf(member_id),
                            "" + map.get("doc_id"),
                            "" + map.get("doc_type")
                    });
                    if (userTable != null) {
                        if (userTable.getCount() < 1) {
                            userTable.close();
                        } else {
                            userTable.moveToNext();
                            map.put("doc_name", userTable.getString(userTable.getColumnIndex("doc_name")));
                            map.put("doc_head", userTable.getString(userTable.getColumnIndex("doc_head")));
                            map.put("update_time", userTable.getString(userTable.getColumnIndex("update_time")));
                            userTable.close();
                        }
                    }

                    if (map.get("doc_name") != null) {
                        result.add(map);
                    }
                } while (messageTable.moveToPrevious());
                messageTable.close();
            }
        }
        close();
        Log.d("hh", "消息列表数据：：" + result);
        return result;
    }

    /**
     * Paged list of messages whose doc_type is neither "1" nor "2", excluding msg_type "3".
     * Newest-first pages are reversed to oldest first. Orphan rows are dropped as in
     * getMessageList.
     */
    public ArrayList<HashMap<String, Object>> getRefer(String member_id, int page) {
        open();
        ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();

        String sql = "select * from _message where member_id = ?" +
                " and (doc_type != '1' and doc_type != '2') and msg_type != '3' order by add_time desc Limit " + DBConstant.NUMBER_PER_PAGE +
                " Offset " + (page * DBConstant.NUMBER_PER_PAGE);

        Cursor messageTable = db.rawQuery(sql, new String[] {String.valueOf(member_id)});

        if (messageTable != null) {
            if (messageTable.getCount() < 1) {
                messageTable.close();
            } else {
                messageTable.moveToLast();
                do {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("msg_id", messageTable.getString(messageTable.getColumnIndex("msg_id")));
                    map.put("msg_type", messageTable.getString(messageTable.getColumnIndex("msg_type")));
                    map.put("message", messageTable.getString(messageTable.getColumnIndex("message")));
                    map.put("pic", messageTable.getString(messageTable.getColumnIndex("pic")));
                    map.put("sender_thumb", messageTable.getString(messageTable.getColumnIndex("sender_thumb")));
                    map.put("title", messageTable.getString(messageTable.getColumnIndex("title")));
                    map.put("add_time", messageTable.getString(messageTable.getColumnIndex("add_time")));
                    map.put("state", messageTable.getString(messageTable.getColumnIndex("state")));
                    map.put("doc_id", messageTable.getString(messageTable.getColumnIndex("doc_id")));
                    map.put("doc_type", messageTable.getString(messageTable.getColumnIndex("doc_type")));
                    map.put("who", messageTable.getString(messageTable.getColumnIndex("who")));
                    map.put("id", messageTable.getString(messageTable.getColumnIndex("id")));

                    //查出发送人姓名和头像
                    sql = "select * from _doc where member_id = ? and doc_id = ?" +
                            " and doc_type = ?";
                    Cursor userTable = db.rawQuery(sql, new String[] {
                            String.valueOf(member_id),
                            "" + map.get("doc_id"),
                            "" + map.get("doc_type")
                    });
                    if (userTable != null) {
                        if (userTable.getCount() < 1) {
                            userTable.close();
                        } else {
                            userTable.moveToNext();
                            map.put("doc_name", userTable.getString(userTable.getColumnIndex("doc_name")));
                            map.put("doc_head", userTable.getString(userTable.getColumnIndex("doc_head")));
                            map.put("update_time", userTable.getString(userTable.getColumnIndex("update_time")));
                            userTable.close();
                        }
                    }

                    if (map.get("doc_name") != null) {
                        result.add(map);
                    }
                } while (messageTable.moveToPrevious());
                messageTable.close();
            }
        }
        close();

        return result;
    }

    /**
     * 按 doc_id 分组获取消息，条数上限为该 memberid 的消息数
     */
    public ArrayList<HashMap<String,Object>> getDocMessageList(String memberid){
        open();
        String sql1="SELECT COUNT(doc_id) FROM   _message   WHERE member_id=?";
        Cursor cursor1=db.rawQuery(sql1,new String[]{memberid});
        // COUNT always yields exactly one row, so moving to the first row is enough.
        cursor1.moveToFirst();
        String limit= cursor1.getString(0);
        // With GROUP BY and no aggregate, SQLite picks which row of each doc_id group is returned,
        // so the message fields are not guaranteed to be that group's latest.
        String sql2 = "SELECT * FROM _message WHERE member_id=? GROUP BY doc_id ORDER BY add_time DESC LIMIT " + limit+";"; //查询所有的数据
        Cursor cursor2=db.rawQuery(sql2,new String[]{memberid});
        ArrayList<HashMap<String,Object>> messages=new ArrayList<>();
        HashMap<String, Object> msg;
        try {
            while (cursor2.moveToNext()){
                msg=new HashMap<>();
                String _id=cursor2.getString(cursor2.getColumnIndex("id"));
                String msg_id=cursor2.getString(cursor2.getColumnIndex("msg_id"));
                String msg_type=cursor2.getString(cursor2.getColumnIndex("msg_type"));
                String message=cursor2.getString(cursor2.getColumnIndex("message"));
                String account=cursor2.getString(cursor2.getColumnIndex("account"));
                String doc_id=cursor2.getString(cursor2.getColumnIndex("doc_id"));
                String doc_type=cursor2.getString(cursor2.getColumnIndex("doc_type"));
                String pic=cursor2.getString(cursor2.getColumnIndex("pic"));
                String voice=cursor2.getString(cursor2.getColumnIndex("voice"));
                String title=cursor2.getString(cursor2.getColumnIndex("title"));
                String member_id=cursor2.getString(cursor2.getColumnIndex("member_id"));
                String admin_id=cursor2.getString(cursor2.getColumnIndex("admin_id"));
                String sender_thumb=cursor2.getString(cursor2.getColumnIndex("sender_thumb"));
                String who=cursor2.getString(cursor2.getColumnIndex("who"));
                String state=cursor2.getString(cursor2.getColumnIndex("state"));
                String date_time=cursor2.getString(cursor2.getColumnIndex("add_time"));
                msg.put("_id",_id);
                msg.put("msg_id",msg_id);
                msg.put("msg_type",msg_type);
                msg.put("message",message);
                msg.put("account",account);
                msg.put("doc_id",doc_id);
                msg.put("doc_type",doc_type);
                msg.put("pic",pic);
                msg.put("voice",voice);
                msg.put("title",title);
                msg.put("member_id",member_id);
                msg.put("admin_id",admin_id);
                msg.put("sender_thumb",sender_thumb);
                msg.put("who",who);
                msg.put("state",state);
                msg.put("add_time",date_time);
                messages.add(msg);
            }
            return messages;
        }finally{
            cursor1.close();
            cursor2.close();
            close();
        }
    }
}

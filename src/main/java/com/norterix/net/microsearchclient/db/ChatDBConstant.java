/*
 * Holds the table names, column names and chat type strings shared by the database classes.
 * ChatDBHelper builds the _doc and _message tables from these names. ADImageViewDBUtil uses the
 * same constants both as SQL column names and as keys of the HashMaps it returns, so renaming one
 * changes the schema and every caller's keys together.
 */
package com.norterix.net.microsearchclient.db;

public class ChatDBConstant {

	public static final int NUMBER_PER_PAGE = 20;
	public static final String XMPPCHATTYPE = "consultChat";
	public static final String XMPPCHATTYPE_FRIEND = "friendChat";
	public static final String TYPE = "type";
	/**
	 * Used verbatim as a column name in ad_data, service_chat and friend_chat, and as a map key by
	 * ADImageViewDBUtil.
	 */
	public static final String MSG_ID = "msg_id";
	public static final String MSG_TYPE = "msg_type";
	public static final String DOC_ID = "doc_id";
	public static final String DOC_TYPE = "doc_type";
	public static final String DOC_NAME = "doc_name";
	public static final String DOC_HEAD = "doc_head";
	public static final String MESSAGE = "message";
	public static final String ACCOUNT = "account";
	public static final String PIC = "pic";
	public static final String VOICE = "voice";
	public static final String SENDER_THUMB = "sender_thumb";
	public static final String TITLE = "title";
	public static final String ADD_TIME = "add_time";
	public static final String UPDATE_TIME = "update_time";
	public static final String MEMBER_ID = "member_id";
	/**
	 * The ad_data methods store and filter this column as strings such as "1" and "2".
	 */
	public static final String STATE = "state";
	public static final String WHO = "who";
	public static final String ADMIN_ID = "admin_id";
	public static final String TEXT = "Text";
	public static final String BODYTYPE = "bodyType";
	public static final String PHOTO = "Photo";
	public static final String ID = "id";
	public static final String VOICEDURATION = "voiceDuration";
	public static final String MYNAME = "myName";
	/**
	 * Names of the two tables ChatDBHelper builds from these constants; the other tables use
	 * literal names.
	 */
	public static final String DOC_TABLE = "_doc";
	public static final String MESSAGE_TABLE = "_message";

	public static final String SERVICE_CHAT = "service_chat";
	public static final String SENDTIMES = "sendTimes";
	

	/**
	 * 
	 * 枚举类型：0-未读，1-已读
	 * 
	 */
	public enum MessageState {
		/**
		 * 未读
		 */
		UNREAD_STATE("0"),
		/**
		 * 已读
		 */
		READ_STATE("1"),
		/**
		 * 发送
		 */
		SEND_STATE("2"),
		/**
		 * 未发送
		 */
		UNSEND_STATE("3"),
		/**
		 * 发送失败
		 */
		FAIL_STATE("4"),
		/**
		 * 正在发送
		 */
		SENDING_STATE("5");
		private MessageState(String value) {
		}
	}
}

/*
 * Application-wide keys and codes: preference names, intent and broadcast action strings, request
 * field names, server state codes, timeouts and third-party login settings. It also holds mutable
 * static fields that act as shared process-wide state, such as location keys, order counts, age,
 * sex and drug type. Callers compare server replies against the STATE_ codes;
 * SearchCloudDiseaseActivity, for example, branches on the "state" field using these codes.
 */
package com.norterix.net.microsearchclient.constant;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;

public class Constant {
	/**
	 * Kept as a String so it can be sent directly as a request parameter value.
	 */
	public static final String COUNT_PER_PAGE = "16";
	/****
	 * 是否首次进入
	 */
	public static final String FIRST_IN = "first_in";
	 /* 地理位置 */
    public static String LatiTude = "LatiTude";
    public static String LonGitude = "LonGitude";
    /* 是否在后台运行 */
    public static boolean isBackground = false;
    /**
     * The XMPP role codes are the strings "0" to "3", not ints.
     */
    public static final String XMPP_HOST = "0";
    public static final String XMPP_TALKER = "1";
    public static final String XMPP_FOLLOW_AUDIENCE = "2";
    public static final String XMPP_TOURIST = "3";
    
    /**
     * 20 * 1000 gives 20000, the same value as CONNECTION_OUT_TIME.
     */
    public static final int connectionTime = 20 * 1000;
    
    public static final String LOGINHALFHOUR = "LoginHalfHour";
    
    /**
     * Built once, when the class is first loaded, from "u_" plus the "input_num" entry stored in
     * the preferences named by spName. BaseApplication.mInstance must already be set by then. A
     * later change to the stored number is not reflected here unless the field is reassigned.
     */
    public static String account = "u_"
            + FDSharedPreferencesUtil.get(BaseApplication.mInstance,
            Constant.spName, "input_num");

    /**
     * 来自交谈：action_type值
     */
    public static final String START_SPEAK = "1";

    /**
     * 来自交谈：action_type值
     */
    public static final String STOP_SPEAK = "0";

    /**
     * Request field names; F_CLIENT_KEY matches the "client_key" body parameter that
     * SearchCloudDiseaseActivity posts.
     */
    public static final String F_CLIENT_KEY = "client_key";
    public static final String F_DEVICE_ID = "device_id";
    public static final String F_PAGE = "page";
    public static final String F_CPG = "count_per_page";
    public static final String F_TOKEN = "token";
    public static final String F_QUEST_ID = "question_id";
    public static final String F_SEARCH_REPLY = "searchreply";
    public static final String F_MEMBER_ID = "member_id";
    public static final String F_DOC_NAME = "doc_name";
    public static final String F_DOC_ID = "doc_id";
    public static final String F_DOC_TYPE = "doc_type";
    public static final String F_STATE = "state";
    public static final String F_TOTAL_PAGE = "total_page";
    public static final String F_QUEST_CONTENT = "question_content";
    public static final String F_IP = "ip";
    public static final String F_REFER = "refer";
    public static final String F_DOCTOR_ID = "doctor_id";
    public static final String F_HOSPITAL_ID = "hospital_id";
    public static final String F_HOSPITAL_DETAIL = "hospital_detail";
    public static final String F_USER_CHECK_REPLY_LIST = "user_check_reply_list";

    public static final String CHAT_ROOM = "item_chatroom";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String CHAT_ROBOT = "item_robots";
    public static final String ACTION_NEW_ITEM = "action_new_item";

    public static final String COL_REMIND_UPDATE = "remind_update";
    public static final String COL_MEMBER_IDS = "member_ids";
    public static final String COL_TOKENS = "tokens";



    public static final String ACTION_NEW_ANSWER = "action_new_answer";
    public static final String ACTION_NEW_FRIEND_ANSWER = "action_new_friend_answer";
    public static final String ACTION_NEW_LOGIN = "action_new_login";
    
    public static final String ACTION_NEW_GROUP_ANSWER = "action_new_group_answer";
    
    public static final String ACTION_NEW_GROUP_SPEECH = "action_new_group_speech";

    public static final String ACTION_NEW_C_ADVICE = "action_new_c_advice";


    /**
     * 咨询医生新答复  
     */
    public static final String ConsultDoctor_NEW_ANSWER = "consultdoctor_new_answer";
    public static final String NEW_MESSAGE_CLINIC = "new_message_clinic";
    
    public static final String NEW_MESSAGE_CLINIC_UNREAD = "new_message_clinic_unread";
    
    public static final String GrMessReceiver_ACTION = "grmess_receiver_action";
    public static final String GrDEL_MessReceiver_ACTION = "gr_del_mess_receiver_action";
    
    public static final String GrREMOVE_MessReceiver_ACTION = "gr_remove_mess_receiver_action";
    

    public static final String ACTION_NEW_CHAT = "action_new_chat";

    public static final String ACCOUNT_REMOVED = "account_removed";

    public static final String LOGIN_OUT_ACTION = "login_out_action";

    public static final String SUBJECT_ID = "subject_id";
    
    public static final String TYPE_ID = "type_id";

    public static final String Items_ID = "items_id";

    public static final String REGISTRATION_ID = "registration_id";
   
    

    public static final String SPEECH_VOICE_FORMAT = ".aac";
    
    public static final String CLINIC_CHAT_DATA = "clinic_chat_data";
  
    public static final String XMPP_SPEECH_LECTURESWITCH = "lectureSwitch";

    /**
     * 消息是否是语音视频通话
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

    public static final String CLINIC_QUESTION_ID = "clinic_question_id";
    
    public static final String RED_MESSAGE = "red_message";
    
    /**
     * 发送时间超时处理
     */
    public static int CHAT_SEND_TIMEOUT = 5000;
   
    /**
     * 语音 最长允许录音一分钟
     */
    public static final int VOICE_TIME = 60;
    
    public static final String SPEECH_GROUP = "speech_group";	
	
	public static final String NEW_ADVISTORY_ACTION = "com.norterix.net.microsearchclient.chat.advistory";
	
	public static String ADVICE_COUNT_DOC="advice_count_doc";
    public static String ADVICE_COUNT_FRIEND="advice_count_friend";
    
    

    /**
     * Has no initializer, so it is null until some code assigns it.
     */
    public static String HOST;
    
    public static final int CONNECTION_OUT_TIME = 20000;

    //app id
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Shared counters start at zero and are plain mutable statics, with no synchronization.
     */
    public static int WAIT_PAY_COUNT = 0;

    //所有订单
    public static int ALL_ORDER_COUNT = 0;

    public static int PICS_NUMS = 0;

    /**
     * 广播标示
     */
    public static final String BR_ACTION = "br_action_update";

    public static final String Action_Update_UI = "com.norterix.net.microsearchclient.receiver.update.ui";

    /**
     * Mutable user profile values, starting as empty strings.
     */
    public static String AGE = "";

    public static  String SEX= "";

    public static  String password="YOUR_PASSWORD";

    /**
     * Unlike DRUG_TYPE, these two have no initializer, so they start as null.
     */
    public static String drug_category;

    public static String drug_type;

    public static String DRUG_TYPE = "";

    public static  final int DELECT_PIC_RESULT_CODE = 10001;

    public static final String photoPath = "CalreTo";
    public static final String imagePath = "ImagePath";
    public static final String imageSubDirInSDCard = "calreToClient";
    public static final String QQ_APPID="YOUR_QQ_APP_ID";
    //新浪微博app
    public static final String  SINA_APPKEY="YOUR_SINA_APP_KEY";

    public static final String  SINA_APPKEY_REDIRECT_URL="http://www.baidu.com";

    /**
     * Comma-separated permission scopes, joined into a single string at compile time.
     */
    public static final String SINA_SCOPE = 
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    /**
     * The preference file name, also used by the account initializer above.
     */
    public static final String spName="CalreTo";
    
	public static final String ISFINISH = "isFinish";
	
	public static final String MSGTIP = "isMsgTip";
	
	public static final String FROM_TYPE = "from_type";
	
	/**
	 * Server reply codes: success is "10001", while missing parameters and failed client checks
	 * use negative codes.
	 */
	public static final String STATE_SUCCESS = "10001";
    public static final String STATE_PARAMS_ERROR = "-10001";
    public static final String STATE_RELOGIN = "-10002";
	
    public static final String EXTRA_DETAIL = "detail";

    public static final String EXTRA_MESSAGE = "message";
}

/*
 * Keeps one XMPP session for the app on the static connection and turns incoming packets into
 * local records, broadcasts and notifications. login connects with up to ten attempts and
 * authenticates, and through registerAllListener and registerPongListener it attaches a catch-all
 * PingPacketListener via setConnection and a fifteen-minute ping alarm guarded by a one-shot pong
 * timeout alarm. The listener answers every IQ and drops messages whose id or send times were
 * already recorded in shared preferences. It then handles JSON control bodies by their module
 * field and routes group, consult and friend chat to helpers that save to databases and notify.
 * Voice bodies go through downloadVoice or download, which leave the local path in the shared
 * target field for the caller to store. Many instance fields, such as bodyType, mID, target and
 * the message scratch fields, are overwritten on each packet and shared by these methods.
 */
package com.norterix.net.microsearchclient.smack;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.clinic.talk.SortByChatId;
import com.norterix.net.microsearchclient.clinic.talk.TalkClinicActivity;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.FriendUser;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.constant.User;
import com.norterix.net.microsearchclient.db.ChatDBUtil;
import com.norterix.net.microsearchclient.db.FriendChatDBUtil;
import com.norterix.net.microsearchclient.db.XutilsDB;
import com.norterix.net.microsearchclient.exception.XXException;
import com.norterix.net.microsearchclient.friends.FriendChattingActivity;
import com.norterix.net.microsearchclient.groupchat.biz.GroupChatBiz;
import com.norterix.net.microsearchclient.groupchat.entity.ClinicMessageEntity;
import com.norterix.net.microsearchclient.groupchat.entity.GroupMassegeEntity;
import com.norterix.net.microsearchclient.groupchat.entity.IntoGroupInfo;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.personalcenter.ReportHtmlActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.service.XXService;
import com.norterix.net.microsearchclient.speech.SpeechActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.Const;
import com.norterix.net.microsearchclient.util.L;
import com.norterix.net.microsearchclient.util.OtherUtil;
import com.norterix.net.microsearchclient.util.PreferenceUtils;
import com.norterix.net.microsearchclient.util.SoundUtil;
import com.norterix.net.microsearchclient.util.TimeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance reads and writes the same static mXMPPConnection, so the last SmackImpl
 * constructed decides which connection the static sendFile and the IQ replies in processPacket
 * use.
 */
public class SmackImpl implements Smack {
    static {
        try {
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (ClassNotFoundException ex) {
            // problem loading reconnection manager
            ex.printStackTrace();
        }
        registerSmackProviders();
    }

    static void registerSmackProviders() {
        ProviderManager pm = ProviderManager.getInstance();
        // Binds the element and namespace pair to XtalkMessageProvider in the process-wide
        // ProviderManager, so any connection parses that extension with it; the static block puts
        // this in place before any packet carrying it can arrive.
        pm.addExtensionProvider("xtalk", "urn:xmpp:xtalk:dd", new XtalkMessageProvider());
    }

    /**
     * Application context used for broadcasts, preferences, databases and notifications; mService
     * below is used for alarms, receiver registration, preference reads and connection callbacks.
     */
    private final Context context;
    private final XXService mService;

    public static final String XMPP_IDENTITY_NAME = "XMPP";
    public static final String XMPP_IDENTITY_TYPE = "phone";
    /**
     * Public and static, and reassigned in every constructor from XmppConnection.getConnection();
     * all members, including the static sendFile and the inner listener, reach the server only
     * through it.
     */
    public static XMPPConnection mXMPPConnection;
    /**
     * Only the transfer most recently started by sendFile is kept here; a later call replaces it.
     */
    private static OutgoingFileTransfer fileTransfer;
    /**
     * Their actions equal PING_ALARM and PONG_TIMEOUT_ALARM, the same actions as the IntentFilters
     * in registerPongListener, so alarms built from them reach the two receivers below.
     */
    private final Intent mPingAlarmIntent = new Intent(SmackImpl.PING_ALARM);
    private final Intent mPongTimeoutAlarmIntent = new Intent(
            SmackImpl.PONG_TIMEOUT_ALARM);
    private final PongTimeoutAlarmReceiver mPongTimeoutAlarmReceiver = new PongTimeoutAlarmReceiver();
    private final BroadcastReceiver mPingAlarmReceiver = new PingAlarmReceiver();
    private final static String PING_ALARM = "com.way.xx.PING_ALARM";
    private final static String PONG_TIMEOUT_ALARM = "com.way.xx.PONG_TIMEOUT_ALARM";
    /**
     * Pong wait in milliseconds; sendServerPing adds 3000, so the timeout alarm fires 33000 ms
     * after a ping is sent.
     */
    private final static int PACKET_TIMEOUT = 30000;
    /**
     * Created in registerPongListener. sendServerPing and the IQ branch of processPacket use
     * mPongTimeoutAlarmPendIntent, so registerPongListener must have run before any ping is sent.
     */
    private PendingIntent mPingAlarmPendIntent;
    private PendingIntent mPongTimeoutAlarmPendIntent;
    /**
     * Whichever PingPacketListener setConnection attached last; registerPongListener removes it
     * before adding a fresh one, so repeated logins do not stack listeners.
     */
    private PacketListener mPongListener;
    private PacketTypeFilter filter;
    /**
     * Packet id of the ping awaiting its reply, or null when none is pending. sendServerPing will
     * not send while it is set, and processPacket clears it when an IQ with the same id arrives.
     */
    private String mPingID;
    /**
     * Time in milliseconds at which the last ping was sent, written by sendServerPing.
     */
    private long mPingTimestamp;

    /**
     * Both logout paths remove this listener from the connection when it is non-null.
     */
    private PacketListener mPacketListener;

    private PacketListener mSendFailureListener;

    private RosterListener mRosterListener;

    /**
     * Refreshed from the connection at the start of each roster method. getNameForJID reads it
     * without refreshing, so some roster method must have run first.
     */
    private Roster mRoster;

    private String xmppChatType;// 监听收到的消息

    /**
     * Scratch values for the latest consult or friend message, overwritten field by field on each
     * packet. bodyType is also rewritten to a numeric code by the notification methods, so its
     * value depends on which method ran last.
     */
    private String msg;// 监听收到的消息
    private String bodyType;// 监听收到的消息
    private String userId;// 监听收到的消息
    private String from;// 监听收到的消息
    private String to;// 监听收到的消息
    private String myName;// 监听收到的消息
    private String add_time1;// 监听收到的消息
    private String avatarUrl;// 监听收到的消息
    private String[] fromString;// 监听收到的消息
    public SendMessageListener sendMessageListener;

    private String voiceDuration;
    /**
     * Authentication state read back after the last login call; only true starts SendNullPackage
     * and registerAllListener.
     */
    private boolean isSuccess;
    /**
     * Assigned in withDocterChat before queryNewestMsg uses it, so queryNewestMsg depends on a
     * consult message having been handled first.
     */
    private ChatDBUtil chatDBUtil;

    private Timer tExit;

    /**
     * Listener attached by receivedFile; it accepts every incoming transfer request.
     */
    private FileTransferListener mfiletransfransferlistener;
    private final int logintime=2000;
    /**
     * Unread counters loaded from preferences, incremented and written back for each consult or
     * friend message. The key is the counter constant followed by the stored member id, so each
     * account on the device keeps its own count.
     */
    private int advice_count_doc=0;
    private int advice_count_friend=0;
    /**
     * Send time of the latest friend message, derived from its send-times string by TimeUtil.
     */
    long add_time=0;
    /**
     * Local file path of the most recent voice download. downloadVoice, download and downloadFile
     * set it before any network work, so a caller reading it right after the call gets the path
     * the file will be written to.
     */
    String target;
    /**
     * Set to 5 by sendMessage on every call.
     */
    int state=-1;
    /**
     * The message sendMessage built most recently, replaced on each call.
     */
    Message newMessage=null;

    /**
     * Notification id and PendingIntent request code of the last notification. Friend chat,
     * consult chat and report style 1 all use 1, medical style uses 2, group speech uses 8 and
     * clinic uses 10, so a new notification replaces any earlier one with the same id.
     */
    int mID;
    /**
     * Does no network work; login must succeed before the send, roster and ping methods can reach
     * the server.
     */
    public SmackImpl(XXService service, Context _context) {
        this.context=_context;
        mXMPPConnection = XmppConnection.getConnection();
        this.mService = service;
    }

    // 登录连接xmpp聊天服务器
    public boolean login(String account, String password) throws XXException {
        // Connects if needed, hooks connection events, authenticates when not yet authenticated,
        // then announces presence. The result is the connection's authentication state at the end,
        // and failures surface as XXException.
        try {
            if (!mXMPPConnection.isConnected()) {
                try {
                    // Up to ten connect calls back to back with no delay, stopping at the first
                    // one that leaves the connection connected. The catch sits outside the loop,
                    // so an exception from connect ends all retries at once and falls through to
                    // the check below.
                    for(int i=0;i<10;i++){
                        mXMPPConnection.connect();
                        if(mXMPPConnection.isConnected()){
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Cleared before authenticating; SendNullPackage.newInstance is called again only
            // after authentication succeeds.
            SendNullPackage.instance=null;
            Log.i("tag","isConnect="+mXMPPConnection.isConnected());
            // Reached unconnected when no attempt connected, whether they failed quietly or one
            // threw; login stops here without trying to authenticate.
            if (!mXMPPConnection.isConnected()) {
                throw new XXException("SMACK connect failed without exception!");
            }
            // 连接服务器成功时，就监听连接状态
            mXMPPConnection.addConnectionListener(new ConnectionListener() {
                @Override
                public void connectionClosedOnError(Exception e) {
                    // A close on error reports the message to the service and then asks the
                    // application to reconnect the chat service; a normal close below does the
                    // same without the report.
                    mService.postConnectionFailed(e.getMessage());
                    Log.i("conn", "connectionClosedOnError" + e.getMessage());

                    BaseApplication.mInstance.connectionChatService();
                }

                @Override
                public void connectionClosed() {
                    Log.i("conn", "connectionClosed");

                    BaseApplication.mInstance.connectionChatService();
                }

                @Override
                public void reconnectingIn(int seconds) {
                    Log.i("conn", "reconnectingIn" + seconds);
                }

                @Override
                public void reconnectionFailed(Exception e) {
                    Log.i("conn", "reconnectionFailed" + e.getMessage());
                }

                @Override
                public void reconnectionSuccessful() {
                    Log.i("conn", "reconnectionSuccessful");
                    // 重新连接成功时，就要加入群组
                    Intent intent = new Intent("JoinGroupReceiver");
                    // After Smack reconnects, group rooms have to be joined again; this broadcast
                    // leaves that to whichever receiver registers for JoinGroupReceiver.
                    context.sendBroadcast(intent);
                }
            });
            initServiceDiscovery();
            // 还没有进行登录账户时，就进行登录账户
            if (!mXMPPConnection.isAuthenticated()) {
                Log.i("tag", "登录账户：=" + account);
                String ressource = PreferenceUtils.getPrefString(mService,
                        "account_resource", XMPP_IDENTITY_NAME);
                Log.i("tag", "SmackImpl中 =验证如下没有则失败");
                // The authentication state is read back rather than assumed; only success starts
                // SendNullPackage and registers the ping listener and alarms through
                // registerAllListener.
                mXMPPConnection.login(account, password);
                isSuccess=mXMPPConnection.isAuthenticated();
                if(isSuccess){
                    SendNullPackage.newInstance();
                    registerAllListener();
                }
                // 账号登陆成功之后，就加入群组
                Intent intent = new Intent("JoinGroupReceiver");
                // The join broadcast is sent after each login attempt, whether it succeeded or
                // not.
                context.sendBroadcast(intent);
                Log.i("tag", "SmackImpl中isSuccess = " + isSuccess);
            }
            // Runs even when already authenticated, so calling login on a live session just sends
            // presence again from the saved preferences.
            setStatusFromConfig();
        } catch (XMPPException e) {
            // 登录失败时再尝试登录一次
            try {
                // On XMPPException one more login is made. If it also throws, the XXException
                // carries the second failure's message and the first failure's wrapped cause.
                if (!mXMPPConnection.isAuthenticated()) {
                    String ressource = PreferenceUtils.getPrefString(mService,
                            "account_resource", XMPP_IDENTITY_NAME);
                    mXMPPConnection.login(account, password);
                    isSuccess=mXMPPConnection.isAuthenticated();
                    if(isSuccess){
                        SendNullPackage.newInstance();
                        registerAllListener();
                    }

                    // 登陆成功之后，就加入群组
                    Intent intent = new Intent("JoinGroupReceiver");
                    // As on the first attempt, the join broadcast goes out even if the second
                    // login did not authenticate.
                    context.sendBroadcast(intent);
                }
            } catch (XMPPException e2) {
                throw new XXException(e2.getLocalizedMessage(),
                        e.getWrappedThrowable());
            }
        } catch (Exception e) {
            // Any other exception, including one from setStatusFromConfig, is logged and rethrown
            // as XXException with the original message and cause.
            L.e(SmackImpl.class, "login(): " + Log.getStackTraceString(e));
            throw new XXException(e.getLocalizedMessage(), e.getCause());
        }

        // The live connection state is returned, so a success on the second attempt inside the
        // catch also returns true.
        return mXMPPConnection.isAuthenticated();
    }

    /**
     * Attaches a new PingPacketListener for all packets to the given connection and keeps it in
     * mPongListener; a null connection does nothing. Any earlier listener must be removed first,
     * as registerPongListener does.
     */
    public void setConnection(XMPPConnection connection) {
        if (connection == null) {
            return;
        }
        // A Packet.class type filter accepts every packet, so IQs, messages and presences all
        // reach processPacket.
        filter = new PacketTypeFilter(Packet.class);
        // Declared inside the method so it can use SmackImpl's ping fields, context and helpers.
        // Its own fields carry the state of the current group, consult or friend message between
        // its helper methods. IQ replies go out through SmackImpl.mXMPPConnection, not through the
        // connection passed in.
        class PingPacketListener implements PacketListener{
            XMPPConnection mXMPPConnection;
            public PingPacketListener(XMPPConnection xmppConnection){
                this.mXMPPConnection=xmppConnection;
            }
            private String groupBodyType;
            private String room;
            private String roomName;
            private DbUtils db;
            private User user = null;
            /**
             * Identity of the last group message. A non-empty value marks a speech group message,
             * which changes the broadcast action and may raise a notification.
             */
            private String flag_speech = "";
            private String group_id;
            private String groupSenderId;
            private String groupAvatarUrl;
            private String sendAvatarUrl;
            private String groupSenderName;
            private String massege;
            private IntoGroupInfo intogroupinfo;
            private String groupVoiceDuration;
            private ArrayList<GroupMassegeEntity> roomEntitys;
            /**
             * Keeps the previous group message's value when a new send time has neither 10 nor 13
             * digits.
             */
            private long groupAdd_time1;
            private int count;
            private FriendChatDBUtil friendChatDBUtil;
            private String path;
            FriendUser friendUser;

            @Override
            public void processPacket(Packet packet){
                // Set for every packet before any filtering, so any traffic at all counts for this
                // application flag.
                BaseApplication.pingSec = true;
                String packetString = packet.toString();
                String packetxml=packet.toXML();
                Log.i("test",packetxml);
                // Every IQ, pongs included, is answered with an empty RESULT that reuses its
                // packet id. An IQ whose id equals mPingID also clears that id and cancels the
                // pong timeout alarm, which keeps PongTimeoutAlarmReceiver from firing for that
                // ping.
                if (packet instanceof IQ) {
                    if (mPingID != null && mPingID.equals(packet.getPacketID())) {
                        mPingID = null;
                        ((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
                                .cancel(mPongTimeoutAlarmPendIntent);
                    }
                    // getChildElementXML returns null, so the reply carries no child element.
                    IQ iq = new IQ() {
                        @Override
                        public String getChildElementXML() {
                            return null;
                        }
                    };
                    iq.setType(IQ.Type.RESULT);
                    // Sent to the same fixed server name that sendServerPing uses as its default
                    // target.
                    iq.setTo("vsun");
                    iq.setPacketID(packet.getPacketID());
                    SmackImpl.mXMPPConnection.sendPacket(iq);
                    BaseApplication.sendPingServer=false;
                } else if (packet instanceof Message) {
                    Message message = (Message) packet;
                    // The duplicate key is the packet id followed by the member id, so the same id
                    // is tracked separately for each account on the device.
                    String mp = message.getPacketID() + BaseApplication.member_id;
                    // 已处理过的消息不再重复处理
                    if (!TextUtils.isEmpty(message.getSendTimes())) {
                        // Duplicate checks run only for messages with send times; others are
                        // always processed. A packet with an id is checked by the id key, and one
                        // without an id by the send-times key. A non-empty stored value means the
                        // message was seen, so the method returns. Otherwise the key is stored
                        // before handling, so a later failure still leaves the message marked as
                        // seen.
                        String sendTimesKey = message.getSendTimes()
                                + BaseApplication.member_id;
                        try {
                            if (!TextUtils.isEmpty(message.getPacketID())) {
                                String mid = FDSharedPreferencesUtil.get(context,
                                        mp, mp);
                                if ("".equals(mid) || mid == null) {
                                    FDSharedPreferencesUtil.save(context,
                                            mp, mp, mp);
                                } else {
                                    return;
                                }
                            } else {
                                if (!TextUtils.isEmpty(FDSharedPreferencesUtil
                                        .get(context, sendTimesKey, sendTimesKey))) {
                                    return;
                                }
                                try {
                                    FDSharedPreferencesUtil.save(context, sendTimesKey, sendTimesKey, sendTimesKey);
                                } catch (Exception e1) {
                                }
                            }
                        } catch (Exception e) {
                            // If the id-based check throws, the send-times key is used instead,
                            // with the same check-then-record rule.
                            e.printStackTrace();
                            String mid = FDSharedPreferencesUtil.get(context, sendTimesKey,
                                    sendTimesKey);
                            if ("".equals(mid) || mid == null) {
                                FDSharedPreferencesUtil.save(context, sendTimesKey, sendTimesKey, sendTimesKey);
                            } else {
                                return;
                            }
                        }
                    }

                    Message.Type type = message.getType();
                    String object = message.getBody();
                    // A lecture switch broadcasts the room id and ongoing flag, then falls through
                    // to the JSON and chat-type handling below rather than returning.
                    if ("lectureSwitch".equals(message.getXmppChatType())) {
                        String roomid = message.getRoomID();
                        String is_onging = message.getIs_ongoing();
                        Intent intent = new Intent();
                        intent.setAction("action_speech_islong");
                        intent.putExtra("roomid1", roomid);
                        intent.putExtra("is_onging1", is_onging);
                        context.sendBroadcast(intent);
                        LogUtils.d("dddddd");
                    }

                    try {
                        // Only bodies containing a brace are parsed. A body that is not valid
                        // JSON, or that lacks the module key, throws JSONException, which is
                        // caught below so the chat-type routing still runs for that message.
                        if (object != null && object.contains("{")) {
                            JSONObject obj = new JSONObject(object);
                            String module = obj.getString("module");
                            // 接收诊疗报告
                            if (module.equals("receptionReport")) {
                                // Report and medical pushes each send a red-dot broadcast with
                                // their own type and a notification; the message field becomes the
                                // html_path extra that ReportHtmlActivity receives.
                                String Report = obj.getString("message");
                                Log.d("yu", "-->" + Report);
                                Intent intent = new Intent("red_message");
                                intent.putExtra("red_type", "push_type_medical");
                                context.sendBroadcast(intent);
                                setReportNotification(context, "1", Report);
                            }
                            // 接收病历信息
                            else if (module.equals("receptionMedical")) {
                                String Medical = obj.getString("message");
                                Log.d("yu", "-->" + Medical);
                                Intent intent = new Intent("red_message");
                                intent.putExtra("red_type",
                                        "push_type_medical_report");
                                context.sendBroadcast(intent);
                                setReportNotification(context, "2", Medical);
                            } else if ("kickGroup".equals(module)) {
                                // Kicked from a group: leaves the room, deletes the stored chat
                                // for group_jid with the conference suffix appended, shows a toast
                                // and tells the group list to refresh.
                                if (obj.getJSONObject("message") instanceof JSONObject) {
                                    JSONObject jsonBbject = obj
                                            .getJSONObject("message");
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    String group_name = jsonBbject
                                            .getString("group_name");
                                    String group_jid = jsonBbject
                                            .getString("group_jid");
                                    GroupChatBiz groupChatBiz = new GroupChatBiz();
                                    groupChatBiz.leaveJoinGroupRoom(group_jid);
                                    // 聊天记录也要去掉
                                    if (!group_jid.equals("")) {
                                        // Only a non-empty group_jid has its chat deleted; a
                                        // delete error is printed, so the toast and broadcast
                                        // still happen.
                                        try {
                                            BaseApplication
                                                    .getInstance()
                                                    .deleteOneMsg(
                                                            group_jid
                                                                    + "@conference.vsun");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Toasts need a Looper, so this throwaway thread prepares one
                                    // and shows the toast. Looper.loop then blocks and nothing
                                    // here quits it, so the thread stays alive.
                                    new Thread() {
                                        public void run() {
                                            try {
                                                Looper.prepare();
                                                FDToastUtil
                                                        .show(context,
                                                                "你已经被群主移出群");
                                                Looper.loop();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        };
                                    }.start();
                                    context.sendBroadcast(new Intent(
                                            "gr_del_mess_receiver_action"));
                                }
                            } else if ("intoGroup".equals(module)) {
                                // Added to a group: joins the room at once through singleJoinGroup
                                // with the remaining map fields empty, saves an IntoGroupInfo row
                                // for the current member and asks the group list to refresh.
                                if (obj.getJSONObject("message") instanceof JSONObject) {
                                    JSONObject jsonBbject = obj
                                            .getJSONObject("message");
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    String group_name = jsonBbject
                                            .getString("group_name");
                                    String group_jid = jsonBbject
                                            .getString("group_jid");
                                    String vsun_group_id = jsonBbject
                                            .getString("vsun_group_id");
                                    String join_time = jsonBbject
                                            .getString("join_time");
                                    map.put("group_name", group_name);
                                    map.put("group_jid", group_jid);
                                    map.put("vsun_group_id", vsun_group_id);
                                    map.put("join_time", join_time);
                                    map.put("head_portrait_thumb", "");
                                    map.put("is_admin", "");
                                    map.put("user_count", "");
                                    map.put("user_id", "");
                                    GroupChatBiz groupChatBiz = new GroupChatBiz();
                                    // 新加入群的需要立即加入聊天室
                                    groupChatBiz.singleJoinGroup(map);
                                    // 在数据库中新加入群的，还要在群组数据库中添加信息
                                    IntoGroupInfo intogroupinfo = new IntoGroupInfo();
                                    intogroupinfo.setGroup_name(group_name);
                                    intogroupinfo.setGroup_jid(group_jid);
                                    intogroupinfo.setVsun_group_id(vsun_group_id);
                                    // join_time arrives in seconds; appending 000 makes
                                    // milliseconds, e.g. 1600000000 becomes 1600000000000.
                                    intogroupinfo.setJoin_time(join_time + "000");
                                    intogroupinfo.setMember_id(BaseApplication.member_id);
                                    // Every saved row is given id 1. A DbException on save is only
                                    // printed, and the broadcast still goes out.
                                    intogroupinfo.setId(1);
                                    try {
                                        db = XutilsDB.getInstance(context);
                                        db.save(intogroupinfo);
                                    } catch (DbException e1) {
                                        e1.printStackTrace();
                                    }
                                    context.sendBroadcast(new Intent(
                                            "gr_del_mess_receiver_action"));
                                }
                            } else if ("deleteGroup".equals(module)) {
                                // Group deleted: the same cleanup as a kick but without the toast,
                                // plus a broadcast carrying group_jid so an open chat screen for
                                // that group can close. Every error in this block is swallowed
                                // here.
                                try {
                                    JSONObject jsonBbject = obj
                                            .getJSONObject("message");
                                    String group_jid = jsonBbject
                                            .getString("group_jid");
                                    if (!"".equals(group_jid)) {
                                        BaseApplication
                                                .getInstance()
                                                .deleteOneMsg(
                                                        group_jid
                                                                + "@conference.vsun");
                                        GroupChatBiz groupChatBiz = new GroupChatBiz();
                                        groupChatBiz.leaveJoinGroupRoom(group_jid);

                                        // 在群会话中删除一条群聊天，并退出群
                                        context.sendBroadcast(new Intent("DeleteGroupRoomCloseCurrentGroupChatActivity").putExtra("group_jid", group_jid));
                                        context.sendBroadcast(new Intent("gr_remove_mess_receiver_action"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("setVsunGroup".equals(module)) {
                                // Group renamed: the stored name is updated by its conference JID
                                // and the new name is broadcast. A missing key throws
                                // JSONException to the outer catch.
                                JSONObject jsonBbject = obj
                                        .getJSONObject("message");
                                String group_jid = jsonBbject
                                        .getString("group_jid");
                                String groupName = jsonBbject
                                        .getString("group_name");

                                BaseApplication.mInstance.updateGroupName(
                                        group_jid + "@conference.vsun",
                                        groupName);
                                Intent intent = new Intent("updateGroupName");
                                intent.putExtra("group_jid", group_jid);
                                intent.putExtra("groupName", groupName);
                                context.sendBroadcast(intent);
                                context.sendBroadcast(new Intent(
                                        "grmess_receiver_action"));
                            } else if ("clinic_consult".equals(module)) {
                                // 问诊聊天推送
                                if (obj.getJSONObject("message") instanceof JSONObject) {
                                    // Clinic push: both ids are handed to judgeClinicPush, which
                                    // either syncs the open clinic chat or posts an unread
                                    // notification.
                                    JSONObject jsonBbject = obj
                                            .getJSONObject("message");
                                    String clinic_id = jsonBbject
                                            .getString("clinic_id");
                                    String question_id = jsonBbject
                                            .getString("question_id");
                                    judgeClinicPush(clinic_id, question_id);
                                }
                            } else if (obj.getString("message") != null) {
                                // Any other module is matched by its message text. getString
                                // throws JSONException for a missing key rather than returning
                                // null, so such bodies end in the catch below.
                                String loginout = obj.getString("message");
                                // The offline notice tears the session down with logout1 and exits
                                // the application; return skips all chat handling for this packet.
                                if (loginout.equals("下线通知")) {
                                    logout1();
                                    BaseApplication.mInstance.exit();
                                    return;
                                } else if (loginout.contains("加为好友")) {
                                    // A friend request sets three red-dot preference flags to 1
                                    // and broadcasts add_friend_verify so the UI can show them.
                                    FDSharedPreferencesUtil.save(context,
                                            BaseApplication.add_friend_verify, "red", "1");
                                    FDSharedPreferencesUtil.save(context,
                                            BaseApplication.RED, "red", "1");
                                    FDSharedPreferencesUtil.save(context,
                                            BaseApplication.RED_MICROCIRCLE, "red", "1");
                                    Intent intent = new Intent("red_message");
                                    intent.putExtra("red_type", "add_friend_verify");
                                    context.sendBroadcast(intent);
                                }
                            }
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }

                    // Group handling runs for every message and checks the message type itself;
                    // consult and friend handling are chosen by the chat type string. Their
                    // exceptions are printed, so one bad message does not end processing in the
                    // listener.
                    xmppChatType = DataUtils.getString(message.getXmppChatType());
                    judgeGroupChat(message, type);

                    try {
                        if (xmppChatType.equals("consultChat")) {//匹问诊消息处理
                            withDocterChat(message);
                        }
                        if (xmppChatType.equals("friendChat")) {//与好友聊天的消息处理
                            withFriendChat(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            private void judgeGroupChat(Message message, Message.Type type)
                    throws NumberFormatException {
                try {

                    if (type == Message.Type.groupchat) {
                        String from = message.getFrom();
                        if (from.contains("/")) {
                            room = from.substring(0, from.indexOf("/"));
                            roomName = from.substring(0, from.indexOf("@"));
                            String groupName = message.getGroupname();
                            flag_speech = message.getIdentity();
                            String add_time = DataUtils.getString(message
                                    .getSendTimes());
                            // Ten digits are seconds and get 000 appended; thirteen are already
                            // milliseconds, e.g. 1600000123 becomes 1600000123000. Any other
                            // length leaves the previous message's time. A non-numeric value
                            // throws NumberFormatException, which is caught below, so that message
                            // is not saved.
                            if (add_time.length() == 10) {
                                groupAdd_time1 = Long.parseLong(add_time + "000");
                            } else if (add_time.length() == 13) {
                                groupAdd_time1 = Long.parseLong(add_time);
                            }
                            // msg_id is empty for messages received live.
                            saveGroupMsg(message, from, groupName, "");
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            private void saveGroupMsg(Message message, String from,
                                      String groupName, String msg_id) {
                String account = from.substring(from.lastIndexOf("/") + 1);
                massege = DataUtils.getString(message.getBody());
                bodyType = DataUtils.getString(message.getBodyType());
                // Codes 2 and 3 become pic and voice, and anything else becomes Text; the raw code
                // is kept in groupBodyType for the map.
                if ("2".equals(bodyType)) {
                    bodyType = "pic";
                } else if ("3".equals(bodyType)) {
                    bodyType = "voice";
                } else {
                    bodyType = "Text";
                }
                groupVoiceDuration = DataUtils.getString(message
                        .getVoiceDuration());
                groupBodyType = DataUtils.getString(message.getBodyType());
                groupSenderId = DataUtils.getString(message.getUserId());
                // A message without a sender id is dropped before anything is stored or broadcast.
                if (TextUtils.isEmpty(groupSenderId)) {
                    return;
                }
                sendAvatarUrl = DataUtils.getString(message.getAvatarUrl());
                groupSenderName = DataUtils.getString(message.getMyName());
                group_id = DataUtils.getString(message.getGroupId());
                groupAvatarUrl = DataUtils.getString(message.getGroupAvatarUrl());

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("bodyType", groupBodyType);
                map.put("friend_id", room);
                map.put("friend_head", "group_head");
                map.put("user_id", groupSenderId);
                map.put("account", from);
                map.put("friend_name", groupName);
                map.put("group_id", group_id);
                map.put("voice_time", groupVoiceDuration);
                // The member's own messages are stored with their voice already marked as heard.
                if (groupSenderId.equals(BaseApplication.member_id)) {
                    map.put("voice_read", "1");
                } else {
                    map.put("voice_read", "0");
                }
                map.put("groupAvatarUrl", groupAvatarUrl);

                // state is 1 when the member sent the message or its room is the one open now, and
                // 3 otherwise; e.g. another member's message to a room that is not open is stored
                // with 3.
                if (groupSenderId.equals(BaseApplication.member_id)
                        || BaseApplication.room_Jid.equals(room)) {
                    map.put("state", "1");
                } else {
                    map.put("state", "3");
                }

                map.put("room_id", room);
                map.put("room_name", roomName);
                map.put("groupName", groupName);
                map.put("msg_id", msg_id);
                map.put("member_id", FDSharedPreferencesUtil.get(context,
                        "CalreTo", "member_ids"));
                // Replaces the full sender JID put under account earlier, so the map keeps only
                // the resource part.
                map.put("account", account);
                map.put("add_time", groupAdd_time1);
                map.put("title", "");
                map.put("sender_head", sendAvatarUrl);
                map.put("sender_name", groupSenderName);
                map.put("sender_id", groupSenderId);
                map.put("standby2", flag_speech);

                // For voice, downloadVoice only starts the fetch. target already holds the local
                // path, so that path is stored while the file may still be downloading. Pictures
                // keep the remote URL, and text stays in message.
                if (bodyType.equals("voice")) {
                    path = massege;
                    downloadVoice(path);
                    path = target;
                    map.put("message", "");
                    map.put("pic", "");
                    map.put("voice", path);
                    map.put("msg_type", "3");
                } else if (bodyType.equals("pic")) {
                    path = massege;
                    map.put("message", "");
                    map.put("pic", path);
                    map.put("voice", "");
                    map.put("msg_type", "2");
                } else {
                    map.put("message", massege);
                    map.put("pic", "");
                    map.put("voice", "");
                    map.put("msg_type", "1");
                }
                map.put("ref_state", "1");
                // The returned row id is copied into the entity so receivers of the broadcast can
                // refer to the saved row.
                int _id = BaseApplication.mInstance
                        .saveGroupChatMassege(map);

                GroupMassegeEntity groupMassegeEntity = new GroupMassegeEntity();
                groupMassegeEntity.setRoom_id(DataUtils.getString(
                        map, "room_id"));
                groupMassegeEntity.setRoom_name(DataUtils.getString(
                        map, "room_name"));
                groupMassegeEntity.setStandby1(DataUtils.getString(
                        map, "groupName"));
                groupMassegeEntity.setMsg_id(DataUtils.getString(
                        map, "msg_id"));
                groupMassegeEntity.setMember_id(DataUtils.getString(
                        map, "member_id"));
                groupMassegeEntity.setAccount(DataUtils.getString(
                        map, "account"));
                groupMassegeEntity.setAdd_time(DataUtils.getString(
                        map, "add_time"));
                groupMassegeEntity.setMsg_type(DataUtils.getString(
                        map, "msg_type"));
                groupMassegeEntity.setMessage(DataUtils.getString(
                        map, "message"));
                groupMassegeEntity.setPic(DataUtils.getString(map,
                        "pic"));
                groupMassegeEntity.setVoice(DataUtils.getString(
                        map, "voice"));
                groupMassegeEntity.setTitle(DataUtils.getString(
                        map, "title"));
                groupMassegeEntity.setState(DataUtils.getString(
                        map, "state"));
                groupMassegeEntity.setSender_head(DataUtils
                        .getString(map, "sender_head"));
                groupMassegeEntity.setSender_name(DataUtils
                        .getString(map, "sender_name"));
                groupMassegeEntity.setSender_id(DataUtils
                        .getString(map, "sender_id"));
                groupMassegeEntity.setId(_id);
                groupMassegeEntity.setStandby2(DataUtils
                        .getString(map, "standby2"));
                groupMassegeEntity.setRef_state("1");
                groupMassegeEntity.setVoice_time(DataUtils
                        .getString(map, "voice_time"));
                groupMassegeEntity.setVoice_read(DataUtils
                        .getString(map, "voice_read"));
                groupMassegeEntity.setStandby3(DataUtils.getString(
                        map, "groupAvatarUrl"));
                groupMassegeEntity.setGroupId(DataUtils.getString(
                        map, "group_id"));

                // 更新聊天界面，更新缓存
                if (!TextUtils.isEmpty(flag_speech)) {
                    // A speech group message goes to the speech action and raises a notification,
                    // unless tips for this room are stored as 0 or the speech group for this group
                    // id is the one in view. Other group messages go to the normal action with no
                    // notification.
                    Intent intent = new Intent();
                    intent.setAction("action_new_group_speech");
                    intent.putExtra("speechchat", groupMassegeEntity);
                    context.sendBroadcast(intent);

                    if ("0".equals(FDSharedPreferencesUtil.get(context,
                            "CalreTo",
                            "isMsgTip" + roomName))
                            || (BaseApplication.xGroupId)
                            .equals("speech_group" + group_id)) {

                    } else {
                        setNotificationNew(context, xmppChatType, map);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction("action_new_group_answer");
                    intent.putExtra("groupchat", groupMassegeEntity);
                    context.sendBroadcast(intent);
                }

                // A message whose account equals the stored phone number is treated as the
                // member's own and does not raise the red dot; every group message still triggers
                // the list refresh.
                if (BaseApplication.phoneNum.equals(account)) {

                } else {
                    // 广播发送消息
                    Intent intent = new Intent("red_message");
                    intent.putExtra("red_type", "group_message");
                    context.sendBroadcast(intent);
                }
                context.sendBroadcast(new Intent("grmess_receiver_action"));
            }
            /**
             * Stores an incoming friend message in the friend chat database, bumps the per-member
             * unread counter, broadcasts the map and posts a friend notification. from keeps only
             * the part before the first at sign, e.g. alice@host/res gives alice.
             */
            private void withFriendChat(Message message) throws DbException {
                msg = DataUtils.getString(message.getBody());
                xmppChatType = DataUtils.getString(message.getXmppChatType());
                voiceDuration = DataUtils.getString(message.getVoiceDuration());
                bodyType = DataUtils.getString(message.getBodyType());
                userId = DataUtils.getString(message.getUserId());
                from = DataUtils.getString(message.getFrom());
                fromString = from.split("@");
                from = fromString[0];
                to = DataUtils.getString(message.getTo());
                myName = DataUtils.getString(message.getMyName());
                avatarUrl = DataUtils.getString(message.getAvatarUrl());
                add_time1 = DataUtils.getString(message.getSendTimes());
                add_time = TimeUtil.strToLongTime(add_time1);
                if ("2".equals(bodyType)) {
                    bodyType = "pic";
                } else if ("3".equals(bodyType)) {
                    bodyType = "voice";

                } else {
                    bodyType = "Text";
                }

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("bodyType", bodyType);
                    map.put("add_time", add_time + "");
                    // For voice, message holds the local path from download instead of the URL;
                    // pictures keep the remote URL.
                    if (bodyType.equals("voice")) {
                        path = msg;
                        download(null, path);
                        path = target;
                        map.put("message", path);
                        Log.i("tag", "下载所在路径：= " + path);
                        map.put("msg_type", "3");
                    } else if (bodyType.equals("pic")) {
                        path = msg;
                        map.put("message", path);
                        map.put("msg_type", "2");
                    } else {
                        map.put("msg_type", "1");
                        // The trimmed body is replaced by the untrimmed msg in the text branch
                        // below before saving.
                        map.put("message", message.getBody().toString().trim());
                    }
                    Log.i("tag", "消息类型  = " + map.get("msg_type"));
                    friendChatDBUtil = FriendChatDBUtil
                            .getInstance(context);
                    // Read, parse, increment, save: a stored 4 becomes 5, and an empty value
                    // starts from 0, so the first message saves 1. A value that is not a number
                    // throws NumberFormatException out of this method before anything is saved.
                    String strCount = FDSharedPreferencesUtil
                            .get(context, "CalreTo",
                                    Constant.ADVICE_COUNT_FRIEND
                                            + FDSharedPreferencesUtil.get(context,
                                            "CalreTo",
                                            "member_ids"))
                            .toString().trim();
                    Log.i("tag", "监听收到消息的数量" + strCount);
                    if (strCount != null && !"".equals(strCount)) {
                        advice_count_friend = Integer.parseInt(strCount);
                    } else {
                        advice_count_friend = 0;
                    }
                    advice_count_friend++;
                    FDSharedPreferencesUtil.save(context,
                            "CalreTo",
                            Constant.ADVICE_COUNT_FRIEND
                                    + FDSharedPreferencesUtil.get(context,
                                    "CalreTo",
                                    "member_ids"), advice_count_friend + "");
                    map.put("msg_id", "0");
                    map.put("friend_id", userId);
                    map.put("sender_thumb", avatarUrl);
                    map.put("cache", "cache");
                    // Every incoming friend message is stored with state 3 and who 1, and is keyed
                    // to the friend by the sender's user id.
                    map.put("state", "3");
                    map.put("user_id", FDSharedPreferencesUtil.get(
                            context, "CalreTo",
                            "member_ids"));
                    map.put("who", "1");
                    map.put("account", from);
                    map.put("friend_name", myName);
                    // All three types save and broadcast the map; only text also sends the
                    // friendmsg red-dot broadcast.
                    if ("voice".equals(bodyType)) {
                        friendChatDBUtil.addMessage(map);
                        Intent adviceIntent = new Intent();
                        adviceIntent.setAction("action_new_friend_answer");
                        adviceIntent.putExtra("refer", map);
                        context.sendBroadcast(adviceIntent);
                    } else if ("pic".equals(bodyType)) {
                        friendChatDBUtil.addMessage(map);
                        Intent adviceIntent = new Intent();
                        adviceIntent.setAction("action_new_friend_answer");
                        adviceIntent.putExtra("refer", map);
                        context.sendBroadcast(adviceIntent);
                    } else {
                        map.put("message", msg);
                        long id = friendChatDBUtil.addMessage(map);
                        Log.i("tag", "SmackImpl往数据库中存放消息 = " + id);
                        Intent adviceIntent = new Intent();
                        adviceIntent.setAction("action_new_friend_answer");
                        adviceIntent.putExtra("refer", map);
                        context.sendBroadcast(adviceIntent);
                        Intent intent = new Intent("red_message");
                        intent.putExtra("red_type", "friendmsg");
                        context.sendBroadcast(intent);
                    }
                    // The last-message cache and the notification run for every type, after the
                    // database write.
                    BaseApplication.mInstance.saveLastFriendDb(map);
                    setFriendNotification(context, "friendChat", map);
                context.sendBroadcast(new Intent("grmess_receiver_action"));
            }

            /**
             * Doctor counterpart of withFriendChat. Messages are typed 1 for text, 4 for pictures
             * and 5 for voice, and a separate unread counter is used.
             * BaseApplication.mylDoctorInfos is updated with each doctor's newest stored row
             * before SaveXutilsDBMsg persists that list.
             */
            private void withDocterChat(Message message) throws DbException {
                msg = DataUtils.getString(message.getBody());
                xmppChatType = DataUtils.getString(message.getXmppChatType());
                voiceDuration = DataUtils.getString(message.getVoiceDuration());
                bodyType = DataUtils.getString(message.getBodyType());
                userId = DataUtils.getString(message.getUserId());

                from = DataUtils.getString(message.getFrom());
                fromString = from.split("@");
                from = fromString[0];
                to = DataUtils.getString(message.getTo());
                myName = DataUtils.getString(message.getMyName());
                avatarUrl = DataUtils.getString(message.getAvatarUrl());
                if ("2".equals(bodyType)) {
                    bodyType = "pic";
                } else if ("3".equals(bodyType)) {
                    bodyType = "voice";
                } else {
                    bodyType = "Text";
                }
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("bodyType", bodyType);
                    if (bodyType.equals("voice")) {
                        path = msg;
                        download(null, path);
                        path = target;
                        map.put("message", "");
                        Log.i("tag", "下载所在路径：= " + path);
                        map.put("msg_type", "5");
                        map.put("voice", path);
                    } else if (bodyType.equals("pic")) {
                        path = msg;
                        map.put("message", "");
                        map.put("msg_type", "4");
                        map.put("pic", path);
                    } else {
                        map.put("msg_type", "1");
                        map.put("message", message.getBody().toString().trim());
                    }
                    Log.i("tag", "消息类型  = " + map.get("msg_type"));
                    chatDBUtil = ChatDBUtil.getInstance(context);
                    // The same read, parse, increment and save of a per-member counter as the
                    // friend path, under the doctor counter key.
                    String strCount = FDSharedPreferencesUtil
                            .get(context, "CalreTo",
                                    Constant.ADVICE_COUNT_DOC
                                            + FDSharedPreferencesUtil.get(context,
                                            "CalreTo",
                                            "member_ids"))
                            .toString().trim();
                    Log.i("tag", "监听收到消息的数量" + strCount);
                    if (strCount != null && !"".equals(strCount)) {
                        advice_count_doc = Integer.parseInt(strCount);
                    } else {
                        advice_count_doc = 0;
                    }
                    advice_count_doc++;
                    FDSharedPreferencesUtil.save(context,
                            "CalreTo",
                            Constant.ADVICE_COUNT_DOC
                                    + FDSharedPreferencesUtil.get(context,
                                    "CalreTo",
                                    "member_ids"), advice_count_doc + "");
                    map.put("msg_id", "0");
                    map.put("doc_id", userId);
                    map.put("doc_type", "2");
                    map.put("sender_thumb", avatarUrl);
                    map.put("title", "");
                    map.put("state",
                            DataUtils.getString(map, "is_read"));
                    map.put("member_id", FDSharedPreferencesUtil.get(
                            context, "CalreTo",
                            "member_ids"));
                    map.put("who", "2");
                    map.put("account", from);
                    map.put("doc_name", myName);
                    // Each branch saves first, then removes the doctor's old entry from the list
                    // and appends the newest stored row from queryNewestMsg. The voice branch
                    // matches the old entry by account, while picture and text match by userId.
                    // Errors here are printed, so the broadcast still goes out.
                    if ("voice".equals(bodyType)) {
                        map.put("pic", "");
                        map.put("message", "");
                        chatDBUtil.addMessage(map);

                        try {
                            if (BaseApplication.mylDoctorInfos.size() > 0) {
                                removeSameMsg(from);
                            }
                            HashMap<String, Object> myDoctorMap = queryNewestMsg(from);
                            BaseApplication.mylDoctorInfos.add(myDoctorMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent adviceIntent = new Intent();
                        adviceIntent.setAction("action_new_answer");
                        adviceIntent.putExtra("refer", map);
                        context.sendBroadcast(adviceIntent);
                    } else if ("pic".equals(bodyType)) {
                        map.put("voice", "");
                        map.put("message", "");
                        chatDBUtil.addMessage(map);

                        try {
                            if (BaseApplication.mylDoctorInfos.size() > 0) {
                                removeSameMsg(userId);
                            }
                            HashMap<String, Object> myDoctorMap = queryNewestMsg(from);
                            removeSameMsg(userId);
                            BaseApplication.mylDoctorInfos.add(myDoctorMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent adviceIntent = new Intent();
                        adviceIntent.setAction("action_new_answer");
                        adviceIntent.putExtra("refer", map);
                        context.sendBroadcast(adviceIntent);

                    } else {
                        map.put("message", msg);
                        map.put("pic", "");
                        map.put("voice", "");
                        long id = chatDBUtil.addMessage(map);

                        try {
                            if (BaseApplication.mylDoctorInfos.size() > 0) {
                                removeSameMsg(userId);
                            }
                            HashMap<String, Object> myDoctorMap = queryNewestMsg(from);
                            BaseApplication.mylDoctorInfos.add(myDoctorMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.i("tag", "SmackImpl往数据库中存放消息 = " + id);
                        Intent adviceIntent = new Intent();
                        adviceIntent.setAction("action_new_answer");
                        adviceIntent.putExtra("refer", map);
                        context.sendBroadcast(adviceIntent);
                    }
                    // SaveXutilsDBMsg posts this same notification at its end, so each consult
                    // message notifies twice; both use id 1, so the second replaces the first.
                    SaveXutilsDBMsg(map);
                    setNotification(context, "consultChat", map);
            }

            /**
             * For each cached doctor entry, replaces the User row with that doc_id by a new one
             * built from the entry, then sends two broadcasts per saved row. doc_id and id must
             * parse as integers. A parse failure throws NumberFormatException out of the loop, and
             * so does any DbException from the lookup or delete.
             */
            private void SaveXutilsDBMsg(HashMap<String, Object> map) throws DbException {
                db = XutilsDB.getInstance(context);
                Log.i("tag", "map:=" + BaseApplication.mylDoctorInfos.toString());
                for (int i = 0; i < BaseApplication.mylDoctorInfos.size(); i++) {

                    HashMap<String, Object> myDoctorMap = BaseApplication.mylDoctorInfos
                            .get(i);
                    // 保存一条数据到数据库
                    String doc_id = DataUtils.getString(myDoctorMap, "doc_id")
                            .toString().trim();
                    user = db.findFirst(Selector.from(User.class).where(
                            "doc_id", "=", doc_id));
                    // Deleting before saving keeps a single row per doctor.
                    if (user != null) {
                        db.delete(user);
                    }
                    user = new User();
                    user.setDoc_id(Integer.parseInt(DataUtils.getString(myDoctorMap, "doc_id")
                            .toString().trim()));
                    user.setMember_id(FDSharedPreferencesUtil.get(
                            context, "CalreTo",
                            "member_ids"));
                    user.setId(Integer.parseInt(DataUtils.getString(myDoctorMap, "id")
                            .toString().trim()));
                    user.setMsg_type(DataUtils.getString(myDoctorMap, "msg_type")
                            .toString().trim());
                    user.setAdd_time(DataUtils.getString(myDoctorMap, "add_time")
                            .toString().trim());
                    user.setMessage(DataUtils.getString(myDoctorMap, "message")
                            .toString().trim());
                    user.setPic(DataUtils.getString(myDoctorMap, "pic")
                            .toString().trim());
                    user.setVoice(DataUtils.getString(myDoctorMap, "voice")
                            .toString().trim());
                    user.setAccount(DataUtils.getString(myDoctorMap, "account")
                            .toString().trim());
                    user.setSender_thumb(DataUtils.getString(myDoctorMap,
                            "sender_thumb").toString().trim());
                    user.setName(DataUtils.getString(myDoctorMap, "doc_name")
                            .toString().trim());
                    // A save failure is printed and the loop continues, but no broadcast is sent
                    // for that row.
                    try {
                        db.save(user);

                        Intent adviceIntent = new Intent();
                        adviceIntent
                                .setAction("consultdoctor_new_answer");
                        adviceIntent.putExtra("refer", map);
                        context.sendBroadcast(adviceIntent);

                        // 广播发送消息
                        Intent intent = new Intent("red_message");
                        intent.putExtra("red_type", "consultDoctor");
                        context.sendBroadcast(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                setNotification(context, "consultChat", map);
            }
        }
        // Kept in mPongListener so registerPongListener can remove it before attaching the next
        // one.
        mPongListener = new PingPacketListener(connection);
        connection.addPacketListener(mPongListener, filter);
    }

    /**
     * Ignores empty ids. When the pushed question is the clinic chat on screen, it asks the server
     * for messages after the newest stored one and saves the new ones. Otherwise it only notifies
     * and sends an unread broadcast.
     */
    public void judgeClinicPush(final String clinic_id, final String question_id) {
        if (TextUtils.isEmpty(clinic_id) || TextUtils.isEmpty(question_id)) {
            return;
        }
        // 判断聊天页面是不是问诊聊天窗口
        if (question_id.equals(BaseApplication.CURRENT_CLINIC_QUESTION_ID)) {
            //如果是问诊聊天窗口页面
            String chat_id = "";
            final DbUtils dbUtils = XutilsDB.getInstance(context);
            ClinicMessageEntity mClinicMessageEntity = null;
            try {
                // Fetches the newest stored message for this question and member, ordered by
                // msg_id with the descending flag set. Its id becomes chat_id, which stays empty
                // when nothing is stored or the query fails.
                mClinicMessageEntity = dbUtils.findFirst(Selector
                        .from(ClinicMessageEntity.class)
                        .where("clinic_question_id", "=", question_id)
                        .and(WhereBuilder.b("user_id", "=", FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids")))
                        .orderBy("msg_id", true));
            } catch (DbException e) {
                e.printStackTrace();
            }
            // 当前用户最后一条消息的id
            if (mClinicMessageEntity != null) {
                chat_id = mClinicMessageEntity.getMsg_id();
            }

            // Requests up to 100 messages with up_or_down 1 from chat_id. The reply is handled on
            // the callback, and a network error is ignored.
            OkHttpUtils.post()
                    .url(Interfaces.GET_USER_CLINIC_CHAT_LIST)
                    .addParams("client_key", "CLIENT_KEY_PLACEHOLDER")
                    .addParams("device_id", FDOtherUtil.getUUID(context))
                    .addParams("token", FDSharedPreferencesUtil.get(context, "CalreTo", "tokens"))
                    .addParams("app_type", "1")
                    .addParams("user_id", FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids"))
                    .addParams("clinic_question_id", question_id)
                    .addParams("up_or_down", "1")
                    .addParams("chat_id", chat_id)
                    .addParams("count_each", "100")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {

                        }

                        @Override
                        public void onResponse(String arg0) {
                            ArrayList<ClinicMessageEntity> mClinicMessageEntities = new ArrayList<ClinicMessageEntity>();
                            FDJsonUtil fdJsonUtil = new FDJsonUtil();
                            HashMap<String, Object> res = (HashMap<String, Object>) fdJsonUtil
                                    .parseJson(arg0);
                            // Only state 10001 counts as success; any other state, or a missing
                            // one, drops the response.
                            if (res.get("state") == null
                                    || !"10001".equals(res.get("state").toString())) {
                                return;
                            }
                            ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res.get("list");
                            for (int i = 0; i < list.size(); i++) {
                                ClinicMessageEntity mClinicMessageEntity = new ClinicMessageEntity();
                                // Entries already stored for this question, member and msg_id are
                                // skipped. Entries without chat_id are never skipped and get no
                                // msg_id.
                                if (list.get(i).get("chat_id") != null) {
                                    String chat_id = list.get(i).get("chat_id") + "";
                                    ClinicMessageEntity clinicMessageEntity = null;

                                    try {
                                        clinicMessageEntity = dbUtils.findFirst(Selector
                                                .from(ClinicMessageEntity.class)
                                                .where("clinic_question_id", "=", question_id)
                                                .and(WhereBuilder.b("user_id", "=", FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids")))
                                                .and(WhereBuilder.b("msg_id", "=", chat_id)));
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    if (clinicMessageEntity == null) {// 判断数据库中是否存在
                                        mClinicMessageEntity.setMsg_id(chat_id);
                                    } else {
                                        continue;
                                    }
                                }
                                String from_id = "";// 发送者
                                if (list.get(i).get("from_id") != null) {
                                    from_id = list.get(i).get("from_id").toString();
                                }
                                mClinicMessageEntity.setSender_id(from_id);
                                String from_nickname = "";// 发送者昵称
                                if (list.get(i).get("from_nickname") != null) {
                                    from_nickname = list.get(i).get("from_nickname").toString();
                                }
                                mClinicMessageEntity.setSender_name(from_nickname);
                                String from_head_portrait = "";// 发送者头像
                                if (list.get(i).get("from_head_portrait") != null) {
                                    from_head_portrait = list.get(i).get("from_head_portrait").toString();
                                }
                                mClinicMessageEntity.setSender_head(from_head_portrait);
                                String from_id_type = "";// 发送者类型
                                if (list.get(i).get("from_id_type") != null) {
                                    from_id_type = list.get(i).get("from_id_type").toString();
                                }
                                mClinicMessageEntity.setFrom_id_type(from_id_type);
                                String message_type = ""; // 消息类型（1:文字 2:图片 3:语音）
                                if (list.get(i).get("message_type") != null) {
                                    message_type = list.get(i).get("message_type").toString();
                                }
                                mClinicMessageEntity.setMessage_type(message_type);

                                // Voice entries are downloaded and given the local path. target is
                                // read right after each downloadVoice call, so each entry gets its
                                // own file path. Pictures keep the remote URL.
                                if ("3".equals(message_type)) {// 语音下载地址
                                    downloadVoice(list.get(i).get("message").toString());
                                    mClinicMessageEntity.setVoice(target);
                                    if (list.get(i).get("voice_length") != null) {
                                        mClinicMessageEntity.setVoice_time(list.get(i).get("voice_length").toString());
                                    }
                                }
                                if ("2".equals(message_type)) {// 图片
                                    mClinicMessageEntity.setPic(list.get(i).get("message").toString());
                                }
                                if ("1".equals(message_type)) {// 文字
                                    mClinicMessageEntity.setMessage(list.get(i).get("message").toString());
                                }

                                // Ten-digit seconds get 000 appended; any other length is stored
                                // as received.
                                if (list.get(i).get("add_time") != null) {
                                    String add_time = list.get(i).get("add_time") + "";
                                    if (add_time.length() == 10) {
                                        add_time += "000";
                                    }
                                    mClinicMessageEntity.setAdd_time(add_time);
                                }

                                mClinicMessageEntity.setClinic_question_id(question_id);
                                mClinicMessageEntity.setClinic_id(clinic_id);
                                mClinicMessageEntity.setUser_id(FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids"));
                                mClinicMessageEntity.setRef_state("1");
                                mClinicMessageEntity.setVoice_read("0");
                                // The open question is checked again here because the callback
                                // runs later, and the user may have left the screen by then.
                                if (question_id != null) {
                                    if (question_id.equals(BaseApplication.CURRENT_CLINIC_QUESTION_ID)) {
                                        mClinicMessageEntity.setState("1");// 已聊天
                                    } else {
                                        mClinicMessageEntity.setState("3");// 离线聊天
                                    }
                                }

                                mClinicMessageEntities.add(mClinicMessageEntity);
                            }

                            // 先排序 1，2，3，4...
                            Collections.sort(mClinicMessageEntities, new SortByChatId());

                            // 保存一条数据到数据库
                            DbUtils dbUtils = XutilsDB.getInstance(context);
                            // After sorting with SortByChatId, the batch is saved in that order
                            // and then broadcast whole with the question and clinic ids. A save
                            // error is printed and nothing is broadcast.
                            try {
                                dbUtils.saveBindingIdAll(mClinicMessageEntities);
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                intent.setAction("new_message_clinic");
                                bundle.putSerializable("clinic_chat_data", mClinicMessageEntities);
                                bundle.putString("clinic_question_id", question_id);
                                bundle.putString("clinic_id", clinic_id);
                                intent.putExtras(bundle);
                                context.sendBroadcast(intent);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // 如果不是问诊聊天窗口页面
            // 未读的广播
            setNotificationClinic(clinic_id, question_id);
            // Another screen is showing, so only notification 10 and a bare unread broadcast go
            // out; nothing is fetched or stored.
            Intent adviceIntent = new Intent();
            adviceIntent.setAction("new_message_clinic_unread");
            context.sendBroadcast(adviceIntent);
        }
    }

    /**
     * Group speech notification. The text is the message, replaced by a picture or voice tag. The
     * title names the group from the map's groupName, and tapping opens SpeechActivity with the
     * map. When xmppChatType is non-null the map must hold groupName, since only
     * NumberFormatException is caught.
     */
    public void setNotificationNew(Context context, String xmppChatType,
                                   HashMap<String, Object> map) {
        try {
            String title = "My notification";
            String message = null;
            Intent resultIntent = new Intent();
            if (map != null && map.get("message") != null)
                message = map.get("message").toString();

            if (map != null && map.containsKey("bodyType")) {
                // The name is mapped back to 1, 2 or 3 and switched on; the shared bodyType field
                // is overwritten in the process.
                bodyType = map.get("bodyType").toString();
                if ("pic".equals(bodyType)) {
                    bodyType = "2";
                } else if ("voice".equals(bodyType)) {
                    bodyType = "3";
                } else {
                    bodyType = "1";
                }
                int msg_type = Integer.parseInt(bodyType);
                switch (msg_type) {
                    case 1:
                        break;
                    case 2:
                        message = "[图片]";
                        break;
                    case 3:
                        message = "[语音]";
                        break;

                }
            }

            if (xmppChatType != null) {

                title = "您有一条来自" + map.get("groupName").toString() + "圈子的新消息";
                // Every group notification uses id 8, so a newer one replaces the older.
                mID = 8;
                resultIntent.setClass(context, SpeechActivity.class);
                resultIntent.putExtra("data", map);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context)
                    .setSmallIcon(R.drawable.icon).setContentTitle(title)
                    .setContentText(message).setAutoCancel(true);

            // The request code equals the notification id. With FLAG_UPDATE_CURRENT, a later
            // notification with the same id also replaces the extras of the earlier pending
            // intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    mID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(mID, mBuilder.build());
            // Sound plays only when OtherUtil.isRunningForeground returns false.
            if (!OtherUtil.isRunningForeground(context)) {
                SoundUtil.play(context, "sound/mmm.mp3");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed-text notification with id 10 that opens TalkClinicActivity with the clinic and
     * question ids in a Bundle; it follows the same sound rule as the chat notifications.
     */
    public void setNotificationClinic(String clinic_id, String clinic_question_id) {
        String title = "您的问诊所回复了";
        Intent resultIntent = new Intent();
        String message = "赶紧进来查看吧~";

        mID = 10;
        resultIntent.setClass(context, TalkClinicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("clinic_question_id", clinic_question_id);
        bundle.putString("clinic_id", clinic_id);
        resultIntent.putExtras(bundle);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.icon).setContentTitle(title)
                .setContentText(message).setAutoCancel(true);

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                mID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(mID, mBuilder.build());
        if (!OtherUtil.isRunningForeground(context)) {
            SoundUtil.play(context, "sound/mmm.mp3");
        }
    }

    // 查询最新一条聊天记录
    public HashMap<String, Object> queryNewestMsg(String userId) {
        // Returns the last row of the member's chat list for this account. The list must be
        // non-empty, and chatDBUtil must already have been set by withDocterChat.
        String member_ids = FDSharedPreferencesUtil.get(BaseApplication.mInstance, "CalreTo", "member_ids");
        ArrayList<HashMap<String, Object>> arrayList = chatDBUtil.getMessageList(member_ids, 0, true, userId, "");
        return arrayList.get(arrayList.size() - 1);
    }

    public void removeSameMsg(String userId) {
        for (int i = 0; i < BaseApplication.mylDoctorInfos.size(); i++) {
            HashMap<String, Object> myDoctorMap = BaseApplication.mylDoctorInfos
                    .get(i);
            // Matches on any value in the map rather than on a specific key, so an entry whose
            // doc_id or account equals userId is removed.
            if (BaseApplication.mylDoctorInfos.get(i).containsValue(userId)) {
                Log.i("msg1", "containt:=" + BaseApplication.mylDoctorInfos.get(i).containsValue(userId));
                BaseApplication.mylDoctorInfos.remove(i);
            }
        }
        Log.i("msg1", "1111:=" + BaseApplication.mylDoctorInfos.toString());
    }

    /**
     * 电子报告单消息通知
     **/
    public void setReportNotification(Context context, String style, String data) {
        // Style 1 gives the report text with id 1; anything else gives the medical text with id 2.
        // The data string is passed as html_path, and sound plays whether or not the app is in the
        // foreground.
        try {
            String title = "My notification";
            String message;
            if (style.equals("1")) {
                message = "你有一条电子报告单通知";
                mID = 1;
            } else {
                mID = 2;
                message = "你有一条电子病历单通知";
            }

            Intent resultIntent = new Intent();
            resultIntent.setClass(context, ReportHtmlActivity.class);
            resultIntent.putExtra("html_path", data);
            resultIntent.putExtra("type_act", style);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context)
                    .setSmallIcon(R.drawable.icon).setContentTitle(title)
                    .setContentText(message).setAutoCancel(true);

            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    mID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(mID, mBuilder.build());
            SoundUtil.play(context, "sound/mmm.mp3");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Friend chat notification, where the text is the message or a picture or voice tag. Only
     * style friendChat gets a target activity, FriendChattingActivity with the map as its friend
     * extra, and id 1. Any other style posts id 0 with an intent that has no target.
     */
    public void setFriendNotification(Context context, String style, HashMap<String, Object> data) {
        try {
            String title = "My notification";
            String message = null;
            Intent resultIntent = new Intent();
            if (data != null && data.get("message") != null)
                message = data.get("message").toString();

            int openType = 0;
            mID = 0;
            if (data != null && data.containsKey("bodyType")) {
                bodyType = data.get("bodyType").toString();
                if ("pic".equals(bodyType)) {
                    bodyType = "2";
                } else if ("voice".equals(bodyType)) {
                    bodyType = "3";
                } else {
                    bodyType = "1";
                }
                int msg_type = Integer.parseInt(bodyType);
                switch (msg_type) {
                    case 1:
                        break;
                    case 2:
                        message = "[图片]";
                        break;
                    case 3:
                        message = "[语音]";
                        break;

                }
            }

            if (style != null) {
                if ("friendChat".equals(style)) {
                    openType = 1;
                    title = DataUtils.getString(data, "title").toString()
                            .trim();
                    String title_top = DataUtils.getString(data, "friend_name")
                            .toString().trim();
                    // The map's title is the default; a non-empty friend_name replaces it with a
                    // title naming the friend.
                    if (title_top != null && !"".equals(title_top)) {
                        title = "您有一条来自" + title_top + "朋友的回复";
                    }

                    mID = 1;
                    resultIntent.setClass(context, FriendChattingActivity.class);
                    resultIntent.putExtra("friend", data);
                }

                resultIntent.putExtra("openType", openType);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context)
                    .setSmallIcon(R.drawable.icon).setContentTitle(title)
                    .setContentText(message).setAutoCancel(true);

            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    mID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(mID, mBuilder.build());
            if (!OtherUtil.isRunningForeground(context)) {
                SoundUtil.play(context, "sound/mmm.mp3");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consult notification, built like the friend one. For style consultChat it opens
     * ChatWithDoctorActivity with the map, doc_id, account and a ReplyDetail built from the map.
     * There is no catch, and data.get("doc_id").toString requires doc_id in the map.
     */
    public void setNotification(Context context, String style, HashMap<String, Object> data) {
        String title = "My notification";
        String message = null;
        Intent resultIntent = new Intent();
        if (data != null && data.get("message") != null)
            message = data.get("message").toString();

        int openType = 0;
        mID = 0;
        if (data != null && data.containsKey("bodyType")) {
            bodyType = data.get("bodyType").toString();
            if ("pic".equals(bodyType)) {
                bodyType = "2";
            } else if ("voice".equals(bodyType)) {
                bodyType = "3";
            } else {
                bodyType = "1";
            }
            int msg_type = Integer.parseInt(bodyType);
            switch (msg_type) {
                case 1:
                    break;
                case 2:
                    message = "[图片]";
                    break;
                case 3:
                    message = "[语音]";
                    break;

            }
        }

        if (style != null) {
            String title_top = "";
            if ("consultChat".equals(style)) {
                openType = 1;
                title = DataUtils.getString(data, "title").toString().trim();
                title_top = DataUtils.getString(data, "doc_name").toString()
                        .trim();
                if (title_top != null && !"".equals(title_top)) {
                    title = "您有一条来自" + title_top + "医生的回复";
                }

                mID = 1;
                resultIntent.setClass(context, ChatWithDoctorActivity.class);
                resultIntent.putExtra("refer", data);
                resultIntent.putExtra("doc_id",
                        data.get("doc_id").toString());
                resultIntent.putExtra("account",
                        DataUtils.getString(data, "account"));

                // is_authen, position and be_good_at are read from the map, although
                // withDocterChat does not put those keys.
                ReplyDetail detail = new ReplyDetail();
                detail.setDocId(DataUtils.getString(data, "doc_id"));
                detail.doctorHead = DataUtils.getString(data, "sender_thumb");
                detail.doctorName = DataUtils.getString(data, "doc_name");
                detail.authen = DataUtils.getInt(data, "is_authen");
                detail.position = DataUtils.getString(data, "position");
                detail.good = DataUtils.getString(data, "be_good_at");
                resultIntent.putExtra("detail", detail);
            }

            resultIntent.putExtra("openType", openType);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.icon).setContentTitle(title)
                .setContentText(message).setAutoCancel(true);

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                mID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(mID, mBuilder.build());
        if (!OtherUtil.isRunningForeground(context)) {
            SoundUtil.play(context, "sound/mmm.mp3");
        }
    }

    /**
     * Registers the packet listener and ping alarms, then tells the service the roster changed, or
     * disconnects when there is no service.
     */
    private void registerAllListener() {
        // actually, authenticated must be true now, or an exception must have
        // been thrown.
        if (isAuthenticated()) {
            registerPongListener();
            if (mService == null) {
                mXMPPConnection.disconnect();
            } else
                mService.rosterChanged();
        }
    }

    private void registerMessageListener() {
        PacketTypeFilter filter = new PacketTypeFilter(Packet.class);
        mPacketListener = new PacketListener() {
            public void processPacket(Packet packet) {
            }
        };

        mXMPPConnection.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {

                try {
                    if (packet instanceof Message) {
                        Message msg = (Message) packet;
                        String chatMessage = msg.getBody().toString();
                    }
                } catch (Exception e) {
                    L.e("failed to process packet:");
                    e.printStackTrace();
                }
            }
        }, filter);
    }

    /**
     * 发送文件
     *
     * @param user 用户
     * @param file 文件
     * @throws Exception
     */
    public static void sendFile(String user, File file) throws Exception{
        // Create the file transfer manager
        FileTransferManager fileTransferManager = new FileTransferManager(mXMPPConnection);
        // Create the outgoing file transfer
        fileTransfer = fileTransferManager.createOutgoingFileTransfer(user);
        // Send the file
        fileTransfer.sendFile(file, "send file");
        // Reports whether the local file exists, not whether the transfer reached the user.
        System.out.println("发送成功"+user+file.exists()+"文件路径"+file.getPath());
    }
    /**
     * 接收文件
     */
    public void receivedFile(){
         // Each call creates a manager and attaches a listener that accepts every incoming
         // request.
         FileTransferManager manager = new FileTransferManager(mXMPPConnection);
         mfiletransfransferlistener=new FileTransferListener() {
             @Override
             public void fileTransferRequest(FileTransferRequest request) {
                 System.out.println("接收语音文件");
                 request.accept();
             }
         };
        //Create the listener
        manager.addFileTransferListener(mfiletransfransferlistener);
    }
    /**
     * Resets the pending ping and swaps in a fresh packet listener. It then builds both pending
     * intents, registers both receivers on the service and sets an inexact repeating wakeup alarm
     * every fifteen minutes, first firing fifteen minutes from now.
     */
    private void registerPongListener() {
        // Cleared so a ping left pending from an earlier session does not block sendServerPing.
        mPingID = null;
        if (mPongListener != null) {
            mXMPPConnection.removePacketListener(mPongListener);
        }
        setConnection(mXMPPConnection);

        // register ping timer
        // every 15 minutes
        mPingAlarmPendIntent = PendingIntent.getBroadcast(
                mService.getApplicationContext(), 0, mPingAlarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Both pending intents use request code 0; their different actions keep them distinct.
        mPongTimeoutAlarmPendIntent = PendingIntent.getBroadcast(mService
                        .getApplicationContext(), 0, mPongTimeoutAlarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // register for receiving broadcasts
        mService.registerReceiver(mPingAlarmReceiver, new IntentFilter(
                SmackImpl.PING_ALARM));
        mService.registerReceiver(mPongTimeoutAlarmReceiver, new IntentFilter(
                SmackImpl.PONG_TIMEOUT_ALARM));
        AlarmManager am = (AlarmManager) mService
                .getSystemService(Context.ALARM_SERVICE);
        // 15 minutes
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                (System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, mPingAlarmPendIntent);
    }

    public void sendOfflineMessages() {

    }

    /**
     * Drops the resource and lowercases, e.g. Alice@host/phone gives alice@host.
     */
    private String getJabberID(String from) {
        System.out.println(from + "getJabberID");
        String[] res = from.split("/");
        return res[0].toLowerCase();
    }

    // 获取组名
    private String getGroup(Collection<RosterGroup> grps) {
        // Returns the first group's name, or an empty string when the entry is in no group.
        for (RosterGroup group : grps) {
            return group.getName();
        }
        return "";
    }

    // 获取成员名
    private String getName(RosterEntry rosterEntry) {
        // Falls back from the roster alias to the local part of the JID, and then to the full JID
        // when that part is empty.
        String name = rosterEntry.getName();

        if (name != null && name.length() > 0) {
            return name;
        }

        name = StringUtils.parseName(rosterEntry.getUser());

        if (name.length() > 0) {
            return name;
        }
        return rosterEntry.getUser();
    }

    private void initServiceDiscovery() {
    }

    /**
     * Announces an available presence with the saved mode, status text and priority. status_mode
     * must name a Presence.Mode constant such as available or away; otherwise valueOf throws
     * IllegalArgumentException before anything is sent.
     */
    public void setStatusFromConfig() {
        boolean messageCarbons = PreferenceUtils.getPrefBoolean(mService, "carbons", true);

        String statusMode = PreferenceUtils.getPrefString(mService, "status_mode", "available");
        String statusMsg = PreferenceUtils.getPrefString(mService, "status_message", "设置自己的当前状态，供外部服务调用");
        int priority = PreferenceUtils.getPrefInt(mService, "account_prio", 0);
        Presence.Type userType = Presence.Type.available;
        Presence presence = new Presence(userType);
        Presence.Mode mode = Presence.Mode.valueOf(statusMode);

        presence.setMode(mode);
        presence.setStatus(statusMsg);
        presence.setPriority(priority);

        mXMPPConnection.sendPacket(presence);
    }

    /**
     * All three conditions must hold; a null connection gives false without throwing.
     */
    public boolean isAuthenticated() {
        if (mXMPPConnection != null && mXMPPConnection.isConnected()
                && mXMPPConnection.isAuthenticated()) {
            return true;
        }

        return false;
    }

    public void addRosterItem(String user, String alias, String group)
            throws XXException {
        addRosterEntry(user, alias, group);
    }

    /**
     * Creates the entry in exactly one group. An XMPPException is rethrown as XXException carrying
     * only its message.
     */
    private void addRosterEntry(String user, String alias, String group)
            throws XXException {
        mRoster = mXMPPConnection.getRoster();

        try {
            System.out.println(mRoster + "3333333");
            mRoster.createEntry(user, alias, new String[]{group});
            System.out.println("555555555");
        } catch (XMPPException e) {
            throw new XXException(e.getLocalizedMessage());
        }
    }

    /**
     * Removes the entry, then notifies the service even when the user was not in the roster.
     */
    public void removeRosterItem(String user) throws XXException {
        L.d("removeRosterItem(" + user + ")");
        removeRosterEntry(user);
        mService.rosterChanged();
    }

    private void removeRosterEntry(String user) throws XXException {
        mRoster = mXMPPConnection.getRoster();

        try {
            RosterEntry rosterEntry = mRoster.getEntry(user);

            // A user who is not in the roster is ignored.
            if (rosterEntry != null) {
                mRoster.removeEntry(rosterEntry);
            }
        } catch (XMPPException e) {
            throw new XXException(e.getLocalizedMessage());
        }
    }

    public void renameRosterItem(String user, String newName)
            throws XXException {
        mRoster = mXMPPConnection.getRoster();
        RosterEntry rosterEntry = mRoster.getEntry(user);

        // An empty name or a user not in the roster is rejected; otherwise the entry is renamed
        // through RosterEntry.setName.
        if (!(newName.length() > 0) || rosterEntry == null) {
            throw new XXException("JabberID to rename is invalid!");
        }

        rosterEntry.setName(newName);
    }

    public void moveRosterItemToGroup(String user, String group)
            throws XXException {
        tryToMoveRosterEntryToGroup(user, group);
    }

    /**
     * Takes the entry out of all its groups first, then adds it to the target group; an empty
     * group name leaves it ungrouped. The user must be in the roster, since
     * removeRosterEntryFromGroups reads the entry's groups.
     */
    private void tryToMoveRosterEntryToGroup(String userName, String groupName)
            throws XXException {
        mRoster = mXMPPConnection.getRoster();
        RosterGroup rosterGroup = getRosterGroup(groupName);

        RosterEntry rosterEntry = mRoster.getEntry(userName);

        removeRosterEntryFromGroups(rosterEntry);

        if (groupName.length() != 0) {
            try {
                rosterGroup.addEntry(rosterEntry);
            } catch (XMPPException e) {
                throw new XXException(e.getLocalizedMessage());
            }
        }
    }

    private void removeRosterEntryFromGroups(RosterEntry rosterEntry)
            throws XXException {
        Collection<RosterGroup> oldGroups = rosterEntry.getGroups();

        for (RosterGroup group : oldGroups) {
            tryToRemoveUserFromGroup(group, rosterEntry);
        }
    }

    private void tryToRemoveUserFromGroup(RosterGroup group,
                                          RosterEntry rosterEntry) throws XXException {
        try {
            group.removeEntry(rosterEntry);
        } catch (XMPPException e) {
            throw new XXException(e.getLocalizedMessage());
        }
    }

    /**
     * Creates the group on demand for a non-empty name. For an empty name the result is not used,
     * because the caller skips addEntry.
     */
    private RosterGroup getRosterGroup(String groupName) {
        RosterGroup rosterGroup = mRoster.getGroup(groupName);

        if (groupName.length() > 0 && rosterGroup == null) {
            rosterGroup = mRoster.createGroup(groupName);
        }

        return rosterGroup;
    }

    /**
     * An unknown old group name is ignored.
     */
    public void renameRosterGroup(String group, String newGroup) {
        L.i("oldgroup=" + group + ", newgroup=" + newGroup);
        mRoster = mXMPPConnection.getRoster();
        RosterGroup groupToRename = mRoster.getGroup(group);

        if (groupToRename != null) {
            groupToRename.setName(newGroup);
        }
    }

    private class PingAlarmReceiver extends BroadcastReceiver {
        /**
         * Fires on each repeating alarm; a ping is sent only while the connection is
         * authenticated.
         */
        public void onReceive(Context ctx, Intent i) {
            // send a ping
            if (mXMPPConnection.isAuthenticated()) {
                sendServerPing();
            } else {
                L.d("Ping: alarm received, but not connected to server.");
            }
        }
    }

    /**
     * Called by the AlarmManager when the pong for the last ping did not
     * arrive in time; reports the connection as failed.
     */
    private class PongTimeoutAlarmReceiver extends BroadcastReceiver {
        /**
         * Runs when no reply arrived in time. The service is told the connection failed, and
         * logout, which only returns true, leaves the connection as it is.
         */
        public void onReceive(Context ctx, Intent i) {
            L.d("Ping: timeout for " + mPingID);
            mService.postConnectionFailed("pong timeout");

            logout();
        }
    }

    /**
     * At most one ping is in flight: while mPingID is set, alarm ticks are skipped. The ping goes
     * to the server stored in preferences, and a one-shot alarm is armed 33000 ms later (30000
     * plus 3000). processPacket cancels that alarm when an IQ with this id arrives.
     */
    public void sendServerPing() {
        if (mPingID != null) {
            L.d("Ping: requested, but still waiting for " + mPingID);
            return; // a ping is still on its way
        }
        Ping ping = new Ping();
        ping.setType(IQ.Type.GET);
        ping.setTo(PreferenceUtils.getPrefString(mService, "server",
                "vsun"));
        mPingID = ping.getPacketID();
        mPingTimestamp = System.currentTimeMillis();
        L.d("Ping: sending ping " + mPingID);
        mXMPPConnection.sendPacket(ping);

        // register a timer to fire when the PONG should time out
        AlarmManager am = (AlarmManager) mService
                .getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PACKET_TIMEOUT + 3000,
                mPongTimeoutAlarmPendIntent);

    }

    /**
     * Sends a subscribe presence to the given user.
     */
    public void requestAuthorizationForRosterItem(String user) {
        Presence response = new Presence(Presence.Type.subscribe);

        response.setTo(user);
        mXMPPConnection.sendPacket(response);
    }

    /**
     * Creates the group in the local roster.
     */
    public void addRosterGroup(String group) {
        mRoster = mXMPPConnection.getRoster();
        mRoster.createGroup(group);
    }

    /**
     * Sends a chat message to the given JID.
     */
    public void sendMessage(final String toJID, String userId,
                            String xmppChatType, String bodyType, final String message,
                            String myName, String avatarUrl, String voiceDuration,
                            String sendTimes) {
    	state=5;
    	// Custom Message setters carry chat type, body type, sender id, name, avatar, voice length
    	// and send times, which processPacket on the receiving side reads back; sendTimes also
    	// feeds the receiver's duplicate check. When not authenticated, the message is built but
    	// not sent, and nothing tells the caller.
    	newMessage = new Message(toJID, Message.Type.chat);
        newMessage.setBody(message);
        newMessage.setXmppChatType(xmppChatType);
        newMessage.setBodyType(bodyType);
        newMessage.setUserId(userId);
        newMessage.setMyName(myName);
        newMessage.setAvatarUrl(avatarUrl);
        newMessage.setVoiceDuration(voiceDuration);
        newMessage.setSendTimes(sendTimes);
        String str = null;
        try {
            str = new String(message.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {

            e1.printStackTrace();
        }

        // 如果已登录的话则发出消息
        if (isAuthenticated()) {
            System.out.println(toJID + "发送消息用户");
            try{
                mXMPPConnection.sendPacket(newMessage);
            }catch (Exception e){
                e.printStackTrace();
            }

            System.out.println(newMessage);
        }
    }

    /**
     * Each teardown step has its own catch, so one failure does not stop the rest; then
     * LoginActivity is started and a toast shown. Unlike logout1, it disconnects on the calling
     * thread and does not unregister the alarm receivers.
     */
    public void logoutActivity(){
        try {
            BaseApplication.LoginSign = false;
            SendNullPackage.newInstance().isRunning=false;
            BaseApplication.sendPingServer=false;
            BaseApplication.mInstance.initAllRedMessage();
            try {
                mXMPPConnection.getRoster().removeRosterListener(
                        mRosterListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (mPacketListener != null)
                    mXMPPConnection.removePacketListener(mPacketListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                GroupChatBiz groupChatBiz = new GroupChatBiz();
                // 退出所有聊天室
                groupChatBiz.leaveAllJoinGroupRoom();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (mXMPPConnection.isConnected()) {
                    mXMPPConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK is required because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            new Thread() {
                public void run() {
                    Looper.prepare();
                    Toast.makeText(context.getApplicationContext(),
                            "您的账号已退出登录", Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean logout() {
        return true;
    }


    /**
     * Unlike logoutActivity, one exception skips every later step, yet it is swallowed and true is
     * still returned. The alarm receivers are unregistered so their broadcasts stop reaching this
     * object. Disconnect and the toast run on a new thread that then stays in Looper.loop.
     */
    public boolean logout1() {
        try {
            // 下面两句要先进行
            BaseApplication.LoginSign = false;
            SendNullPackage.newInstance().isRunning=false;
            BaseApplication.sendPingServer=false;
            BaseApplication.mInstance.initAllRedMessage();
            mXMPPConnection.getRoster().removeRosterListener(
                    mRosterListener);
            if (mPacketListener != null)
                mXMPPConnection.removePacketListener(mPacketListener);
            GroupChatBiz groupChatBiz = new GroupChatBiz();
            // 退出所有聊天室
            groupChatBiz.leaveAllJoinGroupRoom();

            mService.unregisterReceiver(mPingAlarmReceiver);
            mService.unregisterReceiver(mPongTimeoutAlarmReceiver);
            // 发广播关闭登录界面
            Intent intent = new Intent("HalfHourLoginOut");
            context.sendBroadcast(intent);
            new Thread() {
                public void run() {
                    if (mXMPPConnection.isConnected()) {
                        mXMPPConnection.disconnect();
                    }
                    Looper.prepare();
                    Toast.makeText(context.getApplicationContext(),
                            "您的账号已退出登录", Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Callback contract for whatever is set in sendMessageListener: a time in milliseconds, an id
     * and a status.
     */
    public interface SendMessageListener {
        public void sendMessageFinish(long timeMillis, int id, int status);
    }

    /**
     * TimerTask that asks the application to reconnect the chat service when run.
     */
    class timetask extends TimerTask {

        @Override
        public void run() {
            BaseApplication me = BaseApplication.getInstance();
            me.connectionChatService();

        }

    }

    /**
     * Returns the roster alias when it is non-empty, otherwise the JID itself.
     */
    public String getNameForJID(String jid) {
        if (null != mRoster.getEntry(jid)
                && null != mRoster.getEntry(jid).getName()
                && mRoster.getEntry(jid).getName().length() > 0) {
            return mRoster.getEntry(jid).getName();
        } else {
            return jid;
        }
    }

    @Override
    public VCard getVCard(String jid) {
        // Always null, so callers must expect no vCard.
        return null;
    }

    @Override
    public RosterEntry getRosterEntry(String jid) {
        return null;
    }

    public void downloadVoice(final String url) {
        String fileName = "xxt"
                + url.substring(url.lastIndexOf("/") + 1);
        target = Const.AUDIO_PATH + fileName;
        OkHttpUtils.get().url(url).build()
                .execute(new FileCallBack(Const.AUDIO_PATH, fileName) {
                    @Override
                    public void onResponse(File arg0) {
                        Log.i("tag", "下载成功：= " + target);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("tag", call.toString() + "下载失败：= "
                                + e.getMessage());
                    }

                    @Override
                    public void inProgress(float arg0, long arg1) {}

                });
    }

    /**
     * Uses the same path rule without the xxt prefix and downloads through xUtils HttpUtils;
     * results are only logged.
     */
    @Override
    public void download(Handler handler,String url) {
        String fileName = url
                    .substring(url.lastIndexOf("/") + 1);
            HttpUtils httpUtils = new HttpUtils();
          target=Const.AUDIO_PATH + fileName;
            httpUtils.download(url, target, true, true,
                    new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            Log.i("tag", "下载成功：= " + target);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.i("tag", "下载失败：= ");
                        }
                    });
    }
    /**
     * Copies the body through HttpURLConnection in 1024-byte chunks until read returns 0 or less.
     * The copy blocks, so it must not run on the main thread. Exceptions are printed, and target
     * keeps the path.
     */
    private void downloadFile(String url) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        target=Const.AUDIO_PATH + fileName;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();

            InputStream in = conn.getInputStream();


            File file = new File(target);
            if(!file.exists()){
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            for (;;) {
                int length = in.read(buf);
                if (length <= 0) {
                    break;
                }
                fileOutputStream.write(buf, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

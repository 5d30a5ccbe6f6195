package com.norterix.net.microsearchclient.jpush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.appointment.VsunAppointmentActivity;
import com.norterix.net.microsearchclient.db.UserWithServiceDBUtil;
import com.norterix.net.microsearchclient.findanswer.MyRefeExtraActivity;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.oneselfdoctor.OneSelfDoctorActivity;
import com.norterix.net.microsearchclient.personalcenter.ElectronReportActivity;
import com.norterix.net.microsearchclient.personalcenter.MsgActivity;
import com.norterix.net.microsearchclient.personalcenter.UserAskListActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.HttpFileDownloadTool;
import com.norterix.net.microsearchclient.util.OtherUtil;
import com.norterix.net.microsearchclient.util.SoundUtil;
import com.norterix.net.microsearchclient.vsuncircle.VsunCircleActivity;

import java.util.HashMap;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    private final int advice_count_doc = 0;
    private UserWithServiceDBUtil userWithServiceDBUtil;
    private Context context;
    int mID;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            bundle.getString(JPushInterface.EXTRA_MESSAGE);
            this.context = context;
            // The database helper and context are refreshed per broadcast because the receiver
            // instance itself is short lived.
            userWithServiceDBUtil = UserWithServiceDBUtil.getInstance(context);
            Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                // 拿到调试用的id
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
                // The registration id is kept in preferences under CalreTo/registration_id for
                // later use by the app.
                FDSharedPreferencesUtil.save(context, "CalreTo", "registration_id", regId);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                try {
                    FDJsonUtil dataFormat = new FDJsonUtil();
                    HashMap<String, Object> title_mm = (HashMap<String, Object>) dataFormat.parseJson(
                            message.replace("\"{", "{").replace("}\"", "}"));
                    HashMap<String, Object> title = title_mm;
                    String title_config = DataUtils.getString(title, "push_type");
                    handleMessage(title_config, title);
                    System.out.println(title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // The chat service connection is refreshed on every connection change, whether the
                // state is up or down.
                BaseApplication.getInstance().connectionChatService();
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
                // After a disconnect the push SDK is initialised again so it reconnects.
                if (!connected) {
                    JPushInterface.init(context);
                }
            } else {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }

        }
    }

    // 处理message
    private void handleMessage(String title_config, HashMap<String, Object> title) {
        String msg_type = DataUtils.getString(title, "message_type");
        // This check is separate from the chain below, and "question" matches none of that chain's
        // branches. A question push therefore only sends the red-dot broadcast and never reaches
        // setNotification.
        if ("question".equals(title_config)) {
            Intent in = new Intent("red_message");
            in.putExtra("red_type", "push_type_question");
            context.sendBroadcast(in);
        }
        if ("msg".equals(title_config)) {
            // 如果是消息
            setCount(title_config);
            Intent intent = new Intent("br_action_update");
            context.sendBroadcast(intent);
            setNotification(context, title_config, title);
        } else if ("medical".equals(title_config)) {
            setNotification(context, title_config, title);
            Intent intent = new Intent("red_message");
            intent.putExtra("red_type", "push_type_medical");
            context.sendBroadcast(intent);
        } else if ("user_appointment".equals(title_config)) {
            setNotification(context, title_config, title);
        } else if ("wechat_message".equals(title_config)) {
            setNotification(context, title_config, title);
        } else if ("friend".equals(title_config)) {
            FDSharedPreferencesUtil.save(context, "CalreTo", "friend_verification", "1");
            Intent intent = new Intent();
            intent.setAction("friend_verification");
            context.sendBroadcast(intent);
            setNotification(context, title_config, title);
        } else if ("c_advice".equals(title_config)) {
            final HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("msg_id", "0");
            map.put("hospital_id", DataUtils.getString(title, "sender_user_id"));
            String string_id = DataUtils.getString(title, "is_advice").toString().trim();
            // When is_advice is "0", hospital_id comes from the payload's hospital_id. Otherwise
            // the sender_user_id set just above is kept.
            if ("0".equals(string_id)) {
                map.put("hospital_id", DataUtils.getString(title, "hospital_id"));
            }
            map.put("hospital_name", DataUtils.getString(title, "name"));
            map.put("message", "");
            map.put("title", "");
            map.put("user_id", FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids"));
            map.put("who", "1");
            map.put("hospital_logo", DataUtils.getString(title, "sender_thumb"));
            map.put("message", DataUtils.getString(title, "message"));
            if ("3".equals(msg_type)) {
                // Voice messages download their file off the main thread, since a receiver must
                // not block on network. The notification at the end of this branch is posted
                // before the download, the database insert and the broadcast have finished.
                new Thread() {
                    @Override
                    public void run() {
                        // The message field holds the download location. The local file name
                        // returned is stored as voice.
                        String fileName = HttpFileDownloadTool.downLoadFile(title.get("message").toString());
                        map.put("msg_type", "5");
                        map.put("message", DataUtils.getString(title, "message"));
                        map.put("pic", "");
                        map.put("voice", fileName);
                        userWithServiceDBUtil.addMessage(map);
                        Intent intent = new Intent();
                        intent.setAction("action_new_c_advice");
                        // setPackage confines the broadcast to receivers inside this app.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("service_chat", map);
                        context.sendBroadcast(intent);
                    }
                }.start();
            } else if ("2".equals(msg_type)) {
                map.put("msg_type", "2");
                // Image messages are stored as msg_type 2 with the trimmed message. Unlike the
                // other two branches, pic is never set here.
                map.put("message", DataUtils.getString(title, "message").toString().trim());
                map.put("voice", "");
                userWithServiceDBUtil.addMessage(map);
                Intent intent = new Intent();
                intent.setAction("action_new_c_advice");
                intent.setPackage(context.getPackageName());
                intent.putExtra("service_chat", map);
                context.sendBroadcast(intent);
            } else {
                // Any message_type other than "2" or "3", including a missing one, is treated as
                // plain text.
                map.put("msg_type", "1");
                map.put("message", DataUtils.getString(title, "message"));
                map.put("pic", "");
                map.put("voice", "");
                userWithServiceDBUtil.addMessage(map);
                Intent intent = new Intent();
                intent.setAction("action_new_c_advice");
                intent.setPackage(context.getPackageName());
                intent.putExtra("service_chat", map);
                context.sendBroadcast(intent);
            }
            setNotification(context, title_config, title);
        } else if ("reply".equals(title_config)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if ("0".equals(DataUtils.getString(title, "is_advice"))) {
                // The avatar source depends on is_advice: sender_thumb when it is "0",
                // hospital_logo otherwise. setNotification repeats the same rule.
                map.put("hospital_logo", DataUtils.getString(title, "sender_thumb").toString().trim());
            } else {
                map.put("hospital_logo", DataUtils.getString(title, "hospital_logo").toString().trim());
            }
            FDSharedPreferencesUtil.save(context, "CalreTo", "reply_content",
                    DataUtils.getString(title, "reply_content").toString().trim());
            map.put("hospital_id", DataUtils.getString(title, "hospital_id"));
            map.put("doctor_name", DataUtils.getString(title, "doctor_name").toString().trim());
            map.put("hospital_name", DataUtils.getString(title, "hospital_name").toString().trim());
            map.put("question_content", DataUtils.getString(title, "question").toString().trim());
            // 将医院头像写进sharedpreferences中

            FDSharedPreferencesUtil.save(context, "CalreTo", "service_head",
                    DataUtils.getString(map, "hospital_logo"));

            map.put("head_thumb", DataUtils.getString(title, "doctor_head").toString().trim());
            map.put("doc_id", DataUtils.getString(title, "doctor_id").toString().trim());
            map.put("reply_content", DataUtils.getString(title, "message").toString().trim());
            map.put("reply_time", DataUtils.getString(title, "reply_time").toString().trim());
            map.put("question_id", DataUtils.getString(title, "question_id").toString().trim());
            map.put("question", DataUtils.getString(title, "question").toString().trim());
            map.put("is_advice", DataUtils.getString(title, "is_advice").toString().trim());
            ReplyDetail detail = AppDataUtil.loadDetail(map);
            Intent intent = new Intent();
            intent.putExtra("message", DataUtils.getString(map, "question_content"));
            intent.putExtra("quest_id", DataUtils.getString(title, "question_id"));
            // The reply path always marks the detail with doctorType 2.
            detail.doctorType = 2;
            intent.putExtra("detail", detail);
            intent.setAction("action_doc_new_answer");
            intent.setPackage(context.getPackageName());
            intent.putExtra("doc_new_answer", map);

            // These two results are discarded. The calls change nothing.
            DataUtils.getString(title, "doctor_id").toString().trim();
            DataUtils.getString(title, "is_advice").toString().trim();
            // This overwrites the "message" extra set above, so receivers get the raw question,
            // not question_content.
            intent.putExtra("message", DataUtils.getString(title, "question"));

            context.sendBroadcast(intent);
            setNotification(context, title_config, title);
        }

    }

    // 设置通知
    public void setNotification(Context context, String message_config, final HashMap<String, Object> data) {

        NotificationCompat.Builder mBuilder;
        // This is the fallback title, kept only for kinds that set no title of their own, such as
        // c_advice.
        String title = "My notification";
        // The content stays null when there is no data or no message entry. Image and voice types
        // replace it below.
        String content = data != null && data.get("message") != null ? data.get("message").toString() : null;

        //Title为要显示的标题，content为要显示的内容

        Intent resultIntent = new Intent();
        // mID is both the notification id and the PendingIntent request code. A push of the same
        // kind replaces the earlier notification instead of adding one. msg uses 4, question 5 and
        // medical 6, and every other kind shares slot 0.
        mID = 0;
        int openType = 0;// 跳转方式

        if (data != null && data.containsKey("message_type")) {
            // A non-numeric message_type throws NumberFormatException here. The exception reaches
            // the catch in onReceive, so no notification is posted for that push.
            int msg_type = Integer.parseInt(data.get("message_type").toString());
            switch (msg_type) {
                case 2://图片信息
                    content = "[图片]";
                    break;
                case 3:// 语音信息
                    content = "[语音]";
                    break;
                default:
                    break;
            }
        }


        // With a null message_config no target class or openType is set, and the notification
        // still posts with an empty intent.
        if (message_config != null) {
            if ("msg".equals(message_config)) {
                openType = 4;
                mID = 4;
                // 你有一条新的医生提醒消息
                title = "你 有一条新的医生提醒消息";
                resultIntent.setClass(context, MsgActivity.class);

                Intent intent = new Intent("red_message");
                intent.putExtra("red_type", "push_type_msg");
                context.sendBroadcast(intent);
            } else if ("question".equals(message_config)) {
                // 7 是提问的广播
                openType = 7;
                mID = 5;
                // 你有一条新的回复
                title = "您的提问已有一条最新回复";
                // 我的提问
                Intent intent = new Intent("red_message");
                intent.putExtra("red_type", "push_type_question");
                context.sendBroadcast(intent);
                resultIntent.setClass(context, UserAskListActivity.class);
            } else if ("medical".equals(message_config)) {
                openType = 6;
                mID = 6;
                title = "微寻医生";
                content = "您有新的报告单";
                // 跳到电子病历
                resultIntent.setClass(context, ElectronReportActivity.class);
                Intent intent = new Intent("red_message");
                intent.putExtra("red_type", "push_type_medical");
                context.sendBroadcast(intent);
            } else if (!"c_advice".equals(message_config)) {
                if ("reply".equals(message_config)) {
                    // 回复消息
                    title = "您有一条新的问题回复";
                    // openType 0 here matches the value for kinds that set none.
                    openType = 0;
                    Intent in = new Intent("red_message");
                    in.putExtra("red_type", "push_type_question");
                    context.sendBroadcast(in);
                    resultIntent.setClass(context, MyRefeExtraActivity.class);
                    // The "5" id extra and openType are read by MyRefeExtraActivity, which is not
                    // shown here.
                    resultIntent.putExtra("id", "5");
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put("doctor_name", DataUtils.getString(data, "doctor_name").toString().trim());
                    map.put("question_content", DataUtils.getString(data, "question").toString().trim());
                    map.put("doc_head_thumbnail", DataUtils.getString(data, "doctor_head").toString().trim());
                    map.put("hospital_name", DataUtils.getString(data, "hospital_name").toString().trim());
                    map.put("hospital_id", DataUtils.getString(data, "hospital_id").toString().trim());

                    if ("0".equals(DataUtils.getString(data, "is_advice"))) {
                        map.put("hospital_logo", DataUtils.getString(data, "sender_thumb").toString().trim());
                    } else {
                        map.put("hospital_logo", DataUtils.getString(data, "hospital_logo").toString().trim());
                    }

                    map.put("doc_id", DataUtils.getString(data, "doctor_id").toString().trim());
                    map.put("reply_content", DataUtils.getString(data, "message").toString().trim());
                    map.put("reply_time", DataUtils.getString(data, "reply_time").toString().trim());
                    map.put("question_id", DataUtils.getString(data, "question_id").toString().trim());
                    map.put("is_advice", DataUtils.getString(data, "is_advice").toString().trim());

                    FDSharedPreferencesUtil.save(context, "CalreTo", "service_head",
                            DataUtils.getString(map, "hospital_logo"));

                    ReplyDetail detail = AppDataUtil.loadDetail(map);
                    // This extra is overwritten a few lines down by the question text.
                    resultIntent.putExtra("message", DataUtils.getString(data, "question_content"));
                    resultIntent.putExtra("quest_id", DataUtils.getString(data, "question_id"));
                    detail.doctorType = 2;
                    resultIntent.putExtra("detail", detail);
                    resultIntent.putExtra("message", DataUtils.getString(data, "question"));
                } else if ("user_appointment".equals(message_config)) {
                    title = "微寻医生";
                    content = "您有新的预约";
                    Intent intent = new Intent("red_message");
                    intent.putExtra("red_type", "push_type_user_appointment");
                    context.sendBroadcast(intent);
                    resultIntent.putExtra("type", "appointment");
                    resultIntent.setClass(context, OneSelfDoctorActivity.class);

                } else if ("wechat_message".equals(message_config)) {
                    // For WeChat pushes, the payload's message becomes the title and its title
                    // becomes the content.
                    title = DataUtils.getString(data, "message");
                    content = DataUtils.getString(data, "title");
                    // 微信预约通知
                    resultIntent.setClass(context, VsunAppointmentActivity.class);
                    BaseApplication.sendRequestBroastCase();

                } else if ("friend".equals(message_config)) {
                    title = "您有一条来自" + DataUtils.getString(data, "name").toString().trim() + "的好友验证请求";
                    FDSharedPreferencesUtil.save(context, "CalreTo", "friend_verification", "1");
                    resultIntent.setClass(context, VsunCircleActivity.class);
                    Intent intent = new Intent("red_message");
                    intent.putExtra("red_type", "push_type_verify");
                    context.sendBroadcast(intent);
                }
            }
            // Every non-null kind gets an openType. Kinds without their own value get 0.
            resultIntent.putExtra("openType", openType);// 跳转方式参数 openType
        }

        // 发通知
        mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon).setContentTitle(title)
                .setContentText(content).setAutoCancel(true);

        // FLAG_UPDATE_CURRENT swaps the extras of an existing PendingIntent with the same request
        // code. Since all kinds other than msg, question and medical share code 0, tapping an
        // older notification of those kinds opens with the newest push's extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, mID, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(mID, mBuilder.build());
        // The sound only plays when the app is not in the foreground, since the app's own screens
        // already show the update.
        if (!OtherUtil.isRunningForeground(context)) {
            SoundUtil.play(context, "sound/mmm.mp3");
        }

    }

    // 设置未读数量
    private void setCount(String message_config) {
        String phone = FDSharedPreferencesUtil.get(context, "CalreTo", "input_num");
        if ("question".equals(message_config)) {// 未读问题
            // The question counter lives in the shared unread_question file. handleMessage only
            // calls this for "msg", so this branch is not reached from there.
            String unread_nums = FDSharedPreferencesUtil.get(context, "unread_question", "unread_count");
            // An empty string means no counter has been stored yet, so the count starts at "1".
            if ("".equals(unread_nums)) {
                FDSharedPreferencesUtil.save(context, "unread_question", "unread_count", "1");
            } else {
                // The count is stored as text. "3" becomes "4" when saved back. A non-numeric
                // stored value throws.
                int unread_num = Integer.parseInt(unread_nums);
                unread_num = unread_num + 1;
                FDSharedPreferencesUtil.save(context, "unread_question", "unread_count", unread_num + "");
            }
        } else if ("msg".equals(message_config)) {
            // 未读消息数量+1
            String unread_nums = FDSharedPreferencesUtil.get(context, phone + "_unread_msg", "unread_count");
            if ("".equals(unread_nums)) {
                FDSharedPreferencesUtil.save(context, phone + "_unread_msg", "unread_count", "1");
            } else {
                int unread_num = Integer.parseInt(unread_nums);
                unread_num = unread_num + 1;

                FDSharedPreferencesUtil.save(context, phone + "_unread_msg", "unread_count", unread_num + "");

            }
        }
    }

    // 打印所有的 intent extra 数据

    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id and the connection flag are stored as int and boolean. Reading
            // them with getString would log null, so each gets a typed getter.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }


}

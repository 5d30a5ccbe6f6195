/*
 * Sends one chat message, either text or a picture file, as a multipart POST on a new thread and
 * reports the outcome through SendMessageListener. Each send builds a SendMessage object whose
 * constructor runs the whole request on that thread. It picks the endpoint by isBusyType and hands
 * a 200 reply to messageUtil. The result is written to ChatDBUtil as sent or unsent and passed to
 * the listener as state 2 or 3. member_id, token and key are read once in the constructor and
 * shared by every send.
 */
package com.norterix.net.microsearchclient.chat;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.ChatDBConstant;
import com.norterix.net.microsearchclient.db.ChatDBUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class SendMessageUtil {
    public SendMessageListener sendMessageListener;
    Context context;
    BaseApplication baseApplication;
    private final ChatDBUtil dbUtil;
    String   member_id;
    String token;
    String key;
    int position;
    int state;
    /**
     * Credentials are read only here, so a later login change needs a new instance.
     */
    public SendMessageUtil(Context context, SendMessageListener sendMessageListener, BaseApplication application) {
        this.sendMessageListener = sendMessageListener;
        this.context=context;
        this.baseApplication=application;
        dbUtil = ChatDBUtil.getInstance(context);
        member_id = FDSharedPreferencesUtil.get(context,"CalreTo","member_ids");
        token = FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
        key = "YOUR_CLIENT_KEY";
        // Bound to the main looper so ToastRunner can show toasts while sending runs on worker
        // threads.
        mHandler=new Handler(context.getMainLooper());
    }

    /**
     *
     * @param to_member_id
     *            消息接收者ID
     * @param message_id
     *            消息ID
     */
    public void sendTextMessage(final String to_member_id,final String mesaage,final long message_id,final int position,final String msg_type,final String isBusyType) {
        // Each call starts its own thread, so several sends can run at once and finish in any
        // order.
        new Thread() {
            public void run() {
                // Type 1 makes SendMessage post the text as the message field.
                new SendMessage(1, to_member_id, mesaage, message_id,position, msg_type, isBusyType);
            }
        }.start();

    }

    /**
     * 发送消息
     *
     * @param to_member_id
     *            消息接收者ID
     * @param message_id
     *            消息ID
     * @param type
     *            消息类型
     */
    public void sendPicMessage(final String to_member_id, final String pic, final long message_id,final int position,final String msg_type,final String isBusyType,final int type) {
        new Thread() {
            public void run() {
                super.run();
                // Any type other than 1 treats pic as a file path to upload; passing 1 sends the
                // path as text.
                new SendMessage(type, to_member_id, pic, message_id, position, msg_type, isBusyType);

            }
        }.start();
    }


    private final Handler mHandler;


    /**
     * Lives for one send; its fields carry message_id, position and msg_type from the constructor
     * into messageUtil.
     */
    private class SendMessage {
        long  message_id;
        int position;
        String msg_type;
        String isBusyType;
        public SendMessage(int type, String to_member_id, String message, long message_id,int position,String msg_type,String is_busy_type) {
            this.message_id=message_id;
            this.position=position;
            this.msg_type=msg_type;
            this.isBusyType=is_busy_type;
            // The request runs inside the constructor, so creating the object blocks until the
            // send finishes.
            sendMessage(type, to_member_id, message, message_id,is_busy_type);
        }



        /**
         * @param type  1 是文字消息  其他是图片消息
         * @param to_member_id
         * @param message
         * @param message_id
         */
        private void sendMessage(final int type, String to_member_id, String message, long message_id,String isBusyType) {
            int state=0;
            try {
                HttpPost httpRequest ;
                // isBusyType "0" picks onlineDoctorService. Any other value, including null, picks
                // doctor_busy_user and adds the type field below.
                if("0".equals(isBusyType)){
                    httpRequest=new HttpPost(Interfaces.onlineDoctorService);
                }else{
                    httpRequest=new HttpPost(Interfaces.doctor_busy_user);
                }
                MultipartEntity reqEntity = new MultipartEntity();
                Log.d("hh", "消息：："+message+",type::"+type);
                if(type==1){
                    reqEntity.addPart("message", new StringBody(message, Charset.forName("UTF-8")));
                }else{
                    // An empty path adds neither message_type nor pic, so the request carries only
                    // the common fields.
                    if (!message.equals("")) {
                        String messagePic = message;
                        File mFile = new File(messagePic);
                        FileBody file = new FileBody(mFile);
                        reqEntity.addPart("message_type", new StringBody(String.valueOf(type)));
                        reqEntity.addPart("pic", file);
                    }
                }
                if(!"0".equals(isBusyType)){
                    // The type value comes from the istype preference.
                    reqEntity.addPart("type", new StringBody(FDSharedPreferencesUtil.get(context,"CalreTo","istype")));
                }

                reqEntity.addPart("member_id", new StringBody(member_id));
                reqEntity.addPart("doc_id", new StringBody(to_member_id));
                reqEntity.addPart("token", new StringBody(token));
                reqEntity.addPart("device_id", new StringBody(FDOtherUtil.getUUID(context)));
                reqEntity.addPart("client_key", new StringBody(key));
                httpRequest.setEntity(reqEntity);
                // A new client with default settings on every send; no timeouts are set here.
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity he = httpResponse.getEntity();
                    InputStream is = null;
                    BufferedReader br = null;
                    try {
                        is = he.getContent();
                        br = new BufferedReader(new InputStreamReader(is));
                        String line = null;
                        String response = "";
                        while ((line = br.readLine()) != null) {
                            response += line;
                        }
                        // messageUtil reports to the listener itself, and the return skips the
                        // failure report at the end.
                        messageUtil(response,position);
                        return;
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (br != null) {
                            br.close();
                        }
                    }
                }else{
                    // Non-200 replies mark the message unsent in the database.
                    dbUtil.updateMessageState(ChatDBConstant.MessageState.UNSEND_STATE, member_id, String.valueOf(message_id),msg_type);
                    state=3;
                }
            } catch (Exception e) {
                dbUtil.updateMessageState(ChatDBConstant.MessageState.UNSEND_STATE, member_id, String.valueOf(message_id),msg_type);
                state=3;

            }
            // Reached only through a failure branch, so state is always 3 here. The listener runs
            // on this worker thread, not the main thread.
            sendMessageListener.sendMessageFinish(message_id,position,state);
        }

        /**
         * Maps the reply text to a database state and a listener state. "10001" gives SEND_STATE
         * and 2, while "-10001", "-10004" or any other text gives UNSEND_STATE and 3.
         */
        public void messageUtil(String result,int position){
            try{
                // contains also matches -10001, so that code is excluded from success here.
                if (result.contains("10001") && !result.contains("-10001")) {// 发送成功
                    dbUtil.updateMessageState(ChatDBConstant.MessageState.SEND_STATE, member_id, String.valueOf(message_id), msg_type);
                    sendMessageListener.sendMessageFinish(message_id,position,2);
                    // 发送成功  更新该消息为发送成功
                } else if (result.contains("-10004")) { // 当前没有售后提示
                    // On -10004 a toast is shown and the message is marked unsent.
                    mHandler.post(new ToastRunner(context,"当前没有客服在线，请稍后重试"));
                    dbUtil.updateMessageState(ChatDBConstant.MessageState.UNSEND_STATE, member_id, String.valueOf(message_id), msg_type);
                    sendMessageListener.sendMessageFinish(message_id,position,3);
                    // 当前没有售后
                } else {
                    // 发送失败
                    dbUtil.updateMessageState(ChatDBConstant.MessageState.UNSEND_STATE, member_id, String.valueOf(message_id), msg_type);
                    sendMessageListener.sendMessageFinish(message_id,position,3);
                }
            }catch (Exception e){
                dbUtil.updateMessageState(ChatDBConstant.MessageState.UNSEND_STATE, member_id, String.valueOf(message_id), msg_type);
                sendMessageListener.sendMessageFinish(message_id,position,3);
            }
        }
    }


    /**
     * Called once a send finishes, from the sending thread, so implementations that touch views
     * must move to the main thread themselves.
     */
    public interface SendMessageListener {
        /**
         *
         * @param messageId  message_id
         * @param position   消息所在的索引
         * @param state      2是发送成功  3是失败
         */
        public void sendMessageFinish(long messageId,int position,int state);
    }


    /**
     * Carries a context and text to the main thread and shows them as a short toast; a null
     * context shows nothing.
     */
    private class ToastRunner implements Runnable {

        private final Context ctx;
        private final String  msg;

        private ToastRunner(Context context, String message) {
            this.ctx = context;
            this.msg = message;
        }

        @Override public void run() {
            if (ctx != null) {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }



}

/*
 * Shared constants: intent action names, status codes, the data key, and the external storage
 * folders that ChatUtil writes chat audio and images into. The paths are computed once, when the
 * class is first loaded. STATUS_PASSWORD_ERROR, unlike the other codes, is not final.
 */
package com.norterix.net.microsearchclient.util;

import android.os.Environment;

public class Const {
    /**
     * 后台发送收到的消息
     */
    public static final String ACTION_SEND_MESSAGE = "action_send_message";
    /**
     * 发送语音信息
     */
    public static final String ACTION_SEND_VOICE_MESSAGE = "action_send_voice_message";
    /**
     * 定时发送一个闹钟警报
     */
    public static final String ACTION_ALARM_ACTION = "action_alarm_action";
    /**
     * 向群聊中发送语音信息
     */
    public static final String ACTION_SEND_GROUP_VOICE_MESSAGE = "action_send_group_voice_message";
    /**
     * 向群聊中发送图片信息
     */
    public static final String ACTION_SEND_GROUP_PIC_MESSAGE = "action_send_group_pic_message";
    /**
     * 发送图片信息
     */
    public static final String ACTION_SEND_PIC_MESSAGE = "action_send_pic_message";
    public static final String ACTION_UPDATE_MESSAGE = "ACTION_UPDATE_MESSAGE";
    public static final String ACTION_LOGIN = "ACTION_LOGIN";
    public static final String ACTION_SPEECH_ISLONG = "action_speech_islong";
    // 注册成功
    public static final int STATUS_OK = 0;
    // 注册失败
    public static final int STATUS_REGISTER_FAILURE = 100;
    // 密码错误
    public static int STATUS_PASSWORD_ERROR = 200;
    // 连接服务器失败
    public static final int STATUS_CONNECT_FAILURE = 400;

    public static final String KEY_DATA = "data";

    // sdcard根目录
    public static final String SDCARD_ROOT = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    /**
     * Ends with a slash; ChatUtil joins it with a file name through File and creates the folder
     * when it is missing.
     */
    public static final String AUDIO_PATH = SDCARD_ROOT + "/CalreTo/audio/";

    public static final String IMAGE_PATH = SDCARD_ROOT + "/CalreTo/image/";
}

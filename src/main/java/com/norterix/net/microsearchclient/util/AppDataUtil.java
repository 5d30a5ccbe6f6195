/*
 * Maps server data into ReplyDetail objects and formats times for display. Two loaders read a
 * HashMap of response fields through DataUtils, and a third copies fields from a ChatBean.
 * toMessage turns a ReplyDetail back into a chat-message map. The time helpers express the gap
 * between two millisecond times in relative Chinese wording, turn a date string into ten digits of
 * its millisecond time, or label a time with its part of the day. All methods are static and keep
 * no state.
 */
package com.norterix.net.microsearchclient.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.chat.ChatBean;
import com.norterix.net.microsearchclient.model.ReplyDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AppDataUtil {
    /**
     * hospitalName, doctorHead and doctorName are each read through DataUtils with two key names,
     * such as doctor_name and doc_name; every other field uses a single key.
     */
    public static ReplyDetail loadDetail(HashMap<String, Object> item) {
        ReplyDetail replyDetail = new ReplyDetail();
        replyDetail.hospitalName = DataUtils.getString(item, "hospital_name",
                "hospital");
        replyDetail.hospitalId = DataUtils.getLong(item, "hospital_id");
        replyDetail.logo = DataUtils.getString(item, "hospital_logo");
        replyDetail.hospitalContent = DataUtils.getString(item,
                "hospital_content");

        replyDetail.docId = DataUtils.getLong(item, "doc_id");
        replyDetail.doctorHead = DataUtils.getString(item, "head_thumb",
                "doc_head_thumbnail");
        replyDetail.doctorName = DataUtils.getString(item, "doctor_name",
                "doc_name");
        replyDetail.doctorType = DataUtils.getInt(item, "doc_type");
        replyDetail.good = DataUtils.getString(item, "good");
        replyDetail.star = DataUtils.getString(item, "hospital_star");
        replyDetail.position = DataUtils.getString(item, "position");

        replyDetail.replyContent = DataUtils.getString(item, "reply_content");

        replyDetail.replyId = DataUtils.getLong(item, "reply_id");
        replyDetail.answerId = DataUtils.getString(item, "answer_id");

        replyDetail.authen = DataUtils.getInt(item, "is_authen");
        replyDetail.memberId = DataUtils.getLong(item, "member_id");
        replyDetail.isAdvice = DataUtils.getString(item, "is_advice");

        return replyDetail;

    }

    /**
     * Matches loadDetail(HashMap) except for two keys: the second key for doctorHead is
     * hospital_logo, and the second key for doctorName is hospital_name.
     */
    public static ReplyDetail consultLoadDetail(HashMap<String, Object> item) {
        ReplyDetail replyDetail = new ReplyDetail();
        replyDetail.hospitalName = DataUtils.getString(item, "hospital_name",
                "hospital");
        replyDetail.hospitalId = DataUtils.getLong(item, "hospital_id");
        replyDetail.logo = DataUtils.getString(item, "hospital_logo");
        replyDetail.hospitalContent = DataUtils.getString(item,
                "hospital_content");

        replyDetail.docId = DataUtils.getLong(item, "doc_id");
        replyDetail.doctorHead = DataUtils.getString(item, "head_thumb",
                "hospital_logo");
        replyDetail.doctorName = DataUtils.getString(item, "doctor_name",
                "hospital_name");
        replyDetail.doctorType = DataUtils.getInt(item, "doc_type");
        replyDetail.good = DataUtils.getString(item, "good");
        replyDetail.star = DataUtils.getString(item, "hospital_star");
        replyDetail.position = DataUtils.getString(item, "position");

        replyDetail.replyContent = DataUtils.getString(item, "reply_content");

        replyDetail.replyId = DataUtils.getLong(item, "reply_id");
        replyDetail.answerId = DataUtils.getString(item, "answer_id");

        replyDetail.authen = DataUtils.getInt(item, "is_authen");
        replyDetail.memberId = DataUtils.getLong(item, "member_id");
        replyDetail.isAdvice = DataUtils.getString(item, "is_advice");
        return replyDetail;
    }

    /**
     * Copies only the hospital, doctor, content and rating fields; hospitalId, logo, replyId,
     * memberId and the other map fields are not set here.
     */
    public static ReplyDetail loadDetail(ChatBean chatBean) {
        ReplyDetail replyDetail = new ReplyDetail();
        replyDetail.hospitalName = chatBean.getHospital();
        // The id is parsed only when it is non-empty and all digits, otherwise it is 0: "57" gives
        // 57, while null, "" or "5a" give 0. isEmpty runs first, so isDigitsOnly never sees null.
        // doctorType below follows the same rule.
        replyDetail.docId = !TextUtils.isEmpty(chatBean.getDoc_id())
                && TextUtils.isDigitsOnly(chatBean.getDoc_id()) ? Long
                .valueOf(chatBean.getDoc_id()) : 0;
        replyDetail.doctorHead = chatBean.getUser_head();
        replyDetail.doctorName = chatBean.getName();
        replyDetail.good = chatBean.getGood();
        replyDetail.star = chatBean.getStar();
        replyDetail.position = chatBean.getPosition();
        replyDetail.replyContent = chatBean.getContent();
        replyDetail.doctorType = !TextUtils.isEmpty(chatBean.getDoc_type())
                && TextUtils.isDigitsOnly(chatBean.getDoc_type()) ? Integer
                .valueOf(chatBean.getDoc_type()) : 0;
        return replyDetail;

    }

    /**
     * 时间圈子里时间的显示
     */
    public static String getTimeAgo(long currentTime, long startTime) {
        // min first holds whole seconds and is then divided down to minutes and hours: 7,200,000
        // ms gives 7200 s, then 120 min, then 2 h, so the result is "2小时前". A negative gap stays
        // below 60 and returns "刚刚".
        long cutTime = currentTime - startTime;
        Log.d("hh", "时间差：：：：：" + cutTime);
        int min = (int) (cutTime / 1000);
        if (min < 60) {
            return "刚刚";
        }
        if ((min = min / 60) < 60) {
            return min + "分钟前";
        }
        if ((min = min / 60) < 24) {
            return min + "小时前";
        }
        // Days come from whole hours: 25 h gives d = 1 and "昨天", 48 h gives "前天", and 72 h gives
        // "3天前".
        int d = min / 24;
        if (d == 1) {
            return "昨天";
        }
        if (d == 2) {
            return "前天";
        }
        return d + "天前";
    }

    /**
     * 返回时间戳
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTime(String time) {
        // Parses in the default time zone and keeps the first ten digits of the millisecond time,
        // which equal whole seconds for a thirteen-digit value: 1234567890123 gives "1234567890".
        // A parse failure or null input is caught and returns null.
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d;
        try {
            d = sdf.parse(time);
            long l = d.getTime();
            String str = String.valueOf(l);
            re_time = str.substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_time;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getADTime(String time) {
        // Works like getTime but for a date-only string, so the time is midnight of that day.
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d;
        try {
            d = sdf.parse(time);
            long l = d.getTime();
            String str = String.valueOf(l);
            re_time = str.substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_time;
    }

    public static String getFormatTime(long currentTime) {
        // The hour picks the label: 6–12 gives "上午", 13–18 "下午", 19–23 "晚上" and 0–5 "凌晨". Example:
        // 14:05 on 03-07 gives "03月07日 下午14：05", with the hour kept in 24-hour form.
        StringBuffer time = new StringBuffer("");
        String times[] = new SimpleDateFormat("MM-dd-HH-mm")
                .format(new Date(currentTime)).split("-");
        String str = "晚上";
        int num = Integer.parseInt(times[2]);
        if (num <= 12 && num >= 6) {
            str = "上午";
        }
        if (num > 12 && num < 19) {
            str = "下午";
        }
        if (num >= 19 && num <= 23) {
            str = "晚上";
        }
        if (num >= 0 && num < 6) {
            str = "凌晨";
        }
        time.append(times[0]).append("月").append(times[1]).append("日");
        time.append(" ").append(str).append(times[2]).append("：")
                .append(times[3]);

        return time.toString();

    }

    /**
     * 将医生的回复转换为一条消息
     */
    public static HashMap<String, Object> toMessage(ReplyDetail detail,
                                                    String state, String content, String memberId) {
        // msg_id "0", msg_type "1", state "5" and the empty pic and title are fixed values; the
        // state argument is stored under "who" and content under "message".
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("msg_id", "0");
        hashMap.put("doc_id", detail.docId);
        hashMap.put("doc_type", detail.doctorType);
        hashMap.put("msg_type", "1");
        hashMap.put("message", content);
        hashMap.put("pic", "");
        hashMap.put("title", "");
        hashMap.put("state", "5");
        hashMap.put("member_id", memberId);
        hashMap.put("doc_name", detail.doctorName);
        hashMap.put("doc_head", detail.doctorHead);
        hashMap.put("who", state);
        return hashMap;

    }
}

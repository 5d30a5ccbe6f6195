/*
 * Maps the red_type extra to one in-memory BaseApplication flag, one preference file and a
 * fragment's static refresh method. Each branch writes "1" under key "red" only when the flag was
 * still false, then sets the flag and refreshes the dot. Branches for the microcircle types and
 * group_message return early and skip judgeAllRedMessage. The other branches, and unmatched types,
 * end by calling it. Any exception in the body is caught and printed, so a failing refresh stops
 * the remaining steps without crashing the receiver.
 */
package com.norterix.net.microsearchclient.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.fragment.NewDiscoverFragment;
import com.norterix.net.microsearchclient.fragment.NewMeFragment;
import com.norterix.net.microsearchclient.fragment.NewVsunFragment;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.vsuncircle.VsunCircleMainActivity;

/**
 * 根据red_type保存并显示各处的消息红点
 */
public class MessageRedReceiver extends BaseBroadcastReceiver {

	public MessageRedReceiver() {
		super();
	}

	@Override
	@SuppressLint("NewApi")
	public void onReceive(Context context, Intent intent) {
		try {
			// Runs the base class's action checks, which only print to the console.
			super.onReceive(context, intent);
			// A null or unknown red_type matches no branch and goes straight to
			// judgeAllRedMessage.
			String red_type = intent.getStringExtra("red_type");
			if ("consultDoctor".equals(red_type)) {
				// The flag check means a repeated broadcast of the same type writes the preference
				// only once while the flag stays true.
				if (!BaseApplication.red_Msg_doctor_vsun) {
					FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_DOCTOR, "red", "1");
				}
				BaseApplication.red_Msg_doctor_vsun = true;
				NewMeFragment.setDoctorRedVisibility();
			} else if ("push_type_msg".equals(red_type)) {
				if (!BaseApplication.red_Msg_notice_vsun) {
					FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_NOTICE, "red", "1");
				}
				BaseApplication.red_Msg_notice_vsun = true;
				NewMeFragment.setNoticeRedVisibility();
			} else if ("friendmsg".equals(red_type)) {
				if (!BaseApplication.red_Msg_microcircle_vsun) {
					FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_MICROCIRCLE, "red", "1");
				}
				BaseApplication.red_Msg_microcircle_vsun = true;
				NewDiscoverFragment.setMicrocircleRedVisibility();
				// The static button reference is checked first, so the red drawable is applied
				// only while that reference is set.
				if (VsunCircleMainActivity.rb_message != null) {
					VsunCircleMainActivity.rb_message.setCompoundDrawablesRelativeWithIntrinsicBounds(null, BaseApplication.mInstance.getResources().getDrawable(R.drawable.vsun_message_red), null, null);
				}
				// Returning here means judgeAllRedMessage is not called for this type.
				return;

			} else if ("push_type_verify".equals(red_type)) {
				// This branch and add_friend_verify share the RED_MICROCIRCLE flag with friendmsg,
				// but they redden the address-book button instead of the message button.
				if (!BaseApplication.red_Msg_microcircle_vsun) {
					FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_MICROCIRCLE, "red", "1");
				}
				BaseApplication.red_Msg_microcircle_vsun = true;
				NewDiscoverFragment.setMicrocircleRedVisibility();
				// 友信发现微圈通讯录红点
				if (VsunCircleMainActivity.rb_address_book != null) {
					VsunCircleMainActivity.rb_address_book.setCompoundDrawablesRelativeWithIntrinsicBounds(null, BaseApplication.mInstance.getResources().getDrawable(R.drawable.vsun_address_book_red), null, null);
				}
				return;
			} else if ("push_type_medical".equals(red_type)) {
				if (!BaseApplication.red_Msg_report_vsun) {
					FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_REPORT, "red", "1");
				}
				BaseApplication.red_Msg_report_vsun = true;
				NewMeFragment.setReportRedVisibility();
			} else if ("push_type_medical_report".equals(red_type)) {
				if (!BaseApplication.red_Msg_dicalrec_vsun) {
					FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_MEDICAL_RECORD, "red", "1");
				}
				BaseApplication.red_Msg_dicalrec_vsun = true;
				NewMeFragment.setDicalrecRedVisibility();
			} else if ("push_type_c_advice".equals(red_type)) {
				if (!BaseApplication.red_Msg_hospital_vsun) {
					FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_HOSPITAL, "red", "1");
				}
				BaseApplication.red_Msg_hospital_vsun = true;
				NewMeFragment.setHospitalRedVisibility();
			} else if ("push_type_question".equals(red_type)) {
				if (!BaseApplication.red_Msg_my_quetion_vsun) {
					FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_MYQUESTION, "red", "1");
				}
				BaseApplication.red_Msg_my_quetion_vsun = true;
				NewMeFragment.setMyQuestionRedVisibility();
			} else if ("push_type_user_appointment".equals(red_type)) {
				if (!BaseApplication.red_Msg_onself_doctor_vsun) {
					FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_MYDOCTER, "red", "1");
				}
				BaseApplication.red_Msg_onself_doctor_vsun = true;
				NewMeFragment.setMyDocterRedVisibility();
			} else if ("add_friend_verify".equals(red_type)) {
				if (!BaseApplication.red_Msg_microcircle_vsun) {
					FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_MICROCIRCLE, "red", "1");
				}
				BaseApplication.red_Msg_microcircle_vsun = true;
				NewDiscoverFragment.setMicrocircleRedVisibility();
				// 友信发现微圈通讯录红点
				if (VsunCircleMainActivity.rb_address_book != null) {
					VsunCircleMainActivity.rb_address_book.setCompoundDrawablesRelativeWithIntrinsicBounds(null, BaseApplication.mInstance.getResources().getDrawable(R.drawable.vsun_address_book_red), null, null);
				}
				return;
			} else if ("group_message".equals(red_type)) {
				// group_message uses its own flag and preference and refreshes NewVsunFragment
				// rather than NewMeFragment or NewDiscoverFragment.
				if (!BaseApplication.red_my_attantion) {
					FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_MY_ATTANTION, "red", "1");
				}
				BaseApplication.red_my_attantion = true;
				NewVsunFragment.setMicrocircleRedVisibility();
				return;
			}

			// Reached only by the doctor, notice, report, record, hospital, question and
			// appointment branches and by unmatched types.
			BaseApplication.judgeAllRedMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

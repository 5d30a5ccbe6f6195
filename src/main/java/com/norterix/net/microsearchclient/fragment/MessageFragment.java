/*
 * Shows the message center: eight entries, each with a red-dot badge, plus a test button. Badge
 * state lives in static flags on BaseApplication. Each static set*RedVisibility method copies one
 * flag onto a static TextView and then asks NewMainFragmentActivity to refresh its own dot, so
 * other classes can update this screen without a reference to the fragment. onCreateView finds the
 * views, wires the clicks and registers a broadcast receiver; onResume reloads the saved login tag
 * and refreshes every badge; onDestroy unregisters the receiver. When the user is logged in, a tap
 * clears that entry's badge, saves "0" to preferences and opens its screen; otherwise it opens
 * login.
 */
package com.norterix.net.microsearchclient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.oneselfdoctor.ConsultDoctorActivity;
import com.norterix.net.microsearchclient.oneselfdoctor.OneSelfDoctorActivity;
import com.norterix.net.microsearchclient.personalcenter.ElectronReportActivity;
import com.norterix.net.microsearchclient.personalcenter.ElectronicMedicalActivity;
import com.norterix.net.microsearchclient.personalcenter.MsgActivity;
import com.norterix.net.microsearchclient.personalcenter.UserAskListActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.vsuncircle.VsunCircleMainActivity;
import com.norterix.net.microsearchclient.vsuncircle.newcircle.ChairMainFragmentActivity;

/**
 * Description:消息中心显示的主页面
 *
 */

public class MessageFragment extends Fragment implements View.OnClickListener {

    private Button btn_test;
    
    private ListView listView;

    /**
     * This and the seven badge fields below are static so the static visibility methods can reach
     * them. They hold the views from the latest setviews call and stay null until it has run, and
     * those methods dereference them without a check.
     */
    private static TextView red_Msg_doctor_vsun;// 医生

    private static TextView red_Msg_hospital_vsun;// 问医院

    private static TextView red_Msg_microcircle_vsun;// 微圈

    private static TextView red_Msg_my_quetion_vsun;// 我的提问红点

    private static TextView red_Msg_dicalrec_vsun;// 电子病历

    private static TextView red_Msg_notice_vsun;// 公告红点

    private static TextView red_Msg_report_vsun;// 报告红点

    private static TextView red_Msg_onself_doctor_vsun;// 我的医生红点
    
    View view;
    
    LinearLayout ll_consult_doctor, ll_consult_hospital, ll_microcircle, ll_electcme_dicalrec;

    LinearLayout ll_electcme_report, ll_hospital_notice, ll_myQuestion, ll_onself_doctor;

    /**
     * Holds the stored "loging" preference. Only the exact string "true" counts as logged in, so
     * an empty, null or any other value sends taps to the login screen.
     */
    private String loginTag = "";

    /**
     * Created and registered in setReceiver, and unregistered in onDestroy on the same activity.
     */
    private MessageReceiver messageReceiver;// 消息广播接收


    /**
     * Filled by the receiver with the trimmed friend-advice count read from preferences.
     */
    private String friend_counts;// 朋友消息总条数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All setup steps share one try, so an exception in any of them skips the rest. The method
        // then returns the view field as it stands, which is null if inflation failed on first
        // creation.
        try {
            // Inflated with no parent, so the container's layout params are not applied to the
            // root.
            view = View.inflate(getActivity(), R.layout.fragment_message, null);
            // 获取组件
            setviews(view);
            // 设置监听
            setOnListener(view);
            setReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        
      
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a login or logout on another screen is picked up.
        loginTag = FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "loging");
        // Badges are refreshed on every resume, so flags changed while this screen was hidden are
        // shown.
        setRedMessage();
    }

    /**
     * Applies all eight flags to their badges in turn, then calls
     * BaseApplication.judgeAllRedMessage once. An exception in any step stops the later steps and
     * is only printed.
     */
    private void setRedMessage() {
        try {
            // 设置 医生
            setDoctorRedVisibility();
            // 设置 医院
            setHospitalRedVisibility();
            // 设置 微圈
            setMicrocircleRedVisibility();
            // 设置 电子病历
            setDicalrecRedVisibility();
            // 设置 报告
            setReportRedVisibility();
            // 设置 公告
            setNoticeRedVisibility();
            // 设置 我的提问
            setMyQuestionRedVisibility();
            // 设置 我的医生
            setMyDocterRedVisibility();
            //设置全局变量
            BaseApplication.judgeAllRedMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles any of the six actions registered in setReceiver. Three of them print a console
     * line, chosen by substring match on the action. Every action with a non-null intent then
     * rereads friend_counts.
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // These are separate ifs, not else-ifs, but none of the three strings contains
                // another, so at most one line prints for a given registered action.
                if (intent.getAction().contains("br_action_update")) {
                    System.out.println("00000消息通知");
                }
                if (intent.getAction().contains("action_new_answer")) {
                    System.out.println("00000咨询通知");
                }
                if (intent.getAction().contains("action_doc_new_answer")) {
                    System.out.println("00000提问通知");
                }
                try {
                    // The preference key is Constant.ADVICE_COUNT_FRIEND followed by the stored
                    // "member_ids" value, so the count is kept per member. A failure in either
                    // read or in toString is caught and leaves friend_counts unchanged.
                    friend_counts = FDSharedPreferencesUtil.get(getActivity(), "CalreTo", Constant.ADVICE_COUNT_FRIEND + FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "member_ids")).toString().trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One filter carries all six actions. A failure is only printed, so the screen still shows
     * without broadcast updates.
     */
    private void setReceiver() {
        try {
            messageReceiver = new MessageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("br_action_update");
            filter.addAction("action_new_answer");
            filter.addAction("action_new_friend_answer");
            filter.addAction("action_doc_new_answer");
            filter.addAction("friend_verification");
            filter.addAction("action_new_chat");
            getActivity().registerReceiver(messageReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取组件
     */
    private void setviews(View view) {
        // Filling the static fields here points every static visibility method at this view's
        // badges rather than those of any earlier view.
        red_Msg_doctor_vsun = (TextView) view.findViewById(R.id.red_Msg_doctor_vsun);
        red_Msg_hospital_vsun = (TextView) view.findViewById(R.id.red_Msg_hospital_vsun);
        red_Msg_microcircle_vsun = (TextView) view.findViewById(R.id.red_Msg_microcircle_vsun);
        red_Msg_dicalrec_vsun = (TextView) view.findViewById(R.id.red_Msg_dicalrec_vsun);
        red_Msg_report_vsun = (TextView) view.findViewById(R.id.red_Msg_report_vsun);
        red_Msg_notice_vsun = (TextView) view.findViewById(R.id.red_Msg_notice_vsun);
        red_Msg_my_quetion_vsun = (TextView) view.findViewById(R.id.red_Msg_myQuestion_vsun);
        red_Msg_onself_doctor_vsun = (TextView) view.findViewById(R.id.red_Msg_onself_doctor_vsun);
        loginTag = FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "loging");
    }

    /**
     * 设置监听
     */
    private void setOnListener(View view) {
        // All nine ids must exist in fragment_message, because the results are used without a null
        // check.
        ll_consult_doctor = (LinearLayout) view.findViewById(R.id.ll_consult_doctor);
        ll_consult_hospital = (LinearLayout) view.findViewById(R.id.ll_consult_hospital);
        ll_microcircle = (LinearLayout) view.findViewById(R.id.ll_microcircle);
        ll_electcme_dicalrec = (LinearLayout) view.findViewById(R.id.ll_electcme_dicalrec);
        ll_electcme_report = (LinearLayout) view.findViewById(R.id.ll_electcme_report);
        ll_hospital_notice = (LinearLayout) view.findViewById(R.id.ll_hospital_notice);
        ll_myQuestion = (LinearLayout) view.findViewById(R.id.ll_myQuestion);
        ll_onself_doctor = (LinearLayout) view.findViewById(R.id.ll_onself_doctor);
        btn_test = (Button) view.findViewById(R.id.btn_test);
        ll_consult_doctor.setOnClickListener(this);
        ll_consult_hospital.setOnClickListener(this);
        ll_microcircle.setOnClickListener(this);
        ll_electcme_dicalrec.setOnClickListener(this);
        ll_electcme_report.setOnClickListener(this);
        ll_hospital_notice.setOnClickListener(this);
        ll_myQuestion.setOnClickListener(this);
        ll_onself_doctor.setOnClickListener(this);
        btn_test.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver from the activity it was registered on in setReceiver.
        getActivity().unregisterReceiver(messageReceiver);
    }

    /**
     * When loginTag is "true", every badge entry follows one pattern. If its flag is set, it saves
     * "0" under the entry's preference name and key "red". It then clears the flag, redraws that
     * badge, calls judgeAllRedMessage and opens the entry's screen. The save comes first because
     * it depends on the old flag value. Without a login, every entry except the test button opens
     * LoginActivity.
     */
    @Override
    public void onClick(View v) {
        // 如果已经登录加登录标志
        switch (v.getId()) {
            case R.id.ll_consult_doctor:// 问医生
                if ("true".equals(loginTag)) {
                    if (BaseApplication.red_Msg_doctor_vsun) {
                        FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_DOCTOR, "red", "0");
                    }
                    // Cleared even if it was already false, so the badge is always hidden after a
                    // logged-in tap.
                    BaseApplication.red_Msg_doctor_vsun = false;
                    setDoctorRedVisibility();
                    BaseApplication.judgeAllRedMessage();
                    startActivity(new Intent(getActivity(), ConsultDoctorActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            // Uses the hospital flag and preference name, but opens the same ConsultDoctorActivity
            // as the doctor entry.
            case R.id.ll_consult_hospital:// 问医院
                if ("true".equals(loginTag)) {
                    if (BaseApplication.red_Msg_hospital_vsun) {
                        FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_HOSPITAL, "red", "0");
                    }
                    BaseApplication.red_Msg_hospital_vsun = false;
                    setHospitalRedVisibility();
                    BaseApplication.judgeAllRedMessage();
                    startActivity(new Intent(getActivity(), ConsultDoctorActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            // The microcircle entry only checks login and leaves its flag and saved value as they
            // are.
            case R.id.ll_microcircle:// 微圈
                if ("true".equals(loginTag)) {
                    startActivity(new Intent(getActivity(), VsunCircleMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
                
            case R.id.ll_myQuestion:// 我的提问
                if ("true".equals(loginTag)) {
                    if (BaseApplication.red_Msg_my_quetion_vsun) {
                        FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_MYQUESTION, "red", "0");
                    }
                    BaseApplication.red_Msg_my_quetion_vsun = false;
                    setMyQuestionRedVisibility();
                    BaseApplication.judgeAllRedMessage();
                    
                    startActivity(new Intent(getActivity(), UserAskListActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.ll_electcme_report:// 电子报告单
                if ("true".equals(loginTag)) {
                    if (BaseApplication.red_Msg_report_vsun) {
                        FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_REPORT, "red", "0");
                    }
                    BaseApplication.red_Msg_report_vsun = false;
                    setReportRedVisibility();
                    BaseApplication.judgeAllRedMessage();
                    startActivity(new Intent(getActivity(), ElectronReportActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            // The notice entry opens MsgActivity.
            case R.id.ll_hospital_notice:// 电子公告
                if ("true".equals(loginTag)) {
                    if (BaseApplication.red_Msg_notice_vsun) {
                        FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_NOTICE, "red", "0");
                    }
                    BaseApplication.red_Msg_notice_vsun = false;
                    setNoticeRedVisibility();
                    BaseApplication.judgeAllRedMessage();
                    startActivity(new Intent(getActivity(), MsgActivity.class));

                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_electcme_dicalrec:// 电子病历
                if ("true".equals(loginTag)) {
                    if (BaseApplication.red_Msg_dicalrec_vsun) {
                        FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_MEDICAL_RECORD, "red", "0");
                    }
                    BaseApplication.red_Msg_dicalrec_vsun = false;
                    setDicalrecRedVisibility();
                    BaseApplication.judgeAllRedMessage();
                    startActivity(new Intent(getActivity(), ElectronicMedicalActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_onself_doctor:// 个人医生
                if ("true".equals(loginTag)) {
                    if (BaseApplication.red_Msg_onself_doctor_vsun) {
                        FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_MYDOCTER, "red", "0");
                    }
                    BaseApplication.red_Msg_onself_doctor_vsun = false;
                    setMyDocterRedVisibility();
                    BaseApplication.judgeAllRedMessage();
                    startActivity(new Intent(getActivity(), OneSelfDoctorActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            // Opens ChairMainFragmentActivity with no login check.
            case R.id.btn_test:
            	startActivity(new Intent(getActivity(), ChairMainFragmentActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Shows the doctor badge when its flag is set and hides it otherwise. In both cases
     * NewMainFragmentActivity.setMessageRedVisibility is then called so the host's message dot
     * follows. The seven methods below do the same for their own flag and badge.
     */
    public static void setDoctorRedVisibility() {
        if (BaseApplication.red_Msg_doctor_vsun) {
            red_Msg_doctor_vsun.setVisibility(View.VISIBLE);
            NewMainFragmentActivity.setMessageRedVisibility();
        } else {
            red_Msg_doctor_vsun.setVisibility(View.GONE);
            NewMainFragmentActivity.setMessageRedVisibility();
        }
    }

    /**
     * Hospital badge, driven by BaseApplication.red_Msg_hospital_vsun.
     */
    public static void setHospitalRedVisibility() {
        if (BaseApplication.red_Msg_hospital_vsun) {
            red_Msg_hospital_vsun.setVisibility(View.VISIBLE);
            NewMainFragmentActivity.setMessageRedVisibility();
        } else {
            red_Msg_hospital_vsun.setVisibility(View.GONE);
            NewMainFragmentActivity.setMessageRedVisibility();
        }

    }

    /**
     * Microcircle badge; in this class only setRedMessage calls it, the microcircle tap does not.
     */
    public static void setMicrocircleRedVisibility() {
        if (BaseApplication.red_Msg_microcircle_vsun) {
            red_Msg_microcircle_vsun.setVisibility(View.VISIBLE);
            NewMainFragmentActivity.setMessageRedVisibility();
        } else {
            red_Msg_microcircle_vsun.setVisibility(View.GONE);
            NewMainFragmentActivity.setMessageRedVisibility();
        }
    }

    /**
     * Medical record badge, driven by BaseApplication.red_Msg_dicalrec_vsun.
     */
    public static void setDicalrecRedVisibility() {
        if (BaseApplication.red_Msg_dicalrec_vsun) {
            red_Msg_dicalrec_vsun.setVisibility(View.VISIBLE);
            NewMainFragmentActivity.setMessageRedVisibility();
        } else {
            red_Msg_dicalrec_vsun.setVisibility(View.GONE);
            NewMainFragmentActivity.setMessageRedVisibility();
        }
    }

    /**
     * Report badge, driven by BaseApplication.red_Msg_report_vsun.
     */
    public static void setReportRedVisibility() {
        if (BaseApplication.red_Msg_report_vsun) {
            red_Msg_report_vsun.setVisibility(View.VISIBLE);
            NewMainFragmentActivity.setMessageRedVisibility();
        } else {
            red_Msg_report_vsun.setVisibility(View.GONE);
            NewMainFragmentActivity.setMessageRedVisibility();
        }
    }

    /**
     * Notice badge, driven by BaseApplication.red_Msg_notice_vsun.
     */
    public static void setNoticeRedVisibility() {
        if (BaseApplication.red_Msg_notice_vsun) {
            red_Msg_notice_vsun.setVisibility(View.VISIBLE);
            NewMainFragmentActivity.setMessageRedVisibility();
        } else {
            red_Msg_notice_vsun.setVisibility(View.GONE);
            NewMainFragmentActivity.setMessageRedVisibility();
        }
    }

    /**
     * My-question badge, whose view comes from the red_Msg_myQuestion_vsun id.
     */
    public static void setMyQuestionRedVisibility() {
        if (BaseApplication.red_Msg_my_quetion_vsun) {
            red_Msg_my_quetion_vsun.setVisibility(View.VISIBLE);
            NewMainFragmentActivity.setMessageRedVisibility();
        } else {
            red_Msg_my_quetion_vsun.setVisibility(View.GONE);
            NewMainFragmentActivity.setMessageRedVisibility();
        }
    }

    /**
     * Personal doctor badge; setRedMessage calls it last, just before judgeAllRedMessage.
     */
    public static void setMyDocterRedVisibility() {
        if (BaseApplication.red_Msg_onself_doctor_vsun) {
            red_Msg_onself_doctor_vsun.setVisibility(View.VISIBLE);
            NewMainFragmentActivity.setMessageRedVisibility();
        } else {
            red_Msg_onself_doctor_vsun.setVisibility(View.GONE);
            NewMainFragmentActivity.setMessageRedVisibility();
        }
    }
}

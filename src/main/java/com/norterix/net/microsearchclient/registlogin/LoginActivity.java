/*
 * Signs a user in with phone number and password, then sets up the session for the rest of the
 * app. A tap on the login button checks both fields, hashes the password and posts a request
 * through NetManagement. The reply comes back as a Message to one of two handlers, chosen by
 * whether the user is already signed in and came from the circle bar. The full handler saves the
 * member profile and token to shared preferences, copies them into static fields on
 * BaseApplication and Constant, rebuilds unread-badge flags, starts a background service and then
 * asks for the user's group list, whose reply a third handler stores. The circle-bar handler only
 * hands the phone and hashed password back to the calling screen, and all three handlers share one
 * progress HUD.
 */
package com.norterix.net.microsearchclient.registlogin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;

import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDMD5Util;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.umeng.analytics.MobclickAgent;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.fragment.NewVsunFragment;
import com.norterix.net.microsearchclient.groupchat.entity.UserEntity;
import com.norterix.net.microsearchclient.service.HalfHourService;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.loadwait.SVProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录界面
 */
public class LoginActivity extends InstrumentedActivity implements
        View.OnClickListener {

    public static final String LOGIN_ACTION = "com.way.action.LOGIN";
    public static LoginActivity loginActivity;
    public static final String ACTION = "com.norterix.net.microsearchdoctor.login.LoginActivity";

    EditText login_account, login_pass;
    ImageView public_title_back_btn;
    TextView register;
    Button login_login;
    TextView find_password;
    /**
     * Per-install identifier from FDOtherUtil.getUUID, set in onCreate and sent as device_id with
     * both the login and group-list requests; a full login also copies it to
     * BaseApplication.device_id.
     */
    String device_id;
    BaseApplication application;
    private SVProgressHUD mSvProgressHUD;
    /**
     * Raw phone and password are read on each login tap; only the hashed form in fd5_input_pass is
     * sent, stored or returned to a caller.
     */
    String input_num;
    String input_pass;
    String fd5_input_pass;
    private UserEntity userEntity;
    private final FDJsonUtil fdJsonUtil = new FDJsonUtil();
    /**
     * bd_channel_id is sent under its own key, but the bd_user_id key in login() is filled from
     * the stored registration_id, not from bd_user_id.
     */
    public static String bd_user_id, bd_channel_id;
    /**
     * img_frame is a guide overlay that onResume shows and a tap hides; btnback closes the screen.
     */
    private ImageView img_frame, btnback;
    private boolean fromCircleBar = false; // 圈子的牛牛跳转过来的
    /**
     * Handles the login reply when an already signed-in user arrives from the circle bar. Nothing
     * is saved locally; on success the phone and hashed password go back to the caller with result
     * code 129, and every branch refreshes NewVsunFragment.
     */
    private final Handler loginCircleBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 关闭等待对话框
            mSvProgressHUD.dismiss();
            @SuppressWarnings("unchecked")
            HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
            switch (msg.what) {
                case 2002: {
                    if ("10001".equals(res.get("state"))) {
                        // This handler is only chosen in login() when fromCircleBar is set, so
                        // this check passes whenever this code runs.
                        if (fromCircleBar) {
                            Intent data = new Intent();
                            data.putExtra("phone", input_num);
                            data.putExtra("pwd", fd5_input_pass);
                            setResult(129, data);
                        }
                        // The success branch calls loadData itself before finishing, because its
                        // break skips the shared loadData call at the end of this case.
                        NewVsunFragment.getNewVsunFragment().loadData();
                        LoginActivity.this.finish();
                        break;
                    } else if ("-10001".equals(res.get("state"))) {
                        mSvProgressHUD.showErrorWithStatus("参数不完整");
                    } else if ("-10002".equals(res.get("state"))) {
                        mSvProgressHUD.showErrorWithStatus("安全验证失败");
                    } else if ("-10003".equals(res.get("state"))) {
                        mSvProgressHUD.showErrorWithStatus("手机号不存在");
                    } else if ("-10004".equals(res.get("state"))) {
                        mSvProgressHUD.showErrorWithStatus("密码错误");
                    } else if ("-10005".equals(res.get("state"))) {
                        mSvProgressHUD.showErrorWithStatus("系统错误,请稍后重试");
                    }
                    NewVsunFragment.getNewVsunFragment().loadData();
                    break;
                }
                // On the failure code this handler only reports the error; unlike LoginHandler it
                // leaves BaseApplication.LoginSign unchanged.
                case 2003: {
                    mSvProgressHUD.showErrorWithStatus("服务器通信失败,请稍后再试");
                    NewVsunFragment.getNewVsunFragment().loadData();
                    break;
                }
                default:
                    NewVsunFragment.getNewVsunFragment().loadData();
                    break;
            }
        }
    };
    private final LoginHandler mHandler = new LoginHandler();

    /**
     * member_info map from the last successful full login; JionGroupRoomHandler reads member_id
     * from it, so it stays null after a circle-bar login.
     */
    private HashMap<String, Object> hashMap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen joins two application-level lists here; a successful full login calls
        // application.stopActivitys() just before this screen finishes.
        BaseApplication.listActivity.add(this);
        setContentView(R.layout.activity_login);
        initView();
        mSvProgressHUD = new SVProgressHUD(this);
        application = (BaseApplication) getApplication();
        application.addActivitys(this);
        device_id = FDOtherUtil.getUUID(this);
        // Set by callers that want a result back; it picks the handler used in login() and makes
        // the back button set result 130.
        fromCircleBar = getIntent().getBooleanExtra("fromCircleBar", false);
    }

    @Override
    protected void onResume() {
        // Shows the guide overlay while the stored flag is the string "true"; tapping the overlay
        // in onClick stores "false", so it stays hidden on later visits.
        if ("true".equals(FDSharedPreferencesUtil
                .get(this, "guidefirst", "guidefirstkey"))) {
            img_frame.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    public void initView() {
        login_account = (EditText) findViewById(R.id.login_account);
        // Pre-fills the phone number that LoginHandler saved after the last successful login, so a
        // returning user only types the password.
        String phongString =FDSharedPreferencesUtil.get(this, "CalreTo", "input_num");
        if (!TextUtils.isEmpty(phongString)) {
            login_account.setText(phongString);
        }
        login_login = (Button) findViewById(R.id.login_login);
        login_login.setOnClickListener(this);
        login_pass = (EditText) findViewById(R.id.login_pass);
        register = (TextView) findViewById(R.id.register);
        img_frame = (ImageView) findViewById(R.id.img_frame);
        register.setOnClickListener(this);
        img_frame.setOnClickListener(this);
        find_password = (TextView) findViewById(R.id.find_password);
        find_password.setOnClickListener(this);

        btnback = (ImageView) findViewById(R.id.btnback);
        btnback.setOnClickListener(this);

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btnback:
                // Result 130 tells a circle-bar caller that the user backed out; other callers get
                // no result set.
                if (fromCircleBar) {
                    setResult(130);
                }
                finish();
                break;
            case R.id.register:
                Intent intent = new Intent();
                intent.setClass(this, RegistActivity.class);
                startActivity(intent);
                break;
            case R.id.find_password:
                intent = new Intent();
                intent.setClass(this, FindPassActivity.class);
                startActivity(intent);
                break;
            case R.id.img_frame:
                img_frame.setVisibility(View.GONE);
                FDSharedPreferencesUtil.save(this, "guidefirst", "guidefirstkey", "false");
                break;
            case R.id.login_login:
                input_num = login_account.getText().toString();
                input_pass = login_pass.getText().toString();
                // Only text that is exactly empty is rejected; input made only of spaces passes
                // through to the request.
                if ("".equals(input_num)) {
                    FDToastUtil.show(this, "手机号不能为空");
                    return;
                }
                if ("".equals(input_pass)) {
                    FDToastUtil.show(this, "密码不能为空");
                    return;
                } else {
                    // The hash must be taken before login(), because login() sends fd5_input_pass
                    // rather than the typed password.
                    fd5_input_pass = FDMD5Util.getMD5(input_pass);
                    login();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the HUD and posts the request; the HUD stays up until a handler dismisses it or
     * replaces its text.
     */
    public void login() {
        mSvProgressHUD.showWithStatus("正在登录...");
        String registration_id = FDSharedPreferencesUtil.get(this,
                "CalreTo", "registration_id");
        // region_name is three stored location values joined with no separator: for example, parts
        // "A", "B" and "C" give "ABC".
        String region_name = FDSharedPreferencesUtil.get(this, "CalreTo",
                "loc_city")
                + FDSharedPreferencesUtil.get(this, "CalreTo", "loc_cityName")
                + FDSharedPreferencesUtil.get(this, "CalreTo", "loc_name");
        // Keys and values are matched by position, so the two arrays must keep the same order and
        // length (seven each).
        String[] keys = {"client_key", "device_id", "phone", "pwd",
                "bd_user_id", "bd_channel_id", "region_name"};
        String[] values = {"YOUR_CLIENT_KEY", device_id, input_num,
                fd5_input_pass, registration_id, bd_channel_id, region_name};
        // Only a user already marked as signed in who also came from the circle bar takes the
        // shorter path. Every other login, including a circle-bar arrival that is not yet signed
        // in, goes through LoginHandler and saves a full session.
        if (BaseApplication.LoginSign && fromCircleBar) {
            NetManagement.getNetManagement(this).getJson(loginCircleBarHandler, keys, values, Interfaces.member_login, null);
        } else {
            NetManagement.getNetManagement(this).getJson(mHandler, keys, values, Interfaces.member_login, null);
        }
    }

    /**
     * Handles the full login reply. On state 10001 it saves the profile, token and phone, copies
     * them into static fields, rebuilds the badge flags, sets up the chat user, starts
     * HalfHourService and requests the group list before closing.
     */
    private class LoginHandler extends Handler {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
            switch (msg.what) {
                case 2002: {// 成功

                    if ("10001".equals(res.get("state"))) {// 登录成功
                        hashMap = (HashMap<String, Object>) res
                                .get("member_info");
                        FDSharedPreferencesUtil.save(LoginActivity.this,
                                "CalreTo", "fd5_input_pass", fd5_input_pass);
                        // Each profile value is written as "" + value, so a missing field is
                        // stored as the text "null" rather than left empty. Constant.SEX and
                        // Constant.AGE are then read back from the store, so they hold that same
                        // text.
                        FDSharedPreferencesUtil.save(LoginActivity.this,
                                "CalreTo", "sex", ""
                                        + hashMap.get("sex"));
                        Constant.SEX = FDSharedPreferencesUtil.get(
                                LoginActivity.this, "CalreTo", "sex");

                        FDSharedPreferencesUtil.save(LoginActivity.this,
                                "CalreTo", "birthday", ""
                                        + hashMap.get("birthday"));

                        Constant.AGE = FDSharedPreferencesUtil.get(
                                LoginActivity.this, "CalreTo", "birthday");
                        FDSharedPreferencesUtil.save(LoginActivity.this,
                                "CalreTo", "area_id", ""
                                        + hashMap.get("area_id"));
                        // last_region_name is the only field that goes through DataUtils.getString
                        // and is trimmed before it is saved.
                        FDSharedPreferencesUtil
                                .save(LoginActivity.this,
                                        "CalreTo",
                                        "last_region_name",
                                        DataUtils
                                                .getString(hashMap, "last_region_name").toString().trim());
                        FDSharedPreferencesUtil.save(LoginActivity.this,
                                "CalreTo", "member_head_thumbnail", ""
                                        + hashMap.get("member_head_thumbnail"));
                        // These are stored under the plural keys member_nicknames and member_ids,
                        // although the server fields are singular. The reads into the statics
                        // below use the same plural keys, so both sides must change together.
                        FDSharedPreferencesUtil.save(LoginActivity.this,
                                "CalreTo", "member_nicknames", ""
                                        + hashMap.get("member_nickname"));
                        FDSharedPreferencesUtil.save(LoginActivity.this,
                                "CalreTo", "member_ids", ""
                                        + hashMap.get("member_id"));
                        FDSharedPreferencesUtil.save(LoginActivity.this,
                                "CalreTo", "tokens", "" + res.get("token"));
                        FDSharedPreferencesUtil.save(LoginActivity.this,
                                "CalreTo", "login", "yes");
                        FDSharedPreferencesUtil.save(LoginActivity.this,
                                "CalreTo", "input_num", input_num);
                        FDSharedPreferencesUtil.save(LoginActivity.this,
                                "CalreTo", "loging", "true");
                        // The statics are read back from the store rather than taken from hashMap,
                        // so they hold exactly the strings that were saved above.
                        BaseApplication.member_head_thumbnail = FDSharedPreferencesUtil
                                .get(BaseApplication.mInstance, "CalreTo",
                                        "member_head_thumbnail");
                        BaseApplication.member_nickname = FDSharedPreferencesUtil
                                .get(BaseApplication.mInstance, "CalreTo",
                                        "member_nicknames");
                        BaseApplication.member_id = FDSharedPreferencesUtil.get(
                                BaseApplication.mInstance, "CalreTo",
                                "member_ids");
                        BaseApplication.tokens = FDSharedPreferencesUtil.get(
                                BaseApplication.mInstance, "CalreTo",
                                "tokens");
                        BaseApplication.device_id = device_id;
                        BaseApplication.phoneNum = FDSharedPreferencesUtil.get(
                                BaseApplication.mInstance, "CalreTo",
                                "input_num");

                        // This must follow the phoneNum assignment above, since every badge key is
                        // built from BaseApplication.phoneNum.
                        initRedTag();

                        userEntity = new UserEntity();
                        // The chat identity is built from the phone: phone 123 gives username
                        // u_123 and user u_123@ followed by BaseApplication.serviceName. The chat
                        // password is the shared Constant.password, not the login password.
                        final String username = "u_"
                                + BaseApplication.phoneNum;
                        userEntity.setUsername(username);
                        userEntity.setPassword(Constant.password);
                        userEntity.setUser(username + "@"
                                + BaseApplication.serviceName);
                        BaseApplication.currentUser = userEntity;

                        // Once LoginSign is set here, later circle-bar logins are routed to
                        // loginCircleBarHandler.
                        BaseApplication.LoginSign = true;
                        Intent intent = new Intent(LoginActivity.this,
                                HalfHourService.class);
                        startService(intent);

                        // This runs after tokens and member_id are set, because getJionGroupRoom
                        // sends both of them.
                        getJionGroupRoom();
                        mSvProgressHUD.showSuccessWithStatus("登录成功");
                        application.stopActivitys();
                        LoginActivity.this.finish();

                    } else if ("-10001".equals(res.get("state"))) {
                        mSvProgressHUD.showErrorWithStatus("参数不完整");
                    } else if ("-10002".equals(res.get("state"))) {
                        mSvProgressHUD.showErrorWithStatus("安全验证失败");
                    } else if ("-10003".equals(res.get("state"))) {
                        mSvProgressHUD.showErrorWithStatus("手机号不存在");
                    } else if ("-10004".equals(res.get("state"))) {
                        mSvProgressHUD.showErrorWithStatus("密码错误");
                    } else if ("-10005".equals(res.get("state"))) {
                        mSvProgressHUD.showErrorWithStatus("系统错误,请稍后重试");
                    }
                    // Reached for every state except success, which finishes the screen before
                    // this point.
                    NewVsunFragment.getNewVsunFragment().loadData();
                    break;
                }
                case 2003: {// 失败
                    // A transport failure clears LoginSign, even if an earlier login had set it.
                    BaseApplication.LoginSign = false;
                    mSvProgressHUD.showErrorWithStatus("服务器通信失败,请稍后再试");
                    NewVsunFragment.getNewVsunFragment().loadData();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Handles the group-list reply. It dismisses the HUD, replaces BaseApplication.jionGroupList
     * on state 10001, and records an analytics profile sign-in with the member id.
     */
    @SuppressLint("HandlerLeak")
    private class JionGroupRoomHandler extends Handler {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // 关闭等待对话框
            mSvProgressHUD.dismiss();
            HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
            if (res != null) {
                Log.i("tag", res.toString());
            }
            switch (msg.what) {
                case 2002: {
                    if ("10001".equals(res.get("state"))) {
                        // The old list is cleared first, so a reply without a list leaves an empty
                        // list rather than the previous contents.
                        if (BaseApplication.jionGroupList.size() > 0) {
                            BaseApplication.jionGroupList.clear();
                        }
                        if (res.get("list") != null) {
                            BaseApplication.jionGroupList = (ArrayList) res
                                    .get("list");

                        }

                    }

                    // This runs for every 2002 reply, whatever its state; hashMap is null unless
                    // LoginHandler succeeded, and in that case the profile sign-in is skipped.
                    if (hashMap != null) {
                        MobclickAgent.onProfileSignIn("" + hashMap.get("member_id"));
                    }
                    break;
                }
                case 2003: {
                    mSvProgressHUD.showErrorWithStatus("服务器通信失败,请稍后再试");
                    break;
                }
                default:
                    break;
            }
        }
    }

    private final JionGroupRoomHandler mJionGroupRoomHandler = new JionGroupRoomHandler();

    /**
     * Posts the group-list request with the session token and member id that LoginHandler stored;
     * the reply goes to mJionGroupRoomHandler.
     */
    public void getJionGroupRoom() {
        String[] keys = {"client_key", "device_id", "token", "user_id"};
        String[] values = {"YOUR_CLIENT_KEY", device_id, BaseApplication.tokens, BaseApplication.member_id};
        NetManagement.getNetManagement(this).getJson(mJionGroupRoomHandler, keys, values, Interfaces.vsunGroupList, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds per-user badge preference names by appending the phone number, then turns each stored
     * value into a boolean. For phone 123, RED becomes red_msg123 and RED_CLINIC becomes
     * red_clinic123.
     */
    private void initRedTag() {
        // message
        BaseApplication.RED = "red_msg" + BaseApplication.phoneNum;
        BaseApplication.RED_DOCTOR = "red_msg_consultDoctor"
                + BaseApplication.phoneNum;
        BaseApplication.RED_HOSPITAL = "red_msg_push_type_c_advice"
                + BaseApplication.phoneNum;
        BaseApplication.RED_MICROCIRCLE = "red_msg_friendmsg"
                + BaseApplication.phoneNum;
        BaseApplication.RED_REPORT = "red_msgred_msg_push_type_medical"
                + BaseApplication.phoneNum;


        BaseApplication.RED_NOTICE = "red_msg_push_type_msg"
                + BaseApplication.phoneNum;

        BaseApplication.RED_MYQUESTION = "red_msg_push_type_question"
                + BaseApplication.phoneNum;

        BaseApplication.RED_MYDOCTER = "red_msg_push_type_docter"
                + BaseApplication.phoneNum;

        BaseApplication.RED_MEDICAL_RECORD = "red_msgred_msg_push_type_medical_record"
                + BaseApplication.phoneNum;

        BaseApplication.RED_MY_ATTANTION = "red_my_attantion"
                + BaseApplication.phoneNum;

        BaseApplication.RED_CLINIC = "red_clinic" + BaseApplication.phoneNum;

        // Each read uses the badge name as the preference file and "red" as the key inside it.
        String str_message_red = FDSharedPreferencesUtil.get(
                BaseApplication.mInstance, BaseApplication.RED, "red");
        String str_red_Msg_doctor_vsun = FDSharedPreferencesUtil.get(
                BaseApplication.mInstance, BaseApplication.RED_DOCTOR, "red");
        String str_red_Msg_hospital_vsun = FDSharedPreferencesUtil.get(
                BaseApplication.mInstance, BaseApplication.RED_HOSPITAL, "red");
        String str_red_Msg_microcircle_vsun = FDSharedPreferencesUtil.get(
                BaseApplication.mInstance, BaseApplication.RED_MICROCIRCLE,
                "red");
        String str_red_Msg_report_vsun = FDSharedPreferencesUtil.get(
                BaseApplication.mInstance, BaseApplication.RED_REPORT, "red");

        // 我的
        String str_red_Msg_notice_vsun = FDSharedPreferencesUtil.get(
                BaseApplication.mInstance, BaseApplication.RED_NOTICE, "red");

        String str_red_Msg_my_quetion = FDSharedPreferencesUtil.get(
                BaseApplication.mInstance, BaseApplication.RED_MYQUESTION,
                "red");
        String str_red_Msg_onself_doctor_vsun = FDSharedPreferencesUtil.get(
                BaseApplication.mInstance, BaseApplication.RED_MYDOCTER, "red");
        String str_red_Msg_medical_record_vsun = FDSharedPreferencesUtil.get(
                BaseApplication.mInstance, BaseApplication.RED_MEDICAL_RECORD,
                "red");

        String str_red_my_attantion = FDSharedPreferencesUtil.get(
                BaseApplication.mInstance, BaseApplication.RED_MY_ATTANTION,
                "red");
        String str_red_clinic = FDSharedPreferencesUtil.get(
                BaseApplication.mInstance, BaseApplication.RED_CLINIC, "red");

        // A flag is true only when its stored value is exactly "1"; a missing value or any other
        // text gives false.
        if ("1".equals(str_red_Msg_doctor_vsun)) {
            BaseApplication.red_Msg_doctor_vsun = true;
        } else {
            BaseApplication.red_Msg_doctor_vsun = false;
        }

        if ("1".equals(str_red_Msg_hospital_vsun)) {
            BaseApplication.red_Msg_hospital_vsun = true;
        } else {
            BaseApplication.red_Msg_hospital_vsun = false;
        }

        if ("1".equals(str_red_Msg_microcircle_vsun)) {
            BaseApplication.red_Msg_microcircle_vsun = true;
        } else {
            BaseApplication.red_Msg_microcircle_vsun = false;
        }

        if ("1".equals(str_red_Msg_report_vsun)) {
            BaseApplication.red_Msg_report_vsun = true;
        } else {
            BaseApplication.red_Msg_report_vsun = false;
        }

        if ("1".equals(str_red_Msg_notice_vsun)) {
            BaseApplication.red_Msg_notice_vsun = true;
        } else {
            BaseApplication.red_Msg_notice_vsun = false;
        }

        if ("1".equals(str_red_Msg_my_quetion)) {
            BaseApplication.red_Msg_my_quetion_vsun = true;
        } else {
            BaseApplication.red_Msg_my_quetion_vsun = false;
        }

        if ("1".equals(str_red_Msg_onself_doctor_vsun)) {
            BaseApplication.red_Msg_onself_doctor_vsun = true;
        } else {
            BaseApplication.red_Msg_onself_doctor_vsun = false;
        }

        if ("1".equals(str_message_red)) {
            BaseApplication.message_red = true;
        } else {
            BaseApplication.message_red = false;
        }

        if ("1".equals(str_red_Msg_medical_record_vsun)) {
            BaseApplication.red_Msg_dicalrec_vsun = true;
        } else {
            BaseApplication.red_Msg_dicalrec_vsun = false;
        }

        if ("1".equals(str_red_my_attantion)) {
            BaseApplication.red_my_attantion = true;
        } else {
            BaseApplication.red_my_attantion = false;
        }
        if ("1".equals(str_red_clinic)) {
            BaseApplication.red_clinic = true;
        } else {
            BaseApplication.red_clinic = false;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Only the first back press counts, not auto-repeats. While the HUD is up, back dismisses
        // it and drops queued messages from all three handlers so no queued reply is handled. It
        // skips super, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mSvProgressHUD.isShowing()) {
                mSvProgressHUD.dismiss();//关闭对话框
                loginCircleBarHandler.removeCallbacksAndMessages(null);
                mHandler.removeCallbacksAndMessages(null);
                mJionGroupRoomHandler.removeCallbacksAndMessages(null);
                ret = false;
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}

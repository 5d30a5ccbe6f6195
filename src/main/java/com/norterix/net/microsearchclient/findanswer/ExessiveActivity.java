/*
 * Shows one subject detail screen for a doctor. The header text and portrait come straight from
 * the launching intent's extras, while a picture list is fetched from the server and appended to
 * list for PicAdapter. onCreate picks the layout and calls initView, which binds views, looks up
 * the device IPv4 address and then calls detailLoadData. That method fills the credential fields
 * through getData before building its request, and detailHandler receives the reply. The two
 * buttons send a logged-in user on to a chat or a booking screen, and anyone else to
 * LoginActivity.
 */
package com.norterix.net.microsearchclient.findanswer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.BitmapUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.PicAdapter;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.finddoctor.OrderDoctorActivity;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.ListViewX;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

public class ExessiveActivity extends Activity implements View.OnClickListener {
    ListViewX pic_lv;
    TextView name_tv;
    TextView ans_tv;
    Button ask_btn;
    /**
     * Backing rows for PicAdapter. The adapter is built over this same list object, so rows added
     * here appear after notifyDataSetChanged.
     */
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    PicAdapter picAdapter;
    TextView is_auth_tv;
    ImageView ta_top_img;
    TextView ques_tv;
    TextView tv_yy;
    String is_admin;
    int pos;
    String member_id;
    String client_key;
    String device_id;
    String token;
    String is_auth;
    FDImageLoader mFdImageLoader;
    String ip;
    String item_id;
    TextView position_tv;
    TextView good_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.listActivity.add(this);
        is_admin = this.getIntent().getStringExtra("is_admin");
        // Only an is_admin extra of exactly "1" selects the alternate layout; null or any other
        // value falls back to excessive_page. Both layouts must contain every view id looked up in
        // initView.
        if ("1".equals(is_admin)) {
            setContentView(R.layout.excessive_page_baodian);
        } else {
            setContentView(R.layout.excessive_page);

        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication application = (BaseApplication) getApplication();
        application.setPublicTitle(this, "专题详情");
    }

    public void initView() {
        DisplayMetrics dmss = getResources().getDisplayMetrics();
        int SCREEN_WIDTH = dmss.widthPixels;
        int SCREEN_HIGHT = dmss.heightPixels;
        // With a zero width or height nothing below runs: no views are bound, no listeners are set
        // and no request is sent, so these fields stay null.
        if (SCREEN_WIDTH != 0 && SCREEN_HIGHT != 0) {
            picAdapter = new PicAdapter(this, list, SCREEN_WIDTH, SCREEN_HIGHT);
            pic_lv = (ListViewX) findViewById(R.id.pic_lv);
            pic_lv.setAdapter(picAdapter);
            pic_lv.setVerticalScrollBarEnabled(false);
            pic_lv.setCacheColorHint(0);
            mFdImageLoader = FDImageLoader.getInstance(this);
            mFdImageLoader.setBitmapShow(true);
            // These settings are applied on the shared loader instance before the displayImage
            // call below, so the portrait load uses them.
            mFdImageLoader.setImageUpperLimitPix(1000);
            mFdImageLoader.setImageSubDirInSDCard("msd");
            ques_tv = (TextView) findViewById(R.id.ques_tv);
            is_auth_tv = (TextView) findViewById(R.id.is_auth_tv);
            tv_yy = (TextView) findViewById(R.id.tv_yy);
            tv_yy.setOnClickListener(this);
            tv_yy.setBackgroundDrawable(BitmapUtil
                    .newSelector(this, tv_yy.getBackground()));
            ans_tv = (TextView) findViewById(R.id.answ_tv);
            good_tv = (TextView) findViewById(R.id.good_tv);
            name_tv = (TextView) findViewById(R.id.docname_tv);
            position_tv = (TextView) findViewById(R.id.position_tv);
            ask_btn = (Button) findViewById(R.id.ask_btn);
            // Text views are filled directly from intent extras. A missing extra yields null, and
            // the prefixed fields then read "职称：null" or "擅长：null" through string concatenation.
            ques_tv.setText(getIntent().getStringExtra("quesiton"));
            ans_tv.setText(getIntent().getStringExtra("content"));
            name_tv.setText(getIntent().getStringExtra("doctor_name"));
            ta_top_img = (ImageView) findViewById(R.id.ta_top_img);
            position_tv.setText("职称："
                    + getIntent().getStringExtra("position"));
            good_tv
                    .setText("擅长：" + getIntent().getStringExtra("be_good_at"));
            // Only an is_authen extra of exactly "1" shows the badge. A missing or any other value
            // hides it without keeping its layout space.
            if ("1".equals(this.getIntent().getStringExtra("is_authen"))) {
                is_auth_tv.setVisibility(View.VISIBLE);
            } else {
                is_auth_tv.setVisibility(View.GONE);
            }

            mFdImageLoader.displayImage(this.getIntent()
                            .getStringExtra("thmb"),
                    ta_top_img);
            ask_btn.setOnClickListener(this);
            ask_btn.setBackgroundDrawable(BitmapUtil
                    .newSelector(this, ask_btn.getBackground()));
            // The address must be read before detailLoadData, which sends it as the IP parameter;
            // it is "" when no address is found.
            ip = getPsdnIp();
            detailLoadData();

        }

    }

    public void detailLoadData() {
        // Keys and values are matched by position, so both arrays must keep the same order and a
        // length of nine. getData must run before the values array is built because it fills four
        // of the values.
        String[] apiKeys = new String[]{"client_key", "device_id", "token",
                "member_id", "doctor_id", "s_id", "item_id", "is_pay", "IP"};
        getData();
        String[] apiValues = new String[]{client_key, device_id, token,
                member_id, getIntent().getStringExtra("doctor_id"),
                getIntent().getStringExtra("s_id"),
                getIntent().getStringExtra("item_id"),
                getIntent().getStringExtra("is_pay"), ip,};
        // The reply arrives later as a Message on detailHandler. The last argument is the loading
        // text, passed as null here.
        NetManagement.getNetManagement(this).getJson(detailHandler, apiKeys,
                apiValues, Interfaces.USER_SEE_SUBJECT_DETAILS, null);
    }

    // Returns the first non-loopback IPv4 address of the device, or "" if none.
    public static String getPsdnIp() {
        String strIP = "";
        try {
            // Interfaces are walked in enumeration order and the first match returns at once, so
            // with several active interfaces the result depends on that order. Any exception is
            // swallowed, and the method then returns the still-empty string.
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        strIP = inetAddress.getHostAddress().toString();
                        return strIP;
                    }
                }
            }
        } catch (Exception ex) {

        }
        return strIP;
    }

    private final Handler detailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 2002 is handled. In that case obj is cast to a map that must hold a state
            // entry; other codes are ignored.
            switch (msg.what) {
                case 2002:
                    ArrayList<HashMap<String, Object>> data_list = null;
                    HashMap<String, Object> allJson = (HashMap<String, Object>) msg.obj;
                    String state = allJson.get("state").toString();
                    if ("".equals(state))
                        return;
                    // The state is matched by substring: "10001" passes, while "-10001" fails the
                    // second test, and "-10002" and "-10003" fail the first.
                    if (state.contains("10001") && !state.contains("-10001")) {
                        if (allJson.containsKey("pic")
                                && allJson.get("pic") != null
                                && !"".equals(allJson.get("pic")))
                            data_list = (ArrayList) allJson.get("pic");
                        // An absent, null, empty-string or empty pic value leaves the current rows
                        // and the stored update time untouched.
                        if (data_list == null || data_list.size() == 0) {
                            break;
                        }
                        // With tag "0" the old rows are dropped first, so the reply replaces the
                        // list instead of extending it.
                        if (tag.equals("0")) {
                            list.clear();
                            picAdapter.notifyDataSetChanged();
                        }
                        list.addAll(data_list);
                        picAdapter.notifyDataSetChanged();
                        Date date = new Date();
                        SimpleDateFormat fm = new SimpleDateFormat("MM-dd HH:mm:ss");
                        String update = fm.format(date);
                        // Records the local time of this successful load, formatted as month-day
                        // and 24-hour time, under remind_update in the CalreTo preferences.
                        FDSharedPreferencesUtil.save(ExessiveActivity.this, "CalreTo",
                                "remind_update", update);
                    } else {
                        if (state.equals("-10001")) {
                            Log.d("ww", "参数不完整");
                        } else {
                            // An expired login shows the relogin toast and opens LoginActivity,
                            // and this screen stays on the back stack.
                            if (state.equals("-10002")) {
                                FDToastUtil.show(ExessiveActivity.this, R.string.relogin);
                                // 过期重新登录;
                                startActivity(new Intent(
                                        ExessiveActivity.this,
                                        LoginActivity.class));
                            } else {
                                if (state.equals("-10003")) {
                                    Log.d("ww", "系统错误，请稍后重试！");
                                } else {
                                    // Any other failure state is dropped without a message.
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The client key is a fixed string, the device id comes from FDOtherUtil, and the member id
     * and token are read from the CalreTo preferences under member_ids and tokens.
     */
    private void getData() {
        client_key = "CLIENT_KEY_PLACEHOLDER";
        device_id = FDOtherUtil.getUUID(ExessiveActivity.this);
        member_id = ((String) FDSharedPreferencesUtil.get(ExessiveActivity.this,
                "CalreTo", "member_ids"));
        token = ((String) FDSharedPreferencesUtil.get(ExessiveActivity.this,
                "CalreTo", "tokens"));
    }

    /**
     * Selects replace ("0") or append behaviour in detailHandler; it starts as "0".
     */
    String tag = "0";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ask_btn:
                Intent intent = null;
                // Login is tested as the stored loging value being equal to the string "true";
                // anything else, including a missing value, leads to LoginActivity.
                if ("true".equals(FDSharedPreferencesUtil.get(
                        ExessiveActivity.this, "CalreTo", "loging"))) {
                    intent = new Intent(
                            ExessiveActivity.this,
                            ChatWithDoctorActivity.class);
                    // The chat screen gets a ReplyDetail built from the same extras this screen
                    // displays, passed under the detail key.
                    ReplyDetail mDetail = new ReplyDetail();
                    mDetail.doctorName = getIntent().getStringExtra("doctor_name");
                    mDetail.doctorHead = getIntent().getStringExtra("thmb");
                    // A missing "is_authen" counts as 0 and parseInt throws if it is not numeric;
                    // parseLong below throws if "doctor_id" is missing or not numeric.
                    String is_authen = getIntent().getStringExtra("is_authen");
                    mDetail.authen = is_authen == null ? 0 : Integer.parseInt(is_authen);
                    mDetail.good = getIntent().getStringExtra("be_good_at");
                    mDetail.position = getIntent().getStringExtra("position");
                    String doc_id = ExessiveActivity.this.getIntent().getStringExtra("doctor_id");
                    mDetail.docId = Long.parseLong(doc_id);
                    mDetail.position = getIntent().getStringExtra("position");
                    intent.putExtra("detail", mDetail );

                } else {
                    intent = new Intent(
                            ExessiveActivity.this,
                            LoginActivity.class);
                }

                startActivity(intent);
                break;
            case R.id.tv_yy:
                ArrayList<Intent> intentList = new ArrayList<Intent>();
                Intent yiYue = null;
                if ("true".equals(FDSharedPreferencesUtil.get(
                        ExessiveActivity.this, "CalreTo", "loging"))) {
                    yiYue = new Intent(ExessiveActivity.this,
                            OrderDoctorActivity.class);
                    // The booking screen receives the doctor id twice, as doc_id and as type_id,
                    // with from_type fixed to "2".
                    yiYue.putExtra("doc_id",
                            getIntent().getStringExtra("doctor_id"));
                    yiYue.putExtra("doc_name",
                            getIntent().getStringExtra("doctor_name"));
                    yiYue.putExtra("from_type", "2");
                    yiYue.putExtra("type_id",
                            getIntent().getStringExtra("doctor_id"));
                } else {
                    yiYue = new Intent(ExessiveActivity.this,
                            LoginActivity.class);
                }
                // Either branch leaves yiYue non-null, so the launch always has a target.
                startActivity(yiYue);
                break;
        }

    }
}

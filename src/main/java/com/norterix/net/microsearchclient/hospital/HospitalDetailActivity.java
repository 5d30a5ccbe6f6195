/*
 * Shows one hospital's profile and a paged list of its doctors, and links to its map,
 * introduction, offers, core projects, chat and follow action. onCreate reads hospital_id from the
 * launching intent, then sends two requests through NetManagement. The detail reply lands in
 * loadhandler, which fills the header views and the map, account and customer_id fields. The
 * doctor list reply lands in handler, which fills arrayList behind the adapter. onLoadMore
 * advances page and reuses getTeam, with lodaNum telling handler to append instead of replace;
 * onClick reads the fields loadhandler sets, so before that reply they hold their initial empty or
 * null values.
 */
package com.norterix.net.microsearchclient.hospital;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.TeamDoctorAdapter;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.map.HospitalMap;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class HospitalDetailActivity extends Activity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {
    private static final String TAG = HospitalDetailActivity.class.getName();
    protected static final String F_HOSPITAL_DETAIL = "hospital_detail";
    protected static final String F_HOSPITAL_PIC = "hospital_pic";
    private static final String F_ADDRESS = "address";
    private static final String F_PHONE = "phone";
    private final Handler mHandler = new Handler();
    private ImageView iv_hospital_logo, iv_attention;
    private RelativeLayout rl_coreproject, rl_look_map, rl_favorable, rl_consult;
    /**
     * Filled from the detail reply and read by onClick; the strings start empty, while account and
     * customer_id start null.
     */
    private String hos_name = "", hospital_detail = "", add = "", account, pic = "", customer_id, hospital_id;
    private TextView tv_hospital_name, tv_hospital_address, tv_hospital_phone;
    private Intent intent;
    private String hospital_name, hospital_address;
    private boolean lodaNum = false;
    private XListView doctor_team_listview;
    /**
     * total_page stays 0 until a list reply sets it; page counts from 0 and is sent as the page
     * number.
     */
    private int total_page, page = 0;
    private final String count_per_page = "20";
    private TeamDoctorAdapter teamDoctorAdapter;
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
    /**
     * Handles the hospital detail reply. Only message 2002 is acted on: state 10001 fills the
     * screen, -10002 toasts relogin and opens login, and -10003 toasts that there is no data.
     */
    Handler loadhandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 2002:
                HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                String stateStr = DataUtils.getString(hashMap, "state");
                if (stateStr.equals("10001")) {
                    try {
                        // Takes the first record of the hospital_detail list. An empty list or any
                        // missing key throws, and the catch below prints it; every assignment
                        // after the failing one is skipped, while the earlier ones stay set.
                        map = ((ArrayList<HashMap<String, Object>>) hashMap.get(F_HOSPITAL_DETAIL)).get(0);

                        // Copies the hospital's id, name and thumbnail under doc_* keys;
                        // rl_consult passes this same map to AppDataUtil.loadDetail when it opens
                        // the chat.
                        map.put("doc_id", map.get("customer_id").toString());
                        map.put("doc_name", map.get("hospital_name").toString());
                        map.put("doc_head_thumbnail", map.get("head_thumb_thumbnail").toString());
                        add = map.get(F_ADDRESS).toString();
                        account = map.get("customer").toString();
                        customer_id = map.get("customer_id").toString();
                        hos_name = map.get("hospital_name").toString();
                        hospital_name = hos_name;
                        pic = map.get(F_HOSPITAL_PIC).toString();
                        // An empty picture, or the server's default image URL on Constant.HOST,
                        // falls back to the local hosp_back drawable.
                        if (!"".equals(pic) && !pic.equals("http://" + Constant.HOST + "/weixun/data/user/defalt.png")) {
                            ImageLoader.getInstance().displayImage(pic, iv_hospital_logo);
                        } else {
                            iv_hospital_logo.setImageResource(R.drawable.hosp_back);
                        }
                        hospital_detail = map.get(F_HOSPITAL_DETAIL).toString();
                        // The picture and star rating are stored in shared preferences under
                        // "CalreTo" for other screens to read.
                        FDSharedPreferencesUtil.save(HospitalDetailActivity.this, "CalreTo", "hos_head", pic);
                        FDSharedPreferencesUtil.save(HospitalDetailActivity.this, "CalreTo", "hos_star", map.get("hospital_star").toString());
                        tv_hospital_name.setText(hos_name);
                        tv_hospital_address.setText(getString(R.string.lbl_address, add));
                        tv_hospital_phone.setText(getString(R.string.lbl_phone, map.get(F_PHONE).toString()));
                        // Follow state: 0 shows the plain icon and 1 the selected one; any other
                        // value leaves the icon as it was.
                        String attention_type = map.get("current_user_is_attention").toString();
                        if ("0".equals(attention_type)) {
                            iv_attention.setImageResource(R.drawable.project_attention);
                        } else if ("1".equals(attention_type)) {
                            iv_attention.setImageResource(R.drawable.project_attention_selector);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (stateStr.equals("-10001")) {// no action for this state
                } else if (stateStr.equals("-10002")) {
                    FDToastUtil.show(HospitalDetailActivity.this, R.string.relogin);
                    HospitalDetailActivity.this.startActivity(new Intent(HospitalDetailActivity.this, LoginActivity.class));
                } else if (stateStr.equals("-10003")) {
                    FDToastUtil.show(HospitalDetailActivity.this, "暂无数据");
                }
                break;
            default:
                break;
            }
        };
    };
    /**
     * The hospital record of the detail reply; rl_consult reads is_authen and the detail from it.
     */
    HashMap<String, Object> map = new HashMap<String, Object>();
    /**
     * Shows the server_error toast whenever it is run.
     */
    private final Runnable mServerErrorToastRunner = new Runnable() {

        @Override
        public void run() {
            Toast.makeText(HospitalDetailActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen in the application's shared activity list.
        BaseApplication.listActivity.add(HospitalDetailActivity.this);
        setContentView(R.layout.activity_hospital_detail);

        // initView must run first, because it sets hospital_id and the view fields that both
        // requests and their handlers use.
        initView();
        getLoadDat();
        getTeam();

    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication baseApplication = (BaseApplication) getApplication();
        baseApplication.setPublicTitle(this, R.string.hospital＿introduce);
    }

    //关注
    private void getAttentLoadData() {
        // Toggles the follow state for hospital_id, sending the device, token and user id held in
        // BaseApplication; atthandler applies the result.
        String keys[] = { "client_key", "device_id", "token", "user_id", "hospital_id" };
        String velues[] = { "YOUR_CLIENT_KEY", BaseApplication.device_id, BaseApplication.tokens, BaseApplication.member_id, hospital_id };
        NetManagement.getNetManagement(HospitalDetailActivity.this).getJson(atthandler, keys, velues, Interfaces.CI_ATTENTION, "");
    }

    /**
     * State 10001 means the hospital is now followed (selected icon and success toast), and 10002
     * means unfollowed (plain icon); other states change nothing.
     */
    Handler atthandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 2002:
                HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                String stateStr = DataUtils.getString(hashMap, "state");

                if (stateStr.equals("10001")) {
                    iv_attention.setImageResource(R.drawable.project_attention_selector);
                    Toast.makeText(HospitalDetailActivity.this, "关注成功", 0).show();
                } else if (stateStr.equals("10002")) {
                    iv_attention.setImageResource(R.drawable.project_attention);
                    Toast.makeText(HospitalDetailActivity.this, "取消关注成功", 0).show();
                }

                break;
            default:
                break;

            }
        };
    };

    private void getLoadDat() {
        String keys[] = { "client_key", "user_id", "hospital_id" };
        String velues[] = { "YOUR_CLIENT_KEY", BaseApplication.member_id, hospital_id };

        // Requests the hospital's detail record; loadhandler handles the reply.
        NetManagement.getNetManagement(HospitalDetailActivity.this).getJson(loadhandler, keys, velues, Interfaces.hospitalDetail, "");
    }

    private void initView() {
        // String.valueOf turns a missing hospital_id extra into the text "null", which is then
        // sent as the id; a null getExtras() throws here instead.
        hospital_id = String.valueOf(getIntent().getExtras().get("hospital_id"));
        hospital_name = getIntent().getStringExtra("hospital_name");

        iv_attention = (ImageView) findViewById(R.id.iv_attention);
        iv_attention.setOnClickListener(this);
        iv_hospital_logo = (ImageView) findViewById(R.id.iv_hospital_logo);
        tv_hospital_name = (TextView) findViewById(R.id.tv_hospital_name);
        tv_hospital_address = (TextView) findViewById(R.id.tv_hospital_address);
        tv_hospital_phone = (TextView) findViewById(R.id.tv_hospital_phone);
        rl_look_map = (RelativeLayout) findViewById(R.id.rl_look_map);
        doctor_team_listview = (XListView) findViewById(R.id.doctor_team_listview);
        rl_coreproject = (RelativeLayout) findViewById(R.id.rl_coreproject);
        rl_favorable = (RelativeLayout) findViewById(R.id.rl_favorable);
        rl_consult = (RelativeLayout) findViewById(R.id.rl_consult);
        
        
        iv_hospital_logo.setOnClickListener(this);
        rl_coreproject.setOnClickListener(this);
        rl_favorable.setOnClickListener(this);
        rl_look_map.setOnClickListener(this);
        rl_consult.setOnClickListener(this);
        doctor_team_listview.setXListViewListener(this);
        doctor_team_listview.setOnItemClickListener(this);
        // Only pull-up loading is used, and onRefresh does nothing.
        doctor_team_listview.setPullRefreshEnable(false);
        doctor_team_listview.setPullLoadEnable(true);
        doctor_team_listview.setOnItemClickListener(this);
        
        // Shows the name passed in the intent until the detail reply overwrites it.
        tv_hospital_name.setText(hospital_name);
        tv_hospital_address.setText(hospital_address);
    }

    public HospitalDetailActivity() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

        // total_page is 0 until the first list reply sets it, so pulls made before then do
        // nothing. With total_page 3, the pulls request pages 1, 2 and then 3; on the third pull
        // page equals total_page, so the all-loaded toast shows and loading is turned off.
        if (total_page != 0) {
            // Tells handler to append the coming rows rather than replace the list.
            lodaNum = true;
            page++;
            getTeam();
            if (total_page == page) {
                FDToastUtil.show(this, "全部加载完毕!");
                doctor_team_listview.setPullLoadEnable(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intents = new Intent(this, DoctorInformationActivity.class);
        // The clicked position is shifted down by one, so position 1 opens the first row of
        // arrayList.
        intents.putExtra("detail", AppDataUtil.loadDetail(arrayList.get(position - 1)));
        startActivity(intents);
    }

    /**
     * Requests one page of the hospital's doctors, with count_per_page rows per page; the reply
     * goes to handler.
     */
    public void getTeam() {
        final String keys[] = { "client_key", "hospital_id", "page", "count_per_page" };
        String values[] = { "YOUR_CLIENT_KEY", hospital_id, page + "", count_per_page };
        NetManagement.getNetManagement(HospitalDetailActivity.this).getJson(handler, keys, values, Interfaces.get_doc_list_by_hospital, null);
    }

    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
            // Ends the list's loading indicator for every message, before checking what arrived.
            doctor_team_listview.stopLoadMore();
            switch (msg.what) {
            case 2002:

                if ("10001".equals(StringUtil.getValues("" + res.get("state")))) {
                    // Cast to Integer, so a total_page of any other type throws
                    // ClassCastException.
                    total_page = (Integer) res.get("total_page");
                    ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res.get("list");
                    if(null != hashMaps) {
                        int cpp = hashMaps.size();
                        // Load-more reply: the rows are appended to arrayList, which the adapter
                        // already holds, and the flag is cleared.
                        if (lodaNum) {
                            for (int i = 0; i < hashMaps.size(); i++) {
                                HashMap<String, Object> hashMap = hashMaps.get(i);
                                arrayList.add(hashMap);
                            }
                            lodaNum = false;
                        } else {
                            // First-load reply: arrayList is replaced, and the adapter is created
                            // only on the first such reply.
                            arrayList = hashMaps == null ? new ArrayList<HashMap<String, Object>>() : hashMaps;
                            if (teamDoctorAdapter == null) {
                                teamDoctorAdapter = new TeamDoctorAdapter(HospitalDetailActivity.this, arrayList);
                                doctor_team_listview.setAdapter(teamDoctorAdapter);
                            }
                            // A first page shorter than 20 rows, which is the count_per_page size,
                            // means there is nothing more to load, so pull-up loading is turned
                            // off.
                            if (hashMaps.size() < 20) {
                                doctor_team_listview.setPullLoadEnable(false);
                            }
                        }
                        teamDoctorAdapter.notifyDataSetChanged();
                    }

                } else if ("-10001".equals(StringUtil.getValues("" + res.get("state")))) {
                    // no action for this state
                } else if ("-10002".equals(StringUtil.getValues("" + res.get("state")))) {
                    // -10002 toasts relogin, opens the login screen and closes this one.
                    FDToastUtil.show(HospitalDetailActivity.this, R.string.relogin);
                    startActivity(new Intent(HospitalDetailActivity.this, LoginActivity.class));
                    finish();
                } else if ("-10004".equals(StringUtil.getValues("" + res.get("state")))) {
                    FDToastUtil.show(HospitalDetailActivity.this, "系统错误,请稍后重试");
                }

                break;
            default:
                break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        //关注
        case R.id.iv_attention:
            // Login counts only when the "loging" preference under "CalreTo" holds the text
            // "true"; otherwise the login screen opens.
            if ("true".equals(FDSharedPreferencesUtil.get(HospitalDetailActivity.this, "CalreTo", "loging"))) {
                getAttentLoadData();
            } else {

                intent = new Intent(HospitalDetailActivity.this, LoginActivity.class);
                startActivity(intent);
            }
            break;

        case R.id.iv_hospital_logo:
            // Opens HospitalInt with the picture and detail text taken from the detail reply.
            intent = new Intent(HospitalDetailActivity.this, HospitalInt.class);
            intent.putExtra("hos_name", hospital_name);
            intent.putExtra("pic", pic);
            intent.putExtra("hospital_detail", hospital_detail);
            startActivity(intent);
            break;
        case R.id.rl_look_map:
            intent = new Intent(HospitalDetailActivity.this, HospitalMap.class);
            intent.putExtra("hos_name", hospital_name);
            intent.putExtra("add", add);
            startActivity(intent);
            break;

        case R.id.rl_consult:

            if ("true".equals(FDSharedPreferencesUtil.get(HospitalDetailActivity.this, "CalreTo", "loging"))) {
                //咨询
                intent = new Intent(HospitalDetailActivity.this, ChatWithDoctorActivity.class);
                // account comes from the detail reply. While it is null or empty, for example
                // before that reply arrives, the no-customer-service toast is shown instead of
                // opening the chat.
                if (account != null && !"".equals(account)) {
                    intent.putExtra("is_authen", DataUtils.getString(map, "is_authen"));
                    intent.putExtra("detail", AppDataUtil.loadDetail(map));
                    intent.putExtra("doc_id", customer_id);
                    intent.putExtra("account", account);
                    startActivity(intent);
                } else {
                    Toast.makeText(HospitalDetailActivity.this, "该医院暂时不提供客服服务", 0).show();

                }
            } else {

                intent = new Intent(HospitalDetailActivity.this, LoginActivity.class);
                startActivity(intent);
            }

            break;
        case R.id.rl_favorable:
            intent = new Intent(HospitalDetailActivity.this, FavorableMovable.class);
            intent.putExtra("hos_name", hospital_name);
            // Parses hospital_id as a long; a non-numeric id such as "null" throws
            // NumberFormatException.
            intent.putExtra("id", Long.parseLong(hospital_id));
            startActivity(intent);
            break;
        case R.id.rl_coreproject:
            //核心项目
            intent = new Intent(HospitalDetailActivity.this, HospitalProductActivity.class);
            intent.putExtra("hos_name", hospital_name);
            // Unlike rl_favorable, this passes the id as a string.
            intent.putExtra("id", hospital_id);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

}

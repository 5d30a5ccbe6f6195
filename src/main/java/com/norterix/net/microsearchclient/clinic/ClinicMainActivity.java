package com.norterix.net.microsearchclient.clinic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.BaseNewMessageAdapter;
import com.norterix.net.microsearchclient.adapter.SelectPricenseCityAdapter;
import com.norterix.net.microsearchclient.clinic.talk.TalkClinicActivity;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.DBManager;
import com.norterix.net.microsearchclient.fragment.NewVsunFragment;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.util.ProvincewithCityWithSubjectList;
import com.norterix.net.microsearchclient.util.Tools;
import com.norterix.net.microsearchclient.view.XListView;
import com.norterix.net.microsearchclient.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ClinicMainActivity extends Activity implements TextWatcher, OnClickListener, IXListViewListener,
        OnEditorActionListener,OnItemClickListener {

    private XListView listview;
    @ViewInject(R.id.tv_none_content)
    private TextView tv_none_content;
    private ArrayList<HashMap<String, Object>> cityData = new ArrayList<HashMap<String, Object>>();
    private final ArrayList<HashMap<String, Object>> citys = new ArrayList<HashMap<String, Object>>();
    @ViewInject(R.id.ll_city_s)
    LinearLayout ll_city_s;
    @ViewInject(R.id.ll_message)
    LinearLayout ll_message;
    @ViewInject(R.id.rl_city)
    RelativeLayout rl_city;
    @ViewInject(R.id.tv_city)
    TextView tv_city;
    @ViewInject(R.id.tv_subject)
    TextView tv_subject;
    @ViewInject(R.id.tv_message)
    TextView tv_message;
    @ViewInject(R.id.tv_icon_city)
    TextView tv_icon_city;
    @ViewInject(R.id.tv_icon_subject)
    TextView tv_icon_subject;
    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.rl_subject)
    RelativeLayout rl_subject;
    private ClinicAdapter clinicAdapter;
    private ArrayList<HashMap<String, Object>> doctorList;
    private ArrayList<HashMap<String, Object>> sublist = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> sublist2 = new ArrayList<HashMap<String, Object>>();
    private String subjectId = "", ssubjectId = "", province_id = "0", cityId = "0";
    private int page_clinic = 0;
    private final int count_per_page_clinic = 10;
    private int page = 0, total_page;
    private String areaId = "", msg = "";
    private DBManager dbManager = null;
    @ViewInject(R.id.red_clinic)
    ImageView red_clinic;
    @ViewInject(R.id.consult_clinic)
    TextView consult_clinic;
    RelativeLayout ll;
    LinearLayout ll_select;
    SelectPricenseCityAdapter adapter, adapter2;
    private SelectSubjectAdapter adaptersub, adaptersub2;
    View rootView;
    ListView lv, lv2;
    private PopupWindow pop, popupWindow;
    String type, region_id = "";
    int tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_main);
        initView();
        areaId = getCityId();
        // 初始化选择的省、市
        province_id = getProviceId();
        if (areaId != null && !"".equals(areaId)) {
            tv_city.setText(getCityName());
        }

        registerbaseReceiver();
        getDoctorData(cityId, ssubjectId, "");
    }

    private MessageReceiver messageReceiver;

    private void registerbaseReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter("new_message_clinic_unread");
        this.registerReceiver(messageReceiver, intentFilter);
    }

    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getRecordListData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (data.size() <= 0) {
            red_clinic.setVisibility(View.GONE);
            tv_message.setText("暂时没有医生回复");
            BaseApplication.red_clinic = false;
            NewVsunFragment.setMessageRedVisibility();
        } else if (data.size() > 0) {
            tv_message.setText(data.get(0).get("clinic_name").toString() + "回复了您的问题");
            BaseApplication.red_clinic = true;
            NewVsunFragment.setMessageRedVisibility();
        }
        ((BaseApplication) getApplication()).setPublicTitle(ClinicMainActivity.this, "医生诊所");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(messageReceiver);
    }

    private void initView() {
        ViewUtils.inject(this);
        getRecordListData();
        dbManager = new DBManager(ClinicMainActivity.this);
        sublist = new ArrayList<HashMap<String, Object>>();
        sublist2 = new ArrayList<HashMap<String, Object>>();
        doctorList = new ArrayList<HashMap<String, Object>>();

        rl_city.setOnClickListener(this);
        rl_subject.setOnClickListener(this);
        clinicAdapter = new ClinicAdapter(this, doctorList);

        clinicAdapter.setOnButtonAttionLinstener(new ClinicAdapter.ButtonAttionLinstener() {

            @Override
            public void onButtonAttionLinstener(String type, int position, String clinic_id) {
                String[] keys = {"client_key", "device_id", "token", "user_id", "clinic_id", "type"};
                String[] velues = {"CLIENT_KEY_PLACEHOLDER", BaseApplication.device_id, BaseApplication.tokens,
                        BaseApplication.member_id, clinic_id, type};
                NetManagement.getNetManagement(ClinicMainActivity.this).getJson(new Noticehandler(), keys, velues,
                        Interfaces.USER_ATTENTION_CLINIC, null);
            }
        });
        xlv.setPullLoadEnable(false);// 允许上拉
        xlv.setPullRefreshEnable(true);// 允许下拉刷新
        xlv.setXListViewListener(this);// 添加监听事件
        xlv.setAdapter(clinicAdapter);
        xlv.setOnItemClickListener(new OnItemClickListener() {
            private boolean isAtten;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ClinicMainActivity.this, LeaveMessageActivity.class);
                intent.putExtra("clinic_id", doctorList.get(position - 1).get("clinic_id").toString());
                intent.putExtra("is_online", doctorList.get(position - 1).get("is_online").toString());
                intent.putExtra("is_attention", doctorList.get(position - 1).get("is_attention").toString());
                startActivity(intent);
            }
        });
        consult_clinic.setOnClickListener(this);
    }

    private String getProviceId() {
        String region_id = "";
        String name = getProvinceName();
        try {
            region_id = dbManager.getRovinceRovinceIdByID(name);
            province_id = dbManager.getRovinceRovinceIdByID(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return region_id;
    }

    private String getCityId() {
        String city_id = "";
        String name = getCityName();
        try {
            city_id = dbManager.getCityId(name);
            cityId = dbManager.getCityId(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return city_id;
    }

    private String getProvinceName() {
        String name = "";
        try {
            String provinceName = FDSharedPreferencesUtil.get(this, "CalreTo", "loc_city");
            if (provinceName.contains("省")) {
                name = provinceName.split("省")[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    private String getCityName() {
        String name = "";
        try {
            String cityName = FDSharedPreferencesUtil.get(this, "CalreTo", "loc_cityName");
            if (cityName.contains("市")) {
                name = cityName.split("市")[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    private void getRecordListData() {
        String[] keys = {"client_key", "device_id", "token", "user_id", "is_new_msg", "page", "count_per_page"};
        String[] velues = {"CLIENT_KEY_PLACEHOLDER", BaseApplication.device_id, BaseApplication.tokens, BaseApplication.member_id,
                "1", page_clinic + "", "10"};
        NetManagement.getNetManagement(this).getJson(handler, keys, velues, Interfaces.get_advisory_record_list, null);
    }
    
    private void getDoctorData(String region_id, String subject_id, String msg) {
        String[] keys = {"client_key", "device_id", "token", "user_id", "region_id", "s_subject_id", "msg", "type",
                "page", "count_per_page"};
        String[] values = {"CLIENT_KEY_PLACEHOLDER", BaseApplication.device_id, BaseApplication.tokens, BaseApplication.member_id,
                region_id, subject_id, msg, "1", page + "", "16"};
        NetManagement.getNetManagement(this).getJson(searchDoctorHandler, keys, values, Interfaces.GET_CLINIC_LIST, "");
    }

    /**
     * 二级科室
     */
    private void getSecondData(String f_subject_id) {
        String[] keys = {"client_key", "device_id", "token", "user_id", "f_subject_id"};
        String[] values = {"CLIENT_KEY_PLACEHOLDER", BaseApplication.device_id, BaseApplication.tokens, BaseApplication.member_id,
                f_subject_id};
        NetManagement.getNetManagement(this).getJson(secondHandler, keys, values, Interfaces.GET_SECOND_SUBJECT, null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    /**
     * 科室一级
     */
    @SuppressLint("HandlerLeak")
    public void subFirstData() {
        NetManagement.getNetManagement(this).getJson(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2002:
                        HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                        if (result.get("state") != null) {
                            String state = result.get("state").toString().trim();
                            if (state.contains("10001") && !state.contains("-10001")) {
                                ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) result
                                        .get("list");
                                if (data_list != null) {
                                    sublist.clear();
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("f_subject_name", "不限");
                                    map.put("f_subject_id", "0");
                                    sublist.add(map);
                                    sublist.addAll(data_list);
                                    showPopwindow(sublist, "subject");

                                    if (adaptersub != null) {
                                        adaptersub.notifyDataSetChanged();
                                    }
                                }
                            } else if (state.contains("-10002")) {
                                FDToastUtil.show(ClinicMainActivity.this, R.string.relogin);
                                Intent intent = new Intent();
                                intent.setClass(ClinicMainActivity.this, LoginActivity.class);
                                startActivity(intent);
                            } else if (state.contains("-10003")) {
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }, new String[]{"client_key", "device_id", "token", "user_id"}, new String[]{"CLIENT_KEY_PLACEHOLDER",
                BaseApplication.device_id, BaseApplication.tokens, BaseApplication.member_id},
                Interfaces.GET_FIRST_SUBJECT, "");
    }

    @OnClick({R.id.search, R.id.consult_clinic,R.id.ll_message})
    public void onClick(View v) {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            setBlackColor();
        }

        switch (v.getId()) {
            case R.id.ll_message:// 最新的一条消息
                 getRecordListData();
                 newPopuwindow();  
                 break;
            case R.id.search:
                startActivity(new Intent(this, SearchClinicActivity.class));
                break;
            case R.id.consult_clinic:
                startActivity(new Intent(this, ClinicConsultMainActivity.class));
                break;
            case R.id.rl_city:
                type = "city";
                isSearch = false;
                tag = 1;
                page = 0;
                cityData.clear();
                citys.clear();
                provinceData = ProvincewithCityWithSubjectList.getProvince(dbManager, true);
                tv_icon_city.setBackgroundResource(R.drawable.icon_green_mark);
                tv_city.setTextColor(Color.parseColor(getResources().getString(R.color.text_new_green)));
                selectorCityAndSubject(provinceData, type);
                break;
            case R.id.rl_subject:
                type = "subject";
                subFirstData();
                isSearch = false;
                sublist2.clear();
                tv_icon_subject.setBackgroundResource(R.drawable.icon_green_mark);
                tv_subject.setTextColor(Color.parseColor(getResources().getString(R.color.text_new_green)));
                tag = 3;
                page = 0;
                selectorCityAndSubject(sublist, type);
                break;
            default:
                break;
        }

    }

    private View contentView;
    private ArrayList<HashMap<String, Object>> provinceData;
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private BaseNewMessageAdapter baseAdapter;
    String tagList = "0", tag_unRead="0";
    boolean isSearch = false;
    ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

    private void initListView() {
        contentView = LayoutInflater.from(ClinicMainActivity.this).inflate(R.layout.pop_window_c, null);
        listview = (XListView) contentView.findViewById(R.id.listview);
        listview.setBackgroundColor(Color.WHITE);
        listview.setVerticalScrollBarEnabled(false);
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
            	tag_unRead="0";
                page_clinic = 0;
                getRecordListData();
            }

            @Override
            public void onLoadMore() {
            	page_clinic++;
            	tag_unRead="1";
             	getRecordListData();
            }
        });
        baseAdapter = new BaseNewMessageAdapter(ClinicMainActivity.this, data);
        if (data.size() > 0) {
        	contentView.setVisibility(View.VISIBLE);
        } else {
        	contentView.setVisibility(View.GONE);
        }
        listview.setAdapter(baseAdapter);
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String clinic_question_id = data.get(position - 1).get("clinic_question_id").toString();
                String clinic_id = data.get(position - 1).get("clinic_id").toString();
                String is_attention = data.get(position - 1).get("is_attention").toString();
                String clinic_name = data.get(position - 1).get("clinic_name").toString();
                boolean isAtten;
                if ("1".equals(is_attention)) {
                    isAtten = true;
                } else {
                    isAtten = false;
                }
                data.remove(position - 1);
                pop.dismiss();
                TalkClinicActivity.actionTalkClinic(ClinicMainActivity.this,
                        clinic_question_id,clinic_id, isAtten, clinic_name);
            }
        });
    }

    private void newPopuwindow() {
        try {
        	initListView();
        	pop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        	pop.setBackgroundDrawable(new BitmapDrawable());
        	pop.setOutsideTouchable(true);// 点击空白处隐藏PopupWindow
        	pop.showAsDropDown(ll_message,0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCityAndSubjectView(ArrayList<HashMap<String, Object>> list, String type) {
        try {
            rootView = LayoutInflater.from(ClinicMainActivity.this).inflate(R.layout.popwindlistcity, null);
            // 创建ListView对象
            lv2 = (ListView) rootView.findViewById(R.id.lv2);
            lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if ("subject".equals(type)) {
                        adaptersub2.setPosition(position);
                        adaptersub2.notifyDataSetChanged();
                        ssubjectId = DataUtils.getString(sublist2.get(position), "s_subject_id");
                        tv_subject.setText(DataUtils.getString(sublist2.get(position), "s_subject_name"));
                        getDoctorData(cityId, ssubjectId, "");
                        popupWindow.dismiss();

                    } else {
                        cityId = cityData.get(position).get("id").toString();
                        adapter2.setPosition(position);
                        adapter2.notifyDataSetChanged();
                        tv_city.setText(DataUtils.getString(cityData.get(position), "name"));
                        getDoctorData(cityId, ssubjectId, "");
                        popupWindow.dismiss();
                    }
                }
            });

            lv = (ListView) rootView.findViewById(R.id.lv);
            ll = (RelativeLayout) rootView.findViewById(R.id.ll);
            ll_select = (LinearLayout) rootView.findViewById(R.id.ll_select);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, PixelUtil.dp2px(140, this), 0, 0);
            ll_select.setLayoutParams(layoutParams);
            ll.setOnClickListener(this);
            lv.setOnItemClickListener(this);
            if ("city".equals(type)) {
                adapter = new SelectPricenseCityAdapter(this, list, type, "left");
                lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else if ("subject".equals(type)) {
                adaptersub = new SelectSubjectAdapter(this, sublist, type, "left");
                lv.setAdapter(adaptersub);
                adaptersub.notifyDataSetChanged();
            }

            if ("city".equals(type)) {
                adapter2 = new SelectPricenseCityAdapter(this, citys, type, "right");
                lv2.setAdapter(adapter2);
                adapter2.notifyDataSetChanged();
            } else if ("subject".equals(type)) {
                adaptersub2 = new SelectSubjectAdapter(ClinicMainActivity.this, sublist2, type, "right");
                lv2.setAdapter(adaptersub2);
                adaptersub2.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectorCityAndSubject(ArrayList<HashMap<String, Object>> list, String type) {
        try {
            initCityAndSubjectView(list, type);
            popupWindow = new PopupWindow(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);// 触摸点不是在悬浮窗包括悬浮窗可点击
            popupWindow.showAtLocation(ll_city_s, 0, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopwindow(ArrayList<HashMap<String, Object>> list, String type) {

    }

    private void setBlackColor() {
        tv_icon_city.setBackgroundResource(R.drawable.icon_gray_mark);
        tv_icon_subject.setBackgroundResource(R.drawable.icon_gray_mark);

        tv_city.setTextColor(Color.parseColor(getResources().getString(R.color.black)));
        tv_subject.setTextColor(Color.parseColor(getResources().getString(R.color.black)));
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        tagList = "0";
        page = 0;
        getDoctorData(cityId, ssubjectId, "");
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        page++;
        tagList="1";
        getDoctorData(cityId, ssubjectId, "");
    }

    /**
     * 问诊
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    if (listview != null) {
                    	listview.stopRefresh();
                    	listview.stopLoadMore();
                    }

                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    String state = DataUtils.getString(map, "state");
                    if (state.equals("10001")) {
                        // 有数据
                    	total_page = Integer.parseInt(map.get("total_page")
                               .toString().trim());
                        if (total_page - 1 > page) {
                        	if(listview != null){
                        		listview.setPullLoadEnable(true);
                        	}
                        } else {
                        	if(listview != null){
                        		listview.setPullLoadEnable(false);
                        	}
                        }

                        try {
                            ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) map.get("list");
                            if(dataList.size() == 0){
                            	red_clinic.setVisibility(View.GONE);
                            }else {
                            	if(tag_unRead.equals("0")){
                            		data.clear();
                            	}
                            	data.addAll(dataList);
                            	red_clinic.setVisibility(View.VISIBLE);
                            	tv_message.setText(data.get(0).get("clinic_name").toString() + "回复了您的问题");
                            	if(baseAdapter != null){
                            		baseAdapter.notifyDataSetChanged();
                            	}
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (state.equals("-10001")) {
                        // 无数据
                    } else if (state.equals("-10002")) {
                        // token 失效，重新登录
                        FDToastUtil.show(ClinicMainActivity.this, R.string.relogin);
                    	Intent allMemvers = new Intent(ClinicMainActivity.this, LoginActivity.class);
                    	startActivity(allMemvers);
                    }else if (state.equals("-10003")) {
                    }
                    break;
                case 2003:
                    FDToastUtil.show(ClinicMainActivity.this, "加载失败");
                    break;
                default:
                    break;
            }
        }
    };

    class Noticehandler extends Handler {
        public void handleMessage(Message msg) {
            HashMap<String, Object> result;
            switch (msg.what) {
                case 2003:
                    Tools.showInfo(ClinicMainActivity.this, "关注失败，请重试！");
                    break;
                case 2002:
                    result = (HashMap<String, Object>) msg.obj;
                    String state = result.get("state").toString().trim();
                    if ("10001".equals(state)) {
                        page = 0;
                        tagList = "0";
                        getDoctorData(cityId, ssubjectId, "");
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {

            default:
                return true;
        }
    }

    /** 诊所列表 */
    private Handler searchDoctorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    xlv.stopLoadMore();
                    xlv.stopRefresh();
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    String state = result.get("state").toString().trim();
                    if (state != null && !"".equals(state)) {
                        if (state.contains("10001") && !state.contains("-10001")) {
                            try {

                                total_page = Integer.parseInt(result.get("total_page").toString().trim());
                                if (total_page - 1 > page) {
                                    xlv.setPullLoadEnable(true);
                                } else {
                                    xlv.setPullLoadEnable(false);
                                }

                                ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) result
                                        .get("list");

                                if (tagList.equals("0")) {
                                    doctorList.clear();
                                    doctorList.addAll(data_list);
                                    clinicAdapter.setData(doctorList);
                                } else {
                                    doctorList.addAll(data_list);
                                    if (doctorList.size() <= 0) {
                                        xlv.setVisibility(View.GONE);
                                        tv_none_content.setVisibility(View.VISIBLE);
                                    } else {
                                        xlv.setVisibility(View.VISIBLE);
                                        tv_none_content.setVisibility(View.GONE);
                                    }

                                    clinicAdapter.notifyDataSetChanged();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (state.equals("-10001")) {
                        	// 没有数据
                            if (tagList.equals("0")) {
                                doctorList.clear();
                                clinicAdapter.notifyDataSetChanged();
                            }
                        } else if (state.equals("-10002")) {
                        	// token 失效，重新登录
                            FDToastUtil.show(ClinicMainActivity.this, R.string.relogin);
                        	Intent allMemvers = new Intent(ClinicMainActivity.this, LoginActivity.class);
                        	startActivity(allMemvers);
                            finish();
                        } else if (state.equals("-10003")) {
                        	doctorList.clear();
                            clinicAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (tag == 1) {// 城市
                citys.clear();

                province_id = DataUtils.getString(provinceData.get(position), "id");
                adapter.setPosition(position);
                adapter.notifyDataSetChanged();
                cityData = ProvincewithCityWithSubjectList.getCity(dbManager, province_id, true);// 传递false
                // 不加上“不限”
                String name = cityData.size() == 1 ? DataUtils.getString(cityData.get(0), "name") : "";

                if (cityData.size() == 1 && "不限".equals(name)) {// 如果只有一条且为“不限”

                    tv_city.setText(name);
                    cityId = "0";
                    getDoctorData(cityId, ssubjectId, "");
                    tv_icon_city.setBackgroundResource(R.drawable.icon_green_mark);
                    tv_city.setTextColor(Color.parseColor(getResources().getString(R.color.text_new_green)));
                    popupWindow.dismiss();
                } else {
                    citys.addAll(cityData);
                    adapter2.notifyDataSetChanged();
                    tv_icon_city.setBackgroundResource(R.drawable.icon_green_mark);
                    tv_city.setTextColor(Color.parseColor(getResources().getString(R.color.text_new_green)));
                }

            } else if (tag == 3) {
                page = 0;

                subjectId = DataUtils.getString(sublist.get(position), "f_subject_id");
                adaptersub.setPosition(position);
                adaptersub.notifyDataSetChanged();

                if ("0".equals(subjectId)) {

                    popupWindow.dismiss();
                    ssubjectId = "";
                    tv_subject.setText(DataUtils.getString(sublist.get(position), "f_subject_name"));

                    getDoctorData(cityId, ssubjectId, "");
                } else {
                    getSecondData(subjectId);
                }
            }
            tagList = "0";
            setBlackColor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler secondHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    if (result.get("state") != null) {
                        String state = result.get("state").toString().trim();
                        if (state.contains("10001") && !state.contains("-10001")) {
                            ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) result
                                    .get("list");
                            if (data_list != null) {
                                sublist2.clear();
                                sublist2.addAll(data_list);
                                adaptersub2.notifyDataSetChanged();
                            }
                        } else if (state.contains("-10002")) {
                            FDToastUtil.show(ClinicMainActivity.this, R.string.relogin);
                            Intent intent = new Intent();
                            intent.setClass(ClinicMainActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else if (state.contains("-10003")) {
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

}

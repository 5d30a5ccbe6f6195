/*
 * Shows a paged, filterable list of doctors fetched from the server and opens a doctor's details
 * on tap. On start it reads the located province and city names from shared preferences, maps them
 * to ids through DBManager, loads the subject list and requests the first page. Province, city and
 * subject filters are picked in a PopwindowList, whose item handler updates subjectId, areaId and
 * province_id and requests page 0 again. A keyword search sends the keyword with the located
 * province id. Every doctor request goes through getDoctorData to searchDoctorHandler, where
 * tagList decides whether the returned page replaces or extends doctorList.
 */
package com.norterix.net.microsearchclient.finddoctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.DoctorAdapter;
import com.norterix.net.microsearchclient.adapter.SelectAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.DBManager;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.util.ProvincewithCityWithSubjectList;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 医生列表页面
 */
@SuppressWarnings("unchecked")
public class DoctorMainActivity extends Activity implements TextWatcher,
        View.OnClickListener, XListView.IXListViewListener, TextView.OnEditorActionListener {

    /**
     * 科室id
     */
    private String subjectId = "";
    /**
     * 省id
     */
    private String province_id = "0";
    /**
     * 城市id
     */
    private String cityId = "0";
    /**
     * 标记，1.省份，2.市，3.科室
     */
    int tag;
    /**
     * 搜索的页数
     */
    private int page = 0;
    /**
     * 总页数
     */
    private int total_page;

    /**
     * Fields marked ViewInject are filled by ViewUtils.inject in initView; they stay null until
     * then, so initView must run before any other method touches them.
     */
    @ViewInject(R.id.btn_cancel)
    Button btn_cancel;

    @ViewInject(R.id.xlv)
    XListView xlv;

    @ViewInject(R.id.btn_search)
    Button btn_search;

    @ViewInject(R.id.rl_province)
    RelativeLayout rl_province;

    @ViewInject(R.id.rl_city)
    RelativeLayout rl_city;

    @ViewInject(R.id.rl_subject)
    RelativeLayout rl_subject;

    @ViewInject(R.id.et_message)
    EditText et_message;

    @ViewInject(R.id.tv_city)
    TextView tv_city;

    @ViewInject(R.id.tv_province)
    TextView tv_province;

    @ViewInject(R.id.tv_subject)
    TextView tv_subject;

    @ViewInject(R.id.tv_star_doctor)
    TextView tv_star_doctor;

    @ViewInject(R.id.tv_icon_city)
    TextView tv_icon_city;

    @ViewInject(R.id.tv_icon_province)
    TextView tv_icon_province;

    @ViewInject(R.id.tv_icon_subject)
    TextView tv_icon_subject;

    /**
     * 省
     */
    private ArrayList<HashMap<String, Object>> provinceData;

    /**
     * 市
     */
    private ArrayList<HashMap<String, Object>> cityData;

    /**
     * 科室
     */
    private ArrayList<HashMap<String, Object>> sublist;

    /**
     * 区域id
     */
    private String areaId = "";
    /**
     * 搜索的内容
     */
    private String msg = "";

    /**
     * Created in initView and used by the id lookups and by the province and city lists, so those
     * all need initView to have run.
     */
    private DBManager dbManager = null;

    String region_id = "";
    /**
     * Holds the most recently shown popup; the popup's own handlers dismiss it through this field.
     */
    PopwindowList popwindowList;

    // 医生列表数据
    private ArrayList<HashMap<String, Object>> doctorList;
    /**
     * The adapter is built on doctorList itself, so any change to doctorList shows once
     * notifyDataSetChanged is called.
     */
    private DoctorAdapter doctorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_main);

        // initView must come first: it injects the views and creates dbManager, sublist and
        // doctorList, which the later calls use.
        initView();
        subjectLoadData();

        // getCityId runs before getProviceId. getCityId stores cityId as it runs and province_id
        // is set here, so both are ready before any popup reads them.
        areaId = getCityId();
        province_id = getProviceId();
        // When no city id was found, the filter labels keep their layout text; otherwise they show
        // the located names.
        if (areaId == null || "".equals(areaId)) {


        } else {
            tv_province.setText(getProvinceName());
            tv_city.setText(getCityName());
        }

        // The first request has no subject and no keyword, with page still 0 and tagList "0", so
        // its result replaces the empty list.
        getDoctorData("", areaId, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication application = (BaseApplication) getApplication();
        application.setPublicTitle(this, R.string.find_doctor);
    }

    private void initView() {
        ViewUtils.inject(this);

        et_message.setHint(getResources().getString(R.string.hint_search_hospital));
        dbManager = new DBManager(this);
        sublist = new ArrayList<>();
        doctorList = new ArrayList<>();

        rl_province.setOnClickListener(this);
        rl_city.setOnClickListener(this);
        rl_subject.setOnClickListener(this);


        doctorAdapter = new DoctorAdapter(this, doctorList);

        // Load-more starts off; searchDoctorHandler turns it on only when more pages remain.
        xlv.setPullLoadEnable(false);
        xlv.setPullRefreshEnable(true);
        xlv.setXListViewListener(this);
        xlv.setAdapter(doctorAdapter);
        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(DoctorMainActivity.this, DoctorInformationActivity.class);
                // The list index is position minus one, so a tap at position 1 opens doctorList
                // entry 0.
                intent.putExtra("detail", AppDataUtil.loadDetail(doctorList.get(position - 1)));
                intent.putExtra("is_authen", doctorList.get(position - 1).get("is_authen").toString());
                startActivity(intent);
            }
        });

        et_message.addTextChangedListener(this);
        et_message.setOnEditorActionListener(this);

        btn_cancel.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        tv_star_doctor.setOnClickListener(this);
    }

    /**
     * @description 得到省id
     */
    private String getProviceId() {
        String region_id = "";
        String name = getProvinceName();
        // Looks up the province id by the located province name; if the lookup throws, the
        // exception is printed and an empty id is returned.
        try {
            region_id = dbManager.getRovinceRovinceIdByID(name);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return region_id;
    }

    /**
     * @description 得到市id
     */
    private String getCityId() {
        String city_id = "";
        String name = getCityName();
        try {
            // The same lookup runs twice: the local copy is returned and the second result is
            // stored in cityId. If the first call throws, cityId keeps its previous value.
            city_id = dbManager.getCityId(name);
            cityId = dbManager.getCityId(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return city_id;
    }

    /**
     * @return String
     * @description 得到当前省份
     */
    private String getProvinceName() {
        String name = "";
        try {
            // Only the text before the first 省 is kept, so "广东省" gives "广东"; a stored value
            // without 省 yields an empty name.
            String cityName = FDSharedPreferencesUtil.get(this,
                    "CalreTo", "loc_city");
            if (cityName.contains("省")) {
                name = cityName.split("省")[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * @return String
     * @description 得到当前所在城市
     */
    private String getCityName() {

        String name = "";
        try {
            // Reads a different preference key than getProvinceName and keeps the text before the
            // first 市, so "深圳市" gives "深圳"; without 市 the name stays empty.
            String cityName = FDSharedPreferencesUtil.get(this,
                    "CalreTo", "loc_cityName");
            if (cityName.contains("市")) {
                name = cityName.split("市")[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }


    private void getDoctorData(String subject_id, String region_id, String msg) {
        // Always sends the current page field and a fixed count_per_page of 16. Callers must set
        // page and tagList before calling, since the handler reads tagList only when the reply
        // arrives.
        String[] keys = new String[]{"subject_id", "region_id", "msg",
                "page", "count_per_page"};
        String[] values = new String[]{subject_id, region_id, msg, page + "",
                "16"};
        // The request is asynchronous; its reply is delivered to searchDoctorHandler.
        NetManagement.getNetManagement(this).getJson(searchDoctorHandler, keys,
                values, Interfaces.searchDoctor, null);
    }

    /**
     * Handles the replies to every getDoctorData call; only messages whose what is 2002 are
     * processed, all others are ignored.
     */
    private final Handler searchDoctorHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    // Both pull indicators are stopped before the state is checked, so they end
                    // even when the reply carries another state.
                    xlv.stopLoadMore();
                    xlv.stopRefresh();

                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    String state = result.get("state").toString().trim();

                    if (state != null && !"".equals(state)) {
                        // contains("10001") also matches "-10001", so the second test keeps that
                        // state out of this branch.
                        if (state.contains("10001") && !state.contains("-10001")) {
                            try {
                                total_page = Integer.parseInt(result.get(
                                        "total_page").toString().trim());
                                // page counts from 0: with total_page 3, page 1 enables load-more
                                // (2 > 1) and page 2 disables it (2 > 2 is false).
                                if (total_page - 1 > page) {
                                    xlv.setPullLoadEnable(true);
                                } else {
                                    xlv.setPullLoadEnable(false);
                                }

                                ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) result
                                        .get("list");
                                // tagList "0" marks a fresh query whose page replaces the list;
                                // "1" marks load-more, whose page is appended.
                                if (tagList.equals("0")) {
                                    doctorList.clear();
                                    doctorAdapter.notifyDataSetChanged();
                                }
                                doctorList.addAll(data_list);
                                doctorAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (state.equals("-10001")) {
                            if (tagList.equals("0")) {
                                doctorList.clear();
                                doctorAdapter.notifyDataSetChanged();
                            }
                        } else if (state.equals("-10002")) {
                            // Sends the user to LoginActivity and closes this screen.
                            FDToastUtil.show(DoctorMainActivity.this, R.string.relogin);
                            startActivity(new Intent(DoctorMainActivity.this,
                                    LoginActivity.class));
                            finish();
                        } else if (state.equals("-10003")) {

                        }
                    }
                    break;
                default:
                    break;
            }

        }

        ;
    };

    /**
     * Set to "0" by every fresh query and to "1" only by onLoadMore; read by searchDoctorHandler
     * when the reply arrives.
     */
    String tagList = "0";

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Blank or whitespace-only text hides the clear button.
        if (!"".equals(s.toString().trim())) {
            btn_cancel.setVisibility(View.VISIBLE);
        } else {
            btn_cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @SuppressLint("HandlerLeak")
    public void subjectLoadData() {
        // The 不限 entry with sub_id "0" is added before the request, so it stays at index 0 and the
        // subject popup always has at least this entry.
        HashMap<String, Object> map = new HashMap<>();
        map.put("sub_name", "不限");
        map.put("sub_id", "0");
        sublist.add(map);
        // The subject list arrives asynchronously; opening the subject popup before the reply
        // shows only the 不限 entry.
        NetManagement.getNetManagement(this).getJson(new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2002:
                        HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                        if (result.get("state") != null) {
                            String state = result.get("state").toString().trim();
                            if (state.contains("10001") && !state.contains("-10001")) {
                                @SuppressWarnings("unchecked")
                                ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) result
                                        .get("list");
                                if (data_list != null) {
                                    // Server entries are appended in reverse of their received
                                    // order.
                                    for (int i = data_list.size() - 1; i >= 0; i--) {
                                        sublist.add(data_list.get(i));
                                    }
                                }


                            } else if (state.contains("-10002")) {
                                FDToastUtil.show(DoctorMainActivity.this, R.string.relogin);
                                Intent intent = new Intent();
                                intent.setClass(DoctorMainActivity.this,
                                        LoginActivity.class);
                                startActivity(intent);
                            } else if (state.contains("-10003")) {


                            }
                        }

                        break;
                    default:
                        break;
                }

            }

            ;
        }, new String[]{}, new String[]{}, Interfaces.SUBJECT, "");

    }

    /**
     * True after a non-empty keyword search; decides whether onRefresh and onLoadMore repeat the
     * keyword search or the filter query. Opening any filter popup or clearing the keyword resets
     * it.
     */
    boolean isSearch = false;

    @Override
    public void onClick(View v) {
        // All three filter labels are reset to gray and black first, so only the one opened below
        // is highlighted.
        setBlackColor();
        switch (v.getId()) {
            case R.id.rl_city:
                isSearch = false;
                // The city list is built for the current province_id, so it follows the last
                // province picked in the popup, or the located province.
                cityData = ProvincewithCityWithSubjectList.getCity(dbManager,
                        province_id, true);
                tv_icon_city.setBackgroundResource(R.drawable.icon_green_mark);
                tv_city.setTextColor(Color.parseColor(getResources().getString(
                        R.color.text_new_green)));
                // tag tells the popup's item handler which of the three lists its positions index.
                tag = 2;
                showPopwindow(cityData, "1");
                break;

            case R.id.rl_subject:
                isSearch = false;
                tv_icon_subject.setBackgroundResource(R.drawable.icon_green_mark);
                tv_subject.setTextColor(Color.parseColor(getResources()
                        .getString(R.color.text_new_green)));
                tag = 3;
                showPopwindow(sublist, "2");
                break;
            case R.id.tv_star_doctor:
                startActivity(new Intent(this, SuperDoctorActivity.class));
                break;
            // Clears the keyword and reloads page 0 with the current subject and area filters.
            case R.id.btn_cancel:// 清除搜索框内容
                btn_cancel.setVisibility(View.GONE);
                page = 0;
                tagList = "0";
                et_message.setText("");
                msg = "";
                isSearch = false;
                KeyBoardUtils.closeKeybord(et_message, this);
                getDoctorData(subjectId, areaId, "");
                break;
            case R.id.btn_search: // 搜索
                KeyBoardUtils.closeKeybord(et_message, this);
                msg = et_message.getText().toString().trim();
                // An empty keyword only shows a toast; no request is sent and isSearch keeps its
                // value.
                if ("".equals(msg)) {
                    Toast.makeText(this, getResources().getString(R.string.hint_input_content), Toast.LENGTH_SHORT).show();
                } else {
                    isSearch = true;
                    page = 0;
                    tagList = "0";
                    // A keyword search ignores the subject filter and searches only by the located
                    // province.
                    getDoctorData("", getProviceId(), msg);
                }
                break;

            case R.id.rl_province:
                isSearch = false;
                tag = 1;
                provinceData = ProvincewithCityWithSubjectList.getProvince(
                        dbManager, true);
                tv_icon_province
                        .setBackgroundResource(R.drawable.icon_green_mark);
                tv_province.setTextColor(Color.parseColor(getResources()
                        .getString(R.color.text_new_green)));
                showPopwindow(provinceData, "1");
                break;

            default:
                break;
        }

    }

    /**
     * A new popup is created on each call with the given list; type is passed through to
     * SelectAdapter.
     */
    private void showPopwindow(ArrayList<HashMap<String, Object>> list,
                               String type) {
        popwindowList = new PopwindowList(list, type);
        popwindowList.showAtLocation(getWindow().getDecorView(), Gravity.TOP,
                0, 0);
    }

    /**
     * Also called when any popup closes, so no filter stays highlighted after its popup is gone.
     */
    private void setBlackColor() {
        tv_icon_province.setBackgroundResource(R.drawable.icon_gray_mark);
        tv_icon_city.setBackgroundResource(R.drawable.icon_gray_mark);
        tv_icon_subject.setBackgroundResource(R.drawable.icon_gray_mark);
        tv_province.setTextColor(Color.parseColor(getResources().getString(
                R.color.black)));
        tv_city.setTextColor(Color.parseColor(getResources().getString(
                R.color.black)));
        tv_subject.setTextColor(Color.parseColor(getResources().getString(
                R.color.black)));
    }

    /**
     * Starts again from page 0 with replacement, repeating the kind of query last made. In the
     * filter case msg is still sent, so a keyword kept from an earlier search narrows the results
     * until the clear button empties it.
     */
    @Override
    public void onRefresh() {
        tagList = "0";
        page = 0;
        if (isSearch) {
            getDoctorData("", getProviceId(), msg);
        } else {
            getDoctorData(subjectId, areaId, msg);
        }
    }

    @Override
    public void onLoadMore() {

        // page is raised before the request so it names the next page, and tagList "1" makes the
        // handler append that page.
        page++;
        tagList = "1";
        if (isSearch) {
            // Load-more during a search keeps the province used for the first page.
            getDoctorData("", getProviceId(), msg);
        } else {
            getDoctorData(subjectId, areaId, msg);
        }
    }

    /**
     * Treats the keyboard search action like the search button. It returns true for every action,
     * so the editor treats each one as handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                KeyBoardUtils.closeKeybord(et_message, this);

                msg = et_message.getText().toString().trim();
                if ("".equals(msg)) {
                    Toast.makeText(this, getResources().getString(R.string.hint_input_content), Toast.LENGTH_SHORT).show();
                } else {
                    isSearch = true;
                    page = 0;
                    tagList = "0";
                    getDoctorData("", getProviceId(), msg);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Full-width popup listing provinces, cities or subjects; picking an entry updates the filters
     * and reloads the doctor list, and a tap on its ll layout closes it.
     */
    class PopwindowList extends PopupWindow implements AdapterView.OnItemClickListener,
            View.OnClickListener {

        ListView lv;
        RelativeLayout ll;
        String type;
        ArrayList<HashMap<String, Object>> list;
        LinearLayout ll_select;
        SelectAdapter adapter;

        public PopwindowList(ArrayList<HashMap<String, Object>> list,
                             String type) {
            this.list = list;
            this.type = type;
            initView(DoctorMainActivity.this);
        }

        @SuppressLint("InflateParams")
        private void initView(Context context) {
            View rootView = LayoutInflater.from(context).inflate(
                    R.layout.popwindlist, null);
            lv = (ListView) rootView.findViewById(R.id.lv);
            ll = (RelativeLayout) rootView.findViewById(R.id.ll);
            ll_select = (LinearLayout) rootView.findViewById(R.id.ll_select);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The selection panel is placed 140dp below the top of the popup's root.
            lp.setMargins(0, PixelUtil.dp2px(140, DoctorMainActivity.this), 0,
                    0);
            ll_select.setLayoutParams(lp);
            ll.setOnClickListener(this);
            lv.setOnItemClickListener(this);
            adapter = new SelectAdapter(context, list, type);
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            setContentView(rootView);
            setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Being focusable with a non-null background lets the popup close on an outside touch
            // or the back key.
            setFocusable(true);
            setBackgroundDrawable(new BitmapDrawable());
            setTouchable(true);

            // 添加pop窗口关闭事件
            setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Every way of closing, including after a pick, resets the filter highlight.
                    setBlackColor();
                }
            });

            setAnimationStyle(R.style.popwin_anim_style);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {
                setBlackColor();
                // position indexes the same list the popup was built from, chosen by tag; no
                // offset is applied here, unlike the doctor list.
                if (tag == 1) {
                    page = 0;
                    province_id = DataUtils.getString(
                            provinceData.get(position), "id");
                    tv_province.setText(DataUtils.getString(
                            provinceData.get(position), "name"));
                    // Picking a province shows 不限 for the city and makes the province itself the
                    // area; cityId is left as it was.
                    tv_city.setText("不限");

                    areaId = province_id;
                } else if (tag == 2) {
                    page = 0;
                    tv_city.setText(DataUtils.getString(cityData.get(position),
                            "name"));
                    // If the province label reads 不限, the area filter is cleared whatever city is
                    // chosen.
                    if (tv_province.getText().toString().equals("不限")) {
                        areaId = "";
                    } else {
                        cityId = DataUtils.getString(cityData.get(position),
                                "id");
                        // City id "0" stands for the whole province: with province_id "44", areaId
                        // becomes "44". If province_id is empty or "0", areaId keeps its previous
                        // value.
                        if ("0".equals(cityId)) {// 查询全省医生
                            if (!"".equals(province_id) && province_id != null
                                    && !"0".equals(province_id)) {
                                areaId = province_id;
                            }
                        } else {
                            areaId = cityId;
                        }
                    }
                } else if (tag == 3) {
                    page = 0;
                    subjectId = DataUtils.getString(sublist.get(position),
                            "sub_id");
                    tv_subject.setText(DataUtils.getString(sublist.get(position),
                            "sub_name"));

                    // A subject pick derives the area from the labels: province 不限 clears it, city
                    // 不限 uses province_id, otherwise cityId.
                    if (tv_province.getText().toString().equals("不限")) {
                        areaId = "";
                    } else if (tv_city.getText().toString().equals("不限")) {
                        areaId = province_id;
                    } else {
                        areaId = cityId;
                    }
                }
                tagList = "0";
                // msg is still sent, so a keyword from an earlier search also narrows this filter
                // query.
                getDoctorData(subjectId, areaId, msg);
                popwindowList.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A tap on ll closes the popup without changing any filter.
                case R.id.ll:
                    popwindowList.dismiss();
                    break;

                default:
                    break;
            }

        }
    }

}

/*
 * Shows a paged list of products for one category, filtered by a region, and lets the user narrow
 * that region through province and city drop-downs. onCreate reads the category from the intent,
 * then derives a starting province and city from names stored in shared preferences, using the
 * local database to look up their ids. loadData sends areaId, the category and the current page to
 * the product-list interface; the response reaches mHandler, which either replaces or appends to
 * produjects depending on tagList. Pull-to-refresh, load-more, the reload button and each
 * drop-down choice all move curren_page, tagList and areaId before calling loadData, and the popup
 * reads the shared tag to know whether a province or a city was picked.
 */
package com.norterix.net.calreto.vsunshop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.SelectAdapter;
import com.norterix.net.microsearchclient.adapter.ShopCategoryAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.DBManager;
import com.norterix.net.microsearchclient.pharmacist.CommonUtils;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.ProvincewithCityWithSubjectList;
import com.norterix.net.microsearchclient.view.LoadFailLayout;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分类购物
 *
 */
public class ShopCategoryActivity extends Activity implements View.OnClickListener {
    /** 定位客户端 ，地址 */
    private LocationClient mLocationClient;


    /**
     * City rows for the current province_id, reloaded each time the city label is tapped; the
     * popup indexes this same list by the clicked position.
     */
    private ArrayList<HashMap<String, Object>> cityData;

    /**
     * The popup currently on screen, or null once it has been dismissed.
     */
    private PopwindowList popwindowList;
    private ArrayList<HashMap<String, Object>> provinceData;

    private ShopCategoryAdapter mAdapter;
    private TextView tv_icon_city, tv_city, tv_icon_province, tv_province;
    private RelativeLayout rl_city, rl_province;

    /**
     * Which drop-down is open: 1 for province and 2 for city, set in onClick before the popup is
     * shown.
     */
    int tag;
    /**
     * The region id actually sent with each request: a province id, a city id, or "" when the
     * province is 不限.
     */
    private String areaId;
    private String cityId;
    /**
     * Id of the chosen province; the city drop-down lists the cities under it, and the city row
     * "0" falls back to it.
     */
    private String province_id;
    private LoadFailLayout layout_loadfail;
    /**
     * Page count from the last successful response, used only to decide whether load-more stays
     * enabled.
     */
    private int total_page;
    private View dropdown_line;
    private String product_category_id = "";// 产品分类ID
    private String category_name = "";
    private XListView xlv_projects;// 刷新条
    /**
     * Zero-based page index: refresh and any new region choice reset it to 0, load-more raises it,
     * and a failed load-more lowers it again.
     */
    private int curren_page = 0;// 默认是第0页
    private final int per_page = 10;// 每页个数为10

    private Intent intent;
    private DBManager dbManager = null;

    /**
     * 跨店购物实体数据
     */
    private final List<HashMap<String, Object>> produjects = new ArrayList<>();

    /**
     * Stays "" in the shown code; it is what the reload listener hands to loadData.
     */
    String region_id = "";

    /**
     * initView has to run before getCityId and getProviceId, because it creates dbManager, which
     * both lookups query. If the dbManager call throws, the exception is caught and the id stays
     * "". The province and city labels are only filled when a city id was found. The first request
     * is sent even when areaId is empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_category);

        initView();


        intent = getIntent();

        if (intent != null) {
            product_category_id = intent.getStringExtra("product_category_id");
            category_name = intent.getStringExtra("category_name");

        }

        // getCityId also stores the id in cityId, and getProviceId also stores it in province_id,
        // so both fields are set here as a side effect.
        areaId = getCityId();
        province_id = getProviceId();

        if (areaId != null && !"".equals(areaId)) {
            tv_province.setText(getProvinceName());
            tv_city.setText(getCityName());
        }


        loadData(areaId);
    }

    /**
     * The request always carries the areaId field as read at call time, together with curren_page
     * and per_page; callers must set those fields first. The result arrives asynchronously through
     * mHandler, and the load-fail layout is switched to its loading state at once.
     */
    private void loadData(String region_id) {
        String[] keys = new String[]{"client_key", "region_id", "product_category_id", "page", "count_per_page"};
        String[] values = new String[]{"YOUR_CLIENT_KEY", areaId, product_category_id, curren_page + "", per_page + ""};

        NetManagement.getNetManagement(ShopCategoryActivity.this).getJson(mHandler, keys, values,
                Interfaces.MALL_PRODUCT_TYPE_LIST, null);
        layout_loadfail.setLoadStart();
    }

    /**
     * Sets the shared title bar to the category name that onCreate took from the intent, so it is
     * set again on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        BaseApplication application = (BaseApplication) getApplication();

        application.setPublicTitle(ShopCategoryActivity.this, category_name);
    }

    /**
     * Starts Baidu location updates that use GPS and cached fixes and include address details;
     * each result goes to MyLocationListner.
     */
    private void initLoc() {
        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(true);// 打开gps
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
        option.setPriority(1); // 设置定位优先级
        option.disableCache(false);// 不禁用缓存定位

        mLocationClient = new LocationClient(ShopCategoryActivity.this, option);
        mLocationClient.registerLocationListener(new MyLocationListner());
        mLocationClient.start();
    }

    /**
     * 初始化
     */
    private void initView() {
        // The lists are created empty here, so they are not null before either drop-down is first
        // opened.
        dbManager = new DBManager(this);
        provinceData = new ArrayList<>();
        cityData = new ArrayList<>();

        xlv_projects = (XListView) findViewById(R.id.xlv_projects);
        View factoryCityView = findViewById(R.id.layout_city);
        rl_city = (RelativeLayout) factoryCityView.findViewById(R.id.rl_city);
        rl_province = (RelativeLayout) factoryCityView.findViewById(R.id.rl_province);
        tv_icon_province = (TextView) factoryCityView.findViewById(R.id.tv_icon_province);
        tv_province = (TextView) factoryCityView.findViewById(R.id.tv_province);
        tv_icon_city = (TextView) factoryCityView.findViewById(R.id.tv_icon_city);
        tv_city = (TextView) factoryCityView.findViewById(R.id.tv_city);
        dropdown_line = factoryCityView.findViewById(R.id.dropdown_line);

        rl_province.setOnClickListener(this);
        rl_city.setOnClickListener(this);

        mAdapter = new ShopCategoryAdapter(this, produjects);
        xlv_projects.setAdapter(mAdapter);

        // The clicked position is reduced by one before produjects is indexed, so the row at
        // position 1 opens element 0. The details screen only opens when the row has a product_id.
        xlv_projects.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShopCategoryActivity.this, ProjectDetailsActivity.class);

                String product_id = DataUtils.getString(produjects.get(position - 1), "product_id");
                if (product_id != null) {
                    intent.putExtra("product_id", product_id);
                    startActivity(intent);
                }
            }
        });
        xlv_projects.setXListViewListener(new XListView.IXListViewListener() {

            // tagList "0" tells mHandler to clear produjects before adding the new page, so a
            // refresh replaces the list instead of appending to it.
            @Override
            public void onRefresh() {
                tagList = "0";

                curren_page = 0;
                loadData(areaId);
            }

            @Override
            public void onLoadMore() {
                curren_page++;
                tagList = "1";
                loadData(areaId);
            }
        });

        //判断界面加载状态
        layout_loadfail = (LoadFailLayout) findViewById(R.id.layout_loadfail);
        layout_loadfail.setMainView(xlv_projects);
        // The reload button requests again with the current curren_page and areaId.
        layout_loadfail.setOnReloadListener(new LoadFailLayout.OnReloadListener() {
            @Override
            public void contentReload() {
                loadData(region_id);
            }
        });
    }

    /**
     * Stops the location client only if initLoc started one, and clears the reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    /**
     * 从定位插件中获取的城市id
     */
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

    /**
     * 从定位插件中获取的城市名字
     */
    private String getCityName() {
        String name = "";
        try {
            String cityName = FDSharedPreferencesUtil.get(this, "CalreTo",
                    "loc_cityName");
            if (cityName.contains("市")) {
                name = cityName.split("市")[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 从定位插件中获取的省名字
     */
    private String getProvinceName() {
        String name = "";
        try {
            String provinceName = FDSharedPreferencesUtil.get(this, "CalreTo",
                    "loc_city");
            if (provinceName.contains("省")) {
                name = provinceName.split("省")[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 从定位插件中获取的省id
     */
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

    /**
     * Shows a toast for network, server and criteria failures. On a GPS or network fix it only
     * logs the city and province; it stores nothing and does not change areaId.
     */
    public class MyLocationListner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location.getLocType() == BDLocation.TypeNetWorkException) {
                CommonUtils.showToast("请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                CommonUtils.showToast("服务端网络定位失败");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                CommonUtils.showToast("无法获取有效定位");
            } else if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                location.getAddrStr();
                Log.i("test", location.getCity() + "," + location.getProvince());
            }
        }
    }


    /**
     * 标识选项的状态
     */
    private void setBlackColor() {
        tv_icon_province.setBackgroundResource(R.drawable.home_icon_shop_city_sele);
        tv_icon_city.setBackgroundResource(R.drawable.home_icon_shop_city_sele);

        tv_province.setTextColor(Color.parseColor(getResources().getString(R.color.black)));
        tv_city.setTextColor(Color.parseColor(getResources().getString(R.color.black)));

    }

    /**
     * "0" means the next response replaces produjects, "1" means it is appended; only onLoadMore
     * sets "1".
     */
    String tagList = "0";

    /**
     * A new popup is built on every open and anchored below dropdown_line.
     */
    private void showPopwindow(ArrayList<HashMap<String, Object>> list, String type) {
        popwindowList = new PopwindowList(list, type);
        /** 参照自定义 PopWindow 展示在指定座标 */
        popwindowList.showAsDropDown(dropdown_line);
    }

    /**
     * PopupWindow 选择 省 或者 市
     */
    class PopwindowList extends PopupWindow implements AdapterView.OnItemClickListener,
            View.OnClickListener {
        ListView lv;
        RelativeLayout ll;
        SelectAdapter adapter;
        ArrayList<HashMap<String, Object>> list;
        String type;
        LinearLayout ll_select;

        public PopwindowList(ArrayList<HashMap<String, Object>> list, String type) {
            this.list = list;
            this.type = type;
            initPopView(ShopCategoryActivity.this);
        }

        @SuppressLint("InflateParams")
        private void initPopView(Context context) {
            View contentView = LayoutInflater.from(context).inflate(
                    R.layout.popwindlist, null);
            lv = (ListView) contentView.findViewById(R.id.lv);
            ll = (RelativeLayout) contentView.findViewById(R.id.ll);
            ll_select = (LinearLayout) contentView.findViewById(R.id.ll_select);
            ll.setOnClickListener(this);
            lv.setOnItemClickListener(this);
            adapter = new SelectAdapter(context, list, type);
            lv.setAdapter(adapter);
            // Setting a background drawable and making the window focusable lets a touch outside
            // the window or the back key dismiss the popup on Android. The dismiss listener then
            // resets the label colours and clears popwindowList.
            adapter.notifyDataSetChanged();
            setContentView(contentView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setBackgroundDrawable(new BitmapDrawable());
            setTouchable(true);
            setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    setBlackColor();
                    popwindowList = null;
                }
            });
            this.setAnimationStyle(R.style.popwin_anim_style);

        }

        /**
         * A choice resets curren_page and sets tagList to "0", so the list restarts at the first
         * page for the new region. Choosing a province sets areaId to that province and shows the
         * city as 不限. Choosing a city sets areaId to "" if the province label reads 不限. Otherwise
         * a real city id becomes areaId, while the city row with id "0" falls back to province_id
         * when that is non-empty and not "0". For example, with province_id "5", picking city id
         * "0" sends region "5". Any exception is printed and the popup is left open.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {
                setBlackColor();

                switch (ShopCategoryActivity.this.tag) {
                    case 1:
                        curren_page = 0;
                        province_id = DataUtils.getString(provinceData.get(position), "id");
                        tv_province.setText(DataUtils.getString(provinceData.get(position), "name"));
                        tv_city.setText("不限");
                        areaId = province_id;
                        break;

                    case 2:
                        curren_page = 0;
                        tv_city.setText(DataUtils.getString(cityData.get(position), "name"));
                        if (tv_province.getText().toString().equals("不限")) {
                            areaId = "";
                        } else {
                            cityId = DataUtils.getString(cityData.get(position), "id");
                            if ("0".equals(cityId)) {
                                if (!"".equals(province_id) && province_id != null && !"0".equals(province_id))
                                    areaId = province_id;
                            } else {
                                areaId = cityId;
                            }
                        }
                        break;
                }
                tagList = "0";
                loadData(areaId);
                // This runs after loadData, and the dismiss listener sets popwindowList to null.
                popwindowList.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Taps on the ll view close the popup.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll:
                    popwindowList.dismiss();

                    break;
            }
        }
    }

    /**
     * 省 市的标签点击事件
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击市选项
            case R.id.rl_city:
                cityData = ProvincewithCityWithSubjectList.getCity(dbManager, province_id, true);
                tv_icon_city.setBackgroundResource(R.drawable.home_icon_shop_city_normal);
                tv_city.setTextColor(Color.parseColor(getResources().getString(R.color.text_new_green)));
                tag = 2;
                showPopwindow(cityData, "1");
                break;

            // 点击省选项
            case R.id.rl_province:
                tag = 1;
                provinceData = ProvincewithCityWithSubjectList.getProvince(dbManager, true);
                tv_icon_province.setBackgroundResource(R.drawable.home_icon_shop_city_normal);
                tv_province.setTextColor(Color.parseColor(getResources().getString(R.color.text_new_green)));
                showPopwindow(provinceData, "1");
                break;
            default:
                break;
        }
    }

    /**
     * Every message stops the refresh and load-more indicators first, whatever the result. A 2002
     * message carries the parsed response map in msg.obj; a response with no state leaves the list
     * untouched.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            xlv_projects.stopLoadMore();
            xlv_projects.stopRefresh();

            switch (msg.what) {
                case 2002: // 请求成功
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;

                    if (res.get("state") != null) {
                        if ("10001".equals(res.get("state").toString())) {

                            try {
                                // Pages are zero-based: with total_page 3, curren_page 1 gives 2 >
                                // 1 and keeps load-more enabled, while curren_page 2 gives 2 > 2,
                                // which is false, and disables it. If total_page is missing or not
                                // a number, the exception is swallowed and load-more keeps its
                                // previous setting.
                                total_page = Integer.parseInt(res.get("total_page").toString().trim());
                                // 如果总页数大于当前页加一
                                if ((total_page - 1) > curren_page) {
                                    xlv_projects.setPullLoadEnable(true);
                                } else {
                                    xlv_projects.setPullLoadEnable(false);
                                }
                            } catch (Exception e) {
                            }
                            @SuppressWarnings("unchecked")
                            ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) res
                                    .get("list");
                            // Clearing and notifying before addAll makes a refresh or a new region
                            // replace the old rows instead of adding to them.
                            if (tagList.equals("0")) {
                                produjects.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            produjects.addAll(data_list);
                            mAdapter.notifyDataSetChanged();

                            layout_loadfail.setLoadSuccess();
                        }

                        // State -10003 only empties the list and shows the no-data view when the
                        // list is being replaced; during load-more it changes nothing.
                        if ("-10003".equals(res.get("state").toString())) {
                            if (tagList.equals("0")) {
                                produjects.clear();
                                ArrayList<HashMap<String, Object>> data_list = new ArrayList<>();
                                produjects.addAll(data_list);
                                mAdapter.notifyDataSetChanged();
                                xlv_projects.setPullLoadEnable(false);
                                layout_loadfail.setLoadNoData();
                            }
                        }
                    }
                    break;

                // A failed load-more rolls curren_page back, so the next attempt asks for the same
                // page again.
                case 2003: // 处理失败
                    layout_loadfail.setLoadFail();
                    if (tagList.equals("1")) curren_page--;
                    break;

                default:
                    break;
            }
        }
    };
}

/*
 * Shows a drug browsing screen that first loads drug categories and then searches the drug library
 * as the user types. On creation it reads the store context, posts a category request, and on
 * success reverses the categories into dList, builds one mPathView menu item per category and
 * shows the first fragment. Tapping a menu item swaps one of three lazily created fragments into
 * R.id.frame and shows that item's selected icon. Typing non-blank text hides the menu and posts a
 * paged search whose results fill the shared data list. Pull-to-refresh restarts from page 0 and
 * load-more appends the next page, with tag telling the response handler whether to replace or
 * append.
 */
package com.norterix.net.calreto.drugs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.calreto.drugs.bean.DrugsDir;
import com.norterix.net.calreto.drugs.bean.DrugsDtl;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.DrugsAdapter;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.ImageUtils;
import com.norterix.net.microsearchclient.view.PathView;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 唯善药品界面
 */
@ContentView(R.layout.activity_vsundrugs)
public class VSunDrugActivity extends FragmentActivity implements PathView.OnItemClickListener, TextWatcher, XListView.IXListViewListener {
    @ViewInject(R.id.tv_back_public_title)
    private TextView tv_back_public_title;
    @ViewInject(R.id.et_message)
    private EditText et_message;
    @ViewInject(R.id.list_search)
    private XListView list_search;
    private HttpUtils httpUtils;
    @ViewInject(R.id.iv_cancle)
    private ImageView iv_cancle;
    private PathView mPathView;//中间的动画
    private ImageView[] imaViews;//四周动画的图片
    private View[] items;//图片和文字
    private FragmentManager manager;//fragment管理器
    private FragmentTransaction transaction;//fragment事务
    private Fragment mDrugFragment;//第一个fragment
    private Fragment mHealthProFragment;//第二个fragment
    private Fragment mMedicalDeFragment;//第三个fragment
    private ImageUtils imageUtils;//图片加载工具类
    private ImageView imageView;//动画图片
    private String iv_path;//四周动画图片地址
    private String tv_name;//四周动画text
    /**
     * Paging mode read by callBack2: "0" means the next result replaces data (new search or
     * refresh), "2" means it is appended (load more) and a last-page toast may be shown.
     */
    private String tag = "0";
    private String client_key;//参数
    /**
     * Filled by callBack in reverse order of mList, so with categories [A, B, C] from the server
     * dList holds [C, B, A]; menu items and icons are indexed by this order.
     */
    public List<DrugsDir> dList = new ArrayList<>();//倒序后的分类数据
    public List<DrugsDir> mList = new ArrayList<>();//网络数据
    private Context context;
    private FDJsonUtil fdJsonUtil;
    private String type;
    private String drugstore_id;
    private String drugstore_name;
    private String category_tiny_id;
    /**
     * Zero-based page sent to the server; reset to 0 on each new search or refresh and incremented
     * by onLoadMore.
     */
    int page;
    int count_per_page;
    private String device_id;
    private String token;
    private String user_id;
    private DrugsAdapter adapter;
    /**
     * Kept as the raw string from the response and parsed in callBack2 to decide whether more
     * pages exist.
     */
    private String total_page;
    /**
     * One-based number of the page just received, computed as page + 1.
     */
    int current_page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before init, because getData writes the title into
        // tv_back_public_title.
        ViewUtils.inject(this);
        BaseApplication.aList.add(this);
        // The category request is sent only after init has created httpUtils and set the store
        // parameters.
        init();
        getgetTabDataList();
    }

    /**
     * Creates the HTTP and image helpers before getData and every later request uses them.
     */
    private void init() {
        httpUtils = new HttpUtils();
        imageUtils = new ImageUtils(this);
        getData();
    }

    /**
     * 获取类型参数
     */
    private void getData() {
        //参数
        client_key = "YOUR_CLIENT_KEY";
        //接收type的值
        type = Constant.DRUG_TYPE;
        //判断type的值是否为2
        if (type.equals("2")) {
            //清空id的值
            drugstore_id = "";
            //设置标题
            tv_back_public_title.setText(R.string.vsun_drug);
        } else {
            drugstore_id = getIntent().getStringExtra("drugstore_id");
            //获取药店名字
            drugstore_name = getIntent().getStringExtra("drugstore_name");
            //设置标题
            tv_back_public_title.setText(drugstore_name);
        }
        // Search starts with no category filter, on page 0, with 10 rows per page.
        category_tiny_id = "";
        page = 0;
        count_per_page = 10;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // context is set here and later used by the search adapter, its item clicks and the saved
        // refresh time.
        context = this;
    }

    /**
     * 获取中间的分类数据列表
     */
    private void getgetTabDataList() {
        //参数
        RequestParams params = new RequestParams();
        //常量
        params.addBodyParameter("client_key", "YOUR_CLIENT_KEY");
        //类型
        params.addBodyParameter("category", "1");
        // Category request for category "1" with an empty common_id; the response goes to
        // callBack.
        params.addBodyParameter("common_id", "");
        //发送请求
        httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.getDrugCategoryList, params, callBack);
    }

    /**
     * 请求结果
     */
    RequestCallBack<String> callBack = new RequestCallBack<String>() {
        // Handles the category list: both lists are cleared first, so repeated responses do not
        // pile up entries.
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;
            dList.clear();
            mList.clear();
            try {
                JSONObject jsonObject = JSON.parseObject(result);
                // Only state "10001" is read as success; any other state shows a service error
                // toast, and parse errors are only printed.
                if (jsonObject.getString("state").equals("10001")) {
                    List<DrugsDir> mmList = JSON.parseArray(jsonObject.getString("category_list"), DrugsDir.class);
                    if (mmList.size() > 0) {
                        mList.addAll(mmList);
                        // Walks mList from its last index down to 0, so dList gets the same
                        // entries in reverse order.
                        for (int i = mList.size(); i > 0; i--) {
                            DrugsDir drugsDir = mList.get(i - 1);
                            dList.add(drugsDir);
                        }
                        // The menu is built only when the server returned at least one category,
                        // so an empty list leaves the screen without menu items.
                        initView();
                    }
                } else {
                    Toast.makeText(VSunDrugActivity.this, "访问服务异常", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A network failure only shows a toast; no retry is made.
        @Override
        public void onFailure(HttpException e, String s) {
            try {
                FDToastUtil.show(VSunDrugActivity.this, "没有网络，请稍后重试");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * 初始化控件
     */
    private void initView() {
        mPathView = (PathView) findViewById(R.id.cloud_expand);
        //menu images
        int[] icons = new int[]{R.drawable.cloud_item3, R.drawable.cloud_item1, R.drawable.cloud_item2};
        //menu textviews
        String[] titles = {"部位", "人群", "科室"};
        //start menu, you can use any view, here we use ImageView as an example
        ImageView startMenu = new ImageView(this);
        startMenu.setBackgroundResource(R.drawable.start_rorate);
        //set start menu view
        mPathView.setStartMenu(startMenu);
        //set PathView menu items
        int dLength;
        // Item count follows the category count, falling back to 3 when dList is empty.
        if (dList.size() > 0) {
            dLength = dList.size();
        } else {
            dLength = 3;
        }
        items = new View[dLength];
        imaViews = new ImageView[dLength];
        for (int i = 0; i < dLength; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView = new ImageView(this);
            // Names and icon paths are trimmed; blank values become empty strings before display.
            String path = dList.get(i).getIcon_default().trim();
            String name = dList.get(i).getCategory_name().trim();
            iv_path = TextUtils.isEmpty(path) ? "" : path;
            tv_name = TextUtils.isEmpty(name) ? "" : name;
            imageUtils.displayImage(iv_path, imageView);
            // Each icon view is kept in imaViews at the same index as its category, so setChang
            // can later swap in the selected or default icon.
            imaViews[i] = imageView;
            TextView textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.color.public_text_color));
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 0, 40, 0);
            textView.setLayoutParams(llp);
            textView.setTextSize(16);
            textView.setText(tv_name);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(textView);
            linearLayout.addView(imageView);
            items[i] = linearLayout;
        }

        // Items are passed to mPathView only after all rows are built, then the click and text
        // listeners are attached and the first fragment is shown.
        mPathView.setItems(items);
        mPathView.setOnItemClickListener(this);
        et_message.addTextChangedListener(this);
        setChang(0);
    }

    /**
     * 四周动画的点击事件
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case 0:
                setChang(2);
                break;
            case 1:
                setChang(1);
                break;
            case 2:
                setChang(0);
                break;
        }
    }

    /**
     * 切换fragment
     *
     * @param i
     */
    private void setChang(int i) {
        //获取fragment管理器
        manager = getSupportFragmentManager();
        //获取事务
        transaction = manager.beginTransaction();
        switch (i) {
            case 0:
                if (mDrugFragment == null) {
                    mDrugFragment = new DrugFragment();
                }
                try {
                    // The replace is queued before the icon updates, so if dList has fewer than
                    // three entries the exception is caught after the replace and the commit below
                    // still switches the fragment.
                    transaction.replace(R.id.frame, mDrugFragment);
                    imageUtils.displayImage(dList.get(0).getIcon_default(), imaViews[0]);
                    imageUtils.displayImage(dList.get(1).getIcon_default(), imaViews[1]);
                    imageUtils.displayImage(dList.get(2).getIcon_select(), imaViews[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                if (mHealthProFragment == null) {
                    mHealthProFragment = new HealthProFragment();
                }
                try {
                    transaction.replace(R.id.frame, mHealthProFragment);
                    imageUtils.displayImage(dList.get(0).getIcon_default(), imaViews[0]);
                    imageUtils.displayImage(dList.get(1).getIcon_select(), imaViews[1]);
                    imageUtils.displayImage(dList.get(2).getIcon_default(), imaViews[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                if (mMedicalDeFragment == null) {
                    mMedicalDeFragment = new MedicalDeFragment();
                }
                try {
                    transaction.replace(R.id.frame, mMedicalDeFragment);
                    imageUtils.displayImage(dList.get(0).getIcon_select(), imaViews[0]);
                    imageUtils.displayImage(dList.get(1).getIcon_default(), imaViews[1]);
                    imageUtils.displayImage(dList.get(2).getIcon_default(), imaViews[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Any other value commits an empty transaction and changes nothing.
            default:
                break;
        }
        //提交
        transaction.commit();

    }

    /**
     * 点击返回按钮和清空按钮
     *
     * @param view
     */
    @OnClick(value = {R.id.iv_back_public_title, R.id.iv_cancle})
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_public_title:
                finish();
                break;
            case R.id.iv_cancle:
                et_message.setText("");
                // msg is also reset here, so a later refresh or load-more does not reuse the old
                // keyword.
                msg = "";
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // msg is read from the field rather than from s, so the request always carries the trimmed
        // full text.
        msg = et_message.getText().toString().trim();
        // Sends one request for every change that leaves non-blank text, from the first page.
        if (!TextUtils.isEmpty(s.toString().trim())) {
            page = 0;
            tag = "0";
            iv_cancle.setVisibility(View.VISIBLE);
            list_search.setVisibility(View.VISIBLE);
            // The menu and the result list share the screen, so one is hidden whenever the other
            // is shown.
            mPathView.setVisibility(View.GONE);
            getDrugList();
        } else {
            mPathView.setVisibility(View.VISIBLE);
            iv_cancle.setVisibility(View.GONE);
            list_search.setVisibility(View.GONE);
        }

    }

    /**
     * Search keyword sent as the "msg" parameter of every library request.
     */
    String msg = "";

    /**
     * Each call rebuilds the adapter over the shared data list, resets the list listeners and
     * posts the search for the current page, msg, store and category. Load-more stays off until
     * callBack2 learns there is another page.
     */
    private void getDrugList() {
        adapter = new DrugsAdapter(context, data);
        list_search.setAdapter(adapter);
        list_search.setPullLoadEnable(false);
        list_search.setPullRefreshEnable(true);
        list_search.setXListViewListener(this);
        list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DrugDetailsActivity.class);
                // The clicked position is lowered by one before indexing adapter.list, so row 1
                // opens the first drug; an empty drug id is sent as "".
                String yp_drug_id = adapter.list.get(position - 1).getYp_drug_id();
                intent.putExtra("vsun_drug_id", TextUtils.isEmpty(yp_drug_id) ? "" : yp_drug_id);
                startActivity(intent);
            }
        });
        RequestParams params = new RequestParams();
        params.addBodyParameter("client_key", client_key);
        params.addBodyParameter("type", type);
        //关键字
        params.addBodyParameter("msg", msg);
        //门店id
        params.addBodyParameter("drugstore_id", drugstore_id);
        //药品类别
        params.addBodyParameter("category_tiny_id", category_tiny_id);
        //页数
        params.addBodyParameter("page", String.valueOf(page));
        //每页条数
        params.addBodyParameter("count_per_page", String.valueOf(count_per_page));
        //厂品品牌 不传可以
        params.addBodyParameter("drug_category", "");
        //厂品类型 不传可以
        params.addBodyParameter("drug_type", "");
        //请求数据
        httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.getDrugLibraryList, params, callBack2);

    }

    /**
     * 药品搜索列表的请求结果
     */
    private final RequestCallBack<String> callBack2 = new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;
            LogUtils.d(result);
            JSONObject jsonObject = JSON.parseObject(result);
            String state = jsonObject.getString("state");
            if (state.contains("10001") && !state.contains("-10001")) {
                try {
                    List<DrugsDtl> mmList = JSON.parseArray(jsonObject.getString("druglibrary_list"), DrugsDtl.class);
                    total_page = jsonObject.getString("total_page");
                    // Worked example: with page 0 and total_page "3", current_page is 1 and
                    // load-more is enabled; with page 2, current_page is 3, load-more is disabled
                    // and, during a load-more, the last-page toast is shown.
                    current_page = page + 1;
                    if (current_page < Integer.parseInt(total_page)) {
                        list_search.setPullLoadEnable(true);
                    } else {
                        list_search.setPullLoadEnable(false);
                        if (tag.equals("2")) {
                            FDToastUtil.show(context, "已经最后一页了");
                        }

                    }
                    // A new search or refresh replaces old rows; a load-more keeps them and adds
                    // the new page after them.
                    if (tag.equals("0")) {
                        data.clear();
                        adapter.notifyDataSetChanged();
                    }
                    data.addAll(mmList);
                    adapter.notifyDataSetChanged();
                    //格式化时间
                    Date date = new Date();
                    // The time of the last successful search is saved as month-day and clock time
                    // and shown as the refresh time on the next pull-to-refresh.
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
                    String time = format.format(date);
                    //保存时间
                    FDSharedPreferencesUtil.save(context, "CalreTo", "drug_search_time", time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("-10001".equals(state)) {
                LogUtils.d("参数不完整");
            } else if ("-10002".equals(state)) {
                LogUtils.d("令牌验证失败");
            } else if ("-10003".equals(state)) {
                list_search.setPullLoadEnable(false);
                data.clear();
                adapter.notifyDataSetChanged();
                FDToastUtil.show(VSunDrugActivity.this, "没有数据");
                LogUtils.d("读取所有电子报告数据失败");
            }
        }

        // A failed request only shows a toast; page is not rolled back after a failed load-more.
        @Override
        public void onFailure(HttpException e, String s) {
            FDToastUtil.show(VSunDrugActivity.this, "没有网络，请稍后重试");
        }
    };

    /**
     * Pull-to-refresh clears the rows, restarts at page 0 in replace mode, shows the saved time
     * and stops both indicators before the new request is sent.
     */
    @Override
    public void onRefresh() {
        data.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        tag = "0";
        String update_tiem = FDSharedPreferencesUtil.get(context, "CalreTo", "drug_search_time");
        list_search.setRefreshTime(update_tiem);
        list_search.stopRefresh();
        list_search.stopLoadMore();
        getDrugList();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page and switches to append mode so callBack2 adds the rows instead of
        // replacing them.
        page++;
        tag = "2";
        getDrugList();

    }

    /**
     * Single backing list shared by every DrugsAdapter that getDrugList creates; callBack2 and
     * onRefresh change it and then notify the current adapter.
     */
    public List<DrugsDtl> data = new ArrayList<>();

    @Override
    public void afterTextChanged(Editable s) {

    }
}

/*
 * Shows one drug's details in one of two modes picked by the shared Constant.DRUG_TYPE: "2" lists
 * nearby stores for a remote drug, and any other value lists pharmacists for a store drug. init()
 * reads the intent extra and the cached coordinates, sets up the matching layout and adapter, then
 * posts one request. The matching callback fills the header through getDrugsJsonString, records
 * the ids, and appends rows to the list behind the adapter. Click handlers read drug_id, drug_name
 * and yp_drugstore_id, which only those callbacks set, so a tap before a response sends empty or
 * null values.
 */
package com.norterix.net.calreto.drugs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.norterix.net.calreto.drugs.bean.DrugsPha;
import com.norterix.net.calreto.drugs.bean.DrugsSto;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.DrugsPhaAdapter;
import com.norterix.net.microsearchclient.adapter.VsunDrugstoreAdapter;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.findanswer.QuickQuestionActivity;
import com.norterix.net.microsearchclient.finddrugstore.DrugStoreDetailActivity;
import com.norterix.net.microsearchclient.finddrugstore.FindDrugStoreActivity;
import com.norterix.net.microsearchclient.pharmacist.PharmacistDetailActivity;
import com.norterix.net.microsearchclient.pharmacist.PharmacistListActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.ImageUtils;
import com.norterix.net.microsearchclient.view.XGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品详情
 */
@ContentView(R.layout.activity_drug_details)
public class DrugDetailsActivity extends Activity {

    @ViewInject(R.id.tv_title_cotent)
    TextView tv_cotent;//标题内容

    @ViewInject(R.id.iv_pic)
    ImageView iv_pic;//商品图片

    @ViewInject(R.id.iv_category)
    ImageView iv_category;//类别图标

    @ViewInject(R.id.iv_type)
    ImageView iv_type;//药品类别图标

    @ViewInject(R.id.tv_price)
    TextView tv_price;//价格

    @ViewInject(R.id.tv_detail)
    TextView tv_detail;//药品简介

    @ViewInject(R.id.layout_drug)
    private RelativeLayout layout_drug;

    @ViewInject(R.id.vsun_list)
    ListView vsun_list;//远程面对面，门店列表

    @ViewInject(R.id.store_gird)
    XGridView store_gird;//实体店，药师列表

    @ViewInject(R.id.layout_vsun)
    private LinearLayout layout_vsun;

    VsunDrugstoreAdapter adapter;//远程，门店列表
    DrugsPhaAdapter adapter1;//实体店，药师列表

    private Context context;
    private HttpUtils httpUtils;//网络请求封装的类
    /**
     * The adapter built in init wraps this same list object, so the callback appends to it and
     * notifies rather than replacing it; data1 is used the same way for the pharmacist grid.
     */
    List<DrugsSto> data = new ArrayList<DrugsSto>();//门店数据
    List<DrugsPha> data1 = new ArrayList<DrugsPha>();//药师数据
    String yp_vsun_drug_id;//远程药品id
    String yp_drugstore_drug_id;//实体店药品id
    /**
     * Holds whichever id the successful response carried, yp_vsun_drug_id or yp_drugstore_drug_id;
     * stays empty until then and is what the instructions screen receives.
     */
    String drug_id = "";
    String yp_drugstore_id; //实体店id
    /**
     * getData overwrites this with the "vsun_drug_id" intent extra, and both requests send it; it
     * is null when the extra is absent.
     */
    String vsun_drug_id = "";
    String drugstore_drug_id = ""; //实体店，药品id
    String latitude = "";
    String longitude = "";
    @ViewInject(R.id.tv_doc_or_store)
    TextView tv_doc_or_store;

    private ImageUtils imageUtils;
    String client_key;//令牌

    String mContents;//标题内容

    String pack_pic;//图片

    String drug_name;//药品名称：通用名[剂量][单位]

    String specification;//药品包装规格

    String manufacturer;//生产商

    String drug_category;//类别（字典表）

    String drug_type;//药品类别（字典表）

    String indications;//主治

    String price;//价格

    @ViewInject(R.id.tv_drug_instruct)
    TextView tv_drug_instruct;//药品说明书按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before init(), which sets visibility on the injected views; without
        // it those fields would still be null.
        ViewUtils.inject(this);
        BaseApplication.aList.add(this);
        init();
    }

    @OnClick({R.id.tv_vsun_reback, R.id.tv_vsun_consult_doc, R.id.tv_doc_or_more,
            R.id.tv_drug_reback, R.id.tv_drug_consult_doc, R.id.tv_drug_into, R.id.tv_drug_instruct})
    public void onclick(View view) {

        // Each back button shares one handler, and so does each consult button; the remaining
        // cases read values filled in by the network callbacks.
        switch (view.getId()) {
            case R.id.tv_vsun_reback:
            case R.id.tv_drug_reback://远程、实体店返回
                BaseApplication.reBackFirst();
                break;
            case R.id.tv_vsun_consult_doc:
            case R.id.tv_drug_consult_doc:// 跳转到咨询医生界面
                Intent intent1 = new Intent(context, QuickQuestionActivity.class);
                intent1.putExtra("question", "");
                startActivity(intent1);
                break;
            case R.id.tv_drug_into://跳转到实体店 店详情
                // yp_drugstore_id is only set by callBack2, so in remote mode, or before the
                // store-drug response, this passes null.
                String drugstore_id = yp_drugstore_id;
                Intent intent3 = new Intent(context, DrugStoreDetailActivity.class);
                intent3.putExtra("drugstore_id", drugstore_id);
                intent3.putExtra("vsun_type", "");
                startActivity(intent3);
                break;
            case R.id.tv_doc_or_more:
                // DRUG_TYPE is read at tap time, so a value changed in onActivityResult takes
                // effect here. In store mode the pharmacist list opens only once a drugstore id
                // has arrived; otherwise the tap does nothing.
                if (Constant.DRUG_TYPE.equals("2")) {
                    Intent fintent = new Intent(context, FindDrugStoreActivity.class);
                    startActivity(fintent);
                } else {
                    Intent pintent = new Intent(this, PharmacistListActivity.class);
                    if (!TextUtils.isEmpty(yp_drugstore_id)) {
                        pintent.putExtra("drugstore_id", yp_drugstore_id);
                        startActivity(pintent);
                    }
                }
                break;
            case R.id.tv_drug_instruct://说明书
                Intent intent = new Intent(context, DrugWebActivity.class);
                intent.putExtra("drug_id", drug_id);
                intent.putExtra("drug_name", drug_name);
                startActivity(intent);
                break;
        }
    }

    private void init() {
        httpUtils = new HttpUtils();
        getData();
        // context is assigned before either request is sent, because both callbacks and the item
        // listeners use it; getData does not need it, as it passes the activity directly.
        context = this;

        imageUtils = new ImageUtils(context);
        // The branch fixes the mode for this screen's life: which layout and list are visible,
        // which adapter exists and which single request is sent. The other mode's adapter field
        // stays null.
        if (Constant.DRUG_TYPE.equals("2")) {//远程面对面，，解析门店数据
            BaseApplication.mInstance.locationCity();//定位
            layout_vsun.setVisibility(View.VISIBLE);
            layout_drug.setVisibility(View.GONE);
            vsun_list.setVisibility(View.VISIBLE);
            store_gird.setVisibility(View.GONE);
            tv_doc_or_store.setText(R.string.nearby_drugstore);//附近门店

            adapter = new VsunDrugstoreAdapter(context, data);
            vsun_list.setAdapter(adapter);

            vsun_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, DrugStoreDetailActivity.class);
                    // The position indexes the adapter's list, the same list callBack fills.
                    // Request code 1 is what onActivityResult checks for.
                    intent.putExtra("drugstore_id", adapter.list.get(position).getYp_drugstore_id());
                    intent.putExtra("vsun_type", "2");
                    startActivityForResult(intent, 1);
                }
            });
            getVsunDrugList();//接口1，调用

        } else {//实体店，解析药师数据
            layout_vsun.setVisibility(View.GONE);
            layout_drug.setVisibility(View.VISIBLE);
            vsun_list.setVisibility(View.GONE);
            store_gird.setVisibility(View.VISIBLE);
            tv_doc_or_store.setText(R.string.drug_doc_consult);//在线请教医生

            adapter1 = new DrugsPhaAdapter(context, data1);
            store_gird.setAdapter(adapter1);
            store_gird.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(DrugDetailsActivity.this, PharmacistDetailActivity.class);
                    // The pharmacist id is trimmed before it is passed on, so stray surrounding
                    // spaces from the response do not reach the detail screen.
                    intent.putExtra("pharmacist_id", adapter1.list.get(position).getYp_pharmacist_id().trim());//药师id
                    startActivity(intent);
                }
            });
            getStroreDrugList();//接口2,调用

        }
    }

    /**
     * 获取传值信息
     */
    private void getData() {
        client_key = "YOUR_CLIENT_KEY";//令牌
        // This id is sent by both requests, whichever mode init picks.
        vsun_drug_id = getIntent().getStringExtra("vsun_drug_id");

        // Coordinates come from the cached "CalreTo" preferences, not from the locationCity()
        // call in init(), which starts afterwards. A first visit can therefore send empty or stale
        // values.
        longitude = FDSharedPreferencesUtil.get(DrugDetailsActivity.this, "CalreTo", Constant.LonGitude);
        latitude = FDSharedPreferencesUtil.get(DrugDetailsActivity.this, "CalreTo", Constant.LatiTude);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the store detail opened with request code 1 updates the
        // shared DRUG_TYPE. The current layout is not rebuilt; only later reads, such as the
        // tv_doc_or_more handler and screens opened afterwards, see the new value.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Constant.DRUG_TYPE = data.getStringExtra("type");//2远程
        }
    }

    //POST 请求根据实体药品查询所有药师列表
    private void getStroreDrugList() {
        // The id from the intent extra is sent under the drugstore_drug_id key; the response is
        // handled by callBack2.
        RequestParams params = new RequestParams();
        params.addBodyParameter("client_key", client_key);
        params.addBodyParameter("drugstore_drug_id", vsun_drug_id);//(String)、实体店药品id
        httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.getDrugstoreDrugDetail, params, callBack2);
    }

    //POST 请求根据远程药品和地址查询所有门店列表
    private void getVsunDrugList() {
        // Sends the drug id with the coordinates cached in getData; the response is handled by
        // callBack.
        RequestParams params = new RequestParams();
        params.addBodyParameter("client_key", client_key);
        params.addBodyParameter("vsun_drug_id", vsun_drug_id);//(String),远程药品id
        params.addBodyParameter("longitude", longitude);//  经度
        params.addBodyParameter("latitude", latitude);//     纬度
        httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.getVsunDrugDetail, params, callBack);
    }

    /**
     * Handles the remote-drug response: on success it fills the header, records drug_id and
     * appends nearby stores; on any error state it hides the instructions button.
     */
    private final RequestCallBack<String> callBack = new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> info) {
            String result = info.result;
            LogUtils.d(result);
            JSONObject jsonObject = JSON.parseObject(result);
            String state = jsonObject.getString("state");
            // The state is matched by substring. "10001" passes, "-10001" contains the code but
            // fails the second test and falls to the next branch, and "-10002" fails the first
            // test.
            if (state.contains("10001") && !state.contains("-10001")) {
                try {
                    tv_drug_instruct.setVisibility(View.VISIBLE);
                    // "list" holds a single object, not an array; it is read back as text and
                    // parsed again as an object.
                    JSONObject mJsonObject = JSON.parseObject(jsonObject.getString("list").toString());
                    getDrugsJsonString(mJsonObject);//设置药品数据

                    yp_vsun_drug_id = mJsonObject.getString("yp_vsun_drug_id");
                    drug_id = yp_vsun_drug_id;

                    // Stores are appended, never cleared, so each successful response adds rows to
                    // those already shown.
                    List<DrugsSto> drList = JSON.parseArray(mJsonObject.getString("Loca_drugstore_list"), DrugsSto.class);
                    if (drList.size() > 0) {
                        data.addAll(drList);
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    // Any parse or view failure here is only printed. Fields set before the
                    // failure, and the visible instructions button, keep their values.
                    e.printStackTrace();
                }

            } else if ("-10001".equals(state)) {
                LogUtils.d("参数不完整");
                tv_drug_instruct.setVisibility(View.GONE);
            } else if ("-10002".equals(state)) {
                tv_drug_instruct.setVisibility(View.GONE);
                LogUtils.d("令牌验证失败");
            } else if ("-10003".equals(state)) {
                tv_drug_instruct.setVisibility(View.GONE);
                FDToastUtil.show(context, "没有数据");
                LogUtils.d("读取所有电子报告数据失败");
            } else {
                tv_drug_instruct.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(HttpException exception, String msg) {
            // A transport failure only shows a toast; the instructions button and lists are left
            // as they were.
            FDToastUtil.show(context, "没有网络，请稍后重试");
        }
    };

    //实体药品返回
    private final RequestCallBack<String> callBack2 = new RequestCallBack<String>() {

        @Override
        public void onSuccess(ResponseInfo<String> info) {
            // Same state handling as callBack, but it also stores yp_drugstore_id, which enables
            // the store-detail and pharmacist-list buttons, and it fills the pharmacist grid.
            String result = info.result;
            LogUtils.d(result);
            JSONObject jsonObject = JSON.parseObject(result);
            String state = jsonObject.getString("state");
            if (state.contains("10001") && !state.contains("-10001")) {
                try {
                    tv_drug_instruct.setVisibility(View.VISIBLE);
                    JSONObject mJsonObject = JSON.parseObject(jsonObject.getString("list").toString());
                    getDrugsJsonString(mJsonObject);//设置药品数据

                    yp_drugstore_drug_id = mJsonObject.getString("yp_drugstore_drug_id");
                    drug_id = yp_drugstore_drug_id;
                    yp_drugstore_id = mJsonObject.getString("yp_drugstore_id");

                    // Pharmacists are appended to data1 without clearing, so repeated successful
                    // responses accumulate rows.
                    List<DrugsPha> drList = JSON.parseArray(mJsonObject.getString("pharmacist_list"), DrugsPha.class);
                    if (drList.size() > 0) {
                        data1.addAll(drList);
                        adapter1.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("-10001".equals(state)) {
                LogUtils.d("参数不完整");
                tv_drug_instruct.setVisibility(View.GONE);
            } else if ("-10002".equals(state)) {
                LogUtils.d("令牌验证失败");
                tv_drug_instruct.setVisibility(View.GONE);
            } else if ("-10003".equals(state)) {
                FDToastUtil.show(context, "没有数据");
                LogUtils.d("读取所有电子报告数据失败");
                tv_drug_instruct.setVisibility(View.GONE);
            } else {
                tv_drug_instruct.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(HttpException exception, String msg) {
            FDToastUtil.show(context, "没有网络，请稍后重试");
        }
    };

    /**
     * Copies the shared drug fields from the response object into fields and views; both callbacks
     * call it before reading their mode-specific ids.
     */
    private void getDrugsJsonString(JSONObject mJsonObject) {
        pack_pic = mJsonObject.getString("pack_pic");//图片
        drug_name = mJsonObject.getString("drug_name");//药品名称：通用名[剂量][单位]
        specification = mJsonObject.getString("specification");//药品包装规格
        manufacturer = mJsonObject.getString("manufacturer");//生产商
        drug_category = mJsonObject.getString("drug_category");//1处方药；其他OTC
        drug_type = mJsonObject.getString("drug_type");//3中成药；4西药；5中药
        indications = mJsonObject.getString("indications");//药品简介
        price = mJsonObject.getString("price");//价格

        imageUtils.displayImage(pack_pic, iv_pic);

        // equals is called on the field, so a missing drug_category throws, and the caller's catch
        // stops the remaining updates.
        if (drug_category.equals("1")) {
            iv_category.setImageResource(R.drawable.icon_yp_cfy);
        } else {
            iv_category.setImageResource(R.drawable.icon_yp_otc);
        }
        // A drug_type other than 3, 4 or 5 sets no image, leaving iv_type as the layout defined
        // it.
        if (drug_type.equals("3")) {
            iv_type.setImageResource(R.drawable.icon_yp_zcy);
        } else if (drug_type.equals("4")) {
            iv_type.setImageResource(R.drawable.icon_yp_xy);
        } else if (drug_type.equals("5")) {
            iv_type.setImageResource(R.drawable.icon_yp_zy);
        }

        // Joins name, specification and maker with tabs, for example "Name\t10 tablets\tMaker".
        mContents = drug_name + "\t" + specification + "\t" + manufacturer;

        tv_cotent.setText(mContents);//设置标题文字
        tv_price.setText(price);//价格
        tv_detail.setText(indications);//药品简介
    }

    @Override
    protected void onResume() {
        // The title is reapplied on every resume, including a return from screens this activity
        // opens.
        super.onResume();
        BaseApplication.mInstance.setPublicTitle(this, R.string.drug_details);
    }
}

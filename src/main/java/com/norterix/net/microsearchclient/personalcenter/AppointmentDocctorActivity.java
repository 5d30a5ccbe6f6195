/*
 * Shows the signed-in member's appointments as a list that pages from the server, 20 rows per
 * page. getOrderInfor posts the page index and the credentials saved in preferences through
 * NetManagement, and the reply reaches handler as message 2002. The first reply supplies the list
 * the adapter is built on. Replies that follow a load-more, flagged by lodaNum, are appended into
 * that same list. Pull-to-refresh is off, so paging forward is the only way to fetch more.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.AppointmentDoctorAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的预约列表
 */
public class AppointmentDocctorActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener {
    XListView listView;
    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
    AppointmentDoctorAdapter myOrderAdapter;
    ImageView text;
    int total_page;
    /**
     * Created during construction on the main thread, so NetManagement replies are handled there
     * and can touch the views directly.
     */
    Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
            // The load-more indicator is stopped for every message, whatever its what code or
            // state.
            listView.stopLoadMore();
            switch (msg.what) {
                case 2002:
                    if ("10001".equals(StringUtil.getValues("" + res.get("state")))) {
                        try {
                            // The value must already be an Integer in the map; any other type
                            // makes the cast throw, and the catch skips the rest of the update.
                            total_page = (Integer) res.get("total_page");
                            ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res
                                    .get("list");
                            // During load-more the new rows are appended one by one into
                            // arrayList, which is the object the adapter was given, so
                            // notifyDataSetChanged shows them without a new adapter.
                            if (lodaNum) {
                                for (int i = 0; i < list.size(); i++) {
                                    HashMap<String, Object> hashMap = list.get(i);
                                    arrayList.add(hashMap);
                                }
                                lodaNum = false;
                            } else {
                                // On the first load the server list becomes arrayList, or an empty
                                // list when it is null, and the adapter is built once around it.
                                arrayList = list == null ? new ArrayList<HashMap<String, Object>>() : list;
                                if (myOrderAdapter == null) {
                                    myOrderAdapter = new AppointmentDoctorAdapter(
                                            AppointmentDocctorActivity.this, arrayList);
                                    listView.setAdapter(myOrderAdapter);
                                }
                            }
                            // When the total row count is below 20, e.g. 12, there cannot be
                            // another full page, so load-more is turned off.
                            if (arrayList.size() < Integer.valueOf(20)) {
                                listView.setPullLoadEnable(false);
                            }
                            // The no-data toast appears only when no row has arrived at all.
                            if (arrayList.size() <= 0) {
                                FDToastUtil.show(AppointmentDocctorActivity.this, R.string.no_data);
                            }
                            myOrderAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("-10001".equals(StringUtil.getValues("" + res.get("state")))) {
                    } else if ("-10002".equals(StringUtil.getValues("" + res.get("state")))) {
                        // State -10002 tells the user to log in again and opens LoginActivity over
                        // this screen.
                        FDToastUtil.show(AppointmentDocctorActivity.this, R.string.relogin);
                        Intent intent = new Intent(AppointmentDocctorActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else if ("-10004".equals(StringUtil.getValues("" + res.get("state")))) {
                        // State -10004 only shows the server-unavailable toast.
                        FDToastUtil.show(AppointmentDocctorActivity.this, R.string.server_not_available);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.listActivity.add(this);
        setContentView(R.layout.activity_myorder);

        initView();
        getOrderInfor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication application = (BaseApplication) getApplication();
        application.setPublicTitle(this, "我的预约");
    }

    public void initView() {
        listView = (XListView) findViewById(R.id.myorder_inputsearch);
        listView.setXListViewListener(this);
        // Refresh is disabled, matching the empty onRefresh, and load-more starts out enabled.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
    }

    /**
     * The page index is zero-based as sent: the first request asks for page 0. count_per_page
     * matches the 20-row threshold in the handler.
     */
    int page = 0;
    String count_per_page = "20";

    public void getOrderInfor() {
        String p_page = page + "";
        // The token and member id are read from the "CalreTo" preferences on every call, so each
        // request carries the latest saved values.
        String device_id = FDOtherUtil.getUUID(this);
        String[] keys = new String[]{"client_key", "device_id", "token",
                "member_id", "page", "count_per_page"};
        String[] values = new String[]{"CLIENT_KEY_PLACEHOLDER", device_id, FDSharedPreferencesUtil.get(this, "CalreTo", "tokens"), FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"), p_page, count_per_page};
        // The call returns at once, and the reply arrives later in handler, where only what 2002
        // is processed.
        NetManagement.getNetManagement(this).getJson(handler, keys, values, Interfaces.get_my_order_list, null);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * True while a load-more reply is awaited, so that reply is appended instead of replacing the
     * list. The handler resets it after appending.
     */
    boolean lodaNum = false;

    @Override
    public void onLoadMore() {
        // total_page stays 0 until a successful reply sets it, so load-more does nothing before
        // the first page arrives.
        if (total_page != 0) {
            lodaNum = true;
            page++;
            getOrderInfor();
            // page is compared after the increment. With total_page 3, the third load-more sets
            // page to 3, sends that request, then shows the toast and disables load-more.
            if (total_page == page) {
                FDToastUtil.show(this, "全部加载完毕!");
                listView.setPullLoadEnable(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}

/*
 * Shows the doctors the user follows, paged from the server 20 at a time with 1-based page
 * numbers. Each request rereads the credentials, sets loading and sends the page through
 * NetManagement. mhandler appends rows, enables load-more while more pages remain and saves a
 * refresh timestamp. Refresh clears the list and goes back to page 1, and load-more moves forward
 * one page. The handler undoes that step when the reply is not usable. Tapping a row opens that
 * doctor's detail screen.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.AttentionDoctorAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 关注的医生列表
 */
public class AttentionDoctorActivity extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xlv_attention_doctor;
    private AttentionDoctorAdapter adapter;
    /**
     * Final and shared with the adapter, so it is only cleared or appended to and never replaced;
     * otherwise the adapter would keep showing the old list.
     */
    private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    /**
     * Page numbers start at 1. onRefresh resets this value, onLoadMore raises it and the handler
     * lowers it again on failure.
     */
    private int current_page = 1;
    private final int page_number = 20;
    private String device_id, token, user_id;
    private int total_page;
    /**
     * True from the moment a request is sent until mhandler handles any reply other than 2001.
     * While it is set, refresh and load-more return early.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.listActivity.add(this);
        setContentView(R.layout.attention_doctor_list_activity);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication application = (BaseApplication) getApplication();
        application.setPublicTitle(this, R.string.attention_doctor);
    }

    private void initView() {
        xlv_attention_doctor = (XListView) findViewById(R.id.xlv_attention_doctor);
        xlv_attention_doctor.setXListViewListener(this);
        xlv_attention_doctor.setOnItemClickListener(this);
        xlv_attention_doctor.setPullRefreshEnable(true);
        xlv_attention_doctor.setPullLoadEnable(false);

        // The adapter is attached before the first request, so replies only need to fill the list
        // and notify.
        adapter = new AttentionDoctorAdapter(AttentionDoctorActivity.this, list);
        xlv_attention_doctor.setAdapter(adapter);

        getUserAttentionDoctorList();
    }

    private void getUserAttentionDoctorList() {
        // Reloads the device id, token and user id before every request, so a token saved after
        // login is picked up.
        getData();
        String[] keys = new String[]{"client_key", "device_id", "token", "user_id",
                "current_page", "page_number"};
        String[] values = new String[]{"CLIENT_KEY_PLACEHOLDER", device_id, token, user_id,
                current_page + "", page_number + ""};
        loading = true;
        NetManagement.getNetManagement(AttentionDoctorActivity.this).getJson(mhandler, keys, values,
                Interfaces.getUserAttentionDoctorList, null);
    }

    private void getData() {
        device_id = FDOtherUtil.getUUID(this);
        token = FDSharedPreferencesUtil.get(AttentionDoctorActivity.this, "CalreTo",
                "tokens");
        user_id = FDSharedPreferencesUtil.get(AttentionDoctorActivity.this,
                "CalreTo", "member_ids");
    }

    @Override
    public void onRefresh() {
        // The label shows the time saved by the handler after the last successful non-empty load.
        String client_update = FDSharedPreferencesUtil.get(AttentionDoctorActivity.this,
                "CalreTo", "attention_doctor_update");
        xlv_attention_doctor.setRefreshTime(client_update);
        // A pull during a running request only updates the label. The indicators are then stopped
        // when that request's reply arrives.
        if (loading) {
            return;
        }
        xlv_attention_doctor.stopLoadMore();
        xlv_attention_doctor.stopRefresh();
        // The page is reset and the list is cleared before the request, so the reply fills the
        // list from scratch.
        current_page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getUserAttentionDoctorList();
    }

    @Override
    public void onLoadMore() {
        if (loading) {
            return;
        }
        // The page is raised before the request is sent. If the reply is not loaded, the handler
        // sets it back.
        current_page = current_page + 1;
        getUserAttentionDoctorList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("doc_type", "1");
            // The list index is position minus one. Any position with no matching row, including
            // 0, throws, and the catch swallows it so nothing opens.
            map.put("doc_id", DataUtils.getString(list.get(position - 1), "doctor_id").toString().trim());
            map.put("doc_name", DataUtils.getString(list.get(position - 1), "doc_name").toString().trim());
            Intent intents = new Intent(AttentionDoctorActivity.this, DoctorInformationActivity.class);
            // doc_type "1", the doctor id and the doctor name are packed by AppDataUtil.loadDetail
            // and passed as the "detail" extra.
            intents.putExtra("detail", AppDataUtil.loadDetail(map));
            startActivity(intents);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Handler mhandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
            // Both indicators are stopped for every message, before the what code is checked.
            xlv_attention_doctor.stopLoadMore();
            xlv_attention_doctor.stopRefresh();
            // A 2001 message returns here, so loading stays true and current_page is not rolled
            // back.
            if (msg.what == 2001) {
                return;
            }
            loading = false;
            boolean loaded = false;
            switch (msg.what) {
                case 2002:
                    if ("10001".equals(StringUtil.getValues("" + res.get("state")))) {
                        try {
                            // total_page arrives as text and is parsed. A value that does not
                            // parse throws, leaving loaded false, so the page is rolled back.
                            total_page = Integer.parseInt(DataUtils.getString(res, "total_page").toString()
                                    .trim());
                            ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res
                                    .get("list");
                            // Load-more stays enabled only while pages remain. With total_page 3
                            // it is on at current_page 2 and off at current_page 3.
                            if (total_page > current_page) {
                                xlv_attention_doctor.setPullLoadEnable(true);
                            } else {
                                xlv_attention_doctor.setPullLoadEnable(false);
                            }
                            // A null list adds nothing and does not record a refresh time, but the
                            // page still counts as loaded.
                            if (hashMaps != null && !"".equals(hashMaps)) {
                                list.addAll(hashMaps);
                                adapter.notifyDataSetChanged();
                                // 刷新时间
                                Date date = new Date();
                                // The timestamp uses only month, day and time, since it is shown
                                // as the last refresh time by onRefresh.
                                final SimpleDateFormat fm = new SimpleDateFormat("MM-dd HH:mm:ss");
                                String update = fm.format(date);
                                FDSharedPreferencesUtil.save(AttentionDoctorActivity.this,
                                        "CalreTo", "attention_doctor_update", update);
                            }
                            loaded = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("-10001".equals(StringUtil.getValues("" + res.get("state")))) {
                    } else if ("-10002".equals(StringUtil.getValues("" + res.get("state")))) {
                        // State -10002 opens LoginActivity with no toast.
                        startActivity(new Intent(AttentionDoctorActivity.this, LoginActivity.class));
                    } else if ("-10004".equals(StringUtil.getValues("" + res.get("state")))) {
                        FDToastUtil.show(AttentionDoctorActivity.this, R.string.server_error);
                    }
                    break;
                default:
                    break;
            }
            // Undoes the step made by onLoadMore when the reply was not a usable success. For
            // example, page 3 that fails goes back to 2, and page 1 is never lowered.
            if (!loaded && current_page > 1) {
                current_page = current_page - 1;
            }
        }
    };
}

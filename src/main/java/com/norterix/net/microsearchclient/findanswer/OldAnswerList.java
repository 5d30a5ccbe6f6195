/*
 * Lists earlier questions related to a subject and a message text, fetched page by page from the
 * searchreply endpoint into an XListView. onCreate loads page 0. Pull-to-refresh resets to page 0
 * and replaces the rows, while load-more advances page and appends, with tag telling dataHandler
 * which of the two is in progress. dataHandler enables load-more only while pages remain and
 * undoes a page advance that did not succeed. Tapping a row opens DetailReplyListActivity with
 * that question's fields.
 */
package com.norterix.net.microsearchclient.findanswer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.calreto.tools.LogUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.OldAnswerAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class OldAnswerList extends Activity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private XListView remind_lv;

    private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    OldAnswerAdapter ansAdapter;
    Intent intent;

    private String member_id;
    private String client_key;
    private String device_id;
    private String token;
    private String count_per_page;
    private int limit_begin;
    /**
     * Zero-based page index. Together with count_per_page it sets the limit_begin offset sent with
     * each request.
     */
    private int page = 0;
    private int total_page = 1;
    private final static String TAG = OldAnswerList.class.getName();
    private String question_id;
    String subject_id;

    private String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.listActivity.add(this);
        setContentView(R.layout.activity_old_answer_list);
        intent = getIntent();
        question_id = intent.getStringExtra("question_id");
        subject_id = intent.getStringExtra("subject_id");
        message = intent.getStringExtra("message");
        ansAdapter = new OldAnswerAdapter(this, list);
        remind_lv = (XListView) findViewById(R.id.ans_lv11);
        // Load-more starts disabled and is enabled by dataHandler once the server's total_page
        // shows more pages.
        remind_lv.setPullLoadEnable(false);
        remind_lv.setPullRefreshEnable(true);
        remind_lv.setXListViewListener(this);
        remind_lv.setAdapter(ansAdapter);
        remind_lv.setVerticalScrollBarEnabled(false);
        remind_lv.setCacheColorHint(0);
        // The first load passes a loading message, while refresh and load-more pass null.
        loadData("请稍后。。");
        remind_lv.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 自定义title
        BaseApplication ba = (BaseApplication) getApplication();
        ba.setPublicTitle(this, "相关提问");
    }

    public void loadData(String loadingMessage) {
        String[] apiKeys = new String[]{"client_key", "device_id", "token",
                "member_id", "message", "subject_id", "page",
                "count_per_page", "limit_begin"};
        // getData must run before the values array is built, because it recomputes limit_begin
        // from the current page.
        getData();
        String[] apiValues = new String[]{client_key, device_id, token,
                member_id, message, subject_id, page + "",
                count_per_page + "", limit_begin + ""};
        NetManagement.getNetManagement(this).getJson(dataHandler, apiKeys,
                apiValues, Interfaces.searchreply, loadingMessage);
    }

    private void getData() {
        client_key = "CLIENT_KEY_PLACEHOLDER";
        device_id = FDOtherUtil.getUUID(OldAnswerList.this);
        member_id = ((String) FDSharedPreferencesUtil.get(OldAnswerList.this,
                "CalreTo", "member_ids"));
        token = ((String) FDSharedPreferencesUtil.get(OldAnswerList.this,
                "CalreTo", "tokens"));
        count_per_page = "20";
        // The offset is page times the page size of 20; for example, page 2 starts at row 40.
        limit_begin = page * Integer.parseInt(count_per_page);
    }

    private final Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    // Both indicators are stopped before any checks, so neither is left running
                    // even when the state is empty and the method returns early.
                    OldAnswerList.this.remind_lv.stopLoadMore();
                    OldAnswerList.this.remind_lv.stopRefresh();
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> allJson = (HashMap<String, Object>) msg.obj;
                    String state = allJson.get("state").toString();
                    if ("".equals(state))
                        return;
                    if (state.contains("10001") && !state.contains("-10001")) {
                        // total_page must come back as an Integer, or the cast fails.
                        total_page = ((Integer) allJson.get("total_page"));
                        // With total_page 3, page 1 keeps load-more on because 2 > 1, while page 2
                        // turns it off because 2 > 2 is false.
                        if (total_page - 1 > page) {
                            remind_lv.setPullLoadEnable(true);
                        } else {
                            remind_lv.setPullLoadEnable(false);
                        }

                        ArrayList<HashMap<String, Object>> data_list = (ArrayList) allJson
                                .get("searchreply");
                        // An empty result shows a toast and leaves the existing rows in place,
                        // even on refresh, because the clear below is never reached.
                        if (data_list == null || data_list.isEmpty()) {
                            LogUtils.d(TAG, "no replies found");
                            FDToastUtil.show(OldAnswerList.this, "暂无相关提问");
                            break;
                        }

                        if (tag.equals("0")) {
                            list.clear();
                            ansAdapter.notifyDataSetChanged();
                        }
                        list.addAll(data_list);
                        ansAdapter.notifyDataSetChanged();
                    } else {
                        // Stepping page back means the next load-more asks for the same page
                        // again.
                        if (tag.equals("1")) page--;
                        if (state.equals("-10001")) {
                            Log.d("ww", "参数不完整");
                        } else if (state.equals("-10002")) {
                            FDToastUtil.show(OldAnswerList.this, R.string.relogin);
                            // 过期重新登录;
                            startActivity(new Intent(OldAnswerList.this,
                                    LoginActivity.class));
                            // Unlike the other failure states, an expired login also closes this
                            // screen after opening LoginActivity.
                            OldAnswerList.this.finish();
                        } else if (state.equals("-10003")) {
                            Log.d("ww", "系统错误，请稍后重试！");
                        }
                    }
                    break;
                case 2003:
                    // For what 2003 only the load-more indicator is stopped and a load-more page
                    // advance is undone; the refresh indicator is not stopped here.
                    remind_lv.stopLoadMore();
                    if (tag.equals("1")) page--;
                    break;
            }
        }
    };

    /**
     * "0" means the next successful reply replaces the rows, and "1" means it is appended.
     * onRefresh and onLoadMore set it before each request.
     */
    String tag = "0";

    @Override
    public void onRefresh() {
        remind_lv.setRefreshTime(DateUtil.getRefreshTime());
        // Refresh always restarts at page 0 in replace mode, however far load-more has gone.
        page = 0;
        tag = "0";
        loadData(null);
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request and is rolled back if that request fails.
        page++;
        tag = "1";
        loadData(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tapped position is shifted down by one before indexing list, so position 1 opens
        // list index 0.
        int pos = position - 1;
        intent = new Intent(OldAnswerList.this, DetailReplyListActivity.class);
        HashMap<String, Object> item = list.get(pos);
        intent.putExtra("message", DataUtils.getString(item, "question_content"));
        intent.putExtra("quest_id",
                DataUtils.getString(item, "question_id"));
        // These put the same message and quest_id keys again, replacing the DataUtils values with
        // trimmed toString results. Each toString below throws if its key is missing from the row.
        intent.putExtra("message", list.get(pos).get("question_content")
                .toString().trim());
        intent.putExtra("quest_id", list.get(pos).get("question_id").toString()
                .trim());
        intent.putExtra("portrait_thumb", list.get(pos).get("head_thumb")
                .toString().trim());
        intent.putExtra("user_name", list.get(pos).get("nickname").toString()
                .trim());
        intent.putExtra("question_time",
                list.get(pos).get("question_time").toString().trim());
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

}

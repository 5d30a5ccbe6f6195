/*
 * Shows the daily task screen: init binds the views and attaches an adapter over an empty list,
 * then loadData sends two independent POST requests carrying the same four parameters. The wallet
 * response fills the gold balance, today's gold and the grade; the task-list response passes its
 * "list" to the adapter. Each response is used only when its "state" reads "10001". The responses
 * may arrive in either order because each writes to different views. The title is set in onResume,
 * so it is applied again each time the screen resumes.
 */
package com.norterix.net.microsearchclient.wealthsystem;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.view.XGridView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class EveryDayTaskActivity extends Activity {

    private ScrollView sv_every_task;
    private XGridView xgv_every_day_task;
    private ArrayList<HashMap<String, Object>> result;
    private EveryDayTaskAdapter mEveryDayTaskAdapter;
    private TextView tv_vusnbi_num, tv_vusnbi, tv_vusn_level;

    private String client_key;
    private String device_id;
    private String token;
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everyday_task);
        // init must run first, because the response callbacks write to the views and the adapter
        // that init assigns.
        init();
        loadData();
    }

    /**
     * token and user_id come from the "CalreTo" preferences and are sent with every request
     * below.
     */
    private void getParamsData() {
        client_key = "YOUR_CLIENT_KEY";
        device_id = FDOtherUtil.getUUID(this);
        token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
        user_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
    }

    private void loadData() {
        // The parameters are read again on each call, so the token and user id stored at that
        // moment are the ones sent.
        getParamsData();
        OkHttpUtils.post().url(Interfaces.VSUN_WALLET_INDEX)
                .addParams("client_key", client_key)
                .addParams("device_id", device_id)
                .addParams("token", token)
                .addParams("user_id", user_id)
                .build().execute(new StringCallback() {
            // A failed wallet request shows no message and leaves the text views as the layout set
            // them.
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String result) {
                if (!TextUtils.isEmpty(result)) {
                    FDJsonUtil fdJsonUtil = new FDJsonUtil();
                    HashMap<String, Object> res = (HashMap<String, Object>) fdJsonUtil.parseJson(result);
                    // Comparing through toString keeps the check independent of the Java type the
                    // parser returns; any other state leaves the views unchanged.
                    if (res.get("state") != null && "10001".equals(res.get("state").toString())) {
                        String vsun_gold = DataUtils.getString(res, "vsun_gold");
                        String grade = DataUtils.getString(res, "grade");
                        String today_gold = DataUtils.getString(res, "today_gold");
                        tv_vusnbi_num.setText(vsun_gold);
                        // The labels read "collected today" before today's gold and "level" before
                        // the grade.
                        tv_vusnbi.setText("今日已领 " + today_gold);
                        tv_vusn_level.setText("等级 " + grade);
                    }
                }
            }
        });
        OkHttpUtils.post().url(Interfaces.GET_DAILY_TASK_LIST)
                .addParams("client_key", client_key)
                .addParams("device_id", device_id)
                .addParams("token", token)
                .addParams("user_id", user_id)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                FDToastUtil.show(EveryDayTaskActivity.this, "读取任务列表失败");
            }

            @Override
            public void onResponse(String result) {
                FDJsonUtil fdJsonUtil = new FDJsonUtil();
                HashMap<String, Object> res = (HashMap<String, Object>) fdJsonUtil.parseJson(result);
                if (res.get("state") != null && "10001".equals(res.get("state").toString())) {
                    // setData ignores a null or empty list, so a missing or empty "list" keeps the
                    // grid's previous rows.
                    ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res.get("list");
                    mEveryDayTaskAdapter.setData(list);
                }
            }
        });
    }

    private void init() {
        sv_every_task = (ScrollView) findViewById(R.id.sv_every_task);
        // Starts the screen scrolled to the top.
        sv_every_task.smoothScrollTo(0, 0);
        xgv_every_day_task = (XGridView) findViewById(R.id.xgv_every_day_task);
        tv_vusnbi_num = (TextView) findViewById(R.id.tv_vusnbi_num);
        tv_vusnbi = (TextView) findViewById(R.id.tv_vusnbi);
        tv_vusn_level = (TextView) findViewById(R.id.tv_vusn_level);


        // The grid shows nothing until the task-list response supplies data.
        result = new ArrayList<>();
        mEveryDayTaskAdapter = new EveryDayTaskAdapter(this, result);
        xgv_every_day_task.setAdapter(mEveryDayTaskAdapter);
        // Spacing scales with the screen width: at 1080 px, 1080 × 0.064 = 69.12 truncates to 69
        // px horizontally, and 1080 × 0.08 = 86.4 truncates to 86 px vertically.
        xgv_every_day_task.setHorizontalSpacing((int) (PixelUtil.screen_width_px(this) * 0.064));
        xgv_every_day_task.setVerticalSpacing((int) (PixelUtil.screen_width_px(this) * 0.08));
        // A fully transparent drawable removes the grid's default press highlight.
        xgv_every_day_task.setSelector(new ColorDrawable(0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title reads "Daily tasks".
        BaseApplication.getInstance().setPublicTitle(this, "每日任务");
    }
}

/*
 * Submits the user's question with its subject to the question service, then lists the doctors or
 * hospitals it was sent to, with pull-to-refresh paging. Every request goes through NetManagement
 * with searchHandler as the callback. A successful reply fills the shared list, rebuilds the
 * adapter that matches the reply's type, and starts two background threads: one counts up the
 * recipients in tv_number, the other draws ten alternating progress bars, both spread over roughly
 * total milliseconds. A receiver registered in onResume stores each incoming answer in data and,
 * while new_answer is "0", opens a dialog whose yes button leads to the answer details. The tag,
 * page and numberChange values set by the three request methods decide whether a reply replaces or
 * extends the list and whether the count-up runs.
 */
package com.norterix.net.microsearchclient.findanswer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.BitmapUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.SendDoctorAdapter;
import com.norterix.net.microsearchclient.adapter.SendHospitalAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.hospital.HospitalDetailActivity;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.Tools;
import com.norterix.net.microsearchclient.view.pulltorefresh.PullToRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 发放问题到医生或者医院
 */
public class WaitAnswer extends Activity implements View.OnClickListener,
        com.norterix.net.microsearchclient.view.pulltorefresh.PullToRefreshLayout.OnRefreshListener {
    String client_key, token, device_id, hospital_name, hospital_logo, doc_id;
    /**
     * Filled by getLoad from preferences just before each request is built.
     */
    private String member_id;
    TextView tv_number;
    /**
     * Current step of the count-up; the getnumber thread writes it and handler2 reads it on the UI
     * thread when each message is handled.
     */
    int count_down;
    private ImageView iv_back_public_title;
    private NewChatReceiver receiver;
    Intent intent;
    RelativeLayout old_ans_bnt;
    /**
     * Recipient count from the last reply's num field; getnumber and loadPdThread read it for
     * their timing.
     */
    int number = 0;
    String question_id, mMessage, subject_id, reply_content;
    /**
     * page is the index sent with the next request, starting at 0 and raised only by onLoadMore;
     * total_page comes from each successful reply and bounds further loading.
     */
    int page = 0, count_per_page = 10, total_page;
    String search_count_per_page_str = "";
    String search_page_str = "";
    String message, new_answer, mQuest_id;
    /**
     * type is "1" for a doctor list and "2" for a hospital list, taken from each reply; it picks
     * the adapter, the click target and the status wording. numString is the raw num text shown in
     * the final status line.
     */
    private String type, numString;
    private ListView doctorOrHospital_list;
    private SendHospitalAdapter hospitalAdapter;
    private SendDoctorAdapter doctorAdapter;
    private LinearLayout pd_send_list;
    private PullToRefreshLayout pullToRefreshLayout;
    private int windowsWidth;
    private int actualWidth;
    private boolean pd = true;
    /**
     * Last answer map from the broadcast; newAnswerDialog and the yes branch of onClick read it,
     * and it stays null until a broadcast arrives.
     */
    HashMap<String, Object> data = null;
    /**
     * Single backing list shared by whichever adapter is current; searchHandler clears or extends
     * it in place.
     */
    List<HashMap<String, Object>> list = null;
    int pd_count = 0;
    /**
     * Duration in milliseconds over which both the count-up and the ten progress bars are spread.
     */
    int total = 30000;
    long per_num = 300;
    Dialog dialog;
    String question_time;
    int countYZM = 1;
    /**
     * Runs on the UI thread. Each what 3 message from getnumber repaints tv_number with count_down
     * as it is when handled, which may already be ahead of its value when sent. A message handled
     * after count_down has passed number is ignored, and a type other than "1" or "2" reuses the
     * previous text.
     */
    Handler handler2 = new Handler() {
        private String text;

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 3:
                        if (count_down <= number) {
                            if ("1".equals(type)) {
                                text = "您的问题已向<font color='#ffffff'>" + count_down + "</font>个医生发送";
                            } else if ("2".equals(type)) {
                                text = "您的问题已向<font color='#ffffff'>" + count_down + "</font>个医院发送";
                            }
                            tv_number.setText(Html.fromHtml(text));
                            countYZM = 0;
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };
    /**
     * True only for the initial load, so refresh and load-more replies do not restart the
     * count-up.
     */
    boolean numberChange = true;
    /**
     * "0" makes the next successful reply replace list; "1" makes it append.
     */
    String tag = "0";
    String flag = "0";

    /**
     * Callback for every request; only what 2002 with a non-null obj is handled. An exception
     * inside, such as a missing state, is printed and the rest of the reply is dropped.
     */
    public Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 2002:
                            HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                            Log.i("tag", "result：=" + result.toString());
                            String state = result.get("state").toString().trim();
                            numString = DataUtils.getString(result, "num");
                            // A missing or non-numeric "num" field, as in an error reply, gives 0.
                            number = DataUtils.getInt(result, "num");
                            type = DataUtils.getString(result, "type");
                            // An empty state, -10001 and -10003 take no action; -10002 sends the
                            // user to login.
                            if (state == null || "".equals(state)) {

                            } else if (state.contains("10001") && !state.contains("-10001")) {
                                // 10001 是网络请求成功，返回数据成功
                                ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) result
                                        .get("list");
                                // total_page is parsed before list is touched, so a missing or
                                // non-numeric value drops the whole reply.
                                total_page = Integer.parseInt(result.get(
                                        "total_page").toString());
                                if (data_list != null) {
                                    // Initial load and refresh start from an empty list, while
                                    // load-more keeps existing rows. Example: a page of 10 with
                                    // tag "0" followed by a page of 10 with tag "1" leaves 20
                                    // rows.
                                    if (tag.equals("0")) {
                                        list.clear();
                                    }
                                    list.addAll(data_list);
                                    // quickQuestionData attaches a fresh adapter on the updated
                                    // list before the notify below, so the notify reaches the
                                    // adapter just attached.
                                    quickQuestionData();
                                    // Every successful reply, including refresh and load-more,
                                    // starts another bar thread that appends ten more bars to
                                    // pd_send_list.
                                    loadPdThread();
                                    if ("1".equals(type)) {
                                        doctorAdapter.notifyDataSetChanged();
                                    } else if ("2".equals(type)) {
                                        hospitalAdapter.notifyDataSetChanged();
                                    }
                                    Date date = new Date();
                                    // 格式是：MM-dd HH:mm:ss
                                    SimpleDateFormat fm = new SimpleDateFormat("MM-dd HH:mm:ss");
                                    String update = fm.format(date);
                                    // Records the time of the last successful load under
                                    // remind_update.
                                    FDSharedPreferencesUtil.save(WaitAnswer.this, "CalreTo",
                                            "remind_update", update);
                                }
                            } else if (state.equals("-10001")) {
                            } else if (state.equals("-10002")) {
                                // Shows the relogin prompt, opens LoginActivity and closes this
                                // screen.
                                Toast.makeText(
                                        WaitAnswer.this,
                                        getResources()
                                                .getString(R.string.relogin),
                                        Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(WaitAnswer.this,
                                        LoginActivity.class));
                                finish();
                            } else if (state.equals("-10003")) {
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Adds this activity to the application-wide listActivity collection before any view
            // work.
            BaseApplication.listActivity.add(this);
            setContentView(R.layout.activity_waitanswer);
            // 获得PullToRefreshLayout对象
            pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));

            // The activity itself handles both the refresh and the load-more callbacks.
            pullToRefreshLayout.setOnRefreshListener(this);
            initView();
            pd = true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }
    private void initView() {
        try {
            // Stores "0" under new_answer while this screen is open and keeps a copy in the field;
            // onStop and onDestroy store "1", but the field is read only here.
            FDSharedPreferencesUtil.save(this, "CalreTo", "new_answer", "0");
            new_answer = FDSharedPreferencesUtil.get(this, "CalreTo", "new_answer").toString().trim();
            tv_number = (TextView) findViewById(R.id.tv_number);
            iv_back_public_title = (ImageView) findViewById(R.id.iv_back_public_title);
            old_ans_bnt = (RelativeLayout) findViewById(R.id.old_ans_bnt);
            doctorOrHospital_list = (ListView) findViewById(R.id.send_doctorOrhospital_list);
            old_ans_bnt.setOnClickListener(this);
            pd_send_list = (LinearLayout) findViewById(R.id.pd_send_list);
            // Each progress bar is a tenth of this width.
            windowsWidth = Tools.getWindowsWidth(this);
            actualWidth = windowsWidth;
            list = new ArrayList<HashMap<String, Object>>();
            // 接收传入的subject_id和message
            Bundle bundle = getIntent().getBundleExtra(
                    "bundle");
            // The launching intent must carry a "bundle" extra; without it this line throws, the
            // exception is printed and no request is sent.
            subject_id = bundle.getString("subject_id");
            message = bundle.getString("message");
            initLoadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after each successful reply. It starts the count-up when numberChange allows, then
     * replaces the list adapter and item click listener to match type, both backed by list. Any
     * other type leaves the current adapter in place.
     */
    private void quickQuestionData() {
        try {
            // Both recognised types start the same count-up; numberChange is false after refresh
            // or load-more.
            if ("1".equals(type) && numberChange) {
                getnumber(number);
            } else if ("2".equals(type) && numberChange) {
                getnumber(number);
            }
            if ("1".equals(type)) {
                doctorAdapter = new SendDoctorAdapter(WaitAnswer.this, list);
                doctorOrHospital_list.setAdapter(doctorAdapter);
                doctorOrHospital_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            if (list != null && list.size() > 0) {
                                Intent intent = new Intent(WaitAnswer.this,
                                        DoctorInformationActivity.class);
                                // The doctor screen gets the parsed detail of the tapped row and
                                // its is_authen value as text.
                                intent.putExtra("detail",AppDataUtil.loadDetail(list.get(position)));
                                intent.putExtra("is_authen", list.get(position)
                                        .get("is_authen").toString());
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else if ("2".equals(type)) {
                hospitalAdapter = new SendHospitalAdapter(WaitAnswer.this, list);
                doctorOrHospital_list.setAdapter(hospitalAdapter);
                doctorOrHospital_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            if (list != null && list.size() > 0) {
                                Intent intents = new Intent(WaitAnswer.this,
                                        HospitalDetailActivity.class);
                                // Only the hospital_id of the tapped row is passed on.
                                intents.putExtra("hospital_id",
                                        DataUtils.getString(
                                                list.get(position), "hospital_id"));
                                startActivity(intents);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 加载蓝色的篇
    private void loadBluePd() {
        try {
            ImageView imageView = new ImageView(this);
            // A tenth of the screen width wide and 4 pixels high with a 2 pixel left gap; it must
            // run on the UI thread, which loadPdThread ensures through runOnUiThread.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    windowsWidth / 10, 4);
            param.leftMargin = 2;
            imageView.setLayoutParams(param);
            imageView.setImageResource(R.drawable.pd_img_blue);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            pd_send_list.addView(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载红色的篇
    private void loadRedPd() {
        try {
            // Same as loadBluePd but with the red drawable; loadPdThread alternates the two.
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    windowsWidth / 10, 4);
            param.leftMargin = 2;
            imageView.setLayoutParams(param);
            imageView.setImageResource(R.drawable.pd_img_red);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            pd_send_list.addView(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // The receiver is created and registered only on the first resume. It stays registered
            // through onPause and onStop until onDestroy, so an answer that arrives while this
            // screen is in the background can still open the dialog.
            if (receiver == null) {
                receiver = new NewChatReceiver();
                // 实例化过滤器并设置要过滤的广播
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("action_doc_new_answer");
                registerReceiver(receiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 加载进度
    private void loadPdThread() {
        try {
            // Runs ten steps on a background thread, each posted to the UI thread: even steps add
            // a blue bar, odd steps a red one, then the thread sleeps. With number above 0 each
            // sleep is total / 10 = 3000 ms, so the bars take about 30 s; with number 0 each is
            // 300 ms, about 3 s. After the last step it posts the final sent text using numString.
            new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < 10; i++) {
                        if (i % 2 == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadBluePd();
                                }
                            });
                            try {
                                if (number == 0) {
                                    Thread.currentThread().sleep(300);
                                } else {
                                    Thread.currentThread().sleep(
                                            total / 10);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else if (i % 2 != 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    loadRedPd();
                                }
                            });
                            try {
                                if (number == 0) {
                                    Thread.currentThread().sleep(300);
                                } else {
                                    Thread.currentThread().sleep(
                                            total / 10);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // pd_count counts finished steps across every thread this method has
                        // started.
                        pd_count++;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if ("1".equals(type)) {
                                tv_number.setText("已向" + numString + "位医生发送完毕");
                            } else if ("2".equals(type)) {
                                tv_number.setText("已向" + numString + "个医院发送完毕");
                            }
                        }
                    });
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void updata() {
        // Refreshes the adapter for the current type, then empties the progress-bar row, including
        // the red bar added just before.
        if ("1".equals(type)) {
            doctorAdapter.notifyDataSetChanged();
        } else if ("2".equals(type)) {
            hospitalAdapter.notifyDataSetChanged();
        }
        loadRedPd();
        pd_send_list.removeAllViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver created in onResume and stores "1" under new_answer.
        unregisterReceiver(receiver);
        FDSharedPreferencesUtil.save(WaitAnswer.this, "CalreTo",
                "new_answer", "1");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stores "1" under new_answer when the screen leaves view. The new_answer field is not
        // reloaded, so the receiver keeps treating it as "0".
        FDSharedPreferencesUtil.save(WaitAnswer.this, "CalreTo",
                "new_answer", "1");
    }

    @Override
    public void onClick(View v) {
        DataUtils.getString(data, "is_advice").toString()
                .trim();
        // A fresh Intent is made per click; the yes branch replaces it with an explicit one.
        intent = new Intent();
        switch (v.getId()) {
            // The back arrow behaves like the system back key.
            case R.id.iv_back_public_title:
                onBackPressed();
                break;

            case R.id.old_ans_bnt:
                // Passes the question_id field along with the subject_id and message this screen
                // was started with.
                intent.setClass(getApplication(), OldAnswerList.class);
                intent.putExtra("question_id", question_id);
                intent.putExtra("subject_id", subject_id);
                intent.putExtra("message", message);
                startActivity(intent);
                break;
            case R.id.yes_btn:
                // Reached from the yes button of the new-answer dialog, whose listener is this
                // activity. It opens the answer details built from the broadcast data with
                // doctorType 2, then closes the dialog.
                intent = new Intent(WaitAnswer.this, MyRefeExtraActivity.class);
                ReplyDetail detail = AppDataUtil.loadDetail(data);
                intent.putExtra("message", mMessage);
                intent.putExtra("quest_id", mQuest_id);
                detail.doctorType = 2;
                FDSharedPreferencesUtil.get(this,
                        "CalreTo", "member_ids");
                intent.putExtra("detail", detail);
                startActivity(intent);
                dialog.dismiss();
                dialog.cancel();
                break;

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Counts count_down from 1 up to num on a background thread, sending one what 3 message to
     * handler2 per step and sleeping total / num ms in between, so the count ends after about
     * total ms. Example: num 4 gives four messages 7500 ms apart. With num 0 nothing is sent,
     * since the loop condition fails at once.
     */
    public void getnumber(final int num) {
        try {
            new Thread() {
                @Override
                public void run() {
                    count_down = 1;
                    while (count_down <= num) {
                        handler2.sendEmptyMessage(3);
                        try {
                            if (num == 0) {
                                Thread.currentThread().sleep(300);
                            } else {
                                Thread.currentThread().sleep(total
                                        / num);
                            }
                            count_down++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示新回答的dialog
    private void newAnswerDialog(String m) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            final View v = inflater.inflate(
                    R.layout.activity_dialog_new_answer, null);
            Button yes_btn = (Button) v.findViewById(R.id.yes_btn), no_btn = (Button) v
                    .findViewById(R.id.no_btn);
            TextView tView = (TextView) v.findViewById(R.id.tvv);
            // The text depends on is_advice in data: "1" names both the hospital and the doctor,
            // anything else names only the hospital. An empty hospital name shows "未知医院".
            String is_advice = DataUtils.getString(data, "is_advice").toString()
                    .trim();
            String doc_name = DataUtils.getString(data, "doctor_name").toString()
                    .trim();
            String hos_name = DataUtils.getString(data, "hospital_name").toString()
                    .trim();
            if (hos_name == null || "".equals(hos_name)) {
                hos_name = "未知医院";
            }
            if ("1".equals(is_advice)) {
                tView.setText("您的问题已有" + hos_name + "的" + doc_name + "医生抢答");
            } else {
                tView.setText("您的问题已有" + hos_name + "抢答");
            }
            // The window is centred and shifted 70 down through params.y.
            dialog = new AlertDialog.Builder(this).create();
            Window win = dialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.x = 0;
            params.y = 70;
            win.setAttributes(params);
            win.setGravity(Gravity.CENTER);
            dialog.show();
            // setContentView comes after show() because an AlertDialog installs its own layout
            // when first shown, which would replace a view set earlier.
            dialog.setContentView(v);
            // The yes button is routed to onClick in this activity; the no button only closes the
            // dialog.
            yes_btn.setOnClickListener(this);
            yes_btn.setBackgroundDrawable(BitmapUtil.newSelector(this, yes_btn
                    .getBackground()));
            no_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            no_btn.setBackgroundDrawable(BitmapUtil.newSelector(this, no_btn
                    .getBackground()));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化用户
    public void getLoad() {
        // Reads the device id, plus the token and member id stored under tokens and member_ids;
        // each request method calls this just before building its values array.
        try {
            device_id = FDOtherUtil.getUUID(WaitAnswer.this);
            token = FDSharedPreferencesUtil
                    .get(WaitAnswer.this, "CalreTo", "tokens");
            member_id = FDSharedPreferencesUtil.get(WaitAnswer.this,
                    "CalreTo", "member_ids");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                pullToRefreshLayout.refreshFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);
        // The refresh animation ends after a fixed 1 s delay, whether or not this page-0 request
        // has been answered.
        onRefresh();
    }

    /**
     * Expects the extras doc_new_answer (a HashMap), message and quest_id. A missing message or
     * quest_id throws and is caught after data has already been replaced.
     */
    private class NewChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                HashMap<String, Object> temp = (HashMap<String, Object>) bundle
                        .get("doc_new_answer");
                data = temp;
                mMessage = bundle.getString("message").toString().trim();
                mQuest_id = bundle.getString("quest_id").toString().trim();
                // Only a new_answer value of "0" opens the dialog.
                if ("0".equals(new_answer)) {
                    newAnswerDialog(mMessage);
                } else if ("1".equals(new_answer)) {
                } else {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * First request: page 0, replace mode, count-up enabled and flag "0".
     */
    private void initLoadData() {
        try {
            numberChange = true;
            page = 0;
            tag = "0";

            try {
                search_count_per_page_str = String.valueOf(count_per_page);
                search_page_str = String.valueOf(page);
                // keys and values are parallel arrays matched by position, so a new parameter must
                // go at the same index in both.
                String[] keys = new String[]{"client_key",
                        "member_id", "device_id", "message", "token",
                        "subject_id", "count_per_page", "page", "flag"};
                getLoad();
                String[] values = new String[]{
                        "YOUR_CLIENT_KEY", member_id, device_id,
                        message, token, subject_id,
                        search_count_per_page_str, search_page_str, "0"};
                NetManagement.getNetManagement(this).getJson(
                        searchHandler, keys, values,
                        Interfaces.SUBMITUSERQUESTION, "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as initLoadData but with flag "1" and numberChange false, so the list is
     * replaced without restarting the count-up.
     */
    private void onRefresh() {
        try {
            numberChange = false;
            page = 0;
            tag = "0";

            try {
                search_count_per_page_str = String.valueOf(count_per_page);
                search_page_str = String.valueOf(page);
                String[] keys = new String[]{"client_key",
                        "member_id", "device_id", "message", "token",
                        "subject_id", "count_per_page", "page", "flag"};
                getLoad();
                String[] values = new String[]{
                        "YOUR_CLIENT_KEY", member_id, device_id,
                        message, token, subject_id,
                        search_count_per_page_str, search_page_str, "1"};
                NetManagement.getNetManagement(this).getJson(
                        searchHandler, keys, values,
                        Interfaces.SUBMITUSERQUESTION, "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the load-more animation after a fixed 1 s delay and asks for the next page while page
     * is below total_page.
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件加载完毕了哦！
                if (page < total_page) {
                } else {
                    Toast.makeText(WaitAnswer.this, "已无更多", Toast.LENGTH_LONG).show();
                }
                pullToRefreshLayout.loadmoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);
        // The delayed check above runs after onLoadMore has already raised page. Example: with
        // total_page 2 and page 1, page becomes 2 and the request goes out; a second later 2 < 2
        // fails and the no-more toast shows.
        if (page < total_page) {
            onLoadMore();
        }
    }

    /**
     * Advances page before sending, switches to append mode and keeps the count-up off. page is
     * not lowered here, so after a failed request the next load-more still asks for the page after
     * it.
     */
    private void onLoadMore() {
        numberChange = false;
        page++;
        tag = "1";

        try {
            search_count_per_page_str = String.valueOf(count_per_page);
            search_page_str = String.valueOf(page);
            String[] keys = new String[]{"client_key",
                    "member_id", "device_id", "message", "token",
                    "subject_id", "count_per_page", "page", "flag"};
            getLoad();
            String[] values = new String[]{
                    "YOUR_CLIENT_KEY", member_id, device_id,
                    message, token, subject_id,
                    search_count_per_page_str, search_page_str, "1"};
            NetManagement.getNetManagement(this).getJson(
                    searchHandler, keys, values,
                    Interfaces.SUBMITUSERQUESTION, "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * A free-consultation screen that loads subject categories into a grid, shows a paged list of
 * questions and answers for the chosen subject, and lets a logged-in user send a new question. The
 * first load is chained: initView asks for the subject list, and the handler's response triggers
 * findAnswersLoadData, whose reply answerHandler puts into the question list. Choosing a subject,
 * pulling to refresh and loading more all share page, tag and total_page, and each reissues the
 * same answers request. Sending a question checks the cached login flag, the input text and the
 * chosen subject, then records the task and integral and opens WaitAnswer.
 */
package com.norterix.net.microsearchclient.findanswer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.QuestionAdapter;
import com.norterix.net.microsearchclient.adapter.QuestionGridViewAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.personalcenter.UserAskListActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView1;
import com.norterix.net.microsearchclient.view.pulltorefresh.PullToRefreshLayout;
import com.norterix.net.microsearchclient.view.pulltorefresh.PullableScrollView;
import com.norterix.net.microsearchclient.wealthsystem.PostEveryDayTaskUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class QuickQuestionActivity extends Activity implements XListView1.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    /**
     * Backs questionAdapter. answerHandler replaces it for a first page or refresh and appends to
     * it on load more, and onItemClick reads the row maps from it.
     */
    private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(); // 列表集合
    /**
     * Subject rows shown in gv_subject. Each row is expected to carry a "sub_id" value, which the
     * grid's click listener copies into subject_id.
     */
    private final ArrayList<HashMap<String, Object>> listMaps = new ArrayList<HashMap<String, Object>>();
    private QuestionAdapter questionAdapter;
    private QuestionGridViewAdapter adapter;
    private XListView1 question_lv;
    private TextView quest_title;
    private NetManagement netManagement;
    private Intent intent;
    private EditText ask_doc_et;
    private RelativeLayout rl_send;
    private GridView gv_subject;
    private String device_id;
    private String token;
    private String member_id;
    /**
     * "0" means no subject has been picked yet. It is still sent on the first answers request, but
     * onClick will not send a question while it is "0".
     */
    private String subject_id = "0";
    private String items_id;
    private String count_per_page1;
    private String page1;
    private TextView tv_look;
    private ImageView img_free_question;

    /**
     * Page number sent with each answers request. It is reset to 0 by a subject change or a
     * refresh and raised by one on each load more.
     */
    private int page = 0;// 当前页
    private final int search_page = 0;
    /**
     * Number of rows asked for on each page, sent as the string "4".
     */
    private final int count_per_page = 4;
    private final int search_count_per_page = 10;
    private String search_page_str;
    private String search_count_per_page_str;
    private String question = "";
    /**
     * Cached login flag from shared preferences. Only the exact string "true" counts as logged in.
     */
    private String loginTag = "";
    private String message;
    private String question_id;
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableScrollView free_PullableScrollView;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Registers this activity in the application-wide activity list kept by
            // BaseApplication.
            BaseApplication.listActivity.add(this);
            setContentView(R.layout.quick_question);

            pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            free_PullableScrollView = (PullableScrollView) findViewById(R.id.free_PullableScrollView);
            pullToRefreshLayout.setOnRefreshListener(this);
            initView();

            // Read after initView, so the login state is known before any click can reach onClick.
            loginTag = FDSharedPreferencesUtil.get(this, "CalreTo", "loging");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is read again only while it is not "true", so a login finished in LoginActivity
        // is picked up on return. Once it is "true" it is not read again while this activity
        // lives.
        if (!"true".equals(loginTag)) {
            loginTag = FDSharedPreferencesUtil.get(this, "CalreTo", "loging");
        }

    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Hides the soft keyboard for the input box whenever the screen leaves the foreground.
            KeyBoardUtils.closeKeybord(ask_doc_et, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The public title is set again on every resume.
        BaseApplication.mInstance.setPublicTitle(this,"免费咨询");

    }

    public void initView() {
        try {

            adapter = new QuestionGridViewAdapter(this, listMaps, R.layout.item_subject);
            gv_subject = (GridView) findViewById(R.id.gv_subject);
            gv_subject.setAdapter(adapter);
            gv_subject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Marks the tapped cell as selected, takes its sub_id as the new subject and
                    // restarts paging at page 0, so the question list is replaced rather than
                    // appended.
                    adapter.setSelectedPosition(position);

                    subject_id = listMaps.get(position).get("sub_id").toString();
                    adapter.notifyDataSetChanged();
                    page = 0;
                    findAnswersLoadData();
                }
            });
            items_id = FDSharedPreferencesUtil.get(this, "CalreTo", "items_id");
            questionAdapter = new QuestionAdapter(this, list);

            question_lv = (XListView1) findViewById(R.id.question_lv);
            tv_look = (TextView) findViewById(R.id.tv_look); // 查看全部历史记录

            img_free_question = (ImageView) findViewById(R.id.img_free_question);

            question_lv.setOnItemClickListener(this);
            // The list's own pull gestures are turned off. Refresh and paging come from the
            // PullToRefreshLayout callbacks further down.
            question_lv.setPullLoadEnable(false);
            question_lv.setPullRefreshEnable(false);
            question_lv.setXListViewListener(this);
            question_lv.setAdapter(questionAdapter);
            question_lv.setVerticalScrollBarEnabled(false);
            question_lv.setCacheColorHint(0);

            ask_doc_et = (EditText) findViewById(R.id.ask_doc_et);// 咨询内容
            rl_send = (RelativeLayout) findViewById(R.id.rl_send);// 提问
            rl_send.setOnClickListener(this);
            tv_look.setOnClickListener(this);
            img_free_question.setOnClickListener(this);

            // Only the subject list is requested here. Its response in handler is what starts the
            // first answers load.
            getSubList();

            // A non-empty "question" extra pre-fills the input and sets the title to "医学知识". An
            // empty string sets "免费咨询", and a missing extra leaves the title as it is.
            question = getIntent().getStringExtra("question");
            if ((question != null) && !"".equals(question)) {
                ask_doc_et.setText(question);
                quest_title.setText("医学知识");
            } else if (question != null) {
                quest_title.setText("免费咨询");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getRecord() {
        // Posts an integral record for the current user with the fixed values 5 and 1, taking
        // device, token and member id from BaseApplication.
        String[] keys = {"client_key", "device_id", "token", "user_id", "integral_description_id", "revenue_type"};

        String[] velues = {"CLIENT_KEY_PLACEHOLDER", BaseApplication.device_id, BaseApplication.tokens,
                BaseApplication.member_id, 5 + "", 1 + ""};

        NetManagement.getNetManagement(this).getJson(recordhandler, keys, velues, Interfaces.RECORD_INTEGRAL, "");
    }

    /**
     * Receives the integral record response and does nothing with it.
     */
    Handler recordhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

        }

    };


    /**
     * Asks for the subject categories. The result arrives in handler.
     */
    private void getSubList() {
        netManagement = NetManagement.getNetManagement(this);
        String[] keys = {"client_key"};
        String[] values = {"CLIENT_KEY_PLACEHOLDER"};
        netManagement.getJson(handler, keys, values, Interfaces.sub_list, "");
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            // Only message code 2002 is handled. Any other code is ignored, so neither the grid
            // nor the answers list is loaded.
            switch (msg.what) {


                case 2002:// 连接服务器成功
                    try {
                        // The grid data is cleared before the state is checked, so a reply whose
                        // state is not a success still leaves the grid empty.
                        listMaps.clear();
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                        String state = map.get("state").toString().trim();
                        // Success means the state contains "10001" but not "-10001". For example
                        // "10001" passes and "-10001" fails.
                        if ((state.contains("10001")) && !state.contains("-10001")) {
                            @SuppressWarnings("unchecked")
                            ArrayList<HashMap<String, Object>> list1 = (ArrayList<HashMap<String, Object>>) map
                                    .get("list");
                            // A success reply without a list returns early. That skips the answers
                            // load and the guide check below.
                            if (list1 == null)
                                return;
                            listMaps.addAll(list1);
                            adapter.notifyDataSetChanged();
                        }

                        // The answers load runs after any reply that reaches this point,
                        // successful or not, using the current subject_id ("0" on first start).
                        findAnswersLoadData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The guide image is shown only when both guide flags are "true". The second
                    // flag is then saved as "false", so it appears once.
                    if ("true".equals(FDSharedPreferencesUtil.get(QuickQuestionActivity.this, "guide", "guidekey"))) {
                        if ("true".equals(FDSharedPreferencesUtil.get(QuickQuestionActivity.this, "guidefirst_freeq", "guidefirstkey_freeq"))) {
                            img_free_question.setVisibility(View.VISIBLE);
                            FDSharedPreferencesUtil.save(QuickQuestionActivity.this, "guidefirst_freeq", "guidefirstkey_freeq", "false");
                        }

                    }

                    break;
            }

        }

        ;
    };

    /**
     * Reads the device id, token and member id again before every answers request, so the values
     * reflect the latest login.
     */
    public void getLoad() {

        try {
            device_id = FDOtherUtil.getUUID(this);
            token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
            member_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current subject, page and page size as strings. For example, page 2 becomes "2"
     * and the count is always "4". The reply goes to answerHandler.
     */
    public void findAnswersLoadData() {
        try {
            count_per_page1 = String.valueOf(count_per_page);
            page1 = String.valueOf(page);
            netManagement = NetManagement.getNetManagement(this);
            String[] keys = {"client_key", "device_id", "token", "subject_id", "member_id", "count_per_page", "page"};
            getLoad();
            String[] values = {"CLIENT_KEY_PLACEHOLDER", device_id, token, subject_id, member_id, count_per_page1, page1};
            netManagement.getJson(answerHandler, keys, values, Interfaces.USER_SEARCH_ANSWERS, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The input text is trimmed on every click, even for the buttons that do not use it.
            message = ask_doc_et.getText().toString().trim();
            switch (v.getId()) {
                case R.id.tv_look:
                    startActivity(new Intent(this, UserAskListActivity.class));
                    break;
                case R.id.rl_send:// 提问
                    // The checks run in order: logged in, non-empty text, a subject chosen, then
                    // length. For example, a two-character question such as "牙疼" opens the refusal
                    // dialog, while four characters or more is sent.
                    if ("true".equals(loginTag)) {
                        if (TextUtils.isEmpty(message)) {
                            Toast.makeText(this, "您输入的内容不能为空", Toast.LENGTH_LONG).show();
                        } else if ("0".equals(subject_id))// 判断专业类别标签是否选择
                        {
                            Toast.makeText(this, this.getResources().getString(R.string.select_subject), Toast.LENGTH_SHORT).show();
                        } else {
                            if (message.length() <= 3) {
                                refusetDialoged();
                            } else {
                                //  单个问题
                                new PostEveryDayTaskUtils(this).postEveryDayTask(this, "16");
                                FDToastUtil.show(this, "您的提问成功，请关注专业医生的解答");
                                getRecord();
                                // The subject and text are passed to WaitAnswer inside a Bundle
                                // under the key "bundle", not as top-level extras.
                                Intent intent = new Intent(this, WaitAnswer.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("subject_id", subject_id);
                                bundle.putString("message", message);
                                intent.putExtra("bundle", bundle);
                                startActivity(intent);
                                // The input is cleared and the keyboard hidden only after a
                                // successful send, so a rejected text stays editable.
                                ask_doc_et.setText("");
                                KeyBoardUtils.closeKeybord(ask_doc_et, this);
                            }
                        }
                    } else {
                        Toast.makeText(this, "亲，请先登录", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.img_free_question:
                    // Hides the guide overlay and sets BaseApplication.guide_bar to true.
                    img_free_question.setVisibility(View.GONE);
                    BaseApplication.guide_bar = true;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the answers reply. Message code 2002 fills or extends the list, and other codes are
     * ignored.
     */
    Handler answerHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 2002:

                        // Ends the list's load and refresh indicators before the reply is
                        // examined, whatever its state.
                        question_lv.stopLoadMore();
                        question_lv.stopRefresh();

                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                        String state = map.get("state").toString().trim();
                        if ((state != null) && !"".equals(state)) {
                            if ((state.contains("10001")) && !state.contains("-10001")) {
                                @SuppressWarnings("unchecked")
                                ArrayList<HashMap<String, Object>> list1 = (ArrayList<HashMap<String, Object>>) map.get("list");
                                // total_page is read from every successful reply before the list
                                // is checked. A missing or non-numeric value throws, the exception
                                // is caught, and the list is left as it was.
                                total_page = Integer.parseInt(map.get("total_page").toString());
                                if (list1 != null) {
                                    // Either a tag of "0" or page 0 clears the list first, which
                                    // covers refresh and subject changes. Load more sets tag "1"
                                    // on page 1 and up, so new rows are appended.
                                    if (tag.equals("0")) {
                                        list.clear();
                                    }
                                    if (page == 0) {
                                        list.clear();
                                    }
                                    list.addAll(list1);
                                    questionAdapter.notifyDataSetChanged();

                                    // Saves the time of this update as "MM-dd HH:mm:ss", for
                                    // example "03-07 14:05:09". onRefresh shows it as the last
                                    // refresh time.
                                    Date date = new Date();

                                    SimpleDateFormat fm = new SimpleDateFormat("MM-dd HH:mm:ss");
                                    String update = fm.format(date);
                                    FDSharedPreferencesUtil.save(QuickQuestionActivity.this, "CalreTo", "remind_update", update);
                                }
                            } else if (state.equals("-10001")) {
                                Log.d("ww", "参数不完整");
                            } else if (state.equals("-10002")) {
                                FDToastUtil.show(QuickQuestionActivity.this,
                                        R.string.relogin);
                                startActivity(new Intent(QuickQuestionActivity.this, LoginActivity.class));
                                finish();
                            } else if (state.equals("-10003")) {
                                Log.d("ww", "系统错误，请稍后重试！");
                            }

                        }
                        break;


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        ;
    };

    /**
     * "0" means the next reply replaces the list and "1" means it appends. onRefresh and
     * onLoadMore set it.
     */
    String tag = "0";

    @Override
    public void onRefresh() {
        try {
            // Shows the saved time of the last successful load as the list's refresh time, then
            // reloads from page 0.
            String client_update = FDSharedPreferencesUtil.get(QuickQuestionActivity.this, "CalreTo", "remind_update");
            question_lv.setRefreshTime(client_update);
            page = 0;
            tag = "0";


            findAnswersLoadData();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Page count from the last successful answers reply. It starts at 0, so load more does nothing
     * until a reply has set it.
     */
    int total_page;

    @Override
    public void onLoadMore() {
        // The page number is raised before the request, so the request asks for the next page.
        page++;
        tag = "1";
        findAnswersLoadData();

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

        // The index is shifted down by one, so a tap at position 1 reads list index 0. A tap at
        // position 0 gives -1, whose lookup throws and is caught, so nothing opens.
        position = position - 1;
        try {
            Intent intent = new Intent();
            intent.setClass(this, DetailReplyListActivity.class);
            // Each extra comes from the tapped row map under the keys "question", "question_id",
            // "user_id", "head_thumb", "nickname" and "question_time". A missing key throws and is
            // caught, and the detail screen does not open.
            intent.putExtra("message", list.get(position).get("question").toString().trim());
            intent.putExtra("quest_id", list.get(position).get("question_id").toString().trim()); // 问题ID
            intent.putExtra("user_id", list.get(position).get("user_id").toString().trim());
            intent.putExtra("portrait_thumb", list.get(position).get("head_thumb").toString().trim());
            intent.putExtra("user_name", list.get(position).get("nickname").toString().trim());
            intent.putExtra("question_time", list.get(position).get("question_time").toString().trim());
            intent.putExtra("type", "1");

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the short-question refusal dialog. Its hint text is chosen by subject_id ("1" to "14"
     * each have their own keyword hint, and "15" and "100" say the text is too short). Any other
     * id keeps the layout's default text.
     */
    private void refusetDialoged() {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_find_answer_dialog, null);
            final TextView refuze_tv = (TextView) view.findViewById(R.id.refuze_tv);

            if ("1".equals(subject_id)) {
                refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如正畸、美白，牙齿种植、烤瓷牙、儿童龋齿等关键字，祝您身体健康！");
            }
            if ("2".equals(subject_id)) {
                refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如风湿、骨质疏松、骨折，椎间盘突出、骨质增生等关键字，祝您身体健康！");
            }
            if ("3".equals(subject_id)) {
                refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如瘦脸、丰胸、隆鼻、减肥、祛斑、除皱等关键字，祝您身体健康！");
            }
            if ("4".equals(subject_id)) {
                refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如妇科炎症、不孕不育、乳腺、宫颈炎、妇科内分泌关键字，祝您身体健康！");
            }
            if ("5".equals(subject_id)) {
                refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如性功能障碍、前列腺、生殖感染、泌尿结石等关键字，祝您身体健康！");
            }
            if ("6".equals(subject_id)) {
                refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如近视矫正、白内障、眼角膜、红眼病、青光眼等关键字，祝您身体健康！");
            }
            if ("7".equals(subject_id)) {
                refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如鼻炎、咽炎、扁桃体炎、耳鸣耳聋、中耳炎等关键字，祝您身体健康！");
            }
            if ("8".equals(subject_id)) {
                refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如青春痘、雀斑、瘙痒、皮癣、皮炎、白癜风等关键字，祝您身体健康！");
            }
            if ("9".equals(subject_id)) {
                refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如肠炎、腹泻、感冒、肺炎、小儿厌食，小儿湿疹等关键字，祝您身体健康！");
            }
            if ("10".equals(subject_id)) {
                refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如乙肝、丙肝、甲肝、肝硬化、脂肪肝、酒精肝等关键字，祝您身体健康！");
            }
            if ("11".equals(subject_id)) {
                refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如痔疮、肛裂、腹泄、直肠炎、便秘、结肠息肉等关键字，祝您身体健康！");
            }
            if ("12".equals(subject_id)) {
                refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如胆结石、肾结石、尿道结石、膀胱结石、输尿管结石等关键字，祝您身体健康！");
            }
            if ("13".equals(subject_id)) {
                refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如失眠、抑郁、多动、躁狂、自闭、神经衰弱等关键字，祝您身体健康！");
            }
            if ("14".equals(subject_id)) {
                refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如高血糖、糖尿病等关键字，祝您身体健康！");
            }
            if ("15".equals(subject_id)) {
                refuze_tv.setText("您输入的内容过短");
            }
            if ("100".equals(subject_id)) {
                refuze_tv.setText("您输入的内容过短");
            }

            // The dialog is shown before setContentView, so the inflated view replaces the
            // standard AlertDialog content.
            final Dialog dialogno = new AlertDialog.Builder(this).create();
            dialogno.getWindow().setGravity(Gravity.CENTER); // 设置显示位置
            dialogno.show();
            dialogno.setContentView(view);


            // The layout's button dismisses the dialog. Otherwise it stays until it is cancelled.
            view.findViewById(R.id.nonobtnbtntbtn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.nonobtnbtntbtn:
                            dialogno.dismiss();
                            break;

                        default:
                            break;
                    }
                }
            });
            dialogno.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The layout's refresh indicator is closed after a fixed one-second delay, whether or not the
     * server has answered, and the reload then runs at once through onRefresh.
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

        new android.os.Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                pullToRefreshLayout.refreshFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);

        onRefresh();
    }

    /**
     * The load runs at once when pages remain, and the delayed check runs one second later against
     * the already increased page. For example, with total_page 3 and page 2, page becomes 3 and
     * page 3 is requested, then the check finds 3 < 3 false and shows "已无更多".
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        new android.os.Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {

                if (page < total_page) {
                    pullToRefreshLayout.loadmoreFinish(0);
                } else {
                    Toast.makeText(QuickQuestionActivity.this, "已无更多", Toast.LENGTH_LONG).show();
                    pullToRefreshLayout.loadmoreFinish(0);
                }

            }
        }.sendEmptyMessageDelayed(0, 1000);

        if (page < total_page) {
            onLoadMore();
        }
    }


}

/*
 * Runs the chat screen for one clinic consultation: it loads the stored messages for the current
 * clinic_question_id and user from the local database, asks the server for newer ones, and appends
 * pushed messages that arrive through the "new_message_clinic" broadcast. Outgoing text goes
 * through NetManagement with a per-send handler, while pictures and voice clips are posted as
 * multipart files with OkHttpUtils; in both cases the message is saved locally and shown only
 * after the server replies with state "10001" and a chat_id. Scrolling to the top while idle pages
 * in older history, which is saved and then reloaded from the database as a whole list. Follow,
 * complaint, comment and comment-permission requests each have their own Handler that reads the
 * "state" field of the reply map. The static flags isNoMoreHitstory and isRefreshing, the static
 * service fields and BaseApplication.CURRENT_CLINIC_QUESTION_ID are shared state that onCreate and
 * onDestroy reset.
 */
package com.norterix.net.microsearchclient.clinic.talk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.clinic.ClinicDetailActivity;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.XutilsDB;
import com.norterix.net.microsearchclient.groupchat.entity.ClinicMessageEntity;
import com.norterix.net.microsearchclient.listent.AudioListener;
import com.norterix.net.microsearchclient.service.XXService;
import com.norterix.net.microsearchclient.smack.SmackImpl;
import com.norterix.net.microsearchclient.util.AlertDialog;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.MediaManager;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.NetUtil;
import com.norterix.net.microsearchclient.util.NetworkUtil;
import com.norterix.net.microsearchclient.util.OtherUtil;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.util.Tools;
import com.norterix.net.microsearchclient.util.VoiceUtil;
import com.norterix.net.microsearchclient.view.AudioRecorderButton;
import com.norterix.net.microsearchclient.view.loadwait.SVProgressHUD;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 诊所问诊聊天界面
 */
public class TalkClinicActivity extends Activity implements View.OnClickListener, CommentPopupWindow.OnCheckSubmitCommentListener, ComplaintPopWindow.OnCheckSubmitComplaintListener,
        AudioListener {
    /**
     * 主界面用listview
     **/
    ListView lv_chat;
    /**
     * 聊天界面的适配器
     **/
    TalkClinicAdapter groupChatAdapter;
    /**
     * Database handle shared by every instance because it is static; initOther assigns it, so
     * every query in this class depends on init having run before getListData.
     */
    static DbUtils db;
    /**
     * 底部显示布局的高度
     **/
    int layout_bot_height;
    /**
     * 手机屏幕高度
     **/
    int screenHeigh;
    /**
     * Assigned from OtherUtil.getInstance in initOther and used in onActivityResult to compress a
     * picked or captured image before it is sent.
     */
    OtherUtil otherUtil;
    /**
     * 最外层的LinearLayout
     **/
    private LinearLayout ll_content;
    /**返回**/
    ImageView iv_back_public_title;
    /**
     * 标题栏
     **/
    TextView tv_back_public_title;
    /**
     * 输入内容
     **/
    EditText et_refering_mes;
    /**
     * 语音发送按钮
     **/
    AudioRecorderButton btn_press_voice_clinic;
    /**
     * 键盘切换语音Button
     **/
    Button btn_voice_chat;
    /**
     * 添加按钮布局
     */
    LinearLayout layout_refering_send;
    /**
     * 底部显示评价按钮
     **/
    View ly_go_comment;
    /**
     * Found inside ly_go_comment rather than in the whole layout; pressing it opens the rating
     * popup, and it can only be reached while mCommentHandler has made that container visible.
     */
    Button but_commentbtn;
    /**关注按钮**/
    ImageView talk_clinic_attention;
    /**
     * Opens a MenuPopupWindow whose first entry leads to the complaint form and whose second opens
     * ClinicDetailActivity.
     */
    ImageView iv_talk_clinic_menu;

    /**
     * 发送按钮
     */
    Button btn_refering_send;
    /**
     * 装App的布局
     **/
    LinearLayout ll_app;
    /**
     * 打开功能面板Button
     **/
    Button btn_pic;
    RelativeLayout layout_expand;
    // 拍照和选择图片
    LinearLayout ll_photo;
    LinearLayout ll_pic;
    FrameLayout frame_layout;

    private Context context;

    /**
     * Progress overlay shared by the follow, complaint and comment flows: the submit methods show
     * a status, and the matching handler replaces it with a success text or dismisses it.
     */
    private SVProgressHUD mProgressHUD;
    /**
     * voiceUtil播放语音的工具类
     */
    VoiceUtil voiceUtil;
    /**
     * 语音录音长度
     */
    String voice_time = "";
    /**
     * 键盘切换工具类
     */
    private InputMethodManager imm;

    /**
     * Request credentials reloaded by getBenData before almost every network call, so a token
     * changed in preferences while this screen is open is picked up on the next request.
     */
    private String client_key = "", device_id = "", token = "", user_id = "";
    String path = "";
    /**
     * Identify the clinic and the consultation; both come from the launch extras and are sent with
     * nearly every request and stored on every saved message.
     */
    private String clinic_id = "", clinic_question_id = "";
    /**
     * Backing list handed to TalkClinicAdapter in initOther. It is changed in place (cleared,
     * appended) and never replaced, because the adapter keeps this same reference and
     * refreshGroupMessage only notifies it.
     */
    volatile ArrayList<ClinicMessageEntity> groupChatMsgs = new ArrayList<ClinicMessageEntity>();

    /**
     * 关注
     **/
    private boolean isAtten;
    /**
     * Reconnect dialog; showCustomDialog replaces it with a new instance each time, and
     * judgeXMPPisAuthenticatedOrNo checks it to decide whether another one must be shown.
     */
    private AlertDialog reConnectionDilog;

    /**
     * Static, so they are shared by all instances of this screen; onCreate and onDestroy reset
     * both to false. isRefreshing blocks a second history request while one is in flight, and
     * isNoMoreHitstory stops paging once the older-history request comes back empty.
     */
    public static boolean isNoMoreHitstory = false, isRefreshing = false;
    private Dialog dialog;
    /***弹出菜单或评论界面*/
    private PopupWindow mPopupWindow;
    /**评论界面**/
    CommentPopupWindow mCommentPopupWindow;
    MenuPopupWindow mMenuPopupWindow;
    ComplaintPopWindow mComplaintPopWindow;
    /**
     * PopupWindow hosting mComplaintPopWindow; both are set when the complaint entry is chosen and
     * cleared together by its dismiss listener.
     */
    PopupWindow complaintPopWindow;
    /**
     * 用于获取照相的手机存储路径
     **/
    private Uri uri;
    /**
     * Collects the messages parsed from one history reply; checkMessage and getPullDownMessage
     * replace it with a new list before each request, so a handler never appends to an earlier
     * batch.
     */
    List<ClinicMessageEntity> mClinicMessageEntities;
    /**
     * 获取权限回复
     **/
    private Handler mCommentHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Handles the reply to initCommentVisibity, where what 2002 carries the parsed reply
            // map and 2003 marks a failed request. State "10001" allows commenting and shows the
            // comment bar. State "-10003" hides the bar and, for receiver-triggered checks, also
            // clears allow_comment. Any other state, a missing state or a failure hides the bar.
            switch (msg.what) {
                //访问成功
                case 2002:
                    HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
                    if (res.get("state") != null) {
                        if ("10001".equals(res.get("state"))) {
                            //可以评论
                            allow_comment = true;
                            ly_go_comment.setVisibility(View.VISIBLE);
                        } else if ("-10003".equals(res.get("state"))) {
                            // The receiver sets from_receiver right after it requests this check,
                            // so by the time this asynchronous reply arrives it is true for
                            // receiver-triggered checks and false for the startup check made from
                            // init.
                            if (from_receiver) {
                                allow_comment = false;
                            }
                            //已经评论过
                            ly_go_comment.setVisibility(View.GONE);
                        } else {
                            //访问出错
                            ly_go_comment.setVisibility(View.GONE);
                        }
                    } else {
                        //访问出错
                        ly_go_comment.setVisibility(View.GONE);
                    }
                    break;
                //访问错误
                case 2003:
                    ly_go_comment.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Static, so whichever instance bound last owns them; onServiceConnected sets mXxService, and
     * the reconnect dialog and loginOut use it.
     */
    public static XXService mXxService;
    public static ServiceConnection mServiceConnection;
    /**
     * Keeps this instance's own connection so unbindXMPPService unbinds the object it bound, even
     * if another instance has replaced the static mServiceConnection.
     */
    private ServiceConnection boundConnection;

    //让用户是否可以评价
    private boolean allow_comment = false, from_receiver = false;
    //广播监听
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The clinic_id extra is read and discarded; only clinic_question_id decides whether
            // the pushed messages belong to this screen.
            intent.getStringExtra("clinic_id");
            String s_clinic_question_id = intent.getStringExtra("clinic_question_id");
            List<ClinicMessageEntity> mClinicMessageEntities = (List<ClinicMessageEntity>) intent.getSerializableExtra("clinic_chat_data");
            // Messages for another consultation are ignored, so this list changes only when the
            // ids match; a null s_clinic_question_id simply fails the comparison.
            if (clinic_question_id.equals(s_clinic_question_id)) {
                // Pushed messages are appended to the in-memory list only; this receiver does not
                // write them to db.
                groupChatMsgs.addAll(mClinicMessageEntities);
                refreshGroupMessage();
                //第一次获取权限
                if ((!from_receiver || allow_comment) && !allow_comment) {
                    initCommentVisibity();
                    from_receiver = true;
                }
            }
        }
    };
    /**
     * Handles the follow or unfollow reply sent by setAttention. isAtten still holds the state
     * from before the request, so on "10001" it is flipped and the icon swapped; on any other
     * state the error text names the action that failed, based on the unchanged isAtten.
     */
    private Handler attentionHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2002:
                    HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
                    if (res.get("state") != null) {
                        if ("10001".equals(res.get("state").toString())) {
                            if (isAtten) {
                                mProgressHUD.showSuccessWithStatus("取消关注成功");
                                isAtten = false;
                                talk_clinic_attention.setImageResource(R.drawable.nav_icon_attention_nor);
                            } else {
                                mProgressHUD.showSuccessWithStatus("关注成功");
                                isAtten = true;
                                talk_clinic_attention.setImageResource(R.drawable.nav_icon_attention_pre);
                            }
                        } else {
                            if (isAtten) {
                                mProgressHUD.showErrorWithStatus("取消关注失败");
                            } else {
                                mProgressHUD.showErrorWithStatus("关注失败");
                            }
                        }
                    } else {
                        mProgressHUD.showErrorWithStatus("服务器通讯失败");
                    }
                    break;
                case 2003:
                    mProgressHUD.showErrorWithStatus("服务器通讯失败");
                    break;
            }
        }
    };
    /**
     * 第一次获取的图片路径
     **/
    private String local_pic_path;

    /***拍摄的图片路径**/
    private String imagePath;
    /**第一次获取到的语言路径**/
    private String local_voice_path;

    private long send_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_clinic);
        // The paging flags are static and may still hold values left by another instance, so they
        // are cleared before anything can start a history request.
        isNoMoreHitstory = false;
        isRefreshing = false;
        /**获取传进来的参数**/
        getIntentData();
        /**初始化**/
        init();
        /**获取本地消息**/
        getListData();
    }


    /**
     * 获取传进来的参数
     */
    private void getIntentData() {
        // Reads the extras written by actionTalkClinic, so the keys must match that method. With
        // no intent or no extras, clinic_id and clinic_question_id keep their initial values.
        Intent mIntent = getIntent();
        if (mIntent != null) {
            Bundle mBundle = mIntent.getExtras();
            if (mBundle != null) {
                clinic_id = mBundle.getString("clinic_id");
                clinic_question_id = mBundle.getString("clinic_question_id");
                isAtten = mBundle.getBoolean("isAtten");
                clinic_name = mBundle.getString("clinic_name");
                // Published on BaseApplication for the lifetime of this screen; onDestroy resets
                // it.
                BaseApplication.CURRENT_CLINIC_QUESTION_ID = clinic_question_id;
            }
        }
    }

    /**
     * Order matters. initView must run first because initOther and initViewListener use the views
     * it finds. initOther creates db and the adapter that getListData in onCreate relies on. The
     * receiver and the service binding are set up before the first comment-permission request.
     */
    private void init() {
        /**初始化控件**/
        initView();
        getBenData();
        initOther();
        //初始化utill工具类
        initVolumeView();
        initViewListener();
        registerBroast();
        // 绑定后台xmpp服务
        bindXMPPService();
        /**获取初始的是否可以评价**/
        initCommentVisibity();
    }

    /**
     * 获取初始的是否可以评价
     */
    private void initCommentVisibity() {
        // Credentials are reloaded so the request uses the latest token; the reply goes to
        // mCommentHandler, which shows or hides ly_go_comment.
        getBenData();
        /**键值**/
        String[] keys = new String[]{"client_key", "device_id", "token", "user_id", "clinic_question_id"};
        /**值 **/
        String[] values = new String[]{client_key, device_id, token, user_id, clinic_question_id};
        NetManagement.getNetManagement(this).getJson(mCommentHandler, keys, values, Interfaces.IS_ALLOW_COMMENT, null);

    }

    /**
     * 注册广播
     */
    private void registerBroast() {
        // Listens for the "new_message_clinic" action; onDestroy unregisters this same receiver,
        // so registration must happen exactly once per instance.
        IntentFilter newfilter = new IntentFilter();
        newfilter.addAction("new_message_clinic");
        registerReceiver(receiver, newfilter);
    }

    private void initViewListener() {
        // Swaps the voice toggle for the send button whenever the box holds any text. The check
        // uses the untrimmed text, so whitespace alone shows the send button, and setText then
        // rejects it after trimming.
        et_refering_mes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!"".equals(s.toString())) {

                    btn_voice_chat.setVisibility(View.GONE);
                    btn_refering_send.setVisibility(View.VISIBLE);
                } else {
                    btn_voice_chat.setVisibility(View.VISIBLE);
                    btn_refering_send.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        /***解决listview遮挡输入框*/
        et_refering_mes.setOnClickListener(new View.OnClickListener() {
            // Tapping the text box closes the attachment panel so the panel and the keyboard are
            // not both open.
            @Override
            public void onClick(View view) {
                if (ll_app.getVisibility() == View.VISIBLE) {
                    ll_app.setVisibility(View.GONE);
                }

            }
        });
        /**返回**/
        iv_back_public_title.setOnClickListener(this);
        /**键盘切换**/
        btn_voice_chat.setOnClickListener(this);
        /**关注**/
        talk_clinic_attention.setOnClickListener(this);
        iv_talk_clinic_menu.setOnClickListener(this);
        /**发送**/
        btn_refering_send.setOnClickListener(this);
        /**评价**/
        but_commentbtn.setOnClickListener(this);
        /**打开功能键盘**/
        layout_expand.setOnClickListener(this);
        btn_pic.setOnClickListener(this);
        ll_photo.setOnClickListener(this);
        ll_pic.setOnClickListener(this);

    }


    @SuppressWarnings("deprecation")
    @SuppressLint("ClickableViewAccessibility") private void initOther() {
        // db, otherUtil and context are assigned here, and the history requests later pass context
        // to NetManagement, so those requests must not run before this method.
        db = XutilsDB.getInstance(getApplicationContext());
        otherUtil = OtherUtil.getInstance();
        context = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeigh = dm.heightPixels;
        groupChatAdapter = new TalkClinicAdapter(groupChatMsgs, context);
        lv_chat.setAdapter(groupChatAdapter);
        // Any touch on the list hides the keyboard and the attachment panel; returning false lets
        // the list still scroll and receive clicks.
        lv_chat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (imm == null) {
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                imm.hideSoftInputFromWindow(et_refering_mes.getWindowToken(), 0); //强制隐藏键盘
                if (ll_app.getVisibility() == View.VISIBLE) {
                    ll_app.setVisibility(View.GONE);
                }
                return false;
            }
        });
        lv_chat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Older history is requested only when scrolling stops (state 0 is the idle state)
                // with the first row visible, no request running and the last older page not
                // empty. isRefreshing is set before the call so a second idle event cannot start
                // another request.
                if (!isNoMoreHitstory && !isRefreshing) {
                    if (scrollState == 0 && lv_chat.getFirstVisiblePosition() == 0) {
                        isRefreshing = true;
                        getPullDownMessage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * 初始化语音工具类属性
     */
    public void initVolumeView() {
        // VoiceUtil is a shared instance built from the application context; onPause calls
        // stopPlaying on it.
        voiceUtil = VoiceUtil.getInstance(getApplicationContext());

    }

    /**
     * Finds the views and sets the follow icon from isAtten, which getIntentData must already have
     * filled; that is why onCreate calls getIntentData before init.
     */
    private void initView() {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        btn_pic = (Button) findViewById(R.id.btn_pic);
        layout_expand = (RelativeLayout) findViewById(R.id.layout_expand);
        //标题
        tv_back_public_title = (TextView) findViewById(R.id.tv_back_public_title);
        et_refering_mes = (EditText) findViewById(R.id.et_refering_mes);
        btn_press_voice_clinic = (AudioRecorderButton) findViewById(R.id.btn_press_voice_clinic);
        // This activity receives the recorder callbacks wellPrepared and onFinish from the
        // hold-to-record button.
        btn_press_voice_clinic.setAudioListener(this);
        btn_voice_chat = (Button) findViewById(R.id.btn_voice_chat);
        layout_refering_send = (LinearLayout) findViewById(R.id.layout_refering_send);
        ly_go_comment = findViewById(R.id.ly_go_comment);
        but_commentbtn = (Button) ly_go_comment.findViewById(R.id.but_commentbtn);
        /**关注*/
        talk_clinic_attention = (ImageView) findViewById(R.id.talk_clinic_attention);
        if (isAtten) {
            talk_clinic_attention.setImageResource(R.drawable.nav_icon_attention_pre);
        } else {
            talk_clinic_attention.setImageResource(R.drawable.nav_icon_attention_nor);
        }
        talk_clinic_attention.setVisibility(View.VISIBLE);
        iv_talk_clinic_menu = (ImageView) findViewById(R.id.iv_talk_clinic_menu);

        iv_back_public_title = (ImageView) findViewById(R.id.iv_back_public_title);
        lv_chat = (ListView) findViewById(R.id.lv_chat);
        frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
        //发送
        btn_refering_send = (Button) findViewById(R.id.btn_refering_send);

        mProgressHUD = new SVProgressHUD(this);
        //App图标显示
        ll_app = (LinearLayout) findViewById(R.id.ll_app);
        //选择图片 拍摄照片
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
        ll_photo = (LinearLayout) findViewById(R.id.ll_photo);

    }

    /**
     * 获取本地数据
     */
    private void getBenData() {

        // client_key is a fixed value. device_id comes from FDOtherUtil.getUUID, and token and
        // user_id are read from the "CalreTo" preferences under "tokens" and "member_ids".
        client_key = "YOUR_CLIENT_KEY";
        device_id = FDOtherUtil.getUUID(this);
        token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
        user_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_public_title:
                //返回
                finish();
                break;
            //语音界面和聊天界面切换
            case R.id.btn_voice_chat:
                // The panel is hidden first, so switching between voice and text never leaves the
                // attachment panel open.
                if (ll_app.getVisibility() == View.VISIBLE) {
                    ll_app.setVisibility(View.GONE);
                }
                // The visibility of the text box tells the current mode. When it is visible the
                // tap switches to the hold-to-record button and closes the keyboard; otherwise it
                // brings back the box, focuses it and hides the record button.
                if (et_refering_mes.getVisibility() == View.VISIBLE) {
                    et_refering_mes.setVisibility(View.GONE);
                    btn_press_voice_clinic.setVisibility(View.VISIBLE);
                    btn_voice_chat.setBackgroundResource(R.drawable.chatting_icon_character);
                    EmoticonsKeyboardUtils.closeSoftKeyboard(this);
                } else {
                    et_refering_mes.setVisibility(View.VISIBLE);
                    et_refering_mes.requestFocus();
                    btn_press_voice_clinic.setVisibility(View.GONE);
                    btn_voice_chat.setBackgroundResource(R.drawable.chatting_icon_voice);
                }
                break;
            case R.id.btn_pic:
                // The keyboard is closed before the panel toggles so the two do not overlap.
                EmoticonsKeyboardUtils.closeSoftKeyboard(this);
                if (ll_app.getVisibility() == View.VISIBLE) {
                    ll_app.setVisibility(View.GONE);
                } else {
                    ll_app.setVisibility(View.VISIBLE);
                }
                break;
            //提交文字评论内容
            case R.id.btn_refering_send:

                setText();

                break;
            case R.id.iv_talk_clinic_menu:
                // A new menu popup is built on every tap. Its dismiss listener clears both
                // references, so mPopupWindow is non-null only while a popup opened from here is
                // showing.
                mMenuPopupWindow = new MenuPopupWindow(this);
                mMenuPopupWindow.setOnPopMenuItemClickListener(new MenuPopupWindow.OnPopMenuItemClickListener() {
                    @Override
                    public void onPopitemClick(int position) {

                        // Position 0 closes the menu and opens the complaint form; position 1
                        // opens ClinicDetailActivity for clinic_id.
                        if (position == 0) {
                            //投诉
                            mPopupWindow.dismiss();
                            mComplaintPopWindow = new ComplaintPopWindow(TalkClinicActivity.this);
                            mComplaintPopWindow.setOnCheckSubmitComplaintListener(TalkClinicActivity.this);
                            complaintPopWindow = new PopupWindow(mComplaintPopWindow,
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // A background drawable is set so the focusable popup can be closed by
                            // touching outside it or by pressing back.
                            complaintPopWindow.setBackgroundDrawable(new BitmapDrawable());
                            //设置键盘是否获取焦点
                            complaintPopWindow.setFocusable(true);

                            complaintPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // Clearing both references tells complaintHandler there is no
                                    // form left to show again after a failed submit.
                                    complaintPopWindow = null;
                                    mComplaintPopWindow = null;
                                    WindowManager.LayoutParams params = getWindow().getAttributes();
                                    params.alpha = 1f;
                                    getWindow().setAttributes(params);
                                }
                            });
                            //将窗口背景设置为半透明
                            WindowManager.LayoutParams params1 = getWindow().getAttributes();
                            // Dims the activity to 70% opacity behind the popup; the dismiss
                            // listener sets the value back to 1.
                            params1.alpha = 0.7f;
                            getWindow().setAttributes(params1);

                            //Set要在show内之前，否则无效
                            complaintPopWindow.showAtLocation(ll_content, Gravity.BOTTOM, 0, 0);
                        }
                        if (position == 1) {
                            //查看简介
                            Intent intent = new Intent(TalkClinicActivity.this, ClinicDetailActivity.class);
                            intent.putExtra("clinic_id", clinic_id);
                            startActivity(intent);
                        }
                    }
                });
                // The width is 100dp converted to pixels for this device, and the height wraps the
                // menu; the popup drops down below the menu icon.
                mPopupWindow = new PopupWindow(mMenuPopupWindow, PixelUtil.dp2px(100, this), LinearLayout.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                //设置键盘是否获取焦点
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mPopupWindow = null;
                        mMenuPopupWindow = null;
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().setAttributes(params);
                    }
                });
                //将窗口背景设置为半透明
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.7f;
                getWindow().setAttributes(params);

                mPopupWindow.showAsDropDown(iv_talk_clinic_menu);
                break;
            case R.id.talk_clinic_attention:
                setAttention();
                break;
            case R.id.ll_pic:
                // 选择本地图片
                Intent intent;
                // On API 19 and above the intent is created with the OPEN_DOCUMENT action but then
                // switched to ACTION_PICK over the external images collection, so ACTION_PICK is
                // what is sent. Older versions use GET_CONTENT limited to openable items. Request
                // code 1 routes the result to the gallery branch of onActivityResult.
                if (Build.VERSION.SDK_INT >= 19) {
                    intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                } else {
                    intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                }
                intent.putExtra("return-data", true);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_photo:
                //拍摄照片
                Intent intent_camera = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // getUri builds a new file path and stores it in imagePath and uri before the
                // camera starts; onActivityResult reads imagePath for request code 2, so this call
                // must come before the intent is launched.
                intent_camera.putExtra(MediaStore.EXTRA_OUTPUT,
                        getUri());
                startActivityForResult(intent_camera, 2);
                break;
            case R.id.but_commentbtn:
                //弹出评论界面
                mCommentPopupWindow = new CommentPopupWindow(this);
                mCommentPopupWindow.setOnCheckSubmitCommentListener(this);
                mPopupWindow = new PopupWindow(mCommentPopupWindow,
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                //设置键盘是否获取焦点
                mPopupWindow.setFocusable(true);

                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mPopupWindow = null;
                        mCommentPopupWindow = null;
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().setAttributes(params);
                    }
                });
                //将窗口背景设置为半透明
                WindowManager.LayoutParams params1 = getWindow().getAttributes();
                params1.alpha = 0.7f;
                getWindow().setAttributes(params1);

                //Set要在show内之前，否则无效
                mPopupWindow.showAtLocation(ll_content, Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }

    }

    /**
     * 提交文字消息
     */
    private void setText() {
        // The text is trimmed before the empty check, so a message of only spaces is refused with
        // a hint and the box is cleared. Otherwise it is sent as type "1" with no voice length,
        // and the box is cleared at once, before the server answers.
        String message = et_refering_mes.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {

            /**提示信息**/
            Tools.showInfo(context, "亲，请输入消息内容");
            et_refering_mes.setText("");
        } else {
            sendMessage("1", message, "");

            et_refering_mes.setText("");

        }
    }

    //关注与取消关注
    private void setAttention() {
        // type is "0" when the clinic is already followed and "1" otherwise; for example, isAtten
        // true sends "0". attentionHandler flips isAtten only after a "10001" reply.
        getBenData();
        /**键值**/
        String[] keys = new String[]{"client_key", "device_id", "token", "user_id", "clinic_id", "type"};
        /**值 **/
        String type = isAtten ? "0" : "1";
        String[] values = new String[]{client_key, device_id, token, user_id, clinic_id, type};
        NetManagement.getNetManagement(this).getJson(attentionHandler, keys, values, Interfaces.USER_ATTENTION_CLINIC, null);
    }

    /**
     * Counts reconnect-button presses that were more than 2 seconds apart; the third such press
     * logs out and resets the counter.
     */
    int time = 0;        //断线次数

    private String clinic_name = "";
    /**
     * Time in milliseconds of the last counted reconnect press. A press within 2000 ms of it is
     * treated as a quick retry and is not counted.
     */
    long lastReClick = 0;//上次重连按钮点击时间


    /**
     * XMPP授权和连接
     *
     * @return 判断xmppconnect是否连接上
     */
    private synchronized boolean judgeXMPPisAuthenticatedOrNo() {
        // Returns true when the XMPP connection is authenticated and BaseApplication.networkType
        // is not 0, closing any reconnect dialog. With no connection, with pingSec false, or on an
        // exception, it shows the reconnect dialog and returns false. It is synchronized on the
        // activity, so two checks started from dialog presses do not run together.
        boolean isContinue = true;
        try {
            if (SmackImpl.mXMPPConnection != null && BaseApplication.pingSec) {
                NetworkUtil.sendingCheckNetworkUtil(this);
                BaseApplication.mInstance.connectionChatService();
                if (SmackImpl.mXMPPConnection.isAuthenticated()) {
                    // isAuthenticated is tested again here. networkType decides the branch: any
                    // value other than 0 resets the press counter and closes the dialog, while 0
                    // shows a new dialog.
                    if (SmackImpl.mXMPPConnection.isAuthenticated() && BaseApplication.networkType != 0) {
                        time = 0;
                        try {
                            //关闭重连弹框
                            if (reConnectionDilog != null) {
                                reConnectionDilog.dismiss();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isContinue = true;
                    } else if (BaseApplication.networkType == 0) {
                        showCustomDialog();
                        isContinue = false;
                    }
                } else {
                    // When not authenticated, a new dialog is shown if none exists yet, if the
                    // network type is 0, or if the current dialog is no longer showing. If a
                    // dialog is already showing and the network type is not 0, nothing changes and
                    // the method returns true.
                    if (reConnectionDilog == null || BaseApplication.networkType == 0) {
                        showCustomDialog();
                        isContinue = false;
                    } else {
                        if (!reConnectionDilog.isShowing()) {
                            showCustomDialog();
                            isContinue = false;
                        }
                    }

                }

            } else {
                showCustomDialog();
                isContinue = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showCustomDialog();
            isContinue = false;

        }

        return isContinue;
    }

    /**
     * Builds a fresh AlertDialog on each call and stores it in reConnectionDilog; touching outside
     * does not cancel it. Any exception while building or showing it is printed and ignored.
     */
    private void showCustomDialog() {
        try {
            reConnectionDilog = new AlertDialog(TalkClinicActivity.this)
                    .builder();
            reConnectionDilog.setMsg("您现在网络不给力，请检查网络！").setCanceledOnTouchOutside(false)
                    .setNegativeButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A press within 2000 ms of the last counted press closes the dialog
                            // and checks again. Otherwise the counter goes up: with pingSec false
                            // it first tries Login again, and with pingSec true it only rechecks.
                            // In both cases a count above 2 logs out. For example, presses 5 s
                            // apart give time 1 and 2 (retries), and the third gives 3, which
                            // calls loginOut and resets time to 0.
                            if (System.currentTimeMillis() - lastReClick <= 2000) {
                                reConnectionDilog.dismiss();
                                judgeXMPPisAuthenticatedOrNo();
                            } else {
                                time++;
                                Log.i("time", time + "");
                                if (!BaseApplication.pingSec) {
                                    if (time > 2) {
                                        time = 0;
                                        loginOut();
                                    } else {
                                        // The XMPP user name is "u_" followed by the stored
                                        // "input_num" preference, paired with Constant.password;
                                        // bindXMPPService uses the same form.
                                        mXxService.Login("u_" + FDSharedPreferencesUtil.get(BaseApplication.mInstance, "CalreTo", "input_num"), Constant.password);
                                        judgeXMPPisAuthenticatedOrNo();
                                    }
                                } else {
                                    if (time > 2) {
                                        time = 0;
                                        loginOut();
                                    } else {
                                        judgeXMPPisAuthenticatedOrNo();
                                    }
                                }
                                // Only counted presses update lastReClick, so a quick press never
                                // restarts the 2 second window.
                                lastReClick = System.currentTimeMillis();
                            }


                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Resets the press counter and hands the current service to a new SmackImpl, which runs
     * logoutActivity.
     */
    public void loginOut() {
        time = 0;
        SmackImpl mSmackable = new SmackImpl(mXxService, this);
        mSmackable.logoutActivity();
    }

    /**
     * Replaces the static connection with a new one and binds XXService with BIND_AUTO_CREATE,
     * using Constant.account parsed as the intent data. Exceptions during setup are printed and
     * swallowed, so a failed bind leaves boundConnection as it was.
     */
    public void bindXMPPService() {
        try {
            mServiceConnection = null;
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        mXxService = ((XXService.XXBinder) service)
                                .getService();
                        // Logs in right after binding if the service reports it is not
                        // authenticated, using the same user name form as the reconnect dialog.
                        if (!mXxService.isAuthenticated()) {
                            mXxService.Login(
                                    "u_" + FDSharedPreferencesUtil.get(BaseApplication.mInstance,"CalreTo", "input_num"), Constant.password);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Called when the service connection is lost; the status callback is
                    // unregistered and the static reference cleared, so later code sees no
                    // service.
                    mXxService.unRegisterConnectionStatusCallback();
                    mXxService = null;
                }
            };

            Intent mServiceIntent = new Intent(this, XXService.class);
            Uri chatURI = Uri.parse(Constant.account);
            mServiceIntent.setData(chatURI);
            bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            boundConnection = mServiceConnection;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound; that case
     * is logged and otherwise ignored.
     */
    private void unbindXMPPService() {
        try {
            unbindService(boundConnection);
        } catch (IllegalArgumentException e) {
            Log.e("xxservice", "Service wasn't bound!");
        }
    }

    /**
     * Called by ComplaintPopWindow with the entered text. The form is hidden, not dismissed, while
     * the request runs, so complaintHandler can show it again on failure or dismiss its
     * PopupWindow on success.
     */
    @Override
    public void checkSubmitComplaint(String complaint_content) {
        getBenData();
        /**键值**/
        String[] keys = new String[]{"client_key", "device_id", "token", "user_id", "clinic_id", "clinic_question_id", "complaints_content"};
        /**值 **/
        String[] values = new String[]{client_key, device_id, token, user_id, clinic_id, clinic_question_id, complaint_content};
        mComplaintPopWindow.setVisibility(View.GONE);
        mProgressHUD.showWithStatus("正在提交...");
        NetManagement.getNetManagement(this).getJson(complaintHandler, keys, values, Interfaces.USER_COMPLAINTS, null);

    }

    /**
     * Receives the text and three rating levels from CommentPopupWindow and posts them with the
     * clinic and consultation ids. As with complaints, the form is only hidden during the request;
     * commentHandler restores it or dismisses it.
     */
    @Override
    public void checkSubmitComment(String comment_content, String courtesy_level, String technology_level, String quality_level) {
        getBenData();

        mCommentPopupWindow.setVisibility(View.GONE);
        mProgressHUD.showWithStatus("正在提交...");
        String[] keys = new String[]{"client_key", "device_id", "token", "user_id", "clinic_id", "clinic_question_id", "comment_content", "courtesy_level", "technology_level", "quality_level"};
        String[] values = new String[]{client_key, device_id, token, user_id, clinic_id, clinic_question_id, comment_content, courtesy_level, technology_level, quality_level};
        NetManagement.getNetManagement(this).getJson(commentHandler, keys, values, Interfaces.USER_QUESTION_COMMENT, null);
    }

    /**
     * 投诉的回复
     */
    private Handler complaintHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // On "10001" a success message is shown and the complaint popup is dismissed. Any
            // other state, a missing state, or what 2003 hides the progress overlay, shows a toast
            // and makes the form visible again so the user can retry.
            switch (msg.what) {
                case 2002:
                    HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
                    if (res.get("state") != null) {
                        if ("10001".equals(res.get("state").toString())) {
                            //提交成功
                            mProgressHUD.showSuccessWithStatus("投诉成功");
                            // The check is on mComplaintPopWindow, which the dismiss listener
                            // clears together with complaintPopWindow, so both are set here or
                            // neither is.
                            if (mComplaintPopWindow != null) {
                                complaintPopWindow.dismiss();
                            }
                        } else {
                            mProgressHUD.dismiss();
                            FDToastUtil.show(TalkClinicActivity.this, "投诉失败,请稍候重试");
                            if (mComplaintPopWindow != null) {
                                mComplaintPopWindow.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        mProgressHUD.dismiss();
                        FDToastUtil.show(TalkClinicActivity.this, "投诉失败,请稍候重试");
                        if (mComplaintPopWindow != null) {
                            mComplaintPopWindow.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2003:
                    if (mComplaintPopWindow != null) {
                        mComplaintPopWindow.setVisibility(View.VISIBLE);
                    }
                    mProgressHUD.dismiss();
                    FDToastUtil.show(TalkClinicActivity.this, "服务器通讯失败");
                    break;

            }
        }
    };
    /**
     * 评论的回复
     */
    private Handler commentHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Success clears allow_comment and hides the comment bar, so the user cannot rate the
            // consultation twice from this screen. The popup is closed through mPopupWindow, which
            // the comment button set to the rating popup. Failures restore the hidden form for
            // another try.
            switch (msg.what) {
                case 2002:
                    HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
                    if (res.get("state") != null) {
                        //提交成功
                        if ("10001".equals(res.get("state").toString())) {
                            allow_comment = false;
                            mProgressHUD.showSuccessWithStatus("问诊评价成功");
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                            ly_go_comment.setVisibility(View.GONE);
                        } else {
                            mProgressHUD.dismiss();
                            FDToastUtil.show(TalkClinicActivity.this, "评价失败,请稍后重试");
                            if (mCommentPopupWindow != null) {
                                mCommentPopupWindow.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        mProgressHUD.dismiss();
                        FDToastUtil.show(TalkClinicActivity.this, "评价失败,请稍后重试");
                        if (mCommentPopupWindow != null) {
                            mCommentPopupWindow.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2003:
                    mProgressHUD.dismiss();
                    FDToastUtil.show(TalkClinicActivity.this, "服务器通讯失败");
                    if (mCommentPopupWindow != null) {
                        mCommentPopupWindow.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        // Teardown mirrors init: the receiver from registerBroast is unregistered, the global
        // consultation id cleared, the service unbound, the shared paging flags reset and
        // MediaManager released, all before super.onDestroy.
        unregisterReceiver(receiver);
        BaseApplication.CURRENT_CLINIC_QUESTION_ID = "";
        unbindXMPPService();
        isNoMoreHitstory = false;
        isRefreshing = false;
        MediaManager.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Credentials are reloaded in case they changed while another screen was in front, and the
        // title is set from clinic_name each time the screen returns.
        getBenData();
        MediaManager.resume();
        tv_back_public_title.setText(clinic_name);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any voice clip being played is stopped and MediaManager is paused; onResume resumes it.
        voiceUtil.stopPlaying();
        MediaManager.pause();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only RESULT_OK is handled. Request code 1 comes from the gallery picker and 2 from
            // the camera. Any exception in either branch is printed, and the picture is not sent.
            if (resultCode == RESULT_OK) {
                System.out.println("state:" + requestCode + " imagePath1:" + imagePath);
                // 相册选择的图片
                if (requestCode == 1) {
                    if (data != null && data.getData() != null) {
                        // When the picker returns no data URI, the path built by getUri is used as
                        // the query target instead.
                        uri = data.getData();
                    } else {
                        uri = getUri();
                    }
                    if (uri != null) {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // The file path is read from the MediaStore DATA column of the returned
                        // URI. The cursor from managedQuery is closed here only below API 14; on
                        // newer versions it is left to the activity that owns the managed query.
                        Cursor cursor = managedQuery(uri, proj, null, null, null);
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                        cursor.moveToFirst();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        String picPath = cursor.getString(column_index);
                        // 压缩图片大小
                        picPath = otherUtil.compressImage(picPath, 100);
                        if (Build.VERSION.SDK_INT < 14) {
                            cursor.close();
                        }
                        /**获取到第一次的图片路径**/
                        local_pic_path = picPath;
                        sendMessage("2", local_pic_path, "");
                    }
                } else if (requestCode == 2) {
                    //拍摄照片
                    imagePath = otherUtil.compressImage(imagePath, 100);
                    /**获取到第一次的图片路径**/
                    local_pic_path = imagePath;

                    sendMessage("2", local_pic_path, "");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 将自己发送成功的消息保存到本地并刷新界面
     *
     * @param msg_type
     * @param message
     * @param voice
     * @param clinic_id
     * @param clinic_question_id
     * @param voice_time
     */

    private void addGroupMess(String msg_type, String message, String voice, String bendi_pic_voice, String clinic_id, String clinic_question_id, String voice_time,String msg_id) {
        // Builds the local copy of a message the server has accepted, saves it and appends it to
        // the list. Only one of message, voice and bendi_pic_voice is filled for a given type:
        // text for "1", the local picture path for "2", the local voice path for "3". Own messages
        // get from_id_type "1", voice_read "1", ref_state "4" and state "1", while fetched
        // messages get state "3" and voice_read "0".
        getBenData();
        /**聊天消息实体**/
        ClinicMessageEntity clinicMessageEntity = new ClinicMessageEntity();
        clinicMessageEntity.setMessage_type(msg_type);
        clinicMessageEntity.setClinic_id(clinic_id);
        clinicMessageEntity.setClinic_question_id(clinic_question_id);
        clinicMessageEntity.setMessage(message);
        clinicMessageEntity.setVoice_time(voice_time);
        clinicMessageEntity.setVoice(voice);
        clinicMessageEntity.setPic(bendi_pic_voice);
        clinicMessageEntity.setMsg_id(msg_id);
        clinicMessageEntity.setUser_id(user_id);
        clinicMessageEntity.setSender_name(FDSharedPreferencesUtil.get(this, "CalreTo", "member_nicknames"));
        clinicMessageEntity.setSender_id(user_id);
        clinicMessageEntity.setFrom_id_type("1");
        clinicMessageEntity.setSender_head(FDSharedPreferencesUtil.get(this, "CalreTo", "member_head_thumbnail"));
        // add_time is the current time in milliseconds, the same unit the history handlers convert
        // server times to.
        clinicMessageEntity.setAdd_time(System.currentTimeMillis() + "");
        clinicMessageEntity.setVoice_read("1");
        clinicMessageEntity.setRef_state("4");
        clinicMessageEntity.setState("1");
        try {
            // saveBindingId writes the row first, and the list changes only if the save succeeds,
            // so a DbException leaves the screen unchanged.
            db.saveBindingId(clinicMessageEntity);
            groupChatMsgs.add(clinicMessageEntity);
            refreshGroupMessage();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取拍照存储的Uri
     *
     * @return
     */
    public Uri getUri() {
        // 指定拍照存储路径
        File picpath = new File(Environment.getExternalStorageDirectory(),
                "CalreTo");
        // Pictures go in a "CalreTo" folder at the root of external storage, created on first use.
        if (!picpath.exists()) {
            picpath.mkdirs();
        }
        // The file name is the current time in milliseconds plus ".jpg", so each call gives a new
        // name. imagePath and uri are both updated as a side effect, which onActivityResult relies
        // on.
        String name = System.currentTimeMillis() + ".jpg";
        File file = new File(picpath, name);
        imagePath = file.getAbsolutePath();
        uri = Uri.fromFile(file);
        return uri;
    }

    /**
     * 刷新聊天消息
     */
    private void refreshGroupMessage() {
        // Selects the last row so the newest message is in view. With an empty list, size() - 1 is
        // -1 and the clamp gives 0; with 5 messages, row 4 is selected.
        groupChatAdapter.notifyDataSetChanged();
        lv_chat.setSelection(groupChatMsgs.size() - 1 < 0 ? 0 : groupChatMsgs.size() - 1);
    }

    /**
     * 获取本地消息
     */
    private void getListData() {
        // Rebuilds the list from the database with every row for this consultation and user in
        // ascending msg_id order (orderBy with desc false). The list is cleared first so a second
        // call does not duplicate rows.
        groupChatMsgs.clear();
        getBenData();
        String chat_id="";
        try {
            List<ClinicMessageEntity> mClinicMessageEntityList = db.findAll(Selector.from(ClinicMessageEntity.class).
                    where("clinic_question_id", "=", clinic_question_id).and(WhereBuilder.b("user_id", "=", user_id)).orderBy("msg_id", false));
            if (mClinicMessageEntityList != null && mClinicMessageEntityList.size() > 0) {
                groupChatMsgs.addAll(mClinicMessageEntityList);
            }

            // A second query with desc true picks the row with the highest msg_id, and its id is
            // sent with up_or_down "1" to fetch newer messages. With no stored rows, chat_id stays
            // empty.
            ClinicMessageEntity mClinicMessageEntity = db.findFirst(Selector.from(ClinicMessageEntity.class).
                    where("clinic_question_id", "=", clinic_question_id).and(WhereBuilder.b("user_id", "=", user_id)).orderBy("msg_id", true));
            if (mClinicMessageEntity != null) {
                 chat_id=mClinicMessageEntity.getMsg_id();
            } else {
                 chat_id="";
            }
            checkMessage(chat_id);
        }catch(DbException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地消息
     */
    private void getpullDownListData() {
        // Called after an older page is saved. It clears the list and reloads every stored row in
        // ascending msg_id order, so the older messages land above the ones already shown. The
        // adapter is notified without setSelection, so the list does not jump to the bottom. If no
        // rows exist for this consultation, it falls back to the initial server request.
        groupChatMsgs.clear();
        getBenData();
        try {
            List<ClinicMessageEntity> mClinicMessageEntityList = db.findAll(Selector.from(ClinicMessageEntity.class).
                    where("clinic_question_id", "=", clinic_question_id).and(WhereBuilder.b("user_id", "=", user_id)).orderBy("msg_id", false));
            if (mClinicMessageEntityList != null) {
                groupChatMsgs.addAll(mClinicMessageEntityList);
            }
            if(mClinicMessageEntityList!=null&&mClinicMessageEntityList.size()!=0) {
                groupChatAdapter.notifyDataSetChanged();
            }
            else{
                checkMessage();
            }


        }catch(DbException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * 获取初始的查询消息
     */
    private void checkMessage() {
        // Initial server request, used when no local row exists. The parameters are the same as in
        // the chat_id version, but chat_id is empty. It asks for 100 messages and sets
        // isRefreshing, so scrolling cannot start a parallel request until clinicMessageHandler
        // clears it.
        getBenData();
        /**键值**/
        String[] keys = new String[]{"client_key", "device_id", "token", "user_id", "clinic_question_id", "up_or_down", "chat_id", "count_each", "app_type"};
        /**值 **/
        String[] values = new String[]{client_key, device_id, token, user_id, clinic_question_id, "1", "", "100", "1"};
        isRefreshing = true;
        mClinicMessageEntities = new ArrayList<ClinicMessageEntity>();
        NetManagement.getNetManagement(context).getJson(clinicMessageHandler, keys, values, Interfaces.GET_USER_CLINIC_CHAT_LIST, null);
    }

    /**
     * 获取查询消息
     */
    private void checkMessage(String  chat_id) {
        // Requests up to 100 messages relative to chat_id with up_or_down "1", and
        // clinicMessageHandler receives the reply; getPullDownMessage sends "2" with the oldest
        // stored id instead.
        getBenData();
        /**键值**/
        String[] keys = new String[]{"client_key", "device_id", "token", "user_id", "clinic_question_id", "up_or_down", "chat_id", "count_each", "app_type"};
        /**值 **/
        String[] values = new String[]{client_key, device_id, token, user_id, clinic_question_id, "1",chat_id, "100", "1"};
        isRefreshing = true;
        mClinicMessageEntities = new ArrayList<ClinicMessageEntity>();
        NetManagement.getNetManagement(context).getJson(clinicMessageHandler, keys, values, Interfaces.GET_USER_CLINIC_CHAT_LIST, null);
    }

    private Handler clinicMessageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            ClinicMessageEntity mClinicMessageEntity;
            // Parses each entry of res["list"] into a ClinicMessageEntity, skipping entries whose
            // chat_id is already in db. The batch is then sorted with SortByChatId, saved and
            // appended to the list. Entries without a chat_id are not checked and get no msg_id.
            // Missing sender fields become empty strings, and message is stored in voice, pic or
            // message for message_type "3", "2" or "1".
            switch (msg.what) {
                case 2002:
                    HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
                    if (res.get("state") != null) {
                        if ("10001".equals(res.get("state").toString())) {
                            ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res.get("list");
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    mClinicMessageEntity = new ClinicMessageEntity();
                                    if (list.get(i).get("chat_id") != null) {
                                        // checkMessageExits queries the database once per entry,
                                        // so a message already saved by an earlier page, or sent
                                        // from this screen, is dropped here.
                                        if (checkMessageExits(list.get(i).get("chat_id").toString())) {
                                            continue;
                                        } else {
                                            mClinicMessageEntity.setMsg_id(list.get(i).get("chat_id").toString());
                                        }
                                    }
                                    String userId = "";
                                    if (list.get(i).get("from_id") != null) {
                                        userId = list.get(i).get("from_id").toString();
                                    }
                                    mClinicMessageEntity.setSender_id(userId);
                                    String name = "";
                                    if (list.get(i).get("from_nickname") != null) {
                                        name = list.get(i).get("from_nickname").toString();
                                    }
                                    mClinicMessageEntity.setSender_name(name);
                                    String sender_head = "";
                                    if (list.get(i).get("from_head_portrait") != null) {
                                        sender_head = list.get(i).get("from_head_portrait").toString();
                                    }
                                    mClinicMessageEntity.setSender_head(sender_head);
                                    String fromType = "";
                                    if (list.get(i).get("from_id_type") != null) {
                                        fromType = list.get(i).get("from_id_type").toString();
                                    }
                                    mClinicMessageEntity.setFrom_id_type(fromType);
                                    String message_type = "";
                                    if (list.get(i).get("message_type") != null) {
                                        message_type = list.get(i).get("message_type").toString();
                                    }
                                    mClinicMessageEntity.setMessage_type(message_type);
                                    if ("3".equals(message_type)) {
                                        // For voice, the server's message value is kept as the
                                        // voice reference, and voice_length, when present, as its
                                        // duration.
                                        mClinicMessageEntity.setVoice(list.get(i).get("message").toString());
                                        if (list.get(i).get("voice_length") != null) {
                                            mClinicMessageEntity.setVoice_time(list.get(i).get("voice_length").toString());
                                        }
                                    }
                                    if ("2".equals(message_type)) {
                                        mClinicMessageEntity.setPic(list.get(i).get("message").toString());
                                    }
                                    if ("1".equals(message_type)) {
                                        mClinicMessageEntity.setMessage(list.get(i).get("message").toString());
                                    }
                                    if (list.get(i).get("add_time") != null) {
                                        String time = list.get(i).get("add_time") + "";
                                        // A 10-digit add_time is taken as seconds and turned into
                                        // milliseconds by appending "000"; for example,
                                        // "1234567890" becomes "1234567890000". Any other length
                                        // leaves add_time unset.
                                        if (time.length() == 10) {
                                            time += "000";
                                            mClinicMessageEntity.setAdd_time(time);
                                        }
                                    }

                                    mClinicMessageEntity.setClinic_question_id(clinic_question_id);
                                    mClinicMessageEntity.setClinic_id(clinic_id);
                                    // user_id is read again from preferences so the row matches
                                    // the user_id filter used by getListData and
                                    // checkMessageExits.
                                    mClinicMessageEntity.setUser_id(FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids"));
                                    mClinicMessageEntity.setRef_state("4");
                                    //未读已读标志位
                                    mClinicMessageEntity.setVoice_read("0");
                                    mClinicMessageEntity.setState("3");
                                    mClinicMessageEntities.add(mClinicMessageEntity);
                                }
                                // The batch is sorted before it is saved and appended, so it joins
                                // the end of the list in SortByChatId order.
                                Collections.sort(mClinicMessageEntities, new SortByChatId());
                                try {
                                    db.saveBindingIdAll(mClinicMessageEntities);
                                    isNoMoreHitstory = false;
                                    isRefreshing = false;
                                    groupChatMsgs.addAll(mClinicMessageEntities);
                                    refreshGroupMessage();
                                } catch (DbException e) {
                                    e.printStackTrace();
                                    isRefreshing = false;
                                    refreshGroupMessage();
                                }
                            } else {
                                // An empty reply here leaves isNoMoreHitstory false, so paging
                                // older history stays possible.
                                isNoMoreHitstory = false;
                                isRefreshing = false;
                                refreshGroupMessage();
                            }
                        }
                    }
                    break;
                case 2003:
                    isRefreshing = false;
                    refreshGroupMessage();
                    break;
            }
        }
    };

    /**
     * Entry point for other screens. The bundle keys here are the ones getIntentData reads, so
     * both must change together.
     */
    public static void actionTalkClinic(Context context, String clinic_question_id, String clinic_id, boolean isAtten,String clinic_name) {
        Intent intent = new Intent(context, TalkClinicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("clinic_question_id", clinic_question_id);
        bundle.putString("clinic_id", clinic_id);
        bundle.putBoolean("isAtten", isAtten);
        bundle.putString("clinic_name",clinic_name);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * Recorder callback that needs no action on this screen.
     */
    @Override public void wellPrepared() {

    }

    /**
     * 语音录音完成时调用，发送语音消息
     *
     * @param seconds
     * @param filePath
     */
    @Override public void onFinish(float seconds, String filePath) {
        // Called by AudioRecorderButton when a recording ends. The length is rounded to whole
        // seconds (3.6 becomes "4", 2.4 becomes "2"), and the file is sent as message type "3".
        local_voice_path = filePath;
        voice_time = Math.round(seconds) + "";
        sendMessage("3", local_voice_path, voice_time);
    }

    /**
     * 发送消息到服务器
     * @param message_type 消息发送类型
     * @param message      文本内容
     * @param voiceTime     语音时长
     */
    private void sendMessage(String message_type,final String message, String voiceTime) {
 // A network state of 0 from NetUtil means nothing is sent and NetworkUtil.checkNetworkUtil is
 // called instead; the message is dropped, not queued. Text (type "1") goes through NetManagement
 // with a SendMessageHandler that keeps the type and text. Pictures and voice (types "2" and "3")
 // are uploaded as a multipart file with OkHttpUtils. Any other type sends nothing.
 if (NetUtil.getNetworkState(this) == 0) {

     NetworkUtil.checkNetworkUtil(this);
        } else {
            getBenData();
            // 如果是文字
            if ("1".equals(message_type)) {
                /**键值**/
                String[] keys = new String[]{"client_key", "device_id", "token", "user_id", "clinic_id", "clinic_question_id", "from_id", "from_id_type", "to_id", "message_type", "message", "app_type","voice_length"};
                /**值 **/
                String[] values = new String[]{client_key, device_id, token, user_id, clinic_id, clinic_question_id, user_id, "2", clinic_id, message_type, message, "0",voiceTime};
                // 文字消息
                NetManagement.getNetManagement(this).getJson(new SendMessageHandler(message_type, message), keys, values, Interfaces.USER_CLINIC_CHAT, null);

            } else if("2".equals(message_type) || "3".equals(message_type)){
                // from_id_type is sent as "2" and app_type as "0" for all three types, while the
                // copy saved locally uses from_id_type "1". voice_length is empty for pictures and
                // holds the rounded seconds for voice.
                OkHttpUtils.post()
                        .url(Interfaces.USER_CLINIC_CHAT)
                        .addParams("client_key", client_key)
                        .addParams("device_id", device_id)
                        .addParams("token", token)
                        .addParams("user_id", user_id)
                        .addParams("clinic_id", clinic_id)
                        .addParams("clinic_question_id", clinic_question_id)
                        .addParams("from_id", user_id)
                        .addParams("from_id_type", "2")
                        .addParams("to_id",clinic_id)
                        .addParams("message_type", message_type)
                        .addParams("app_type", "0")
                        .addParams("voice_length",voiceTime)
                        .addFile("message", message.substring(message.lastIndexOf("/")+1, message.length()), new File(message))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                // A failed upload only shows a toast; nothing is saved, so the
                                // message does not appear in the list.
                                FDToastUtil.show(TalkClinicActivity.this, "与服务器通讯失败");
                            }

                            @Override
                            public void onResponse(String response) {
                                FDJsonUtil fdJsonUtil=new FDJsonUtil();
                                HashMap<String, Object> res = (HashMap<String, Object>) fdJsonUtil.parseJson(response);
                                if(res.get("state")!=null){
                                    Log.i("test", "----------------->" + res.toString());
                                    // Only a "10001" reply with a chat_id is stored. The local
                                    // file path goes in pic for pictures, or in voice together
                                    // with the duration for voice messages.
                                    if ("10001".equals(res.get("state"))) {
                                        String msg_id=res.get("chat_id").toString();
                                        if("2".equals(message_type)){
                                            addGroupMess(message_type,"", "",message, clinic_id, clinic_question_id, "",msg_id);
                                        } else if("3".equals(message_type)){
                                            addGroupMess(message_type, "",message,"", clinic_id, clinic_question_id,voiceTime,msg_id);
                                        }
                                    }

                                }
                            }
                        });
            }
        }
    }

    /**
     * A new handler is created for each text send and holds the type and text, so the reply can be
     * turned into a local message without reading the input box, which setText has already
     * cleared.
     */
    private class SendMessageHandler extends Handler {

        private String msg_type = "";
        private String message = "";

        public SendMessageHandler(String msg_type, String message) {
            this.msg_type = msg_type;
            this.message = message;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2002:
                    HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
                    if (res.get("state") != null) {
                        Log.i("test", "----------------->" + res.toString());
                        // On "10001" the server's chat_id becomes the msg_id of the saved copy.
                        // Any other state, or a type other than text, shows a network hint, and
                        // nothing is stored.
                        if ("10001".equals(res.get("state"))) {
                            String msg_id=res.get("chat_id").toString();
                            if ("1".equals(msg_type)){
                                    addGroupMess(msg_type, message,"","" ,clinic_id, clinic_question_id, "",msg_id);
                            } else {
                                FDToastUtil.show(TalkClinicActivity.this, "请检查网络");
                            }
                        } else {
                            FDToastUtil.show(TalkClinicActivity.this, "请检查网络");
                        }

                    }
                    break;
                case 2003:
                    FDToastUtil.show(TalkClinicActivity.this, "与服务器通讯失败");
                    break;
            }
        }
    }

    /**
     * 添加手机返回的监听
     */
    @Override
    public void onBackPressed() {
        // Back first closes the attachment panel if it is open; only a second press finishes the
        // activity.
        if (ll_app.getVisibility() == View.VISIBLE) {
            ll_app.setVisibility(View.GONE);
        } else {
            finish();
        }
    }
    /**
     * Finds the stored row with the lowest msg_id (ascending order, first row) and asks for up to
     * 100 messages relative to it with up_or_down "2". With no stored rows it falls back to the
     * initial request. A DbException ends paging by setting isNoMoreHitstory and releasing
     * isRefreshing, which the scroll listener set before calling this.
     */
    private void getPullDownMessage() {

        getBenData();
        /**获取数据库的聊天记录**/
        try {
            ClinicMessageEntity mClinicMessageEntity = db.findFirst(Selector.from(ClinicMessageEntity.class).
                    where("clinic_question_id", "=", clinic_question_id).and(WhereBuilder.b("user_id", "=", user_id)).orderBy("msg_id", false));
            if (mClinicMessageEntity == null) {
                checkMessage();
                return;
            }
            String chat_id = mClinicMessageEntity.getMsg_id();
            /**键值**/
            String[] keys = new String[]{"client_key", "device_id", "token", "user_id", "clinic_question_id", "up_or_down", "chat_id", "count_each", "app_type"};
            /**值 **/
            String[] values = new String[]{client_key, device_id, token, user_id, clinic_question_id, "2", chat_id, "100", "1"};
            mClinicMessageEntities = new ArrayList<ClinicMessageEntity>();
            NetManagement.getNetManagement(context).getJson(pulldownMessageHandler, keys, values, Interfaces.GET_USER_CLINIC_CHAT_LIST, null);
        } catch (DbException e) {
            e.printStackTrace();
            isRefreshing = false;
            isNoMoreHitstory = true;
        }
    }

    private Handler pulldownMessageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            ClinicMessageEntity mClinicMessageEntity;
            // Parses the reply the same way as clinicMessageHandler, but after saving it reloads
            // the whole list from db through getpullDownListData instead of appending, because
            // these messages are older than those shown. An empty list sets isNoMoreHitstory so
            // scrolling to the top stops asking, and shows a toast. What 2003 only clears
            // isRefreshing.
            switch (msg.what) {
                case 2002:
                    HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
                    if (res.get("state") != null) {
                        if ("10001".equals(res.get("state").toString())) {
                            ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res.get("list");
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    mClinicMessageEntity = new ClinicMessageEntity();

                                    if (list.get(i).get("chat_id") != null) {
                                        if (checkMessageExits(list.get(i).get("chat_id").toString())) {
                                            continue;
                                        } else {
                                            mClinicMessageEntity.setMsg_id(list.get(i).get("chat_id").toString());
                                        }
                                    }
                                    String userId = "";
                                    if (list.get(i).get("from_id") != null) {
                                        userId = list.get(i).get("from_id").toString();
                                    }
                                    mClinicMessageEntity.setSender_id(userId);
                                    String name = "";
                                    if (list.get(i).get("from_nickname") != null) {
                                        name = list.get(i).get("from_nickname").toString();
                                    }
                                    mClinicMessageEntity.setSender_name(name);
                                    String sender_head = "";
                                    if (list.get(i).get("from_head_portrait") != null) {
                                        sender_head = list.get(i).get("from_head_portrait").toString();
                                    }
                                    mClinicMessageEntity.setSender_head(sender_head);
                                    String fromType = "";
                                    if (list.get(i).get("from_id_type") != null) {
                                        fromType = list.get(i).get("from_id_type").toString();
                                    }
                                    mClinicMessageEntity.setFrom_id_type(fromType);
                                    String message_type = "";
                                    if (list.get(i).get("message_type") != null) {
                                        message_type = list.get(i).get("message_type").toString();
                                    }
                                    mClinicMessageEntity.setMessage_type(message_type);
                                    if ("3".equals(message_type)) {
                                        mClinicMessageEntity.setVoice(list.get(i).get("message").toString());
                                        if (list.get(i).get("voice_length") != null) {
                                            mClinicMessageEntity.setVoice_time(list.get(i).get("voice_length").toString());
                                        }
                                    }
                                    if ("2".equals(message_type)) {
                                        mClinicMessageEntity.setPic(list.get(i).get("message").toString());
                                    }
                                    if ("1".equals(message_type)) {
                                        mClinicMessageEntity.setMessage(list.get(i).get("message").toString());
                                    }
                                    if (list.get(i).get("add_time") != null) {
                                        String time = list.get(i).get("add_time") + "";
                                        if (time.length() == 10) {
                                            time += "000";
                                            mClinicMessageEntity.setAdd_time(time);
                                        }
                                    }

                                    mClinicMessageEntity.setClinic_question_id(clinic_question_id);
                                    mClinicMessageEntity.setClinic_id(clinic_id);
                                    mClinicMessageEntity.setUser_id(FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids"));
                                    mClinicMessageEntity.setRef_state("4");
                                    //未读已读标志位
                                    mClinicMessageEntity.setVoice_read("0");
                                    mClinicMessageEntity.setState("3");
                                    mClinicMessageEntities.add(mClinicMessageEntity);
                                }
                                Collections.sort(mClinicMessageEntities, new SortByChatId());
                                try {
                                    // The reload runs before the flags are cleared. If the save
                                    // throws, only isRefreshing is released and the list is not
                                    // reloaded.
                                    db.saveBindingIdAll(mClinicMessageEntities);
                                    getpullDownListData();

                                    isNoMoreHitstory = false;
                                    isRefreshing = false;
                                } catch (DbException e) {
                                    e.printStackTrace();
                                    isRefreshing = false;
                                }
                            } else {
                                isNoMoreHitstory = true;
                                isRefreshing = false;
                                // A duration of 0 is Toast.LENGTH_SHORT.
                                Toast.makeText(TalkClinicActivity.this, "没有更多记录", 0).show();
                            }
                        }
                    }
                    break;
                case 2003:
                    isRefreshing = false;
                    Toast.makeText(TalkClinicActivity.this, "网络连接失败", 0).show();
                    break;
            }
        }
    };

    /**
     * True when a row with this msg_id already exists for the current consultation and user. A
     * DbException is printed and treated as not found, so the entry is saved again.
     */
    private boolean checkMessageExits(String msg_id) {
        ClinicMessageEntity mClinicMessageEntity = null;
        try {
            mClinicMessageEntity = db.findFirst(Selector.from(ClinicMessageEntity.class).where("clinic_question_id", "=", clinic_question_id).
                    and(WhereBuilder.b("user_id", "=", user_id)).and(WhereBuilder.b("msg_id", "=", msg_id)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mClinicMessageEntity != null;
    }


}

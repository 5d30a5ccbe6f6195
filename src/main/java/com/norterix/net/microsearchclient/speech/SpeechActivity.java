/*
 * Runs a live speech room for one chat group: it asks the server for the user's role and the
 * speech state, then shows either the live layout (lecturer and audience lists) or the paused
 * layout (one combined list). The role request, the start/pause and follow requests, and incoming
 * broadcasts all feed shared fields (flag_speech, is_ongoing, the message lists) and then call
 * getIdenty and getListData to redraw. Outgoing text, pictures and voice are saved locally first,
 * then sent to the XMPP room, with pictures and voice going through an upload service. A bound
 * XXService keeps the chat login, and an alarm pauses the speech at its scheduled end.
 */
package com.norterix.net.microsearchclient.speech;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.MediaRecorder;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DisplayMetricsUtil;
import com.norterix.net.calreto.operationcircle.CircleCardActivity;
import com.norterix.net.calreto.operationcircle.CircleCardAdminActivity;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.custom.ExitDialog;
import com.norterix.net.microsearchclient.db.XutilsDB;
import com.norterix.net.microsearchclient.groupchat.adapter.GroupChatAdapter;
import com.norterix.net.microsearchclient.groupchat.biz.GroupChatBiz;
import com.norterix.net.microsearchclient.groupchat.entity.GroupMassegeEntity;
import com.norterix.net.microsearchclient.listent.AudioListener;
import com.norterix.net.microsearchclient.receiver.BaseBroadcastReceiver;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.service.GroupPicVoiveIntentService;
import com.norterix.net.microsearchclient.service.XXService;
import com.norterix.net.microsearchclient.smack.SmackImpl;
import com.norterix.net.microsearchclient.util.AlertDialog;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.ExceptionUtil;
import com.norterix.net.microsearchclient.util.MediaManager;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.NetworkUtil;
import com.norterix.net.microsearchclient.util.OtherUtil;
import com.norterix.net.microsearchclient.util.Tools;
import com.norterix.net.microsearchclient.util.VoiceUtil;
import com.norterix.net.microsearchclient.view.AudioRecorderButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPException;

@ContentView(R.layout.activity_speech1)
@SuppressLint("HandlerLeak")
public class SpeechActivity extends Activity implements AudioListener {

	/**
	 * Set to this activity in init; used by adapters, toasts and dialogs.
	 */
	public Context context;

	/**
	 * 演讲身份
	 */
	public String flag_speech;

	@ViewInject(R.id.speech_stop)
	ImageView speech_stop; // 停止or开始演讲
	@ViewInject(R.id.tv_back_public_title)
	TextView title_no_tv;

	@ViewInject(R.id.et_refering_mes)
	EditText chat_et;
	@ViewInject(R.id.btn_press_voice)
	AudioRecorderButton btn_press_voice;

	@ViewInject(R.id.btn_voice_chat)
	Button btn_voice_chat;
	@ViewInject(R.id.btn_refering_send)
	Button send_btn; // 发送

	private ImageView iv_volume1;
	private ImageView iv_volume2;
	private ImageView iv_volume3;
	private Dialog volumeDialog;
	
	private MediaRecorder mediaRecorder;
	// 底部编辑布局
	@ViewInject(R.id.layout_refering_send)
	LinearLayout layout_bot;

	@ViewInject(R.id.speech_attention)
	ImageView speech_attention; // 关注

	private InputMethodManager imm;

	/** 主题内容 **/
	@ViewInject(R.id.tv_theme)
	TextView tv_theme;

	@ViewInject(R.id.frame_layout)
	FrameLayout frame_layout;

	@ViewInject(R.id.move_layout)
	TextView move_layout;
	/**
	 * Messages whose standby2 is "0" or "1", shown in the upper list while the speech is live.
	 */
	public ArrayList<GroupMassegeEntity> lecturer_List = new ArrayList<GroupMassegeEntity>(); // 数据对象
	/**
	 * Messages whose standby2 is anything else (the database query loads "2" and "3"), shown in
	 * the lower list while live.
	 */
	public ArrayList<GroupMassegeEntity> audience_List = new ArrayList<GroupMassegeEntity>(); // 数据对象
	public List<GroupMassegeEntity> all_List = new ArrayList<GroupMassegeEntity>();
	SpeechAdapter lAdapter;
	SpeechAdapter aAdapter;
	/**
	 * Adapter for groupChatMsgs, which holds every message of the room and backs lv_stop, the list
	 * shown while paused.
	 */
	GroupChatAdapter groupChatAdapter; // 聊天信息

	@ViewInject(R.id.lv_lecturer)
	ListView lv_lecturer; // 主讲人聊天信息
	@ViewInject(R.id.lv_audience)
	ListView lv_audience; // 观众聊天信息
	@ViewInject(R.id.lv_stop)
	ListView lv_stop; // 暂停演讲聊天消息

	@ViewInject(R.id.tv_expand)
	TextView tv_expand;

	@ViewInject(R.id.layout_expand)
	RelativeLayout layout_expand;

	@ViewInject(R.id.iv_expand)
	ImageView iv_expand;

	/** 展开详情的标志 **/
	public boolean exp_flag = true;

	@ViewInject(R.id.ll_start)
	RelativeLayout ll_start;
	/** 是否为主讲人* */
	public boolean flag_isteach = true;

	boolean is_tourist = false;
	boolean is_hoster = false;

	/**
	 * 开始讲课的参数
	 */
	String client_key;
	String device_id;
	String token;
	String user_id;
	private String groupId;
	private String groupName;
	String admin = "";
	String lectures_apply_id = "";
	String group_content = "";
	private HttpUtils httpUtils;
	/**
	 * "1" while the speech runs and "0" while paused; getIdenty treats any value other than "0",
	 * including the initial empty string, as running.
	 */
	String is_ongoing = "";
	private Dialog dialog;
	private Uri uri;
	public String imagePath = "";
	/**
	 * Static, so it is shared by every instance; init sets it from XutilsDB on each create.
	 */
	static DbUtils db;
	private final boolean touchflag1 = true;
	private final boolean touchflag2 = true;
	private final boolean touchflag3 = true;
	private OtherUtil otherUtil;
	int lastY;
	/**
	 * Height of ll_start, refreshed before every draw; the drag handle may not move below this
	 * value.
	 */
	int screenHeigh;
	int layout_bot_height;
	/**
	 * Room name from the launch extras; incoming messages are matched against it and outgoing XMPP
	 * messages are addressed with it.
	 */
	private String roomName = "";// 群聊天室唯一ID
	private SendGroupVoiceMessageReceiver sendGroupVoiceMessageReceiver;
	private SendGroupPICMessageReceiver sendGroupPicMessageReceiver;
	/**
	 * Time stamp put on the last XMPP text message.
	 */
	private long send_time; // 发送消息的时间
	/**
	 * Extras map from the launching intent; initRecord reads the group fields from it.
	 */
	private HashMap<String, Object> data;
	/**
	 * Path of the current voice recording, taken from voiceUtil when recording starts.
	 */
	String path = "";

	/**
	 * Static, so any instance's service connection overwrites it; cleared when the service
	 * disconnects.
	 */
	public static XXService mXxService;
	private StartSpeechReceiver startSpeechReceiver;
	public static ServiceConnection mServiceConnection;
	/**
	 * The connection actually passed to bindService, kept so unbindXMPPService can unbind it after
	 * mServiceConnection has been replaced.
	 */
	private ServiceConnection boundConnection;

	/**
	 * Group avatar URL from the extras, stored as standby3 on every message this screen creates or
	 * sends.
	 */
	String standby3 = "";
	Dialog dialog2;
	/**
	 * Rounded length in seconds of the last finished recording, sent with the voice message once
	 * its upload succeeds.
	 */
	String voice_time = "";

	ArrayList<GroupMassegeEntity> groupChatMsgs = new ArrayList<GroupMassegeEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		BaseApplication.exit_groupActivity.add(this);
		registerAllBroast();
		bindXMPPService();

	}

	/**
	 * Registers the five receivers that onDestroy unregisters; the actions cover upload results,
	 * new room messages, start/pause notices and the end-of-speech alarm.
	 */
	private void registerAllBroast() {
		sendGroupVoiceMessageReceiver = new SendGroupVoiceMessageReceiver();
		IntentFilter voicefilter = new IntentFilter(
				"action_send_group_voice_message");
		registerAppReceiver(sendGroupVoiceMessageReceiver, voicefilter);

		sendGroupPicMessageReceiver = new SendGroupPICMessageReceiver();
		IntentFilter picfilter = new IntentFilter(
				"action_send_group_pic_message");
		registerAppReceiver(sendGroupPicMessageReceiver, picfilter);

		IntentFilter newfilter = new IntentFilter();
		newfilter.addAction("action_new_group_speech");
		registerAppReceiver(receiver, newfilter);

		startSpeechReceiver = new StartSpeechReceiver();
		IntentFilter islongfilter = new IntentFilter();
		islongfilter.addAction("action_speech_islong");
		registerAppReceiver(startSpeechReceiver, islongfilter);

		aReceiver = new AlarmReceiver();// 闹钟提示
		IntentFilter intentFilter = new IntentFilter("action_alarm_action");
		registerAppReceiver(aReceiver, intentFilter);

	}

	/**
	 * From Android 13 a receiver registered at runtime must state whether it is exported;
	 * RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching these receivers.
	 */
	private void registerAppReceiver(BroadcastReceiver r, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(r, filter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(sendGroupVoiceMessageReceiver);
			unregisterReceiver(sendGroupPicMessageReceiver);
			unregisterReceiver(receiver);
			unregisterReceiver(startSpeechReceiver);
			unregisterReceiver(aReceiver);
			// A visitor joined the XMPP room when the role arrived, so the room is left here.
			if (flag_speech.equals("3")) {
				LeaveOpenfireRoom();
			}
			// Clears the global room JID set in initRecord so other components stop treating this
			// room as open.
			BaseApplication.room_Jid = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		unbindXMPPService();
		MediaManager.release();

	}

	private void unbindXMPPService() {
		// bindService may have thrown before boundConnection was set, in which case unbindService
		// throws IllegalArgumentException and only a log line is written.
		try {
			unbindService(boundConnection);
		} catch (IllegalArgumentException e) {
			Log.e("xxservice", "Service wasn't bound!");
		}
	}

	/**
	 * 刷新消息
	 */
	public void refreshTalkMessage() {

		lAdapter.notifyDataSetChanged();
		// Moves the list to its last row, the newest message, because the lists are loaded in
		// ascending id order.
		lv_lecturer.setSelection(lAdapter.getCount() - 1);

	}

	public void refreshAudienceMessage() {

		aAdapter.notifyDataSetChanged();
		lv_audience.setSelection(aAdapter.getCount() - 1);

	}

	private void refreshGroupMessage() {

		groupChatAdapter.notifyDataSetChanged();
		lv_stop.setSelection(groupChatAdapter.getCount() - 1);

	}

	/**
	 * Sets up the screen in a fixed order: views, HTTP client, database, intent data, the role
	 * request, adapters, and then the touch and text listeners.
	 */
	private void init() {
		ViewUtils.inject(this);
		httpUtils = new HttpUtils();
		// A cache expiry of 0 means every request goes to the server, so the start/pause and
		// follow answers are never stale; reads time out after 15000 ms.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configSoTimeout(15000);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestThreadPoolSize(10);
		db = XutilsDB.getInstance(getApplicationContext());
		otherUtil = OtherUtil.getInstance();
		context = this;
		// 获取屏幕的宽和高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		screenHeigh = dm.heightPixels;


		// Runs before every frame, so layout_bot_height follows ll_start when it is shown, hidden
		// or resized; the drag handler below uses it as the lower limit.
		ll_start
				.getViewTreeObserver()
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						layout_bot_height = ll_start.getHeight();
						return true;
					}
				});
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		initVolumeView();
		// initRecord must come before getUserRoleList because the request needs groupId.
		initRecord(getIntent());
		getBenData();
		getUserRoleList();
		groupChatAdapter = new GroupChatAdapter(groupChatMsgs, context);
		lAdapter = new SpeechAdapter(context, lecturer_List);
		aAdapter = new SpeechAdapter(context, audience_List);
		lv_lecturer.setAdapter(lAdapter);
		lv_audience.setAdapter(aAdapter);
		lv_stop.setAdapter(groupChatAdapter);
		// Touching any of the three lists hides the keyboard; returning false lets the list still
		// scroll and handle clicks.
		lv_lecturer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (imm == null) {
					imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				}
				imm.hideSoftInputFromWindow(chat_et.getWindowToken(),
						0); // 强制隐藏键盘
				return false;
			}
		});
		lv_audience.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (imm == null) {
					imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				}
				imm.hideSoftInputFromWindow(chat_et.getWindowToken(),
						0); // 强制隐藏键盘
				return false;
			}
		});
		lv_stop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (imm == null) {
					imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				}
				imm.hideSoftInputFromWindow(chat_et.getWindowToken(),
						0); // 强制隐藏键盘
				return false;
			}
		});
		btn_press_voice.setAudioListener(this);
		chat_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text shows the send button in place of the voice toggle. For empty
				// text the toggle comes back, except while the speech runs for a role that is not
				// flag_isteach: there the buttons stay as getIdenty set them.
				if (!"".equals(s.toString())) {
					btn_voice_chat.setVisibility(View.GONE);
					send_btn.setVisibility(View.VISIBLE);

				} else {
					if (is_ongoing.equals("1")) {
						if (flag_isteach) {
							btn_voice_chat.setVisibility(View.VISIBLE);
							send_btn.setVisibility(View.GONE);
						}
					} else {
						btn_voice_chat.setVisibility(View.VISIBLE);
						send_btn.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		// 给箭头设置滑动方法
		move_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dragging the handle moves it vertically and resizes the lecturer list to end
				// where the handle starts, splitting the space between the two live lists.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Worked example: top 300, handle height 40, drag of 50 gives t 350 and b 390;
					// with layout_bot_height 380 the bottom clamp sets b to 380 and t to 340, and
					// the lecturer list gets height 340.
					int dy = (int) event.getRawY() - lastY;
					int l = v.getLeft();
					int b = v.getBottom() + dy;
					int r = v.getRight();
					int t = v.getTop() + dy;

					// 下面判断移动是否超出范围
					if (t < 0) {
						t = 0;
						b = t + v.getHeight();
					}
					if (b > (layout_bot_height)) {
						b = layout_bot_height;
						t = layout_bot_height - v.getHeight();
					}

					v.layout(l, t, r, b);
					// Resetting lastY makes each move event apply only the distance since the
					// previous event.
					lastY = (int) event.getRawY();
					v.postInvalidate();
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lv_lecturer
							.getLayoutParams();
					layoutParams.height = t;
					lv_lecturer.setLayoutParams(layoutParams);
					break;

				default:
					break;
				}
				// Returning true keeps the handle receiving the move events that follow the down
				// event.
				return true;
			}

		});

	}

	private void initRecord(Intent intent) {

		// The launching intent must carry a "data" extra holding a HashMap of group fields.
		data = (HashMap<String, Object>) intent.getExtras().get("data");
		groupName = DataUtils.getString(data, "groupName");
		groupId = DataUtils.getString(data, "group_id");
		roomName = DataUtils.getString(data, "room_name");
		standby3 = DataUtils.getString(data, "groupAvatarUrl");
		room_Jid = roomName + "@conference." + BaseApplication.serviceName;
		BaseApplication.room_Jid = room_Jid;

	}

	/**
	 * Reloads the request credentials from application state; onResume calls it again so a token
	 * renewed elsewhere is used by later requests.
	 */
	private void getBenData() {
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);
		token = BaseApplication.tokens;
		user_id = BaseApplication.member_id;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initRecord(intent);
		getBenData();
		getUserRoleList();
	}

	/**
	 * 请求当前用户身份
	 */
	private void getUserRoleList() {
		// Keys and values are paired by index, so both arrays must keep the same order and length.
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"vsun_group_id" };
		String[] velues = { "YOUR_CLIENT_KEY", device_id, token, user_id,
				groupId };
		NetManagement.getNetManagement(SpeechActivity.this).getJson(mhandler,
				keys, velues, Interfaces.getCurrentGroupStatus, null);

	}

	/**
	 * Gets the role request's progress: 2001 when it starts, 2002 with the parsed response, 2003
	 * on failure, which closes the screen.
	 */
	Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2001:
				Log.i("shenfen", "net开始时间"+System.currentTimeMillis());
				dialog2 = FDDialogUtil.create(context, "正在获取用户身份...",
						null, null, null, 1);
				dialog2.setCancelable(false);
				break;
			case 2002:

				dialog2.dismiss();
				Log.i("shenfen", "net成功时间"+System.currentTimeMillis());
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String state = DataUtils.getString(hashMap, "state");

				// "10001" is success; "-10002" opens the login screen while this one stays open;
				// any other state closes the screen.
				if (state.equals("10001")) {
					// 成功
					ArrayList<HashMap<String, Object>> listData = null;

					try {
						listData = (ArrayList<HashMap<String, Object>>) hashMap
								.get("list");
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}

					if (listData != null && listData.size() != 0) {
						// admin, is_ongoing, the apply id and the two times come from the last
						// entry in the loop, while title, summary and role are always read from
						// entry 0.
						for (int i = 0; i < listData.size(); i++) {
							admin = DataUtils.getString(listData.get(i),
									"admin").toString().trim();
							is_ongoing = DataUtils.getString(listData.get(i),
									"is_ongoing").toString().trim();
							lectures_apply_id = DataUtils.getString(
									listData.get(i), "lectures_apply_id")
									.toString().trim();
							speech_star_time = DataUtils.getString(
									listData.get(i), "speech_star_time")
									.toString().trim();
							speech_end_time = DataUtils.getString(
									listData.get(i), "speech_end_time")
									.toString().trim();
							speech_title = DataUtils
									.getString(listData.get(0), "speech_title")
									.toString().trim();
							speech_summary = DataUtils.getString(listData.get(0),
									"speech_summary").toString().trim();
							flag_speech = DataUtils.getString(listData.get(0),
									"role").toString().trim();
						}
						group_content = "主题: " + speech_title + "\t\t演讲简介 ："
								+ speech_summary;
						tv_theme.setText(group_content);
						// Only visitors join the XMPP room from here, and onDestroy leaves it for
						// the same role.
						if (flag_speech.equals("3")) {
							try {
								JoinOpenfireRoom(); // 加群
							} catch (Exception e) {
								e.printStackTrace();
								finish();
							}
						}
						// getIdenty needs the fields just read; getListData needs is_tourist,
						// which getIdenty sets.
						getIdenty();
						getListData();
					} else {
						finish();
					}
				} else if (state.equals("-10002")) {
					startActivity(new Intent(SpeechActivity.this,
							LoginActivity.class));
				}else {
					finish();
				}

				break;

			case 2003:
				dialog2.dismiss();
				finish();
				Log.i("shenfen", "net失败时间"+System.currentTimeMillis());
				break;

			}
		}

	};

	/**
	 * 演讲点击开始or暂停
	 */
	public void startOrstopSpeech(final String is_ongoing1) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", client_key);
		params.addBodyParameter("device_id", device_id);
		params.addBodyParameter("token", token);
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("lectures_apply_id", lectures_apply_id);
		params.addBodyParameter("is_ongoing", is_ongoing1);
		if (is_ongoing1.equals("1")) {
			httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.setIsOngoingSpeech,
					params, callBack11);
		} else {
			httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.setIsOngoingSpeech,
					params, callBack1);
		}
	}

	/**
	 * 关注群
	 */
	public void setAttention() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", client_key);
		params.addBodyParameter("device_id", device_id);
		params.addBodyParameter("token", token);
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("vsun_group_id", groupId);
		// Posts the same credentials plus the group id, with source fixed to "2"; callBack2
		// handles the answer.
		params.addBodyParameter("source", "2");
		httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.setAttentionGroup, params,
				callBack2);
	}

	/**
	 * 开始演讲回调
	 */
	private final RequestCallBack<String> callBack11 = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException exception, String message) {
			// 请求失败
			FDToastUtil.show(context, "请求网络超时，请稍后重试");
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			String result = response.result;
			LogUtils.d(result);
			if (JSON.parseObject(result).getString("state").equals("10001")) {

				// Other roles keep their state here and change it when a start/pause notice
				// arrives through StartSpeechReceiver.
				if (is_hoster) { // 如果是主讲人的话
					is_ongoing = "1";
					// 初始化数据
					getIdenty();
				}

				// 发送openfire了解情况
				if (SmackImpl.mXMPPConnection != null) {
					// 已经登陆
					if (SmackImpl.mXMPPConnection.isAuthenticated()) {
						try {
							GroupChatBiz.sendSpeechIslong("lectureSwitch",
									roomName, "1", groupName);
						} catch (XMPPException e) {
							e.printStackTrace();
						}
					} else {
						Tools.showInfo(context, "用户连接服务器不成功！");
					}
				}

			} else {
				FDToastUtil.show(context, "设置开始演讲失败");

			}
		}
	};

	/**
	 * 暂停演讲回调
	 */
	private final RequestCallBack<String> callBack1 = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			FDToastUtil.show(context, "请求网络超时，请稍后重试");
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			String result = response.result;
			LogUtils.d(result);
			if (JSON.parseObject(result).getString("state").equals("10001")) {

				if (is_hoster) { // 如果是主讲人的话

					is_ongoing = "0";
					// 初始化数据
					getIdenty();
				}

				// 发送openfire了解情况
				if (SmackImpl.mXMPPConnection != null) {
					// 已经登陆
					if (SmackImpl.mXMPPConnection.isAuthenticated()) {
						try {
							GroupChatBiz.sendSpeechIslong("lectureSwitch",
									roomName, "0", groupName);
						} catch (XMPPException e) {
							e.printStackTrace();
						}
					} else {
						Tools.showInfo(context, "用户连接服务器不成功！");
					}
				}

			} else {
				FDToastUtil.show(context, "设置停止演讲失败");

			}
		}

	};

	/**
	 * 关注回调
	 */
	private final RequestCallBack<String> callBack2 = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			FDToastUtil.show(context, "请求服务超时，请稍后重试");
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			String result = response.result;
			LogUtils.d(result);
			if (JSON.parseObject(result).getString("state").equals("10001")) {
				FDToastUtil.show(context, "关注成功");
				speech_attention.setVisibility(View.GONE);
				flag_speech = "2";
			} else {
				FDToastUtil.show(context, "关注失败，请重试");

			}
		}

	};

	/**
	 * 获取身份失败时提示重新获取
	 */
	private void showRegetRole() {

		try {
			ExitDialog.Builder eBuilder = new ExitDialog.Builder(
					SpeechActivity.this);
			eBuilder.setTitle("温馨提示");
			eBuilder.setMessage("获取身份失败");
			eBuilder.setPositiveButton("重新获取",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// 重新获取身份
							dialog.dismiss();
							getUserRoleList();
						}
					});
			eBuilder.setNegativeButton("取消返回",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// 取消返回
							dialog.dismiss();
							finish();

						}
					});
			eBuilder.create().show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Openfire加群
	 */
	private void JoinOpenfireRoom() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("group_name", groupName);// 群名称
		map.put("group_jid", roomName);// 群ID
		map.put("vsun_group_id", groupId);// 群ID
		map.put("join_time", System.currentTimeMillis() + ""); // 加入时间
		map.put("head_portrait_thumb", ""); // 头像缩略图
		map.put("is_admin", ""); // 是否是管理员
		map.put("user_count", ""); // 群成员个数
		map.put("user_id", ""); // 群主ID
		GroupChatBiz groupChatBiz = new GroupChatBiz();
		groupChatBiz.singleJoinGroup(map);

	}

	/**
	 * 退出Openfire群
	 */
	public void LeaveOpenfireRoom() {
		GroupChatBiz groupChatBiz = new GroupChatBiz();
		groupChatBiz.leaveJoinGroupRoom(roomName);

	}

	/**
	 * 判断身份
	 */
	private void getIdenty() {
		// 身份 flag_speech
		if (!TextUtils.isEmpty(flag_speech)) {
			if (flag_speech.equals("0")) {
				// 主讲人
				flag_isteach = true;
				is_tourist = false;
				is_hoster = true;
			} else if (flag_speech.equals("1")) {
				// 听讲人
				flag_isteach = true;
				is_tourist = false;
				is_hoster = false;
			} else if (flag_speech.equals("2")) {
				// 游客
				flag_isteach = false;
				is_tourist = false;
				is_hoster = false;
			} else if (flag_speech.equals("3")) {
				// 游客
				flag_isteach = false;
				is_tourist = true;
				is_hoster = false;
			}
		}
		// 是否是游客
		if (is_tourist) {
			speech_attention.setVisibility(View.VISIBLE); // 是游客关注
			speech_stop.setVisibility(View.GONE); // 不显示开始暂停
		} else {
			if (is_hoster) { // 主讲人
				speech_attention.setVisibility(View.GONE); // 不关注
				speech_stop.setVisibility(View.VISIBLE); // 显示开始暂停
			} else {
				speech_attention.setVisibility(View.GONE); // 不关注
				speech_stop.setVisibility(View.GONE); // 不显示开始暂停
			}
		}
		// Paused: show the combined list, hide the live lists, show the start icon and cancel the
		// end alarm. Any other value: live layout, pause icon, and the alarm is set again.
		if (is_ongoing.equals("0")) {
			// 暂停中
			lv_stop.setVisibility(View.VISIBLE);
			ll_start.setVisibility(View.GONE);
			layout_expand.setVisibility(View.GONE);
			speech_stop.setImageResource(R.drawable.nav_icon_speech_start);
			cancelAlarm();

		} else {
			lv_stop.setVisibility(View.GONE);
			ll_start.setVisibility(View.VISIBLE);
			layout_expand.setVisibility(View.VISIBLE);
			speech_stop.setImageResource(R.drawable.nav_icon_speech_stop);
			setAlarm();
			// Roles with flag_isteach get the voice toggle and hold-to-record button; the others
			// get only the text field and send button.
			if (flag_isteach) {
				// 主讲人听众
				chat_et.setVisibility(View.GONE);
				send_btn.setVisibility(View.GONE);
				btn_press_voice.setVisibility(View.VISIBLE);
				btn_voice_chat.setVisibility(View.VISIBLE);
			} else {
				// 游客 and 听众
				chat_et.setVisibility(View.VISIBLE);
				send_btn.setVisibility(View.VISIBLE);
				btn_press_voice.setVisibility(View.GONE);
				btn_voice_chat.setVisibility(View.GONE);
			}

		}
	}

	AlarmReceiver aReceiver;
	AlarmManager am;
	/**
	 * Start and end times arrive as second counts in strings; appending "000" turns them into
	 * milliseconds.
	 */
	String speech_star_time;
	String speech_end_time;
	String speech_title;
	String speech_summary;

	/**
	 * Schedules the end-of-speech broadcast at the end time, for example end "1500" becomes
	 * 1500000 ms; when that time has already passed no alarm is set.
	 */
	private void setAlarm() {
		long mTime = System.currentTimeMillis();
		long star_time = Long.parseLong(speech_star_time + "000");
		long end_time = Long.parseLong(speech_end_time + "000");
		// 判断当前时间是否小于结束时间
		if (mTime < end_time) {
			Intent intent = new Intent();
			intent.setAction("action_alarm_action");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					intent, 0);

			// RTC_WAKEUP fires even if the device is asleep; the broadcast reaches AlarmReceiver,
			// which pauses the speech.
			am.set(AlarmManager.RTC_WAKEUP, end_time, pendingIntent);
		}
	}

	/**
	 * Builds a PendingIntent with the same request code 0 and action as setAlarm, so it matches
	 * the scheduled one and cancel removes it.
	 */
	private void cancelAlarm() {
		Intent intent = new Intent();
		intent.setAction("action_alarm_action");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		am.cancel(pendingIntent);
	}

	/**
	 * Reloads all three lists from the local database for this room and the logged-in member, in
	 * ascending id order so the newest row is last.
	 */
	private void getListData() {
		lecturer_List.clear();
		audience_List.clear();
		groupChatMsgs.clear();
		try { // 查询聊天信息
			// Visitors get no lecturer or audience rows; their live lists stay empty and only the
			// combined list is loaded.
			if (!is_tourist) { // 如果是主讲人 听讲人获得数据
				// 主讲人
				List<GroupMassegeEntity> list1 = db.findAll(Selector
						.from(GroupMassegeEntity.class)
						.where(WhereBuilder.b("room_name", "=", roomName))
						.and(WhereBuilder.b("member_id", "=",
								BaseApplication.member_id))
						.and(WhereBuilder.b("standby2", "=", "0").or(
								"standby2", "=", "1"))
						.orderBy("id", false));
				// 观众
				List<GroupMassegeEntity> list2 = db.findAll(Selector
						.from(GroupMassegeEntity.class)
						.where(WhereBuilder.b("room_name", "=", roomName))
						.and(WhereBuilder.b("member_id", "=",
								BaseApplication.member_id))
						.and(WhereBuilder.b("standby2", "=", "2").or(
								"standby2", "=", "3"))
						.orderBy("id", false));
				if (list1 != null) {
					lecturer_List.addAll(list1);
				}
				if (list2 != null) {
					audience_List.addAll(list2);
				}
			}
			List<GroupMassegeEntity> list3 = db.findAll(Selector
					.from(GroupMassegeEntity.class)
					.where("room_name", "=", roomName)
					.and(WhereBuilder.b("member_id", "=",
							BaseApplication.member_id))
					.orderBy("id", false));
			if (list3 != null) {
				groupChatMsgs.addAll(list3);
			}
			refreshTalkMessage();
			refreshAudienceMessage();
			refreshGroupMessage();

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this group as the one on screen while the activity is in front; onPause clears the
		// mark.
		BaseApplication.xGroupId = "speech_group" + groupId;

		getBenData();
		title_no_tv.setText(groupName);
		MediaManager.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaseApplication.xGroupId = "";
		// Playback stops when the screen leaves the foreground; onResume resumes only
		// MediaManager.
		voiceUtil.stopPlaying();
		MediaManager.pause();
	}

	VoiceUtil voiceUtil;

	/**
	 * Inflates the volume dialog layout and keeps its three level images; voiceUtil must be set
	 * here before onPause uses it.
	 */
	public void initVolumeView() {
		voiceUtil = VoiceUtil.getInstance(getApplicationContext());
		View view = getLayoutInflater().inflate(R.layout.dialog_volume, null);
		
		if (view != null) {
			iv_volume1 = (ImageView) view.findViewById(R.id.iv_volume1);
			iv_volume2 = (ImageView) view.findViewById(R.id.iv_volume2);
			iv_volume3 = (ImageView) view.findViewById(R.id.iv_volume3);
		}
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

		builder.setView(view);
		volumeDialog = builder.create();
	}

	@OnClick({ R.id.iv_back_public_title, R.id.btn_voice_chat, R.id.btn_pic,
			R.id.btn_refering_send, R.id.tv_expand, R.id.speech_attention,
			R.id.group_details, R.id.speech_stop, R.id.layout_expand })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_public_title: // 返回
			finish();
			break;

		// Switches between the text field and the hold-to-record button; the field gets focus when
		// it comes back.
		case R.id.btn_voice_chat:
			// 切换文字和语音输入
			if (chat_et.getVisibility() == View.VISIBLE) { // 显示
				chat_et.setVisibility(View.GONE);
				btn_press_voice.setVisibility(View.VISIBLE);
				
			} else {
				chat_et.setVisibility(View.VISIBLE);
				chat_et.requestFocus();
				btn_press_voice.setVisibility(View.GONE);
				
			}

			break;

		case R.id.btn_pic:
			// 图片
			if (judgeXMPPisAuthenticatedOrNo()) {
				createUploadDialogNotCrop();
			}
			break;


		case R.id.btn_refering_send:
			// 发送文字内容
			setText();
			break;

		// Flips exp_flag and the theme's single-line mode; unlike layout_expand it leaves the
		// arrow icon as it is.
		case R.id.tv_expand:
			// 主题展开
			if (exp_flag) {
				exp_flag = false;
				tv_theme.setSingleLine(exp_flag);
			} else {
				exp_flag = true;
				tv_theme.setSingleLine(exp_flag);
			}
			break;

		case R.id.speech_attention:
			// 关注
			setAttention();
			break;

		case R.id.group_details:
			// 详情
			Intent intent = new Intent();
			intent.putExtra("vsun_group_id", groupId);
			intent.putExtra("group_jid", roomName);
			intent.putExtra("speech_identity", flag_speech);
			// Admin "1" opens the admin card screen; any other value opens the normal one, both
			// with the group id, room and role.
			if (admin.equals("1")) {
				intent.setClass(context, CircleCardAdminActivity.class);
			} else {
				intent.setClass(context, CircleCardActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.speech_stop:
			// 开始暂停演讲
			if (is_ongoing.equals("0")) {
				judeTime();
			} else {
				startOrstopSpeech("0"); // 暂停
			}
			break;
		case R.id.layout_expand:

			// 主题展开
			if (exp_flag) {
				exp_flag = false;
				tv_theme.setSingleLine(exp_flag);
				iv_expand.setImageResource(R.drawable.home_shousuo_up);

			} else {
				exp_flag = true;
				tv_theme.setSingleLine(exp_flag);
				iv_expand.setImageResource(R.drawable.home_zhankai_donw);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 判断时间是否结束
	 */
	public void judeTime() {
		try {
			long mTime = System.currentTimeMillis();
			long stat_time = Long.parseLong(speech_star_time + "000");
			long end_time = Long.parseLong(speech_end_time + "000");
			if (mTime >= stat_time && mTime < end_time) {
				startOrstopSpeech("1"); // 开始
			} else if (mTime < stat_time) {
				FDToastUtil.show(context, "还没到演讲时间");
			} else {
				FDToastUtil.show(context, "演讲时间结束");
			}
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}

	}

	/**
	 * 发送文字内容
	 */
	private void setText() {
		// Text made only of spaces counts as empty after trim; the prompt is shown and the field
		// is cleared.
		String message = chat_et.getText().toString().trim();
		if (TextUtils.isEmpty(message)) {
			Tools.showInfo(context, "亲，请输入消息内容");
			chat_et.setText("");
		} else {
			if (!judgeXMPPisAuthenticatedOrNo()) {
				return;
			}

			// The message is stored and shown locally before the send; if the XMPP connection is
			// null it is only stored. The role is passed as standby2, so it lands in the lecturer
			// or audience list.
			addGroupMess("1", message, "", "", flag_speech, standby3, "");
			chat_et.setText("");

			// 发送openfire
			if (SmackImpl.mXMPPConnection != null) {
				// 已经登陆
				if (SmackImpl.mXMPPConnection.isAuthenticated()) {
					// send_time is taken just before sending and goes out as a string of
					// milliseconds.
					send_time = System.currentTimeMillis();
					try {
						GroupChatBiz.sendSpeechMessage(roomName,
								BaseApplication.member_id, groupId,
								"groupChatType", "1", message,
								BaseApplication.member_nickname, groupName,
								standby3, BaseApplication.member_head_thumbnail,
								"", send_time + "", flag_speech);
					} catch (XMPPException e) {
						e.printStackTrace();
					}

				} else {
					Tools.showInfo(context, "发送失败，请稍后重试！");
				}
			}
		}

	}

	/**
	 * Builds a message entity for the current user, saves it, then adds it to the matching live
	 * list and to the combined list; msg_type is "1" text, "2" picture, "3" voice.
	 */
	private void addGroupMess(String msg_type, String message, String Voice,
			String bendi_pic_voice, String standby2, String standby3,
			String voice_time) {
		String ref_state = "4"; // 直接设置为可以播放
		GroupMassegeEntity groupMassegeEntity = new GroupMassegeEntity();
		// room_id is built with the fixed suffix "@conference.vsun", not the service name used for
		// room_Jid.
		groupMassegeEntity.setRoom_id(roomName + "@conference.vsun");
		groupMassegeEntity.setRoom_name(roomName);
		groupMassegeEntity.setStandby1(groupName);
		groupMassegeEntity.setMsg_id("");
		groupMassegeEntity.setMember_id(BaseApplication.member_id);
		groupMassegeEntity.setAccount(BaseApplication.phoneNum);

		groupMassegeEntity.setAdd_time(System.currentTimeMillis() + "");
		groupMassegeEntity.setMsg_type(msg_type);
		groupMassegeEntity.setMessage(message);
		groupMassegeEntity.setPic(bendi_pic_voice);
		groupMassegeEntity.setVoice(Voice);
		groupMassegeEntity.setTitle("");
		groupMassegeEntity.setState("1");
		groupMassegeEntity.setSender_head(BaseApplication.member_head_thumbnail);
		groupMassegeEntity.setSender_name(BaseApplication.member_nickname);
		groupMassegeEntity.setSender_id(BaseApplication.member_id);
		groupMassegeEntity.setStandby2(standby2);
		groupMassegeEntity.setStandby3(standby3);
		groupMassegeEntity.setRef_state(ref_state);
		groupMassegeEntity.setVoice_read("1"); // 读的狀態
		groupMassegeEntity.setVoice_time(voice_time);
		groupMassegeEntity.setGroupId(groupId);

		try {
			// The lists change only after the database save succeeds; a DbException leaves the
			// screen unchanged.
			db.saveBindingId(groupMassegeEntity);
			// Same routing as getListData and the new-message receiver: "0" and "1" go to the
			// lecturer list, every other value to the audience list.
			if (standby2.equals("0") || standby2.equals("1")) { // 主讲人
				lecturer_List.add(groupMassegeEntity);
				refreshTalkMessage();
			} else {
				audience_List.add(groupMassegeEntity);
				refreshAudienceMessage();
			}
			groupChatMsgs.add(groupMassegeEntity);
			refreshGroupMessage();
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 上传群的图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {

		try {
			if (resultCode == RESULT_OK) {

				String picPath = null;// 图片路径

				System.out.println("state:" + requestCode + " imagePath1:"
						+ imagePath);

				if (requestCode == 1) {

					// A gallery result without data falls back to a new file URI from getUri.
					if (resultIntent != null && resultIntent.getData() != null)
						uri = resultIntent.getData();
					else
						uri = getUri();

					if (uri != null) {
						String[] proj = { MediaStore.Images.Media.DATA };
						// Looks up the file path behind the URI in the DATA column; managedQuery
						// ties the cursor to this activity, so it is closed by hand only below API
						// 14.
						Cursor cursor = managedQuery(uri, proj, null, null,
								null);

						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						picPath = cursor.getString(column_index);
						picPath = otherUtil.compressImage(picPath, 100);
						if (Build.VERSION.SDK_INT < 14) {
							cursor.close();
						}

						addGroupMess("2", "", "", picPath, flag_speech,
								standby3, "");

						// 发送图片

						Intent intent = new Intent(context,
								GroupPicVoiveIntentService.class);
						intent.putExtra("pic_voice", picPath);
						intent.putExtra("type", "pic");
						startService(intent);

					}
				} else if (requestCode == 2) {

					// imagePath was set by getUri when the camera intent was built, and the camera
					// wrote the photo to that file.
					imagePath = otherUtil.compressImage(imagePath, 100);
					addGroupMess("2", "", "", imagePath, flag_speech, standby3,
							"");
					Intent intent = new Intent(context,
							GroupPicVoiveIntentService.class);
					intent.putExtra("pic_voice", imagePath);
					intent.putExtra("type", "pic");
					startService(intent);

				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 快速点击时间判断
	 */
	long lastReClick = 0; // 最后一次点击按钮的时间

	/**
	 * Shows a bottom sheet with camera, gallery and cancel options; each option dismisses the
	 * sheet after starting its action.
	 */
	private void createUploadDialogNotCrop() {

		// 获取Dialog布局
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_pic, null);

		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		// Dialog相机
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// getUri also saves the target path in imagePath, which onActivityResult reads for
				// request 2.
				intent.putExtra("output", getUri());
				startActivityForResult(intent, 2);
				dialog.dismiss();
			}
		});

		// Dialog相册
		TextView tv2 = (TextView) view.findViewById(R.id.tv2);
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.setAction(Intent.ACTION_PICK);
					intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				} else {
					// 激活系统图库，选择一张图片
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
				}

				intent.putExtra("return-data", true);
				intent.setType("image/*");

				startActivityForResult(intent, 1);

				dialog.dismiss();
			}
		});

		// Dialog取消
		TextView tv3 = (TextView) view.findViewById(R.id.tv3);
		tv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 获取dialog小窗口对象
		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.alpha = 0.9f; // 透明度
		params.dimAmount = 0.8f; // 黑暗度
		params.width = DisplayMetricsUtil.getWidth(this); // 宽度
		// Height keeps a fixed ratio to the screen width: a 1080 px width gives a height of 589
		// px.
		params.height = (int) (DisplayMetricsUtil.getWidth(this) * 0.5453125f);
		// 高度
		params.gravity = Gravity.BOTTOM;
		// 窗口的重心
		win.setAttributes(params);
		dialog.getWindow().addFlags(2);

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 用当前时间给取得的图片命名，需要注意的是图片的保存路径为：sdcard目录下
	 * 
	 * @direction 取得一个用当前时间命名的Uri
	 **/
	public Uri getUri() {

		// 定义文件保存的路径
		File path = new File(Environment.getExternalStorageDirectory(),
				"CalreTo");

		if (!path.exists()) {
			path.mkdirs();
		}
		// 用当前时间给取得的图片命名
		String str = "";
		str = System.currentTimeMillis() + ".jpg";
		// 使用自定义的File创建一个uri
		File selectedFile = new File(path, str);
		imagePath = selectedFile.getAbsolutePath();
		uri = Uri.fromFile(selectedFile);
		return uri;
	}

	/**
	 * 图片发送状态广播
	 * 
	 */
	int status = -1;

	/**
	 * Gets the picture upload result: status 10001 sends a type "2" message whose content is the
	 * server URL built from the returned file name; any other status shows a failure toast.
	 */
	public class SendGroupPICMessageReceiver extends BaseBroadcastReceiver {
		private String internetPicPath;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				status = intent.getIntExtra("data", -1);
				Log.d("tag", "status" + status);
				internetPicPath = "http://" + Constant.HOST + "/"
						+ "weixun/data/xmpp_chat/"
						+ intent.getStringExtra("file_name");
				if (status == 10001) {
					LogUtils.d(internetPicPath);
					send_time = System.currentTimeMillis();
					// 发送openfire
					try {

						GroupChatBiz.sendSpeechMessage(roomName,
								BaseApplication.member_id, groupId,
								"groupChatType", "2", internetPicPath,
								BaseApplication.member_nickname, groupName,
								standby3, BaseApplication.member_head_thumbnail,
								"", System.currentTimeMillis() + "", flag_speech);
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				} else if (status != 10001) {
					Toast.makeText(context, "服务请求失败，请重试！", 1).show();
				}
			}
		}

	}

	/**
	 * Same as the picture receiver but sends a type "3" message carrying voice_time, the length of
	 * the last finished recording.
	 */
	public class SendGroupVoiceMessageReceiver extends BaseBroadcastReceiver {
		private String internetvoicePath;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				status = intent.getIntExtra("data", -1);
				Log.d("tag", "status" + status);
				internetvoicePath = "http://" + Constant.HOST + "/"
						+ "weixun/data/xmpp_chat/"
						+ intent.getStringExtra("file_name");
				if (status == 10001) {
					LogUtils.d(internetvoicePath);
					// 发送openfire
					try {
						GroupChatBiz.sendSpeechMessage(roomName,
								BaseApplication.member_id, groupId,
								"groupChatType", "3", internetvoicePath,
								BaseApplication.member_nickname, groupName,
								standby3, BaseApplication.member_head_thumbnail,
								voice_time + "", System.currentTimeMillis() + "", flag_speech);
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				} else if (status != 10001) {
					Toast.makeText(context, "服务请求失败，请重试！", 1).show();
				}
			}
		}

	}

	/**
	 * 重连提示框的点击次数
	 */
	int time;

	Timer timer;
	TimerTask task;

	public void setTime() {
		task = new TimerTask() {
			@Override
			public void run() {

				handler.sendEmptyMessage(1);

			}
		};
		timer = new Timer();
		timer.schedule(task, 1000, 1000);

	}

	public void cancelTime() {
		timer.cancel();
		first_time = 60;
	}

	boolean ispass = false;
	int first_time = 60; // 1分钟

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				first_time--;
				if (first_time == 0) {
					cancelTime();
					voiceUtil.stopRecord();
					ispass = true;
					voiceUtil.dismissVolumeDialog();
					FDToastUtil.show(context, "语音录制时间超过1分钟");
					addGroupMess("3", "", "", path, flag_speech, standby3,
							first_time + "");
					Intent intent = new Intent(context,
							GroupPicVoiveIntentService.class);
					intent.putExtra("pic_voice", path);
					intent.putExtra("type", "voice");
					startService(intent);
				}
				break;
			}
		}

	};

	/**
	 * 按下开始录音，松开发送语音
	 */
	private void voiceTouch(MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (judgeXMPPisAuthenticatedOrNo()) {
					try {
						if (voiceUtil.isPlaying()) {
							voiceUtil.stopPlaying();
						}
						voiceUtil.startRecord(context);
						path = voiceUtil.getVoicePath();
						setTime();
					} catch (Exception e) {
						ExceptionUtil.handleException(e);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				try {
					cancelTime();
					boolean isSend = voiceUtil.dismissVolumeDialog();
					if (!isSend) {
						voiceUtil.stopRecord();
						FDToastUtil.show(context, "录制时间太短");
						break;
					}
					if (!ispass) {
						addGroupMess("3", "", "", path, flag_speech, standby3,
								(60 - first_time + 1) + "");
						Toast.makeText(context, first_time + "", 10).show();
						Intent intent = new Intent(context,
								GroupPicVoiveIntentService.class);
						intent.putExtra("pic_voice", path);
						intent.putExtra("type", "voice");
						startService(intent);
					}
					ispass = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void wellPrepared() {

	}

	@Override
	public void onFinish(float seconds, String filePath) {

		voice_time = Math.round(seconds) + ""; // 获得录音时间
		addGroupMess("3", "", filePath, "", flag_speech, standby3, voice_time); 
		// 发送消息
		Intent intent = new Intent(context, GroupPicVoiveIntentService.class);
		intent.putExtra("pic_voice", filePath);
		intent.putExtra("type", "voice");
		startService(intent);
	}

	/**
	 * 判断服务器账号连接状态
	 */
	private AlertDialog reConnectionDilog;

	/**
	 * Returns true when sending may go on. It checks the connection and triggers a reconnect. If
	 * not logged in, it returns true only when a reconnect dialog is already showing and there is
	 * a network. If logged in with a network, it resets the click count and closes the dialog.
	 * Every other case, and any exception, shows the dialog and returns false.
	 */
	private synchronized boolean judgeXMPPisAuthenticatedOrNo() {
		boolean isContinue = true;
		try {
			if (SmackImpl.mXMPPConnection != null && BaseApplication.pingSec) { // 如果服务器没有连接-重新连接一次
				NetworkUtil.sendingCheckNetworkUtil(SpeechActivity.this);
				BaseApplication.mInstance.connectionChatService();
				if (!SmackImpl.mXMPPConnection.isAuthenticated()) { // 如果用户没有认证
					if (reConnectionDilog == null
							|| BaseApplication.networkType == 0) {
						showCustomDialog();
						isContinue = false;
					} else if (!reConnectionDilog.isShowing()) {
						showCustomDialog();
						isContinue = false;
					}
				} else if (SmackImpl.mXMPPConnection.isAuthenticated()
						&& BaseApplication.networkType != 0) {
					time = 0;
					try {
						if (reConnectionDilog != null) {
							reConnectionDilog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (BaseApplication.networkType == 0) { // 没有网络
					showCustomDialog();
					isContinue = false;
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
	 * Creates a new dialog on each call and replaces the stored reference. A quick second click
	 * closes it and checks again. Slower clicks count up: with pingSec false the first two try a
	 * new login, with pingSec true they only check again, and the third logs out.
	 */
	private void showCustomDialog() {
		try {
			reConnectionDilog = new AlertDialog(SpeechActivity.this).builder();
			reConnectionDilog.setMsg("您现在网络不给力，请检查网络！")
					.setCanceledOnTouchOutside(false)
					.setNegativeButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Worked example: clicks at 0 s, 5 s and 10 s raise time to 1, 2 and
							// 3, so the third click logs out; a click at 1 s would have closed the
							// dialog without counting.
							if (System.currentTimeMillis() - lastReClick <= 2000) {
								reConnectionDilog.dismiss();
								judgeXMPPisAuthenticatedOrNo();
							} else {
								time++;
								Log.i("time", time + "");
								if (BaseApplication.pingSec == false) {
									if (time > 2) {
										time = 0;
										loginOut();
									} else {
										mXxService.Login("u_"
												+ (String) FDSharedPreferencesUtil
														.get(BaseApplication.mInstance,
																"CalreTo",
																"input_num"),
												Constant.password);
										judgeXMPPisAuthenticatedOrNo();
									}
								} else {
									if (time > 2) {
										time = 0;
										loginOut();
									}else {
										judgeXMPPisAuthenticatedOrNo();
									}
								}
								lastReClick = System.currentTimeMillis();
							}
						}
					}).show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 退出登录
	public void loginOut() {
		// The count is reset so a later failure starts again from zero.
		time = 0;
		SmackImpl mSmackable = new SmackImpl(mXxService, SpeechActivity.this);
		mSmackable.logoutActivity();
	}

	public void bindXMPPService() {
		try {
			// The connection is a static field that a newer instance replaces, so
			// unbindXMPPService unbinds the one kept in boundConnection.
			mServiceConnection = null;
			mServiceConnection = new ServiceConnection() {

				// When the service connects, a login is started if it is not already
				// authenticated, using "u_" plus the stored input number.
				public void onServiceConnected(ComponentName name,
						IBinder service) {

					try {

						mXxService = ((XXService.XXBinder) service)
								.getService();
						if (!mXxService.isAuthenticated()) {
							mXxService.Login("u_"
									+ (String) FDSharedPreferencesUtil.get(
											BaseApplication.mInstance,
											"CalreTo", "input_num"),
									Constant.password);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// Unregisters the status callback and drops the static reference when the service
				// process goes away.
				public void onServiceDisconnected(ComponentName name) {

					mXxService.unRegisterConnectionStatusCallback();
					mXxService = null;
				}
			};
			Intent mServiceIntent = new Intent(this, XXService.class);
			Uri chatURI = Uri.parse(Constant.account);
			mServiceIntent.setData(chatURI);
			bindService(mServiceIntent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
			boundConnection = mServiceConnection;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Full JID of the open room, set by initRecord and compared against start/pause notices.
	 */
	String room_Jid = "";
	private DbModel dbModel;
	List<DbModel> list = null; // 聊天内容list

	String[] columnExpressions = { "id", "voice_read", "voice_time",
			"sender_name", "member_id", "groupId", "room_name", "ref_state",
			"room_id", "msg_type", "msg_id", "add_time", "message", "state",
			"title", "pic", "voice", "account", "sender_id", "standby2",
			"standby3", "standby1", "sender_head" };

	void setData() {

		if (list != null && list.size() > 0) {
			list.clear();
		}
		if (list != null && data.size() > 0) {
			data.clear();
		}
		try {
			GroupMassegeEntity groupMassegeEntity;
			list = db.findDbModelAll(Selector.from(GroupMassegeEntity.class)
					.where("room_id", "=", room_Jid)
					.and(WhereBuilder.b("member_id", "=", BaseApplication.member_id))
					.groupBy("room_id").select(columnExpressions));
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {

					HashMap<String, Object> data2 = new HashMap<String, Object>();
					dbModel = list.get(i);
					HashMap<String, String> dbModelMap = (HashMap<String, String>) dbModel
							.getDataMap();
					String group_jid = dbModelMap.get("room_id").toString();
					String type = dbModelMap.get("msg_type").toString();
					groupMassegeEntity = new GroupMassegeEntity();
					groupMassegeEntity.setRoom_id(group_jid);
					groupMassegeEntity.setMsg_type(type);
					groupMassegeEntity.setId(Integer.parseInt(dbModelMap.get(
							"id").toString()));
					groupMassegeEntity.setSender_id(dbModelMap.get("sender_id")
							.toString());
					groupMassegeEntity.setMessage(dbModelMap.get("message")
							.toString());
					groupMassegeEntity.setVoice_read(dbModelMap
							.get("voice_read").toString());
					groupMassegeEntity.setMember_id(dbModelMap
							.get("member_id").toString());
					groupMassegeEntity.setRoom_name(dbModelMap.get("room_name")
							.toString());
					groupMassegeEntity.setRef_state(dbModelMap.get("ref_state")
							.toString());
					groupMassegeEntity.setMsg_id(dbModelMap.get("msg_id")
							.toString());
					groupMassegeEntity.setState("1"); // 全部设置为能读的
					groupMassegeEntity.setTitle(dbModelMap.get("title")
							.toString());
					groupMassegeEntity.setPic(dbModelMap.get("pic").toString());
					groupMassegeEntity
							.setVoice(dbModelMap.get("voice").toString());
					groupMassegeEntity.setVoice_time(dbModelMap
							.get("voice_time").toString());
					groupMassegeEntity.setAccount(dbModelMap.get("account")
							.toString());
					groupMassegeEntity.setStandby1(dbModelMap.get("standby1")
							.toString());
					groupMassegeEntity.setStandby2(dbModelMap.get("standby2")
							.toString());
					groupMassegeEntity.setStandby3(dbModelMap.get("standby3")
							.toString());
					groupMassegeEntity.setAdd_time(dbModelMap.get("add_time")
							.toString());
					groupMassegeEntity.setSender_head(dbModelMap
							.get("sender_head").toString());
					groupMassegeEntity.setSender_name(dbModelMap
							.get("sender_name").toString());
					groupMassegeEntity.setGroupId(dbModelMap.get("groupId")
							.toString());
					all_List.add(groupMassegeEntity);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}


	/**
	 * 广播的接收
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				GroupMassegeEntity groupMassegeEntity = (GroupMassegeEntity) intent
						.getSerializableExtra("speechchat");
				LogUtils.d(groupMassegeEntity.toString());
				String room_name = groupMassegeEntity.getRoom_name();
				if (roomName.equals(room_name)) {

					String standby2 = groupMassegeEntity.getStandby2();

					if (standby2.equals("0") || standby2.equals("1")) { // 主讲人
						lecturer_List.add(groupMassegeEntity);
						refreshTalkMessage();
					} else {
						audience_List.add(groupMassegeEntity);
						refreshAudienceMessage();
					}
					groupChatMsgs.add(groupMassegeEntity);
					refreshGroupMessage();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * 演讲开始或暂停的通知，控制是否连续播放
	 */
	class StartSpeechReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String group_id1 = intent.getStringExtra("roomid1");
				String is_onging1 = intent.getStringExtra("is_onging1");
				if (group_id1.equals(room_Jid)) {
					if (is_onging1.equals("1")) {
						lAdapter.nextPlay = false;
						aAdapter.nextPlay = false;
					} else {
						groupChatAdapter.nextPlay = false;
					}

					MediaManager.release();
					is_ongoing = is_onging1;
					getIdenty();
					getListData();
				
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 闹钟提示是否演讲结束
	 */
	public class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			startOrstopSpeech("0"); // 暂停演讲
		}
	}
}

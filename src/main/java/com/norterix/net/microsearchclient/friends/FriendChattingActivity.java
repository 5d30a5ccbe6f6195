/*
 * Runs a one-to-one chat screen for the friend passed as the "friend" map in the launching intent,
 * showing stored history from FriendChatDBUtil through ChattingAdapter and sending text and voice
 * through the bound XXService. Text is written to the database and appended to data right away,
 * while the network send runs on a new thread. Voice is recorded while the press button is held
 * and handed to PicVoiveIntentService, and it is sent only when the "action_send_voice_message"
 * broadcast returns the uploaded file name and a status. Most send paths first call
 * judgeXMPPisAuthenticatedOrNo, which may open a reconnect dialog whose taps retry, log in again
 * or log out. Broadcast receivers add incoming messages, dismiss that dialog and update message
 * state, and refreshMessage redraws the list only while it is not being touched.
 */
package com.norterix.net.microsearchclient.friends;

import android.annotation.SuppressLint;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.ChatBean;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.db.ChatDBUtil;
import com.norterix.net.microsearchclient.db.FriendChatDBUtil;
import com.norterix.net.microsearchclient.friends.adapter.ChattingAdapter;
import com.norterix.net.microsearchclient.receiver.BaseBroadcastReceiver;
import com.norterix.net.microsearchclient.service.PicVoiveIntentService;
import com.norterix.net.microsearchclient.service.XXService;
import com.norterix.net.microsearchclient.smack.SmackImpl;
import com.norterix.net.microsearchclient.smack.XmppConnection;
import com.norterix.net.microsearchclient.util.AlertDialog;
import com.norterix.net.microsearchclient.util.BActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetworkUtil;
import com.norterix.net.microsearchclient.util.TimeUtil;
import com.norterix.net.microsearchclient.util.Tools;
import com.norterix.net.microsearchclient.util.VoiceUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements ChattingAdapter.ReferingAdapterListener so list rows can call reSend; initView
 * registers it with setReferingAdapterListener.
 */
public class FriendChattingActivity extends BActivity implements
		OnClickListener, OnTouchListener,
		ChattingAdapter.ReferingAdapterListener {
	/**
	 * Created lazily the first time the message list is touched, then reused to hide the keyboard.
	 */
	private InputMethodManager imm;
	BaseApplication myApplication;
	GrMessReceiver receiver2;
	ImageView iv_volume1;
	ImageView iv_volume2;
	ImageView iv_volume3;
	/**
	 * False from ACTION_DOWN to ACTION_UP on the message list; refreshMessage skips redrawing
	 * while it is false, and the UP handler calls notifyDataSetChanged to catch up.
	 */
	private boolean touchflag = true;
	/**
	 * Built while the activity is constructed on the main thread, so any message posted to it runs
	 * refreshMessage on that thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			FriendChattingActivity.this.refreshMessage();
		}
	};
	// 根据录音音量切换音量图标
	private final Handler volumeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a Double; it is rounded first, so 2800.4 becomes 2800 and still
			// shows the lowest icon, while 3000.6 becomes 3001 and shows the highest.
			long volume = Math.round(((Double) msg.obj).doubleValue());
			// The three ranges cover every value, so exactly one of the three volume icons is
			// visible after each message: up to 2800, 2801 to 3000, above 3000.
			if (volume <= 2800L) {
				FriendChattingActivity.this.iv_volume1.setVisibility(View.VISIBLE);
				FriendChattingActivity.this.iv_volume2.setVisibility(View.GONE);
				FriendChattingActivity.this.iv_volume3.setVisibility(View.GONE);
			} else if (volume > 2800L && volume <= 3000L) {
				FriendChattingActivity.this.iv_volume1.setVisibility(View.GONE);
				FriendChattingActivity.this.iv_volume2.setVisibility(View.VISIBLE);
				FriendChattingActivity.this.iv_volume3.setVisibility(View.GONE);
			} else if (volume > 3000L) {
				FriendChattingActivity.this.iv_volume1.setVisibility(View.GONE);
				FriendChattingActivity.this.iv_volume2.setVisibility(View.GONE);
				FriendChattingActivity.this.iv_volume3.setVisibility(View.VISIBLE);
			}
		}
	};
	private FriendSendVoiceMessageReceiver friendsendVoiceMessageReceiver;
	private NewChatReceiver receiver;
	android.app.AlertDialog volumeDialog;
	// 发送、取消发送语音
	private VoiceUtil voiceUtil;
	ListView lv_msg;
	Button msg_btn;
	EditText msg_et;
	ChatDBUtil chatDBUtil;
	ImageView back_iv;
	Button btn_pic;
	Button btn_voice_chat;
	Button btn_press_voice;
	TextView tittle_tv;
	private String headsString;
	private String sender_thumb;
	private ChattingAdapter adapter;
	private String account;
	private String JidAccount;// 好友登陆账号
	String to_user_id;// 好友ID
	String to_user_name;// 好友名称
	/**
	 * Map read from the intent extra "friend"; account, id, name and head thumbnail are taken from
	 * it in initView.
	 */
	private HashMap<String, Object> friend;
	private HttpUtils httpUtils;

	String user_id;
	ArrayList<ChatBean> totals;

	String token;
	String client_key;
	private String my_infor_name;
	// 设备ID

	String device_id;

	/**
	 * Rows shown by the adapter; sends and NewChatReceiver append to it, and the adapter only
	 * shows new rows after refreshMessage or notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Static, so it is shared by every instance of this screen and survives after this one is
	 * destroyed until onServiceDisconnected clears it.
	 */
	public static XXService mXxService;// mXxService是Servic
	public static ServiceConnection mServiceConnection;// 服务连接器
	/**
	 * Holds the exact connection this instance bound, because the static mServiceConnection can be
	 * replaced by another instance.
	 */
	private ServiceConnection boundConnection;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Binding starts first so the service reference has time to arrive before the user can
		// send; initView reads the intent and history before getData loads the preference fields.
		super.onCreate(savedInstanceState);
		com.norterix.net.microsearchclient.util.BaseApplication.listActivity
				.add(this);
		setContentView(R.layout.activity_chatting);
		/**
		 * 绑定XMPP Service连接.
		 */
		bindXMPPService();
		/**
		 * 初始化布局控件.
		 */
		initView();
		getData();
		/**
		 * 注册一个默认网络类型.
		 */
		initNet();
		// Each receiver registered here is unregistered in onDestroy; receiver2 is handled
		// separately in onResume.
		this.chatDBUtil = ChatDBUtil.getInstance(this);
		cancelDialogReceiver = new CancelDialogReceiver();
		IntentFilter cancelfilter = new IntentFilter("cancelDialogReceiver");
		registerAppReceiver(this.cancelDialogReceiver, cancelfilter);
		/**
		 * 注册语音发送成功回掉广播.
		 */
		friendsendVoiceMessageReceiver = new FriendSendVoiceMessageReceiver();
		IntentFilter filter = new IntentFilter(
				"action_send_voice_message");
		registerAppReceiver(
				this.friendsendVoiceMessageReceiver, filter);
		// 注册广播
		this.receiver = new NewChatReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("action_new_friend_answer");
		// 注册广播
		registerAppReceiver(this.receiver, filter1);
	}

	/**
	 * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED so broadcasts from other
	 * apps are not delivered; older versions use the overload without that flag.
	 */
	private void registerAppReceiver(BroadcastReceiver broadcastReceiver,
			IntentFilter intentFilter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	/**
	 * Sets networkType to TYPE_WIFI (value 1, so the later "networkType != 0" checks pass)
	 * whenever a wifi NetworkInfo object exists, without checking whether it is connected;
	 * otherwise networkType keeps its previous value.
	 */
	@SuppressLint("NewApi")
	private void initNet() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo != null) {
			BaseApplication.networkType = ConnectivityManager.TYPE_WIFI;
		}
	}

	/**
	 * Loads the token, member id, own head thumbnail and nickname from the "CalreTo" preferences;
	 * on an exception the stack trace is printed and the fields not yet assigned keep their old
	 * values.
	 */
	void getData() {
		try {
			client_key = "CLIENT_KEY_PLACEHOLDER";
			device_id = FDOtherUtil.getUUID(this);
			token = FDSharedPreferencesUtil.get(this,
					"CalreTo",
					"tokens");
			user_id = FDSharedPreferencesUtil.get(this,
					"CalreTo",
					"member_ids");
			headsString = FDSharedPreferencesUtil.get(this,
					"CalreTo",
					"member_head_thumbnail");
			my_infor_name = FDSharedPreferencesUtil.get(this,
					"CalreTo",
					"member_nicknames");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is set here rather than in initView, so it reflects to_user_name each time the
		// screen returns to the foreground.
		this.tittle_tv.setText("与好友" + this.to_user_name + "聊天中");
		try {
			// The previous GrMessReceiver is removed before a new one is registered, so only one
			// instance receives "grmess_receiver_action" across several pause and resume cycles.
			if (this.receiver2 != null) {
				unregisterReceiver(this.receiver2);
			}
			this.receiver2 = new GrMessReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("grmess_receiver_action");
			// 注册广播
			registerAppReceiver(this.receiver2, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any voice playback when the screen leaves the foreground.
		voiceUtil.stopPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A null id becomes "" so the preference key is "friends" rather than "nullfriends"; with
		// id "15" the key "15friends" is set to "0".
		if (to_user_id == null) {
			to_user_id = "";
		}
		FDSharedPreferencesUtil.save(this, "CalreTo", to_user_id + "friends", "0");// 取消提醒
		// Marks this conversation as read in the database each time the screen stops being
		// visible.
		this.friendChatDBUtil.setRead(this.user_id, this.to_user_id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receivers registered in onCreate and onResume before unbinding the
		// service.
		unregisterReceiver(this.receiver);
		unregisterReceiver(this.cancelDialogReceiver);
		unregisterReceiver(friendsendVoiceMessageReceiver);
		unregisterReceiver(this.receiver2);
		// 反绑定XMPP Service
		Intent mServiceIntent = new Intent(this, XXService.class);
		Uri chatURI = Uri.parse(Constant.account);
		mServiceIntent.setData(chatURI);
		// Unbinding uses the connection this screen bound in bindXMPPService; binding and unbinding
		// stay paired over this activity's create and destroy.
		unbindService(this.boundConnection);
	}

	private void initView() {
		this.totals = new ArrayList<ChatBean>();
		voiceUtil = VoiceUtil.getInstance(this);
		this.httpUtils = new HttpUtils();
		// The volume icons live in a separate dialog layout; volumeHandler toggles them while
		// recording.
		View view = getLayoutInflater().inflate(R.layout.dialog_volume, null);
		if (view != null) {
			this.iv_volume1 = (ImageView) view.findViewById(R.id.iv_volume1);
			this.iv_volume2 = (ImageView) view.findViewById(R.id.iv_volume2);
			this.iv_volume3 = (ImageView) view.findViewById(R.id.iv_volume3);
		}

		Builder builder = new Builder(this).setView(view);
		this.volumeDialog = builder.create();
		this.msg_btn = (Button) findViewById(R.id.btn_refering_send);
		this.msg_btn.setOnClickListener(this);
		this.msg_et = (EditText) findViewById(R.id.et_refering_mes);
		this.msg_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text swaps the voice toggle for the send button, and clearing the
				// field swaps them back.
				if (!"".equals(s.toString())) {
					FriendChattingActivity.this.btn_voice_chat
							.setVisibility(View.GONE);
					FriendChattingActivity.this.msg_btn
							.setVisibility(View.VISIBLE);
				} else {
					FriendChattingActivity.this.btn_voice_chat
							.setVisibility(View.VISIBLE);
					FriendChattingActivity.this.msg_btn.setVisibility(View.GONE);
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
		this.lv_msg = (ListView) findViewById(R.id.lv_refering);
		this.tittle_tv = (TextView) findViewById(R.id.tv_back_public_title);
		this.back_iv = (ImageView) findViewById(R.id.iv_back_public_title);
		this.back_iv.setOnClickListener(this);

		this.btn_pic = (Button) findViewById(R.id.btn_pic);

		this.btn_pic.setOnClickListener(this);
		this.btn_voice_chat = (Button) findViewById(R.id.btn_voice_chat);
		this.btn_voice_chat.setOnClickListener(this);
		this.btn_press_voice = (Button) findViewById(R.id.btn_press_voice);

		btn_press_voice.setOnTouchListener(this);
		this.friendChatDBUtil = FriendChatDBUtil.getInstance(this);
		// The launching intent must carry extras with a HashMap under "friend"; a missing extra or
		// key throws here.
		this.friend = (HashMap<String, Object>) getIntent().getExtras().get(
				"friend");

		// Prefers the "phone" key and falls back to "account" for maps built elsewhere.
		if (this.friend.containsKey("phone")) {
			this.account = DataUtils.getString(this.friend, "phone");
		} else {
			this.account = DataUtils.getString(this.friend, "account");
		}
		// 为XMPP中account
		if (this.account.contains("u_")) {
			// An account that already contains "u_" anywhere is used as is; otherwise the prefix
			// is added, so "abc" becomes the XMPP login "u_abc".
			this.JidAccount = this.account;
		} else {
			this.JidAccount = "u_" + this.account;
		}

		this.to_user_id = DataUtils.getString(this.friend, "friend_id");
		Log.d("yu", "-->" + this.to_user_id);
		// Uses "head_portrait_thumb" when present and "sender_thumb" otherwise, because the friend
		// map can come from different sources.
		if (this.friend.containsKey("head_portrait_thumb")) {
			this.sender_thumb = DataUtils
					.getString(this.friend, "head_portrait_thumb");
		} else {
			this.sender_thumb = DataUtils
					.getString(this.friend, "sender_thumb");
		}
		if (this.friend.containsKey("user_name")) {
			this.to_user_name = DataUtils.getString(this.friend, "user_name");
		} else {
			this.to_user_name = DataUtils.getString(this.friend, "name");
		}

		// Reads the member id straight from preferences because the user_id field is filled later
		// by getData in onCreate.
		this.data = this.friendChatDBUtil.getChatList(FDSharedPreferencesUtil
				.get(this, "CalreTo", "member_ids"), this.to_user_id);

		Log.i("tag", "data:=" + this.data.toString());
		this.adapter = new ChattingAdapter(this, this.data);
		this.adapter.setReferingAdapterListener(this);
		this.lv_msg.setAdapter(this.adapter);
		// Scrolls to the last row; for an empty list, size minus one is -1, so 0 is used instead.
		this.lv_msg.setSelection(this.data.size() - 1 < 0 ? 0 : this.data
				.size() - 1);
		lv_msg.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the message list hides the soft keyboard tied to the text field.
				if (FriendChattingActivity.this.imm == null) {
					FriendChattingActivity.this.imm = (InputMethodManager) FriendChattingActivity.this
							.getSystemService("input_method");
				}
				FriendChattingActivity.this.imm.hideSoftInputFromWindow(
						FriendChattingActivity.this.msg_et.getWindowToken(), 0);
				// Action 0 is ACTION_DOWN and 1 is ACTION_UP; returning false lets the list still
				// handle scrolling.
				switch (event.getAction()) {
				case 0:
					FriendChattingActivity.this.touchflag = false;

					break;
				case 1:
					FriendChattingActivity.this.touchflag = true;
					FriendChattingActivity.this.adapter.notifyDataSetChanged();
					break;
				}
				return false;
			}

		});
		// This listener replaces the activity listener set on the same button a few lines above,
		// because a view holds one touch listener.
		this.btn_press_voice.setOnTouchListener(new OnTouchListener() {
			String path = "";
			private MediaRecorder mediaRecorder;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						try {
							// Returning true while offline consumes the press, so no recording
							// starts and the matching UP still reaches this listener.
							if (!judgeXMPPisAuthenticatedOrNo()) {
								return true;
							}
							if (voiceUtil.isPlaying()) {
								voiceUtil.stopPlaying();
							}
							voiceUtil.startRecord(FriendChattingActivity.this);
							// The path is captured at press time because it is needed again when
							// the finger lifts.
							path = voiceUtil.getVoicePath();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:
						try {
							// A false result from dismissVolumeDialog shows the "too short" toast
							// instead of sending.
							boolean isSend = voiceUtil.dismissVolumeDialog();
							if (isSend) {
								try {
									voiceUtil.stopRecord();
									Intent intent = new Intent(
											FriendChattingActivity.this,
											PicVoiveIntentService.class);
									intent.putExtra("pic_voice", path);
									intent.putExtra("type", "voice");
									// The service takes the file; the result comes back as the
									// "action_send_voice_message" broadcast handled by
									// FriendSendVoiceMessageReceiver.
									startService(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								try {
									voiceUtil.stopRecord();
									FDToastUtil.show(
											FriendChattingActivity.this,
											"录制时间太短");
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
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
				return false;
			}
		});
	}

	/**
	 * Called on a background thread by FriendSendVoiceMessageReceiver; it sends only when status
	 * is 10001 from that broadcast and the network type is non-zero, and otherwise posts a timeout
	 * toast.
	 */
	private void sendMsgToOpenfire(final String voicePath) {
		try {
			if (!SmackImpl.mXMPPConnection.isAuthenticated()) {
				judgeXMPPisAuthenticatedOrNo();
			} else {
				if ((status == 10001)
						&& (SmackImpl.mXMPPConnection != null)
						&& (BaseApplication.networkType != 0)) {
					// Stored as msg_type "3" with who "2", the same sender marker that sendText
					// uses for outgoing text.
					final HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("user_id", this.user_id);
					map.put("msg_id", "0");
					map.put("friend_id", this.to_user_id);
					map.put("msg_type", "3");
					map.put("message", voicePath);
					map.put("account", this.account);
					map.put("state", "1");
					map.put("friend_name", this.to_user_name);
					map.put("sender_thumb", this.headsString);
					map.put("friend_head", this.sender_thumb);
					map.put("cache", "cache");
					map.put("add_time", new StringBuilder(String
							.valueOf(System.currentTimeMillis())).toString());
					map.put("who", "2");
					final long id = this.friendChatDBUtil.addMessage(map);
					BaseApplication.mInstance.saveLastFriendDb(map);
					Log.i("tag", "id:=" + id);

					// The recipient address is JidAccount with a fixed domain suffix, and the
					// message body is the uploaded file URL.
					mXxService.sendMessage(this.JidAccount + "@vsun",
							this.user_id,
							"friendChat",
							"3",
							voicePath, this.my_infor_name, this.headsString, "",
							TimeUtil.getSendTime(System.currentTimeMillis()));
					// data is the list the adapter shows, so the row only appears after
					// refreshMessage; the add and that call are posted to the UI thread because
					// this method runs on a background thread.
					this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FriendChattingActivity.this.data.add(map);
							refreshMessage();
						}
					});
				} else {
					// The toast must be shown from the UI thread because this method runs on a
					// worker thread.
					this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Tools.showInfo(FriendChattingActivity.this,
									"网络连接超时，请重试！");
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back_public_title:
			finish();
			break;
		case R.id.btn_voice_chat:
			// Toggles between the text field and the hold-to-talk button.
			if (this.btn_press_voice.getVisibility() == View.GONE) {
				this.msg_et.setVisibility(View.GONE);
				this.btn_press_voice.setVisibility(View.VISIBLE);
			} else {
				this.msg_et.setVisibility(View.VISIBLE);
				this.btn_press_voice.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_pic:
			// The image dialog opens only when the connection check passes.
			if (judgeXMPPisAuthenticatedOrNo()) {
				createUploadDialogNotCrop(this.friend);
			}
			break;
		case R.id.btn_refering_send:
			String msg = this.msg_et.getText().toString();
			// Empty input only shows a prompt; sendText repeats its own empty check.
			if ((msg != null) && (!"".equals(msg))) {
				sendText();
			} else {
				FDToastUtil.show(this, "请输入消息内容");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Saves a row with state 4 and puts the database id into "_id" so setMessageState can find it
	 * later; an insert that returns 42 gives "_id" "42". Type 2 stores imagePath instead of the
	 * message argument.
	 */
	private String addMessage(int msg_type, String message, String to_user_id,
			String to_user_name) {
		int result = 4;
		getData();
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("user_id", FDSharedPreferencesUtil.get(this,
				"CalreTo",
				"member_ids"));
		msg.put("friend_id", to_user_id);
		msg.put("friend_name", to_user_name);
		if (msg_type == 2) {
			msg.put("message", this.imagePath);
		} else
			msg.put("message", message);

		msg.put("state", Integer.valueOf(result));
		msg.put("who", "2");
		msg.put("msg_type", msg_type + "");
		String id = this.friendChatDBUtil.addMessage(msg) + "";
		msg.put("_id", id);
		this.data.add(msg);
		refreshMessage();
		return id;
	}

	/**
	 * Updates only the in-memory rows, and every row whose "_id" matches, so callers must update
	 * the database themselves; _id must be non-null.
	 */
	public void setMessageState(String _id, String state) {
		for (HashMap<String, Object> temp : this.data) {
			String id = DataUtils.getString(temp, "_id");
			if (_id.equals(id))
				temp.put("state", state);
		}
	}

	/**
	 * Checks the connection three times: the reconnect helper, then a non-null connection with a
	 * network type, then authentication. Each failure shows a prompt instead of sending.
	 */
	public void sendText() {
		try {
			if (judgeXMPPisAuthenticatedOrNo()) {
				if ((SmackImpl.mXMPPConnection != null)
						&& (BaseApplication.networkType != 0)) {
					if (SmackImpl.mXMPPConnection.isAuthenticated()) {
						this.chatBean = new ChatBean();
						this.chatBean.content = this.msg_et.getText()
								.toString();
						if (TextUtils.isEmpty(this.chatBean.content)) {
							Tools.showInfo(this, "亲，请输入消息内容");
						} else {
							this.chatBean.type = "1";
							this.chatBean.user_head = "";
							this.chatBean.who = "1";
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("user_id", this.user_id);
							map.put("msg_id", "0");
							map.put("friend_id", this.to_user_id);
							map.put("msg_type", "1");
							map.put("message", this.chatBean.content);
							map.put("account", this.account);
							map.put("state", "1");
							map.put("friend_name", this.to_user_name);
							map.put("sender_thumb", this.headsString);
							map.put("friend_head", this.sender_thumb);
							map.put("cache", "cache");
							map.put("add_time", new StringBuilder(String
									.valueOf(System.currentTimeMillis()))
									.toString());
							map.put("who", "2");
							// The network send runs on a new thread because socket I/O is not
							// allowed on the main thread; the text was already copied into
							// chatBean, so clearing the field below does not affect it.
							if (FriendChattingActivity.mXxService != null) {
								new Thread() {
									@Override
									public void run() {
										FriendChattingActivity.mXxService
												.sendMessage(
														FriendChattingActivity.this.JidAccount
																+ "@vsun",
														FriendChattingActivity.this.user_id,
														"friendChat",
														"1",
														FriendChattingActivity.this.chatBean.content,
														FriendChattingActivity.this.my_infor_name,
														FriendChattingActivity.this.headsString,
														"",
														TimeUtil
																.getSendTime(System
																		.currentTimeMillis()));
									}
								}.start();
							}

							// 清空输入框内容
							this.msg_et.setText("");
							// 将数据保存到数据库
							final long id = this.friendChatDBUtil
									.addMessage(map);
							BaseApplication.mInstance.saveLastFriendDb(map);
							// Only a positive insert id adds the row to the list, so a failed save
							// shows nothing on screen.
							if (id > 0L) {
								this.data.add(map);
								if (this.adapter != null) {
									refreshMessage();
								}
							}
						}
					} else {
						Tools.showInfo(this, "亲，您已离线");
					}
				} else {
					Tools.showInfo(this, "亲，您已离线");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// When the failure came with no connection at all, a background thread asks
			// XmppConnection to create one for later attempts.
			if (SmackImpl.mXMPPConnection == null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						XmppConnection.getInstance();
						XmppConnection.getConnection();
					}
				}).start();
			}
		}
	}

	/**
	 * Persists the map only, without adding it to data or refreshing the list.
	 */
	private void addMessage(
			HashMap<String, Object> msg) {
		this.friendChatDBUtil.addMessage(msg);
	}

	/**
	 * Returns false so other touch handling still proceeds.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Marks the row at position with state "4" in memory and in the database, then redraws
	 * directly, without the touchflag check; position must be a valid index into data.
	 */
	@Override
	public void reSend(int position) {
		DataUtils.getInt(this.data.get(position), "msg_type");
		DataUtils.getString(this.data.get(position), "message");

		String id = DataUtils.getString(this.data.get(position),
				"_id");
		setMessageState(id, "4");
		this.friendChatDBUtil.updateState(id, "4");
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * While the list is being touched this does nothing, and the ACTION_UP handler redraws
	 * instead; otherwise it redraws and scrolls to the last row.
	 */
	public void refreshMessage() {
		if (this.touchflag) {
			this.adapter.notifyDataSetChanged();
			this.lv_msg.setSelection(this.data.size() - 1 < 0 ? 0
					: this.data.size() - 1);
		}
	}

	/**
	 * 判断是否SmackImpl.mXMPPConnection上线，如果smack断线，重新连接
	 * 
	 * @return true : 已上线，false：已断线
	 */
	private synchronized boolean judgeXMPPisAuthenticatedOrNo() {
		// 重连机制
		boolean flag = true;
		// Each call triggers a network check and connectionChatService before inspecting the
		// connection. It returns true when the connection exists, pingSec is set and it is
		// authenticated, and also when it is unauthenticated but the reconnect dialog is already
		// showing.
		try {
			if ((SmackImpl.mXMPPConnection != null)
					&& (BaseApplication.pingSec)) {
				NetworkUtil.sendingCheckNetworkUtil(this);
				BaseApplication.mInstance.connectionChatService();
				if (!SmackImpl.mXMPPConnection.isAuthenticated()) {
					if ((reConnectionDilog != null)
							&& (BaseApplication.networkType != 0)) {
						if (reConnectionDilog.isShowing()) {
							// With the dialog already on screen no second one is opened and true
							// is returned.
							flag = true;
						} else {
							showCustomDialog();
							flag = false;
						}
					}
					// After the branch above the dialog is non-null, so only one dialog opens per
					// call; with no dialog yet, or network type 0, this branch opens it.
					if ((reConnectionDilog == null)
							|| (BaseApplication.networkType == 0)) {
						showCustomDialog();
						flag = false;
					}
				} else if (SmackImpl.mXMPPConnection.isAuthenticated()
						&& (BaseApplication.networkType != 0)) {
					// Once back online the retry counter starts again from zero and any reconnect
					// dialog is closed; flag stays true.
					time = 0;
					try {
						if (reConnectionDilog != null)
							reConnectionDilog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (BaseApplication.networkType == 0) {

					// Authenticated but with network type 0 still counts as offline.
					showCustomDialog();
					flag = false;
				}
			} else {
				// A null connection, or pingSec being false, is treated as offline.
				showCustomDialog();
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			showCustomDialog();
			flag = false;
		}
		return flag;
	}

	/**
	 * Builds a new dialog on each call and replaces reConnectionDilog, so only the latest dialog
	 * is tracked.
	 */
	private void showCustomDialog() {
		try {
			reConnectionDilog = new AlertDialog(this).builder();
			reConnectionDilog.setMsg("您现在网络不给力，请检查网络！")
					.setCanceledOnTouchOutside(false)
					.setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							long currentClickTime = System.currentTimeMillis();
							// 双击
							if (currentClickTime - lastReClick <= 2000) {
								reConnectionDilog.dismiss();
								judgeXMPPisAuthenticatedOrNo();
							} else {
								// Slower taps count up time; the third one, when time reaches 3,
								// resets the counter and logs out.
								time++;
								Log.i("time", time + "");
								if (!BaseApplication.pingSec) {
									if (time > 2) {
										time = 0;
										loginOut();
									} else {
										// Without pingSec the service first logs in again with the
										// stored number; this call adds the same "u_" prefix
										// that onServiceConnected adds.
										FriendChattingActivity.mXxService.Login(
												"u_" + FDSharedPreferencesUtil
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
									} else {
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

	/**
	 * Resets the retry counter and logs out through a fresh SmackImpl built with the current
	 * service reference.
	 */
	public void loginOut() {
		time = 0;
		SmackImpl mSmackable = new SmackImpl(mXxService, this);
		mSmackable.logoutActivity();
	}

	/**
	 * 绑定XMPP Service
	 */
	public void bindXMPPService() {
		// A failure while binding is only printed; mXxService then stays at whatever value it had
		// before.
		try {
			// The connection is static, so each new chat screen replaces the previous one;
			// onDestroy unbinds the instance this screen bound.
			mServiceConnection = null;
			mServiceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					try {
						// Stores the bound service in the static field that every send path reads.
						FriendChattingActivity.mXxService = ((XXService.XXBinder) service)
								.getService();
						// 判断XMPP Service是否已掉线
						if (!FriendChattingActivity.mXxService.isAuthenticated()) {
							// A service that is not authenticated logs in again with the stored
							// "input_num" prefixed by "u_".
							FriendChattingActivity.mXxService.Login(
									"u_"
											+ FDSharedPreferencesUtil
													.get(
															BaseApplication.mInstance,
															"CalreTo",
															"input_num"),
									Constant.password);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					// Drops the connection-status callback and clears the static reference, so
					// sendText skips its network send until a new binding arrives.
					FriendChattingActivity.mXxService
							.unRegisterConnectionStatusCallback();
					FriendChattingActivity.mXxService = null;
				}
			};
			Intent mServiceIntent = new Intent(this, XXService.class);
			Uri chatURI = Uri.parse(Constant.account);
			mServiceIntent.setData(chatURI);
			// BIND_AUTO_CREATE starts the service if it is not already running.
			bindService(mServiceIntent, mServiceConnection,
					BIND_AUTO_CREATE);
			this.boundConnection = mServiceConnection;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AlertDialog reConnectionDilog;
	String message;
	/**
	 * Stays -1 until FriendSendVoiceMessageReceiver stores the broadcast's "data" extra;
	 * sendMsgToOpenfire requires 10001.
	 */
	int status = -1;
	private CancelDialogReceiver cancelDialogReceiver;
	long lastClick = 0;
	ChatBean chatBean = null;
	// 记录重联
	int time = 0;
	private AlertDialog dialog2;
	/**
	 * Built while the activity is constructed, before bindXMPPService runs, so it takes whatever
	 * value the static service field holds at that point.
	 */
	SmackImpl mSmackable = new SmackImpl(FriendChattingActivity.mXxService, this);
	/**
	 * Closes the reconnect dialog when a "cancelDialogReceiver" broadcast arrives.
	 */
	class CancelDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (FriendChattingActivity.this.reConnectionDilog != null) {
					FriendChattingActivity.this.reConnectionDilog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class FriendSendVoiceMessageReceiver extends BaseBroadcastReceiver {
		private String internetvoicePath;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				status = intent.getIntExtra("data",
						-1);
				Log.d("tag", "status" + status);
				internetvoicePath = "http://"
						+ Constant.HOST
						+ "/weixun/data/xmpp_chat/"
						+ intent
								.getStringExtra("file_name");

				// The send is moved off the main thread because sendMsgToOpenfire uses the service
				// and the database.
				new Thread() {
					@Override
					public void run() {
						sendMsgToOpenfire(internetvoicePath);
					}
				}.start();
			}
		}
	}

	/**
	 * Time of the last slow tap on the reconnect dialog, used for the 2000 ms double-tap test.
	 */
	long lastReClick = 0;

	/**
	 * Expects a HashMap under the "refer" extra; any other content throws and is only printed.
	 */
	private class NewChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Bundle bundle = intent.getExtras();
				HashMap<String, Object> hashMap = (HashMap<String, Object>) intent
						.getExtras().get("refer");
				// An incoming message is appended only if the map holds this friend's account or
				// JID as a value; messages from other chats are ignored, but the list is refreshed
				// either way.
				if ((hashMap
						.containsValue(FriendChattingActivity.this.JidAccount))
						|| hashMap
								.containsValue(FriendChattingActivity.this.account)) {
					FriendChattingActivity.this.data.add(hashMap);
				}
				FriendChattingActivity.this.refreshMessage();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registered in onResume; on "grmess_receiver_action" it asks the application to update
	 * message state for this friend's id.
	 */
	class GrMessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("grmess_receiver_action")) {
				// 关于好友消息的处理
				BaseApplication.mInstance
						.updateMesState(FriendChattingActivity.this.to_user_id);
			}
		}
	}

}

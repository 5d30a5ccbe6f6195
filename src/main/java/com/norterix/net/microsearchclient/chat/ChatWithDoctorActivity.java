/*
 * Runs a chat screen between the user and one doctor, on top of a bound XMPP chat service and a
 * local message database. On creation it binds the service, reads the doctor record and account
 * from the launching intent, loads stored messages into `totals` (the list behind the adapter),
 * and registers receivers for incoming answers, voice-upload results and a dialog-cancel signal.
 * Text is saved locally and sent through the service on a worker thread. Pictures go through
 * `SendMessageUtil`; voice goes through an upload service whose result broadcast triggers the
 * send. Every send path first calls `judgeXMPPisAuthenticatedOrNo`, and redraws go through
 * `refreshMessage`, which waits while the user is touching the list.
 */
package com.norterix.net.microsearchclient.chat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ChatAdapter;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.db.ChatDBUtil;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.finddoctor.OrderDoctorActivity;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.receiver.BaseBroadcastReceiver;
import com.norterix.net.microsearchclient.service.PicVoiveIntentService;
import com.norterix.net.microsearchclient.service.XXService;
import com.norterix.net.microsearchclient.smack.SmackImpl;
import com.norterix.net.microsearchclient.util.AlertDialog;
import com.norterix.net.microsearchclient.util.BActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.NetworkUtil;
import com.norterix.net.microsearchclient.util.TimeUtil;
import com.norterix.net.microsearchclient.util.Tools;
import com.norterix.net.microsearchclient.util.VoiceUtil;
import com.norterix.net.microsearchclient.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.TextUtils;

/**
 * 与医生聊天Activity类
 */
public class ChatWithDoctorActivity extends BActivity implements View.OnClickListener, ChatAdapter.ResendClick, SendMessageUtil.SendMessageListener {
	/**
	 * Incremented each time the load-more view is tapped, just before `setData` runs again.
	 */
	int page = 0;
	String hospital_name, hospital_id;
	String admin_id = "";
	NetManagement mNetManagement;
	TextView ta_name, ta_hospitoname, ta_adept, ta_good, is_auth_tv;
	ListView listView;
	boolean isResend = false;
	ImageView ta_top_img;
	/**
	 * Filled in `initView` from the ids in `iv`, in the same order; both arrays hold five entries.
	 */
	ImageView[] star_iv = new ImageView[5];
	int[] iv = new int[] { R.id.one, R.id.two, R.id.three, R.id.four,
			R.id.five };
	/**
	 * Messages in display order. `resend` and `sendMessageFinish` address rows by index into this
	 * list, so entries must only be appended or replaced in place, never reordered.
	 */
	ArrayList<ChatBean> totals;
	Intent intent;
	private Dialog volumeDialog;

	private ImageView iv_volume1, iv_volume2, iv_volume3;
	SendMessageUtil sendMessageUtil;
	/**
	 * 头部view
	 */
	View headView;
	Button send_btn, btn_voice_chat;

	/** 医生咨询服务的ServiceConnection */
	public static ServiceConnection mServiceConnection = null;
	/**
	 * The connection this instance bound itself, kept so `onDestroy` unbinds its own connection
	 * even after another instance has replaced the static one.
	 */
	private ServiceConnection boundConnection;

	/**
	 * Set in `onServiceConnected` and cleared in `onServiceDisconnected`, so it stays null until
	 * binding completes; `sendText` checks it before sending.
	 */
	public static XXService mXxService;

	FDImageLoader fdImageLoader;

	EditText chat_et;

	LinearLayout layoutLoad;
	/** 存和 聊天消息的数据库对象 */
	ChatDBUtil chatDBUtil;

	private String userId, headsString, my_infor_name;

	int sendType;

	private InputMethodManager imm;

	/** chatAdpter */
	ChatAdapter chatAdapter;
	Button btn_press_voice;
	VoiceUtil voiceUtil;
	/**
	 * Redraws the list on the main thread for any message; `sendFile` posts to it after adding a
	 * row.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshMessage();
		}

	};
	/**
	 * Expects `msg.obj` to be a `Double` and rounds it, then shows one of three level images. For
	 * example, 2900.4 rounds to 2900, which falls in the 2801–3000 band and shows the second
	 * image; 2800 or below shows the first, and above 3000 shows the third.
	 */
	private final Handler volumeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("haha", msg.obj.toString());
			long volume = Math.round((Double) msg.obj);
			if (volume <= 2800) {
				iv_volume1.setVisibility(View.VISIBLE);
				iv_volume2.setVisibility(View.GONE);
				iv_volume3.setVisibility(View.GONE);
			} else if (volume > 2800 && volume <= 3000) {
				iv_volume1.setVisibility(View.GONE);
				iv_volume2.setVisibility(View.VISIBLE);
				iv_volume3.setVisibility(View.GONE);
			} else if (volume > 3000) {
				iv_volume1.setVisibility(View.GONE);
				iv_volume2.setVisibility(View.GONE);
				iv_volume3.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * The last result code from the voice-upload broadcast, -1 until one arrives;
	 * `sendMsgToOpenfire` only sends when it equals 10001.
	 */
	int status = -1;

	/**
	 * The doctor's last busy state from `IsBusyHandler`. Once it is "3" or "4", later replies no
	 * longer overwrite it.
	 */
	String is_busy = "";

	/**
	 * False while a finger is down on the list, which makes `refreshMessage` skip redraws so the
	 * list does not jump during a scroll.
	 */
	private boolean touchflag = true;

	/** 接收聊天消息的广播接收者 **/
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		// 收到广播调用
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context arg0, Intent intent) {
			try {
				if (intent != null) {
					HashMap<String, Object> map = (HashMap<String, Object>) intent
							.getExtras().get("refer");// 获取Bundle包的数据
					String msg_type = map.get("msg_type").toString();

					ChatBean chatBean;
					String pic = "", voice = "";
					String user_head;
					// Read before the text branch overwrites `mDetail.docId`, so the picture and
					// voice branches compare against the doctor id held before this message.
					long docId = DataUtils.getLong(map, "doc_id");
					if (map.get("sender_thumb").toString() != null
							&& !map.get("sender_thumb").toString().equals("")) {
						user_head = map.get("sender_thumb").toString();
					} else {
						user_head = mDetail.doctorHead;
					}

					String who = getNull(map.get("who"));
					String name = mDetail.doctorName, state = getNull(map
							.get("state"));
					String id = getNull(map.get("id"));
					String content = "";
					if (msg_type.equals("1")) {// 文本信息
						content = getNull(map.get("message"));
						mDetail.docId = DataUtils.getLong(map, "doc_id");
						mDetail.doctorType=DataUtils.getInt(map,"doc_type");
						admin_id = map.get("admin_id") == null ? "0" : map.get(
								"admin_id").toString();

					} else if ((mDetail.docId == docId)
							&& msg_type.equals("4")
							&& ((map.get("admin_id") == null || "".equals(map
									.get("admin_id").toString())))) {
						pic = getNull(map.get("pic"));
					} else if (((mDetail.docId == docId) && (msg_type
							.equals("5")) && ((map
							.get("admin_id") == null || "".equals(map.get(
							"admin_id").toString()))))) {
						voice = getNull(map.get("voice"));
					} else if (msg_type.equals("4") || msg_type.equals("5")) {
						return;
					}

					// The row is stamped with the local receive time, not with a time taken from
					// the map.
					chatBean = new ChatBean(user_head, content, msg_type, who,
							name, state, id, System.currentTimeMillis(), pic,
							voice);
					totals.add(chatBean);
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	int time = 0;

	/**
	 * The order of steps matters. `getInfo` must run before `initView` and `copyInfor` because
	 * both read `mDetail`. `initView` creates `chatAdapter`, which `setStr` needs later. Binding
	 * starts first so the service has time to connect before the user sends. One try block wraps
	 * everything, so any exception skips all the remaining steps.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			BaseApplication.listActivity.add(this);
			setContentView(R.layout.activity_chat2);
			// 绑定Xmppservice
			bindXMPPService();
			intent = getIntent();
			sendMessageUtil = new SendMessageUtil(this, this, (BaseApplication) getApplication());

			chatDBUtil = ChatDBUtil.getInstance(this);
			fdImageLoader = FDImageLoader.getInstance(this);
			fdImageLoader.setBitmapShow(true);
			fdImageLoader.setImageSubDirInSDCard("CalreTo");
			fdImageLoader.setImageUpperLimitPix(1000);
			getInfo();
			initView();
			initVolumeView();
			copyInfor();
			initNet();
			cancelDialogReceiver = new CancelDialogReceiver();
			IntentFilter cancelfilter = new IntentFilter("cancelDialogReceiver");
			registerAppReceiver(cancelDialogReceiver, cancelfilter);
			// 收到语音消息等广播
			sendVoiceMessageReceiver = new SendVoiceMessageReceiver();
			IntentFilter filter = new IntentFilter(
					"action_send_voice_message");
			registerAppReceiver(sendVoiceMessageReceiver, filter);
			chatAdapter.setStr(mDetail);

			userId = (String) FDSharedPreferencesUtil.get(this,
                    "CalreTo",
                    "member_ids");
			headsString = (String) FDSharedPreferencesUtil.get(this,
                    "CalreTo",
                    "member_head_thumbnail");
			my_infor_name = (String) FDSharedPreferencesUtil.get(this,
                    "CalreTo",
                    "member_nicknames");

			// Stores the chat account under "receive"; every send path reads this key back to
			// build the recipient address, so it must be written before any send.
			FDSharedPreferencesUtil.save(BaseApplication.mInstance, "CalreTo", "receive", account);

			IntentFilter newfilter = new IntentFilter();
			newfilter.addAction("action_new_answer");
			registerAppReceiver(receiver, newfilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * From API 33, dynamically registered receivers must declare whether they are exported;
	 * `RECEIVER_NOT_EXPORTED` keeps broadcasts from other apps out.
	 */
	private void registerAppReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, filter);
		}
	}
	/**
	 * Sets the shared network type to 1 when the system returns Wi‑Fi network info. On a null
	 * result the current value is left unchanged; this method never writes 0.
	 */
	@SuppressLint("NewApi")
	private void initNet() {
		// 判断当前是否是wifi
		ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ethernetNetworkInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (ethernetNetworkInfo != null) {
			BaseApplication.networkType = 1;
		}
	}

	/** 账户 **/
	String account;
	private String avatarUrl;
	private ReplyDetail mDetail;

	@Override
	public void onStart() {
		super.onStart();

	}

	private void getInfo() {
		if(mDetail==null){
			mDetail = getIntent().getParcelableExtra("detail");
		}
		account = getIntent().getStringExtra("account");
		avatarUrl = getIntent().getStringExtra("avatarUrl");
		Log.i("tag", "发送请求结果" + account);
		jid = account + "@vsun";
	}

	/**
	 * Needs both `getInfo` and `initView` to have run. A non-numeric `star` value makes
	 * `Integer.valueOf` throw, which the try block in `onCreate` catches.
	 */
	public void copyInfor() {
		ta_good.setText("擅长:" + mDetail.good);
		ta_name.setText(mDetail.doctorName);
		ta_hospitoname.setText(mDetail.hospitalName);
		ta_adept.setText("职称:" + mDetail.position);
		fdImageLoader.displayImage(mDetail.doctorHead, ta_top_img);
		((RoundImageView) ta_top_img).setRectAdius(80);

		if (!TextUtils.isBlank(mDetail.star)) {
			int stars = Integer.valueOf(mDetail.star);
			for (int i = 0; i < stars; i++) {

			}
		}
	}

	/**
	 * A null doctor name is replaced with an empty string before the title is built, so the title
	 * never shows the word "null".
	 */
	@Override
	protected void onResume() {
		super.onResume();

		BaseApplication baseApplication = (BaseApplication) getApplication();
		if (mDetail.doctorName==null){
			mDetail.doctorName="";
		}
		baseApplication.setPublicTitle(this, "与" + mDetail.doctorName
				+ "医生咨询中");
		chatDBUtil = ChatDBUtil.getInstance(ChatWithDoctorActivity.this);
	}

	/**
	 * Stops playback and closes the volume dialog when the screen leaves the foreground; any
	 * failure is logged and ignored.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			voiceUtil.stopPlaying();
			voiceUtil.dismissVolumeDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Each cleanup step has its own try block, so a receiver that was never registered (for
	 * example, because `onCreate` threw early) does not stop the later steps. Only
	 * `boundConnection` is unbound.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(cancelDialogReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(sendVoiceMessageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Intent mServiceIntent = new Intent(this, XXService.class);
			Uri chatURI = Uri.parse(Constant.account);
			mServiceIntent.setData(chatURI);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unbindService(boundConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the recording-volume dialog and keeps its three level images for `volumeHandler`.
	 */
	public void initVolumeView() {
		voiceUtil = VoiceUtil.getInstance(getApplicationContext());
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_volume, null);
		if (view != null) {
			iv_volume1 = (ImageView) view.findViewById(R.id.iv_volume1);
			iv_volume2 = (ImageView) view.findViewById(R.id.iv_volume2);
			iv_volume3 = (ImageView) view.findViewById(R.id.iv_volume3);
		}
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setView(view);
		volumeDialog = builder.create();
	}

	/**
	 * Shows the verified label when the intent extra "is_authen" is "1" or `mDetail.authen` is 1.
	 * `totals` is created before `setData` fills it. The adapter is built afterwards, so `setData`
	 * skips its scroll on this first call, and the scroll at the end of the adapter setup moves to
	 * the last row instead.
	 */
	public void initView() {
		is_auth_tv = (TextView) findViewById(R.id.auth_tvv);
		if("1".equals(getIntent().getStringExtra("is_authen")) ||mDetail.authen==1){
			is_auth_tv.setVisibility(View.VISIBLE);
		}else{
			is_auth_tv.setVisibility(View.GONE);
		}
		// 聊天消息list
		totals = new ArrayList<ChatBean>();
		String[] ss = { "1", "2" };
		if (chatDBUtil == null)
			chatDBUtil = ChatDBUtil.getInstance(this);
		headView = (View) LayoutInflater.from(this).inflate(
				R.layout.listview_footview, null);

		// Each tap runs `setData` again, which appends that method's query results to `totals`.
		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				page = page + 1;
				setData();
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		layoutLoad = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_temp_title, null).findViewById(
				R.id.layout_list_load);

		setData();
		btn_voice_chat = (Button) findViewById(R.id.btn_voice_chat);
		btn_voice_chat.setOnClickListener(this);
		btn_press_voice = (Button) findViewById(R.id.btn_press_voice);
		// On press, this checks the connection, stops any playback and starts recording; the voice
		// file path is remembered. On release, `dismissVolumeDialog` reports whether the recording
		// was long enough: if not, recording stops and a toast appears; if so, the path goes to
		// `PicVoiveIntentService` with type "voice". That service's result comes back as the
		// "action_send_voice_message" broadcast. The listener returns true only when the
		// connection check fails on press.
		btn_press_voice.setOnTouchListener(new View.OnTouchListener() {
			String path = "";

			private MediaRecorder mediaRecorder;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							try {
								if (judgeXMPPisAuthenticatedOrNo()) {
									// 播放时不许录制
									if (voiceUtil.isPlaying()) {
										voiceUtil.stopPlaying();
									}
									voiceUtil.startRecord(ChatWithDoctorActivity.this);
									path = voiceUtil.getVoicePath();
								} else {
									return true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							break;
						case MotionEvent.ACTION_UP:
							try {
								boolean isSend = voiceUtil.dismissVolumeDialog();
								if (!isSend) {
									voiceUtil.stopRecord();
									FDToastUtil.show(ChatWithDoctorActivity.this, "录制时间太短");
								} else {
									voiceUtil.stopRecord();
									Intent intent = new Intent(
											ChatWithDoctorActivity.this,
											PicVoiveIntentService.class);
									intent.putExtra("pic_voice", path);
									intent.putExtra("type", "voice");
									startService(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

		});
		send_btn = (Button) findViewById(R.id.send_btn);
		chat_et = (EditText) findViewById(R.id.chat_et);
		// Swaps the voice button for the send button while the input holds any text, and swaps
		// back when it is empty.
		chat_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (!"".equals(s.toString())) {
					btn_voice_chat.setVisibility(View.GONE);
					send_btn.setVisibility(View.VISIBLE);
				} else {
					btn_voice_chat.setVisibility(View.VISIBLE);
					send_btn.setVisibility(View.GONE);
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
		chatAdapter = new ChatAdapter(totals, this);
		chatAdapter.setOnResenndListen(this);
		listView.setAdapter(chatAdapter);
		listView.setSelection(chatAdapter.getCount() - 1);
		// Any touch on the list hides the keyboard. Lifting the finger re-enables redraws and
		// refreshes once, so messages that arrived during the touch appear. Returning false lets
		// the list still scroll.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (imm == null) {
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				imm.hideSoftInputFromWindow(chat_et.getWindowToken(), 0);

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchflag = false;
						break;
					case MotionEvent.ACTION_UP:
						touchflag = true;
						chatAdapter.notifyDataSetChanged();
						break;
					default:
						break;
				}

				return false;
			}
		});

		ta_top_img = (ImageView) findViewById(R.id.ta_top_img);
		ta_top_img.setOnClickListener(ChatWithDoctorActivity.this);
		ta_name = (TextView) findViewById(R.id.ta_name);
		ta_adept = (TextView) findViewById(R.id.ta_adept);
		ta_hospitoname = (TextView) findViewById(R.id.ta_hospitoname);
		ta_good = (TextView) findViewById(R.id.ta_good);

		for (int i = 0; i < iv.length; i++) {
			star_iv[i] = (ImageView) findViewById(iv[i]);
		}
	}

	/**
	 * Runs on a worker thread started by `SendVoiceMessageReceiver`. It sends only when the
	 * connection check passes, `status` is 10001, a connection exists and the network type is
	 * non-zero. It builds a voice row (type "5", state "2", sender "1") and broadcasts it so this
	 * screen's own receiver shows it. The row is saved to both local stores, then sent through the
	 * service with message type "3". The failure toast is posted with `runOnUiThread` because this
	 * code is not on the main thread.
	 */
	private void sendMsgToOpenfire(String voicePath) {
		if (judgeXMPPisAuthenticatedOrNo()) {
			if (status == 10001 && SmackImpl.mXMPPConnection != null
					&& BaseApplication.networkType != 0) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("msg_id", "0");
				map.put("doc_id", mDetail.docId);
				map.put("account", account);
				String add_time = System.currentTimeMillis() + "";
				map.put("add_time", System.currentTimeMillis());
				map.put("doc_type", mDetail.doctorType);
				map.put("msg_type", "5");
				map.put("message", "");
				map.put("sender_thumb", headsString);
				map.put("pic", "");
				map.put("voice", voicePath);
				Log.i("tag", "发送语音" + voicePath);
				map.put("title", "");
				map.put("state", "2");
				map.put("member_id",
						FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"));
				map.put("doc_name", mDetail.doctorName);
				if (!"".equals(mDetail.doctorHead) && mDetail != null) {
					map.put("doc_head", mDetail.doctorHead);
				} else {
					map.put("doc_head", avatarUrl);
				}
				map.put("who", "1");
				Intent adviceIntent = new Intent();
				adviceIntent.setAction("action_new_answer");
				adviceIntent.putExtra("refer", map);
				this.sendBroadcast(adviceIntent);

				// 本地保存
				chatDBUtil.addMessage(map);
				BaseApplication.mInstance.saveXDbutils(map, this);
				// 发送

				mXxService
						.sendMessage(
								FDSharedPreferencesUtil.get(BaseApplication.mInstance,
										"CalreTo", "receive")
										+ "@vsun",
								userId,
								"consultChat",
								"3",
								voicePath,
								my_infor_name,
								headsString,
								"",
								TimeUtil.getSendTime(Long.parseLong(add_time)));

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Tools.showInfo(ChatWithDoctorActivity.this, "发送失败，请重新发送！");
					}
				});
			}
		}
	}

	/**
	 * Loads this member's stored messages for the current account and doctor type, and appends
	 * them to `totals`. The row type is chosen from the content, not the stored type: a non-empty
	 * pic gives "4", else a non-empty voice gives "5", else "1". For example, pic "" and voice
	 * "a.amr" gives type "5". Rows from the doctor (who "2") get the stored sender thumb and the
	 * doctor's name. The load-more view is shown once `totals` holds 20 or more rows.
	 */
	void setData() {
		getIntent().getStringExtra("doc_id");
		String doctorType_Ids = mDetail.docTypeStr();
		String member_ids = (String) FDSharedPreferencesUtil.get(this,
				"CalreTo", "member_ids");
		ArrayList<HashMap<String, Object>> arrayList = chatDBUtil
				.getMessageList(member_ids, 0, true, account, doctorType_Ids);
		String voice, pic;
		for (int i = 0; i < arrayList.size(); i++) {
			HashMap<String, Object> map = arrayList.get(i);
			// Every stored row must have non-null "pic", "voice", "add_time", "message", "id" and
			// "state" values; a missing one throws a NullPointerException here.
			pic = map.get("pic").toString();
			voice = map.get("voice").toString();
			ChatBean chatBean = new ChatBean();
			chatBean.setAddTime(Long.parseLong(map.get("add_time").toString()));
			chatBean.setContent(map.get("message").toString());
			chatBean.setId(map.get("id").toString());
			chatBean.setState(map.get("state").toString());
			if (map.get("account") != null) {
				chatBean.setAccount(map.get("account").toString());
			} else {
				chatBean.setAccount("");
			}

			chatBean.setVoice(voice);
			chatBean.setPic(pic);
			if (pic != null && !"".equals(pic)) {
				chatBean.setPic(pic);
				chatBean.setType("4");
			} else if (voice != null && !"".equals(voice)) {
				chatBean.setVoice(voice);
				chatBean.setType("5");
			} else {
				chatBean.setType("1");
			}

			String who2 = DataUtils.getString(map, "who");

			if ("2".equals(who2)) {
				chatBean.setUser_head(map.get("sender_thumb").toString());
				chatBean.setName(mDetail.doctorName);
			}
			chatBean.setWho(who2);

			totals.add(chatBean);
		}
		if (totals.size() < 20) {
			layoutLoad.setVisibility(View.GONE);
		} else {
			layoutLoad.setVisibility(View.VISIBLE);
		}

		if (chatAdapter != null) {
			listView.setSelection(chatAdapter.getCount() - 1);
		}
	}

	/**
	 * Opens the picture upload dialog only when the connection check passes.
	 */
	public void addPic(View v) {
		if (judgeXMPPisAuthenticatedOrNo()) {
			createUploadDialogNotCrop(mDetail,
					avatarUrl);
		}
	}

	public void order(View v) {
		Intent intent = new Intent(this, OrderDoctorActivity.class);
		intent.putExtra("doc_name", mDetail.doctorName);
		intent.putExtra("doc_id", mDetail.docIdStr());
		startActivity(intent);
	}

	/**
	 * Setting `sendType` to 0 marks the pending send as text for `IsBusyHandler`. The check uses
	 * trimmed text, but `sendText` reads the field again without trimming.
	 */
	public void send(View v) {
		try {
			sendType = 0;
			String str = chat_et.getText().toString().trim();
			if (judgeXMPPisAuthenticatedOrNo()) {
				if (str == null || "".equals(str)) {
					FDToastUtil.show(this, "请输入消息内容");
				} else {
					sendText("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the text message being sent. The worker thread in `sendText` reads its content and
	 * time from this field rather than from a local copy.
	 */
	ChatBean pendingMessage = null;

	/**
	 * Refuses to send when there is no connection, the network type is 0, or the session is not
	 * authenticated, and also when the input is empty. The network send runs on a new thread. The
	 * database row is written whatever the send's outcome; the row is added to the list, and the
	 * input cleared, only when the insert returns an id above 0.
	 */
	public void sendText(String isBusyType) {
		try {
			if (SmackImpl.mXMPPConnection == null
					|| BaseApplication.networkType == 0) {
				Tools.showInfo(ChatWithDoctorActivity.this, "亲，您已离线");
				return;
			} else if (!SmackImpl.mXMPPConnection.isAuthenticated()) {
				Tools.showInfo(ChatWithDoctorActivity.this, "亲，您已离线");
				return;
			}
			pendingMessage = new ChatBean();
			pendingMessage.content = chat_et.getText().toString();
			if (android.text.TextUtils.isEmpty(pendingMessage.content)) {
				Tools.showInfo(ChatWithDoctorActivity.this, "亲，请输入消息内容");
				return;
			}
			pendingMessage.type = "1";
			pendingMessage.user_head = "";
			pendingMessage.who = "1";
			pendingMessage.addTime = System.currentTimeMillis();

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("msg_id", "0");
			map.put("doc_id", mDetail.docId);
			map.put("account", account);
			map.put("add_time", pendingMessage.addTime);
			map.put("doc_type", mDetail.doctorType);
			map.put("msg_type", "1");
			map.put("message", pendingMessage.content);
			map.put("pic", "");
			map.put("voice", "");
			map.put("title", "");
			map.put("state", "2");
			map.put("member_id",
					FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"));
			map.put("doc_name", mDetail.doctorName);
			if (!"".equals(mDetail.doctorHead) && mDetail != null) {
				map.put("doc_head", mDetail.doctorHead);
			} else {
				map.put("doc_head", avatarUrl);
			}
			map.put("who", "1");
			// When the service is not yet bound, no network send happens, but the message is still
			// stored and shown.
			if (mXxService != null) {
				new Thread() {
					@Override
					public void run() {
						mXxService
								.sendMessage(
										FDSharedPreferencesUtil.get(
												BaseApplication.mInstance,
												"CalreTo", "receive")
												+ "@vsun",
										userId,
										"consultChat",
										"1",
										pendingMessage.content,
										my_infor_name,
										headsString,
										"",
										TimeUtil.getSendTime(pendingMessage.addTime));
						Log.i("tag",
								"JID:=" + FDSharedPreferencesUtil.get(
										BaseApplication.mInstance,
										"CalreTo", "receive")
										+ "@vsun");
					}
				}.start();
			}
			// The database row id becomes the row's id, so a later resend can pass it back to
			// `SendMessageUtil`.
			long id = chatDBUtil.addMessage(map);
			// 保存到XDbutils
			BaseApplication.mInstance.saveXDbutils(map, this);

			pendingMessage.id = String.valueOf(id);
			pendingMessage.state = "2";

			if (id > 0) {
				totals.add(pendingMessage);
				if (chatAdapter != null) {
					refreshMessage();
				}
				chat_et.setText("");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a picture (type 4) or voice row in state "5" and appends it when the insert succeeds.
	 * Only a picture is handed to `SendMessageUtil` here; its completion arrives in
	 * `sendMessageFinish` with the index passed along.
	 */
	public void sendFile(int msg_type, String path, String isBusyType) {
		try {
			ChatBean chatBean = new ChatBean();
			chatBean.content = "";
			chatBean.type = String.valueOf(msg_type);
			chatBean.user_head = "";
			chatBean.who = "1";

			// 发送聊天数据截取保存到本地数据库
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("msg_id", "0");
			map.put("doc_id", mDetail.docId);
			map.put("doc_type", mDetail.doctorType);
			if (msg_type == 4) {
				chatBean.pic = path;
				map.put("message", "");
				map.put("pic", chatBean.pic);
				map.put("voice", "");
				sendType = 4;
			} else {
				chatBean.voice = path;
				map.put("message", "");
				map.put("pic", "");
				map.put("voice", chatBean.voice);
				sendType = 5;
			}
			map.put("msg_type", String.valueOf(msg_type));
			map.put("title", "");
			map.put("state", "5");
			map.put("member_id",
					FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"));
			map.put("doc_name", mDetail.doctorName);
			map.put("doc_head", mDetail.doctorHead);
			map.put("who", "1");

			// 聊天消息保存
			long id = chatDBUtil.addMessage(map);

			chatBean.addTime = System.currentTimeMillis();
			chatBean.id = String.valueOf(id);
			chatBean.state = "5";
			if (id > 0) {
				// 发成功保存
				totals.add(chatBean);
				if (chatAdapter != null) {
					mHandler.sendEmptyMessage(0);
				}
				if (msg_type == 4) {

					sendMessageUtil.sendPicMessage(
							mDetail.docIdStr(), chatBean.pic,
							id, totals.size() - 1,
							String.valueOf(msg_type),
							isBusyType,
							2);
				}
				chat_et.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks before resending a failed row. On confirm, a picture goes to `sendPicMessage` with last
	 * argument 2, a voice file goes to `sendPicMessage` with 3, and text goes to
	 * `sendTextMessage`. The row is then set to state "5" in place at `index`. Cancel only closes
	 * the dialog.
	 */
	public void messYN(final ChatBean chatBean, final int index,
					   final String is_busy) {
		final String type = chatBean.getType();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.dialog_mess_show, null);
		final Dialog dialog = new android.app.AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		view.findViewById(R.id.mess_qd_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("hh", "重发：：" + chatBean.toString());
						FDSharedPreferencesUtil.get(
								ChatWithDoctorActivity.this,
								"CalreTo",
								"member_ids");
						if ("4".equals(type)) {
							sendMessageUtil.sendPicMessage(
									mDetail.docIdStr(), chatBean.pic, Long.valueOf(chatBean.id), index,
									"4",
									is_busy,
									2);
							chatBean.state = "5";
							totals.set(index, chatBean);
							chatAdapter.notifyDataSetChanged();

						}else if("5".equals(type)){
							sendMessageUtil.sendPicMessage(
									mDetail.docIdStr(), chatBean.voice, Long.valueOf(chatBean.id), index,
									"5",
									is_busy,
									3);
							chatBean.state = "5";
							totals.set(index, chatBean);
							chatAdapter.notifyDataSetChanged();
						} else {

							sendMessageUtil.sendTextMessage(mDetail.docIdStr(), chatBean.content, Long.valueOf(chatBean.id),
									index, "1", is_busy);
							chatBean.state = "5";
							totals.set(index, chatBean);
							handler.sendEmptyMessage(0);
						}

						dialog.dismiss();
					}
				});
		view.findViewById(R.id.mess_qx_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("hh", "重发：：" + chatBean.toString());
						dialog.dismiss();
					}
				});
	}

	/**
	 * Tapping the avatar opens the doctor profile with clear-top and single-top flags and closes
	 * this screen. The voice button toggles between the text field and the press-to-talk button.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

			case R.id.ta_top_img:
				Intent intent = new Intent(this, DoctorInformationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("detail", mDetail);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_voice_chat:
				if (chat_et.getVisibility() == View.VISIBLE) {
					chat_et.setVisibility(View.GONE);
					btn_press_voice.setVisibility(View.VISIBLE);
				} else {
					chat_et.setVisibility(View.VISIBLE);
					chat_et.requestFocus();
					btn_press_voice.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Code 0 redraws the list and then asks the database to update all message states; the
	 * incoming-message receiver, `messYN` and `sendMessageFinish` post to it.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					refreshMessage();
					chatDBUtil.updateAllMessageState();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Returns "" for null and otherwise the value's `toString()`, so map fields never reach a row
	 * as null.
	 */
	String getNull(Object object) {
		return object == null ? "" : object.toString();
	}

	/**
	 * Adapter callback for a failed row. It passes the row and the current busy state to the
	 * confirm dialog.
	 */
	@Override
	public void resend(int position) {

		final ChatBean chatBean = totals.get(position);
		messYN(chatBean, position, is_busy);
	}

	/**
	 * Completion callback from `SendMessageUtil`. `position` is the index given when the send
	 * started, so `totals` must not have been reordered since then.
	 */
	@Override
	public void sendMessageFinish(long message_id, int position, int state) {
		ChatBean chatBean = totals.get(position);
		chatBean.setState(String.valueOf(state));
		totals.set(position, chatBean);
		Log.d("hh","发送完消息：：："+totals.get(position));
		handler.sendEmptyMessage(0);
	}

	/**
	 * Handles reply code 2002, whose `obj` must be a `HashMap`. It stores the hospital fields and
	 * then acts on the busy state. "0" resends text only. "3" and "4" save `istype` "1" or "2" and
	 * resend whichever kind `sendType` names. "1" asks whether to leave a message; choosing to
	 * leave one sets the busy state to "3", so later replies do not ask again.
	 */
	public class IsBusyHandler extends Handler {
		String path;

		public IsBusyHandler(int type, String path) {
			this.sendType = type;
			this.path = path;
		}

		int sendType;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HashMap<String, Object> mHashMap = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
				case 2002:
					String state = DataUtils.getString(mHashMap, "state");
					hospital_id = DataUtils.getString(mHashMap, "hospital_id");
					hospital_name = DataUtils
							.getString(mHashMap, "hospital_name");

					// Both checks are needed because "-10001" also contains "10001"; a state of
					// "-10001" is skipped.
					if (state.contains("10001") && !state.contains("-10001")) {
						if (!("3".equals(is_busy)) && !("4".equals(is_busy))) {
							is_busy = DataUtils.getString(mHashMap, "is_busy");
						}
						try {
							if ("0".equals(is_busy) && sendType == 0) {
								sendText(is_busy);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if ("3".equals(is_busy)) {
							FDSharedPreferencesUtil.save(
									ChatWithDoctorActivity.this,
									"CalreTo", "istype", "1");
							if (sendType == 0) {
								sendText(is_busy);
							} else if (sendType == 4) {
								sendFile(sendType, path, is_busy);
							} else if (sendType == 5) {
								sendFile(sendType, path, is_busy);
							}
						}
						if ("4".equals(is_busy)) {
							FDSharedPreferencesUtil.save(
									ChatWithDoctorActivity.this,
									"CalreTo", "istype", "2");
							if (sendType == 0) {
								sendText(is_busy);
							} else if (sendType == 4) {
								sendFile(sendType, path, is_busy);
							} else if (sendType == 5) {
								sendFile(sendType, path, is_busy);
							}

						}
						// 医生忙碌时询问是否留言
						if ("1".equals(is_busy)) {
							android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
									ChatWithDoctorActivity.this);
							builder.setTitle("温馨提示")
									.setMessage("您咨询的医生正在忙碌中，您可以")
									.setIcon(R.drawable.ic_launcher)
									.setPositiveButton(
											"留言",

											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													FDSharedPreferencesUtil.save(
															ChatWithDoctorActivity.this,
															"CalreTo",
															"istype", "1");
													if (sendType == 0) {
														sendText(is_busy);
														is_busy = "3";
													} else if (sendType == 4) {
														sendFile(sendType,
																path, is_busy);
														is_busy = "3";
													} else if (sendType == 5) {
														sendFile(sendType,
																path, is_busy);
														is_busy = "3";
													}
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).create();
							builder.show();
						}
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Does nothing while a finger is on the list; otherwise it redraws and scrolls to the last
	 * row.
	 */
	public void refreshMessage() {
		if (touchflag) {
			chatAdapter.notifyDataSetChanged();
			listView.setSelection(totals.size() - 1);
		}
	}

	/** 广播接收者接收语音发送成功回执 */
	private SendVoiceMessageReceiver sendVoiceMessageReceiver;
	/**
	 * `status` is set before the worker thread starts, so `sendMsgToOpenfire` sees this
	 * broadcast's result. The voice URL is built from the host and the broadcast's "file_name".
	 */
	public class SendVoiceMessageReceiver extends BaseBroadcastReceiver {

		private String internetvoicePath;

		@Override
		public void onReceive(Context context, Intent intent) {
			// 收到发送语音广播调用
			if (intent != null) {
				status = intent.getIntExtra("data", -1);
				Log.d("tag", "status" + status);
				internetvoicePath = "http://" + Constant.HOST
						+ "/weixun/data/xmpp_chat/"
						+ intent.getStringExtra("file_name");
				new Thread() {
					@Override
					public void run() {
						sendMsgToOpenfire(internetvoicePath);
					}
				}.start();
			}
		}
	}

	private AlertDialog reConnectionDilog;
	/**
	 * The time of the last counted tap on the reconnect dialog's button; a tap within 2000 ms of
	 * it only closes the dialog and checks again.
	 */
	long lastReClick = 0;

	/**
	 * 验证XMPP的连接问题
	 */
	private synchronized boolean judgeXMPPisAuthenticatedOrNo() {
		boolean isContinue = true;
		try {
			if (SmackImpl.mXMPPConnection == null || BaseApplication.pingSec == false) {
				showCustomDialog();
				isContinue = false;
				return isContinue;
			}
			NetworkUtil.sendingCheckNetworkUtil(this);
			BaseApplication.mInstance.connectionChatService();
			if (SmackImpl.mXMPPConnection.isAuthenticated() == false && (reConnectionDilog == null || BaseApplication.networkType == 0)) {
				showCustomDialog();
				isContinue = false;
				return isContinue;
			} else if (SmackImpl.mXMPPConnection.isAuthenticated() == false && reConnectionDilog.isShowing() == false) {
				showCustomDialog();
				isContinue = false;
				return isContinue;
			} else if (SmackImpl.mXMPPConnection.isAuthenticated() && BaseApplication.networkType != 0) {
				time = 0;
				try {
					if (reConnectionDilog != null) {
						reConnectionDilog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				isContinue = true;
				return isContinue;
			} else if (BaseApplication.networkType == 0) {
				showCustomDialog();
				isContinue = false;
				return isContinue;
			}



		} catch (Exception e) {
			e.printStackTrace();
			showCustomDialog();
			isContinue = false;
			return isContinue;
		}
		return isContinue;
	}

	private CancelDialogReceiver cancelDialogReceiver;




	/**
	 * Each call builds a new dialog and replaces the stored reference. Taps more than 2000 ms
	 * apart are counted: for example, the first and second counted taps rerun the check (logging
	 * in again first when `pingSec` is false), and the third resets the counter and logs out.
	 */
	private void showCustomDialog() {
		try {
			reConnectionDilog = new AlertDialog(ChatWithDoctorActivity.this)
					.builder();
			reConnectionDilog.setMsg("您现在网络不给力，请检查网络！")
					.setCanceledOnTouchOutside(false)
					.setNegativeButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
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
										mXxService
												.Login("u_" + FDSharedPreferencesUtil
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
	 * Resets the retry counter and logs out through a new `SmackImpl` built on the bound service.
	 */
	public void loginOut() {
		time = 0;
		SmackImpl mSmackable = new SmackImpl(mXxService, this);
		mSmackable.logoutActivity();
	}

	/**
	 * Once connected, the service is stored in the static field and logs in with "u_" plus the
	 * saved input number if it is not yet authenticated. On disconnect, it unregisters the status
	 * callback and clears the field.
	 */
	public void bindXMPPService() {

		try {
			// The static connection is replaced on every bind; each screen keeps the one it bound
			// in boundConnection for onDestroy.
			if (mServiceConnection != null) {
				mServiceConnection = null;
			}
			mServiceConnection = new ServiceConnection() {

				public void onServiceConnected(ComponentName name,
											   IBinder service) {
					try {
						mXxService = ((XXService.XXBinder) service)
								.getService();
						if (mXxService.isAuthenticated() == false) {
							mXxService
									.Login("u_"
											+ FDSharedPreferencesUtil
											.get(BaseApplication.mInstance,
													"CalreTo",
													"input_num"),
											Constant.password);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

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
	 * Closes the reconnect dialog when a "cancelDialogReceiver" broadcast arrives.
	 */
	class CancelDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (reConnectionDilog != null) {
					reConnectionDilog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}

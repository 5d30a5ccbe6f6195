/*
 * Runs a chat screen with one doctor, whose record arrives as the parcelable extra "detail" and is
 * kept in mDetail. Stored history is read from the local chat database into totals, the list
 * behind ChatAdapter, and a broadcast receiver appends new doctor messages to the same list. New
 * text, picture and voice messages first ask the server whether the doctor is busy through
 * getIsBusy; IsBusyHandler then calls sendText or sendFile, or shows a choice dialog, while
 * resends from messYN skip that query. Each sent message is stored, appended to totals and handed
 * to SendMessageUtil with its list position, and sendMessageFinish writes the returned state back
 * to that position.
 */
package com.norterix.net.microsearchclient.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ChatAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.ChatDBUtil;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.finddoctor.OrderDoctorActivity;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.util.BActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.VoiceUtil;
import com.norterix.net.microsearchclient.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.TextUtils;

/**
 * 与医生聊天页面
 */
public class TempActivity2 extends BActivity implements View.OnClickListener,ChatAdapter.ResendClick,SendMessageUtil.SendMessageListener {
	ChatAdapter chatAdapter;
	/**
	 * Rows shown by chatAdapter; indexes into this list are passed to SendMessageUtil and come
	 * back in sendMessageFinish, so entries must keep their positions while a send is pending.
	 */
	ArrayList<ChatBean> totals;
	Intent intent;
	FDImageLoader fdImageLoader;
	Button send_btn, btn_press_voice, btn_voice_chat;
	EditText chat_et;
	SendMessageUtil sendMessageUtil;
	ChatDBUtil chatDBUtil;
	LinearLayout layoutLoad;
	View headView;
	/**
	 * Incremented by the header view's click handler just before setData runs.
	 */
	int page = 0;
	/**
	 * Set by the receiver when a text message for this doctor arrives.
	 */
	String admin_id = "";
	ListView listView;
	boolean isResend = false;
	private ReplyDetail mDetail;
	/**
	 * Filled in initView from the five ids in iv, in the same order.
	 */
	ImageView[] star_iv = new ImageView[5];// 星级图片数组
	TextView is_auth_tv;// 是否认证标志
	private Dialog volumeDialog; // 音量对话框
	VoiceUtil voiceUtil;// 声音专用录音处理类
	private ImageView iv_volume1;
	private ImageView iv_volume2;
	private ImageView iv_volume3;
	// 与医生聊天的相关信息textview
	TextView ta_good, ta_adept, ta_name, ta_hospitoname;
	ImageView ta_top_img;
	int[] iv = new int[] { R.id.one, R.id.two, R.id.three, R.id.four,
			R.id.five };
	NetManagement mNetManagement;
	String hospital_id;
	String hospital_name;
	/**
	 * Kind of the current send: 0 text, 4 picture, 5 voice; IsBusyHandler keeps its own copy.
	 */
	int sendType;
	/**
	 * Last busy status from the server; once it becomes "3" or "4", IsBusyHandler stops
	 * overwriting it, so later sends reuse that status for the life of this activity.
	 */
	String is_busy = "";
	/**
	 * Lets onStart register the receiver once, even though onStart runs on every return to the
	 * screen.
	 */
	private boolean receiverRegistered = false;

	/**
	 * The busy query is asynchronous: sendType and path ride along in a new IsBusyHandler, so the
	 * message is only stored and sent when the reply arrives, not during this call.
	 */
	private void getIsBusy(int sendType, String path) {
		mNetManagement = NetManagement.getNetManagement(this);
		String[] keys = { "client_key", "device_id", "token", "member_id",
				"doc_id" };
		// Each value lines up with the key at the same index in keys, ending with the doctor id.
		String[] values = {
				"YOUR_CLIENT_KEY",
				FDOtherUtil.getUUID(this),
				FDSharedPreferencesUtil.get(this, "CalreTo", "tokens"),
				FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"),
				mDetail.docIdStr() };
		mNetManagement.getJson(new IsBusyHandler(sendType, path), keys, values,
				Interfaces.DOCTOR_IS_BUSY, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat2);
		intent = getIntent();
		chatDBUtil = ChatDBUtil.getInstance(this);
		fdImageLoader = FDImageLoader.getInstance(this);
		fdImageLoader.setBitmapShow(true);
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setImageUpperLimitPix(1000);
		// Order matters: getInfo loads mDetail, which initView and setData read; initView finds
		// the header views and creates chatAdapter, which copyInfor and setStr then use.
		getInfo();
		initView();
		initVolumeView();
		copyInfor();
		chatAdapter.setStr(mDetail);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Balanced by the unregister in onDestroy.
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_new_answer");
			// On Android 13 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, filter);
			}
			receiverRegistered = true;
		}

	}

	private void getInfo() {
		// Reads the extra only once; a later call keeps the current mDetail, whose docId and
		// doctorType the receiver may have changed.
		if (mDetail == null) {
			mDetail = getIntent().getParcelableExtra("detail");
		}
	}

	public void copyInfor() {
		// Uses the header views that initView must already have found.
		ta_good.setText("擅长:" + mDetail.good);
		ta_name.setText(mDetail.doctorName);
		ta_hospitoname.setText(mDetail.hospitalName);
		ta_adept.setText("职称:" + mDetail.position);
		fdImageLoader.displayImage(mDetail.doctorHead, ta_top_img);
		((RoundImageView) ta_top_img).setRectAdius(80);
		// star holds a count as text: "3" lights icons one, two and three; a blank value leaves
		// every icon as laid out.
		if (!TextUtils.isBlank(mDetail.star)) {
			int stars = Integer.valueOf(mDetail.star);
			for (int i = 0; i < stars; i++) {
				star_iv[i].setBackgroundResource(R.drawable.jifena);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication baseApplication = ((BaseApplication) getApplication());
		// String concatenation would print "null" in the title, so a null name is replaced by an
		// empty string first.
		if(mDetail.doctorName==null)
			mDetail.doctorName="";
		baseApplication.setTitleNo(this, "与"+mDetail.doctorName+"医生咨询中");
		// Rebuilt on every resume; sendText, sendFile and messYN use whichever instance was made
		// last.
		sendMessageUtil = new SendMessageUtil(this, TempActivity2.this,
				baseApplication);
		chatDBUtil = ChatDBUtil.getInstance(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Calls the same dismiss used when a recording ends, so the volume dialog does not stay up
		// when the screen leaves the foreground.
		voiceUtil.dismissVolumeDialog();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 初始化音量dialog控件
	 */
	public void initVolumeView() {
		voiceUtil = VoiceUtil.getInstance(getApplicationContext());
		// The three iv_volume icons found here are the ones volumeHandler toggles; volumeDialog
		// wraps this same inflated layout.
		View view = getLayoutInflater().inflate(R.layout.dialog_volume, null);
		if (view != null) {
			iv_volume1 = (ImageView) view.findViewById(R.id.iv_volume1);
			iv_volume2 = (ImageView) view.findViewById(R.id.iv_volume2);
			iv_volume3 = (ImageView) view.findViewById(R.id.iv_volume3);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		volumeDialog = builder.create();
	}

	public void initView() {
		is_auth_tv = (TextView) findViewById(R.id.auth_tvv);
		// Either source is enough to show the badge: the "is_authen" extra equal to "1" or
		// mDetail.authen equal to 1.
		if ("1".equals(getIntent().getStringExtra("is_authen"))
				|| mDetail.authen == 1) {
			is_auth_tv.setVisibility(View.VISIBLE);
		} else {
			is_auth_tv.setVisibility(View.GONE);
		}
		totals = new ArrayList<ChatBean>();
		String[] ss = new String[] { "1", "2" };
		if (chatDBUtil == null) {
			chatDBUtil = ChatDBUtil.getInstance(this);
		}
		headView = LayoutInflater.from(this).inflate(
				R.layout.listview_footview, null);
		// Clicking this view increments page and calls setData again, which appends to totals.
		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				page++;
				setData();
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		View head = LayoutInflater.from(this).inflate(
				R.layout.activity_temp_title, null);
		layoutLoad = (LinearLayout) head.findViewById(R.id.layout_list_load);
		// chatAdapter is still null here, so setData skips its final scroll; the scroll happens
		// after setAdapter below.
		setData();
		btn_voice_chat = (Button) findViewById(R.id.btn_voice_chat);
		btn_voice_chat.setOnClickListener(this);
		btn_press_voice = (Button) findViewById(R.id.btn_press_voice);
		btn_press_voice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {// 录音过程中手指持续按住
				case MotionEvent.ACTION_DOWN:
					// Any message being played is stopped before recording begins.
					if (voiceUtil.isPlaying()) {
						voiceUtil.stopPlaying();
					}
					voiceUtil.startRecord(TempActivity2.this);
					break;
				case MotionEvent.ACTION_UP:// 松开手指后地操作
					// The result decides whether the clip is sent; on false the recording is
					// stopped and dropped with a too-short toast.
					boolean isSend = voiceUtil.dismissVolumeDialog();
					if (!isSend) {
						voiceUtil.stopRecord();// 停住录音,不发送
						FDToastUtil.show(TempActivity2.this, "录制时间太短");
						return false;
					}
					// stopRecord returns the file path, which goes through the busy check as
					// message type 5.
					String voicePath = voiceUtil.stopRecord();// 停住录音,发送
					getIsBusy(5, voicePath);
					break;
				}
				return false;
			}
		});
			send_btn = (Button) findViewById(R.id.send_btn);
		chat_et = (EditText) findViewById(R.id.chat_et);
		// send_btn shows while the field holds any text and the voice toggle while it is empty;
		// spaces alone count as text here, although send trims them away.
		chat_et.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(s.toString())) {// 是否有文字
					btn_voice_chat.setVisibility(View.GONE);
					send_btn.setVisibility(View.VISIBLE);
				} else {
					btn_voice_chat.setVisibility(View.VISIBLE);
					send_btn.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});
		chatAdapter = new ChatAdapter(totals, TempActivity2.this);
		chatAdapter.setOnResenndListen(this);
		listView.setAdapter(chatAdapter);
		// Jumps to the last row after the initial load.
		listView.setSelection(chatAdapter.getCount() - 1);
		ta_top_img = (ImageView) findViewById(R.id.ta_top_img);
		ta_top_img.setOnClickListener(this);
		ta_name = (TextView) findViewById(R.id.ta_name);
		ta_adept = (TextView) findViewById(R.id.ta_adept);
		ta_hospitoname = (TextView) findViewById(R.id.ta_hospitoname);
		ta_good = (TextView) findViewById(R.id.ta_good);
		// iv and star_iv both have five slots, so star view i takes the i-th id.
		for (int i = 0; i < iv.length; i++) {
			star_iv[i] = (android.widget.ImageView) findViewById(iv[i]);
		}
	}

	/**
	 * Reads the stored messages for the saved member id and this doctor's id and type, turns each
	 * row into a ChatBean and appends it to totals without clearing it first.
	 */
	void setData() {
		String mDetail_Ids = mDetail.docIdStr();
		String doctorType_Ids = mDetail.docTypeStr();
		String member_ids = FDSharedPreferencesUtil.get(this, "CalreTo",
				"member_ids");
		ArrayList<HashMap<String, Object>> arrayList = chatDBUtil
				.getMessageList(member_ids, 0, true, mDetail_Ids,
						doctorType_Ids);
		for (int i = 0; i < arrayList.size(); i++) {
			HashMap<String, Object> map = arrayList.get(i);
			String pic = map.get("pic").toString();
			String voice = map.get("voice").toString();
			// Only the first of several comma-separated pictures is kept: "a.jpg,b.jpg" becomes
			// "a.jpg".
			if (pic.contains(",")) {
				pic = pic.split(",")[0];
			}
			ChatBean bean = new ChatBean();
			bean.setAddTime(Long.parseLong(map.get("add_time").toString()));
			bean.setContent(map.get("message").toString());
			bean.setId(map.get("id").toString());
			bean.setState(map.get("state").toString());
			// Type starts as text "1", becomes "2" with a picture and "5" with a voice; a row with
			// both ends as "5" because the voice check runs last.
			bean.setType("1");
			bean.setVoice(map.get("voice").toString());
			if (pic != null && !"".equals(pic)) {
				bean.setPic(pic);
				bean.setType("2");
			}
			if (voice != null && !"".equals(voice)) {
				bean.setVoice(voice);
				bean.setType("5");
			}
			String who = DataUtils.getString(map, "who");
			// who "2" marks a doctor row, which takes the avatar and name from mDetail.
			if ("2".equals(who)) {
				bean.setUser_head(mDetail.doctorHead);
				bean.setName(mDetail.doctorName);
			}
			bean.setWho(who);
			totals.add(bean);
		}
		// The load-more layout appears only when totals has at least 20 entries: 19 hides it, 20
		// shows it.
		if (totals.size() < 20) {
			layoutLoad.setVisibility(View.GONE);
		} else {
			layoutLoad.setVisibility(View.VISIBLE);
		}
		 if(chatAdapter!=null){
		 listView.setSelection(chatAdapter.getCount() - 1);
		 }
	}

	/**
	 * Accepts a pushed message only when its doc_id equals the current doctor's and admin_id is
	 * missing or empty; msg_type "1" carries text, "4" a picture, "5" a voice, and anything else
	 * returns early. The bean is stamped with the local clock, not a server time.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				Bundle bnd = intent.getExtras();
				HashMap<String, Object> map = (HashMap<String, Object>) bnd
						.get("refer");
				String msg_type = map.get("msg_type").toString();
				long docId = DataUtils.getLong(map, "doc_id");
				String user_head = mDetail.doctorHead;
				String who = getNull(map.get("who"));
				String name = mDetail.doctorName;
				String state = getNull(map.get("state"));
				String id = getNull(map.get("id"));
				String content = "";
				String pic = "";
				String voice = "";
				if (mDetail.docId == docId && msg_type.equals("1")
						&& (map.get("admin_id") == null || "".equals(map.get(
								"admin_id").toString()))) {
					content = getNull(map.get("message"));
					// Only text messages refresh mDetail's docId and doctorType from the payload
					// and record admin_id.
					mDetail.docId = DataUtils.getLong(map, "doc_id");
					mDetail.doctorType = DataUtils.getInt(map, "doc_type");
					// Given the condition above, this yields "0" when admin_id is absent and ""
					// when it is empty.
					admin_id = map.get("admin_id") == null ? "0" : map.get(
							"admin_id").toString();
				} else if (mDetail.docId == docId && msg_type.equals("4")
						&& (map.get("admin_id") == null || "".equals(map.get(
								"admin_id").toString()))) {
					pic = getNull(map.get("pic"));
				} else if (mDetail.docId == docId && msg_type.equals("5")
						&& (map.get("admin_id") == null || "".equals(map.get(
								"admin_id").toString()))) {
					voice = getNull(map.get("voice"));
				} else {
					return;
				}
				ChatBean bean = new ChatBean(user_head, content, msg_type, who,
						name, state, id, System.currentTimeMillis(), pic, voice);
				totals.add(bean);
				// Refreshes through handler, which also calls chatDBUtil.updateAllMessageState.
				handler.sendEmptyMessage(0);
			}
		}
	};
	/**
	 * Refreshes and scrolls without the database update that handler makes; sendFile posts to it.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			chatAdapter.notifyDataSetChanged();
			listView.setSelection(totals.size() - 1);

		};
	};

	/**
	 * 声音大小改变
	 */
	private final Handler volumeHandler = new Handler() {
		// msg.obj must be a Double; it is rounded and mapped to one icon: up to 2800 shows the
		// first, 2801 to 3000 the second, above 3000 the third. For 2900.4 the rounded 2900 shows
		// only iv_volume2.
		public void handleMessage(Message msg) {
			Log.d("haha", msg.obj.toString());
			// 四舍五入取整
			long vloume = Math.round((Double) msg.obj);
			// 开始显示喇叭，当小于2800时，一个喇叭
			if (vloume <= 2800) {
				iv_volume1.setVisibility(View.VISIBLE);
				iv_volume2.setVisibility(View.GONE);
				iv_volume3.setVisibility(View.GONE);
			}
			// 小于3000时候 显示两个喇叭
			else if (vloume > 2800 && vloume <= 3000) {
				iv_volume1.setVisibility(View.GONE);
				iv_volume2.setVisibility(View.VISIBLE);
				iv_volume3.setVisibility(View.GONE);
			}
			// 大于3000显示三个喇叭
			else if (vloume > 3000) {
				iv_volume1.setVisibility(View.GONE);
				iv_volume2.setVisibility(View.GONE);
				iv_volume3.setVisibility(View.VISIBLE);
			}
		}
	};
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// what 0 is the only case; the receiver, messYN and sendMessageFinish post it to
			// refresh the list, scroll to the last row and update stored message states.
			switch (msg.what) {
			case 0:
				chatAdapter.notifyDataSetChanged();
				listView.setSelection(totals.size()-1);
				chatDBUtil.updateAllMessageState();
				break;
			}
		};
	};

	public void addPic(View v) {
		// The picked picture comes back through onActivityResult, which checks GETPIC_OK and
		// imagePath, neither declared in this class.
		createUploadDialogNotCrop();
	}

	/**
	 * 点击预约功能
	 */
	public void order(View v) {
		Intent i = new Intent(this, OrderDoctorActivity.class);
		i.putExtra("doc_name", mDetail.doctorName);
		i.putExtra("doc_id", mDetail.docIdStr());
		startActivity(i);
	}

	/**
	 * Only checks the text; the message itself is built by sendText once the busy reply arrives.
	 * Trimming here rejects "   ", while sendText sends the untrimmed field.
	 */
	public void send(View v) {
		sendType = 0;
		String str = chat_et.getText().toString().trim();
		if (str == null || "".equals(str)) {
			FDToastUtil.show(this, "请输入消息内容");
		} else {
			getIsBusy(sendType, "");
		}

	}

	public void sendText(String is_busy) {
		// Stores the message with state "5" before sending. Only a positive row id from addMessage
		// lets it go on, and that id plus the position totals.size()-1 let sendMessageFinish
		// update the right bean; when the add fails nothing is shown or sent and the typed text
		// stays.
		ChatBean bean = new ChatBean();
		bean.content = chat_et.getText().toString();
		bean.type = "1";
		bean.user_head = "";
		bean.who = "1";
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_id", "0");
		map.put("doc_id", mDetail.docId);
		map.put("doc_type", mDetail.doctorType);
		map.put("account", mDetail.docIdStr());
		map.put("msg_type", "1");
		map.put("message", bean.content);
		map.put("pic", "");
		map.put("voice", "");
		map.put("title", "");
		map.put("state", "5");
		map.put("member_id",
				FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"));
		map.put("doc_name", mDetail.doctorName);
		map.put("doc_head", mDetail.doctorHead);
		map.put("who", "1");
		long ret = chatDBUtil.addMessage(map);
		bean.addTime = System.currentTimeMillis();
		bean.id = String.valueOf(ret);
		bean.state = "5";
		if (ret > 0) {
			totals.add(bean);
			if (chatAdapter != null) {
				chatAdapter.notifyDataSetChanged();
				listView.setSelection(totals.size() - 1);
			}
			sendMessageUtil.sendTextMessage(mDetail.docIdStr(), bean.content,
					ret, totals.size() - 1, "1", is_busy);
			chat_et.setText("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only GETPIC_OK is handled, and a null or empty imagePath sends nothing; a picture goes
		// through the busy check as type 4.
		if (requestCode == GETPIC_OK) {
			Log.d("hh", "imagepath::::" + imagePath);
			if (imagePath != null && !"".equals(imagePath)) {
				getIsBusy(4, imagePath);
			}
		}
	}

	/**
	 * 发送文件
	 * 
	 * @param msg_type
	 *            发送类型4图文，5语音
	 * @param path
	 *            文件路径
	 */
	public void sendFile(int msg_type, String path, String is_busy) {
		// Any msg_type other than 4 is stored and sent as voice. Otherwise it mirrors sendText:
		// store with state "5", continue only on a positive row id, then send with that id and the
		// new list position.
		ChatBean bean = new ChatBean();
		bean.content = "";
		bean.type = String.valueOf(msg_type);
		bean.user_head = "";
		bean.who = "1";
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_id", "0");
		map.put("doc_id", mDetail.docId);
		map.put("doc_type", mDetail.doctorType);
		map.put("account", mDetail.docIdStr());
		map.put("message", "");
		if (msg_type == 4) {
			bean.pic = path;
			map.put("pic", bean.pic);
			map.put("voice", "");
			sendType = 4;
		} else {
			bean.voice = path;
			map.put("pic", "");
			map.put("voice", bean.voice);
			sendType = 5;
		}
		map.put("msg_type", msg_type + "");
		map.put("title", "");
		map.put("state", "5");
		map.put("member_id",
				FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"));
		map.put("doc_name", mDetail.doctorName);
		map.put("doc_head", mDetail.doctorHead);
		map.put("who", "1");
		long ret = chatDBUtil.addMessage(map);
		bean.addTime = System.currentTimeMillis();
		bean.id = String.valueOf(ret);
		bean.state = "5";
		if (ret > 0) {
			totals.add(bean);
			if (chatAdapter != null) {
				// Posts to mHandler rather than handler, so this refresh does not call
				// updateAllMessageState.
				mHandler.sendEmptyMessage(0);
			}
			// The code passed to sendPicMessage is 2 for a picture and 3 for voice; the starting 1
			// is always replaced.
			int what = 1;
			if (msg_type == 4)
				what = 2;
			else
				what = 3;
			sendMessageUtil.sendPicMessage(mDetail.docIdStr(),
					what == 2 ? bean.pic : bean.voice, ret, totals.size() - 1,
					String.valueOf(msg_type), is_busy, what);
			chat_et.setText("");
		}

	}

	/**
	 * 是否询问重发的弹窗
	 */
	public void messYN(final ChatBean bean, final int position,
			final String is_busy) {
		// Resends straight through sendMessageUtil without a new busy query, reusing the stored
		// row id and the same list position: type "4" goes as a picture with code 2, "5" as voice
		// with code 3, anything else as text. The bean is marked "5" again before any reply.
		final String type = bean.getType();
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_mess_show,
				null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(true);
		v.findViewById(R.id.mess_qd_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d("hh", "重发：：" + bean.toString());
						FDSharedPreferencesUtil.get(TempActivity2.this,
								"CalreTo", "member_ids");
						if ("4".equals(type)) {
							sendMessageUtil.sendPicMessage(mDetail.docIdStr(),
									bean.pic, Long.valueOf(bean.id),
									position, "4", is_busy, 2);
							bean.state = "5";
							totals.set(position, bean);
							chatAdapter.notifyDataSetChanged();
						} else if ("5".equals(type)) {
							sendMessageUtil.sendPicMessage(mDetail.docIdStr(),
									bean.voice, Long.valueOf(bean.id),
									position, "5", is_busy, 3);
							bean.state = "5";
							totals.set(position, bean);
							chatAdapter.notifyDataSetChanged();
						} else {
							sendMessageUtil.sendTextMessage(mDetail.docIdStr(), bean.content,
									Long.valueOf(bean.id), position, "1", is_busy);
							bean.state = "5";
							totals.set(position, bean);
							handler.sendEmptyMessage(0);
						}
						dialog.dismiss();
					}
				});
		v.findViewById(R.id.mess_qx_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d("hh", "重发：：" + bean.toString());
						dialog.dismiss();
					}
				});
	}

	/**
	 * Carries one pending send's type and path from getIsBusy to the server reply; these fields
	 * shadow the activity's sendType, while is_busy stays the activity's field.
	 */
	public class IsBusyHandler extends Handler {
		int sendType;// 0为文字，4为图片，5为语音
		String path;// 文件路径
		public IsBusyHandler(int sendType, String path) {
			this.sendType = sendType;
			this.path = path;
		}
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			// Only what 2002 is handled. The state must contain "10001" and not "-10001": "10001"
			// passes, "-10001" fails.
			case 2002:
				String ret = DataUtils.getString(data, "state");
				hospital_id = DataUtils.getString(data, "hospital_id");
				hospital_name = DataUtils.getString(data, "hospital_name");
				if (ret.contains("10001")
						&& !ret.contains("-10001")) {
					// Once is_busy is "3" or "4" it is kept and the server's value is ignored.
					if(!"3".equals(is_busy)&&!"4".equals(is_busy))
						is_busy = DataUtils.getString(data, "is_busy");
					// The checks run in turn: "0" sends as is, "3" saves istype "1" and sends, "4"
					// saves istype "2" and sends, "1" asks the user, and any other value sends
					// nothing.
					if ("0".equals(is_busy)) {
						if(sendType==0){
							sendText(is_busy);
						}else if(sendType==4){
							sendFile(sendType, path, is_busy);
						}else if(sendType==5){
							sendFile(sendType, path, is_busy);
						}
					}
					if("3".equals(is_busy)){
						FDSharedPreferencesUtil.save(TempActivity2.this, "CalreTo", "istype", "1");
						if(sendType==0){
							sendText(is_busy);
						}else if(sendType==4){
							sendFile(sendType, path, is_busy);
						}else if(sendType==5){
							sendFile(sendType, path, is_busy);
						}
					}
					if("4".equals(is_busy)){
						FDSharedPreferencesUtil.save(TempActivity2.this, "CalreTo", "istype", "2");
						if(sendType==0){
							sendText(is_busy);
						}else if(sendType==4){
							sendFile(sendType, path, is_busy);
						}else if(sendType==5){
							sendFile(sendType, path, is_busy);
						}
					}
					if ("1".equals(is_busy)) {
						// Leaving a message saves istype "1", sends with is_busy still "1", then
						// sets it to "3" so later sends skip this dialog; cancel does nothing; the
						// assistant choice saves istype "2", opens UserWithServiceChat with the
						// hospital id and name, and finishes this screen.
						Dialog alert = new AlertDialog.Builder(
								TempActivity2.this)
								.setTitle("温馨提示")
								.setMessage("您咨询的医生正在忙碌中，您可以")
								.setIcon(R.drawable.ic_launcher)
								.setPositiveButton("留言",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												FDSharedPreferencesUtil.save(TempActivity2.this, "CalreTo", "istype", "1");
												if(sendType==0){
													sendText(is_busy);
													is_busy="3";
												}else if(sendType==4){
													sendFile(sendType, path, is_busy);
													is_busy="3";
												}else if(sendType==5){
													sendFile(sendType, path, is_busy);
													is_busy="3";
												}
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										})
								.setNeutralButton("咨询医助",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												FDSharedPreferencesUtil.save(TempActivity2.this, "CalreTo", "istype", "2");
												Intent intent = new Intent(
														TempActivity2.this,
														UserWithServiceChat.class);
												intent.putExtra("hospital_id",
														hospital_id);
												intent.putExtra("hospital_name",
														hospital_name);
												startActivity(intent);
												finish();
												chatAdapter.notifyDataSetChanged();
											}
										}).create();
						alert.show();
					}
				}
				break;
			}
		}

	}
	@Override
	public void onClick(View v) {
		// The avatar opens the doctor detail with CLEAR_TOP and SINGLE_TOP and finishes this
		// screen; the voice button swaps the text field with the hold-to-talk button.
		switch (v.getId()) {
		case R.id.ta_top_img:
			Intent i = new Intent(this, DoctorInformationActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("detail", mDetail);
			startActivity(i);
			finish();
			break;
		case R.id.btn_voice_chat:
			if (chat_et.getVisibility() == View.VISIBLE) {
				chat_et.setVisibility(View.GONE);
				btn_press_voice.setVisibility(View.VISIBLE);
			} else {
				chat_et.setVisibility(View.VISIBLE);
				btn_press_voice.setVisibility(View.GONE);
			}
			break;
		}
	}

	String getNull(Object str) {
		// Turns an optional payload value into a string, with null becoming "".
		return str == null ? "" : str.toString();
	}

	@Override
	public void resend(int position) {
		// Called with a row position; passes the current is_busy on to messYN.
		ChatBean bean = totals.get(position);
		messYN(bean,position,is_busy);
	}

	@Override
	public void sendMessageFinish(long message_id, int pos, int send_ret) {
		// Writes send_ret as the state of the bean at pos, the position given when the message was
		// sent, then refreshes through handler, which also updates stored message states.
		ChatBean bean = totals.get(pos);
		bean.setState(String.valueOf(send_ret));
		totals.set(pos, bean);
		Log.d("hh", "发送完消息：：："+totals.get(pos));
		handler.sendEmptyMessage(0);
	}
}

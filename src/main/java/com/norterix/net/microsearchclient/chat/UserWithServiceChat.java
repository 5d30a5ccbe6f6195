/*
 * Runs a chat screen between the logged-in user and one hospital's assistant, chosen by the
 * hospital_id and hospital_name intent extras. Messages live in the data list, loaded from the
 * local database and drawn by the adapter. Each outgoing text, picture or voice message is first
 * saved to the database with state 4, appended to the list, then posted by sendMessage, whose
 * callback may rewrite the state to 1 or 3 in both list and database. A broadcast receiver appends
 * incoming messages for the same hospital, and onResume marks the conversation read and reports
 * unread message ids to the server.
 */
package com.norterix.net.microsearchclient.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.UserWithServiceDBUtil;
import com.norterix.net.microsearchclient.friends.adapter.ServiceChattingAdapter;
import com.norterix.net.microsearchclient.util.BActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.VoiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户跟客服聊天界面
 */
@SuppressLint("HandlerLeak")
public class UserWithServiceChat extends BActivity implements View.OnClickListener,
		View.OnTouchListener, ServiceChattingAdapter.ReferingAdapterListener {
	/**
	 * Shared by initView, onResume and the send callbacks; it is only assigned in initView, so
	 * onResume depends on onCreate having run first.
	 */
	UserWithServiceDBUtil serviceChatDB;

	String hospital_id;
	String hospital_name;
	String user_id;

	Button msg_btn;
	ListView lv_msg;
	EditText msg_et;
	TextView tittle_tv;
	NetManagement mNetManagement;
	ImageView back_iv;
	String message;
	String device_id;
	private HttpUtils httpUtils;
	String token;
	String client_key;
	Button btn_pic, btn_voice_chat;
	Button btn_press_voice;
	private VoiceUtil voiceUtil;
	AlertDialog volumeDialog;
	ImageView iv_volume1, iv_volume2, iv_volume3;

	BaseApplication myApplication;

	private NewChatReceiver receiver;

	private ServiceChattingAdapter adapter;
	/**
	 * Backing list of the adapter; each map is one message row, and rows are found again by their
	 * "_id" key, which holds the database row id as a string.
	 */
	private ArrayList<HashMap<String, Object>> data;

	/**
	 * Redraws the list and scrolls to the newest row; for an empty list data.size() - 1 is -1, so
	 * the selection falls back to 0.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			lv_msg.setSelection(data.size() - 1 < 0 ? 0 : data.size() - 1);
		}
	};
	// 音量的Handler
	private final Handler volumeHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("haha", msg.obj.toString());
			// The message object must be a Double, since it is cast before rounding. Volumes up to
			// 2800 show only the first icon, 2801 to 3000 the second, and above 3000 the third;
			// for example 2950.4 rounds to 2950 and shows iv_volume2.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting_with_service);

		// getData runs before initView so the credential fields are filled before any view
		// callback can send a request.
		getData();
		initView();
	}

	/**
	 * Reloads the fixed client key, the device id and the token and member id from the "CalreTo"
	 * preferences. Every request path calls it again just before building parameters, so later
	 * preference values are picked up.
	 */
	void getData() {
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);
		token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");

		user_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
	}

	protected void onResume() {
		super.onResume();
		tittle_tv.setText("与" + hospital_name + "医助聊天中");
		// The receiver is registered only on the first resume and kept until onDestroy, so
		// incoming messages are still added while the screen is paused. From Android 13 on it is
		// registered as not exported, so only broadcasts from this app reach it.
		if (receiver == null) {
			receiver = new NewChatReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_new_c_advice");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, filter);
			}
		}

		// The conversation for this user and hospital is marked read before the unread rows are
		// queried.
		serviceChatDB.setRead(user_id, hospital_id);

		ArrayList<HashMap<String, Object>> unreadMessages = serviceChatDB
				.getUnreadMessage(user_id, hospital_id);
		if (unreadMessages.size() > 0) {
			// sendFeedBack
			StringBuilder msg_id = new StringBuilder();
			StringBuilder msg_type = new StringBuilder();
			// Ids and types are joined with a leading comma each; two messages with ids 5 and 7
			// give ",5,7".
			for (HashMap<String, Object> temp : unreadMessages) {
				msg_id.append("," + temp.get("msg_id").toString());
				msg_type.append("," + temp.get("msg_type").toString());
			}
			String[] keys = { "client_key", "device_id", "token", "user_id",
					"msg_id" };
			getData();
			String[] values = { client_key, device_id, token, user_id,
					msg_id.toString(), msg_type.toString() };

			mNetManagement.getJson(mHandler, keys, values,
					Interfaces.USER_TO_USER_CALLBACK, null);
		}
	}

	/**
	 * Receives the result of the unread-message report; it does nothing with it.
	 */
	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * When the activity is reused, the new intent goes to initRecord, which has an empty body.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initRecord(intent);
	};

	protected void onPause() {
		super.onPause();
		// Any voice clip that is playing stops when the screen leaves the foreground.
		voiceUtil.stopPlaying();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		voiceUtil.stopPlaying();
	}

	/**
	 * Handles the "action_new_c_advice" broadcast. The message map is read from the "service_chat"
	 * extra and added only when its hospital_id matches this screen's hospital; if hospital_id is
	 * null the match fails. The list is redrawn either way.
	 */
	private class NewChatReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

			@SuppressWarnings("unchecked")
			HashMap<String, Object> temp = (HashMap<String, Object>) intent
					.getExtras().get("service_chat");
			String from_hospital_id = DataUtils.getString(temp,
					"hospital_id");
			if (from_hospital_id.equals(hospital_id)) {
				// 添加进列表
				data.add(temp);

				String[] keys = { "client_key", "device_id", "token",
						"doc_id", "msg_id" };
				getData();
				String[] values = { client_key, device_id, token, user_id,
						DataUtils.getString(temp,
								"msg_id"), DataUtils.getString(temp, "msg_type") };
			}
			adapter.notifyDataSetChanged();
			lv_msg.setSelection(data.size() - 1 < 0 ? 0 : data.size() - 1);

		}
	}

	/**
	 * Request code 1 or 3 sends the file at imagePath as a picture message (type 2), while code 2
	 * hands that file's URI to startPhotoZoom and sends nothing yet. Any result other than
	 * RESULT_OK is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			System.out.println("state:" + requestCode + " imagePath1:"
					+ imagePath);
			if (requestCode == 1) {
				String id = addMessage(2, imagePath, hospital_id,
						hospital_name);
				sendMessage(id, 2, imagePath, hospital_id, hospital_name);
				refreshMessage();
			} else if (requestCode == 2) {
				File file = new File(imagePath);
				startPhotoZoom(Uri.fromFile(file));
			} else if (requestCode == 3) {
				// 处理结果
				String id = addMessage(2, imagePath, hospital_id,
						hospital_name);
				sendMessage(id, 2, imagePath, hospital_id, hospital_name);
				refreshMessage();
			}
		}
	}

	/**
	 * Builds the volume dialog from its own inflated layout, so the three volume icons belong to
	 * that dialog and not to the activity's layout. Wires the buttons and touch listener, reads
	 * the hospital extras, and loads the stored chat for the current member id into the adapter.
	 */
	private void initView() {
		mNetManagement = NetManagement.getNetManagement(this);
		voiceUtil = VoiceUtil.getInstance(this);
		httpUtils = new HttpUtils();
		View view = getLayoutInflater()
				.inflate(R.layout.dialog_volume, null);
		if (view != null) {
			iv_volume1 = (ImageView) view.findViewById(R.id.iv_volume1);
			iv_volume2 = (ImageView) view.findViewById(R.id.iv_volume2);
			iv_volume3 = (ImageView) view.findViewById(R.id.iv_volume3);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view);
		volumeDialog = builder.create();
		msg_btn = (Button) findViewById(R.id.btn_refering_send);
		msg_btn.setOnClickListener(this);
		msg_et = (EditText) findViewById(R.id.et_refering_mes);
		// Non-empty text swaps the voice button for the send button, and clearing the field swaps
		// them back, so only one of the two shows at a time.
		msg_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (!"".equals(s.toString())) {
					btn_voice_chat.setVisibility(View.GONE);
					msg_btn.setVisibility(View.VISIBLE);
				} else {
					btn_voice_chat.setVisibility(View.VISIBLE);
					msg_btn.setVisibility(View.GONE);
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
		lv_msg = (ListView) findViewById(R.id.lv_refering);
		tittle_tv = (TextView) findViewById(R.id.title_no_tv);
		back_iv = (ImageView) findViewById(R.id.back_no_iv);
		back_iv.setOnClickListener(this);

		btn_pic = (Button) findViewById(R.id.btn_pic);
		btn_pic.setOnClickListener(this);
		btn_voice_chat = (Button) findViewById(R.id.btn_voice_chat);
		btn_voice_chat.setOnClickListener(this);
		btn_press_voice = (Button) findViewById(R.id.btn_press_voice);
		btn_press_voice.setOnTouchListener(this);

		// 数据库
		serviceChatDB = UserWithServiceDBUtil.getInstance(this);
		getIntent().getExtras();
		hospital_id = getIntent().getStringExtra(
				"hospital_id");
		hospital_name = getIntent().getStringExtra(
				"hospital_name");
		// The adapter holds this list object, so later data.add calls show up after
		// notifyDataSetChanged without building a new adapter.
		data = serviceChatDB.getChatList(
				FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"),
				hospital_id);
		adapter = new ServiceChattingAdapter(this, data, voiceUtil);
		adapter.setReferingAdapterListener(this);
		lv_msg.setAdapter(adapter);
		lv_msg.setSelection(data.size() - 1 < 0 ? 0 : data.size() - 1);

		initRecord(this.getIntent());

	}

	private void initRecord(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles between the text field and the press-to-talk button.
		case R.id.btn_voice_chat:
			if (btn_press_voice.getVisibility() == View.GONE) {
				msg_et.setVisibility(View.GONE);
				btn_press_voice.setVisibility(View.VISIBLE);
			} else {
				msg_et.setVisibility(View.VISIBLE);
				btn_press_voice.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_pic:
			createUploadDialogNotCrop();
			break;
		case R.id.btn_refering_send:
			// The input is cleared before the empty check, so a message of only spaces is dropped
			// and the field still empties.
			message = msg_et.getText().toString().trim();
			msg_et.setText("");
			if ("".equals(message)) {
				FDToastUtil.show(this, "发送的内容不能为空！");
				return;
			}
			String id = addMessage(1, message, hospital_id,
					hospital_name);
			sendMessage(id, 1, message, hospital_id, hospital_name);

			refreshMessage();
			break;
		case R.id.back_no_iv:
			finish();
			break;
		}
	}

	/**
	 * 添加前把消息添加到数据库中
	 * 
	 * @param msg_type
	 * @param message
	 */
	private String addMessage(int msg_type, String message,
							  String hospital_id, String hospital_name) {
		// 状态为s:1、发送成功,2、发送中对方已读;3、发送失败,4、发送中
		int state = 4;
		getData();
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("user_id",
				FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"));
		msg.put("hospital_id", hospital_id);
		msg.put("hospital_name", hospital_name);
		if (msg_type == 2) {
			msg.put("message", imagePath);
		} else {
			msg.put("message", message);
		}
		msg.put("state", state);
		msg.put("who", "2");// 2代表本用户发的消息
		msg.put("msg_type", msg_type + "");
		String id = serviceChatDB.addMessage(msg) + "";
		msg.put("_id", id);
		data.add(msg);
		refreshMessage();

		return id;
	}

	/**
	 * Matches rows by "_id" and overwrites "state" with a string, even though addMessage first
	 * stored it as an int. Only the in-memory list changes; callers update the database
	 * separately.
	 */
	public void setMessageState(String _id, String state) {
		for (HashMap<String, Object> temp : data) {
			String id = DataUtils.getString(temp, "_id");
			if (_id.equals(id)) {
				temp.put("state", state);
			}
		}
	}

	/**
	 * Posts the message as form fields. Text (type 1) goes in "message"; pictures and voice send
	 * the file at the path as "pic", and no file is attached when the path is null or empty. The
	 * hospital comes from the field, not from to_user_id.
	 */
	public void sendMessage(final String _id, int msg_type, String message,
							String to_user_id, String to_user_name) {
		RequestParams params = new RequestParams();

		params.addBodyParameter("client_key", client_key);
		params.addBodyParameter("device_id", device_id);
		params.addBodyParameter("token", token);
		params.addBodyParameter("member_id", user_id);// 此是用户Id
		params.addBodyParameter("message_type", msg_type + "");
		params.addBodyParameter("hospital_id", hospital_id);

		if (msg_type == 1) {
			params.addBodyParameter("message", message);
		} else {
			// 图片或语音文件
			if (message != null && !"".equals(message)) {
				File mFile = new File(message);
				params.addBodyParameter("pic", mFile);
			}
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.USER_CONSULT_CUSTOMER, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						String state = "3";
						setMessageState(_id, state);
						// 更改数据库
						serviceChatDB.updateState(_id, state);
						FDToastUtil.show(UserWithServiceChat.this,
								"发送失败");
						refreshMessage();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String re = info.result.toString().trim();
						System.out.println(re + "jj");
						// The reply is checked as plain text, not parsed. A body holding "state"
						// and "10001" but not "-10001" marks the row sent (state 1); one holding
						// "-10008" marks it failed. Any other reply leaves the row at state 4.
						if (re.contains("10001") && re.contains("state")
								&& !re.contains("-10001")) {
							String state = "1";
							setMessageState(_id, state);
							// 更改数据库
							serviceChatDB.updateState(_id, state);
							refreshMessage();
						}
						if (re.contains("-10008")) {
							String state = "3";
							setMessageState(_id, state);
							// 更改数据库
							serviceChatDB.updateState(_id, state);
							FDToastUtil.show(UserWithServiceChat.this,
									"发送失败");
							refreshMessage();
						}

					}

				});

	}

	/**
	 * Stores a map in the database without adding it to the list.
	 */
	private void addMessage(HashMap<String, Object> msg) {
		serviceChatDB.addMessage(msg);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.btn_press_voice:
			voiceTouch(event);
			break;
		default:
			break;
		}
		// Returning false leaves the touch unconsumed, so the button still gets its normal press
		// handling.
		return false;
	}

	/**
	 * 音频按钮点击回调
	 * 
	 * @param event
	 */
	public void voiceTouch(MotionEvent event) {
		// Press starts recording, stopping any playback first; release ends it. Other actions,
		// such as ACTION_CANCEL, are ignored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (voiceUtil.isPlaying()) {
				// 点击录音的时候停止播放
				voiceUtil.stopPlaying();
			}
			// 开始录音
			voiceUtil.startRecord(UserWithServiceChat.this);
			break;
		case MotionEvent.ACTION_UP:
			// 停止录音
			boolean isSend = voiceUtil.dismissVolumeDialog();
			if (!isSend) {
				// 将中间过程删除，不发送语音
				voiceUtil.stopRecord();
				FDToastUtil.show(UserWithServiceChat.this, "录制时间太短");
				return;
			}
			// 将语音文件地址传回，需发送到服务端
			String path = voiceUtil.stopRecord();
			// The path returned by stopRecord is stored and sent as a voice message (type 3).
			String id = addMessage(3, path, hospital_id,
					hospital_name);
			sendMessage(id, 3, path, hospital_id, hospital_name);
			refreshMessage();
			break;
		}
	}

	/**
	 * Called by the adapter for a row at the given position. The row is set back to state 4 in
	 * memory and in the database, then sent again under the same id with its stored type and
	 * message, which for pictures and voice is a file path.
	 */
	@Override
	public void reSend(int position) {
		int msg_type = DataUtils.getInt(data.get(position), "msg_type");
		String message = DataUtils.getString(data.get(position), "message");
		String id = DataUtils.getString(data.get(position), "_id");
		setMessageState(id, "4");
		serviceChatDB.updateState(id, "4");// 保存新的状态
		sendMessage(id, msg_type, message, hospital_id, hospital_name);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Same redraw-and-scroll as the handler, but run directly, so it must be called on the UI
	 * thread.
	 */
	public void refreshMessage() {
		adapter.notifyDataSetChanged();
		lv_msg.setSelection(data.size() - 1 < 0 ? 0 : data.size() - 1);
	}

}

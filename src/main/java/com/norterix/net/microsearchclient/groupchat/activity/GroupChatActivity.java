/*
 * Shows one group chat room and sends text, picture and voice messages into it. onCreate reads the
 * room from the launching intent, builds the views, loads this member's saved messages for the
 * room from the local database and registers broadcast receivers. Every outgoing message is saved
 * locally and appended to the list through addGroupMess. Text is sent over XMPP at once through
 * GroupChatBiz.sendSpeechMessage. Pictures and voice clips are first handed to
 * GroupPicVoiveIntentService, and the XMPP send happens later, when a broadcast with the upload
 * status and file name reaches SendGroupPICMessageReceiver or SendGroupVoiceMessageReceiver.
 */
package com.norterix.net.microsearchclient.groupchat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DisplayMetricsUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.db.XutilsDB;
import com.norterix.net.microsearchclient.group.chat.ChatRoomDetailsActivity;
import com.norterix.net.microsearchclient.groupchat.adapter.GroupChatAdapter;
import com.norterix.net.microsearchclient.groupchat.biz.GroupChatBiz;
import com.norterix.net.microsearchclient.groupchat.entity.GroupMassegeEntity;
import com.norterix.net.microsearchclient.listent.AudioListener;
import com.norterix.net.microsearchclient.receiver.BaseBroadcastReceiver;
import com.norterix.net.microsearchclient.service.GroupPicVoiveIntentService;
import com.norterix.net.microsearchclient.smack.SmackImpl;
import com.norterix.net.microsearchclient.util.AlertDialog;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.ExceptionUtil;
import com.norterix.net.microsearchclient.util.NetworkUtil;
import com.norterix.net.microsearchclient.util.OtherUtil;
import com.norterix.net.microsearchclient.util.Tools;
import com.norterix.net.microsearchclient.util.VoiceUtil;
import com.norterix.net.microsearchclient.view.AudioRecorderButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.XMPPException;

public class GroupChatActivity extends Activity implements View.OnClickListener,AudioListener {
     /**
      * listView, the two message lists, the adapter and db are static, so all instances share them
      * and each onCreate overwrites them.
      */
     private static ListView listView;
     private EditText chat_et;
     private Button btn_voice_chat;
     private Button send_btn;
     private Button addPic;
     private TextView tv_roomName;
     private AudioRecorderButton btn_press_voice;
	 private DeleteGroupRoomCloseCurrentGroupChatActivityReceiver closeCurrentGroupChatActivityReceiver;
	 private SendGroupVoiceMessageReceiver sendGroupVoiceMessageReceiver;
	 private SendGroupPICMessageReceiver sendGroupPicMessageReceiver;
	 private CancelDialogReceiver cancelDialogReceiver;
	 private OtherUtil otherUtil;
     /**
      * Set in onCreate and never cleared here, so it keeps pointing at the last created instance
      * even after it is destroyed.
      */
     public static GroupChatActivity instance = null;
     private InputMethodManager imm;
     private GrMessReceiver receiver2;
     public Context context;
     
    /** list相关 */
     static ArrayList<GroupMassegeEntity> groupChatMsgs;
     /**
      * groupChats holds the rows read from the database in setDatas; groupChatMsgs is the list the
      * adapter actually displays.
      */
     static ArrayList<GroupMassegeEntity> groupChats;
     static GroupChatAdapter groupChatAdapter;
     
    /** 聊天室相关 */  
     private Uri uri;
     static DbUtils db;
     private final boolean isGroupChat = true;
     private String roomName = "";
   	 /**
   	  * Filled by getBenData at the start of onCreate.
   	  */
   	 String client_key;
   	 String device_id;
   	 String token;
   	 String user_id;
   	 private String groupId;
     private ImageView group_user;
     /**
      * The map passed in the "data" extra; initRecord reads the group fields from it.
      */
     private HashMap<String, Object> data;
     String groupAvatar = "";
     String is_ongoing = "";
     String speech_title = "";
     String speech_summary = "";
     int connection = 0;
     
     
     
     
     @Override
     protected void onCreate(Bundle savedInstanceState) {
     	// Order matters: initRecord must set roomName before setDatas queries by it, and setViews
     	// must create the views and groupChatMsgs before getIdenty and setDatas use them.
     	super.onCreate(savedInstanceState);
     	instance=this;
     	context=this;
     	setContentView(R.layout.activity_group_chat);
     	getBenData();
     	httpUtils = new HttpUtils();
     	db = XutilsDB.getInstance(getApplicationContext());
     	initRecord(getIntent());
     	initVolumeView();
        setViews();
        getIdenty();
        setDatas(roomName);
        
     	/** 语音发送广播 */
     	sendGroupVoiceMessageReceiver = new SendGroupVoiceMessageReceiver();
     	// The picture and voice receivers registered below pick up the upload result for clips
     	// handed to GroupPicVoiveIntentService.
     	IntentFilter voicefilter = new IntentFilter("action_send_group_voice_message");
     	registerAppReceiver(sendGroupVoiceMessageReceiver, voicefilter);
     	/** 取消对话框 */
     	cancelDialogReceiver=new CancelDialogReceiver();
     	IntentFilter cancelfilter=new  IntentFilter("cancelDialogReceiver");
     	registerAppReceiver(cancelDialogReceiver, cancelfilter);
     	
     	/** 群聊说话人发送图片 */
     	sendGroupPicMessageReceiver=new SendGroupPICMessageReceiver();
    	IntentFilter picfilter = new IntentFilter("action_send_group_pic_message");
     	registerAppReceiver(sendGroupPicMessageReceiver, picfilter);
     	
     	/** 解散群时关闭当前的聊天界面，群名称修改时更新标题 */
    	closeCurrentGroupChatActivityReceiver = new DeleteGroupRoomCloseCurrentGroupChatActivityReceiver();
    	IntentFilter closeCurrentfilter = new IntentFilter("DeleteGroupRoomCloseCurrentGroupChatActivity");
    	// One receiver handles both actions and tells them apart by getAction.
    	closeCurrentfilter.addAction("updateGroupName");
    	registerReceiver(closeCurrentGroupChatActivityReceiver, closeCurrentfilter);
    	
    	/** 接收新的群消息 */
        IntentFilter newfilter = new IntentFilter();
   	    newfilter.addAction("action_new_group_answer");
   	    // receiver is assigned where it is declared, so it already exists when onCreate reaches
   	    // this line.
   	    registerAppReceiver(receiver, newfilter);
     }

     /**
      * Registers with RECEIVER_NOT_EXPORTED on API 33 and later and with the plain two-argument
      * form below that.
      */
     private void registerAppReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
     	// On Android 13 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
     		registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
     	} else {
     		registerReceiver(broadcastReceiver, filter);
     	}
     }
     
     /** 读取传入的群信息 */
     @SuppressWarnings("unchecked")
     private void initRecord(Intent intent) {
     	// getExtras() returns null when the intent has no extras, so this activity must be started
     	// with a HashMap under "data" or this line throws.
     	data = (HashMap<String, Object>) intent.getExtras().get("data");
     	groupName = DataUtils.getString(data, "groupName");
     	groupId = DataUtils.getString(data, "group_id");
     	roomName = DataUtils.getString(data, "room_id");
     	group_head_thumbnail = DataUtils.getString(data, "groupAvatarUrl");
     	// room_id joins the room name, "@conference." and BaseApplication.serviceName;
     	// addGroupMess builds the same string for each saved message.
     	room_id = roomName + "@conference." + BaseApplication.serviceName;
     	// Read from the activity's own intent, not from the intent parameter; in onCreate both are
     	// the same intent.
     	friendUser = getIntent().getStringExtra("friendUser");
     }
     
     /**
      * 接收新的群消息，属于当前群时刷新界面
      */
     private final BroadcastReceiver receiver = new BroadcastReceiver() {
 		@Override
 		public void onReceive(Context context, Intent intent) {
 			try{
 			// A missing "groupchat" extra makes the next line throw; the catch below absorbs it
 			// and the message is dropped.
 			GroupMassegeEntity groupMassegeEntity = (GroupMassegeEntity) intent.getSerializableExtra("groupchat");	    
 			String roomnameg = groupMassegeEntity.getRoom_name();
 			// Only messages whose room name matches this screen's roomName are shown; others are
 			// ignored here.
 			if (roomName.equals(roomnameg)) {
 				    groupChatMsgs.add(groupMassegeEntity);
 			        refreshMessage();
			   }
 		    } catch (Exception e) {
				e.printStackTrace();
			}
 		 }
 	};
 	/*********************************** 语音聊天 *************************************/
  	private MediaRecorder mediaRecorder;
  	Handler handler = new Handler();
  	private Dialog dialog;
  	private AlertDialog dialog2;
  	/**
  	 * Cleared while a finger is down on the list so refreshMessage doesn't jump to the bottom
  	 * while the user is scrolling.
  	 */
  	private boolean touchflag = true;
  	/**
  	 * File path of the clip being recorded, taken from voiceUtil when recording starts and sent
  	 * once recording ends.
  	 */
  	String path = "";// 语音存放路径
  	public String groupPic = "";
  	/**
  	 * Starts empty and is set to "2" by callBack2; getIdenty maps the values "0" to "3" to the
  	 * visibility of the start and follow buttons.
  	 */
  	public String flag_speech = "";
 	VoiceUtil voiceUtil;
 	private Dialog volumeDialog;
 	private ImageView iv_volume1;
	private ImageView iv_volume2;
	private ImageView iv_volume3;
	private int length;
 	 /**
 	   * 按钮的触屏事件
 	   */
 	  private void voiceTouch(MotionEvent event) {
 			// On press, stops any playback, starts recording and runs mTimeRunnable to count
 			// seconds. On release, the clip is either dropped as too short or saved and uploaded.
 			try {
 			switch (event.getAction()) {
 				case MotionEvent.ACTION_DOWN:
 					try {
 					if (voiceUtil.isPlaying()) {
 						voiceUtil.stopPlaying();
 					}
 					voiceUtil.startRecord(this);
 					path = voiceUtil.getVoicePath();
 					isRecord = true;
 					new Thread(mTimeRunnable).start();
 				 } catch (Exception e) {
 						ExceptionUtil.handleException(e);
 					}
 					break;
 				case MotionEvent.ACTION_UP:
 					try {
 					// dismissVolumeDialog reports whether the clip should be kept; false means
 					// recording is stopped and a "too short" toast is shown.
 					boolean isSend=voiceUtil.dismissVolumeDialog();
 					if(!isSend){
 						voiceUtil.stopRecord();
 						isRecord = false;
 						FDToastUtil.show(GroupChatActivity.this, "录制时间太短");
 					}else{
 						isRecord = false;
 						// Only clips under 60 seconds are sent here; a clip that reaches 60 is
 						// already stopped and sent by xhandler, so it is not sent twice.
 						if (first_time < 60) {
 							addGroupMess("3", "", "",path,first_time+"");
 							Intent intent=new Intent(GroupChatActivity.this, GroupPicVoiveIntentService.class);
 							intent.putExtra("pic_voice", path);
 							intent.putExtra("type", "voice");
 							startService(intent);
 						}
 					}
 					} catch (Exception e) {
 						e.printStackTrace();
 					}
 					break;
 			  }
 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 	  }
 	  /** 录音计时，每秒通知一次xhandler */
 	  private final Runnable mTimeRunnable = new Runnable() {
 		  
 		  public void run() {

 			  // Counts from 1 and posts message 1 to xhandler once a second while isRecord holds.
 			  // After the post at 60 it sleeps, raises the count to 61 and leaves the loop.
 			  first_time = 1;
 			  while (isRecord
 					  && first_time <= 60 ) {
 				  xhandler.sendEmptyMessage(1);
 				  try {
 					  Thread.sleep(1000);
 					  first_time++;
 					  Log.d("tt", first_time+"");
 					  
 				  } catch (InterruptedException e) {
 					  e.printStackTrace();
 				  }
 			  }
 		  }
 	  };
 		private String text;
 		boolean ispass = false;
 		boolean isRecord = false;
 		private long send_time;
 		String group_head_thumbnail = "";
 		String voice_time = "";
 		private String room_id = "";
 		private String friendUser = null;
 		private String groupName;
 		
 		/** 根据身份标识显示开始、关注按钮 */
 		private void getIdenty() {
 			
 			// An empty flag hides both buttons, so right after onCreate, while flag_speech is
 			// still "", neither button shows. Only "0" shows the start button and only "3" shows
 			// the follow button.
 			if (!TextUtils.isEmpty(flag_speech)) {
 				if (flag_speech.equals("0")) {
 					speech_attention.setVisibility(View.GONE);
 					speech_start.setVisibility(View.VISIBLE);
 				} else if (flag_speech.equals("1")) {
 					speech_attention.setVisibility(View.GONE);
 					speech_start.setVisibility(View.GONE);
 				} else if (flag_speech.equals("2")) {
 					speech_attention.setVisibility(View.GONE);
 					speech_start.setVisibility(View.GONE);
 				} else if (flag_speech.equals("3")) {
 					speech_attention.setVisibility(View.VISIBLE);
 					speech_start.setVisibility(View.GONE);
 			    }
 			}else{
 				speech_attention.setVisibility(View.GONE);
 				speech_start.setVisibility(View.GONE);
 			}
 		}
 		
 		/**得到本地数据*/
 		private void getBenData() {
 			// Device id, token and member id come from the installation UUID and from
 			// BaseApplication's static fields.
 			client_key ="YOUR_CLIENT_KEY";
 			device_id = FDOtherUtil.getUUID(this);
 			token = BaseApplication.tokens;
 			user_id = BaseApplication.member_id;
 		}
 	 
 		/** 群消息状态改变广播*/
 		class GrMessReceiver extends BroadcastReceiver {
 			@Override
 			public void onReceive(final Context context, final Intent intent) {
 				// Both actions mark this room's messages through updateMesState(room_id); the
 				// delete action also closes the screen.
 				if (intent.getAction().equals("grmess_receiver_action")) {
 					BaseApplication.mInstance.updateMesState(room_id);
 				} else if (intent.getAction().equals("gr_del_mess_receiver_action")) {
 					BaseApplication.mInstance.updateMesState(room_id);
 					finish();
 				}
 			}
 		}
 	 
 	 
 	  @Override
 	  protected void onStart() {
 	  	super.onStart();
 	  	try {
 	  		// Registered on every onStart, while onDestroy unregisters it once.
 	  		receiver2 = new GrMessReceiver();
 	  		IntentFilter filter = new IntentFilter();
 	  		filter.addAction("grmess_receiver_action");
 	  		filter.addAction("gr_del_mess_receiver_action");
 	  		registerReceiver(receiver2, filter);
 	  	} catch (Exception e) {
 	  		e.printStackTrace();
 	  	}
 	  }
 	 
 	  @Override
 	  protected void onDestroy() {
 	  	super.onDestroy();
 	  	// Unregisters the six receivers registered in onCreate and onStart.
 	  	unregisterReceiver(sendGroupVoiceMessageReceiver);
 	  	unregisterReceiver(sendGroupPicMessageReceiver);
 	  	unregisterReceiver(closeCurrentGroupChatActivityReceiver);
 	  	unregisterReceiver(receiver);
 	  	unregisterReceiver(receiver2);
 	  	unregisterReceiver(cancelDialogReceiver);
 	  }
 	/**
 	 * 设置界面数据
 	 */
 	private void setDatas(String roomName) {
 		try{
 		tv_roomName.setText(groupName);
 		String str = roomName;
 		// Loads the current member's messages for this room, sorted by id in ascending order, so
 		// the oldest row comes first.
 		groupChats = (ArrayList<GroupMassegeEntity>) db.<GroupMassegeEntity>findAll(Selector.from(GroupMassegeEntity.class)
 				               .where("room_name", "=",str).and(WhereBuilder.b("member_id", "=", BaseApplication.member_id))
 				
 				.orderBy("id",false));
 		// findAll can return null when nothing matches; an empty list keeps addAll below working.
 		if (groupChats == null) {
 			groupChats = new ArrayList<GroupMassegeEntity>();
 		}
 		// Appends to the shared list that setViews bound to the adapter, then scrolls to the
 		// newest row.
 		groupChatMsgs.addAll(groupChats);
 		refreshMessage();
 		} catch (Exception e) {
			e.printStackTrace();
		}
 	}
 	@Override
 	protected void onPause() {
 		super.onPause();
 		// Closes the volume dialog and stops playback so neither continues while the screen is
 		// hidden.
 		voiceUtil.dismissVolumeDialog();
 		voiceUtil.stopPlaying();
 	}
 	@Override
 	protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
 		// data为这次操作的结果
 		// 根据requestCode 判断本次要进行什么操作
 		try {
 			// Request 1 comes from the gallery option and request 2 from the camera option in
 			// createUploadDialogNotCrop.
 			if (resultCode == RESULT_OK) {
 				System.out.println("state:" + requestCode + " imagePath1:"+ imagePath);
 				switch (requestCode) {
 					case 1:
 						// When the picker returns no URI, getUri makes a new timestamped file URI
 						// and the query below runs on that instead.
 						if(data!=null&&data.getData()!=null){
 							uri =data.getData();
 						}else{
 							uri = getUri();
 						}
 						if (uri != null) {
 						   String[] proj = { MediaStore.Images.Media.DATA };
 						   // Reads the file path from the DATA column of the first row;
 						   // managedQuery ties the cursor to this activity.
 						   Cursor cursor = managedQuery(uri, proj, null, null, null);
 						   int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
 						   cursor.moveToFirst();
 						   ByteArrayOutputStream baos=new ByteArrayOutputStream();
						   String picPath=cursor.getString(column_index);
						   picPath=otherUtil.compressImage(picPath, 100);
 						   
 						   // The cursor is closed explicitly here only below API 14.
 						   if(android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {  
 						       cursor.close();  
 						       }  
 						   addGroupMess("2", "", "",picPath,"");
 						   Intent intent=new Intent(GroupChatActivity.this, GroupPicVoiveIntentService.class);
 						   intent.putExtra("pic_voice", picPath);
  						   intent.putExtra("type", "pic");
  						   startService(intent);
 						}
 						break;
 					case 2:
 						// imagePath was set by getUri just before the camera was launched, so it
 						// points at the file the camera wrote.
 						imagePath=otherUtil.compressImage(imagePath, 100);
 						addGroupMess("2", "", "",imagePath,"");
 						Intent intent=new Intent(GroupChatActivity.this, GroupPicVoiveIntentService.class);
 						intent.putExtra("pic_voice", imagePath);
						intent.putExtra("type", "pic");
						startService(intent);
 						break;
 				}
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
 		// Rounds to whole seconds, for example 4.6 becomes "5"; SendGroupVoiceMessageReceiver
 		// later sends this value as the clip length.
 		voice_time = Math.round(seconds)+"";
 		addGroupMess("3", "", "",filePath,voice_time);
 		Intent intent=new Intent(GroupChatActivity.this, GroupPicVoiveIntentService.class);
		intent.putExtra("pic_voice", filePath);
		intent.putExtra("type", "voice");
		startService(intent);
 	}
    int status = -1;

	/** 发送文字信息 */
	public void sendText(String message) {
		     try{ 
		     chat_et.setText("");
		    // A connection that exists but is not authenticated triggers a reconnect attempt and
		    // may show the no-network dialog. With no connection at all, the method ends without
		    // sending or showing anything.
		    if (SmackImpl.mXMPPConnection != null && !SmackImpl.mXMPPConnection.isAuthenticated()) { 
		    	judgeXMPPisAuthenticatedOrNo();
		    }
			 // The input has already been cleared, so a failed or empty send still discards the
			 // typed text.
			 if (SmackImpl.mXMPPConnection != null) {
					if (SmackImpl.mXMPPConnection.isAuthenticated()) {
						if (TextUtils.isEmpty(message)) {
							Tools.showInfo(this, "亲，请输入消息内容");
						} else {
							// The text goes out over XMPP as type "1" before it is saved locally;
							// a thrown XMPPException skips the local save.
							send_time = System.currentTimeMillis();
							GroupChatBiz.sendSpeechMessage(roomName, BaseApplication.member_id, groupId, "groupChatType", 
					        		"1", message, BaseApplication.member_nickname,groupName, groupAvatar, BaseApplication.member_head_thumbnail,
					        		"", send_time+"",flag_speech);
							addGroupMess("1", message, "","","");
						}
					} else {
						Tools.showInfo(this, "发送失败，请稍后重试！");
					}
			 }
        	 } catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		private void addGroupMess(String msg_type, String message,String Voice, String bendi_pic_voice,String voice_time) {
			// Every locally created message gets state "1", ref_state "4" and voice_read "1".
			// msg_type is "1" for text, "2" for a picture and "3" for voice.
			String ref_state = "4";
			GroupMassegeEntity groupMassegeEntity = new GroupMassegeEntity();
			// Same value as the room_id field set in initRecord.
			groupMassegeEntity.setRoom_id(roomName+ "@conference." + BaseApplication.serviceName);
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
			groupMassegeEntity.setStandby2(flag_speech);
			groupMassegeEntity.setStandby3(groupAvatar);
			groupMassegeEntity.setRef_state(ref_state);
			groupMassegeEntity.setVoice_read("1");
			groupMassegeEntity.setVoice_time(voice_time);
			groupMassegeEntity.setGroupId(groupId);
			try {
				// saveBindingId stores the row and writes the generated id back into the entity.
				// On a DbException the message is neither stored nor shown.
				db.saveBindingId(groupMassegeEntity);
				groupChatMsgs.add(groupMassegeEntity);
				refreshMessage();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
 	/** 让list自动滑动到底部，刷新消息*/
 	public void refreshMessage() {
 		// While the user is touching the list, the data change is held back; the list's ACTION_UP
 		// handler notifies the adapter when the finger lifts.
 		if(touchflag){
 			groupChatAdapter.notifyDataSetChanged();
 			listView.setSelection(groupChatAdapter.getCount() - 1);
 		}
 	}
@Override
public void onClick(View v) {
	switch (v.getId()) {
		case R.id.send_btn:// 发消息
			// Trimmed, so input made only of spaces counts as empty in sendText.
			text = chat_et.getText().toString().trim();
			sendText(text);
			break;
		case R.id.btn_voice_chat:
			// Switches between the text field and the hold-to-record button; showing the field
			// again also gives it focus.
			if (chat_et.getVisibility() == View.VISIBLE) {
				chat_et.setVisibility(View.GONE);
				btn_press_voice.setVisibility(View.VISIBLE);
			} else {
				chat_et.setVisibility(View.VISIBLE);
				chat_et.requestFocus();
				btn_press_voice.setVisibility(View.GONE);
			}
			break;
		case R.id.btnback:
			finish();
			break;
		case R.id.group_user:
			// Opens the room details for groupId and closes this chat screen.
			Intent intent = new Intent(GroupChatActivity.this,
					ChatRoomDetailsActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			GroupChatActivity.this.finish();
			break;
		case R.id.addPic:
			createUploadDialogNotCrop();// 发图片

			break;
		default:
			break;
	}
}
 
 /** 弹出选择图片来源（拍照、相册）的对话框 */
 private void createUploadDialogNotCrop() {
 	//加载自定义 view
 	View view=LayoutInflater.from(GroupChatActivity.this).inflate(R.layout.dialog_add_pic,null);
 	//对话框
 	dialog=new Dialog(GroupChatActivity.this,R.style.dialog);
 	dialog.setContentView(view);
 	dialog.setCanceledOnTouchOutside(true);
 	//参数
 	TextView tv1=(TextView)view.findViewById(R.id.tv1);
 	// Camera option: getUri sets imagePath and uri before the camera starts, and the result comes
 	// back as request 2.
 	tv1.setOnClickListener(new View.OnClickListener() {
 		public void onClick(View v) {
 			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
 			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
 			startActivityForResult(openCameraIntent,2);
 			dialog.dismiss();
 		}
 	});
 	TextView tv2=(TextView)view.findViewById(R.id.tv2);
 	tv2.setOnClickListener(new View.OnClickListener() {
 		public void onClick(View v) {
 			Intent intent;

 			// From API 19 the intent asks to pick from the external images store; older versions
 			// use GET_CONTENT with the openable category. Both come back as request 1.
 			if (Build.VERSION.SDK_INT >= 19){
 		        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT); 
 		        intent.setAction(Intent.ACTION_PICK);
 		        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
 		    }else{
 		        intent = new Intent(Intent.ACTION_GET_CONTENT);
 		        intent.addCategory(Intent.CATEGORY_OPENABLE);        
 		    }
			intent.putExtra("return-data", true);
		    intent.setType("image/*");
			startActivityForResult(intent,1);
			dialog.dismiss();
 		}
 	});
 	TextView tv3=(TextView)view.findViewById(R.id.tv3);
 	tv3.setOnClickListener(new View.OnClickListener() {
 		public void onClick(View v) {
 			dialog.dismiss();
 		}
 	});
 	//显示
 	Window win = dialog.getWindow();
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.alpha = 0.9f;               
    params.dimAmount = 0.8f;  
    params.width = DisplayMetricsUtil.getWidth(this);
    // Height is the screen width times 0.5453125, for example 640 px wide gives 349 px high.
    params.height =(int) (DisplayMetricsUtil.getWidth(this)*0.5453125f);
    params.gravity = Gravity.BOTTOM;
    win.setAttributes(params);
 	dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
 	// Shows the dialog only if it is not already on screen.
 	if(!dialog.isShowing()){
 		dialog.show();
 	}
 }
 String imagePath = "";
 // 存储在本地文件包的路径
 public Uri getUri() {
 	
 	// Creates the CalreTo folder under external storage if missing, then names the file after the
 	// current millisecond time. It also updates imagePath and uri as a side effect.
 	File outputImage = new File(Environment.getExternalStorageDirectory(),"CalreTo");
 	
 		 if (!outputImage.exists()) {
 			outputImage.mkdirs();
 	}
 	
 	 String img_url = System.currentTimeMillis() + ".jpg";
 	 outputImage = new File(outputImage, img_url);
 	 imagePath = outputImage.getAbsolutePath();
 	 uri = Uri.fromFile(outputImage);
 	 return uri;
  }
 /*************************  录音 **************************************/
     public void initVolumeView() {
		// voiceUtil is shared through getInstance; onPause and the recording code depend on it
		// being set here.
		voiceUtil =VoiceUtil.getInstance(getApplicationContext());
		
		View view = getLayoutInflater().inflate(R.layout.dialog_volume,null);
		if(view != null) {
		iv_volume1=(ImageView)view.findViewById(R.id.iv_volume1);
		iv_volume2=(ImageView)view.findViewById(R.id.iv_volume2);
		iv_volume3=(ImageView)view.findViewById(R.id.iv_volume3);
		}
		android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(this);
		builder.setView(view);
		volumeDialog = builder.create();
 	}
     
	/**
	 * 录音满60秒时自动停止录音并发送
	 */
	  Handler xhandler = new Handler() {																																				
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread for each tick from mTimeRunnable; only the tick carrying 60
			// acts.
			switch (msg.what) {
			case 1:
				// At 60 seconds, stops recording, ends the timer loop through isRecord, closes the
				// volume dialog, saves the clip and starts its upload.
				if(first_time==60){
					voiceUtil.stopRecord();
					isRecord = false;
		    		ispass = true;
		    		voiceUtil.dismissVolumeDialog();
		    		FDToastUtil.show(context, "语音录制时间超过1分钟");
		    		addGroupMess("3", "", "",path,first_time+"");
	    			Intent xintent2=new Intent(context, GroupPicVoiveIntentService.class);
	    			xintent2.putExtra("pic_voice", path);
	    			xintent2.putExtra("type", "voice");
	    			startService(xintent2);
				}
				break;
			default:
				break;
			}
				
		}
	};
	    

		/**
		 * Seconds counted by mTimeRunnable; read by voiceTouch and xhandler.
		 */
		int first_time;
    
	private void showCustomDialog() {
		// The only button dismisses the dialog and runs the connection check again, so the dialog
		// keeps coming back while the check fails.
		dialog2 = new AlertDialog(GroupChatActivity.this).builder();
		dialog2.setMsg("您现在没有网络，请检查网络！")
				.setCanceledOnTouchOutside(false)
				.setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog2.dismiss();
						judgeXMPPisAuthenticatedOrNo();
					}
				}).show();
	}
	/***
	 * 判断XMPP连接是否验证是否成功
	 */
	private synchronized boolean judgeXMPPisAuthenticatedOrNo() {
		// Returns false when there is no connection or when the no-network dialog is shown.
		// Otherwise it returns true, including when the connection is unauthenticated and the
		// dialog is already showing.
		boolean isContinue = true;
		try {
			// Before the branches below, it runs the network check and asks BaseApplication to
			// reconnect the chat service.
			if (SmackImpl.mXMPPConnection == null) {
				isContinue = false;
				return isContinue;
			} else {
			    NetworkUtil.sendingCheckNetworkUtil(GroupChatActivity.this);
				BaseApplication.mInstance.connectionChatService();
				if (!SmackImpl.mXMPPConnection.isAuthenticated()) {
					// When the connection is unauthenticated, the dialog is shown if none exists
					// yet, if networkType is 0, or if the existing dialog is hidden.
					if (dialog2 == null || BaseApplication.networkType == 0) {
						showCustomDialog();
						isContinue = false;
						return isContinue;
					}else if (!dialog2.isShowing()) {
						showCustomDialog();
						isContinue = false;
						return isContinue;
					}
				} else if (SmackImpl.mXMPPConnection.isAuthenticated()&& BaseApplication.networkType != 0) {
					if (dialog2 != null) {
						dialog2.dismiss();
						isContinue = true;
						return isContinue;
					}
				} else if (BaseApplication.networkType == 0) {
					showCustomDialog();
					isContinue = false;
					return isContinue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isContinue;
	}
    private ImageView btnback;
    private StartSpeechReceiver startSpeechReceiver;
	ImageView speech_attention;
	ImageView speech_start;
	String lectures_apply_id = "";
	String admin = "";
    private void setViews() {
    	tv_theme = (TextView) findViewById(R.id.tv_theme);
    	btnback = (ImageView) findViewById(R.id.btnback);
    	group_user = (ImageView) findViewById(R.id.group_user);
    	speech_start = (ImageView) findViewById(R.id.speech_start);
		speech_attention = (ImageView) findViewById(R.id.speech_attention);
        speech_start.setOnClickListener(this);
        speech_attention.setOnClickListener(this);
        btnback.setOnClickListener(this);
        group_user.setOnClickListener(this);
        
        listView = (ListView) findViewById(R.id.listView);
        btn_voice_chat=(Button) findViewById(R.id.btn_voice_chat);
        btn_voice_chat.setOnClickListener(this);
        addPic= (Button) findViewById(R.id.addPic);
        addPic.setOnClickListener(this);
        btn_press_voice = (AudioRecorderButton) this.findViewById(R.id.btn_press_voice);
        tv_roomName=(TextView)findViewById(R.id.tv_roomName);
        send_btn=(Button)findViewById(R.id.send_btn);
        send_btn.setOnClickListener(this);
        chat_et=(EditText)findViewById(R.id.chat_et);
        
        // groupChatMsgs is created and bound here, so setViews must run before setDatas or any
        // incoming message adds to it.
        groupChatMsgs=new ArrayList<GroupMassegeEntity>();
        groupChatAdapter=new GroupChatAdapter(groupChatMsgs,GroupChatActivity.this);
        listView.setAdapter(groupChatAdapter);
        listView.setSelection(groupChatAdapter.getCount() - 1);

        listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list hides the soft keyboard.
				if (imm == null) {
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				imm.hideSoftInputFromWindow(chat_et.getWindowToken(), 0);
				// ACTION_DOWN stops the auto-scroll in refreshMessage and ACTION_UP turns it back
				// on and redraws.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchflag = false;
					break;
				case MotionEvent.ACTION_UP:
					touchflag = true;
					groupChatAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
				// Returning false leaves the touch to the ListView, so scrolling still works.
				return false;
			}
		});
         otherUtil=OtherUtil.getInstance();
         btn_press_voice.setAudioListener(this);
         chat_et.addTextChangedListener(new TextWatcher() {
 			
 			@Override
 			public void onTextChanged(CharSequence s, int start, int before, int count) {
 				// A non-empty field shows the send button in place of the voice button; clearing
 				// the field swaps them back.
 				if(!"".equals(s.toString())){//如果输入框中有输入值说明是想发送文字信息，此时则把发送按钮显示出来，声音按钮隐藏
 					btn_voice_chat.setVisibility(View.GONE);
 					send_btn.setVisibility(View.VISIBLE);
 				}else{//如果文字框中的内容被清空，则说明放弃了发送文字信息，切换至声音按钮，隐藏发送按钮
 					btn_voice_chat.setVisibility(View.VISIBLE);
 					send_btn.setVisibility(View.GONE);
 				}
 			}
 			
 			@Override
 			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
 				
 			}
 			
 			@Override
 			public void afterTextChanged(Editable s) {
 				
 			}
 		});
         
     }
 	TextView tv_theme;
    /**
     * On a response with state "10001", this shows a connection message if the XMPP connection
     * exists but is not authenticated. If the connection is null it shows the request-failed
     * message; the else belongs to the null check.
     */
    private final RequestCallBack<String> callBack1 = new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				FDToastUtil.show(context, "请求服务超时，请重试");
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				LogUtils.d(result);
				if (JSON.parseObject(result).getString("state").equals("10001")) {
					if( SmackImpl.mXMPPConnection!=null){
					if (!SmackImpl.mXMPPConnection.isAuthenticated()) { 
						Tools.showInfo(context, "用户连接服务器不成功！");
					}}else{
						FDToastUtil.show(context, "服务器请求演讲失败");
					}
				}
				
			}
		};	
		HttpUtils httpUtils;
	    
		/**
		 * On state "10001", this hides the follow button and sets flag_speech to "2", which
		 * getIdenty also treats as hiding both buttons.
		 */
		private final RequestCallBack<String> callBack2 = new RequestCallBack<String>() {
						
						@Override
						public void onFailure(HttpException error, String msg) {
							FDToastUtil.show(context, "请求服务超时，请重试");
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							String result = response.result;
							LogUtils.d(result);
							if (JSON.parseObject(result).getString("state").equals("10001")) {
								FDToastUtil.show(context, "关注成功");
								speech_attention.setVisibility(View.GONE);
								flag_speech = "2";
							}
							
						}
		};
 	   
	/**
	 * Closes the no-network dialog opened by showCustomDialog, if one exists.
	 */
	class CancelDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (dialog2 != null) {
				dialog2.dismiss();
			}
		}
	}
	class DeleteGroupRoomCloseCurrentGroupChatActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// group_jid is compared with the bare roomName, not with room_id, for both actions.
			if ("DeleteGroupRoomCloseCurrentGroupChatActivity".equals(intent.getAction())) {	
				String group_jid = intent.getStringExtra("group_jid");
				if(roomName.equals(group_jid)){
					Tools.showInfo(context, "群主已经解散群");
					finish();
				}
			} else if ("updateGroupName".equals(intent.getAction())) {
				 // Updates the stored group name and the title when the broadcast is for this
				 // room.
				 String group_jid = intent.getStringExtra("group_jid");
			     if(roomName.equals(group_jid)){
			    	groupName = intent.getStringExtra("groupName");
			    	Tools.showInfo(context, "群主更改群名称");
			    	tv_roomName.setText(groupName);
				}
			}
		}
	}

	/**
	 * Handles the upload result for a voice clip. The "data" extra carries the status, with -1
	 * when it is missing, and "file_name" becomes the remote URL that is sent over XMPP.
	 */
	public class SendGroupVoiceMessageReceiver extends BaseBroadcastReceiver {
		private String internetvoicePath;
		@Override
		public void onReceive(Context context, Intent intent){
			if (null != intent) {
				// status is one field on the activity, shared by this receiver and the picture
				// receiver.
				status = intent.getIntExtra("data", -1);
				Log.d("tag", "status"+status);
				internetvoicePath = "http://" + Constant.HOST + "/weixun/data/xmpp_chat/" + intent.getStringExtra("file_name");	
				// Only status 10001 leads to a send; any other value, including a missing one,
				// shows the timeout toast.
				if ( status == 10001) {
					if (SmackImpl.mXMPPConnection != null && !SmackImpl.mXMPPConnection.isAuthenticated()) {
						judgeXMPPisAuthenticatedOrNo();
					}
					send_time = System.currentTimeMillis();
				try {	
					GroupChatBiz.sendSpeechMessage(roomName, BaseApplication.member_id, groupId, "groupChatType", 
					        		"3", internetvoicePath, BaseApplication.member_nickname, groupName,
					        		groupAvatar, BaseApplication.member_head_thumbnail,
					        		voice_time+"", send_time+"",flag_speech );
				   } catch (XMPPException e) {
					e.printStackTrace();
				  }
		    } else {
			    	Toast.makeText(GroupChatActivity.this, "网络连接超时，请重试！", Toast.LENGTH_LONG).show();
			    }
			 }
		  }
	 }
	 /**
	  * Same flow as the voice receiver, but it sends type "2" with no clip length and does not
	  * check authentication first.
	  */
	 public class SendGroupPICMessageReceiver extends BaseBroadcastReceiver{
			private String internetPicPath;
			@Override
			public void onReceive(Context context, Intent intent) {
				if(null!=intent){
					status = intent.getIntExtra("data", -1);
					Log.d("tag", "status"+status);
					internetPicPath = "http://" + Constant.HOST + "/weixun/data/xmpp_chat/" + intent.getStringExtra("file_name");	
                    if (status == 10001) {
		    			send_time = System.currentTimeMillis();
		    			try {
							GroupChatBiz.sendSpeechMessage(roomName, BaseApplication.member_id, groupId, "groupChatType", 
							        		"2", internetPicPath, BaseApplication.member_nickname, groupName, 
							        		groupAvatar, BaseApplication.member_head_thumbnail, 
							        		"", send_time+"",flag_speech );
						} catch (XMPPException e) {
							e.printStackTrace();
						}
		    	    } else {
				    	Toast.makeText(GroupChatActivity.this, "网络连接超时，请重试！", Toast.LENGTH_LONG).show();
				    }
			    }
		     }
	}
	 class StartSpeechReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		}
}

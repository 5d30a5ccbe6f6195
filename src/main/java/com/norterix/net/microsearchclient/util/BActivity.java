/*
 * Base activity that lets a subclass get a picture from the camera or the gallery, crop it, and
 * pick dates or date and time into a TextView. The picture dialog starts an outside activity.
 * onActivityResult turns the successful result into imagePath, then calls itself again with
 * GETPIC_OK, so the most-derived override handles the finished picture. If a chat overload first
 * set chatDoctor or chatFriend, the picture is also handed to PicVoiveIntentService. A receiver,
 * registered on first use and unregistered in onDestroy, turns the service's reply into a stored,
 * broadcast and XMPP-sent picture message. For doctor chat the subclass must have set jid
 * beforehand.
 */
package com.norterix.net.microsearchclient.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.briveto.net.fastdevelop.utils.FDFileUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.CustomDateDialog;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.db.ChatDBUtil;
import com.norterix.net.microsearchclient.db.FriendChatDBUtil;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.service.PicVoiveIntentService;
import com.norterix.net.microsearchclient.smack.XmppConnection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 界面基类：拍照/相册选图（结果路径在 imagePath）、裁剪、日期时间选择；与医生、好友聊天时选的图上传后作为图片消息发出
 * 选图完成后以请求码 GETPIC_OK 调用 onActivityResult
 */
public abstract class BActivity extends Activity {

	/** 图片已选好（onActivityResult 的请求码），路径在 imagePath */
	public static final int GETPIC_OK = 4;
	/** 相册 */
	private static final int PHOTO_GALLERY = 1;
	/** 拍照 */
	private static final int PHOTO_CAMERA = 2;
	/** 裁剪 */
	private static final int PHOTO_ZOOM = 3;

	/** 选取、拍摄或裁剪后的图片路径 */
	protected String imagePath = "";
	/** 聊天对方的 JID */
	protected String jid = "";
	/** showDateTimePickerNo 选的出生日期（yyyy-MM-dd） */
	protected String age = "";
	/** 好友聊天记录（friend_chat 表），由好友聊天界面赋值 */
	protected FriendChatDBUtil friendChatDBUtil;
	/** 聊天中发图片的对方：医生（及其备用头像）或好友 */
	private ReplyDetail chatDoctor;
	/**
	 * Used as doc_head for the stored doctor message only when chatDoctor.doctorHead is exactly
	 * the empty string.
	 */
	private String chatDoctorHead;
	/**
	 * Friend row whose keys differ between callers, so sendChatPic falls back from phone to
	 * account, user_name to name and head_portrait_thumb to sender_thumb.
	 */
	private HashMap<String, Object> chatFriend;
	/** 聊天图片上传完成（PicVoiveIntentService 的广播） */
	private BroadcastReceiver sendPicReceiver;

	/**
	 * 与医生聊天时选图：选好后上传，再以图片消息发给 jid
	 */
	public void createUploadDialogNotCrop(ReplyDetail detail, String avatarUrl) {
		// Nothing in this class clears chatDoctor, so every later picture result of this activity
		// is also uploaded to the doctor. sendChatPic tests chatDoctor before chatFriend, so the
		// doctor wins if both were set.
		chatDoctor = detail;
		chatDoctorHead = avatarUrl;
		createUploadDialogNotCrop();
	}

	/**
	 * 与好友聊天时选图：选好后上传，再以图片消息发给好友
	 */
	public void createUploadDialogNotCrop(HashMap<String, Object> friend) {
		// This map is read only while chatDoctor is still null.
		chatFriend = friend;
		createUploadDialogNotCrop();
	}

	/**
	 * 选图对话框：拍照或从相册选择（不裁剪）
	 */
	public void createUploadDialogNotCrop() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_pic, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		// 拍照
		view.findViewById(R.id.tv1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// newImageUri names the output file and stores it in imagePath before the camera
				// starts, so a RESULT_OK camera result needs nothing read back from the returned
				// Intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, newImageUri());
				startActivityForResult(intent, PHOTO_CAMERA);
				dialog.dismiss();
			}
		});
		// 相册
		view.findViewById(R.id.tv2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// A gallery pick leaves imagePath unchanged here; it is filled from the returned
				// Uri in onActivityResult.
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_GALLERY);
				dialog.dismiss();
			}
		});
		// 取消
		view.findViewById(R.id.tv3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The window attributes are changed after setContentView and before show, which makes the
		// sheet span the full width and sit at the bottom edge.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	/**
	 * 裁剪图片，结果写到新的 imagePath，请求码 3
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square cut (aspect 1:1) scaled to 500 by 500 pixels. return-data false keeps
		// the bitmap out of the result Intent, so the output is read only from the file. imagePath
		// changes at this call, whatever the crop later returns.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, newImageUri());
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PHOTO_ZOOM);
	}

	/**
	 * 以当前时间命名的新图片文件（CalreTo 目录下），路径记在 imagePath
	 */
	private Uri newImageUri() {
		// The folder is Constant.photoPath under FDFileUtil.getRootPath. The result of mkdirs is
		// ignored; it is simply false when the folder already exists.
		File dir = new File(FDFileUtil.getRootPath(this), Constant.photoPath);
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		// imagePath is set as a side effect, so the path that onActivityResult and the subclass
		// see is the one from the last call here.
		imagePath = file.getAbsolutePath();
		return Uri.fromFile(file);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful gallery (1) or camera (2) results go on. Crop results (3) and the
		// GETPIC_OK (4) call made at the end of this method return here, which keeps that call
		// from looping.
		if (resultCode != RESULT_OK || (requestCode != PHOTO_GALLERY && requestCode != PHOTO_CAMERA)) {
			return;
		}
		if (requestCode == PHOTO_GALLERY) {
			// A gallery result with no Intent or no Uri ends processing without calling the
			// subclass. Camera results keep the path made in newImageUri.
			if (data == null || data.getData() == null) {
				return;
			}
			// getPath yields an empty string when the Uri cannot be resolved, and that value is
			// still passed on to the upload and to the subclass.
			imagePath = getPath(data.getData());
		}
		if (chatDoctor != null || chatFriend != null) {
			// The upload only starts the service, so the chat message is sent later, when the
			// completion broadcast arrives, and after the subclass has already been called below.
			uploadChatPic();
		}
		// Virtual dispatch reaches the most-derived override with request code GETPIC_OK and the
		// original resultCode and data. Subclasses read imagePath there.
		onActivityResult(GETPIC_OK, resultCode, data);
	}

	/**
	 * 上传聊天图片，上传成功后发图片消息
	 */
	private void uploadChatPic() {
		// Created and registered once per activity instance and reused for every later picture.
		// The action_send_pic_message filter matches the service's reply.
		if (sendPicReceiver == null) {
			sendPicReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Success means the int extra data equals 10001. A missing extra gives the
					// default -1 and shows the failure toast instead. On success the URL is
					// Constant.HOST plus the xmpp_chat folder plus the file_name extra.
					if (intent.getIntExtra("data", -1) == 10001) {
						sendChatPic("http://" + Constant.HOST + "/weixun/data/xmpp_chat/"
								+ intent.getStringExtra("file_name"));
					} else {
						Tools.showInfo(BActivity.this, "发送失败，请重新发送！");
					}
				}
			};
			// On Android 13 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(sendPicReceiver, new IntentFilter("action_send_pic_message"), Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(sendPicReceiver, new IntentFilter("action_send_pic_message"));
			}
		}
		// The service gets the local path under pic_voice and type pic. Its answer comes back
		// asynchronously through the receiver above.
		startService(new Intent(this, PicVoiveIntentService.class).putExtra("pic_voice", imagePath)
				.putExtra("type", "pic"));
	}

	/**
	 * 图片消息：存到本地聊天记录，广播给聊天界面显示，再经 XMPP（bodyType 2）发出
	 */
	private void sendChatPic(String url) {
		// One timestamp feeds both the stored add_time and the packet's send time, so the local
		// record and the XMPP message agree.
		long time = System.currentTimeMillis();
		// member_ids, member_head_thumbnail and, further down, member_nicknames are read from the
		// preferences file Constant.spName.
		String member_id = FDSharedPreferencesUtil.get(this, Constant.spName, "member_ids");
		String head = FDSharedPreferencesUtil.get(this, Constant.spName, "member_head_thumbnail");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_id", "0");
		map.put("add_time", time);
		map.put("sender_thumb", head);
		String to, xmppChatType;
		Intent intent;
		// Doctor chat sends to jid and stores the row through ChatDBUtil, with msg_type 4 and the
		// URL under pic. Friend chat builds its own address and stores the URL under message, with
		// msg_type 2, through FriendChatDBUtil.
		if (chatDoctor != null) {
			to = jid;
			xmppChatType = "consultChat";
			map.put("doc_id", chatDoctor.docId);
			// Smack's parseName keeps the part before the @, so a jid of u_123@vsun/res stores
			// account u_123.
			map.put("account", StringUtils.parseName(jid));
			map.put("doc_type", chatDoctor.doctorType);
			map.put("msg_type", "4");
			map.put("message", "");
			map.put("pic", url);
			map.put("voice", "");
			map.put("title", "");
			map.put("state", "2");
			map.put("member_id", member_id);
			map.put("doc_name", chatDoctor.doctorName);
			map.put("doc_head", "".equals(chatDoctor.doctorHead) ? chatDoctorHead : chatDoctor.doctorHead);
			map.put("who", "1");
			ChatDBUtil.getInstance(this).addMessage(map);
			BaseApplication.mInstance.saveXDbutils(map, this);
			intent = new Intent("action_new_answer");
		} else {
			String account = DataUtils.getString(chatFriend, chatFriend.containsKey("phone") ? "phone" : "account");
			// Adds the prefix only when it is missing: account 123 becomes u_123@vsun, and u_123
			// also becomes u_123@vsun.
			to = (account.contains("u_") ? account : "u_" + account) + "@vsun";
			xmppChatType = "friendChat";
			map.put("user_id", member_id);
			map.put("friend_id", DataUtils.getString(chatFriend, "friend_id"));
			map.put("msg_type", "2");
			map.put("message", url);
			map.put("account", account);
			map.put("state", "1");
			map.put("friend_name", DataUtils.getString(chatFriend, chatFriend.containsKey("user_name") ? "user_name" : "name"));
			map.put("friend_head", DataUtils.getString(chatFriend,
					chatFriend.containsKey("head_portrait_thumb") ? "head_portrait_thumb" : "sender_thumb"));
			map.put("cache", "cache");
			map.put("who", "2");
			FriendChatDBUtil.getInstance(this).addMessage(map);
			BaseApplication.mInstance.saveLastFriendDb(map);
			intent = new Intent("action_new_friend_answer");
		}
		// The stored map is broadcast as the refer extra whether or not the XMPP send below
		// happens.
		sendBroadcast(intent.putExtra("refer", map));
		Message message = new Message(to, Message.Type.chat);
		message.setBody(url);
		message.setXmppChatType(xmppChatType);
		message.setBodyType("2");
		message.setUserId(member_id);
		message.setMyName(FDSharedPreferencesUtil.get(this, Constant.spName, "member_nicknames"));
		message.setAvatarUrl(head);
		message.setVoiceDuration("");
		message.setSendTimes(TimeUtil.getSendTime(time));
		XMPPConnection connection = XmppConnection.getConnection();
		// With an unauthenticated connection the message stays stored and broadcast but is not
		// sent, and nothing reports it.
		if (connection.isAuthenticated()) {
			connection.sendPacket(message);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers activities that never uploaded a chat picture; unregisterReceiver
		// throws for a receiver that was never registered.
		if (sendPicReceiver != null) {
			unregisterReceiver(sendPicReceiver);
		}
	}

	/**
	 * 相册返回的 Uri 对应的文件路径
	 */
	private String getPath(Uri uri) {
		// A file Uri maps straight to its path. Any other Uri is looked up in the DATA column of
		// the content resolver, using the first row only. No row, or a null cursor, leaves the
		// empty string.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = "";
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 选择日期和时间，显示在 textView 上并保存到偏好 CalreTo/time_tv（yyyy-MM-dd HH:mm）
	 */
	public void showDateTimePicker(final TextView textView) {
		showDatePicker(new CustomDateDialog.CustomDateDialogListener() {
			@Override
			public void onDateSet(final int year, final int monthOfYear, final int dayOfMonth) {
				// The time dialog opens only after a date is set. It starts at 09:00 in 24-hour
				// mode.
				new TimePickerDialog(BActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// monthOfYear is zero-based, hence the +1. %02d pads each field, so month
						// index 2 and hour 9 render as 03 and 09.
						String time = String.format("%d-%02d-%02d %02d:%02d", year,
								monthOfYear + 1, dayOfMonth, hourOfDay, minute);
						textView.setText(time);
						// The same string is stored under time_tv, so the last choice outlives the
						// screen.
						FDSharedPreferencesUtil.save(BActivity.this, Constant.spName, "time_tv", time);
					}
				}, 9, 0, true).show();
			}
		});
	}

	/**
	 * 只选择日期，显示在 textView 上并记在 age（yyyy-MM-dd）
	 */
	public void showDateTimePickerNo(final TextView textView) {
		showDatePicker(new CustomDateDialog.CustomDateDialogListener() {
			@Override
			public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
				// The same +1 and padding rules as above apply. The date-only string is kept in
				// age for the subclass to read.
				age = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
				textView.setText(age);
			}
		});
	}

	/**
	 * Both public pickers share this path and differ only in the listener. Each call inflates a
	 * fresh dialog_custom_date layout and passes its DatePicker, the view and the listener to
	 * CustomDateDialog.
	 */
	private void showDatePicker(CustomDateDialog.CustomDateDialogListener listener) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_custom_date, null);
		new CustomDateDialog(this, (DatePicker) view.findViewById(R.id.datepicker), view, listener);
	}
}

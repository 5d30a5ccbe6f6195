package com.norterix.net.microsearchclient.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.db.FriendChatDBUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 界面基类：拍照/相册选图（结果路径在 imagePath）、裁剪、日期时间选择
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
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	/**
	 * 好友聊天的选图对话框（选好的图片路径在 imagePath）
	 */
	public void createUploadDialogNotCrop(HashMap<String, Object> friend) {
		createUploadDialogNotCrop();
	}

	/**
	 * 裁剪图片，结果写到新的 imagePath，请求码 3
	 */
	public void startPhotoZoom(Uri uri) {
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
		File dir = new File(FDFileUtil.getRootPath(this), Constant.photoPath);
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		imagePath = file.getAbsolutePath();
		return Uri.fromFile(file);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || (requestCode != PHOTO_GALLERY && requestCode != PHOTO_CAMERA)) {
			return;
		}
		if (requestCode == PHOTO_GALLERY) {
			if (data == null || data.getData() == null) {
				return;
			}
			imagePath = getPath(data.getData());
		}
		onActivityResult(GETPIC_OK, resultCode, data);
	}

	/**
	 * 相册返回的 Uri 对应的文件路径
	 */
	private String getPath(Uri uri) {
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
				new TimePickerDialog(BActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						String time = String.format("%d-%02d-%02d %02d:%02d", year,
								monthOfYear + 1, dayOfMonth, hourOfDay, minute);
						textView.setText(time);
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
				age = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
				textView.setText(age);
			}
		});
	}

	private void showDatePicker(CustomDateDialog.CustomDateDialogListener listener) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_custom_date, null);
		new CustomDateDialog(this, (DatePicker) view.findViewById(R.id.datepicker), view, listener);
	}
}

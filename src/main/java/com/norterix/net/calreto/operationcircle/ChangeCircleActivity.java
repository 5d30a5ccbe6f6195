/*
 * Edits a group's name, introduction and avatar. onCreate reads vsun_group_id and group_jid from
 * the launching intent. When the id is present, loadData fetches the group, editHandler keeps the
 * first returned group in group_msg, and setData fills the form and reveals the finish button. A
 * camera or gallery image is passed to the system crop activity, and setPicToView saves the crop
 * to a local file whose path replaces urlpath. Finish validates the fields, then
 * uploadImageRunnable posts a multipart form on a background thread and signals handler, which
 * parses resultStr on the main thread.
 */
package com.norterix.net.calreto.operationcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.fragment.NewVsunFragment;
import com.norterix.net.microsearchclient.pharmacist.CommonUtils;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.ActionSheetDialog;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.LoadFailLayout;
import com.norterix.net.microsearchclient.view.MyCircleImageView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改圈资料
 */

public class ChangeCircleActivity extends Activity {
	/* 请求识别码 */
	private static final int REQUESTCODE_PICK = 0; // 相册选图标记
	private static final int REQUESTCODE_TAKE = 1; // 相机拍照标记
	private static final int REQUESTCODE_CUTTING = 2; // 图片裁切标记
	/**
	 * Edit endpoint that uploadImageRunnable posts to; the group is read from a separate endpoint,
	 * Interfaces.openVsunGroup, in loadData.
	 */
	private final String imgUrl = Interfaces.editVsunGroup;
	private ImageView iv_back, iv_add_circle_head;
	private TextView tv_title;
	private Button but_finish, but_cannel;
	private MyCircleImageView civ_circle_head;
	private EditText edt_cicle_introduce, edt_circle_name;
	/**
	 * First group from the load response; setData and uploadImageRunnable both read its
	 * head_portrait, so it must be filled before either runs.
	 */
	private HashMap<String, Object> group_msg;
	private Context mContext;
	/**
	 * Avatar source: the server URL after setData, or the local crop file after setPicToView.
	 * uploadImageRunnable sends a file only when this no longer equals the loaded head_portrait.
	 */
	private String urlpath = "";
	private Intent intent;
	/**
	 * Body of the upload response. It stays empty when the request throws before a 200 response,
	 * and handler then reports an empty body as a failed edit.
	 */
	private String resultStr = "";
	private String vsun_group_id = "";
	private ImageLoader mImageLoader;
	private String group_jid = "";
	private LoadFailLayout layout_vsun_loadfail;
	private LinearLayout ll_change_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_circle);
		mContext = this;
		mImageLoader = ImageLoader.getInstance();
		intent = getIntent();
		if (intent != null) {
			vsun_group_id = intent.getStringExtra("vsun_group_id");
			group_jid = intent.getStringExtra("group_jid");
		}
		initView();
		// Without a vsun_group_id nothing is loaded, so the form stays empty and the finish button
		// stays invisible.
		if (!TextUtils.isEmpty(vsun_group_id)) {
			loadData();
		}
	}

	/**
	 * 请求网络获取群数据
	 */
	private void loadData() {
		// 封装请求参数
		String[] keys = {"client_key", "device_id", "token", "user_id", "vsun_group_id"};
		// The order must match keys index for index; token and user id come from the "CalreTo"
		// preferences.
		String[] values = {"YOUR_CLIENT_KEY", FDOtherUtil.getUUID(this), FDSharedPreferencesUtil.get(this, "CalreTo", "tokens"), FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"), vsun_group_id};
		// 加载网络
		layout_vsun_loadfail.setLoadStart();
		// The reply arrives through editHandler; the setLoadStart call above keeps the loading
		// state until setData or a failure replaces it.
		NetManagement.getNetManagement(ChangeCircleActivity.this).getJson(editHandler, keys, values, Interfaces.openVsunGroup, null);
	}

	private void initView() {
		layout_vsun_loadfail = (LoadFailLayout) findViewById(R.id.layout_vsun_loadfail);
		ll_change_content = (LinearLayout) findViewById(R.id.ll_change_content);
		layout_vsun_loadfail.setMainView(ll_change_content);
		layout_vsun_loadfail.setOnReloadListener(new LoadFailLayout.OnReloadListener() {
			@Override
			public void contentReload() {
			}
		});

		View view = findViewById(R.id.create_circle_title);
		iv_back = (ImageView) view.findViewById(R.id.back_no_iv);
		tv_title = (TextView) view.findViewById(R.id.title_no_tv);
		but_finish = (Button) view.findViewById(R.id.but_more);
		but_finish.setText("完成");
		// Stays invisible until setData runs; an invisible view gets no clicks, so uploadData
		// cannot start before group_msg is loaded.
		but_finish.setVisibility(View.INVISIBLE);
		tv_title.setText("修改圈资料");
		edt_cicle_introduce = (EditText) findViewById(R.id.edt_cicle_introduce);
		edt_circle_name = (EditText) findViewById(R.id.edt_cicle_name);
		but_cannel = (Button) findViewById(R.id.but_cannel);
		iv_add_circle_head = (ImageView) findViewById(R.id.iv_add_circle_head);
		civ_circle_head = (MyCircleImageView) findViewById(R.id.civ_circle_head);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeCircleActivity.this.finish();
			}
		});
		but_cannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeCircleActivity.this.finish();
			}
		});
		iv_add_circle_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// isActive() alone does not say the keyboard is showing, so the focus is checked too.
				boolean isOpen = imm.isActive();
				if (isOpen && getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Shows a non-cancelable sheet with two items. The camera item writes its photo to
				// IMAGE_FILE_NAME on external storage, the gallery item returns a content URI, and
				// both results come back through onActivityResult.
				new ActionSheetDialog(ChangeCircleActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {

								Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
								startActivityForResult(takeIntent, REQUESTCODE_TAKE);

							}
						}).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {

						// 激活系统图库，选择一张图片
						Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
						// 开启一个带有返回值的Activity，请求码为REQUESTCODE_PICK
						pickIntent
							.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(pickIntent, REQUESTCODE_PICK);

					}
				}).show();
			}
		});
		but_finish.setText("完成");
		but_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadData();
			}
		});

	}

	/**
	 * 上传圈子数据
	 */
	protected void uploadData() {

		// Checks run in order and stop at the first failure. The name must be non-empty and at
		// most 15 characters; the introduction must be non-empty and 15 to 50 characters
		// inclusive. For example, a 14-character introduction shows the 15-50 toast and nothing is
		// sent.
		if (TextUtils.isEmpty(edt_circle_name.getText().toString())) {
			Toast.makeText(this, "圈名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (edt_circle_name.getText().toString().length() > 15) {
			Toast.makeText(this, "圈名不能超过15字", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(edt_cicle_introduce.getText().toString())) {
			Toast.makeText(this, "圈介绍不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (edt_cicle_introduce.getText().toString().length() >= 15 && edt_cicle_introduce.getText().toString().length() <= 50) {
			layout_vsun_loadfail.setLoadStart();
			// The network work runs off the main thread; the runnable reports back through handler
			// with message 0.
			new Thread(uploadImageRunnable).start();
		} else {
			Toast.makeText(this, "圈介绍需要在15-50字之间", Toast.LENGTH_SHORT).show();
			return;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are routed by request code alone. A gallery pick and a camera shot both go to
		// startPhotoZoom, and its crop result returns as REQUESTCODE_CUTTING.
		switch (requestCode) {
			case REQUESTCODE_PICK:// 直接从相册获取
				try {
					// With null data, getData throws; the exception is caught and no crop is
					// started.
					startPhotoZoom(data.getData());
				} catch (NullPointerException e) {
					e.printStackTrace();// 用户点击取消操作
				}
				break;
			case REQUESTCODE_TAKE:// 调用相机拍照
				// Same file the camera intent was given as EXTRA_OUTPUT, because IMAGE_FILE_NAME
				// is also avatarImage.jpg.
				File temp = new File(Environment.getExternalStorageDirectory() + "/avatarImage.jpg");
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case REQUESTCODE_CUTTING:// 取得裁剪后的图片
				if (data != null) {
					setPicToView(data);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";

	/**
	 * 处理裁剪后返回的图片数据
	 *
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// The crop intent asked for return-data, so the bitmap is under the "data" extra; without
		// extras, the avatar and urlpath stay unchanged.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// 保存裁剪后的图片并显示
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(null, photo);
			// urlpath now names the saved local file, which makes uploadImageRunnable add it as
			// the head_portrait file part.
			urlpath = FileUtil.saveFile(mContext, "temphead.jpg", photo);
			civ_circle_head.setImageDrawable(drawable);
		}
	}

	/**
	 * 最核心的裁剪方法
	 *
	 * @param uri 图片的URI路径
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the crop activity for a 1:1 region scaled to 300x300 and for the bitmap itself in
		// the result, which setPicToView then reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * 网络请求
	 */
	private final Handler editHandler = new Handler() {

		// Runs on the main thread, where the activity and this handler are created. NetManagement
		// delivers the load result here: 2002 carries the data and 2003 marks the load failed.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2002:
					// msg.obj is a map whose group_msg entry is a list of group maps.
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					ArrayList<HashMap<String, Object>> group = (ArrayList<HashMap<String, Object>>) map.get("group_msg");
					// Only the first group is used; an empty or missing list counts as a failed
					// load.
					group_msg = (group == null || group.isEmpty()) ? null : group.get(0);
					// An empty first group also counts as a failure, so setData only runs with a
					// non-empty map.
					if (group_msg == null || group_msg.size() == 0) {
						layout_vsun_loadfail.setLoadFail();
					} else {
						setData();

					}
					break;
				case 2003:
					layout_vsun_loadfail.setLoadFail();
					break;
				// Any other code is ignored, leaving the current load state as it is.
				default:
					break;
			}
		}

	};

	/**
	 * 重置 各种数据
	 */
	protected void setData() {
		// group_name, group_introduction and head_portrait must all be present, since toString on
		// a missing value throws.
		edt_circle_name.setText(group_msg.get("group_name").toString().trim());
		edt_cicle_introduce.setText(group_msg.get("group_introduction").toString());
		mImageLoader.displayImage(group_msg.get("head_portrait").toString().trim(), civ_circle_head);
		but_finish.setVisibility(View.VISIBLE);
		// urlpath starts as the server avatar, so only a newly saved crop makes
		// uploadImageRunnable add a file part.
		urlpath = group_msg.get("head_portrait").toString().trim();
		layout_vsun_loadfail.setLoadSuccess();
	}

	/**
	 * Reads group_msg and urlpath, which are set on the main thread before the finish button is
	 * shown; it also reads the form text from this worker thread.
	 */
	Runnable uploadImageRunnable = new Runnable() {

		@Override
		public void run() {
			// Text fields and the optional avatar file are collected first, then written as one
			// multipart POST.
			Map<String, String> textParams = new HashMap<String, String>();
			Map<String, File> fileparams = new HashMap<String, File>();
			try {
				// 创建一个URL对象
				URL url = new URL(imgUrl);
				textParams.put("client_key", "YOUR_CLIENT_KEY");
				textParams.put("device_id", FDOtherUtil.getUUID(ChangeCircleActivity.this));
				textParams.put("token", FDSharedPreferencesUtil.get(ChangeCircleActivity.this, "CalreTo", "tokens"));
				textParams.put("vsun_group_id", vsun_group_id);
				textParams.put("group_name", edt_circle_name.getText().toString().trim());
				textParams.put("user_id", FDSharedPreferencesUtil.get(ChangeCircleActivity.this, "CalreTo", "member_ids"));
				textParams.put("group_jid", group_jid);
				textParams.put("group_introduction", edt_cicle_introduce.getText().toString().trim());

				// 如果路径还是没换 就不用上传
				if (!urlpath.equals(group_msg.get("head_portrait").toString())) {
					File file = new File(urlpath);
					fileparams.put("head_portrait", file);
				}
				// 发送post请求
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				// 允许连接提交信息
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("ser-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type", "multipart/form-data; " + "boundary=" + "--my_boundary--");
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);
				// Writes text parts, then file parts, then the closing part; the multipart body is
				// complete only once paramsEnd is written last.
				NetUtil.writeStringParams(textParams, ds);
				NetUtil.writeFileParams(fileparams, ds);
				NetUtil.paramsEnd(ds);
				os.close();
				// 对返回的InputStream对象处理
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					resultStr = NetUtil.readString(is);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent after the try block, so handler runs even when the request throws.
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * 回调处理
	 */
	Handler handler = new Handler(new Handler.Callback() {

		// Runs on the main thread, where handler was created, so its UI calls are allowed. State
		// 10001 sets result code 7, asks NewVsunFragment to reload and closes; -10002 shows the
		// relogin message and opens LoginActivity; any other state shows the failure toast.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					try {
						// An empty or invalid resultStr throws JSONException; it is reported as a
						// failed edit.
						JSONObject jsonObject = new JSONObject(resultStr);
						if ("10001".equals(jsonObject.optString("state"))) {
							CommonUtils.showToast("修改成功");
							ChangeCircleActivity.this.setResult(7);
							NewVsunFragment.getNewVsunFragment().loadData();
							layout_vsun_loadfail.setLoadSuccess();
							finish();
						} else if ("-10002".equals(jsonObject.optString("state"))) {
							FDToastUtil.show(ChangeCircleActivity.this, R.string.relogin);
							startActivity(new Intent(ChangeCircleActivity.this, LoginActivity.class));
							ChangeCircleActivity.this.finish();
						} else {
							Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
							layout_vsun_loadfail.setLoadFail();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
						layout_vsun_loadfail.setLoadFail();
					}
					break;
			}
			return false;
		}
	});

}

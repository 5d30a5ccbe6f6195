/*
 * Shows a form for adding a family member and posts it, with an optional head photo, as one
 * multipart request. Sex is set by two toggle rows, and the birthday comes from a date dialog. The
 * photo comes either from the camera followed by a crop step, or from a gallery pick with crop
 * extras. The imagePath field is shared by getUri, onActivityResult and the send handler, and it
 * is saved across recreation so the file path survives while another app is in front. Credentials
 * come from shared preferences and the device UUID each time the user sends.
 */
package com.norterix.net.microsearchclient.familymember;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calreto.tools.CustomDateDialog;
import com.norterix.net.calreto.operationcircle.ImageUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.io.File;

public class AddFamilyMemberActivity extends Activity implements View.OnClickListener {

	private com.briveto.net.fastdevelop.imagecache.FDImageLoader fdImageLoader;

	private EditText et_name, et_hight, et_weightt, et_link, et_nickname;
	private TextView tv_birthday, tv_send;

	private RelativeLayout rl_birthday, rl_woman, rl_man;
	private HttpUtils httpUtils;

	/**
	 * sex starts as the same value a tap on rl_man sets, so a user who never touches the sex rows
	 * still submits a value. The other strings are refilled by getData on every send.
	 */
	private String token, user_id, device_id, hight, weigth, birthday, phone,
			nickname, sex = "男", name, client_key;
	private String path;

	private View dialog_custom_date;

	private ImageView iv_woman, iv_man, iv_add_head;
	private String head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_family_member);

		// Brings back the camera or crop output path when the activity is rebuilt while the camera
		// or cropper was open.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}

		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	/**
	 * Reads the credentials and every form field at send time. Trimming means a field holding only
	 * spaces counts as empty for the checks in onClick.
	 */
	private void getData() {
		device_id = FDOtherUtil.getUUID(AddFamilyMemberActivity.this);
		token = FDSharedPreferencesUtil.get(AddFamilyMemberActivity.this,
				"CalreTo", "tokens");
		user_id = FDSharedPreferencesUtil.get(AddFamilyMemberActivity.this,
				"CalreTo", "member_ids");
		client_key = "CLIENT_KEY_PLACEHOLDER";
		hight = et_hight.getText().toString().trim();
		weigth = et_weightt.getText().toString().trim();
		birthday = tv_birthday.getText().toString().trim();
		phone = et_link.getText().toString().trim();
		nickname = et_nickname.getText().toString().trim();
		name = et_name.getText().toString().trim();

	}

	private void initView() {
		httpUtils = new HttpUtils();
		fdImageLoader = FDImageLoader
				.getInstance(AddFamilyMemberActivity.this);
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setImageUpperLimitPix(1000);

		iv_woman = (ImageView) findViewById(R.id.iv_woman);
		iv_man = (ImageView) findViewById(R.id.iv_man);
		rl_woman = (RelativeLayout) findViewById(R.id.rl_woman);
		rl_man = (RelativeLayout) findViewById(R.id.rl_man);
		et_link = (EditText) findViewById(R.id.et_link);
		et_hight = (EditText) findViewById(R.id.et_hight);
		et_weightt = (EditText) findViewById(R.id.et_weightt);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_name = (EditText) findViewById(R.id.et_name);
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_send = (TextView) findViewById(R.id.tv_send);
		iv_add_head = (ImageView) findViewById(R.id.iv_add_head);

		rl_birthday.setOnClickListener(this);
		iv_add_head.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		rl_woman.setOnClickListener(this);
		rl_man.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		BaseApplication application = (BaseApplication) getApplication();
		application.setPublicTitle(AddFamilyMemberActivity.this, getResources()
				.getString(R.string.add_family_member));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_birthday:
			// A fresh dialog layout is inflated on each tap, so no view is reused between dialogs.
			dialog_custom_date = LayoutInflater.from(this).inflate(
					R.layout.dialog_custom_date, null);
			new CustomDateDialog(
					AddFamilyMemberActivity.this,
					(DatePicker) dialog_custom_date
							.findViewById(R.id.datepicker),
					dialog_custom_date,
					new CustomDateDialog.CustomDateDialogListener() {
						@Override
						public void onDateSet(int year, int monthOfYear,
								int dayOfMonth) {
							// monthOfYear is zero-based, so 0 is shown as 1. No zero padding is
							// added, so month 3, day 7 shows as "-3-7" after the year.
							tv_birthday.setText(year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth);
						}
					});
			break;

		case R.id.rl_man:
			// Each sex row sets the value and swaps the selected and unselected icons on both
			// image views, keeping exactly one marked.
			sex = "男";
			iv_woman.setImageResource(R.drawable.icon_sex);
			iv_man.setImageResource(R.drawable.icon_is_sex);

			break;

		case R.id.rl_woman:
			sex = "女";
			iv_woman.setImageResource(R.drawable.icon_is_sex);
			iv_man.setImageResource(R.drawable.icon_sex);
			break;

		case R.id.tv_send:
			// getData must run first, or the checks would see the values from the previous send.
			getData();
			// Name, appellation, sex and birthday are checked in that order, and only the first
			// empty one is prompted. Height, weight and link are sent even when empty.
			if ("".equals(name)) {
				Toast.makeText(AddFamilyMemberActivity.this, "请输入姓名",
						Toast.LENGTH_SHORT).show();
			} else if ("".equals(nickname)) {
				Toast.makeText(AddFamilyMemberActivity.this, "请输入称呼",
						Toast.LENGTH_SHORT).show();
			} else if ("".equals(sex)) {
				Toast.makeText(AddFamilyMemberActivity.this, "请输入性别",
						Toast.LENGTH_SHORT).show();
			} else if ("".equals(birthday)) {
				Toast.makeText(AddFamilyMemberActivity.this, "请输入生日",
						Toast.LENGTH_SHORT).show();
			} else {

				RequestParams params = new RequestParams();
				params.addBodyParameter("client_key", client_key);// 将key告诉接口
				params.addBodyParameter("token", token);// 将token告诉接口
				params.addBodyParameter("device_id", device_id);// 将device_id告诉接口
				params.addBodyParameter("user_id", user_id);// 将user_id告诉接口

				// 向服务器提交要添加的成员属性
				params.addBodyParameter("appellation", nickname);// 称呼
				params.addBodyParameter("name", name);// 姓名
				params.addBodyParameter("birthday", birthday);// 将生日告诉接口
				params.addBodyParameter("sex", sex);// 将性别告诉接口
				params.addBodyParameter("height", hight);// 将身高告诉接口
				params.addBodyParameter("weight", weigth);// 将体重字符串告诉接口
				params.addBodyParameter("link", phone);// 将手机号字符串告诉接口

				// "".equals(null) is false, so a null path falls through to the null test. A path
				// whose file was never written, such as after a cancelled capture, is also sent as
				// an empty string.
				if (!"".equals(imagePath) && imagePath != null && new File(imagePath).exists()) {
					File mFile = new File(imagePath);
					params.addBodyParameter("head_portrait", mFile);
				} else {
					params.addBodyParameter("head_portrait", "");
				}

				// The request runs asynchronously, and the screen only closes from onSuccess.
				httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.addFamilyMember,
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {

								FDToastUtil
										.show(AddFamilyMemberActivity.this, "发送失败");

							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								String re = info.result.toString().trim();

								System.out.println(re + "jj");
								// The response is matched as plain text. The extra test is needed
								// because "-10001" also contains "10001" and must not count as
								// success.
								if (re.contains("10001") && !re.contains("-10001")) {
									FDToastUtil.show(AddFamilyMemberActivity.this,
											"发送成功");
									finish();
								} else if (re.contains("-10002")) {
									startActivity(new Intent(
											AddFamilyMemberActivity.this,
											LoginActivity.class));
									finish();
								} else if(re.contains("-10004")){
									FDToastUtil.show(AddFamilyMemberActivity.this,
											"您添加的名字重复");
								}
							}

						});
			}

			break;

		case R.id.iv_add_head:

			uploadimage();

			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. imagePath may then name a file that was never written,
		// which the exists check on send handles.
		if (resultCode == RESULT_OK) {
			System.out.println("imagePath1:" + imagePath);
			// Code 1 is the gallery pick and code 3 is the crop of a camera shot. Both show
			// whatever file imagePath names.
			if (requestCode == 1 || requestCode == 3) {
				// This applies when the picker returned a content URI instead of writing to the
				// requested output file. The URI is resolved to a file path, and a null result
				// keeps the old path.
				if (requestCode == 1 && (imagePath == null || !new File(imagePath).exists())
						&& data != null && data.getData() != null) {
					String picked = ImageUtil.retrievePath(this, null, data);
					if (picked != null) {
						imagePath = picked;
					}
				}
				fdImageLoader.displayImage(imagePath, iv_add_head);
			}
			// Code 2 is the camera capture, written to the file getUri named before the camera
			// started.
			if (requestCode == 2) {
				File f = new File(imagePath);
				// Uri.fromFile is evaluated before startPhotoZoom calls getUri. The crop therefore
				// reads the camera file while imagePath moves on to the new crop output.
				startPhotoZoom(Uri.fromFile(f));
			}

		}
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// getUri replaces imagePath, so the later code-3 result shows the cropped file, not the
		// raw shot.
		intent.putExtra("output", getUri());
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500); // 输出X方向的像素
		intent.putExtra("outputY", 500);
		// With return-data false the cropped image goes only to the output file, not into the
		// result intent.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 3);
	}

	/**
	 * Shows a bottom dialog with camera, gallery and cancel buttons. Each button dismisses the
	 * dialog after starting its intent.
	 */
	public void uploadimage() {
		View view = LayoutInflater.from(AddFamilyMemberActivity.this).inflate(
				R.layout.activity_dialog, null);
		final android.app.AlertDialog myDialog = new AlertDialog.Builder(
				AddFamilyMemberActivity.this).create();
		myDialog.getWindow().setGravity(Gravity.BOTTOM);// 将dialog设在底部
		myDialog.show();
		// The content view is set after show(), so the custom layout takes the place of the one
		// AlertDialog installs when first shown.
		myDialog.setContentView(view);
		Button camera = (Button) view.findViewById(R.id.camera);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// getUri sets imagePath to the capture target before the camera runs, and
				// onActivityResult code 2 depends on that path.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
				startActivityForResult(intent, 2);
				myDialog.dismiss();
			}
		});
		Button photo = (Button) view.findViewById(R.id.photo);
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// From API 19 the intent ends up as ACTION_PICK on the external images URI. Older
				// versions use ACTION_GET_CONTENT.
				if (Build.VERSION.SDK_INT >= 19) {
					intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.setAction(Intent.ACTION_PICK);
					intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				} else {
					intent = new Intent(Intent.ACTION_GET_CONTENT);
				}
				// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
				intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
				intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
				intent.putExtra("aspectY", 1);// x:y=1:1
				intent.putExtra("outputX", 500);// 图片输出大小
				intent.putExtra("outputY", 500);
				intent.setType("image/*");
				// The gallery result uses request code 1, and its output file path is stored in
				// imagePath by this call.
				intent.putExtra("output", getUri());
				startActivityForResult(intent, 1);
				myDialog.dismiss();
			}
		});
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
	}

	/**
	 * Holds the path of the newest photo file. It is written by getUri and the gallery fallback,
	 * and read on display and send.
	 */
	String imagePath;

	/**
	 * Creates a CalreTo folder on external storage if needed and names the file with the
	 * current millisecond time, for example "1400000000000.jpg". It also records the path in
	 * imagePath as a side effect.
	 */
	private Uri getUri() {
		File outPut = new File(Environment.getExternalStorageDirectory(),
				"CalreTo");
		if (!outPut.exists()) {
			outPut.mkdirs();
		}
		String name = System.currentTimeMillis() + ".jpg";
		File output = new File(outPut, name);
		imagePath = output.getAbsolutePath();
		Uri uri = Uri.fromFile(output);
		return uri;
	}

}

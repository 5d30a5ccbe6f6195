/*
 * Shows one family member's details, taken from the launching intent's extras, and lets the user
 * edit them and post the changes to the server. The screen starts read-only, and the label of
 * tv_send ("编辑" for edit, "完成" for done) serves as the mode flag that onClick checks. In edit mode
 * onClick enables the inputs and attaches listeners to the other views; the second tap reads the
 * fields through getData, validates them and sends a multipart POST. The avatar flow runs from
 * uploadimage through the camera (request 2) or the gallery (request 1), then the cropper (request
 * 3), and back to onActivityResult. Each stage finds its file through imagePath, which getUri
 * rewrites before every launch.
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
import android.view.View.OnClickListener;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.calreto.tools.CustomDateDialog;
import com.calreto.tools.CustomDateDialog.CustomDateDialogListener;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 家庭成员详情
 */
public class FamilyMemberDetailsActivity extends Activity implements
		OnClickListener {

	/**
	 * Set up in initView with a cache subfolder and a pixel limit. It displays either the remote
	 * avatar URL or the local cropped file.
	 */
	private FDImageLoader fdImageLoader;
	private ImageView iv_woman, iv_man, iv_add_head;
	private RelativeLayout rl_man, rl_woman, rl_birthday, rl_sex;
	private TextView tv_birthday, tv_send, tv_sex;
	private EditText et_link;// 联系方式
	private EditText et_hight;// 身高
	private EditText et_weightt;// 体重
	private EditText et_nickname;// 称呼
	private EditText et_name;// 姓名
	/**
	 * The fields from birthday to nickname hold the intent values first; getData overwrites all
	 * but sex with the screen's text before a save.
	 */
	private String birthday;// 出生日期
	/**
	 * Only the intent or the rl_man and rl_woman clicks change this, because getData never reads
	 * sex from a view.
	 */
	private String sex = "男";// 性别
	private String phone;// 联系方式
	private String hight;// 身高
	private String weigth;// 体重
	private String name;// 名称
	private String nickname;// 昵称
	private View dialog_custom_date;
	private String token;
	private String device_id;
	private String client_key;
	/**
	 * The details are loaded only when this extra is neither null nor empty.
	 */
	private String family_member_id;// 成员ID
	private String head;
	private HttpUtils httpUtils;
	private String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_member_details);
		// The camera or cropper may run while this activity is recreated, so the path getUri set
		// before that launch is restored here for onActivityResult.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		// Views must be bound before getFamilyMemberDetails writes into them.
		initView();
		family_member_id = getIntent().getStringExtra("family_member_id");
		// "".equals(null) is false, so a null id reaches the null test and is skipped there.
		if (!"".equals(family_member_id) && family_member_id != null) {
			user_id = getIntent().getStringExtra("user_id");
			getFamilyMemberDetails();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Values are read from the views at save time, so birthday is whatever tv_birthday shows:
		// "yyyy-MM-dd" for a loaded date, or an unpadded "1990-3-5" from the picker.
		device_id = FDOtherUtil.getUUID(this);
		// Reads the "tokens" entry of the "CalreTo" preferences, which holds the login token.
		token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
		client_key = "YOUR_CLIENT_KEY";
		hight = et_hight.getText().toString().trim();
		weigth = et_weightt.getText().toString().trim();
		birthday = tv_birthday.getText().toString().trim();
		phone = et_link.getText().toString().trim();
		nickname = et_nickname.getText().toString().trim();
		name = et_name.getText().toString().trim();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		httpUtils = new HttpUtils();
		fdImageLoader = FDImageLoader.getInstance(this);
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setImageUpperLimitPix(1000);
		iv_woman = (ImageView) findViewById(R.id.iv_woman);
		iv_man = (ImageView) findViewById(R.id.iv_man);
		rl_man = (RelativeLayout) findViewById(R.id.rl_man);
		rl_woman = (RelativeLayout) findViewById(R.id.rl_woman);
		et_link = (EditText) findViewById(R.id.et_link);
		et_hight = (EditText) findViewById(R.id.et_hight);
		et_weightt = (EditText) findViewById(R.id.et_weightt);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_name = (EditText) findViewById(R.id.et_name);
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_send = (TextView) findViewById(R.id.tv_send);
		iv_add_head = (ImageView) findViewById(R.id.iv_add_head);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		// Only tv_send listens at first, so the birthday, sex and avatar views stay inert until
		// edit mode attaches their listeners.
		tv_send.setOnClickListener(this);
	}

	/**
	 * 设置标题
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The cast works only while the manifest's application class is BaseApplication.
		BaseApplication application = (BaseApplication) getApplication();
		application.setPublicTitle(this,
				getResources().getString(R.string.family_member_details));
	}

	/**
	 * 显示家庭成员详情
	 */
	private void getFamilyMemberDetails() {
		nickname = getIntent().getStringExtra("appellation");
		name = getIntent().getStringExtra("name");
		hight = getIntent().getStringExtra("height");
		weigth = getIntent().getStringExtra("weight");
		sex = getIntent().getStringExtra("sex");
		birthday = getIntent().getStringExtra("birthday");
		phone = getIntent().getStringExtra("link");
		head = getIntent().getStringExtra("head_portrait");
		user_id = getIntent().getStringExtra("user_id");
		if (birthday != null && !"".equals(birthday)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The extra is treated as seconds since the epoch and multiplied into milliseconds.
			// For example, "86400" becomes 86400000 ms, one day after the epoch, formatted in the
			// device's time zone. Text that is not a number throws NumberFormatException.
			tv_birthday
					.setText(sdf.format(Long.parseLong(birthday) * 1000));
		}
		if (head != null && !"".equals(head)) {
			fdImageLoader.displayImage(head, iv_add_head);
		} else {
			iv_add_head.setBackgroundResource(R.drawable.center_top_pic);
		}
		// A value with neither character leaves both icons as the layout defines them.
		if (sex.contains("男")) {
			iv_woman.setImageResource(R.drawable.icon_sex);
			iv_man.setImageResource(R.drawable.icon_is_sex);
		} else {
			if (sex.contains("女")) {
				iv_woman.setImageResource(R.drawable.icon_is_sex);
				iv_man.setImageResource(R.drawable.icon_sex);
			}
		}
		// Read-only mode: the sex selector row is hidden in favour of plain text, the inputs are
		// disabled, and the label is set to the value that onClick treats as "enter edit mode".
		rl_sex.setVisibility(View.GONE);
		tv_sex.setVisibility(View.VISIBLE);
		et_link.setEnabled(false);
		et_hight.setEnabled(false);
		et_weightt.setEnabled(false);
		et_nickname.setEnabled(false);
		et_name.setEnabled(false);
		tv_send.setText("编辑");
		et_link.setText(phone);
		et_hight.setText(hight);
		et_weightt.setText(weigth);
		et_nickname.setText(nickname);
		et_name.setText(name);
		tv_sex.setText(sex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//选择生日监听
		case R.id.rl_birthday:
			// A new date layout is inflated on each tap, so every dialog has its own DatePicker.
			dialog_custom_date = LayoutInflater.from(
					FamilyMemberDetailsActivity.this).inflate(
					R.layout.dialog_custom_date, null);
			new CustomDateDialog(
					FamilyMemberDetailsActivity.this,
					(DatePicker) dialog_custom_date.findViewById(R.id.datepicker),
					dialog_custom_date,
					new CustomDateDialogListener() {

						@Override
						public void onDateSet(int year, int monthOfYear,
								int dayOfMonth) {
							// DatePicker months start at 0, hence the +1. Nothing is zero-padded,
							// so (1990, 2, 5) gives "1990-3-5".
							tv_birthday.setText(new StringBuilder().append(year)
									.append("-").append(monthOfYear + 1)
									.append("-").append(dayOfMonth).toString());
						}
					});
			break;
		case R.id.rl_man://选择男还是女事件监听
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
			// The current label decides the branch: "编辑" switches to edit mode, "完成" saves, and
			// any other label does nothing.
			String isEdit = tv_send.getText().toString();
			if (isEdit.contains("编辑")) {
				tv_send.setText("完成");
				rl_sex.setVisibility(View.VISIBLE);
				tv_sex.setVisibility(View.GONE);
				et_link.setEnabled(true);
				et_hight.setEnabled(true);
				et_weightt.setEnabled(true);
				et_nickname.setEnabled(true);
				et_name.setEnabled(true);
				rl_birthday.setOnClickListener(this);
				iv_add_head.setOnClickListener(this);
				tv_send.setOnClickListener(this);
				rl_man.setOnClickListener(this);
				rl_woman.setOnClickListener(this);
			} else {
				if (isEdit.contains("完成")) {
					getData();
					// Checks run in order, and only the first empty field is reported. Height,
					// weight and phone may stay empty.
					if ("".equals(name)) {
						Toast.makeText(FamilyMemberDetailsActivity.this, "请输入姓名",
								Toast.LENGTH_SHORT).show();
					} else if ("".equals(nickname)) {
						Toast.makeText(FamilyMemberDetailsActivity.this, "请输入称呼",
								Toast.LENGTH_SHORT).show();
					} else if ("".equals(sex)) {
						Toast.makeText(FamilyMemberDetailsActivity.this, "请输入性别",
								Toast.LENGTH_SHORT).show();
					} else if ("".equals(birthday)) {
						Toast.makeText(FamilyMemberDetailsActivity.this, "请输入生日",
								Toast.LENGTH_SHORT).show();
					} else {
						// user_id and family_member_id come from the intent, so the request edits
						// the member this screen was opened for.
						RequestParams params = new RequestParams();
						params.addBodyParameter("client_key", client_key);
						params.addBodyParameter("token", token);
						params.addBodyParameter("device_id", device_id);
						params.addBodyParameter("user_id", user_id);
						params.addBodyParameter("appellation", nickname);
						params.addBodyParameter("name", name);
						params.addBodyParameter("birthday", birthday);
						params.addBodyParameter("sex", sex);
						params.addBodyParameter("height", hight);
						params.addBodyParameter("weight", weigth);
						params.addBodyParameter("link", phone);
						params.addBodyParameter("family_member_id",
								family_member_id);
						// imagePath is set as soon as a camera, gallery or crop intent starts,
						// even if the user cancels. The exists() test therefore sends a file only
						// when one was really written, and an empty string otherwise.
						if (!"".equals(imagePath) && imagePath != null
								&& new File(imagePath).exists()) {
							File mFile = new File(imagePath);
							params.addBodyParameter("head_portrait", mFile);
						} else {
							params.addBodyParameter("head_portrait", "");
						}
						// The request runs asynchronously, and the screen stays open until a
						// callback calls finish().
						httpUtils.send(HttpMethod.POST,
								Interfaces.editFamilyMember, params,
								new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException error,
											String msg) {
										FDToastUtil.show(FamilyMemberDetailsActivity.this,
														"修改失败");
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> info) {
										String re = info.result.toString()
												.trim();
										System.out.println(re + "jj");
										// "-10001" contains "10001", so the negative code must be
										// excluded to avoid reading it as success. Any reply that
										// matches none of these branches shows no message.
										if (re.contains("10001")
												&& !re.contains("-10001")) {
											FDToastUtil.show(FamilyMemberDetailsActivity.this,
															"修改成功");
											finish();
										} else if (re.contains("-10002")) {
											// This reply opens the login screen and closes this
											// one, which drops any unsaved edits.
											startActivity(new Intent(
													FamilyMemberDetailsActivity.this,
													LoginActivity.class));
											finish();
										} else if (re.contains("-10004")) {
											FDToastUtil.show(FamilyMemberDetailsActivity.this,
															"您添加的名字重复");
										}
									}
								});
					}
				}
			}
			break;
		case R.id.iv_add_head:
			uploadimage();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the file for the current image step. Each getUri call replaces it, so after cropping
	 * it names the crop output, not the source photo.
	 */
	String imagePath;// 图片路径

	// 从响应的Activity返回回来后调用的方法
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			System.out.println("imagePath1:" + imagePath);
			// A gallery result with a content URI goes to the cropper. A gallery result without
			// one means the picker wrote to the EXTRA_OUTPUT file, so that file is shown, as is
			// the finished crop.
			if (requestCode == 1 && data != null && data.getData() != null) {
				startPhotoZoom(data.getData());
			} else if (requestCode == 1 || requestCode == 3) {
				fdImageLoader.displayImage(imagePath, iv_add_head);
			}
			// Request 2 is the camera; its photo is passed to the cropper, like a picked image
			// that request 1 returns, and only request 3 or a request 1 without one displays a
			// result directly.
			if (requestCode == 2) {
				// The camera's file Uri must be built here, before startPhotoZoom calls getUri and
				// points imagePath at the new crop target.
				File file = new File(imagePath);
				startPhotoZoom(Uri.fromFile(file));
			}
		}
	}

	// 裁剪图片
	public void startPhotoZoom(Uri uri) {
		// The crop is square (1:1, 500×500). Because return-data is false, the result is only the
		// file passed as "output", which onActivityResult loads through imagePath.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", getUri());
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 3);
	}

	// 选择图片和拍照的对话框
	public void uploadimage() {
		LayoutInflater factory2 = LayoutInflater.from(this);
		// 选择的dialog
		View view = factory2.inflate(R.layout.activity_dialog, null);
		AlertDialog myDialog = new AlertDialog.Builder(this).create();
		myDialog.getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		myDialog.show();
		myDialog.setContentView(view); // 自定义布局应该在这里添加，要在dialog.show()的后面
		// 摄像头
		final AlertDialog mAlertDialog = myDialog;
		Button camera = (Button) view.findViewById(R.id.camera);
		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// 去拍照,拍照的结果存到getUri()生成的文件中
				intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
				startActivityForResult(intent, 2);// 参考onActivityResult方法
				mAlertDialog.dismiss();
			}
		});
		// 相册
		Button photo = (Button) view.findViewById(R.id.photo);
		photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// On API 19 and later, setAction replaces OPEN_DOCUMENT, so the launch is
				// ACTION_PICK on the media store's external images. Earlier versions use
				// GET_CONTENT.
				if (Build.VERSION.SDK_INT >= 19) {
					intent = new Intent("android.intent.action.OPEN_DOCUMENT");
					intent.setAction(Intent.ACTION_PICK);
					intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				} else {
					intent = new Intent(Intent.ACTION_GET_CONTENT);
				}
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 500);// 这个值是指定最后输出的图片的值
				intent.putExtra("outputY", 500);
				intent.setType("image/*");
				// A picker that honours this output writes the cropped image there and may return
				// no data URI, which sends request 1 to the display branch.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
				startActivityForResult(intent, 1);
				mAlertDialog.dismiss();
			}
		});
		// 取消
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
	}

	/**
	 * Creates the "CalreTo" folder on external storage on first use. Each call names a new file
	 * after the current milliseconds, such as 12345.jpg, so earlier images are never overwritten.
	 */
	private Uri getUri() {// 生成新的图片文件路径，记录到imagePath并返回Uri对象
		File file = new File(Environment.getExternalStorageDirectory(),
				"CalreTo");
		if (!file.exists()) {
			file.mkdirs();
		}
		String name = System.currentTimeMillis() + ".jpg";
		File file1 = new File(file, name);
		imagePath = file1.getAbsolutePath();
		Uri imageFileUri = Uri.fromFile(file1);
		return imageFileUri;
	}
}

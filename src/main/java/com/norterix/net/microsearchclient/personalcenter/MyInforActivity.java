/*
 * Lets the signed-in user edit their nickname, sex, birthday, region and avatar. Fields start from
 * values cached in the "CalreTo" shared preferences, and the avatar starts from the "top_path"
 * extra. A new avatar comes from the camera or gallery, goes through a 300x300 crop, and is saved
 * to a file whose path is kept in chatBean.content. On submit, a worker thread compares each field
 * with its cached value and posts only the differences, plus any new avatar, in one multipart
 * request. The result comes back through the Handler to handleMessage on the main thread, and a
 * success code writes the new values back to preferences.
 */
package com.norterix.net.microsearchclient.personalcenter;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.briveto.net.fastdevelop.utils.FDValidateUtil;
import com.calreto.tools.BitmapUtil;
import com.calreto.tools.CustomDateDialog;
import com.norterix.net.calreto.operationcircle.FileUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.ChatBean;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.ActionSheetDialog;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.HttpFileUpTool;
import com.norterix.net.microsearchclient.util.ImageUtils;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 *    我的信息
 */
public class MyInforActivity extends Activity implements View.OnClickListener, Handler.Callback {
	private EditText my_infor_name;//用户名
	private TextView birthday_et,my_infor_login,my_infor_city;//生日，确定，地区
	private View dialog_custom_date;//日期选择器布局
	private ImageView sex_men,sex_women;//性别
	/**
	 * Holds "男" or "女" once getSex has run; changeInfor compares it with the cached "sex"
	 * preference.
	 */
	private String sex="";//性别
	RelativeLayout rl_edit_head;//修改头像
	private CircleImageView logo_iv;//头像 
	private HttpFileUpTool httpFileUpTool;//阻塞网络（头像上传）
	private Handler handler;//阻塞网络(头像上传)
	/**
	 * An empty path or the literal "content" means no new avatar; changeInfor and handleMessage
	 * both test for these two values.
	 */
	private final ChatBean chatBean = new ChatBean();//保存裁剪后头像的本地路径
	private String top_path="";//头像路径
	FDImageLoader fdImageLoader;//图片加载
	ImageUtils imageUtils;
	private static final int REQUESTCODE_PICK = 0;// 相册选图标记
	private static final int REQUESTCODE_TAKE = 1;// 相机拍照标记
	private static final int REQUESTCODE_CUTTING = 2;// 图片裁切标记
	/**
	 * Set by getUri when the camera option is chosen, and read back when the camera returns so the
	 * crop can open that file.
	 */
	private String imagePath;
	private Intent intent;
	private Uri uri;
	/**
	 * Path returned by FileUtil.saveFile for the cropped bitmap, then copied into
	 * chatBean.content.
	 */
	private String urlpath="";
	String submit = "";
	/**
	 * Set when the region picker is opened, so onResume knows to show the picked city on return.
	 */
	private boolean chooseCity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_myinfor);
		fdImageLoader = FDImageLoader.getInstance(this);
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setBitmapShow(true);
	
		intent=getIntent();
		top_path=intent.getStringExtra("top_path");
		// initView must run before getInfor and getSex because they write into the views it looks
		// up, and fdImageLoader is already configured for getInfor's avatar load.
		initView();
		httpFileUpTool = new HttpFileUpTool();
		imageUtils=new ImageUtils(this);
		handler=new Handler(this);
		getInfor();
		getSex();
		// Writes the "chooseCity" preference back to "false"; onResume checks the field of the
		// same name, not this preference.
		FDSharedPreferencesUtil.save(MyInforActivity.this, "CalreTo",
				"chooseCity", "false");
	}
	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication baseApplication = (BaseApplication) getApplication();
		baseApplication.setTitleNoBack(MyInforActivity.this,
				getResources().getString(R.string.my_info), 0);
		// The field is false on the first resume, so getInfor's region text stays until the picker
		// has been opened and has stored "city_name".
		if(chooseCity){
			my_infor_city.setText(FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo",
					"city_name"));
		}
	}
	public void getSex(){
		// Any stored value other than "男", including an empty one, selects female.
		if("男".equals(FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo","sex"))){
			
			sex_men.setImageDrawable(getResources().getDrawable(R.drawable.radio_yes));
			sex_women.setImageDrawable(getResources().getDrawable(R.drawable.radiao_no));
			sex="男";
		}
		else{
			sex_men.setImageDrawable(getResources().getDrawable(R.drawable.radiao_no));
			sex_women.setImageDrawable(getResources().getDrawable(R.drawable.radio_yes));
			sex="女";
		}
	}
	public void initView(){
		my_infor_name=(EditText)findViewById(R.id.my_infor_name);
		// Runs before getInfor fills in the name, so it places the cursor at the end of whatever
		// text the layout supplies at that moment.
		my_infor_name.setSelection(my_infor_name.getText().length());
		birthday_et=(TextView)findViewById(R.id.birthday_et);
		birthday_et.setOnClickListener(this);
		my_infor_login=(TextView)findViewById(R.id.my_infor_login);
		my_infor_login.setOnClickListener(this);
		my_infor_login.setBackgroundDrawable(BitmapUtil.newSelector(this,
				my_infor_login.getBackground()));
		sex_men=(ImageView)findViewById(R.id.infor_men);
		sex_men.setOnClickListener(this);
		sex_women=(ImageView)findViewById(R.id.infor_women);
		sex_women.setOnClickListener(this);
		rl_edit_head=(RelativeLayout)findViewById(R.id.rl_edit_head);
		rl_edit_head.setOnClickListener(this);
		logo_iv=(CircleImageView)findViewById(R.id.logo_iv_cir);
		my_infor_city=(TextView)findViewById(R.id.my_infor_city);
		my_infor_city.setOnClickListener(this);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. A gallery return with no data throws inside data.getData(),
		// and the catch skips the crop.
		switch (requestCode) {
		case REQUESTCODE_PICK:// 直接从相册获取
			try {
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		case REQUESTCODE_TAKE:// 调用相机拍照
			if (imagePath != null) {
				File temp = new File(imagePath);
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case REQUESTCODE_CUTTING:// 取得裁剪后的图片
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Asks the system crop activity for a 1:1 region scaled to 300x300. With return-data set, the
	 * bitmap comes back in the result extras under "data", which setPicToView reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}
	/**
	 * Saves the cropped bitmap as "<current millis>.jpg" and stores its path so the next submit
	 * uploads it. The preview updates at once, but nothing is sent to the server here.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(null, photo);
			urlpath = FileUtil.saveFile(this, System.currentTimeMillis()
					+ ".jpg", photo);
			chatBean.content = urlpath;
			logo_iv.setImageDrawable(drawable);
		}
	}
	public void getInfor(){
		my_infor_name.setText(FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo","member_nicknames"));
		// A null or blank top_path shows the default head image instead of loading a URL.
		if(top_path!=null&&!"".equals(top_path)){
			fdImageLoader.displayImage(top_path, logo_iv);
		}else{
			logo_iv.setImageResource(R.drawable.default_head);
		}
		birthday_et.setText(FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo","birthday"));
		// The region counts as unset when it is empty or is the literal "(null)(null)(null)".
		// Otherwise the stored name is shown and the "area_id" preference is cleared.
		if("".equals(FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo","last_region_name"))||"(null)(null)(null)".equals(FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo","last_region_name"))){
			my_infor_city.setText("选择地区");
		}else{
			my_infor_city.setText(FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo","last_region_name"));
			FDSharedPreferencesUtil.save(MyInforActivity.this, "CalreTo",
					"area_id", "");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.infor_men:
			sex="男";
			sex_men.setImageDrawable(getResources().getDrawable(R.drawable.radio_yes));
			sex_women.setImageDrawable(getResources().getDrawable(R.drawable.radiao_no));
			break;
		case R.id.infor_women:
			sex="女";
			sex_men.setImageDrawable(getResources().getDrawable(R.drawable.radiao_no));
			sex_women.setImageDrawable(getResources().getDrawable(R.drawable.radio_yes));
			break;
		case R.id.birthday_et://弹出日期选择框，选定后显示生日
			dialog_custom_date = LayoutInflater.from(this).inflate(
					R.layout.dialog_custom_date, null);
			new CustomDateDialog(this,
					(DatePicker) dialog_custom_date
							.findViewById(R.id.datepicker),
					dialog_custom_date,
					new CustomDateDialog.CustomDateDialogListener() {
						@Override
						public void onDateSet(int year, int monthOfYear,
								int dayOfMonth) {
							// monthOfYear is zero-based, so 1 is added; a pick of 2000, 0, 5 shows
							// "2000-1-5" without padding. This text is what changeInfor compares
							// with the cached "birthday".
							birthday_et.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
						}
					});
			break;
		case R.id.my_infor_city:
			chooseCity=true; 
			Intent intent=new Intent(MyInforActivity.this,ChooseProvinceActivity.class);
			startActivity(intent);
			break;
		case R.id.my_infor_login:
			changeInfor();
			break;
		case R.id.rl_edit_head://头像
			 // Hides the soft keyboard before the action sheet opens, but only when an input
			 // method is active and some view has focus.
			 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            boolean isOpen = imm.isActive();
	            if (isOpen && getCurrentFocus() != null) {
	                // isOpen若返回true，则表示输入法打开
	                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            }
			new ActionSheetDialog(this).builder().setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// getUri creates the target file and records imagePath, which
									// is how the REQUESTCODE_TAKE branch finds the photo
									// afterwards.
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											getUri());
									startActivityForResult(intent,
											REQUESTCODE_TAKE);
								}
							})
					.addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Intent intent = new Intent(
											Intent.ACTION_PICK, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(intent,
											REQUESTCODE_PICK);
								}
							}).show();
			break;
		default:
			break;
		}
	}
	/**
	 * Runs on a new thread because postMulti blocks. Each field is added to params only when it
	 * differs from its cached preference, and isChange decides between posting and sending what 3.
	 */
	public void changeInfor(){
		new Thread(){
			public void run() {
				super.run();
				Map<String, String> params = new HashMap<String, String>();
				params.put("client_key", "YOUR_CLIENT_KEY");
				params.put("device_id", FDOtherUtil.getUUID(MyInforActivity.this));
				params.put("token", FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo", "tokens"));
				params.put("member_id", FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo", "member_ids"));
				if(!FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo", "member_nicknames").
						equals(my_infor_name.getText().toString())){
					params.put("member_nikename", my_infor_name.getText().toString());
					isChange=true;
				}
				if(!FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo", "sex").equals(sex)){
					params.put("sex", sex);
					isChange=true;
				}
				if(!FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo", "birthday").equals(birthday_et.getText().toString())){
					params.put("birthday", birthday_et.getText().toString());
					isChange=true;
				}
				// The region is sent only when a non-empty "city_name" was picked that differs
				// from "last_region_name". The picked "cityId" is then sent as area_id.
				if(!FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo", "last_region_name").equals(FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo", "city_name"))
						&&!"".equals(FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo", "city_name"))){
					params.put("area_id", FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo", "cityId"));
					params.put("last_region_name", FDSharedPreferencesUtil.get(MyInforActivity.this, "CalreTo", "city_name"));
					isChange=true;	
				}
				Map<String, File> files = null;
				// With no new avatar, files stays null and only the text parameters are posted.
				if (FDValidateUtil.isEmptyString(chatBean.content)
						|| chatBean.content.equals("content")) {
				}else{
					files = new LinkedHashMap<String, File>();
					// Each file is keyed by its own local path.
					files.put(chatBean.content, new File(chatBean.content));
					isChange=true;
				}
				if(isChange){
					try {
						String res = httpFileUpTool.postMulti(MyInforActivity.this, Interfaces.change_member_info,params, files, "head","");
						// An empty or null response, or an exception, sends what 2, which shows a
						// failure message.
						if (res == null || res.equals("")) {
							handler.sendEmptyMessage(2);
						} else {
							// The trimmed response travels as msg.obj so handleMessage can read
							// the status on the main thread.
							Message message = new Message();
							message.what = 1;
							message.obj = res.trim();
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				}
				else{
					handler.sendEmptyMessage(3);
				}
			};
		}.start();
	}
	/**
	 * Set by changeInfor when any field or the avatar differs from what is cached.
	 */
	private boolean isChange;
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			String result=msg.obj.toString();
			if(StringUtil.getValues(result).equals("-10001")){
				finish();
			}else if(StringUtil.getValues(result).equals("-10002")){
				FDToastUtil.show(MyInforActivity.this, "安全验证失败");
				Intent intent=new Intent(MyInforActivity.this,LoginActivity.class);
				startActivity(intent);
			}else if(StringUtil.getValues(result).equals("-10003")){
				finish();
			}
			else if(StringUtil.getValues(result).equals("10001")){
				FDSharedPreferencesUtil.save(MyInforActivity.this, "CalreTo",
						"member_nicknames", my_infor_name.getText().toString());
				// The cached thumbnail becomes the local cropped file when there is one, and
				// otherwise stays the incoming top_path.
				if (FDValidateUtil.isEmptyString(chatBean.content)
						|| chatBean.content.equals("content")) {
					FDSharedPreferencesUtil.save(MyInforActivity.this, "CalreTo",
							"member_head_thumbnail", top_path);
				}else{
					FDSharedPreferencesUtil.save(MyInforActivity.this, "CalreTo",
							"member_head_thumbnail", chatBean.content);
				}
				FDSharedPreferencesUtil.save(MyInforActivity.this, "CalreTo", "sex", 
						sex);
				FDSharedPreferencesUtil.save(MyInforActivity.this, "CalreTo", "birthday", 
						birthday_et.getText().toString());
				// Saves the displayed region text, which is the "选择地区" placeholder if no region
				// was ever set.
				FDSharedPreferencesUtil.save(MyInforActivity.this, "CalreTo",
						"last_region_name", my_infor_city.getText().toString());
				// Result code 12 tells the starting activity that the profile was saved.
				setResult(12);
				finish();
			}
			break;
		case 2:
			FDToastUtil.show(MyInforActivity.this, "修改失败");
			break;
		case 3:
			FDToastUtil.show(MyInforActivity.this, "没有做任何修改");
			break;
		default:
			break;
		}
		return false;
	}
	/**
	 * 获取图片的Uri并保持到全局变量中
	 */
	public Uri getUri() {
		// Photos go in a "CalreTo" folder on external storage, named by the current time in
		// milliseconds.
		File imageDirectory = new File(Environment
				.getExternalStorageDirectory(), "CalreTo");
		if (!imageDirectory.exists()) {
			imageDirectory.mkdirs();
		}

		String imageName = System.currentTimeMillis() + ".jpg";
		File file = new File(imageDirectory, imageName);
		// The path and uri are both kept in fields as well as returned, so the camera result can
		// find the file later.
		imagePath = file.getAbsolutePath();
		uri = Uri.fromFile(file);
		return uri;
	}
}

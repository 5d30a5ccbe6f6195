/*
 * Shows one doctor's profile screen and the actions around it. onCreate reads a ReplyDetail from
 * the launching intent, binds the views, then sends two requests: doctor details, which `handler`
 * passes to loadViewData, and the doctor's answer list, which handlerJD appends to arrayList. The
 * attention toggle flips attention_type locally and posts it, and attentionHandler redraws the
 * button from the server's reply. Most actions check the "loging" preference and open
 * LoginActivity when it is not "true". Detail results are copied into mDetail and the "CalreTo"
 * preferences, and mDetail is passed on to the history and chat screens.
 */
package com.norterix.net.microsearchclient.finddoctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.calreto.tools.ValidationUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.RoundImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.util.TextUtils;

/**
 * 找名医个人信息
 */
@SuppressLint("HandlerLeak")
public class DoctorInformationActivity extends Activity implements View.OnClickListener {

	FDImageLoader fdImageLoader;

	int width, height;
	String client_message;
	HashMap<String, Object> infos;
	ImageView iv_attention;
	TextView tv11, tv21, tv31, tv41, tv51, tv61;
	ImageView information_bac_pic;
	ImageView information_top_img;

	TextView information_name;
	TextView information_post;

	TextView information_tv_infor;
	TextView information_age;
	String education;
	String doc_head_thumbnail;
	Intent intent;
	String is_authen;
	LinearLayout ll_attention;
	TextView tv_attention;
	private ReplyDetail mDetail;
	/**
	 * Answers loaded by handlerJD; addAll means every successful response is appended rather than
	 * replacing earlier rows, and chatList opens the history only when this holds at least one
	 * entry.
	 */
	ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
	int total_page = 0;
	Button btn_doctor_special;
	// 年龄
	int doctorAge;
	/**
	 * Only message code 2002 with a non-null payload is used: the payload map replaces infos
	 * wholesale before the views are filled.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				if (msg.obj != null) {
					infos = (HashMap<String, Object>) msg.obj;
					loadViewData();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Dispatches on the response's "state": "10001" appends its "list" when present, "-10002" asks
	 * the user to log in again and closes this screen, and "-10004" shows a generic error toast.
	 * Any other state is ignored silently. res is dereferenced without a null check, so a 2002
	 * message must carry a map.
	 */
	private Handler handlerJD = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:

				HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
				if ("10001".equals(StringUtil.getValues(res.get("state") + ""))) {
					try {
						ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res.get("list");

						if (hashMaps != null) {
							arrayList.addAll(hashMaps);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if ("-10002".equals(StringUtil.getValues(res.get("state") + ""))) {
					FDToastUtil.show(DoctorInformationActivity.this, R.string.relogin);
					startActivity(new Intent(DoctorInformationActivity.this, LoginActivity.class));
					finish();
				} else if ("-10004".equals(StringUtil.getValues(res.get("state") + ""))) {
					FDToastUtil.show(DoctorInformationActivity.this, "系统错误，请稍后重试");
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Holds "0" (not following) or "1" (following) once loadViewData or attentionHandler has set
	 * it; before that it is empty, and GetAttentionData treats empty like "1", so a first tap
	 * sends "0".
	 */
	String attention_type = "";
	private Handler attentionHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
				if ("10001".equals(StringUtil.getValues(res.get("state") + ""))) {
					try {
						HashMap<String, Object> map1;
						map1 = (HashMap<String, Object>) res.get("attention");
						map1.get("attention_type");
						attention_type = DataUtils.getString(map1, "attention_type").toString().trim();
						client_message = DataUtils.getString(res, "client_message").toString().trim();

						Toast.makeText(getApplicationContext(), client_message, Toast.LENGTH_SHORT).show();
						// Only "0" shows the follow state; any other server value shows the cancel
						// state and is normalised to "1" so the next toggle flips it back to "0".
						if ("0".equals(attention_type)) {
							attention_type = "0";
							iv_attention.setImageResource(R.drawable.iv_attention);
							tv_attention.setText("我要关注");
						} else {
							iv_attention.setImageResource(R.drawable.iv_cancel_attention);
							tv_attention.setText("取消关注");
							attention_type = "1";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if ("-10002".equals(StringUtil.getValues(res.get("state") + ""))) {
					FDToastUtil.show(DoctorInformationActivity.this, R.string.relogin);
					startActivity(new Intent(DoctorInformationActivity.this, LoginActivity.class));
					finish();
				} else if ("-10004".equals(StringUtil.getValues(res.get("state") + ""))) {
					FDToastUtil.show(DoctorInformationActivity.this, "系统错误，请稍后重试");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_finddoctor_information);
		// initView must run first because getInfo and getJD both read mDetail, which initView
		// takes from the intent.
		initView();
		getInfo();
		getJD();

	}

	/**
	 * Requests the doctor's detail by id and type for the stored member id, showing the "正在获取"
	 * progress text; the reply goes to handler and then loadViewData.
	 */
	void getInfo() {
		String[] keys = new String[] { "client_key", "doc_id", "doc_type", "user_id" };
		String[] values = new String[] { "YOUR_CLIENT_KEY", mDetail.docIdStr() + "", mDetail.docTypeStr(),
				FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids") };
		NetManagement.getNetManagement(this).getJson(handler, keys, values, Interfaces.getDoctorDetail, "正在获取");
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication baseApplication = (BaseApplication) getApplication();
		baseApplication.setPublicTitle(this, "医生主页");

	}

	/**
	 * 设置控件
	 */
	public void initView() {
		intent = getIntent();
		// The "detail" extra is required: almost every method dereferences mDetail without a null
		// check.
		mDetail = (ReplyDetail)intent.getParcelableExtra("detail");
		is_authen = intent.getStringExtra("is_authen");
		width = this.getWindowManager().getDefaultDisplay().getWidth();
		height = this.getWindowManager().getDefaultDisplay().getHeight();
		// Starting with an empty map lets the click handlers read infos before the detail reply
		// arrives without hitting a null map.
		infos = new HashMap<String, Object>();
		// ImageLoader
		fdImageLoader = FDImageLoader.getInstance(this);
		fdImageLoader.setImageUpperLimitPix(800);
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		ll_attention = (LinearLayout) findViewById(R.id.ll_attention);
		iv_attention = (ImageView) findViewById(R.id.iv_attention);
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		ll_attention.setOnClickListener(this);
		tv11 = (TextView) findViewById(R.id.tv_xueli_pup_info);

		tv41 = (TextView) findViewById(R.id.tv_hospital_pup_info);
		tv51 = (TextView) findViewById(R.id.tv_good_pup_info);
		tv61 = (TextView) findViewById(R.id.tv_jingyan_pup_info);
		information_bac_pic = (ImageView) findViewById(R.id.information_bac_pic);
		information_top_img = (ImageView) findViewById(R.id.information_top_img);

		information_name = (TextView) findViewById(R.id.information_name);
		information_post = (TextView) findViewById(R.id.information_post);
		information_age = (TextView) findViewById(R.id.infor_age);
		btn_doctor_special = (Button) findViewById(R.id.btn_doctor_special);
		btn_doctor_special.setOnClickListener(this);

		// The name comes from the intent so it shows before the network reply; the detail reply
		// never overwrites it.
		if (!TextUtils.isBlank(mDetail.doctorName)) {
			information_name.setText(mDetail.doctorName);
		}

	}

	void loadViewData() {
		if (!TextUtils.isEmpty(ValidationUtils.str(infos.get("age")))) {
			try {
				// "age" is read as text whose first four characters are a year; the shown age is
				// the current year minus that year, and a gap above 150 is shown as 0岁. Text
				// shorter than four characters, or a non-numeric prefix, throws and is caught,
				// leaving the age view unchanged.
				String age = getNull(infos.get("age"));
				String account =getNull(infos.get("account"));
				// The chat address is the account plus "@vsun"; it is saved under "receive" only
				// inside this block, so it is not saved when "age" is empty.
				String jid = account + "@vsun";
				Log.i("tag", "医生账户：=" + jid);
				FDSharedPreferencesUtil.save(BaseApplication.mInstance, "CalreTo", "receive", jid);
			   String backAge=age.substring(0, 4);
				int lastAge = Integer.valueOf(backAge);
				int nowAge = Calendar.getInstance().get(Calendar.YEAR);
				doctorAge = nowAge - lastAge;
				if (doctorAge>150) {
					doctorAge=0;
				}
				information_age.setText(doctorAge + "岁");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Each field is written only when present, so a missing key leaves the layout's default
		// text or image in place.
		if (infos.get("doc_room_pic") != null) {
			fdImageLoader.displayImage(getNull(infos.get("doc_room_pic")), information_bac_pic);
		}
		if (infos.get("education") != null) {
			tv11.setText(infos.get("education") + "");
		}
		if (infos.get("hospital") != null) {
			tv41.setText(infos.get("hospital") + "");
		}
		if (infos.get("be_good_at") != null) {
			tv51.setText(infos.get("be_good_at") + "");
		}
		if (infos.get("work_experience") != null) {
			tv61.setText(infos.get("work_experience") + "");
		}
		if (infos.get("be_good_at") != null) {
			mDetail.good = getNull(infos.get("be_good_at"));
		}

		if (infos.get("position") != null) {
			mDetail.position = getNull(infos.get("position"));
		}

		doc_head_thumbnail = (String) infos.get("doc_head_thumbnail");
		if (doc_head_thumbnail != null) {
			fdImageLoader.displayImage(doc_head_thumbnail, information_top_img);

			// information_top_img must be a RoundImageView in the layout or this cast throws; the
			// corner radius is 80 for screens up to 900 px wide and 110 above that.
			RoundImageView imageView = (RoundImageView) information_top_img;
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			if (dm.widthPixels <= 900) {
				imageView.setRectAdius(80f);
			} else {
				imageView.setRectAdius(110f);
			}

		}
		mDetail.hospitalId = DataUtils.getLong(infos, "hospital_id");

		// These values go to the shared "CalreTo" preferences, where other screens can read them;
		// mDetail.star is saved as it arrived in the intent.
		FDSharedPreferencesUtil.save(this, "CalreTo", "doc_position", mDetail.position);// 职
		FDSharedPreferencesUtil.save(this, "CalreTo", "education", education);
		FDSharedPreferencesUtil.save(this, "CalreTo", "star", mDetail.star);
		FDSharedPreferencesUtil.save(this, "CalreTo", "good", mDetail.good);
		FDSharedPreferencesUtil.save(this, "CalreTo", "hospital", mDetail.hospitalId + "");
		information_post.setText(getNull(infos.get("position")));
		// Sets the initial toggle state from the server; a value other than "0" or "1" leaves the
		// button as the layout defines it.
		attention_type = DataUtils.getString(infos, "current_user_is_attention").toString().trim();
		if ("0".equals(attention_type)) {
			iv_attention.setImageResource(R.drawable.iv_attention);
			tv_attention.setText("我要关注");
		}
		if ("1".equals(attention_type)) {
			iv_attention.setImageResource(R.drawable.iv_cancel_attention);
			tv_attention.setText("取消关注");
		}

	}

	/**
	 * Turns null into an empty string so setText and the preference saves never receive null.
	 */
	public static String getNull(Object object) {
		return object == null ? "" : object.toString();
	}

	/**
	 * 门诊预约
	 */
	public void yuyue(View view) {
		// The login flag is stored as the string "true"; any other value, including absent, counts
		// as logged out.
		if ("true".equals(FDSharedPreferencesUtil.get(this, "CalreTo", "loging"))) {

			try {
				intent = new Intent(this, OrderDoctorActivity.class);
				intent.putExtra("doc_id", mDetail.docIdStr());
				intent.putExtra("doc_name", mDetail.doctorName);
				// If "subject_id" is missing this throws, the exception is caught, and the intent
				// is started with only the extras set before this line.
				intent.putExtra("subject_id", infos.get("subject_id").toString());
				intent.putExtra("from_type", "2");
				intent.putExtra("type_id", mDetail.docIdStr() + "");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
	}

	public void chatList(View view) {
		// The history screen opens only after at least one answer has loaded; otherwise the user
		// sees "暂无数据" whatever the login state.
		if (arrayList != null && arrayList.size() > 0) {
			if ("true".equals(FDSharedPreferencesUtil.get(this, "CalreTo", "loging"))) {

				intent = new Intent(this, HistoryAnswerActivity.class);
				intent.putExtra("detail", mDetail);
				intent.putExtra("doc_head_thumbnail", doc_head_thumbnail);
				startActivity(intent);
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		} else {
			FDToastUtil.show(this, "暂无数据");
		}

	}

	public void gotoChat(View view) {
		if ("true".equals(FDSharedPreferencesUtil.get(this, "CalreTo", "loging"))) {
			intent = new Intent(this, ChatWithDoctorActivity.class);
			intent.putExtra("is_authen", is_authen);
			Log.i("tag", "mDetail_Ids？？？？ = " + mDetail.docIdStr());
			intent.putExtra("detail", mDetail);
			intent.putExtra("doc_id", mDetail.docIdStr());
			// The doctor's account from the detail reply is passed on; before that reply arrives,
			// infos is the empty map from initView.
			intent.putExtra("account", DataUtils.getString(infos, "account"));
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
	}

	void getJD() {

		// Fetches only the first page ("0") of 20 answers with doc_type fixed at "2"; no further
		// page is requested here.
		String[] names = new String[] { "client_key", "doc_id", "member_id", "doc_type", "page", "count_per_page" };

		String[] values = new String[] { "YOUR_CLIENT_KEY", mDetail.docIdStr(),
		    FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"),"2", "0", "20" };

		NetManagement.getNetManagement(this).getJson(handlerJD, names, values, Interfaces.get_doctor_answer, null);
	}

	@Override
	public void onClick(View v) {
		// This local intent shadows the field, so clicks here do not change the intent that yuyue
		// and gotoChat reuse.
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_attention:
			if ("true".equals(FDSharedPreferencesUtil.get(this, "CalreTo", "loging"))) {

				GetAttentionData();// 请求数据
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_doctor_special:
			// The specialty page opens without a login check, unlike the other actions.
			intent = new Intent(this, DoctorSpecialActivity.class);
			intent.putExtra("doctor_id",  mDetail.docIdStr()+"");
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * 关注接口数据
	 */
	private void GetAttentionData() {
		// 先在本地切换attention_type，再把新状态提交给服务器
		if ("0".equals(attention_type)) {
			// Example: with attention_type "0" the request sends "1" (follow); with "1" or empty
			// it sends "0".
			attention_type = "1";
		} else {
			attention_type = "0";
		}

		String[] names = new String[] { "client_key", "device_id", "token", "doctor_id", "user_id", "attention_type" };
		String[] values = new String[] { "YOUR_CLIENT_KEY", FDOtherUtil.getUUID(this),
				FDSharedPreferencesUtil.get(this, "CalreTo", "tokens"),
				mDetail.docIdStr() + "",
				FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"), attention_type };

		// attentionHandler then sets attention_type and the button from the server's "attention"
		// map, so the screen matches the server after a success.
		NetManagement.getNetManagement(this).getJson(attentionHandler, names, values, Interfaces.setUserAttentionDoctor,
				null);
	}
}

/*
 * Shows one drug store's details, fetched from the server by the "drugstore_id" extra, and lets
 * the user act on them. onCreate binds the views, sets up a Baidu LocationClient and sends the
 * detail request; drugstoreDetailHandler stores the returned map in drugstoreDetail and setData
 * fills the header, first review, pharmacist slots and service icons from it. Taps go through
 * onClick to follow or unfollow, browse the store's drugs, open the review or pharmacist lists,
 * call the store, or plan a route. A route starts the location client on the first tap, and its
 * listener opens the route screen. A phone-state receiver is registered in onResume and stays
 * registered across onStop while a call placed from here is out, tracked by the static
 * isCallOutForDrugStore.
 */
package com.norterix.net.microsearchclient.finddrugstore;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.calreto.drugs.VSunDrugActivity;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.pharmacist.CommonUtils;
import com.norterix.net.microsearchclient.pharmacist.PharmacistDetailActivity;
import com.norterix.net.microsearchclient.pharmacist.PharmacistListActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.view.MyCircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**药店的详情
 */
public class DrugStoreDetailActivity extends Activity implements OnClickListener {
	// 返回键，标题栏上的文字控件
	private ImageView iv_back;
	private TextView tv_title;

	// 药店名称
	private TextView tv_drug_store_name;
	/**
	 * Filled from the "address" key; tapping its row (rl_drug_location) starts route planning to
	 * the store.
	 */
	private TextView tv_loction;
	// 药店logo
	private ImageView iv_store_logo;
	// 标题背景图
	private ImageView iv_title_image;
	// 药店粉丝数
	private TextView tv_funs_count;
	// 药店星级
	private RatingBar rtb_store_rating;
	// 6评论+满意度
	private TextView tv_comment_count;
	// 6的关注布局
	private LinearLayout ll_attention;
	// XX的关注
	private TextView tv_attention;
	// XX的关注右侧的复选
	private CheckBox iv_attention;
	// 看药
	private TextView tv_see_medicine;
	// 服务
	private FlowLayout gv_drug_store_service;
	// 药店地址布局
	private RelativeLayout rl_drug_location;
	// 药店电话布局
	private RelativeLayout rl_drug_tel;
	// 电话号码
	private TextView tv_tel;

	// 总评百分比
	private TextView tv_comment_percen;
	// 6人评价
	private TextView tv_comment_people;
	// 评论一条的布局
	private RelativeLayout rl_comment_info;
	// 5星级别
	private RatingBar rtb_drug_store_comment;
	// 评论内容
	private TextView tv_comment_content;
	// 评论的用户名
	private TextView tv_comment_user_name;
	// 评论时间
	private TextView tv_comment_date;
	// 执业药师
	private RelativeLayout rl_consultant_pharmacist;
	// 执业药师列表
	private LinearLayout ll_pharmacist_list;
	// 6个人评
	private RelativeLayout rl_people_comment;
	/**
	 * Reviews from the response; only the first entry is shown, and null or empty hides the review
	 * row and makes the review-list tap show a toast instead.
	 */
	List<HashMap<String, Object>> appraisal_list;
	/**
	 * Pharmacists from the response; at most the first four fill the fixed slots in
	 * ll_pharmacist_list.
	 */
	List<HashMap<String, Object>> pharmacist_list;
	/**
	 * Holds the launching intent, but the phone-row tap overwrites it with the login intent when
	 * the user is not logged in.
	 */
	private Intent intent;
	/**
	 * Taken from the launch extra; when null or empty no request is sent and the screen keeps its
	 * layout defaults.
	 */
	private String drugstore_id;
	/**
	 * Created in onCreate, started only by the first address tap in gotoNavi, stopped in
	 * onDestroy.
	 */
	private LocationClient mLocationClient = null;
	private ImageLoader mImageLoader;
	/**
	 * Public static so other screens can reach and finish open instances; entries are added in
	 * onCreate and removed in onDestroy.
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();
	/**
	 * Set to true in callPhone just before the dial intent starts; while true, onStop leaves the
	 * phone receiver registered.
	 */
	public static boolean isCallOutForDrugStore = false;// 拨打电话后的状态，false是取消打电话，true是电话打出去
	/**
	 * Non-null exactly while registered: onResume registers it when null and onStop unregisters
	 * and clears it unless a call is out.
	 */
	private PhoneStatReceiver mPhoneReceiver;
	/**
	 * Public static copy of the store id, set from the response on a phone tap before dialing, so
	 * it can be read outside this activity.
	 */
	public static String drugStore_id = "";
	/**
	 * When it is "2", the back button returns RESULT_OK with a "type" extra of "2" before
	 * finishing.
	 */
	public String vsun_type="";
	/**
	 * Read once in onCreate; it decides whether the detail request carries user_id and whether
	 * setData shows the follow state.
	 */
	private boolean isLogin = false;// 是否是登陆

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound before loadData, because the response handler writes straight into
		// them.
		super.onCreate(savedInstanceState);
		// Kept in static lists so other screens can finish this activity; onDestroy removes it
		// again.
		activityList.add(this);
		BaseApplication.aList.add(this);
		setContentView(R.layout.activity_drug_store_detail);
		// Extras are read before loadData, which needs drugstore_id, and before the back button
		// can test vsun_type.
		intent = getIntent();
		if (intent != null) {
			drugstore_id = intent.getStringExtra("drugstore_id");
			vsun_type = intent.getStringExtra("vsun_type");
		}
		mImageLoader = ImageLoader.getInstance();
		initView();
		// 实例化LocationClient类
		mLocationClient = new LocationClient(this);
		// 注册监听函数
		mLocationClient.registerLocationListener(new MyLocationListner());
		initLocationOption();
		// Login is stored as the text "true" in preferences; any other value, including a missing
		// one, counts as logged out.
		if ("true".equals(FDSharedPreferencesUtil.get(this, "CalreTo", "loging"))) {
			isLogin = true;
		}
		if (!TextUtils.isEmpty(drugstore_id)) {
			loadData();
		}
	}

	private void initLocationOption() {
		// GPS is enabled and addresses are requested; coordinates come back in bd09ll, so the
		// latitude and longitude later handed to the route screen are in that system.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");// 设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
		// gcj02：国测局加密经纬度坐标；
		// bd09ll：百度加密经纬度坐标；
		// bd09：百度加密墨卡托坐标；
		// 可选，默认gcj02，设置返回的定位结果坐标系
		option.setCoorType("bd09ll");
		option.setPriority(1);
		option.disableCache(false);
		// 可选，默认false,禁止启用缓存定位
		mLocationClient.setLocOption(option);

	}

	// 发送请求
	private void loadData() {
		// keys and values are parallel arrays matched by index; the logged-in form adds the stored
		// member id as user_id so the server can report this user's follow state.
		String[] keys;
		String[] values;
		if (!isLogin) {
			keys = new String[] { "client_key", "drugstore_id" };
			values = new String[] { "CLIENT_KEY_PLACEHOLDER", drugstore_id };
		} else {
			keys = new String[] { "client_key", "drugstore_id", "user_id" };
			values = new String[] { "CLIENT_KEY_PLACEHOLDER", drugstore_id,
					FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids") };
		}
		// The reply is delivered to drugstoreDetailHandler; the last argument is the loading text.
		NetManagement.getNetManagement(this).getJson(drugstoreDetailHandler, keys, values, Interfaces.GETDRUGSTOREDETAIL,
				"正在加载");
	}

	/**
	 * Only message code 2002 is handled and any other code is ignored; within it, only state
	 * "10001" counts as success, and "list" holds the detail map. A reply without "state" throws
	 * when it is read.
	 */
	private final Handler drugstoreDetailHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				Log.i("test", map.toString());
				if ("10001".equals(map.get("state").toString().trim())) {
					// Kept in a field because the click handlers read ids, name and phone from it
					// long after this message.
					drugstoreDetail = (HashMap<String, Object>) map.get("list");
					setData();
				}

				break;
			}
		}
	};
	/**
	 * Null until the first successful reply; onClick, callPhone and GetAttentionData test it
	 * before use.
	 */
	HashMap<String, Object> drugstoreDetail;
	List<HashMap<String, Object>> service_list;// 服务

	/**
	 * Expects every key it reads to be present, since each value goes through toString or a parse;
	 * a missing key throws NullPointerException and a non-numeric coordinate or scale throws
	 * NumberFormatException.
	 */
	private void setData() {
		// The follow state is only meaningful with a user_id in the request, so it is set only
		// when logged in; "1" means followed.
		if (isLogin) {
			String atteStr = drugstoreDetail.get("attention_type").toString().trim();
			if ("1".equals(atteStr)) {
				tv_attention.setText("已关注");
				iv_attention.setChecked(true);
			} else {
				tv_attention.setText("关注");
				iv_attention.setChecked(false);
			}
		}

		tv_drug_store_name.setText(drugstoreDetail.get("name").toString());
		tv_loction.setText(drugstoreDetail.get("address").toString());
		// Stored as the route destination for startNavi; they stay -1 until this runs.
		end_latitude = Double.parseDouble(drugstoreDetail.get("latitude").toString());
		end_longitude = Double.parseDouble(drugstoreDetail.get("longitude").toString());
		mImageLoader.displayImage(drugstoreDetail.get("logo").toString().trim(), iv_store_logo);
		mImageLoader.displayImage(drugstoreDetail.get("ad_img").toString().trim(), iv_title_image);
		tv_tel.setText(drugstoreDetail.get("tel").toString());
		tv_funs_count.setText(drugstoreDetail.get("fans_count").toString().trim());

		// total_scale is the overall score shown on the 5-star bar and also drives the percentage
		// below.
		float rat_num = Float.parseFloat(drugstoreDetail.get("total_scale").toString().trim());
		rtb_store_rating.setRating(rat_num);
		tv_comment_count.setText(drugstoreDetail.get("total_count").toString().trim() + "评");

		// Converts the 0–5 score to a percentage, truncating any fraction: a score of 2.5 gives
		// 2.5 / 5 * 100 = 50, shown as "50%".
		int percen = (int) ((rat_num / 5) * 100);
		try {
			tv_comment_percen.setText(percen + "%");
		} catch (Exception e) {
			tv_comment_percen.setText("0%");
		}
		tv_comment_people
				.setText(drugstoreDetail.get("total_count").toString().trim() + "人评");
		// A value that is not a List makes the cast throw, and the list is then treated as absent.
		try {
			appraisal_list = (List<HashMap<String, Object>>) drugstoreDetail.get("appraisal_list");
		} catch (Exception e) {
			appraisal_list = null;
		}

		if (appraisal_list != null && appraisal_list.size() > 0) {
			String ratNum = appraisal_list.get(0).get("appraisal_scale").toString().trim();
			// isDigitsOnly accepts only plain digits, so "4.5" or an empty string gives a rating of 0.
			if (!TextUtils.isEmpty(ratNum) && TextUtils.isDigitsOnly(ratNum)) {
				rtb_drug_store_comment.setRating(Float.parseFloat(ratNum));
			} else {
				rtb_drug_store_comment.setRating(0);
			}
			tv_comment_content.setText(appraisal_list.get(0).get("appraisal_content").toString().trim());
			if (!TextUtils.isEmpty(appraisal_list.get(0).get("add_user_name").toString().trim())) {
				tv_comment_user_name.setText(appraisal_list.get(0).get("add_user_name").toString().trim());
			} else {
				tv_comment_user_name.setText("");
			}
			if (!TextUtils.isEmpty(appraisal_list.get(0).get("add_time").toString().trim())) {
				// add_time is taken as seconds since the epoch and multiplied by 1000 for Date, so
				// 60 becomes 60000 ms, then formatted in the device's default time zone.
				String time = DataUtils.getString(appraisal_list.get(0), "add_time");
				long time1 = Long.parseLong(time) * 1000;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String d = sdf.format(new Date(time1));
				tv_comment_date.setText(d + "");
			} else {
				tv_comment_date.setText("");
			}
		} else {
			// With no reviews the whole review section is hidden.
			rl_people_comment.setVisibility(View.GONE);
		}

		// Same fallback as for the reviews: a non-List value is treated as no pharmacists.
		try {
			pharmacist_list = (List<HashMap<String, Object>>) drugstoreDetail.get("pharmacist_list");
		} catch (Exception e) {
			pharmacist_list = null;
		}
		if (pharmacist_list != null && pharmacist_list.size() > 0) {
			setDataToPharmacist();
		} else {
			ll_pharmacist_list.setVisibility(View.GONE);
		}

		// Same fallback again: a non-List value for service_list is treated as no services.
		try {
			service_list = (List<HashMap<String, Object>>) drugstoreDetail.get("service_list");
		} catch (Exception e) {
			service_list = null;
		}
		if (service_list != null && service_list.size() > 0) {
			setDataToServerList();
		} else {
			gv_drug_store_service.setVisibility(View.GONE);
		}

	}

	/**
	 * Rebuilds the service flow layout from service_list; removeAllViews first, so a repeated
	 * reply does not append a second set. Each entry becomes a horizontal row with a 20dp square
	 * icon and its name, both offset 15dp from the left and top.
	 */
	private void setDataToServerList() {
		gv_drug_store_service.setVisibility(View.VISIBLE);
		gv_drug_store_service.removeAllViews();
		int dp15 = PixelUtil.dp2px(15, this);
		int dp20 = PixelUtil.dp2px(20, this);
		for (int i = 0; i < service_list.size(); i++) {
			LinearLayout.LayoutParams singleLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout singleLinearLayout = new LinearLayout(this);
			singleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			singleLinearLayout.setLayoutParams(singleLayoutParams);

			LinearLayout.LayoutParams level3SingleSize = new LinearLayout.LayoutParams(dp20, dp20);
			level3SingleSize.setMargins(dp15, dp15, 0, 0);
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(level3SingleSize);
			// Icons load asynchronously through the image loader into views created here; the rows
			// are added to the layout straight away.
			mImageLoader.displayImage(service_list.get(i).get("service_img").toString().trim(),
					imageView);

			LinearLayout.LayoutParams singleContentParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			singleContentParams.setMargins(dp15, dp15, 0, 0);
			TextView textView = new TextView(this);
			textView.setText(service_list.get(i).get("service_name").toString().trim());
			textView.setLayoutParams(singleContentParams);
			singleLinearLayout.addView(imageView);
			singleLinearLayout.addView(textView);
			gv_drug_store_service.addView(singleLinearLayout);
		}

	}

	/**
	 * The layout holds pre-built slots. All are set INVISIBLE first so they keep their space, then
	 * slots 0 to 3 are filled from the matching list entries. For example, two pharmacists show
	 * the first two slots and leave the other two blank but still taking room; entries after the
	 * fourth are ignored. A slot is needed for each entry shown, since getChildAt returns null for
	 * a missing child.
	 */
	private void setDataToPharmacist() {
		int count = ll_pharmacist_list.getChildCount();
		ll_pharmacist_list.setVisibility(View.VISIBLE);
		for (int i = 0; i < count; i++) {
			ll_pharmacist_list.getChildAt(i).setVisibility(View.INVISIBLE);
		}
		if (pharmacist_list.size() > 0 && pharmacist_list.get(0) != null) {
			ll_pharmacist_list.getChildAt(0).setVisibility(View.VISIBLE);
			View view = ll_pharmacist_list.getChildAt(0);
			// Each slot uses its own numbered view ids (01 to 04), so the slot index and the id
			// suffix must match.
			View ll_pharmacist01 = (View) view.findViewById(R.id.ll_pharmacist01);
			MyCircleImageView myCircleImageView01 = (MyCircleImageView) ll_pharmacist01
					.findViewById(R.id.profile_image01);
			TextView tv_pharmacist_name01 = (TextView) ll_pharmacist01
					.findViewById(R.id.tv_pharmacist_name01);
			TextView tv_pharmacist_peole_count01 = (TextView) ll_pharmacist01
					.findViewById(R.id.tv_pharmacist_peole_count01);
			mImageLoader.displayImage(pharmacist_list.get(0).get("head_portrait").toString().trim(),
					myCircleImageView01);
			tv_pharmacist_name01.setText(pharmacist_list.get(0).get("pharmacist_name").toString()
					.trim());
			tv_pharmacist_peole_count01.setText(pharmacist_list.get(0).get("advisory_count")
					.toString().trim());

			// Reads pharmacist_list when tapped, so the id sent is from whatever list the field
			// holds at that moment.
			ll_pharmacist01.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DrugStoreDetailActivity.this,
							PharmacistDetailActivity.class);
					intent.putExtra("pharmacist_id", pharmacist_list.get(0).get("yp_pharmacist_id").toString().trim());
					startActivity(intent);
				}
			});

		}
		// Second slot, filled the same way as the first from entry 1.
		if (pharmacist_list.size() > 1 && pharmacist_list.get(1) != null) {
			ll_pharmacist_list.getChildAt(1).setVisibility(View.VISIBLE);
			View view = ll_pharmacist_list.getChildAt(1);
			View ll_pharmacist02 = (View) view.findViewById(R.id.ll_pharmacist02);
			MyCircleImageView myCircleImageView02 = (MyCircleImageView) ll_pharmacist02
					.findViewById(R.id.profile_image02);
			TextView tv_pharmacist_name02 = (TextView) ll_pharmacist02
					.findViewById(R.id.tv_pharmacist_name02);
			TextView tv_pharmacist_peole_count02 = (TextView) ll_pharmacist02
					.findViewById(R.id.tv_pharmacist_peole_count02);
			mImageLoader.displayImage(pharmacist_list.get(1).get("head_portrait").toString().trim(),
					myCircleImageView02);
			tv_pharmacist_name02.setText(pharmacist_list.get(1).get("pharmacist_name").toString()
					.trim());
			tv_pharmacist_peole_count02.setText(pharmacist_list.get(1).get("advisory_count")
					.toString().trim());
			ll_pharmacist02.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DrugStoreDetailActivity.this,
							PharmacistDetailActivity.class);
					intent.putExtra("pharmacist_id", pharmacist_list.get(1).get("yp_pharmacist_id").toString().trim());
					startActivity(intent);
				}
			});
		}
		// Third slot, filled the same way from entry 2.
		if (pharmacist_list.size() > 2 && pharmacist_list.get(2) != null) {
			ll_pharmacist_list.getChildAt(2).setVisibility(View.VISIBLE);
			View view = ll_pharmacist_list.getChildAt(2);
			View ll_pharmacist03 = (View) view.findViewById(R.id.ll_pharmacist03);
			MyCircleImageView myCircleImageView03 = (MyCircleImageView) ll_pharmacist03
					.findViewById(R.id.profile_image03);
			TextView tv_pharmacist_name03 = (TextView) ll_pharmacist03
					.findViewById(R.id.tv_pharmacist_name03);
			TextView tv_pharmacist_peole_count03 = (TextView) ll_pharmacist03
					.findViewById(R.id.tv_pharmacist_peole_count03);
			mImageLoader.displayImage(pharmacist_list.get(2).get("head_portrait").toString().trim(),
					myCircleImageView03);
			tv_pharmacist_name03.setText(pharmacist_list.get(2).get("pharmacist_name").toString()
					.trim());
			tv_pharmacist_peole_count03.setText(pharmacist_list.get(2).get("advisory_count")
					.toString().trim());
			ll_pharmacist03.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DrugStoreDetailActivity.this,
							PharmacistDetailActivity.class);
					intent.putExtra("pharmacist_id", pharmacist_list.get(2).get("yp_pharmacist_id").toString().trim());
					startActivity(intent);
				}
			});
		}
		// Fourth slot, the last one; from entry 3.
		if (pharmacist_list.size() > 3 && pharmacist_list.get(3) != null) {
			ll_pharmacist_list.getChildAt(3).setVisibility(View.VISIBLE);
			View view = ll_pharmacist_list.getChildAt(3);
			View ll_pharmacist04 = (View) view.findViewById(R.id.ll_pharmacist04);
			MyCircleImageView myCircleImageView04 = (MyCircleImageView) ll_pharmacist04
					.findViewById(R.id.profile_image04);
			TextView tv_pharmacist_name04 = (TextView) ll_pharmacist04
					.findViewById(R.id.tv_pharmacist_name04);
			TextView tv_pharmacist_peole_count04 = (TextView) ll_pharmacist04
					.findViewById(R.id.tv_pharmacist_peole_count04);
			mImageLoader.displayImage(pharmacist_list.get(3).get("head_portrait").toString().trim(),
					myCircleImageView04);
			tv_pharmacist_name04.setText(pharmacist_list.get(3).get("pharmacist_name").toString()
					.trim());
			tv_pharmacist_peole_count04.setText(pharmacist_list.get(3).get("advisory_count")
					.toString().trim());
			ll_pharmacist04.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DrugStoreDetailActivity.this,
							PharmacistDetailActivity.class);
					intent.putExtra("pharmacist_id", pharmacist_list.get(3).get("yp_pharmacist_id").toString().trim());
					startActivity(intent);
				}
			});
		}

	}

	// 初始化一些控件
	private void initView() {
		// 标题背景
		View includeView = (View) this.findViewById(R.id.drug_store_title);
		// The title bar is an included layout, so its back button and title are looked up inside
		// that view.
		iv_back = (ImageView) includeView.findViewById(R.id.iv_back_public_title);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the "2" launch type reports a result; otherwise the screen just finishes.
				if("2".equals(vsun_type)){
					Intent intent=new Intent();
					intent.putExtra("type", "2");
					setResult(RESULT_OK,intent);
				}
				finish();
			}
		});
		tv_title = (TextView) includeView.findViewById(R.id.tv_back_public_title);
		tv_title.setText("药店详情");
		// 药店名称
		tv_drug_store_name = (TextView) findViewById(R.id.tv_drug_store_name);
		// 标题背景图
		iv_title_image = (ImageView) findViewById(R.id.iv_title_image);
		iv_store_logo = (ImageView) findViewById(R.id.iv_store_logo);
		tv_funs_count = (TextView) findViewById(R.id.tv_funs_count);
		rtb_store_rating = (RatingBar) findViewById(R.id.rtb_store_rating);
		tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);

		ll_attention = (LinearLayout) findViewById(R.id.ll_attention);
		tv_see_medicine = (TextView) findViewById(R.id.tv_see_medicine);
		// FlowLayout wraps the service rows onto new lines as they fill the width.
		gv_drug_store_service = (FlowLayout) findViewById(R.id.gv_drug_store_service);
		// 包含的控件
		View include_detail_more = (View) findViewById(R.id.activity_drug_store_more);
		// The address, phone, review and pharmacist rows live in a second included layout and are
		// looked up inside it.
		rl_drug_location = (RelativeLayout) include_detail_more.findViewById(R.id.rl_drug_location);
		tv_loction = (TextView) include_detail_more.findViewById(R.id.tv_loction);
		rl_drug_tel = (RelativeLayout) include_detail_more.findViewById(R.id.rl_drug_tel);
		tv_tel = (TextView) include_detail_more.findViewById(R.id.tv_tel);
		// 重点控件
		tv_comment_percen = (TextView) include_detail_more.findViewById(R.id.tv_comment_percen);
		tv_comment_people = (TextView) include_detail_more.findViewById(R.id.tv_comment_people);
		rl_comment_info = (RelativeLayout) include_detail_more.findViewById(R.id.rl_comment_info);
		rtb_drug_store_comment = (RatingBar) include_detail_more
				.findViewById(R.id.rtb_drug_store_comment);
		tv_comment_content = (TextView) include_detail_more.findViewById(R.id.tv_comment_content);
		tv_comment_user_name = (TextView) include_detail_more
				.findViewById(R.id.tv_comment_user_name);
		tv_comment_date = (TextView) include_detail_more.findViewById(R.id.tv_comment_date);
		rl_consultant_pharmacist = (RelativeLayout) include_detail_more
				.findViewById(R.id.rl_consultant_pharmacist);
		ll_pharmacist_list = (LinearLayout) include_detail_more.findViewById(R.id.ll_pharmacist_list);
		rl_people_comment = (RelativeLayout)include_detail_more.findViewById(R.id.rl_people_comment);

		tv_attention = (TextView) ll_attention.findViewById(R.id.tv_attention);
		iv_attention = (CheckBox) ll_attention.findViewById(R.id.iv_attention);

		// All of these route to this activity's onClick, which tells them apart by view id.
		rl_drug_tel.setOnClickListener(this);
		rl_consultant_pharmacist.setOnClickListener(this);
		rl_comment_info.setOnClickListener(this);
		ll_attention.setOnClickListener(this);
		tv_see_medicine.setOnClickListener(this);
		rl_drug_location.setOnClickListener(this);
		tv_see_medicine.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume放到电话监听中
		if (mPhoneReceiver == null) {
			mPhoneReceiver = new PhoneStatReceiver();
			IntentFilter intentFilter = new IntentFilter();
			// Listens for phone state changes and for outgoing calls.
			intentFilter.addAction("android.intent.action.PHONE_STATE");// 实现监听电话
			intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");// 监听拨出电话
			registerReceiver(mPhoneReceiver, intentFilter);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_attention:// 关注
			// Login is read again at tap time rather than from isLogin, so a login made after this
			// screen opened is honoured.
			if ("true".equals(FDSharedPreferencesUtil.get(this, "CalreTo", "loging"))) {
				GetAttentionData();
			} else {
				Intent intent = new Intent(DrugStoreDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_see_medicine:// 看药
			// Sets a shared static value before opening the drug screen.
			Constant.DRUG_TYPE = "1";
			Intent intent = new Intent(DrugStoreDetailActivity.this, VSunDrugActivity.class);
			// Does nothing until the details have loaded and carry a non-empty store id and name.
			if (drugstoreDetail != null
					&& !TextUtils.isEmpty(drugstoreDetail.get("yp_drugstore_id").toString().trim())
					&& !TextUtils.isEmpty(drugstoreDetail.get("name").toString().trim())) {
				intent.putExtra("drugstore_id", drugstoreDetail.get("yp_drugstore_id").toString()
						.trim());
				intent.putExtra("drugstore_name", drugstoreDetail.get("name").toString().trim());
				startActivity(intent);
			}

			break;
		case R.id.rl_drug_location:// 点击药店地址，请求跳转到路径规划页面
			gotoNavi();
			break;
		case R.id.rl_drug_tel:// 拔打电话
			if ("true".equals(FDSharedPreferencesUtil.get(this, "CalreTo", "loging"))) {
				if (drugstoreDetail != null) {
					// Stored in the static field before dialing, so it holds the id of the store
					// being called.
					drugStore_id = drugstoreDetail.get("yp_drugstore_id").toString().trim();
				}
				callPhone();
			} else {
				this.intent = new Intent(DrugStoreDetailActivity.this, LoginActivity.class);
				startActivity(this.intent);
			}
			break;
		case R.id.rl_comment_info:// 跳转到评论列表
			Intent intent2 = new Intent(DrugStoreDetailActivity.this, DrugStoreCommentActivity.class);
			// With no reviews, a toast is shown instead of opening the list.
			if(appraisal_list==null||appraisal_list.size()<=0){
				CommonUtils.showToast("暂无评论");
			}else if (drugstoreDetail != null
					&& !TextUtils.isEmpty(drugstoreDetail.get("yp_drugstore_id").toString().trim())) {
				intent2.putExtra("drugstore_id", drugstoreDetail.get("yp_drugstore_id").toString()
						.trim());
				startActivity(intent2);
			}
			break;
		case R.id.rl_consultant_pharmacist:// 进入执业药师列表
			Intent intent3 = new Intent(DrugStoreDetailActivity.this, PharmacistListActivity.class);
			// With no pharmacists, a toast is shown instead of opening the list.
			if (pharmacist_list==null||pharmacist_list.size()<=0) {
				CommonUtils.showToast("暂无药师");
			} else if (drugstoreDetail != null
					&& !TextUtils.isEmpty(drugstoreDetail.get("yp_drugstore_id").toString().trim())) {
				intent3.putExtra("drugstore_id", drugstoreDetail.get("yp_drugstore_id").toString()
						.trim());
				startActivity(intent3);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The user's position stays at -1 until the location listener gets a GPS or network fix.
	 */
	private double latitude = -1;
	private double longitude = -1;
	private double end_latitude = -1;
	private double end_longitude = -1;
	private String my_address = "";

	/**
	 * The first tap only starts the client; the fix then arrives in MyLocationListner, which calls
	 * startNavi. Taps while the client is already running go straight to startNavi with the last
	 * stored position, which is still -1 if no usable fix has come yet.
	 */
	private void gotoNavi() {
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		} else {
			startNavi();
		}
	}

	/**
	 * Errors show a toast and leave the stored position unchanged; only GPS or network fixes store
	 * the position and open the route screen, once per such fix delivered. Any other result type
	 * is ignored.
	 */
	public class MyLocationListner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location.getLocType() == BDLocation.TypeNetWorkException) {
				CommonUtils.showToast("请检查网络是否通畅");
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				CommonUtils.showToast("服务端网络定位失败");
			} else if (location.getLocType() == 62) {
				CommonUtils.showToast("无法获取有效定位");
			} else if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				my_address = location.getAddrStr();
				startNavi();
			}
		}

	}

	/**
	 * 百度地图的导航过程
	 */
	public void startNavi() {
		// Each coordinate goes as text through string concatenation, so an unset value arrives as
		// "-1.0".
		Intent intent = new Intent(this, RouteplanActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("latitude", latitude + "");
		bundle.putString("longitude", longitude + "");
		bundle.putString("end_longitude", end_longitude + "");
		bundle.putString("end_latitude", end_latitude + "");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 拨打电话
	 */
	private void callPhone() {
		// Skips the call when the details are not loaded or the phone value equals the text
		// "null". ACTION_CALL dials directly and needs the CALL_PHONE permission.
		if (drugstoreDetail != null && !"null".equals(drugstoreDetail.get("tel"))) {
			String tel = drugstoreDetail.get("tel").toString().trim();
			Intent phone = new Intent();
			// 设置拨打电话方式和要拨打的电话号码
			phone.setAction(Intent.ACTION_CALL);
			phone.setData(Uri.parse("tel:" + tel));
			// Set before startActivity so the onStop that follows keeps the phone receiver
			// registered.
			isCallOutForDrugStore = true;
			startActivity(phone);
		}
	}

	/**
	 * 发送药店加入关注列表请求
	 */
	private void GetAttentionData() {
		// 参数{client_key,device_id,token,user_id,common_id,type:3=>药店关注,
		// attention_type:0=>取消关注 1=>关注}
		String[] keys = new String[] { "client_key", "device_id", "token", "user_id", "common_id",
				"type", "attention_type" };
		// The request carries the device UUID and the app-wide token, plus the user id, alongside
		// the store id.
		String device_id = FDOtherUtil.getUUID(this);
		String tokens = "";
		tokens = BaseApplication.tokens;
		// Returns before reading any store field when the details have not loaded, so no request
		// is sent.
		if (drugstoreDetail == null) {
			return;
		}
		String common_id = drugstoreDetail.get("yp_drugstore_id").toString().trim();
		String user_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
		String attention_type;// 0取消关注，1是关注
		// Asks for the opposite of the current state: checked sends "0" (unfollow), unchecked
		// sends "1" (follow). The checkbox itself is not changed until the reply arrives.
		if (iv_attention.isChecked()) {
			attention_type = "0";
		} else {
			attention_type = "1";
		}
		String[] values = new String[] { "CLIENT_KEY_PLACEHOLDER", device_id, tokens, user_id, common_id, "3",
				attention_type };
		NetManagement.getNetManagement(this).getJson(loadAttentionHandler,
				keys, values, Interfaces.setAttentionDrugstoreOrPharmacist, null);
	}

	/**
	 * On success it flips the checkbox and label; since the request asked for the opposite of the
	 * checked state, unchecked here means a follow succeeded. A failed state leaves the display as
	 * it was.
	 */
	private final Handler loadAttentionHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				Log.i("test", map.toString());
				if ("10001".equals(map.get("state").toString().trim())) {
					if (!iv_attention.isChecked()) {
						CommonUtils.showToast("关注成功");
						tv_attention.setText("已关注");
						iv_attention.setChecked(true);
					} else {
						CommonUtils.showToast("取消关注成功");
						tv_attention.setText("关注");
						iv_attention.setChecked(false);
					}
				}

				break;
			}
		}
	};

	/**
	 * Unregisters the receiver unless a call placed from this screen is out; in that case it stays
	 * registered through the call.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!isCallOutForDrugStore) {
			unregisterReceiver(mPhoneReceiver);
			mPhoneReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		mLocationClient.stop();
		activityList.remove(this);
		BaseApplication.aList.remove(this);
	}
}

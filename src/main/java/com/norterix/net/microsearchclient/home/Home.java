package com.norterix.net.microsearchclient.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.Debug;
import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDNetUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.calreto.vsunshop.SearchProjectActivity;
import com.calreto.tools.BitmapUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.Faq;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.StateActivity;
import com.norterix.net.microsearchclient.TeamActivity;
import com.norterix.net.microsearchclient.adapter.GalleryAdapter;
import com.norterix.net.microsearchclient.adapter.PraiseHospitalAdapter;
import com.norterix.net.microsearchclient.adapter.StarDoctorAdapter;
import com.norterix.net.microsearchclient.adapter.StarDoctorBottomAdapter;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.ChatDBUtil;
import com.norterix.net.microsearchclient.findanswer.AnswerActivity;
import com.norterix.net.microsearchclient.findanswer.OldAnswerList;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.finddoctor.FindDoctorMainActivity;
import com.norterix.net.microsearchclient.friends.MainFriendsActivity;
import com.norterix.net.microsearchclient.hospital.HospitalActivity;
import com.norterix.net.microsearchclient.hospital.HospitalDetailActivity;
import com.norterix.net.microsearchclient.hospital.project.Attention;
import com.norterix.net.microsearchclient.hospital.project.Collect;
import com.norterix.net.microsearchclient.hospital.project.Indent;
import com.norterix.net.microsearchclient.personalcenter.AboutVsunActivity;
import com.norterix.net.microsearchclient.personalcenter.AppointmentDocctorActivity;
import com.norterix.net.microsearchclient.personalcenter.AttentionDoctorActivity;
import com.norterix.net.microsearchclient.personalcenter.ConsultDoctorActivity;
import com.norterix.net.microsearchclient.personalcenter.ElectronReportActivity;
import com.norterix.net.microsearchclient.personalcenter.MsgActivity;
import com.norterix.net.microsearchclient.personalcenter.MyInforActivity;
import com.norterix.net.microsearchclient.personalcenter.TreatDoctorActivity;
import com.norterix.net.microsearchclient.personalcenter.UserAskListActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.service.FloatService;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.BActivity;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.util.UpdateManager;
import com.norterix.net.microsearchclient.view.XGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
@SuppressLint("HandlerLeak")
public class Home extends BActivity implements OnClickListener,
		OnItemClickListener {

	public static Home _this;

	ImageView show_btn;
	TextView show_tv;
	RelativeLayout show_ll;

	ImageView iv_close;
	TextView tv_float;
	Button btn_float;
	LinearLayout ly_float;
	LinearLayout ll_float_items;
	RelativeLayout rl_every_first;

	private DrawerLayout drawerLayout;
	RelativeLayout ll1;// 左边布局：侧滑菜单包含的布局
	private ImageView iv_finddoctor, iv_findhospital, iv_findanswer,
			iv_question;
	RelativeLayout iv4;
	Button btn_vsun_friend;// 微朋友

	ImageView imageView;// 头像
	private ImageView iv_findfavorable;
	NetManagement mNetManagement;
	String member_id;
	String token;
	int countRefer;
	int countMessage;
	Dialog dialogno;
	int number;
	TextView mTvCountMessage, mTvCountRefer;
	ImageView back_btn1, back_btn2, back_btn3;
	RelativeLayout center_my_collect, center_my_indent, center_my_attention;
	RelativeLayout my_zx, my_xx, my_yy, my_doc, my_question, my_report, my_pp,
			rl_about, rl_treat_doctor, rl_attention_doctor;

	TextView name_persion, tell_num_persion, registlogin_tooth,
			registlogin_state, registlogin_weixun, koubei_title_tv, textView,
			tv_isask_count, tv_mydoc_rednum;
	RelativeLayout exit_login;
	Intent i;
	String message;
	ChatDBUtil chatDBUtil;
	RelativeLayout star_doctor_ll;// 明星医生布局
	LinearLayout ll_my_doctor;// 我的医生
	FDImageLoader fdImageLoader;
	UpdateManager updateManager;
	String question_id;
	String msg = "";

	MessageReceiver messageReceiver;// 推送广播

	/** 下载完成后安装更新包 */
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the completion broadcast whose id matches the update download triggers
			// installation. Other downloads finishing on the device are ignored.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			if (updateManager.downloadId == id) {
				updateManager.installApk();
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("br_action_update");
		filter.addAction("action_new_answer");
		filter.addAction("action_doc_new_answer");
		registerReceiver(messageReceiver, filter);
	}

	/** 注销推送广播 */
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(messageReceiver);
		// 隐藏悬浮层并启动悬浮窗服务
		getFloatView(false);
	}

	/** 退出二次确定 */
	private boolean isBack = false;

	public void delay() {
		// The flag clears 2 s after the first Back press. A second press inside that window
		// finishes the activity.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					Thread.sleep(2000);
					isBack = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 2次点击退出程序 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				// The first Back press, with no repeat, only hides the float layer and arms the
				// exit flag. Returning true consumes the event so the activity stays open.
				if (!isBack) {
					getFloatView(false);
					FDToastUtil.show(this, "再按一次返回键退出应用");
					delay();
					isBack = true;
					return true;
				}
				// On the second press the activity is finished, and the event still goes to super.
				this.finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_new);

		page = FDSharedPreferencesUtil.get(this, "CalreTo", "pp");
		SCREEN_WIDTH = PixelUtil.screen_width_px(this);
		SCREEN_HIGHT = PixelUtil.screen_high_px(this);

		// All view setup is skipped when screen size reads as zero. Later code that uses these
		// views assumes this branch ran.
		if (SCREEN_WIDTH != 0 && SCREEN_HIGHT != 0) {
			ll_float_items = (LinearLayout) findViewById(R.id.ll_float_items);
			// An empty listener makes the panel take clicks, so taps do not fall through to views
			// beneath it.
			ll_float_items.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			ly_float = (LinearLayout) findViewById(R.id.ly_float);
			tv_float = (TextView) findViewById(R.id.tv_float);
			rl_every_first = (RelativeLayout) findViewById(R.id.rl_every_first);
			rl_every_first.setOnClickListener(this);
			rl_every_first.setVisibility(View.GONE);
			btn_float = (Button) findViewById(R.id.btn_float);
			btn_float.setOnClickListener(this);
			tv_float.setOnClickListener(this);
			ly_float.setVisibility(View.GONE);

			iv_close = (ImageView) findViewById(R.id.iv_close);
			iv_close.setOnClickListener(this);

			// 抽屉主页
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			// 获取抽屉侧滑菜单布局：侧滑菜单
			ll1 = (RelativeLayout) findViewById(R.id.ll1);
			DrawerLayout.LayoutParams rl = (DrawerLayout.LayoutParams) ll1
					.getLayoutParams();
			// The drawer panel is sized to three quarters of the screen width. For example, 1080
			// px gives 810 px.
			rl.width = SCREEN_WIDTH * 3 / 4;
			drawerLayout.setDrawerListener(new DrawerListener() {
				@Override
				public void onDrawerStateChanged(int newState) {
				}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					// Any drawer movement dismisses the department overlay, so the two never show
					// together.
					if (isVisibilityFloatView()) {
						getFloatView(false);
					}
				}

				@Override
				public void onDrawerOpened(View drawerView) {
				}

				@Override
				public void onDrawerClosed(View drawerView) {
				}
			});
			ll1.setLayoutParams(rl);
			// An empty listener makes the drawer panel take clicks, so taps do not reach the page
			// behind it.
			ll1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			updateManager = new UpdateManager(Home.this);
			updateManager.checkUpdateInfo();
			_this = this;
			device_id = FDOtherUtil.getUUID(Home.this); // 获得UUID
			// 关联控件
			iv_question = (ImageView) findViewById(R.id.iv_question);
			iv_finddoctor = (ImageView) findViewById(R.id.iv_finddoctor);
			iv_findhospital = (ImageView) findViewById(R.id.iv_findhospital);
			iv_findanswer = (ImageView) findViewById(R.id.iv_findanswer);
			iv_findanswer.setOnClickListener(this);
			iv4 = (RelativeLayout) findViewById(R.id.vsun_center);
			// 设置监听
			iv_question.setOnClickListener(this);
			iv_finddoctor.setOnClickListener(this);
			iv_findhospital.setOnClickListener(this);
			iv4.setOnClickListener(this);

			if (FDNetUtil.isConn(this)) {
				// 判断是否网络连接正常
				initView();
				// A non-empty "pp" preference means a department was already chosen on an earlier
				// launch. In that case the per-launch prompt is shown instead of the department
				// chooser.
				if (page != null && !"".equals(page)) {
					// 如果不是第一次登陆，不显示选择科室的弹出框
					getFloatEverryTime(true);
				} else {
					// 第一次登陆弹框
					firstDialog();
				}
			} else {
				FDToastUtil.show(this, "未连接到网络");
				initView();
			}
			firstPageData();
			firstPageStarData();
			getImgLoadData(); // 轮播图
			// Starts the page at the top, where the department overlay and banner are.
			sc.scrollTo(0, 0);
			init();
			getInfor();
			// A 5 s repeating timer drives the banner auto-scroll through the task and handler
			// below.
			timer = new Timer();
			timer.schedule(task, 5000, 5000);
		}
	}

	String page;
	private Timer timer;

	public void init() {

		fdImageLoader = FDImageLoader.getInstance(this);
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setImageUpperLimitPix(1000);// 设置自动裁剪图片的最大尺寸

		item_id = FDSharedPreferencesUtil.get(this, "CalreTo",
				"items_id");
		tv_isask_count = (TextView) findViewById(R.id.tv_isask_count);
		name_persion = (TextView) findViewById(R.id.name_personal);
		tell_num_persion = (TextView) findViewById(R.id.tell_num_personal);
		textView = (TextView) findViewById(R.id.center_common);
		mTvCountRefer = (TextView) findViewById(R.id.tv_refer_count);
		tv_mydoc_rednum = (TextView) findViewById(R.id.tv_mydoc_rednum);
		mTvCountMessage = (TextView) findViewById(R.id.tv_message_count);

		registlogin_state = (TextView) findViewById(R.id.center_state);
		registlogin_tooth = (TextView) findViewById(R.id.center_tooth);
		registlogin_weixun = (TextView) findViewById(R.id.center_weixun);

		my_zx = (RelativeLayout) findViewById(R.id.center_my_zx);
		my_xx = (RelativeLayout) findViewById(R.id.center_my_xx);
		my_yy = (RelativeLayout) findViewById(R.id.center_my_yy);
		rl_attention_doctor = (RelativeLayout) findViewById(R.id.rl_attention_doctor);
		rl_attention_doctor.setOnClickListener(this);
		ll_my_doctor = (LinearLayout) findViewById(R.id.ll_my_doctor);
		ll_my_doctor.setVisibility(View.GONE);
		my_doc = (RelativeLayout) findViewById(R.id.my_doc);
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) my_doc
				.getLayoutParams();
		// The "my doctor" row uses the same three-quarter width as the drawer.
		ll.width = SCREEN_WIDTH * 3 / 4;
		my_doc.setLayoutParams(ll);
		LinearLayout.LayoutParams ll2 = (LinearLayout.LayoutParams) my_zx
				.getLayoutParams();
		ll2.width = SCREEN_WIDTH * 3 / 4;
		my_zx.setLayoutParams(ll2);

		my_question = (RelativeLayout) findViewById(R.id.center_my_zz);
		my_report = (RelativeLayout) findViewById(R.id.center_my_report);
		my_pp = (RelativeLayout) findViewById(R.id.center_my_peoper);
		center_my_attention = (RelativeLayout) findViewById(R.id.center_my_attention);
		center_my_collect = (RelativeLayout) findViewById(R.id.center_my_collect);
		center_my_indent = (RelativeLayout) findViewById(R.id.center_my_indent);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		rl_treat_doctor = (RelativeLayout) findViewById(R.id.rl_treat_doctor);
		rl_treat_doctor.setOnClickListener(this);
		my_doc.setOnClickListener(this);
		my_zx.setOnClickListener(this);
		my_xx.setOnClickListener(this);
		my_yy.setOnClickListener(this);
		my_pp.setOnClickListener(this);
		my_question.setOnClickListener(this);
		my_report.setOnClickListener(this);
		center_my_attention.setOnClickListener(this);
		center_my_collect.setOnClickListener(this);
		center_my_indent.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		registlogin_weixun.setOnClickListener(this);
		registlogin_tooth.setOnClickListener(this);
		registlogin_state.setOnClickListener(this);
		textView.setOnClickListener(this);
		exit_login = (RelativeLayout) findViewById(R.id.exit_login);
		exit_login.setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(this);

	}

	String top_path = "";

	/**
	 * Loads the avatar, nickname, phone and member id saved at login into the drawer header.
	 */
	public void getInfor() {
		top_path = FDSharedPreferencesUtil.get(this, "CalreTo",
				"member_head_thumbnail");
		fdImageLoader.displayImage(top_path, imageView);
		fdImageLoader.clearFileCache();
		name_persion.setText(FDSharedPreferencesUtil.get(this,
				"CalreTo", "member_nicknames"));
		tell_num_persion.setText(FDSharedPreferencesUtil.get(this,
				"CalreTo", "input_num"));
		member_id = FDSharedPreferencesUtil.get(this, "CalreTo",
				"member_ids");
	}

	/**
	 * Starts the floating-window service. It is used after the prompt layer is dismissed.
	 */
	public void funClick() {
		Intent intent = new Intent(this, FloatService.class);
		startService(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销Download广播
		unregisterReceiver(updateReceiver);
		if (timer != null) {
			timer.cancel();
		}
	}

	int pg;
	String count_per_page;
	int limit_begin;
	String client_key;
	String device_id;

	@Override
	protected void onResume() {
		super.onResume();
		// 注册Download广播
		registerReceiver(updateReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		// 获取咨询条数
		String c = FDSharedPreferencesUtil.get(this, "CalreTo",
				Constant.ADVICE_COUNT_DOC
						+ FDSharedPreferencesUtil.get(this, "CalreTo",
								"member_ids")).toString().trim();
		if (c != null && !"".equals(c)) {
			countRefer = Integer.parseInt(c);
		}

		// 获取未读消息数
		String phone = FDSharedPreferencesUtil.get(this, "CalreTo",
				"input_num");
		try {
			String unread_count = FDSharedPreferencesUtil
					.get(this, phone + "_unread_msg", "unread_count").toString()
					.trim();
			// A missing count is read as 0. A non-numeric value is caught below and leaves
			// countMessage as it was.
			if (unread_count == null || "".equals(unread_count)) {
				unread_count = "0";
			}
			countMessage = Integer.parseInt(unread_count);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A positive consult count shows both the drawer badge and the "my doctor" badge.
		if (countRefer > 0) {
			mTvCountRefer.setVisibility(View.VISIBLE);
			tv_mydoc_rednum.setVisibility(View.VISIBLE);
		} else {
			mTvCountRefer.setVisibility(View.GONE);
			tv_mydoc_rednum.setVisibility(View.GONE);
		}

		if (countMessage > 0) {
			mTvCountMessage.setVisibility(View.VISIBLE);
		} else {
			mTvCountMessage.setVisibility(View.GONE);
		}

		// Resetting the counter before each request keeps the reply flag from growing across
		// resumes, since the handler only increments it.
		red_count = 0;
		getRedLoadData(null);
	}

	// 请求回复列表，用于显示小红点
	public void getRedLoadData(String str) {
		mNetManagement = NetManagement.getNetManagement(this);
		String[] keys = { "client_key", "device_id", "token", "member_id",
				"page", "count_per_page", "limit_begin" };
		getData();
		String[] values = { client_key, device_id, token, member_id, pg + "",
				count_per_page + "", limit_begin + "" };
		mNetManagement.getJson(dataHandler, keys, values,
				Interfaces.check_reply_list, null);
	}

	/** 获取参数以便网络请求 */
	private void getData() {
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(Home.this); // 获得UUID
		token = FDSharedPreferencesUtil.get(Home.this, "CalreTo",
				"tokens");
		member_id = FDSharedPreferencesUtil.get(Home.this, "CalreTo",
				"member_ids");
		count_per_page = "1000";// 每页条数
		// Converts the page index into a row offset. With pg = 2 and 1000 rows per page,
		// limit_begin = 2000.
		limit_begin = pg * Integer.parseInt(count_per_page);
	}

	int red_count = 0;
	private final Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				String state = result.get("state").toString();
				ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) result
						.get("check_reply_list");
				if (data_list == null || data_list.isEmpty()
						|| "".equals(state)) {

				} else {
					// "10001" is the success code. The contains test excludes "-10001" explicitly,
					// because that string also contains "10001".
					if (state.contains("10001")
							&& !state.contains("-10001")) {
						// 有一条未读即显示小红点
						for (int i = 0; i < data_list.size(); i++) {
							String red_num = DataUtils
									.getString(data_list.get(i), "is_read")
									.toString().trim();
							if ("0".equals(red_num)) {
								red_count++;
								break;
							}
						}
						if (red_count > 0) {
							tv_isask_count.setVisibility(View.VISIBLE);
						} else {
							tv_isask_count.setVisibility(View.GONE);
						}
						// 未读条数 总数
						int num = red_count + getConsultNumber()
								+ getCountMessage();
						if (num > 0) {
							tv_num.setVisibility(View.VISIBLE);
						} else {
							tv_num.setVisibility(View.GONE);
						}

					} else if (state.equals("-10001")) {
						Log.d("ww", "参数不完整");
					} else if (state.equals("-10002")) {
						FDToastUtil.show(Home.this, R.string.relogin);
						startActivity(new Intent(Home.this, LoginActivity.class));
						finish();
					} else if (state.equals("-10003")) {
						Log.d("ww", "系统错误，请稍后重试！");
					}
				}
				break;
			}
		}
	};

	// 咨询数量
	private int getConsultNumber() {
		chatDBUtil = ChatDBUtil.getInstance(this);
		String c = FDSharedPreferencesUtil.get(this, "CalreTo",
				Constant.ADVICE_COUNT_DOC
						+ FDSharedPreferencesUtil.get(this, "CalreTo",
								"member_ids")).toString().trim();
		if (c != null && !"".equals(c)) {
			consulCountRefer = Integer.parseInt(c);
		} else {
			consulCountRefer = 0;
		}
		return consulCountRefer;
	}

	int consulCountRefer;

	// 消息数量
	private int getCountMessage() {
		String phone = FDSharedPreferencesUtil.get(this, "CalreTo",
				"input_num");
		String strNum = FDSharedPreferencesUtil.get(this, phone
				+ "_unread_msg", "unread_count");
		if (strNum != null && !"".equals(strNum)) {
			countMessage = Integer.parseInt(strNum);
		} else {
			countMessage = 0;
		}
		if (countMessage < 0) {
			countMessage = 0;
		}
		return countMessage;
	}

	/**
	 * 通过Gallery控件滚动广告图片
	 */
	private Gallery mGallery;
	private StarDoctorBottomAdapter stardoctorbottomadapter;
	private StarDoctorAdapter starDoctorAdapter;
	private PraiseHospitalAdapter praiseHospitalAdapter;
	private GalleryAdapter mGalleryAdapter;
	private final ArrayList<HashMap<String, Object>> starHospitalDataList = new ArrayList<HashMap<String, Object>>();
	private XGridView starHospital_gv;
	private final ArrayList<HashMap<String, Object>> imgDataList = new ArrayList<HashMap<String, Object>>();
	private final ArrayList<HashMap<String, Object>> starDoctorDataList = new ArrayList<HashMap<String, Object>>();
	private final ArrayList<HashMap<String, Object>> starDoctorDataListTop = new ArrayList<HashMap<String, Object>>();
	private final ArrayList<HashMap<String, Object>> starDoctorDataListBottom = new ArrayList<HashMap<String, Object>>();
	String items_id = "0";
	private XGridView starDoctorGV;
	private XGridView first_star_doctor_gv_bottom;
	TextView tv_num;
	private int SCREEN_WIDTH;
	private int SCREEN_HIGHT;
	Button item_btn1, item_btn2, item_btn3, item_btn4, item_btn5, item_btn6,
			item_btn7, item_btn8, item_btn9, item_btn10, item_btn11, item_btn12,
			item_btn13, item_btn14, item_btn15;
	int num = 0;
	RelativeLayout first_star_ll;
	TextView starDoctorTitle; // 明星医生标题

	Dialog dialogFirst;

	// 获取宽度像素
	public int drivceWidth = 0;

	// 获取高度像素
	public int drivceHeight = 0;
	String item_id;
	private ScrollView sc;

	/**
	 * Reads the display size in pixels into drivceWidth and drivceHeight.
	 */
	public void getWidthHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		drivceWidth = dm.widthPixels;
		drivceHeight = dm.heightPixels;
	}

	public void initView() {
		sc = (ScrollView) findViewById(R.id.sc);
		// 微朋友按钮
		btn_vsun_friend = (Button) findViewById(R.id.btn_vsun_friend);
		btn_vsun_friend.setOnClickListener(this);
		btn_vsun_friend.setBackgroundDrawable(BitmapUtil.newSelector(this,
				btn_vsun_friend.getBackground()));
		String item = FDSharedPreferencesUtil.get(this, "CalreTo",
				"items_id");
		if (item == null || item.equals("")) {
			item = "0";
		}

		starDoctorTitle = (TextView) findViewById(R.id.star_doctor_tv);
		star_doctor_ll = (RelativeLayout) findViewById(R.id.star_doctor_ll);
		iv_findfavorable = (ImageView) findViewById(R.id.iv_findfavorable);
		iv_findfavorable.setOnClickListener(this);

		starDoctorAdapter = new StarDoctorAdapter(Home.this,
				starDoctorDataListTop, SCREEN_WIDTH);
		stardoctorbottomadapter = new StarDoctorBottomAdapter(Home.this,
				starDoctorDataListBottom, SCREEN_WIDTH);
		praiseHospitalAdapter = new PraiseHospitalAdapter(Home.this,
				starHospitalDataList);
		starDoctorGV = (XGridView) findViewById(R.id.first_star_doctor_gv);
		first_star_doctor_gv_bottom = (XGridView) findViewById(R.id.first_star_doctor_gv_bottom);
		tv_num = (TextView) findViewById(R.id.tv_num);
		first_star_ll = (RelativeLayout) findViewById(R.id.first_star_ll);
		koubei_title_tv = (TextView) findViewById(R.id.koubei_title_tv);
		back_btn1 = (ImageView) findViewById(R.id.btn1);
		back_btn2 = (ImageView) findViewById(R.id.btn2);
		back_btn3 = (ImageView) findViewById(R.id.btn3);

		first_star_doctor_gv_bottom.setAdapter(stardoctorbottomadapter);
		starDoctorGV.setAdapter(starDoctorAdapter);

		starDoctorGV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String doc_id = DataUtils
						.getString(starDoctorDataListTop.get(position),
								"doc_id").toString().trim();
				// A department must be chosen ("0" means none) before any doctor cell opens.
				if (items_id.equals("0")) {
					Toast.makeText(Home.this, "请您先选择科室",
							Toast.LENGTH_SHORT).show();
				} else {
					// Placeholder padding cells have doc_id "0" and do nothing when clicked.
					if (!"0".equals(doc_id)) {
						// SD卡是否有效
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							// 判断登录状态
							if ("true".equals(FDSharedPreferencesUtil.get(
									Home.this, "CalreTo", "loging"))) {
								Intent intent = new Intent(Home.this,
										DoctorInformationActivity.class);
								intent.putExtra("detail",
										AppDataUtil
												.loadDetail(starDoctorDataListTop
														.get(position)));
								startActivity(intent);
							} else {
								Intent intent = new Intent(Home.this,
										LoginActivity.class);
								startActivity(intent);
								// 关闭当前页面
								Home.this.finish();
							}
						} else {
							FDToastUtil.show(Home.this, "您的SDCard无效");
						}
					}
				}
			}
		});
		first_star_doctor_gv_bottom
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String doc_id = DataUtils
								.getString(
										starDoctorDataListBottom.get(position),
										"doc_id").toString().trim();
						if (items_id.equals("0")) {
							Toast.makeText(Home.this, "请您先选择科室",
									Toast.LENGTH_SHORT).show();
						} else {
							if (!"0".equals(doc_id)) {
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									// 判断登录状态
									if ("true".equals(FDSharedPreferencesUtil
											.get(Home.this, "CalreTo",
													"loging"))) {
										Intent intent = new Intent(Home.this,
												DoctorInformationActivity.class);
										intent.putExtra(
												"detail",
												AppDataUtil
														.loadDetail(starDoctorDataListBottom
																.get(position)));
										startActivity(intent);
									} else {
										Intent intent = new Intent(Home.this,
												LoginActivity.class);
										startActivity(intent);
										// 关闭当前页面
										Home.this.finish();
									}
								} else {
									FDToastUtil.show(Home.this, "您的SDCard无效");
								}
							}
						}
					}
				});
		starHospital_gv = (XGridView) findViewById(R.id.first_str_show);

		starHospital_gv.setAdapter(praiseHospitalAdapter);

		starHospital_gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String idString = DataUtils
						.getString(starHospitalDataList.get(position),
								"hospital_id").toString().trim();
				if (items_id.equals("0")) {
					Toast.makeText(Home.this, "请您先选择科室",
							Toast.LENGTH_SHORT).show();
				} else {
					// Placeholder hospitals, with hospital_id "0", do nothing when clicked.
					if (!"0".equals(idString)) {
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							// 判断登录状态
							if ("true".equals(FDSharedPreferencesUtil.get(
									Home.this, "CalreTo", "loging"))) {
								Intent intents = new Intent(Home.this,
										HospitalDetailActivity.class);
								intents.putExtra(
										"hospital_id",
										DataUtils.getString(
												starHospitalDataList
														.get(position),
												"hospital_id"));
								startActivity(intents);
							} else {
								Intent intent = new Intent(Home.this,
										LoginActivity.class);
								startActivity(intent);
								// 关闭当前页面
								Home.this.finish();
							}
						} else {
							FDToastUtil.show(Home.this, "您的SDCard无效");
						}
					}
				}
			}
		});
		getWidthHeight();
		mGallery = (Gallery) findViewById(R.id.gl_adimg);
		mGallery.setOnItemClickListener(this);
		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int positon, long id) {
				try {
					// The indicator dot is chosen by position modulo the image count, so positions
					// keep cycling dots 1..3 as the Gallery advances. An empty list makes the
					// modulo throw, and the catch below swallows that exception.
					if (positon % imgDataList.size() == 0) {
						back_btn1.setImageResource(R.drawable.green_btn);
						back_btn2.setImageResource(R.drawable.white_btn);
						back_btn3.setImageResource(R.drawable.white_btn);
					}
					if (positon % imgDataList.size() == 1) {
						back_btn1.setImageResource(R.drawable.white_btn);
						back_btn2.setImageResource(R.drawable.green_btn);
						back_btn3.setImageResource(R.drawable.white_btn);
					}
					if (positon % imgDataList.size() == 2) {
						back_btn1.setImageResource(R.drawable.white_btn);
						back_btn2.setImageResource(R.drawable.white_btn);
						back_btn3.setImageResource(R.drawable.green_btn);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		show_btn = (ImageView) findViewById(R.id.show_btn);
		show_ll = (RelativeLayout) findViewById(R.id.show_ll);
		show_tv = (TextView) findViewById(R.id.show_tv);
		show_btn.setOnClickListener(this);
		show_ll.setOnClickListener(this);
		show_tv.setOnClickListener(this);
		// Maps the stored department id to its label. Id "100" is the general department, matching
		// item15 in onClick.
		if (!"0".equals(item) || item != null) {
			items_id = item;
			if (items_id.equals("1")) {
				show_tv.setText(" 口腔科");
			}
			if (items_id.equals("2")) {
				show_tv.setText(" 骨科");
			} else if (items_id.equals("3")) {
				show_tv.setText(" 整形科");
			} else if (items_id.equals("4")) {
				show_tv.setText(" 妇产科");
			} else if (items_id.equals("5")) {
				show_tv.setText(" 男科");
			} else if (items_id.equals("6")) {
				show_tv.setText(" 眼科");
			} else if (items_id.equals("7")) {
				show_tv.setText(" 耳鼻喉");
			} else if (items_id.equals("8")) {
				show_tv.setText(" 皮肤科");
			} else if (items_id.equals("9")) {
				show_tv.setText(" 小儿科");
			} else if (items_id.equals("10")) {
				show_tv.setText(" 肝病科");
			} else if (items_id.equals("11")) {
				show_tv.setText("肛肠科");
			} else if (items_id.equals("12")) {
				show_tv.setText(" 结石科");
			} else if (items_id.equals("13")) {
				show_tv.setText(" 精神科");
			} else if (items_id.equals("14")) {
				show_tv.setText(" 糖尿病");
			} else if (items_id.equals("100")) {
				show_tv.setText(" 全科");
			}
		}

	}

	/**
	 * Handles a login response. type selects which message is shown for codes -10003 and -10004.
	 * On success it saves the member profile and token, then reloads the home page lists.
	 */
	private class LoginHandler extends Handler {
		int type;

		public LoginHandler(int type) {
			this.type = type;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case 2002:
				// Any state other than "10001" goes straight to the login screen. The later error
				// branches are therefore reached only through this path.
				if (!"10001".equals(res.get("state"))) {
					Intent intent = new Intent();
					intent.setClass(Home.this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				if ("10001".equals(res.get("state"))) {
					HashMap<String, Object> hashMap = (HashMap<String, Object>) res
							.get("member_info");
					// Values are saved with + "", so a missing field is stored as the text "null"
					// rather than failing.
					FDSharedPreferencesUtil.save(Home.this,
							"CalreTo", "sex", hashMap.get("sex") + "");// 性别
					FDSharedPreferencesUtil.save(Home.this,
							"CalreTo", "birthday",
							hashMap.get("birthday") + "");// 生日
					FDSharedPreferencesUtil.save(Home.this,
							"CalreTo", "area_id",
							hashMap.get("area_id") + "");// 地区ID
					FDSharedPreferencesUtil.save(Home.this,
							"CalreTo", "member_head_thumbnail",
							hashMap.get("member_head_thumbnail") + "");// 头像
					FDSharedPreferencesUtil.save(Home.this,
							"CalreTo", "member_nicknames",
							hashMap.get("member_nickname") + "");// 用户昵称
					FDSharedPreferencesUtil.save(Home.this,
							"CalreTo", "member_ids",
							hashMap.get("member_id") + "");// 用户ID
					FDSharedPreferencesUtil.save(Home.this,
							"CalreTo", "tokens",
							res.get("token") + "");// Token
					FDSharedPreferencesUtil.save(Home.this,
							"CalreTo", "loging", "true"); // 登陆后状态
					member_id = hashMap.get("member_id").toString().trim();
					token = res.get("token").toString().trim();
					firstPageData();
					firstPageStarData();
					getImgLoadData(); // 轮播图
				} else if ("-10001".equals(res.get("state"))) {
					i = new Intent(Home.this, LoginActivity.class);
					i.putExtra("log", "true");
					startActivity(i);
				} else if ("-10002".equals(res.get("state"))) {
					FDToastUtil.show(Home.this, R.string.relogin);
					i = new Intent(Home.this, LoginActivity.class);
					i.putExtra("log", "true");
					startActivity(i);
					finish();
				} else if ("-10003".equals(res.get("state"))) {
					if (type == 0) {
						FDToastUtil.show(Home.this, "手机号不存在");
					} else {
						FDToastUtil.show(Home.this, "密码错误");
					}
					i = new Intent(Home.this, LoginActivity.class);
					i.putExtra("log", "true");
					startActivity(i);
					finish();
				} else if ("-10004".equals(res.get("state"))) {
					if (type == 0) {
						FDToastUtil.show(Home.this, "密码错误");
					} else {
						FDToastUtil.show(Home.this, R.string.server_error);
					}
					i = new Intent(Home.this, LoginActivity.class);
					i.putExtra("log", "true");
					startActivity(i);
					finish();
				} else if ("-10005".equals(res.get("state"))) {
					FDToastUtil.show(Home.this, R.string.server_error);
					i = new Intent(Home.this, LoginActivity.class);
					i.putExtra("log", "true");
					startActivity(i);
					finish();
				}
				break;
			}

		}
	}

	/**
	 * 获取轮播广告图片列表
	 */
	public void getImgLoadData() {
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"subject_id" };
		// Refreshes device id, token and member id from preferences before building the request,
		// so the call uses the latest login.
		getLoadData();
		// items_id is sent as subject_id. The banner list is therefore per department and is
		// fetched again after each choice in saveItemInfo.
		String[] values = { "YOUR_CLIENT_KEY", device_id, token, member_id,
				items_id + "" };
		NetManagement mNetManagement1 = NetManagement
				.getNetManagement(Home.this);
		mNetManagement1.setConnectionTime(10000);
		mNetManagement1.getString(imgDataHandler, keys, values,
				Interfaces.HOSPITAL_AD, null);
	}

	private final Handler imgDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:

				FDJsonUtil fdJsonUtil = new FDJsonUtil();
				ArrayList<HashMap<String, Object>> arrayList = null;
				HashMap<String, Object> res = null;
				try {
					res = (HashMap<String, Object>) fdJsonUtil
							.parseJson(msg.obj.toString());
					arrayList = (ArrayList<HashMap<String, Object>>) res
							.get("list");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The list is cleared and a fresh adapter is bound before the new data is added.
				// The adapter is then notified, so the Gallery never shows entries from the
				// previous department.
				imgDataList.clear();
				mGalleryAdapter = new GalleryAdapter(imgDataList,
						getApplicationContext(), SCREEN_WIDTH, SCREEN_HIGHT);
				mGallery.setAdapter(mGalleryAdapter);
				if (arrayList != null)
					imgDataList.addAll(arrayList);
				mGalleryAdapter.notifyDataSetChanged();

				// Only list sizes 1, 2 and 3 set dot visibility. Any other size leaves the dots as
				// they were before.
				if (imgDataList != null) {

					if (imgDataList.size() == 1) {
						back_btn1.setVisibility(View.VISIBLE);
						back_btn2.setVisibility(View.GONE);
						back_btn3.setVisibility(View.GONE);
					}
					if (imgDataList.size() == 2) {
						back_btn1.setVisibility(View.VISIBLE);
						back_btn2.setVisibility(View.VISIBLE);
						back_btn3.setVisibility(View.GONE);
					}
					if (imgDataList.size() == 3) {
						back_btn1.setVisibility(View.VISIBLE);
						back_btn2.setVisibility(View.VISIBLE);
						back_btn3.setVisibility(View.VISIBLE);
					}
					mGallery.setClickable(true);
				}
				break;
			}
		}
	};

	/**
	 * 获取明星医生列表
	 */
	public void firstPageData() {
		// Fetches the star doctor list. The handler below fills 12 grid cells from the result.
		String[] keys = { "client_key", "device_id", "token", "member_id" };
		getLoadData();
		String[] values = { "YOUR_CLIENT_KEY", device_id, token, member_id };
		NetManagement mNetManagement = NetManagement.getNetManagement(Home.this);
		mNetManagement.setConnectionTime(10000);
		mNetManagement.getJson(starDoctorHandler, keys, values,
				Interfaces.DOCTOR_STAR_LIST, "");
	}

	private final Handler starDoctorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) result
						.get("list");
				ArrayList<HashMap<String, Object>> data_lista = (ArrayList<HashMap<String, Object>>) result
						.get("listo");

				// Only when both "list" and "listo" are missing is nothing changed. Otherwise they
				// are merged in that order.
				if (data_list == null && data_lista == null) {
					Debug.Log("starDoctorHandler", "可是选择时，空数据！");
				} else {
					starDoctorDataList.clear();
					if (data_list != null)
						starDoctorDataList.addAll(data_list);

					if (data_lista != null) {
						starDoctorDataList.addAll(data_lista);

						starDoctorAdapter.notifyDataSetChanged();
					}

					// 不足12条时用默认数据补齐
					HashMap<String, Object> hMap = new HashMap<String, Object>();
					hMap.put("doc_head_thumbnail", "");
					hMap.put("adt_msg", "我是八个字广告");
					hMap.put("doc_name", "明星医生");
					hMap.put("subject_id", "");
					hMap.put("doc_id", "0");
					// Pads the merged list to exactly 12 entries with one shared placeholder map
					// whose doc_id is "0", so the two six-cell grids below can index 0..11 without
					// bounds checks. With 7 doctors returned, entries 7..11 are the same
					// placeholder object.
					for (int i = starDoctorDataList.size(); i < 12; i++) {
						starDoctorDataList.add(hMap);
					}

					// Entries 0..5 feed the top grid and 6..11 the bottom grid. This relies on the
					// padding above guaranteeing at least 12 entries.
					for (int j = 0; j < 6; j++) {
						starDoctorDataListTop.add(starDoctorDataList.get(j));
					}
					for (int j = 6; j < 12; j++) {
						starDoctorDataListBottom.add(starDoctorDataList.get(j));
					}
					starDoctorAdapter.notifyDataSetChanged();
					stardoctorbottomadapter.notifyDataSetChanged();
					num = 1;
				}
				break;
			case 2003:
				// 如果没有，就给默认空
				HashMap<String, Object> bMap = new HashMap<String, Object>();
				bMap.put("doc_head_thumbnail", "");
				bMap.put("adt_msg", "我是八个字广告");
				bMap.put("doc_name", "明星医生");
				bMap.put("subject_id", "");
				bMap.put("doc_id", "0");
				// The failure path pads the same way as 2002. The top and bottom grids are then
				// filled from whatever starDoctorDataList already holds, topped up to 12
				// placeholders.
				for (int i = starDoctorDataList.size(); i < 12; i++) {
					starDoctorDataList.add(bMap);
				}
				for (int j = 0; j < 6; j++) {
					starDoctorDataListTop.add(starDoctorDataList.get(j));
				}
				for (int j = 6; j < 12; j++) {
					starDoctorDataListBottom.add(starDoctorDataList.get(j));
				}
				starDoctorAdapter.notifyDataSetChanged();
				stardoctorbottomadapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 获取明星医院列表
	 */
	public void firstPageStarData() {
		// Fetches the star hospital list. The handler below always shows 4 cells.
		String[] keys = { "client_key", "device_id", "token", "member_id" };
		getLoadData();
		String[] values = { "YOUR_CLIENT_KEY", device_id, token, member_id };
		NetManagement mNetManagement = NetManagement.getNetManagement(this);
		mNetManagement.setConnectionTime(10000);
		mNetManagement.getJson(starHospitalHandler, keys, values,
				Interfaces.HOSPITAL_STAR_LIST, null);
	}

	// 明星医院
	private final Handler starHospitalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) map
						.get("list");

				ArrayList<HashMap<String, Object>> fdataList = new ArrayList<HashMap<String, Object>>();// 超过4条时取前4条
				starHospitalDataList.clear();
				// A null list is replaced with an empty one, so the padding below yields 4
				// placeholders.
				if (data_list == null || "".equals(data_list)) {
					data_list = new ArrayList<HashMap<String, Object>>();
				}
				HashMap<String, Object> fMap = new HashMap<String, Object>(); // 给默认假数据
				// More than 4 hospitals are cut to the first 4. Fewer than 4 are padded with a
				// placeholder whose hospital_id is "0". Exactly 4 passes through unchanged. The
				// grid therefore always receives 4 entries on this path.
				if (data_list != null && data_list.size() > 4) {
					for (int j = 0; j < 4; j++) {
						fdataList.add(data_list.get(j));
					}
				} else if (data_list != null && data_list.size() < 4) {
					fMap.put("hospital_name", "口碑医院");
					fMap.put("phone", "");
					fMap.put("address", "");
					fMap.put("hospital_head_thumbnail", "");
					fMap.put("hospital_id", "0");
					fMap.put("big_pic", "");
					fMap.put("subject_id", "");
					fMap.put("hospital_pic", "");
					fMap.put("hospital_detail", "");
					for (int i = data_list.size(); i < 4; i++) {
						data_list.add(fMap);
					}
				}
				// The same size test as above picks between the truncated copy and the (possibly
				// padded) original list.
				if (data_list != null && data_list.size() > 4) {
					starHospitalDataList.addAll(fdataList);
				} else {
					starHospitalDataList.addAll(data_list);
				}
				praiseHospitalAdapter.notifyDataSetChanged();
				num = 2;
				break;
			case 2003:
				// 如果没有数据，给默认假数据
				ArrayList<HashMap<String, Object>> fdataList1 = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> fMap1 = new HashMap<String, Object>();
				fMap1.put("hospital_name", "口碑医院");
				fMap1.put("phone", "");
				fMap1.put("address", "");
				fMap1.put("hospital_head_thumbnail", "");
				fMap1.put("hospital_id", "0");
				fMap1.put("big_pic", "");
				fMap1.put("subject_id", "");
				fMap1.put("hospital_pic", "");
				fMap1.put("hospital_detail", "");
				// With no server data, four references to one placeholder hospital are shown.
				// Clicks on them are ignored because hospital_id is "0".
				for (int i = 0; i < 4; i++) {
					fdataList1.add(fMap1);
				}
				starHospitalDataList.addAll(fdataList1);
				praiseHospitalAdapter.notifyDataSetChanged();

				break;
			}
		}
	};

	/**
	 * Loads the request identity fields from preferences and the device UUID, and is called before
	 * each list request.
	 */
	public void getLoadData() {
		device_id = FDOtherUtil.getUUID(Home.this); // 获得UUID
		token = FDSharedPreferencesUtil.get(Home.this, "CalreTo",
				"tokens");
		member_id = FDSharedPreferencesUtil.get(Home.this, "CalreTo",
				"member_ids");
	}

	private int index = 0;
	private final TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// This runs on the Timer thread every 5 s after an initial 5 s delay. It reads the
			// current Gallery position and hands off to the main-thread handler, because views may
			// only be changed on the UI thread.
			Message message = new Message();
			// Message code 2 is the only one the banner handler acts on.
			message.what = 2;
			index = mGallery.getSelectedItemPosition();
			index++;
			handler.sendMessage(message);
		}
	};
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				// Moves the Gallery one item past the position read by the timer task, which
				// produces the auto-scrolling banner.
				mGallery.setSelection(index);
				break;
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	/** 处理推送绑定结果 */
	private void handleIntent(Intent intent) {
		// Handles the push-service bind response delivered through onNewIntent. On success the ids
		// are stored in default preferences.
		String action = intent.getAction();
		if ("bccsclient.action.RESPONSE".equals(action)) {
			String method = intent.getStringExtra("method");
			if ("method_bind".equals(method)) {
				int errorCode = intent.getIntExtra("errcode", 0);
				String toastStr;
				if (errorCode == 0) {
					String content = intent.getStringExtra("content");
					String appid = "";
					String channelid = "";
					String userid = "";
					try {
						// If parsing fails, empty ids are still written and the toast still
						// reports success.
						JSONObject params = new JSONObject(content)
								.getJSONObject("response_params");
						appid = params.getString("appid");
						channelid = params.getString("channel_id");
						userid = params.getString("user_id");
					} catch (JSONException e) {
						Log.e("PushActivity", "Parse bind json infos error: " + e);
					}
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("appid", appid);
					editor.putString("channel_id", channelid);
					editor.putString("user_id", userid);
					editor.commit();
					Debug.print("userid:::" + userid);
					toastStr = "Bind Success";
				} else {
					toastStr = "Bind Fail, Error Code: " + errorCode;
					if (errorCode == 30607) {
						Log.d("Bind Fail", "update channel token-----!");
					}
				}
				Toast.makeText(this, toastStr, Toast.LENGTH_SHORT).show();
			}
		} else {
			Log.i("PushActivity", "Activity normally start!");
		}
	}

	/** 按逗号拆分标签 */
	private List<String> getTagsList(String originalText) {
		List<String> tags = new ArrayList<String>();
		int indexOfComma = originalText.indexOf(',');
		String tag;
		while (indexOfComma != -1) {
			tag = originalText.substring(0, indexOfComma);
			tags.add(tag);
			originalText = originalText.substring(indexOfComma + 1);
			indexOfComma = originalText.indexOf(',');
		}
		tags.add(originalText);
		return tags;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (items_id.equals("0")) {
			Toast.makeText(Home.this, "请您先选择科室", Toast.LENGTH_SHORT).show();
		} else {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Whether the banner is real or filler is taken from the first entry's is_empty
				// flag. "0" opens the tapped hospital and "1" does nothing.
				String isEmpty = imgDataList.get(0).get("is_empty")
						.toString();

				if ("1".equals(isEmpty)) {

				} else if ("0".equals(isEmpty)) {
					Intent intent = new Intent();
					intent.setClass(Home.this, HospitalDetailActivity.class);
					intent.putExtra(
							"hospital_id",
							DataUtils.getString(
									imgDataList.get(position
											% imgDataList.size()), "hospital_id"));
					startActivity(intent);
				}
			} else {
				FDToastUtil.show(Home.this, "您的SDCard无效");
			}
		}
	}

	public void newitemsDialog() {
		// The chooser is part of the layout, not a dialog. Showing the float layer makes the 15
		// department buttons visible, and this method wires them.
		getFloatView(true);
		this.item_btn1 = ((Button) findViewById(R.id.item1));
		this.item_btn2 = ((Button) findViewById(R.id.item2));
		this.item_btn3 = ((Button) findViewById(R.id.item3));
		this.item_btn4 = ((Button) findViewById(R.id.item4));
		this.item_btn5 = ((Button) findViewById(R.id.item5));
		this.item_btn6 = ((Button) findViewById(R.id.item6));
		this.item_btn7 = ((Button) findViewById(R.id.item7));
		this.item_btn8 = ((Button) findViewById(R.id.item8));
		this.item_btn9 = ((Button) findViewById(R.id.item9));
		this.item_btn10 = ((Button) findViewById(R.id.item10));
		this.item_btn11 = ((Button) findViewById(R.id.item11));
		this.item_btn12 = ((Button) findViewById(R.id.item12));
		this.item_btn13 = ((Button) findViewById(R.id.item13));
		this.item_btn14 = ((Button) findViewById(R.id.item14));
		this.item_btn15 = ((Button) findViewById(R.id.item15));

		this.item_btn1.setOnClickListener(this);
		this.item_btn2.setOnClickListener(this);
		this.item_btn3.setOnClickListener(this);
		this.item_btn4.setOnClickListener(this);
		this.item_btn5.setOnClickListener(this);
		this.item_btn6.setOnClickListener(this);
		this.item_btn7.setOnClickListener(this);
		this.item_btn8.setOnClickListener(this);
		this.item_btn9.setOnClickListener(this);
		this.item_btn10.setOnClickListener(this);
		this.item_btn11.setOnClickListener(this);
		this.item_btn12.setOnClickListener(this);
		this.item_btn13.setOnClickListener(this);
		this.item_btn14.setOnClickListener(this);
		this.item_btn15.setOnClickListener(this);

	}

	public void firstDialog() {
		sc.scrollTo(0, 0);
		newitemsDialog();
		// Writes "p", while the first-run check in onCreate reads "pp". The flag that check uses
		// is written in saveItemInfo.
		FDSharedPreferencesUtil.save(this, "CalreTo", "p", "1");
	}

	private void saveItemInfo() {
		// Hides the chooser, saves the department and refreshes the banner for it. Any exception
		// is swallowed, so a half-applied choice is possible.
		try {
			getFloatView(false);
			FDSharedPreferencesUtil.save(this, "CalreTo", "items_id",
					items_id);
			getImgLoadData(); // 轮播图刷新
			// The per-launch prompt is shown right after the very first department choice, while
			// page is still empty.
			if (page == null || "".equals(page)) {
				getFloatEverryTime(true);
			}

			// Marks the first-run chooser as done, both in memory and under "pp". The next
			// onCreate then takes the prompt branch instead of firstDialog.
			page = "1";
			FDSharedPreferencesUtil.save(this, "CalreTo", "pp", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Intent intent;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vsun_center:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				message = "3";
				if ("true".equals(FDSharedPreferencesUtil.get(this,
						"CalreTo", "loging"))) {
					// When the overlay is up, the first tap only hides it. Only the next tap opens
					// the drawer.
					if (isVisibilityFloatView()) {
						getFloatView(false);
					} else {
						drawerLayout.openDrawer(ll1);
					}
				} else {
					i = new Intent(Home.this, LoginActivity.class);
					startActivity(i);
					finish();
				}

			} else {
				FDToastUtil.show(this, "您的SDCard无效");
			}
			break;
		case R.id.btn_vsun_friend:// 微朋友
			// items_id is compared with "0" and "" before the null test, so a null value would
			// throw before that test is reached.
			if (items_id.equals("0") || items_id.equals("") || items_id == null) {
				Toast.makeText(Home.this, "请您先选择科室", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					if (isVisibilityFloatView()) {
						getFloatView(false);

					} else {
						Intent intent = new Intent(Home.this,
								MainFriendsActivity.class);
						startActivity(intent);
					}
				} else {
					FDToastUtil.show(Home.this, "您的SDCard无效");
				}
			}
			break;
		case R.id.show_ll:
			sc.scrollTo(0, 0);
			newitemsDialog();
			break;
		case R.id.show_tv:
			sc.scrollTo(0, 0);
			newitemsDialog();
			break;
		case R.id.show_btn:
			sc.scrollTo(0, 0);
			newitemsDialog();
			break;
		case R.id.iv_findhospital:// 找医院
			// 判断是否选择了科室
			if (items_id.equals("0")) {
				Toast.makeText(Home.this, "请您先选择科室", Toast.LENGTH_SHORT).show();
			} else {
				message = "2";
				i = new Intent(Home.this, HospitalActivity.class);
				i.putExtra("message", message);
				i.putExtra("subject_id", items_id);
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					startActivity(i);
				} else {
					FDToastUtil.show(Home.this, "您的SDCard无效");
				}
			}
			break;
		case R.id.iv_finddoctor:// 找医生
			if (items_id.equals("0")) {
				Toast.makeText(Home.this, "请您先选择科室", Toast.LENGTH_SHORT).show();
			} else {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					message = "1";
					i = new Intent(Home.this, FindDoctorMainActivity.class);
					i.putExtra("message", message);
					i.putExtra("subject_id", items_id);
					startActivity(i);
				} else {
					FDToastUtil.show(Home.this, "您的SDCard无效");
				}
			}

			break;
		case R.id.iv_findfavorable:// 项目搜索
			searchProject();
			break;
		case R.id.iv_findanswer:// 问答
			intent = new Intent(Home.this, OldAnswerList.class);
			intent.putExtra("subject_id", items_id);
			startActivity(intent);
			break;
		case R.id.iv_question:// 提问
			if (items_id.equals("0")) {
				Toast.makeText(Home.this, "请您先选择科室", Toast.LENGTH_SHORT).show();
			} else {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					message = "0";
					i = new Intent(Home.this, AnswerActivity.class);
					i.putExtra("message", message);
					i.putExtra("subject_id", items_id);
					startActivity(i);
				} else {
					FDToastUtil.show(Home.this, "您的SDCard无效");
				}
			}
			break;
		case R.id.center_my_peoper:
			Intent intent = new Intent(Home.this, StateActivity.class);
			startActivity(intent);
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.exit_login:
			// Logout clears the login flag, the department and the member id. The next start
			// therefore shows the first-run flow and login again.
			FDSharedPreferencesUtil.save(Home.this, "CalreTo",
					"loging", "false"); // 退出登录状态
			FDSharedPreferencesUtil.save(this, "CalreTo", "login", "no");
			FDSharedPreferencesUtil.save(this, "CalreTo", "items_id",
					"");
			FDSharedPreferencesUtil.save(this, "CalreTo", "QQSina", "");
			SharedPreferences.Editor editor = FDSharedPreferencesUtil
					.getEditor(this, "CalreTo");
			editor.putString("member_ids", "");
			editor.commit();
			FDOtherUtil.getUUID(this).replace(":", "");
			// _this points at the latest Home instance, which may differ from this one. Both are
			// finished.
			_this.finish();
			finish();
			intent = new Intent(Home.this, LoginActivity.class);
			startActivity(intent);
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.imageView:// 进入我的个人信息界面
			intent = new Intent(Home.this, MyInforActivity.class);
			intent.putExtra("top_path", top_path);
			startActivity(intent);
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.my_doc:// 我的医生
			// Toggles the "my doctor" submenu in the drawer.
			if (ll_my_doctor.getVisibility() == View.VISIBLE) {
				ll_my_doctor.setVisibility(View.GONE);
			} else {
				ll_my_doctor.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.center_my_zx:// 我的医生->咨询医生
			intent = new Intent(Home.this, ConsultDoctorActivity.class);
			startActivity(intent);
			// Opening the consult list resets the per-member consult badge count to "0" in memory
			// and in preferences.
			countRefer = 0;
			FDSharedPreferencesUtil.save(this, "CalreTo",
					Constant.ADVICE_COUNT_DOC
							+ FDSharedPreferencesUtil.get(this,
									"CalreTo", "member_ids"), "0");
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.center_my_yy:// 我的医生->预约医生
			intent = new Intent(Home.this, AppointmentDocctorActivity.class);
			startActivity(intent);
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.rl_treat_doctor:
			startActivity(new Intent(Home.this, TreatDoctorActivity.class));
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.rl_attention_doctor:
			startActivity(new Intent(Home.this, AttentionDoctorActivity.class));
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.center_my_xx:
			intent = new Intent(Home.this, MsgActivity.class);
			startActivity(intent);
			// Opening messages stores "0" as the unread count under the phone-named file, so the
			// badge stays hidden on the next resume.
			countMessage = 0;
			String phone = FDSharedPreferencesUtil.get(this,
					"CalreTo", "input_num");
			FDSharedPreferencesUtil.save(this, phone + "_unread_msg",
					"unread_count", countMessage + "");
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.center_my_zz:
			startActivity(new Intent(Home.this, UserAskListActivity.class));
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.center_my_attention:
			intent = new Intent(Home.this, Attention.class);
			startActivity(intent);
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.center_my_collect:
			intent = new Intent(Home.this, Collect.class);
			startActivity(intent);
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.center_my_indent:
			intent = new Intent(Home.this, Indent.class);
			startActivity(intent);
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.center_my_report:// 我的报告
			intent = new Intent(Home.this, ElectronReportActivity.class);
			startActivity(intent);
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.rl_about:// 关于
			intent = new Intent(Home.this, AboutVsunActivity.class);
			startActivity(intent);
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.center_weixun:
			intent = new Intent(Home.this, TeamActivity.class);
			startActivity(intent);
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.center_common:
			intent = new Intent(Home.this, Faq.class);
			startActivity(intent);
			drawerLayout.closeDrawer(ll1);
			break;
		case R.id.btn_float:// 提问
			if (items_id.equals("0")) {
				Toast.makeText(Home.this, "请您先选择科室", Toast.LENGTH_SHORT).show();
			} else {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					message = "0";
					i = new Intent(Home.this, AnswerActivity.class);
					i.putExtra("message", message);
					i.putExtra("subject_id", items_id);
					startActivity(i);
				} else {
					FDToastUtil.show(Home.this, "您的SDCard无效");
				}
			}
			// After the float button is used, the per-launch prompt is hidden and the
			// floating-window service is started.
			getFloatEverryTime(false);
			funClick();
			break;
		case R.id.iv_close:
			getFloatEverryTime(false);
			funClick();
			break;
		case R.id.item1:
			show_tv.setText("口腔科");
			Toast.makeText(this, "您选择了口腔科", Toast.LENGTH_SHORT).show();
			ly_float.setVisibility(View.GONE);
			items_id = "1";
			saveItemInfo();
			break;
		case R.id.item2:
			show_tv.setText(" 骨科");
			items_id = "2";
			Toast.makeText(this, "您选择了骨科", Toast.LENGTH_SHORT).show();
			saveItemInfo();
			break;
		case R.id.item3:
			show_tv.setText(" 整形科");
			Toast.makeText(this, "您选择了整形科", Toast.LENGTH_SHORT).show();
			items_id = "3";
			saveItemInfo();
			break;
		case R.id.item4:
			show_tv.setText(" 妇产科");
			Toast.makeText(this, "您选择了妇产科", Toast.LENGTH_SHORT).show();
			items_id = "4";
			saveItemInfo();
			break;
		case R.id.item5:
			show_tv.setText(" 男科");
			Toast.makeText(this, "您选择了男科", Toast.LENGTH_SHORT).show();
			items_id = "5";
			saveItemInfo();
			break;
		case R.id.item6:
			show_tv.setText(" 眼科");
			Toast.makeText(this, "您选择了眼科", Toast.LENGTH_SHORT).show();
			items_id = "6";
			saveItemInfo();
			break;
		case R.id.item7:
			show_tv.setText(" 耳鼻喉");
			Toast.makeText(this, "您选择了耳鼻喉", Toast.LENGTH_SHORT).show();
			items_id = "7";
			saveItemInfo();
			break;
		case R.id.item8:
			show_tv.setText(" 皮肤科");
			Toast.makeText(this, "您选择了 皮肤科", Toast.LENGTH_SHORT).show();
			items_id = "8";
			saveItemInfo();
			break;
		case R.id.item9:
			show_tv.setText(" 小儿科");
			Toast.makeText(this, "您选择了小儿科", Toast.LENGTH_SHORT).show();
			items_id = "9";
			saveItemInfo();
			break;
		case R.id.item10:
			show_tv.setText("肝病科");
			Toast.makeText(this, "您选择了肝病科", Toast.LENGTH_SHORT).show();
			items_id = "10";
			saveItemInfo();
			break;
		case R.id.item11:
			show_tv.setText("肛肠科");
			Toast.makeText(this, "您选择了肛肠科", Toast.LENGTH_SHORT).show();
			getFloatView(false);
			items_id = "11";
			saveItemInfo();
			break;
		case R.id.item12:
			show_tv.setText(" 结石科");
			Toast.makeText(this, "您选择了结石科", Toast.LENGTH_SHORT).show();
			items_id = "12";
			saveItemInfo();
			break;
		case R.id.item13:
			show_tv.setText(" 精神科");
			Toast.makeText(this, "您选择了精神科", Toast.LENGTH_SHORT).show();
			items_id = "13";
			saveItemInfo();
			break;
		case R.id.item14:
			show_tv.setText(" 糖尿病");
			Toast.makeText(this, "您选择了糖尿病", Toast.LENGTH_SHORT).show();
			items_id = "14";
			saveItemInfo();
			break;
		case R.id.item15:
			show_tv.setText(" 全科");
			Toast.makeText(this, "您选择了全科", Toast.LENGTH_SHORT).show();
			// The general department uses id "100", not "15".
			items_id = "100";
			saveItemInfo();
			break;
		case R.id.tv_float:
			getFloatView(false);
			break;
		}
	}

	private void searchProject() {
		// 判断是否选择了科室
		if (items_id.equals("0") || items_id.equals("") || items_id == null) {
			Toast.makeText(this, "请您先选择科室", Toast.LENGTH_SHORT).show();
		} else {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(Home.this,
						SearchProjectActivity.class);
				startActivity(intent);
			} else {
				FDToastUtil.show(Home.this, "您的SDCard无效");
			}
		}
	}

	/**
	 * b = true shows the department chooser overlay, stops the floating-window service and freezes
	 * scrolling. b = false reverses all three.
	 */
	private void getFloatView(boolean b) {
		if (b) {
			ly_float.setVisibility(View.VISIBLE);
			Intent intent = new Intent(Home.this, FloatService.class);
			stopService(intent);
			sc.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// While the department overlay is visible, every touch on the scroll view is
					// consumed, so the page beneath cannot scroll.
					return true;
				}
			});
		} else {
			ly_float.setVisibility(View.GONE);
			Intent intent = new Intent(Home.this, FloatService.class);
			startService(intent);
			sc.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}
	}

	/**
	 * The department overlay is counted as open exactly when ly_float is VISIBLE.
	 */
	private boolean isVisibilityFloatView() {
		return ly_float.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows or hides the per-launch prompt layer, stopping the floating service while it is shown
	 * and starting it again when it is hidden.
	 */
	private void getFloatEverryTime(boolean b) {
		if (b) {
			rl_every_first.setVisibility(View.VISIBLE);
			Intent intent = new Intent(Home.this, FloatService.class);
			stopService(intent);
		} else {
			rl_every_first.setVisibility(View.GONE);
			Intent intent = new Intent(Home.this, FloatService.class);
			startService(intent);
		}
	}

	/**
	 * Any of the three actions re-reads the stored consult and message counts and refreshes the
	 * badges. Which action fired only changes the log line.
	 */
	class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {

				if (intent.getAction().contains("br_action_update")) { // 消息通知

					System.out.println("00000消息通知");

				}

				if (intent.getAction().contains("action_new_answer")) { // 咨询通知

					System.out.println("00000咨询通知");

				}

				if (intent.getAction().contains("action_doc_new_answer")) { // 提问通知

					System.out.println("00000提问通知");

				}

				if (chatDBUtil == null)
					chatDBUtil = ChatDBUtil.getInstance(Home.this);
				String c = FDSharedPreferencesUtil.get(context,
						"CalreTo",
						Constant.ADVICE_COUNT_DOC
								+ FDSharedPreferencesUtil.get(Home.this,
										"CalreTo", "member_ids"))
						.toString().trim();
				if (c != null && !"".equals(c)) {
					countRefer = Integer.parseInt(c);
				}
				String phone = FDSharedPreferencesUtil.get(context,
						"CalreTo", "input_num");
				String msgString = FDSharedPreferencesUtil.get(context, phone
						+ "_unread_msg", "unread_count");
				// Missing message counts mean 0. A non-numeric stored value throws here.
				if (msgString != null && !"".equals(msgString)) {
					countMessage = Integer.parseInt(FDSharedPreferencesUtil
							.get(context, phone + "_unread_msg", "unread_count"));
				} else {
					countMessage = 0;
				}
				if (countRefer > 0) {
					mTvCountRefer.setVisibility(View.VISIBLE);
					tv_mydoc_rednum.setVisibility(View.VISIBLE);
				} else {
					mTvCountRefer.setVisibility(View.GONE);
					tv_mydoc_rednum.setVisibility(View.GONE);
				}

				if (countMessage > 0) {
					mTvCountMessage.setVisibility(View.VISIBLE);
				} else {
					mTvCountMessage.setVisibility(View.GONE);
				}

			}
		}
	}

}

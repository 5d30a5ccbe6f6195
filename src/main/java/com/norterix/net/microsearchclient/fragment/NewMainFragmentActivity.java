/*
 * Hosts the app's main screen: five tab buttons switch among five fragments in one container, with
 * first-run guide overlays drawn on top. onCreate builds the views, restores the saved tab, checks
 * the network, starts an update check, registers broadcast receivers and warms up the X5 web
 * engine through a main-thread handler that polls until the core is ready. onStart binds the chat
 * service for a logged-in user and otherwise loads badge flags from preferences. The tab list and
 * service references are static, so the static badge methods can reach the buttons while an
 * instance is alive, and onDestroy clears the list.
 */
package com.norterix.net.microsearchclient.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.norterix.net.calreto.bottomtab.TabButton;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.circlebar.CircleBarMainActivity;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.findanswer.QuickQuestionActivity;
import com.norterix.net.microsearchclient.receiver.ScreenStatusReceiver;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.service.XXService;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.UpdateManager;
import com.norterix.net.microsearchclient.vsuncircle.newcircle.ChairMainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *	微查医子
 */
public class NewMainFragmentActivity extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * Shared by every instance and by the static badge methods; initView appends five buttons in
	 * tab order, onDestroy clears it, and indexes 0 to 4 are used throughout (3 maps to the
	 * discover fragment, 4 to the me fragment).
	 */
	public static List<TabButton> mTabButtonList = new ArrayList<TabButton>();
	
	ShopFragment mShopFragment;
	private FragmentManager manager;
	FindMedicineServiceFragment messageFragment;
	NewVsunFragment vsunFragment;
	NewDiscoverFragment discoverFragment;
	NewMeFragment meFragment;
	/**
	 * Set when the binding made in bindXMPPService connects and cleared on disconnect; null before
	 * the first connection.
	 */
	public static XXService mXxService;
	/**
	 * Static holder of the most recent connection created by bindXMPPService.
	 */
	public static ServiceConnection mServiceConnection;
	/**
	 * The connection this instance bound, unbound when it is replaced and again in onDestroy.
	 */
	private ServiceConnection boundConnection;
	UpdateManager updateManager;
	/**
	 * Index of the tab shown, saved under the key vsun and restored in onCreate, defaulting to 0.
	 */
	int currentIndex = 0;
	boolean isExit = false;
	private MessageReceiver messageReceiver;
	private UpdateMainUiReceiver updateMainUiReceiver;
	private ScreenStatusReceiver screenreceiver;
	
	/**
	 * Message codes for the main-thread handler: 1 builds a throwaway X5 WebView, 2 checks again
	 * whether the X5 core is ready.
	 */
	public static final int MSG_WEBVIEW_CONSTRUCTOR = 1;
	public static final int MSG_WEBVIEW_POLLING = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.fragment_main_new);
		// On recreation the saved tab index is used; otherwise tab 0 is shown.
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt("vsun");
		}
		// initView must run before initEvent and setTabSelection, because it fills the tab list
		// and the fragment manager and picks up any fragments the system restored by tag.
		initView();
		initEvent();
		setTabSelection(currentIndex);
		CheckInternet();
		// updateManager is assigned before updateReceiver is registered, since that receiver reads
		// updateManager.downloadId.
		updateManager = new UpdateManager(NewMainFragmentActivity.this);
		// 检测软件版本更新
		updateManager.checkUpdateInfo();
		IntentFilter screenfilter = new IntentFilter("android.intent.action.SCREEN_ON");
		screenreceiver = new ScreenStatusReceiver();
		registerReceiver(screenreceiver, screenfilter);
		// 注册Receiver
		registerbaseReceiver();
		registerReceiver(updateReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Start time used for the elapsed-time log message in onViewInitFinished.
		timerCounter = System.currentTimeMillis();
		// The handler is built on the main looper before preinitX5WebCore runs, because both
		// branches there and polling post messages to it.
		handler = new Handler(Looper.getMainLooper()) {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_WEBVIEW_CONSTRUCTOR:
						doX5WebViewConstruction();
						break;
					case MSG_WEBVIEW_POLLING:
						polling();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
		preinitX5WebCore();
	}
	
	/**
	 * 注册Receiver
	 */
	private void registerbaseReceiver() {
		// Listens for the new_message_clinic_unread broadcast, which lights the clinic badge;
		// unregistered in onDestroy.
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter("new_message_clinic_unread");
		registerReceiver(messageReceiver, filter);
	}
	
	private Handler handler;
	private long timerCounter;
	
	private void preinitX5WebCore() {
		
		if (!QbSdk.isTbsCoreInited()) {
			// 内核未初始化时先进行preInit，否则直接构造WebView
			QbSdk.preInit(this, myCallback);// 设置X5初始化完成的回调接口
		} else {
			// The core is already ready, so the WebView is built on the next turn of the handler.
			handler.sendEmptyMessage(MSG_WEBVIEW_CONSTRUCTOR);
			
		}
	}
	
	// QbSdk初始化完成的回调
	private final QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback() {
		
		@Override
		public void onViewInitFinished() {// x5内核初始化完成回调
			// The subtraction and division are done on longs, so only whole seconds reach the
			// float: 1750 ms is logged as 1.0.
			float deltaTime = (System.currentTimeMillis() - timerCounter) / 1000;
			String deltaInfo = "x5\u521d\u59cb\u5316\u4f7f\u7528\u4e86" + deltaTime + "\u79d2";
			Log.i(NewMainFragmentActivity.class.getName(), deltaInfo);
			// Starts the polling loop that waits for the core before the WebView is built.
			polling();
			
		}
		
		@Override
		public void onCoreInitFinished() {
			Log.i(NewMainFragmentActivity.class.getName(), "onCoreInitFinished");
			
		}
	};
	
	/**
	 * Posts the construction message once the core reports ready; otherwise it posts itself again
	 * after 500 ms, repeating until the core is ready.
	 */
	private void polling() {
		if (QbSdk.isTbsCoreInited()) {
			handler.sendEmptyMessage(MSG_WEBVIEW_CONSTRUCTOR);
		} else {
			handler.sendEmptyMessageDelayed(MSG_WEBVIEW_POLLING, 500);
			
		}
	}
	
	// 预先构造一次X5 WebView
	private void doX5WebViewConstruction() {
		// The new WebView is neither kept nor attached; constructing it is the whole effect.
		new WebView(this);
	}
	
	private void initEvent() {
		// Each of the five buttons gets its index as an Integer tag, which onClick unboxes to pick
		// the tab; the list must already hold at least five entries.
		for (int i = 0; i < 5; i++) {
			mTabButtonList.get(i).setOnClickListener(this);
			mTabButtonList.get(i).setTag(i);
		}
	}
	
	@Override
	protected void onDestroy() {
		// super.onDestroy runs first; an exception from any step below is printed and skips the
		// remaining steps.
		try {
			super.onDestroy();
			if (updateMainUiReceiver != null) {
				unregisterReceiver(updateMainUiReceiver);
			}
			// Releases the binding this instance made; the static mServiceConnection is left as it
			// is.
			if (boundConnection != null) {
				unbindService(boundConnection);
			}
			unregisterReceiver(screenreceiver);
			unregisterReceiver(updateReceiver);
			unregisterReceiver(messageReceiver);
			vsunFragment = null;
			// Clearing the static list lets the next initView start again from index 0, so tab
			// indexes line up with the new instance's buttons.
			mTabButtonList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	@SuppressLint("InlinedApi")
	protected void onResume() {
		super.onResume();
		BaseApplication.sendRequestBroastCase();
		MobclickAgent.onResume(this); // 友盟统计
		// The intro overlay is hidden when the free-question guide is already showing or when the
		// rel guide flag has been saved as false.
		if (img_free.getVisibility() == View.VISIBLE ||
				"false".equals(FDSharedPreferencesUtil.get(NewMainFragmentActivity.this, "guidefirst_rel", "guidefirstkey_rel"))) {
			img_rel.setVisibility(View.GONE);
		}
		// At most one guide is shown per resume, and the bar guide takes precedence over the
		// circle guide. Each guide writes false to its flag so it appears only once; a missing
		// flag never equals true and shows nothing.
		if (BaseApplication.guide_bar && "true".equals(FDSharedPreferencesUtil.get(NewMainFragmentActivity.this, "guidefirst_bar", "guidefirstkey_bar"))) {
			img_bar.setVisibility(View.VISIBLE);
			FDSharedPreferencesUtil.save(NewMainFragmentActivity.this, "guidefirst_bar", "guidefirstkey_bar", "false");
			img_free.setVisibility(View.GONE);
		} else if (BaseApplication.guide_circle && "true".equals(FDSharedPreferencesUtil.get(NewMainFragmentActivity.this, "guidefirst_circle", "guidefirstkey_circle"))) {
			img_circle.setVisibility(View.VISIBLE);
			FDSharedPreferencesUtil.save(NewMainFragmentActivity.this, "guidefirst_circle", "guidefirstkey_circle", "false");
			img_free.setVisibility(View.GONE);
		}
	}
	
	// 下载完成广播，安装更新包
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the extra is missing the id defaults to 0; only the download started by
			// updateManager triggers installation, and other completed downloads are ignored.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			if (updateManager.downloadId == id) {
				updateManager.installApk();
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The service is bound only for a logged-in user; bindXMPPService handles repeated starts
		// by replacing the earlier binding.
		if (BaseApplication.LoginSign) {
			bindXMPPService();
		}
		// A fresh receiver is registered on each start in place of the previous one; the latest
		// one is unregistered in onDestroy.
		if (updateMainUiReceiver != null) {
			unregisterReceiver(updateMainUiReceiver);
		}
		updateMainUiReceiver = new UpdateMainUiReceiver();
		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction("com.norterix.net.microsearchclient.receiver.update.ui");
		registerReceiver(updateMainUiReceiver, inFilter);
		// A logged-out user instead gets badge flags reloaded from preferences.
		if (!BaseApplication.LoginSign) {
			setRedMsg();
		}
	}
	
	/**
	 * 绑定Service
	 */
	public void bindXMPPService() {
		try {
			// The connection is static and replaced on every bind; this screen keeps the one it
			// bound in boundConnection and unbinds it after the next bind and in onDestroy.
			mServiceConnection = null;
			// The callback logs in only when the service is not already authenticated, using u_
			// followed by the stored input_num as the user name; exceptions there are printed and
			// swallowed.
			mServiceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					try {
						mXxService = ((XXService.XXBinder) service).getService();
						if (!mXxService.isAuthenticated()) {
							mXxService.Login("u_" + FDSharedPreferencesUtil.get(BaseApplication.mInstance, "CalreTo", "input_num"), Constant.password);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onServiceDisconnected(ComponentName name) {
					mXxService.unRegisterConnectionStatusCallback();
					mXxService = null;
				}
			};
			// bind to Service
			Intent mServiceIntent = new Intent(this, XXService.class);
			// The account constant is attached as the intent's data.
			Uri chatURI = Uri.parse(Constant.account);
			mServiceIntent.setData(chatURI);
			// The new connection is bound before the previous one is unbound, so at least one
			// binding stays in place and a service kept alive only by bindings is not destroyed
			// between the two calls.
			bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
			if (boundConnection != null) {
				unbindService(boundConnection);
			}
			boundConnection = mServiceConnection;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Guide overlay views, held statically and reassigned on each initView.
	 */
	public static RelativeLayout img_rel;
	public static ImageView img_frame, img_free, img_bar, img_circle;
	public static TextView tv_know;
	
	/**
	 * 
	 * 功能描述:初始化控件
	 * 参数描述:
	 */
	@SuppressLint("NewApi")
	private void initView() {
		img_rel = (RelativeLayout) findViewById(R.id.img_rel);
		img_frame = (ImageView) findViewById(R.id.img_frame);
		img_free = (ImageView) findViewById(R.id.img_free);
		img_bar = (ImageView) findViewById(R.id.img_bar);
		img_circle = (ImageView) findViewById(R.id.img_circle);
		tv_know = (TextView) findViewById(R.id.tv_know);
		tv_know.setOnClickListener(this);
		img_free.setOnClickListener(this);
		// Consuming every touch on the frame keeps taps from reaching the views beneath the
		// overlay.
		img_frame.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		img_free.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP acts: the overlay hides itself and opens the question screen with
				// an empty question for a logged-in user, or the login screen otherwise. Returning
				// true for every action keeps the whole gesture in this listener.
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						img_free.setVisibility(View.GONE);
						if (checkLogin()) {
							Intent intent = new Intent(NewMainFragmentActivity.this, QuickQuestionActivity.class);
							intent.putExtra("question", "");
							startActivity(intent);
							
						} else {
							Intent intent = new Intent(NewMainFragmentActivity.this, LoginActivity.class);
							startActivity(intent);
						}
						break;
				}
				return true;
			}
		});
		img_bar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// Hides the bar guide and opens the circle bar screen whether or not the
						// user is logged in.
						img_bar.setVisibility(View.GONE);
						startActivity(new Intent(NewMainFragmentActivity.this, CircleBarMainActivity.class));
						break;
				}
				return true;
			}
		});
		img_circle.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						img_circle.setVisibility(View.GONE);
						// A logged-in user goes to the circle screen with the intent extra set;
						// anyone else is sent to login.
						if (checkLogin()) {
							Intent intenthot = new Intent(NewMainFragmentActivity.this, ChairMainFragmentActivity.class);
							intenthot.putExtra("intent", "最热圈");
							startActivity(intenthot);
						} else {
							Intent intent = new Intent(NewMainFragmentActivity.this, LoginActivity.class);
							startActivity(intent);
						}
						break;
				}
				return true;
			}
		});
		
		// The order of these adds defines the tab indexes 0 to 4 used everywhere else.
		mTabButtonList.add((TabButton) findViewById(R.id.tab_first));// 微查医子
		mTabButtonList.add((TabButton) findViewById(R.id.tab_second)); // 找药
		mTabButtonList.add((TabButton) findViewById(R.id.tab_third)); // 商城
		mTabButtonList.add((TabButton) findViewById(R.id.tab_fourth)); // 话题
		mTabButtonList.add((TabButton) findViewById(R.id.tab_five)); // 我
		// Only the first tab starts opaque; changeAlpha later moves full alpha to the selected
		// tab.
		mTabButtonList.get(0).setAlpha(1.0f);
		manager = getSupportFragmentManager();
		// After recreation the manager already holds fragments under these tags; picking them up
		// here stops setTabSelection from adding duplicates.
		messageFragment = (FindMedicineServiceFragment) manager.findFragmentByTag("message");
		vsunFragment = (NewVsunFragment) manager.findFragmentByTag("vsun");
		meFragment = (NewMeFragment) manager.findFragmentByTag("me");
		discoverFragment = (NewDiscoverFragment) manager.findFragmentByTag("discover");
		mShopFragment = (ShopFragment) manager.findFragmentByTag("shop");
		
	}
	
	/**
	 * 
	 * 功能描述:检查登陆
	 * 参数描述: @return
	 */
	private boolean checkLogin() {
		return BaseApplication.LoginSign;
		
	}
	
	@Override
	public void onBackPressed() {
		// Back opens the home screen instead of calling super, so this activity is not finished
		// and stays in its task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
	
	public void setTabSelection(int index) {
		// Kept so that onSaveInstanceState stores the tab shown.
		currentIndex = index;
		// All existing fragments are hidden first, then the chosen one is added on first use or
		// shown; an index outside 0 to 4 leaves every fragment hidden and still commits.
		FragmentTransaction transaction = manager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
			case 0:
				if (vsunFragment == null) {
					// The tag passed to add matches the one looked up in initView.
					vsunFragment = NewVsunFragment.getNewVsunFragment();
					transaction.add(R.id.main_content, vsunFragment, "vsun");
				} else {
					transaction.show(vsunFragment);
				}
				BaseApplication.sendRequestBroastCase();
				break;
			case 1:
				if (messageFragment == null) {
					messageFragment = new FindMedicineServiceFragment();
					transaction.add(R.id.main_content, messageFragment, "message");
				} else {
					transaction.show(messageFragment);
				}
				BaseApplication.sendRequestBroastCase();
				break;
			case 2:
				if (mShopFragment == null) {
					mShopFragment = new ShopFragment();
					transaction.add(R.id.main_content, mShopFragment, "shop");
				} else {
					transaction.show(mShopFragment);
				}
				BaseApplication.sendRequestBroastCase();
				break;
			case 3:
				if (discoverFragment == null) {
					discoverFragment = new NewDiscoverFragment();
					transaction.add(R.id.main_content, discoverFragment, "discover");
				} else {
					transaction.show(discoverFragment);
				}
				
				BaseApplication.sendRequestBroastCase();
				break;
			case 4:
				if (meFragment == null) {
					meFragment = new NewMeFragment();
					transaction.add(R.id.main_content, meFragment, "me");
				} else {
					transaction.show(meFragment);
				}
				BaseApplication.sendRequestBroastCase();
				break;
		}
		transaction.commit();
	}
	
	/**
	 * 检测网络模式
	 */
	public void CheckInternet() {
		try {
			// Result: NONE when there is no active network, WIFI when Wi-Fi is available (even if
			// mobile is too), MOBILE when only mobile is; exceptions are printed and leave
			// networkType unchanged.
			ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = conManager.getActiveNetworkInfo();
			if (activeNetInfo == null) {
				BaseApplication.networkType = BaseApplication.NETWORKTYPE_NONE;
			} else if (activeNetInfo.isAvailable()) {
				// Mobile is checked only when Wi-Fi is not available. An unavailable active network
				// leaves networkType unchanged.
				NetworkInfo wifiInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiInfo != null && wifiInfo.isAvailable()) {
					BaseApplication.networkType = BaseApplication.NETWORKTYPE_WIFI;
				} else {
					NetworkInfo mobileInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (mobileInfo != null && mobileInfo.isAvailable()) {
						BaseApplication.networkType = BaseApplication.NETWORKTYPE_MOBILE;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The null checks skip tabs whose fragment has not been created yet.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (messageFragment != null)
			transaction.hide(messageFragment);
		if (vsunFragment != null)
			transaction.hide(vsunFragment);
		if (mShopFragment != null)
			transaction.hide(mShopFragment);
		if (discoverFragment != null)
			transaction.hide(discoverFragment);
		if (meFragment != null)
			transaction.hide(meFragment);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Applies the saved tab again; onCreate has already shown the same index, so this repeats
		// that selection.
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt("vsun");
			setTabSelection(currentIndex);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Key vsun holds the tab index, read back in onCreate and onRestoreInstanceState.
		outState.putInt("vsun", currentIndex);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 1 for request code 1 switches to the fifth tab and highlights its button.
		switch (requestCode) {
			case 1:
				if (resultCode == 1) {
					setTabSelection(4);
					changeAlpha(4);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			// Tab buttons carry Integer tags from initEvent; for a view whose tag is missing or
			// not an Integer, the cast throws, the catch prints it, and the switch below still
			// runs.
			int number = (Integer) v.getTag();
			changeAlpha(number);
			setTabSelection(number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		switch (v.getId()) {
			case R.id.tv_know:// 知道了
				// Dismisses the intro overlay, shows the free-question guide while the rel flag is
				// still true, and marks the free guide as seen.
				img_rel.setVisibility(View.GONE);
				if ("true".equals(FDSharedPreferencesUtil.get(NewMainFragmentActivity.this, "guidefirst_rel", "guidefirstkey_rel"))) {
					img_free.setVisibility(View.VISIBLE);
				}
				FDSharedPreferencesUtil.save(NewMainFragmentActivity.this, "guidefirst_free", "guidefirstkey_free", "false");
				break;
		}
	}
	
	@SuppressLint("NewApi")
	public void changeAlpha(int number) {
		// Every button is made transparent and then the chosen one opaque, so exactly one is
		// highlighted; an index outside the list throws IndexOutOfBoundsException.
		for (TabButton tabButton : mTabButtonList) {
			tabButton.setAlpha(0.0f);
			
		}
		mTabButtonList.get(number).setAlpha(1.0f);
		
	}
	
	/**
	 * 微薇圈消息
	 */
	public static void setDiscoverMessageRedVisibility() {
		try {
			// Index 3 is the fourth tab; with an empty list, before initView or after onDestroy,
			// get throws and the catch leaves every button unchanged.
			if (BaseApplication.red_Msg_microcircle_vsun) {
				mTabButtonList.get(3).setNews(true);
			} else {
				mTabButtonList.get(3).setNews(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 底部"我"消息
	 */
	public static void setMessageRedVisibility() {
		try {
			// Works the same way for the fifth tab, driven by message_red.
			if (BaseApplication.message_red) {
				mTabButtonList.get(4).setNews(true);
			} else {
				mTabButtonList.get(4).setNews(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取所有消息
	 */
	private void setRedMsg() {
		// Each preference file name is a fixed prefix plus the phone number, so flags are kept per
		// account: with phoneNum 42, RED becomes red_msg42.
		BaseApplication.RED = "red_msg" + BaseApplication.phoneNum;
		BaseApplication.RED_DOCTOR = "red_msg_consultDoctor" + BaseApplication.phoneNum;
		BaseApplication.RED_HOSPITAL = "red_msg_push_type_c_advice" + BaseApplication.phoneNum;
		BaseApplication.RED_MICROCIRCLE = "red_msg_friendmsg" + BaseApplication.phoneNum;
		BaseApplication.RED_REPORT = "red_msgred_msg_push_type_medical" + BaseApplication.phoneNum;
		BaseApplication.RED_NOTICE = "red_msg_push_type_msg" + BaseApplication.phoneNum;
		BaseApplication.RED_MYQUESTION = "red_msg_push_type_question" + BaseApplication.phoneNum;
		BaseApplication.RED_MYDOCTER = "red_msg_push_type_docter" + BaseApplication.phoneNum;
		BaseApplication.RED_MEDICAL_RECORD = "red_msgred_msg_push_type_medical_record" + BaseApplication.phoneNum;
		BaseApplication.RED_MY_ATTANTION = "red_my_attantion" + BaseApplication.phoneNum;
		BaseApplication.RED_CLINIC = "red_clinic" + BaseApplication.phoneNum;
		// Each file is read at key red; only the exact string 1 turns a flag on, and any other
		// value or a missing one turns it off.
		String str_message_red = FDSharedPreferencesUtil.get(BaseApplication.mInstance, BaseApplication.RED, "red");
		String str_red_Msg_doctor_vsun = FDSharedPreferencesUtil.get(BaseApplication.mInstance, BaseApplication.RED_DOCTOR, "red");
		String str_red_Msg_hospital_vsun = FDSharedPreferencesUtil.get(BaseApplication.mInstance, BaseApplication.RED_HOSPITAL, "red");
		String str_red_Msg_microcircle_vsun = FDSharedPreferencesUtil.get(BaseApplication.mInstance, BaseApplication.RED_MICROCIRCLE, "red");
		String str_red_Msg_report_vsun = FDSharedPreferencesUtil.get(BaseApplication.mInstance, BaseApplication.RED_REPORT, "red");
		String str_red_Msg_notice_vsun = FDSharedPreferencesUtil.get(BaseApplication.mInstance, BaseApplication.RED_NOTICE, "red");
		String str_red_Msg_my_quetion = FDSharedPreferencesUtil.get(BaseApplication.mInstance, BaseApplication.RED_MYQUESTION, "red");
		String str_red_Msg_onself_doctor_vsun = FDSharedPreferencesUtil.get(BaseApplication.mInstance, BaseApplication.RED_MYDOCTER, "red");
		String str_red_Msg_medical_record_vsun = FDSharedPreferencesUtil.get(BaseApplication.mInstance, BaseApplication.RED_MEDICAL_RECORD, "red");
		String str_red_my_attantion = FDSharedPreferencesUtil.get(BaseApplication.mInstance, BaseApplication.RED_MY_ATTANTION, "red");
		String str_red_clinic = FDSharedPreferencesUtil.get(BaseApplication.mInstance, BaseApplication.RED_CLINIC, "red");
		if ("1".equals(str_red_Msg_doctor_vsun)) {
			BaseApplication.red_Msg_doctor_vsun = true;
		} else {
			BaseApplication.red_Msg_doctor_vsun = false;
		}
		if ("1".equals(str_red_Msg_hospital_vsun)) {
			BaseApplication.red_Msg_hospital_vsun = true;
		} else {
			BaseApplication.red_Msg_hospital_vsun = false;
		}
		if ("1".equals(str_red_Msg_microcircle_vsun)) {
			BaseApplication.red_Msg_microcircle_vsun = true;
		} else {
			BaseApplication.red_Msg_microcircle_vsun = false;
		}
		if ("1".equals(str_red_Msg_report_vsun)) {
			BaseApplication.red_Msg_report_vsun = true;
		} else {
			BaseApplication.red_Msg_report_vsun = false;
		}
		if ("1".equals(str_red_Msg_notice_vsun)) {
			BaseApplication.red_Msg_notice_vsun = true;
		} else {
			BaseApplication.red_Msg_notice_vsun = false;
		}
		if ("1".equals(str_red_Msg_my_quetion)) {
			BaseApplication.red_Msg_my_quetion_vsun = true;
		} else {
			BaseApplication.red_Msg_my_quetion_vsun = false;
		}
		if ("1".equals(str_red_Msg_onself_doctor_vsun)) {
			BaseApplication.red_Msg_onself_doctor_vsun = true;
		} else {
			BaseApplication.red_Msg_onself_doctor_vsun = false;
		}
		// message_red later drives the fifth tab's badge through setMessageRedVisibility; this
		// method only sets the flags and does not touch the buttons.
		if ("1".equals(str_message_red)) {
			BaseApplication.message_red = true;
		} else {
			BaseApplication.message_red = false;
		}
		if ("1".equals(str_red_Msg_medical_record_vsun)) {
			BaseApplication.red_Msg_dicalrec_vsun = true;
		} else {
			BaseApplication.red_Msg_dicalrec_vsun = false;
		}
		
		if ("1".equals(str_red_my_attantion)) {
			BaseApplication.red_my_attantion = true;
		} else {
			BaseApplication.red_my_attantion = false;
		}
		if ("1".equals(str_red_clinic)) {
			BaseApplication.red_clinic = true;
		} else {
			BaseApplication.red_clinic = false;
		}
	}
	
	/**
	 * 微薇圈Ui更新
	 */
	class UpdateMainUiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context mContext, Intent arg1) {
			try {
				// Reads hasfound from the CalreTo preferences; true lights the fourth tab's badge
				// and anything else clears it, and if the value is null the equals call throws and
				// the badge stays as it was.
				String red_Config = FDSharedPreferencesUtil.get(NewMainFragmentActivity.this, "CalreTo", "hasfound");
				if (red_Config.equals("true")) {
					mTabButtonList.get(3).setNews(true);
				} else {
					mTabButtonList.get(3).setNews(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			// Sets the clinic flag before asking the vsun fragment to refresh its badges, then
			// lights the first tab's badge.
			BaseApplication.red_clinic = true;
			NewVsunFragment.setMessageRedVisibility();
			mTabButtonList.get(0).setNews(true);
		}
	}
}

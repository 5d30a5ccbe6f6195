/*
 * Shows a three-tab forum screen inside a WebView. Each tab header (dynamic, hot, newest) maps by
 * index to a server URL. In onCreate, if the stored preferences say the user is logged in, a login
 * thread reports to loginCircleBarHandler, which puts the returned session cookie into the
 * WebView's CookieManager and only then loads the hot tab; otherwise a version thread is started
 * instead. Links clicked in the page are caught and opened as native screens for article detail,
 * category, user center and login. A login started from the page comes back through
 * onActivityResult, and a one-time guide overlay is shown from onResume.
 */
package com.norterix.net.microsearchclient.circlebar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.calreto.operationcircle.LoginCircleBarThread;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 圈吧主页面
 */
@ContentView(R.layout.activity_circlebar_main)
@SuppressLint("SetJavaScriptEnabled")
public class CircleBarMainActivity extends Activity {

	/**
	 * The injected fields stay null until ViewUtils.inject runs in onCreate, so initData and
	 * initView, which read them, must run after it.
	 */
	@ViewInject(R.id.rl_circle_dynamic)
	private RelativeLayout rl_circle_dynamic;// 动态
	@ViewInject(R.id.tv_circle_dynamic)
	private TextView tv_circle_dynamic;
	@ViewInject(R.id.iv_circle_dynamic)
	private ImageView iv_circle_dynamic;
	@ViewInject(R.id.tv_dynamic_line)
	private TextView tv_dynamic_line;// 动态下划线

	@ViewInject(R.id.rl_circle_health)
	private RelativeLayout rl_circle_health;// 热门
	@ViewInject(R.id.tv_circle_health)
	private TextView tv_circle_health;
	@ViewInject(R.id.iv_circle_health)
	private ImageView iv_circle_health;
	@ViewInject(R.id.tv_health_line)
	private TextView tv_health_line;// 热门下划线

	@ViewInject(R.id.rl_circle_new)
	private RelativeLayout rl_circle_new;// 最新
	@ViewInject(R.id.tv_circle_new)
	private TextView tv_circle_new;
	@ViewInject(R.id.iv_circle_new)
	private ImageView iv_circle_new;
	@ViewInject(R.id.tv_new_line)
	private TextView tv_new_line;// 最新下划线
	
	@ViewInject(R.id.img_bar)
	private ImageView img_bar;
	
	
	// 互动圈吧加载url
	public static final String DYNAMIC_URL = "http://" + Constant.HOST + "/quanba/index.php/forum/article/focusArticle";// 动态，我的关注圈圈内容
	public static final String HEALTH_URL = "http://" + Constant.HOST + "/quanba/index.php/forum/article/index";// 热门，健康圈圈内容
	public static final String NEWS_URL = "http://" + Constant.HOST + "/quanba/index.php/forum/article/articleList";// 最新，所有圈圈内容

	public static boolean isFinish;

	/**
	 * These lists run in parallel and are filled by initData in tab order, so index i belongs to
	 * the same tab in every list; selectItem and restoreItem depend on that and on there being
	 * exactly three entries.
	 */
	private final List<TextView> lines = new ArrayList<TextView>();
	private final List<ImageView> images = new ArrayList<ImageView>();
	private final List<TextView> texts = new ArrayList<TextView>();
	private final List<String> urls = new ArrayList<String>();
	
	private ImageView iv_back_circle_title;// 返回键
	private TextView tv_back_circle_title;// title
	private ImageView iv_edit_public_title;// 发表
	private ImageView iv_search_circle_title;// 搜索
	
	@ViewInject(R.id.wv_circle)
	private WebView wv_circle;
	@ViewInject(R.id.rl_loading)
	private RelativeLayout rl_loading;
	/**
	 * onCreate sets this, and the first onResume clears it; only onResume reads it.
	 */
	private boolean isFirst = false;// 是否第一次进入页面
	/**
	 * This handler receives the result of the LoginCircleBarThread started in onCreate. When what
	 * is 1, msg.obj holds the session Cookie; any other what is ignored, so no tab gets loaded.
	 */
	private final Handler loginCircleBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("test", "what=" + msg.what);
			switch (msg.what) {
			case 1:
				// The CookieSyncManager instance must exist before applySession calls
				// CookieSyncManager.getInstance().sync().
				CookieSyncManager.createInstance(CircleBarMainActivity.this);
				final CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				final Cookie cookie = (Cookie) msg.obj;
				// Old session cookies are removed first, and the new cookie is written from the
				// Runnable handed to that call rather than straight after it.
				CookieLoginHandler.removeSessionCookies(cookieManager, new Runnable() {
					@Override
					public void run() {
						applySession(cookieManager, cookie);
					}
				});
				break;

			default:
				break;
			}
		};

		private void applySession(CookieManager cookieManager, Cookie cookie) {
			// Only the cookie's value is used. It is stored as PHPSESSID on the host root, so it
			// covers every forum URL built from Constant.HOST.
			cookieManager.setCookie("http://" + Constant.HOST + "/","PHPSESSID=" + cookie.getValue());
			CookieSyncManager.getInstance().sync();
			// The hot tab loads only after the sync, so its first request already carries the
			// session.
			selectItem(1);//cookie同步完成后再加载页面
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
		initView();
		initWebView();
		isFirst = true;//第一次进入
		// The user counts as logged in only when the login key in the CalreTo preferences equals
		// "yes"; any other or missing value takes the else branch.
		if("yes".equals(FDSharedPreferencesUtil.get(CircleBarMainActivity.this,"CalreTo","login"))){// 登陆了
			// The stored phone number, the stored password and the device UUID are passed in,
			// along with loginCircleBarHandler, which the thread is given to report back to.
			new LoginCircleBarThread(loginCircleBarHandler,FDSharedPreferencesUtil.get(CircleBarMainActivity.this, "CalreTo", "input_num"),
					FDSharedPreferencesUtil.get(CircleBarMainActivity.this, "CalreTo", "fd5_input_pass"),
					FDOtherUtil.getUUID(CircleBarMainActivity.this)).start();
		}else{//没登陆
			// In this branch, no tab is selected by this class itself.
			new NewVersionThread(new NewVersionMainHandler(this)).start();
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
		}
		
		// The overlay appears only when both preference flags equal "true". The second flag is
		// saved as "false" before the hide is scheduled, so the overlay shows once for as long as
		// that flag stays stored.
		if ("true".equals(FDSharedPreferencesUtil.get(this, "guide", "guidekey"))) {
			if ("true".equals(FDSharedPreferencesUtil.get(this, "guidefirst_barq","guidefirstkey_barq"))) {
				img_bar.setVisibility(View.VISIBLE);
				
				FDSharedPreferencesUtil.save(this, "guidefirst_barq","guidefirstkey_barq", "false");
				// After 3000 ms, run hides the overlay. If the user has already touched it away,
				// run still fires and sets the same flags again.
				handler.postDelayed(run, 3000);
			}
		}

	}
	
	/**
	 * 初始化webview
	 */
	private void initWebView() {
		//开启JavaScript支持
		wv_circle.getSettings().setJavaScriptEnabled(true);
		wv_circle.setWebChromeClient(new CircleBarWebChromeClient());
		wv_circle.setWebViewClient(new CircleBarWebViewClient(rl_loading) {
			
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,String url) {
				return super.shouldInterceptRequest(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView does not load the URL itself. Each matched
				// branch opens a native screen instead, and only URLs that match nothing go to the
				// parent client.
				boolean result = true;
				if(url.contains("http://" + Constant.HOST + "/quanba/index.php/forum/article/articleDetail")){//点击跳转文章详情页面
					Intent intent = new Intent(CircleBarMainActivity.this,CircleBarCommentActivity.class);
					intent.putExtra("article_url", url);//文章详情url
					// The article id is everything after the first '='. For example,
					// "...articleDetail?id=42" gives "42". A URL with no '=' gives indexOf -1, so
					// substring(0) returns the whole URL.
					int start = url.indexOf("=");
					String article_id = url.substring(start+1);
					intent.putExtra("article_id", article_id);//文章详情id
					CircleBarMainActivity.this.startActivity(intent);
				}else if(url.contains("http://" + Constant.HOST + "/quanba/index.php/forum/article/category")){//点击跳转分类页面
					Intent intent = new Intent(CircleBarMainActivity.this,CirclebarCategoryActivity.class);
					intent.putExtra("cate_url", url);//分类url
					CircleBarMainActivity.this.startActivity(intent);
				}else if(url.contains("http://" + Constant.HOST + "/quanba/index.php/forum/article/userCenter")){//点击跳转个人中心页面
					Intent intent = new Intent(CircleBarMainActivity.this,CircleBarPersonCenterActivity.class);
					intent.putExtra("userCenter_url", url);//通过url加载个人主页
					CircleBarMainActivity.this.startActivity(intent);
				}else if(url.contains("http://" + Constant.HOST + "/applogin")){//点击跳转登陆页面
					Intent intent = new Intent(CircleBarMainActivity.this,LoginActivity.class);
					intent.putExtra("fromCircleBar", true);//点击圈圈跳转过去的
					// onActivityResult checks for request code 128 together with result code 129.
					CircleBarMainActivity.this.startActivityForResult(intent,128);
				}else{//其他交给父类的处理
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}
		});		
	}
	
	/**
	 * 初始化页面
	 */
	private void initView() {
		View view = (View) findViewById(R.id.circle_bar_title);
		iv_back_circle_title = (ImageView) view.findViewById(R.id.iv_back_circle_title);
		iv_back_circle_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();//关闭
			}
		});
		tv_back_circle_title = (TextView) view.findViewById(R.id.tv_back_circle_title);
		tv_back_circle_title.setText("微寻圈吧");	
		
		iv_edit_public_title = (ImageView) view.findViewById(R.id.iv_edit_public_title);
		iv_edit_public_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The login flag is read again on every click, so a login that happened after
				// onCreate is picked up.
				if("yes".equals(FDSharedPreferencesUtil.get(CircleBarMainActivity.this,"CalreTo","login"))){//已经登陆
					Intent intent = new Intent(CircleBarMainActivity.this,EditCircleBarActivity.class);
					CircleBarMainActivity.this.startActivity(intent);
				}else{//没登陆，跳转至登陆页
					Intent intent = new Intent(CircleBarMainActivity.this,LoginActivity.class);
					CircleBarMainActivity.this.startActivity(intent);
				}

			}
		});
		
		iv_search_circle_title = (ImageView) view.findViewById(R.id.iv_search_circle_title);
		iv_search_circle_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(CircleBarMainActivity.this,SearchPostBarActivity.class);
				startActivity(intents);
			}
		});	
		
		// Returning true consumes every touch, so nothing under the overlay receives it. The
		// overlay hides only on ACTION_UP and sets the same BaseApplication guide flags as run.
		img_bar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					img_bar.setVisibility(View.GONE);
					BaseApplication.guide_bar = false;
					BaseApplication.guide_circle = true;
					break;

				default:
					break;
				}
				return true;
			}
		});
	}

	@OnClick({R.id.rl_circle_dynamic, R.id.rl_circle_health, R.id.rl_circle_new })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.rl_circle_dynamic:
			selectItem(0);
			break;
		case R.id.rl_circle_health:
			selectItem(1);
			break;
		case R.id.rl_circle_new:
			selectItem(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		lines.add(tv_dynamic_line);
		lines.add(tv_health_line);
		lines.add(tv_new_line);
		
		images.add(iv_circle_dynamic);
		images.add(iv_circle_health);
		images.add(iv_circle_new);
		
		texts.add(tv_circle_dynamic);
		texts.add(tv_circle_health);
		texts.add(tv_circle_new);
		
		urls.add(DYNAMIC_URL);
		urls.add(HEALTH_URL);
		urls.add(NEWS_URL);
	}

	/**
	 * 选中
	 * @param num
	 */
	public void selectItem(int num) {
		restoreItem();
		lines.get(num).setVisibility(View.VISIBLE);
		texts.get(num).setTextColor(Color.parseColor("#1fccc2"));
		if (num == 0) {
			images.get(num).setImageResource(R.drawable.web_circle_dynamic_select);
		}
		if (num == 1) {
			images.get(num).setImageResource(R.drawable.web_circle_health_select);
		}
		if (num == 2) {
			images.get(num).setImageResource(R.drawable.web_circle_new_selec);
		}
		
		wv_circle.loadUrl(urls.get(num));
	}

	/**
	 *还原
	 */
	private void restoreItem() {
		// The loop runs to lines.size but also indexes texts, so the two lists must stay the same
		// length.
		for (int i = 0; i < lines.size(); i++) {
			lines.get(i).setVisibility(View.INVISIBLE);
			texts.get(i).setTextColor(Color.parseColor("#a0a0a0"));
		}
		images.get(0).setImageResource(R.drawable.web_circle_dynamic_nor);
		images.get(1).setImageResource(R.drawable.web_circle_health_nor);
		images.get(2).setImageResource(R.drawable.web_circle_new_nor);
	}
	
	/**
	 * These are filled from the login result Intent just before the login thread starts.
	 */
	private String phone = "";
	private String pwd = "";
	private String device_id = "";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 129 counts only when the request was 128. Result 130 reloads the current page
		// whatever the request code was.
		if(requestCode == 128&&resultCode == 129){//登陆成功
			
			// The phone and password come back in the result Intent. Together with the device UUID
			// they start a login whose handler is a CookieLoginHandler, given the WebView and this
			// activity, rather than loginCircleBarHandler.
			phone = data.getStringExtra("phone");
			pwd = data.getStringExtra("pwd");
			device_id = FDOtherUtil.getUUID(CircleBarMainActivity.this);
			//发请求获取cookie 将cookie存入webview
			new LoginCircleBarThread(new CookieLoginHandler(wv_circle,CircleBarMainActivity.this),phone,pwd,device_id).start();
		}else if (resultCode == 130) {
			wv_circle.reload();//重新加载页面
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * handler and run schedule the overlay's auto-hide from onResume. They are field initializers,
	 * so both exist before any lifecycle method runs.
	 */
	Handler handler = new Handler();
	Runnable run = new Runnable() {
		
		@Override
		public void run() {
			img_bar.setVisibility(View.GONE);
			
			BaseApplication.guide_bar = false;
			BaseApplication.guide_circle = true;
		}
	};
	
}

/*
 * Shows one forum board in a WebView and routes links from it to native screens. onCreate sets up
 * the WebView and titles the screen from the intent. With the stored login flag it starts a
 * background login; otherwise it starts NewVersionThread with a handler holding the WebView and
 * board URL. Login message 1 copies the session cookie into the WebView cookie store and then
 * loads the board URL, while message 2 falls back to the NewVersionThread path. A login returned
 * from LoginActivity starts a new login through CookieLoginHandler, which reloads the page, and
 * result 130 reloads it directly.
 */
package com.norterix.net.microsearchclient.circlebar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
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

import org.apache.http.cookie.Cookie;

/**
 * 每一个二级论坛的详情页
 *
 */
@ContentView(R.layout.activity_circlebar_itembar)
public class CirclebarCategoryActivity extends Activity {

	private Intent intent;
	/**
	 * Board page URL from the intent; it is loaded once the session cookie is set, and otherwise
	 * passed to NewVersionHandler.
	 */
	private String cate_url = "";
	private String cate_name = "";

	public static final String SETNEWVERSION = "http://" + Constant.HOST + "/quanba/index.php/forum/article/setNewVersion";

	/**
	 * Set true at the end of onCreate and cleared on the first onResume.
	 */
	private boolean isFirst;// 记录界面是否是第一次加载到屏幕中

	@ViewInject(R.id.tv_back_circle_title)
	private TextView tv_back_circle_title;

	@ViewInject(R.id.wv_circlebar_category)
	private WebView wv_circlebar_category;

	@ViewInject(R.id.rl_loading)
	private RelativeLayout rl_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		// Must follow ViewUtils.inject, which fills wv_circlebar_category.
		initWebView();

		intent = getIntent();
		if (intent != null) {
			cate_url = intent.getStringExtra("cate_url");// 版块详情url
			cate_name = intent.getStringExtra("cate_name");// 版块名称
		}
		setData();

		isFirst = true;

		// 一键登录获取session_id
		if ("yes".equals(FDSharedPreferencesUtil.get(this,
				"CalreTo", "login"))) {
			String phone = FDSharedPreferencesUtil.get(this,
					"CalreTo", "input_num");
			String pwd = FDSharedPreferencesUtil.get(this,
					"CalreTo", "fd5_input_pass");
			String device_id = FDOtherUtil.getUUID(this);
			new LoginCircleBarThread(loginCircleBarHandler, phone, pwd,
					device_id).start();
		} else {
			new NewVersionThread(new NewVersionHandler(this,
					wv_circlebar_category, cate_url)).start();
		}

	}

	/**
	 * Falls back to a fixed title when cate_name is null or empty, e.g. when the extra is missing.
	 */
	private void setData() {
		if (!TextUtils.isEmpty(cate_name)) {
			tv_back_circle_title.setText(cate_name);
		} else {
			tv_back_circle_title.setText("微寻圈吧");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings settings = wv_circlebar_category.getSettings();

		// 启用JavaScript
		settings.setJavaScriptEnabled(true);

		wv_circlebar_category.setWebChromeClient(new CircleBarWebChromeClient());
		// CircleBarWebViewClient is given rl_loading; the overrides below add URL routing on top
		// of it.
		wv_circlebar_category.setWebViewClient(new CircleBarWebViewClient(
				rl_loading) {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				url.contains("http://" + Constant.HOST + "/quanba/index.php/forum/article/articleDetail");
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for the three matched URL kinds stops the WebView from loading
				// them itself; every other URL goes to the base client.
				if (url.contains("http://" + Constant.HOST + "/quanba/index.php/forum/article/articleDetail")) {
					Intent intent = new Intent(CirclebarCategoryActivity.this,
							CircleBarCommentActivity.class);
					intent.putExtra("article_url", url);
					// The article id is everything after the first '=', e.g.
					// ...articleDetail?id=42 gives "42", and ?id=42&p=1 gives "42&p=1". With no
					// '=', indexOf returns -1 and the whole URL is used.
					int index_id = url.indexOf("=");
					String substring = url.substring(index_id + 1);
					intent.putExtra("article_id", substring);
					startActivity(intent);
				} else if (url.contains("http://" + Constant.HOST + "/quanba/index.php/forum/article/userCenter")) {
					Intent intent = new Intent(CirclebarCategoryActivity.this,
							CircleBarPersonCenterActivity.class);
					// The user center URL is passed on whole.
					intent.putExtra("userCenter_url", url);
					startActivity(intent);
				} else if (url.contains("http://" + Constant.HOST + "/applogin")) {
					// 实现登录效果
					Intent intent = new Intent(CirclebarCategoryActivity.this,
							LoginActivity.class);
					intent.putExtra("fromCircleBar", true);
					// Request code 128 is matched in onActivityResult, where result 129 with phone
					// and pwd extras starts a new login.
					startActivityForResult(intent, 128);
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}

				return true;
			}
		});
	}

	@OnClick({ R.id.iv_back_circle_title, R.id.iv_edit_public_title,
			R.id.iv_search_circle_title })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.iv_search_circle_title:// 去搜索帖子Activity
			Intent intent = new Intent(CirclebarCategoryActivity.this,
					SearchPostBarActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_back_circle_title:
			finish();
			break;
		case R.id.iv_edit_public_title:// 编辑发帖子
			// Posting needs the "yes" login flag; otherwise the login screen opens instead,
			// without asking for a result.
			if ("yes".equals(FDSharedPreferencesUtil.get(this,
					"CalreTo", "login"))) {
				Intent edit_intent = new Intent(this, EditCircleBarActivity.class);
				startActivity(edit_intent);
			} else {
				Intent intent_login = new Intent(this, LoginActivity.class);
				startActivity(intent_login);
			}
			break;

		default:
			break;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 128 with result 129 logs in again with the returned phone and password, and
		// CookieLoginHandler then reloads the current page instead of loading cate_url. Result 130
		// reloads for any request code.
		if (requestCode == 128 && resultCode == 129) {
			phone = data.getStringExtra("phone");
			pwd = data.getStringExtra("pwd");
			device_id = FDOtherUtil.getUUID(this);
			new LoginCircleBarThread(new CookieLoginHandler(wv_circlebar_category,
					this), phone, pwd, device_id).start();
		} else if (resultCode == 130) {
			// 发布评论成功
			wv_circlebar_category.reload();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Set from the login result in onActivityResult before they are handed to the login thread.
	 */
	private String phone = "";
	private String pwd = "";
	private String device_id = "";

	/**
	 * 一键登录获取session_id
	 */
	private final Handler loginCircleBarHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 同步session
				CookieSyncManager.createInstance(CirclebarCategoryActivity.this);
				final CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				final Cookie sessionInfo = (Cookie) msg.obj;
				// The cookie is set only in the callback, after the old session cookies are gone,
				// so the clearing cannot remove it.
				CookieLoginHandler.removeSessionCookies(cookieManager, new Runnable() {
					@Override
					public void run() {
						applySession(cookieManager, sessionInfo);
					}
				});
				break;
			case 2:
				new NewVersionThread(new NewVersionHandler(
						CirclebarCategoryActivity.this, wv_circlebar_category,
						cate_url)).start();
				break;
			default:
				break;
			}

		}

		// cate_url is loaded only after the PHPSESSID cookie is written and synced, so the page
		// request is made with the session cookie in the store.
		private void applySession(CookieManager cookieManager, Cookie sessionInfo) {
			String cookieString = sessionInfo.getValue();
			String domain = "http://" + Constant.HOST + "/";
			cookieManager.setCookie(domain, "PHPSESSID=" + cookieString);
			CookieSyncManager.getInstance().sync();
			wv_circlebar_category.loadUrl(cate_url);
		}
	};
}

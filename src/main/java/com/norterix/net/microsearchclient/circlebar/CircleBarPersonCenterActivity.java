/*
 * Shows the user's personal center page in a WebView, loading the URL passed in the launching
 * intent's "userCenter_url" extra. Links to article detail pages are caught and opened in
 * CircleBarCommentActivity, and all other links go to the parent CircleBarWebViewClient. The page
 * is reloaded each time the activity resumes, except the first time. The back key moves back
 * through the WebView history before leaving the activity. The title bar buttons close the screen,
 * open search, or open the post editor, sending the user to login first if they are not logged in.
 */
package com.norterix.net.microsearchclient.circlebar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;

/**
 * 个人中心
 */
@ContentView(R.layout.activity_person_center_web)
@SuppressLint("SetJavaScriptEnabled")
public class CircleBarPersonCenterActivity extends Activity {
	private Intent intent;
	private String userCenter_url;
	/**
	 * Lets the first onResume skip the reload, because onCreate has just started loading the page.
	 */
	private boolean isFirst = true;
	@ViewInject(R.id.iv_back_circle_title)
	private ImageView iv_back_circle_title;// 返回
	@ViewInject(R.id.tv_back_circle_title)
	private TextView tv_back_circle_title;// 标题
	@ViewInject(R.id.wv_person_center)
	private WebView wv_person_center;
	@ViewInject(R.id.rl_loading)
	private RelativeLayout rl_loading;
	@ViewInject(R.id.iv_edit_public_title)
	private ImageView iv_edit_public_title;// 发表
	@ViewInject(R.id.iv_search_circle_title)
	private ImageView iv_search_circle_title;// 搜索

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tv_back_circle_title.setText("个人中心");
		intent = getIntent();
		if (intent != null) {
			// If there is no intent or no extra, this stays null and that null is passed to
			// loadUrl.
			userCenter_url = intent.getStringExtra("userCenter_url");
		}
		initWebView();
	}

	@Override
	protected void onResume() {
		// 刷新
		if (isFirst) {
			isFirst = false;
		} else {
			// Reloads on every later resume, so the page is fresh after returning from the
			// comment, search, edit or login screens.
			wv_person_center.reload();
		}
		super.onResume();
	}

	/**
	 * 加载个人中心
	 */
	private void initWebView() {
		// 开启JavaScript支持
		wv_person_center.getSettings().setJavaScriptEnabled(true);
		wv_person_center.setWebChromeClient(new CircleBarWebChromeClient());
		wv_person_center.setWebViewClient(new CircleBarWebViewClient(rl_loading) {

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = true;
				// Matches any URL containing the article detail path on Constant.HOST over plain
				// http.
				if (url.contains("http://" + Constant.HOST + "/quanba/index.php/forum/article/articleDetail")) {// 点击跳转文章详情页面
					Intent intent = new Intent(CircleBarPersonCenterActivity.this,
							CircleBarCommentActivity.class);
					intent.putExtra("article_url", url);// 文章详情url
					int start = url.indexOf("=");
					// The id is everything after the first '=': "...articleDetail?id=42" gives
					// "42", and "...?id=42&p=1" gives "42&p=1".
					String article_id = url.substring(start + 1);
					intent.putExtra("article_id", article_id);// 文章详情id
					CircleBarPersonCenterActivity.this.startActivity(intent);
					// Returning true stops the WebView from also loading the article page itself.
					result = true;
				} else {
					// Leaves every other URL to the parent client's handling.
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}
		});
		wv_person_center.loadUrl(userCenter_url);
	}

	@OnClick({ R.id.iv_back_circle_title, R.id.iv_search_circle_title,
			R.id.iv_edit_public_title })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_circle_title:// 返回
			finish();
			break;
		case R.id.iv_search_circle_title:// 搜索
			Intent intents = new Intent(CircleBarPersonCenterActivity.this,
					SearchPostBarActivity.class);
			startActivity(intents);
			break;
		case R.id.iv_edit_public_title:// 发表
			// Counts as logged in only when the stored value under these keys is exactly "yes".
			if ("yes".equals(FDSharedPreferencesUtil.get(
					CircleBarPersonCenterActivity.this, "CalreTo",
					"login"))) {// 已经登陆
				Intent intent = new Intent(CircleBarPersonCenterActivity.this,
						EditCircleBarActivity.class);
				startActivity(intent);
			} else {// 没登陆，跳转至登陆页
				Intent intent = new Intent(CircleBarPersonCenterActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// While the WebView has history, back goes to the previous page; only when there is none
		// does the activity get the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv_person_center.canGoBack()) {
			wv_person_center.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}

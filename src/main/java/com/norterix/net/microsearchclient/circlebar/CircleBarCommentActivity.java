/*
 * Shows a forum article in a WebView and lets the user post a comment on it. onCreate reads the
 * article id, article URL and category URL from the intent. If the stored login flag is "yes", it
 * logs in with the saved credentials through LoginCircleBarThread, whose cookie reaches
 * loginCircleBarHandler and is installed before the article loads. Otherwise it starts
 * NewVersionThread, and NewVersionHandler reports a session id into session_id. Comments go
 * through NetManagement for logged-in users (answered on submitHandler) or through OkHttpUtils
 * with a Session-Id header for everyone else.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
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
import com.norterix.net.microsearchclient.load.ShapeLoadingDialog;
import com.norterix.net.microsearchclient.pharmacist.CommonUtils;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.wealthsystem.PostEveryDayTaskUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.apache.http.cookie.Cookie;

@ContentView(R.layout.activity_circle_bar_comment)
public class CircleBarCommentActivity extends Activity {

	@ViewInject(R.id.wv_circle_bar_comment)
	private WebView wv_circle_bar_comment;
	@ViewInject(R.id.commentedit)
	private EditText commentedit;
	@ViewInject(R.id.commentbtn)
	private Button commentbtn;
	@ViewInject(R.id.iv_back_circle_title)
	private ImageView iv_back_circle_title;
	@ViewInject(R.id.tv_back_circle_title)
	private TextView tv_back_circle_title;
	@ViewInject(R.id.iv_search_circle_title)
	private ImageView iv_search_circle_title;
	@ViewInject(R.id.iv_edit_public_title)
	private ImageView iv_edit_public_title;
	@ViewInject(R.id.rl_loading)
	private RelativeLayout rl_loading;
	/**
	 * These defaults are overwritten in onCreate by getStringExtra, which returns null for a
	 * missing extra, so they can become null.
	 */
	private String article_id = "";
	private String article_url = "";

	private Intent intent;
	private CircleBarWebViewClient mBarWebViewClient;
	private NewVersionHandler mNewVersionHandler;
	/**
	 * onResume runs right after onCreate, so this flag skips the reload on that first call and
	 * only later resumes reload the page.
	 */
	private boolean isFirst;
	/**
	 * Both submission paths post to this endpoint.
	 */
	private final String url = "http://" + Constant.HOST + "/quanba/index.php/forum/article/createComment";
	/**
	 * Stays empty until the NewVersionHandler callback fills it, so a guest comment or review
	 * launch before then carries an empty session.
	 */
	private String session_id = "";
	private String cate_url = "";

	private ShapeLoadingDialog mShapeLoadingView;

	/**
	 * Only message 1 is handled, and its obj must be the Cookie that LoginCircleBarThread
	 * obtained.
	 */
	private final Handler loginCircleBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				CookieSyncManager.createInstance(CircleBarCommentActivity.this);
				final CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				final Cookie ck = (Cookie) msg.obj;
				// The old session cookies are cleared first and the new one is set inside the
				// callback, so the removal cannot wipe the fresh cookie.
				CookieLoginHandler.removeSessionCookies(cookieManager, new Runnable() {
					@Override
					public void run() {
						applySession(cookieManager, ck);
					}
				});
				break;
			default:
				break;
			}
		}

		private void applySession(CookieManager cookieManager, Cookie ck) {
			// ----------客户端cookie设置------------
			cookieManager.setCookie("http://" + Constant.HOST + "/", "PHPSESSID="
					+ ck.getValue());
			// The sync comes before loadUrl so the first page request already carries the session
			// cookie.
			CookieSyncManager.getInstance().sync();
			wv_circle_bar_comment.loadUrl(article_url);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Injection must come first, because initWebView and NewVersionHandler both use the
		// injected WebView.
		ViewUtils.inject(this);
		intent = getIntent();
		if (intent != null) {
			article_id = intent.getStringExtra("article_id");
			article_url = intent.getStringExtra("article_url");
			cate_url = intent.getStringExtra("cate_url");
		}	
		initWebView();
		mNewVersionHandler = new NewVersionHandler(
				CircleBarCommentActivity.this, wv_circle_bar_comment,
				article_url);
		mNewVersionHandler
				.setOnGetCookieSession(new NewVersionHandler.onGetCookieSession() {
					
					@Override
					public String getCookieSession(String session) {
						session_id = session;
						// Only the stored session matters here, and the returned value is not used
						// by this class.
						return null;
					}
				});
		mShapeLoadingView = new ShapeLoadingDialog(CircleBarCommentActivity.this);
		tv_back_circle_title.setText("微寻圈吧");
		mShapeLoadingView.setLoadingText("正在提交评论...");
		isFirst = true;
		if ("yes".equals(FDSharedPreferencesUtil.get(
				CircleBarCommentActivity.this, "CalreTo", "login"))) {
			new LoginCircleBarThread(loginCircleBarHandler,
					FDSharedPreferencesUtil.get(CircleBarCommentActivity.this,
							"CalreTo", "input_num"),
					FDSharedPreferencesUtil.get(CircleBarCommentActivity.this,
							"CalreTo", "fd5_input_pass"),
					FDOtherUtil.getUUID(CircleBarCommentActivity.this)).start();
		} else {
			new NewVersionThread(mNewVersionHandler).start();
		}
	}

	@Override
	protected void onResume() {
		if (isFirst) {
			isFirst = false;
		} else {
			wv_circle_bar_comment.reload();
		}
		super.onResume();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings ws = wv_circle_bar_comment.getSettings();
		ws.setJavaScriptEnabled(true);
		wv_circle_bar_comment
				.setWebChromeClient(new CircleBarWebChromeClient());
		mBarWebViewClient = new CircleBarWebViewClient(rl_loading) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Query pairs are matched in the order aid, cid, rid with contains. For example,
				// "...review.html?aid=5&cid=7&rid=9" gives from_uid 5, cid 7 and rid 9. Without a
				// "?", indexOf gives -1 and the whole URL is split.
				if (url.contains("review.html")) {

					String cid = "";
					String rid = "";
					String from_uid = "";
					int start = url.indexOf("?");
					String substring = url.substring(start + 1);
					String[] split = substring.split("&");
					for (int i = 0; i < split.length; i++) {
						if (split[i].contains("aid")) {
							from_uid = split[i].substring(split[i]
									.indexOf("=") + 1);
						} else if (split[i].contains("cid")) {
							cid = split[i].substring(split[i].indexOf("=") + 1);
						} else if (split[i].contains("rid")) {
							rid = split[i].substring(split[i].indexOf("=") + 1);
						}
					}
					Intent intent = new Intent(CircleBarCommentActivity.this,
							CircleBarReviewActivity.class);
					intent.putExtra("aid", from_uid);
					intent.putExtra("cid", cid);
					intent.putExtra("rid", rid);
					// The extra key is spelled "seesion_id", and the receiving screen must read
					// that same key.
					intent.putExtra("seesion_id", session_id);
					startActivity(intent);
					// Returning true stops the WebView from loading the intercepted URL itself.
					return true;
				} else if (url
						.contains("http://" + Constant.HOST + "/quanba/index.php/forum/article/userCenter")) {
					Intent intent = new Intent(CircleBarCommentActivity.this,
							CircleBarPersonCenterActivity.class);
					intent.putExtra("userCenter_url", url);
					startActivity(intent);
					return true;
				} else if (url.contains("applogin")) {
					Intent intent = new Intent(CircleBarCommentActivity.this,
							LoginActivity.class);
					intent.putExtra("fromCircleBar", true);
					// Request code 128 is matched in onActivityResult to log in again after this
					// login screen returns.
					startActivityForResult(intent, 128);
					return true;
				} 

				// Every other URL falls back to the base client's handling.
				return super.shouldOverrideUrlLoading(view, url);
			}

		};
		wv_circle_bar_comment.setWebViewClient(mBarWebViewClient);

	}

	@OnClick({ R.id.commentbtn, R.id.iv_back_circle_title,
			R.id.iv_search_circle_title, R.id.iv_edit_public_title })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.commentbtn:
			// Submitting is refused while the page is still loading, as reported by the client's
			// loading flag.
			if (mBarWebViewClient.getIsLoading()) {
				CommonUtils.showToast("网页未加载完毕");
				return;
			}
			if (!TextUtils.isEmpty(commentedit.getText().toString())) {
				if ("yes".equals(FDSharedPreferencesUtil.get(
						CircleBarCommentActivity.this, "CalreTo", "login"))) {
					// getData must run before getJson, because keys and values are read at the
					// moment of the call.
					getData();
					mShapeLoadingView.show();
					NetManagement.getNetManagement(this).getJson(
							submitHandler, keys, values, url, null);
				} else {
					// Guest path: user_id is empty and identity rests on the Session-Id header.
					// Errors are ignored, and only a response reloads the page and clears the
					// input.
					OkHttpUtils.post().url(url)
							.addHeader("Session-Id", session_id)
							.addParams("client", "YOUR_CLIENT_ID")
							.addParams("user_id", "")
							.addParams("articleId", article_id)
							.addParams("content", commentedit.getText().toString()).build().execute(new StringCallback() {

								@Override
								public void onError(Call arg0, Exception arg1) {
								}

								@Override
								public void onResponse(String arg0) {
										wv_circle_bar_comment.reload();
										commentedit.setText("");
								}
					});
				}

			} else {
				CommonUtils.showToast("评论内容不能为空");
			}
			break;
		case R.id.iv_back_circle_title:
			// The category screen opens only when a category URL was passed in, but this screen
			// finishes in both cases.
			if (!TextUtils.isEmpty(cate_url)) {
				Intent intent = new Intent(CircleBarCommentActivity.this,
						CirclebarCategoryActivity.class);
				intent.putExtra("cate_url", cate_url);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.iv_search_circle_title:
			Intent intent = new Intent(CircleBarCommentActivity.this,
					SearchPostBarActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_edit_public_title:
			if ("yes".equals(FDSharedPreferencesUtil.get(this, "CalreTo",
					"login"))) {
				Intent intent1 = new Intent(CircleBarCommentActivity.this,
						EditCircleBarActivity.class);
				startActivity(intent1);
			} else {
				Intent intent1 = new Intent(CircleBarCommentActivity.this,
						LoginActivity.class);
				startActivity(intent1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * These start empty and are only filled by getData when the login flag is "yes".
	 */
	private String[] keys = {};
	private String[] values = {};

	private void getData() {
		if ("yes".equals(FDSharedPreferencesUtil.get(CircleBarCommentActivity.this,
				"CalreTo", "login"))) {
			keys = new String[] { "client", "user_id", "articleId", "content" };
			values = new String[] {
					"YOUR_CLIENT_ID",
					FDSharedPreferencesUtil.get(CircleBarCommentActivity.this,
							"CalreTo", "member_ids"), article_id,
					commentedit.getText().toString() };
		}
	}

	/**
	 * The loading dialog is dismissed for every message. Message 2002 carries a map whose "state"
	 * is compared with three codes, and any other state shows no toast. Message 2003 reports
	 * failure.
	 */
	private final Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mShapeLoadingView.dismiss();
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				String state = map.get("state").toString();
				if ("10001".equals(state)) {
					wv_circle_bar_comment.reload();
					commentedit.setText("");
					PostEveryDayTaskUtils postEveryDayTaskUtils = new PostEveryDayTaskUtils(
							CircleBarCommentActivity.this);
					// The task is posted with the identifier "12" after each successful comment.
					postEveryDayTaskUtils.postEveryDayTask(
							CircleBarCommentActivity.this, "12");
					CommonUtils.showToast("评论成功");
				} else if ("-10002".equals(state)) {
					CommonUtils.showToast("验证失败");
					
				} else if ("-10003".equals(state)) {
					CommonUtils.showToast("评论失败");
				}
				break;
			case 2003:
				CommonUtils.showToast("评论失败");
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 129 after request 128 means LoginActivity returned a phone and password. These
		// log in again through CookieLoginHandler, which is given the WebView and this activity.
		// Result 130 reloads the page whatever the request code was.
		if (requestCode == 128 && resultCode == 129) {
			String phone = data.getStringExtra("phone");
			String pwd = data.getStringExtra("pwd");
			String device_id = FDOtherUtil
					.getUUID(CircleBarCommentActivity.this);
			new LoginCircleBarThread(new CookieLoginHandler(
					wv_circle_bar_comment, CircleBarCommentActivity.this),
					phone, pwd, device_id).start();
		} else if (resultCode == 130) {
			wv_circle_bar_comment.reload();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}

/*
 * Posts a reply to a forum article or to an earlier reply. onCreate reads the article, section and
 * parent-reply ids from the launching intent, asks the server for the name being replied to (shown
 * in the title by nameHandler), and, when the user is logged in, starts a background login whose
 * cookie is copied into the WebView cookie store. Tapping submit sends the text through
 * NetManagement with the stored member id, with the result going to mHandler, or, when not logged
 * in, as a direct OkHttp post with an empty user_id. On either path the screen closes only when
 * the response state is 10001.
 */
package com.norterix.net.microsearchclient.circlebar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.calreto.operationcircle.LoginCircleBarThread;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.pharmacist.CommonUtils;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.loadwait.SVProgressHUD;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.apache.http.cookie.Cookie;

/**
 * 对某条帖子或回复进行评论
 *
 */
@ContentView(R.layout.activity_circlebarreview)
public class CircleBarReviewActivity extends Activity {

	private Intent intent;
	private String cid = ""; // 版块id
	private String rid = ""; // 上层评论id
	private String aid = ""; // 帖子id
	/**
	 * Filled from the "seesion_id" extra and used only as the Session-Id header on the anonymous
	 * submit path.
	 */
	private String session_id = "";

	/**
	 * Both submit paths post to this address.
	 */
	public static final String APPREVIEW = "http://" + Constant.HOST + "/quanba/index.php/forum/article/appReview"; // 执行回复的接口
	public static final String APPREVIEW1 = "http://" + Constant.HOST + "/weixun_web/quanba/index.php/forum/article/appReview";
	public static final String REVIEW_NAME = "http://" + Constant.HOST + "/quanba/index.php/forum/article/getReviewName"; // 获取被回复人的昵称的接口

	@ViewInject(R.id.iv_back_circle_title)
	private ImageView iv_back_circle_title;

	@ViewInject(R.id.tv_review_submit)
	private TextView tv_review_submit;// 提交按钮

	@ViewInject(R.id.tv_back_circle_title)
	private TextView tv_back_circle_title;

	@ViewInject(R.id.commentedit)
	private EditText commentedit;

	private NetManagement mNetManagement;
	private SVProgressHUD mSvProgressHUD;


	/**
	 * 一键登录获取session_id
	 */
	private Handler loginCircleBarHandler = new Handler() {
		// msg.obj is cast to Cookie without checking msg.what, so any message from the login
		// thread whose obj is not a Cookie fails the cast.
		public void handleMessage(android.os.Message msg) {
			// 同步session
			CookieSyncManager.createInstance(CircleBarReviewActivity.this);
			final CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			final Cookie sessionInfo = (Cookie) msg.obj;
			// applySession runs through the Runnable handed to the removal helper instead of
			// directly, so writing the new cookie is tied to that removal step.
			CookieLoginHandler.removeSessionCookies(cookieManager, new Runnable() {
				@Override
				public void run() {
					applySession(cookieManager, sessionInfo);
				}
			});
		}

		private void applySession(CookieManager cookieManager, Cookie sessionInfo) {
			String cookieString = sessionInfo.getValue();
			String domain = "http://" + Constant.HOST + "/";
			cookieManager.setCookie(domain, "PHPSESSID=" + cookieString);
			CookieSyncManager.getInstance().sync();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		// getStringExtra returns null for a missing extra, so an absent id replaces the "" default
		// with null.
		intent = getIntent();
		if (intent != null) {
			aid = intent.getStringExtra("aid");// 帖子id
			rid = intent.getStringExtra("rid");// 上层评论id
			cid = intent.getStringExtra("cid");// 版块id
			session_id = intent.getStringExtra("seesion_id");

			Log.i("test", aid + "," + rid + "," + cid);
		}

		mNetManagement = NetManagement.getNetManagement(this);
		// Asynchronous lookup that sends the section and parent-reply ids as c_id and r_id; the
		// answer arrives in nameHandler.
		mNetManagement.getJson(nameHandler, new String[] { "c_id", "r_id" },
				new String[] { cid, rid }, REVIEW_NAME, null);

		mSvProgressHUD = new SVProgressHUD(this);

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
		}
	}

	@OnClick({ R.id.iv_back_circle_title, R.id.tv_review_submit })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_circle_title:
			finish();
			break;
		case R.id.tv_review_submit:// 提交评论
			// Empty text shows a toast and sends nothing; whitespace-only text still passes,
			// because isEmpty checks only the length.
			if (!TextUtils.isEmpty(commentedit.getText().toString())) {
				submitComment();
			} else {
				CommonUtils.showToast("请输入评论内容");
			}
			break;

		default:
			break;
		}
	};

	/**
	 * submitComment builds values in this same order: aid, cid, rid, member id, text, client.
	 */
	private String[] keys = { "a_id", "c_id", "r_id", "user_id", "content",
			"client" };
	private String[] values = {};

	/**
	 * 如果已经登录，就用真实用户名进行回复；如果没有登录，就用匿名用户发表
	 */
	private void submitComment() {
		// The progress indicator is shown before either path; each outcome replaces it with a
		// success or error status.
		mSvProgressHUD.showWithStatus("提交回复中...");
		if ("yes".equals(FDSharedPreferencesUtil.get(this,
				"CalreTo", "login"))) {
			// The member id is read from preferences at submit time, not when the screen opens.
			values = new String[] {
					aid,
					cid,
					rid,
					FDSharedPreferencesUtil.get(this, "CalreTo",
							"member_ids"),
					commentedit.getText().toString(), "YOUR_CLIENT_ID" };
			mNetManagement.getJson(mHandler, keys, values, APPREVIEW, null);
		} else {
			// Not logged in: the reply is posted directly with an empty user_id, so it is
			// published without a user.
			OkHttpUtils
					.post()
					.url(APPREVIEW)
					.addHeader("Session-Id", session_id)
					.addParams("a_id", aid)
					.addParams("c_id", cid)
					.addParams("r_id", rid)
					.addParams(
							"user_id",
							"")
					.addParams("content", commentedit.getText().toString())
					.addParams("client",
							"YOUR_CLIENT_ID").build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e) {
							mSvProgressHUD.showErrorWithStatus("回复失败");
						}

						@Override
						public void onResponse(String response) {
							// Only state 10001 closes the screen; any other state keeps the typed
							// text so it can be sent again.
							if ("10001".equals(JSON.parseObject(response).getString("state"))) {
								mSvProgressHUD.showSuccessWithStatus("回复成功");
								finish();
							} else {
								mSvProgressHUD.showErrorWithStatus("回复失败");
							}
						}
					});
		}
	}

	@SuppressWarnings("rawtypes")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 2002 carries the parsed response map and 2003 is treated as a failed request.
			switch (msg.what) {
			case 2002:
				HashMap res = (HashMap) msg.obj;
				if ("10001".equals(res.get("state").toString())) {
					mSvProgressHUD.showSuccessWithStatus("回复成功");
					finish();
				} else {
					mSvProgressHUD.showErrorWithStatus("回复失败");
				}
				break;
			case 2003:
				mSvProgressHUD.showErrorWithStatus("回复失败");
				break;
			default:
				break;
			}
		}
	};

	private Handler nameHandler = new Handler() {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
				// A response without state leaves the title unchanged. State 10001 sets it to
				// "回复:" plus the username, and any other state sets the generic "回复帖子".
				if (res.get("state") != null) {
					if ("10001".equals(res.get("state").toString())) {
						tv_back_circle_title.setText("回复:"
								+ res.get("username").toString());
					} else {
						tv_back_circle_title.setText("回复帖子");
					}
				}
				break;
			default:
				break;
			}
		};
	};
}

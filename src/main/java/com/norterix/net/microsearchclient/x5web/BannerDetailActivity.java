/*
 * Shows a web page passed in by intent extras inside a Tencent X5 WebView that is built in code
 * and placed into a FrameLayout. A progress bar, a title-bar back button and a one-time
 * share-guide overlay sit around the page. The share buttons open a ShareDialog, and the label of
 * the tapped row picks the Umeng platform; the page url, title, image url and content extras
 * become the share payload. A successful share to most platforms posts daily task "15", and
 * onActivityResult forwards results to UMShareAPI so the listener receives its callbacks.
 */
package com.norterix.net.microsearchclient.x5web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.appointment.ShareDialog;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.wealthsystem.PostEveryDayTaskUtils;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class BannerDetailActivity extends Activity implements View.OnClickListener
{
	private WebView wv;
	private LinearLayout il;
	private ImageView but_back;
	private TextView tv_title;

	private final String TAG = "PayForYouActivity";
	private String url = "";
	private String title = "";
	private String imagurl = "";
	private String content = "";
	private ProgressBar mPageLoadingProgressBar;// 进度条
	private FrameLayout mViewParent;// 可以取代RelativeLayout作为WebView的父类
	private String isGuide;
	private RelativeLayout rl_share_guide;
	private ImageView iv_share_top;
	private ImageView iv_share_center;

	private RelativeLayout rl_btn_share;
	private Button btn_share;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		// This is a static Umeng setting, so once set here it stays in effect for shares started
		// from other screens too.
		Config.OpenEditor = true;
		setContentView(R.layout.activity_pay_for_you);
		try
		{
			// The SDK string is parsed, and the flag is passed as both value and mask so only that
			// bit changes; a parse failure is caught and printed, and the window flags stay as
			// they were.
			if (Integer.parseInt(Build.VERSION.SDK) >= 11)
			{
				getWindow().setFlags(0x1000000, 0x1000000);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// This must be looked up before initView, because initView finds the title-bar views
		// inside il.
		il = (LinearLayout) findViewById(R.id.il);
		initView();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		// The current page is reloaded on every pause, which includes leaving for a share target
		// app.
		wv.reload();
		super.onPause();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView()
	{
		// The WebView is created in code and fills the FrameLayout, since the layout holds only
		// its container.
		wv = new WebView(this);
		mViewParent = (FrameLayout) findViewById(R.id.webView);
		mViewParent.addView(wv, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// This must run before the WebChromeClient is attached, because onProgressChanged uses
		// mPageLoadingProgressBar.
		initProgressBar();

		isGuide = FDSharedPreferencesUtil.get(this, "isGuide", "isGuide");

		rl_share_guide = (RelativeLayout) findViewById(R.id.rl_share_guide);
		iv_share_top = (ImageView) findViewById(R.id.iv_share_top);
		iv_share_center = (ImageView) findViewById(R.id.iv_share_center);

		// A null or empty preference means the guide has never been shown; saving a non-empty
		// value right away means the overlay appears on the first visit only.
		if (isGuide == null || "".equals(isGuide))
		{
			rl_share_guide.setVisibility(View.VISIBLE);
			FDSharedPreferencesUtil.save(this, "isGuide", "isGuide", "isGuide");
		}
		else
		{
			rl_share_guide.setVisibility(View.GONE);
		}

		rl_share_guide.setOnClickListener(this);
		iv_share_top.setOnClickListener(this);
		iv_share_center.setOnClickListener(this);

		// These extras are read once and reused later by putShare; any extra the caller omitted
		// stays null.
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		imagurl = getIntent().getStringExtra("imagurl");
		content = getIntent().getStringExtra("content");

		rl_btn_share = (RelativeLayout) findViewById(R.id.rl_btn_share);
		btn_share = (Button) findViewById(R.id.btn_share);

		rl_btn_share.setOnClickListener(this);
		btn_share.setOnClickListener(this);

		wv.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress){

				mPageLoadingProgressBar.setProgress(newProgress);

				// Progress runs from 0 to 100: at 40 the bar is visible, and at 100 it is hidden.
				if(mPageLoadingProgressBar != null && newProgress != 100){
					mPageLoadingProgressBar.setVisibility(View.VISIBLE);
				}else if(mPageLoadingProgressBar != null){
					mPageLoadingProgressBar.setVisibility(View.GONE);
				}
			}
		});
		
		initWebViewSetting();

		wv.requestFocus();
		wv.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Every link is loaded in this same WebView and true is returned, so navigation
				// never leaves the activity.
				view.loadUrl(url);
				return true;

			}
		});

		// The page is loaded only after the settings and both clients are attached, so the first
		// load already uses them.
		wv.loadUrl(url);
		
		but_back = (ImageView) il.findViewById(R.id.iv_back_public_title);
		tv_title = (TextView) il.findViewById(R.id.tv_back_public_title);

		but_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The back icon steps back through the page history first and closes the activity
				// only when there is no history left.
				if (wv.canGoBack())
				{
					wv.goBack();
				}
				else
				{
					finish();
				}

			}

		});
		tv_title.setText(title);

		// createInstance is called before getInstance so the singleton exists when sync runs.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
	}

	private void initWebViewSetting()
	{
		WebSettings webSetting = wv.getSettings();
		// The page gets JavaScript, DOM storage, database, app cache and geolocation support, with
		// their storage kept in directories from getDir under the app's own data.
		webSetting.setAllowFileAccess(true);
		// 设置支持缩放
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setDisplayZoomControls(false);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true); // 关键点
		webSetting.setSupportMultipleWindows(false);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDatabaseEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setGeolocationEnabled(true);
		// Long.MAX_VALUE puts no practical size limit on the app cache.
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
		webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
		webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
	}

	private void initProgressBar(){
		mPageLoadingProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
		mPageLoadingProgressBar.setMax(100);
		mPageLoadingProgressBar.setProgressDrawable(this.getResources()
				.getDrawable(R.drawable.color_progressbar));
	}

	// 重写onKeyDown
	@Override
	// return为true只执行onKeyDown,false是父类执行onKeyDown和onKeyUp
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware back key walks back through page history first; otherwise the default
		// handling runs, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack())
		{
			wv.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Both the share container and its button open the same dialog.
		case R.id.rl_btn_share:
		case R.id.btn_share:
			putShare();
			break;
		// A tap on the overlay or on either of its images hides the guide for this visit.
		case R.id.rl_share_guide:
		case R.id.iv_share_top:
		case R.id.iv_share_center:
			rl_share_guide.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void putShare()
	{
			final ShareDialog dialog = new ShareDialog(this);

			// The listener is attached after show; rows are read as HashMaps, and their "ItemText"
			// label is matched against fixed platform labels.
			dialog.show();
			dialog.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// The image is built from imagurl before the label is checked, so every branch
					// shares the same UMImage.
					UMImage image = new UMImage(BannerDetailActivity.this,
							imagurl);

					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) parent
							.getItemAtPosition(position);
					if (map.get("ItemText").equals("微信"))
					{
						new ShareAction(BannerDetailActivity.this)
								.setPlatform(SHARE_MEDIA.WEIXIN)
								.setCallback(umShareListener).withText(content).withTitle(title)
								.withMedia(image)
								.withTargetUrl(url).share();
					}
					else if (map.get("ItemText").equals("新浪微博"))
					{
						// The Sina share sends text, title and image but no target URL, unlike the
						// other branches.
						new ShareAction(BannerDetailActivity.this)
								.setPlatform(SHARE_MEDIA.SINA)
								.setCallback(umShareListener).withText(content).withTitle(title).withMedia(image)
								.share();
					}
					else if (map.get("ItemText").equals("QQ"))
					{
						new ShareAction(BannerDetailActivity.this)
								.setPlatform(SHARE_MEDIA.QQ)
								.setCallback(umShareListener).withTitle(title).withText(content).withMedia(image).withTargetUrl(url)
								.share();
					}
					else if (map.get("ItemText").equals("微信朋友圈"))
					{
						new ShareAction(BannerDetailActivity.this)
								.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
								.setCallback(umShareListener).withText(content)
								.withMedia(image).withTitle(title)
								.withTargetUrl(url).share();
					}
					else if (map.get("ItemText").equals("微信收藏"))
					{
						new ShareAction(BannerDetailActivity.this)
								.setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE)
								.setCallback(umShareListener).withMedia(image)
								.withText(content).withTargetUrl(url).withTitle(title)
								.share();
					}
					else if (map.get("ItemText").equals("QQ空间"))
					{
						new ShareAction(BannerDetailActivity.this)
								.setPlatform(SHARE_MEDIA.QZONE)
								.setCallback(umShareListener).withTitle(title)
								.withText(content).withMedia(image)
								.withTargetUrl(url).share();
					}
					else if (map.get("ItemText").equals("SMS"))
					{
						new ShareAction(BannerDetailActivity.this)
								.setPlatform(SHARE_MEDIA.SMS)
								.setCallback(umShareListener).withTitle(title)
								.withText(content).withMedia(image)
								.withTargetUrl(url).share();
					}
					else if (map.get("ItemText").equals("EMAIL"))
					{
						new ShareAction(BannerDetailActivity.this)
								.setPlatform(SHARE_MEDIA.EMAIL)
								.setCallback(umShareListener).withTitle(title)
								.withText(content).withMedia(image)
								.withTargetUrl(url).share();
					}
					// The dialog is dismissed after every row tap, including labels that match no
					// branch.
					dialog.dismiss();
				}
			});

	}

	private final UMShareListener umShareListener = new UMShareListener()
	{
		@Override
		public void onResult(SHARE_MEDIA platform)
		{
			Log.d("plat", "platform" + platform);

			// Platforms are compared by enum name: a favorite gets its own toast and posts no
			// task.
			if (platform.name().equals("WEIXIN_FAVORITE"))
			{
				Toast.makeText(BannerDetailActivity.this,
						platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// SMS and EMAIL results produce neither a task post nor a toast; every other
				// platform posts daily task "15" and then confirms the share.
				if (!platform.name().equals("SMS") && !platform.name().equals("EMAIL"))
				{
					PostEveryDayTaskUtils postEveryDayTaskUtils = new PostEveryDayTaskUtils(
							BannerDetailActivity.this);
					postEveryDayTaskUtils.postEveryDayTask(
							BannerDetailActivity.this, "15");
					Toast.makeText(BannerDetailActivity.this,
							platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
				}
			}

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t)
		{
			Toast.makeText(BannerDetailActivity.this,
					platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform)
		{
			Toast.makeText(BannerDetailActivity.this,
					platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Some platform SDKs return through onActivityResult, and forwarding the result to
		// UMShareAPI is what lets umShareListener receive their callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		Log.d("result", "onActivityResult");
	}

	private void postShare()
	{
		int shareheight = PixelUtil.dp2px(50.0F, this)
				+ getStatusBarHeight();
	}

	private int getStatusBarHeight()
	{
		Resources resources = this.getResources();
		// The system status bar height is looked up by name in the "android" package and returned
		// in pixels; if that identifier is not found, getIdentifier returns 0 and
		// getDimensionPixelSize throws Resources.NotFoundException.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen",
				"android");
		int height = resources.getDimensionPixelSize(resourceId);
		return height;
	}
}

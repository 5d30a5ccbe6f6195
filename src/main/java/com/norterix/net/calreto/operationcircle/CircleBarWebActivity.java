/*
 * Hosts a forum web page in a WebView and links it to native login and image upload. The start URL
 * comes from intent extras, and two fixed URLs requested by the page either open LoginActivity or
 * close this screen. After a successful login, phone and pwd go to a background thread that posts
 * them to LOGIN_URL and passes the first returned cookie through mHandler. The handler installs
 * that cookie as the WebView session and reloads the page. File chooser requests from
 * UploadWebChomeClient open a pick-or-capture dialog, and onActivityResult sends the chosen file
 * back through mUploadMsg.
 */
package com.norterix.net.calreto.operationcircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.circlebar.CookieLoginHandler;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.load.LoadingView;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@ContentView(R.layout.activity_circle_bar_web)
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class CircleBarWebActivity extends Activity implements UploadWebChomeClient.OpenFileChooserCallBack{
	@ViewInject(R.id.wv_circle_bar)		WebView 			wv_circle_bar;	
	@ViewInject(R.id.progressBar1)		LoadingView 			progressBar1;
	@ViewInject(R.id.rl_load)			RelativeLayout 		rl_load;

	private String cate_url ="";
	private String article_url ="";
	private String index_url ="";
	/*****用户请求登陆成功标志*******/
	public static final int REQUEST_CODE = 128;
	public static final int RESULT_CODE = 129;
	public static final int RESULT_CODE_FAIL = 130;
	
	
	// Login form endpoint that LoginThread posts to; a 200 reply is expected to set the session
	// cookie.
	public static final String LOGIN_URL = "http://" + Constant.HOST + "/quanba/index.php/forum/article/appLogin";
	
	private Intent intent;
	private    String phone = "";
	private    String pwd = "";
	private    String device_id= "";
	private    String client_key = "";
	// Pending WebView file chooser callback, set in openFileChooserCallBack and answered on
	// cancel, on a non-OK result or with the picked file.
	private ValueCallback<Uri> mUploadMsg;
	
    private final static int REQUEST_CODE_PICK_IMAGE = 0; 
    private final static int REQUEST_CODE_IMAGE_CAPTURE = 1; 

    public ValueCallback<Uri[]> uploadMessage;  
    public final static int REQUEST_SELECT_FILE = 100;  
	// Intent last launched from showOptions, kept so ImageUtil.retrievePath can resolve the image
	// path from it together with the returned data.
	private Intent mSourceIntent;
	private final static int FILECHOOSER_RESULTCODE = 1;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be injected before initWebView touches wv_circle_bar and the loading views.
		ViewUtils.inject(this);
		intent = getIntent();
		// Missing extras leave the URL fields null, which loadUrl skips through TextUtils.isEmpty.
		if(intent!=null){
			article_url = intent.getStringExtra("article_url");//帖子Url
			cate_url = intent.getStringExtra("cate_url");	
			index_url = intent.getStringExtra("index_url");	
		}
		fixDirPath(); //创建目录
		initWebView();
		loadUrl();
	}
	
	private void fixDirPath(){
        // Makes sure the ImageUtil directory exists before any picture is picked or captured; the
        // mkdirs result is not checked.
        String path = ImageUtil.getDirPath();  
        File file = new File(path);  
        if (!file.exists()) {  
            file.mkdirs();  
        }  
	}

	private void initWebView() {
		wv_circle_bar.getSettings().setJavaScriptEnabled(true);
        WebSettings mWebSettings = wv_circle_bar.getSettings();

        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowContentAccess(true);

		// Shows the rl_load overlay while a page loads, hides it when loading finishes, and leaves
		// it visible with a failure message on error.
		wv_circle_bar.setWebViewClient(new UploadWebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar1.setLoadingText("正在加载...");
				rl_load.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				rl_load.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				rl_load.setVisibility(View.VISIBLE);
				progressBar1.setLoadingText("加载失败,请检查网络");
			}
			
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,String url) {
				// The page signals a login request by fetching this fixed URL, and the activity
				// answers by starting LoginActivity for a result. The request itself still goes
				// through super.
				if(("http://" + Constant.HOST + "/applogin").equals(url)){
					Intent intent = new Intent(CircleBarWebActivity.this, LoginActivity.class);
					intent.putExtra("fromCircleBar", true);
					startActivityForResult(intent, REQUEST_CODE);
				}
				// A fetch of this second fixed URL closes the activity.
				if(("http://" + Constant.HOST + "/appbacka").equals(url)){
					finish();
				}
				return super.shouldInterceptRequest(view, url);
			}
		});
		wv_circle_bar.setWebChromeClient(new UploadWebChomeClient(this));
	}

	private void loadUrl(){
		// Every non-empty http(s) URL is loaded in the order cate, article, index. Each call
		// starts a new load, so if both cate_url and index_url are set, index_url is the last one
		// requested.
		if(!TextUtils.isEmpty(cate_url) && isWebUrl(cate_url)){
			wv_circle_bar.loadUrl(cate_url);
		}
		if(!TextUtils.isEmpty(article_url) && isWebUrl(article_url)){
			wv_circle_bar.loadUrl(article_url);
		}
		if(!TextUtils.isEmpty(index_url) && isWebUrl(index_url)){
			wv_circle_bar.loadUrl(index_url);
		}
	}

	private boolean isWebUrl(String url){
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history. When no history is left it falls through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_circle_bar.canGoBack()) {// webview可以返回
			wv_circle_bar.goBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a successful login, the returned phone and pwd plus this device's UUID are sent to
		// the server off the main thread, and mHandler reloads the page later.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {//用户登陆成功直接返回圈吧
			phone = data.getStringExtra("phone");
			pwd = data.getStringExtra("pwd");
			device_id= FDOtherUtil.getUUID(this);
			new LoginThread(mHandler, phone ,pwd ).start();
		}else if (resultCode == RESULT_CODE_FAIL) {//用户登陆失败，重新加载图巴
			loadUrl();
		}else{
			// Answering null releases the WebView's pending chooser when the user backs out of the
			// picker or the camera.
			if (Activity.RESULT_OK!= resultCode) {  
				if (null != mUploadMsg) {  
					mUploadMsg.onReceiveValue(null);  
				}  
				return;  
			}  
			
			switch (requestCode) {  
			case REQUEST_CODE_PICK_IMAGE:  
			// Picked and captured images are handled the same way. The path is resolved and only
			// an existing file is passed to the page; otherwise only a warning is logged.
			case REQUEST_CODE_IMAGE_CAPTURE: {  
				// 从相册或相机取图片，有些手机有异常情况，请注意  
				try {  
					if (null != mUploadMsg) {  
						String sourcePath = ImageUtil.retrievePath(CircleBarWebActivity.this, mSourceIntent, data);  
						if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {  
							Uri uri = Uri.fromFile(new File(sourcePath));  
							mUploadMsg.onReceiveValue(uri);  
						} else {  
							Log.w("test", "sourcePath empty or not exists.");  
						}  
					} else {  
						return;  
					}  
				} catch (Exception e) {  
					e.printStackTrace();  
				}  
			}  
			}//end switch  

			super.onActivityResult(requestCode, resultCode, data);  
		}
	}
	
	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg,String acceptType) {
		 // Stores the callback first so that every later path (cancel, result, failure) can answer
		 // it.
		 mUploadMsg = uploadMsg;  
		 showOptions();				
	}
	
	private class ReOnCancelListener implements DialogInterface.OnCancelListener {  
		@Override  
		public void onCancel(DialogInterface dialogInterface) {  
			// Cancelling the dialog answers null and clears the callback, so no choice remains
			// pending.
			if (null != mUploadMsg) {  
				mUploadMsg.onReceiveValue(null);  
				mUploadMsg = null;  
			}  
		}  
	}  
	  
	public void showOptions() {  
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);  
		alertDialog.setOnCancelListener(new ReOnCancelListener());  
		alertDialog.setTitle("操作");  
		alertDialog.setItems(R.array.options, new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				// Item 0 of R.array.options picks from the gallery; any other item takes a photo.
				if(0 == which){  
					mSourceIntent = ImageUtil.choosePicture();  
					startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);  
				}else{  
					mSourceIntent = ImageUtil.takeBigPicture();  
					startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);  
				}  
			}  
		});  
		alertDialog.show();  
	}  
	
	// Because the handler is created with the activity, handleMessage runs on that thread even
	// though LoginThread sends from a background thread.
	private Handler mHandler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		CookieSyncManager.createInstance(CircleBarWebActivity.this);  
        		final CookieManager cookieManager = CookieManager.getInstance(); 
        		cookieManager.setAcceptCookie(true); 
        		final Cookie cookie = (Cookie) msg.obj;
        		// Old session cookies are removed first. The new cookie is applied only in the
        		// completion callback, so the removal cannot wipe it.
        		CookieLoginHandler.removeSessionCookies(cookieManager, new Runnable() {
        			@Override
        			public void run() {
        				applySession(cookieManager, cookie);
        			}
        		});
	    	}

	    	private void applySession(CookieManager cookieManager, Cookie cookie) {
        		// Only the cookie value is used. It is stored under the name PHPSESSID for the
        		// host root whatever the server named it, for example value abc123 becomes
        		// "PHPSESSID=abc123".
        		String cookieString = "PHPSESSID="+cookie.getValue();  
        		cookieManager.setCookie("http://" + Constant.HOST + "/", cookieString);  
        		CookieSyncManager.getInstance().sync(); 
        		loadUrl();
	    	}
	    	
	  };
	  
	  class LoginThread extends Thread{
		  String phone ="",pwd="";
		  Handler handler;
		  public LoginThread(Handler handler, String phone,String pwd) {
				this.handler = handler;
				this.phone  = phone;
				this.pwd = pwd;
	 		}
		@Override
		public void run() {
			// A fresh client per login, so its cookie store holds only cookies from this one
			// response.
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(LOGIN_URL);
			List<NameValuePair> listPairs  = new ArrayList<NameValuePair>();
			// device_id is read from the activity field, which onActivityResult sets before
			// starting the thread.
			listPairs.add(new BasicNameValuePair("device_id",device_id));
			listPairs.add(new BasicNameValuePair("client_key","YOUR_CLIENT_KEY"));
			listPairs.add(new BasicNameValuePair("phone", phone));
			listPairs.add(new BasicNameValuePair("pwd", pwd));
			try {
				post.setEntity(new UrlEncodedFormEntity(listPairs));
				HttpResponse response = client.execute(post);
				// With a non-200 status, no cookies or an exception, no message is sent and the
				// page is not reloaded.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					AbstractHttpClient  httpClient = (AbstractHttpClient)client;
					List<Cookie> caCookies = httpClient.getCookieStore().getCookies();
					// 只取第一个cookie
					for (Cookie cookie :caCookies) {
						Message message =  new Message();
						message.obj = cookie;
						handler.sendMessage(message);
						// Stops after the first cookie, so only one message is ever sent per
						// login.
						break;
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
		  
	  }
	

	

	
}

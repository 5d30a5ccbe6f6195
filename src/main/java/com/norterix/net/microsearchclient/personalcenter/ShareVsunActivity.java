/*
 * Shows an about screen with the app name and version, plus three buttons. Two buttons share a
 * fixed web page link, with a title and thumbnail, through the WeChat SDK: one sends it to a chat
 * and the other to the timeline. The third button writes a bundled logo as a JPEG to external
 * storage and registers it with the media gallery. onCreate adds the activity to BaseApplication's
 * activity list and calls initView, which creates and registers the WeChat handle before any click
 * can use it. onClick routes each button to shareToWeixin or saveImageToGallery and logs an
 * analytics event for the two share buttons.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.OtherUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareVsunActivity extends Activity implements View.OnClickListener {
	// 新版微信分享
	private IWXAPI api;
	private Button btn_friend, btn_share_friend, btn_save_loading;
	private TextView tv_versions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_about_vsun);
		initView();
	}

	private void initView() {
		// 分享页面首页微信好友分享
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true); // APP_ID
		api.registerApp("YOUR_WX_APP_ID");

		btn_share_friend = (Button) findViewById(R.id.btn_share_friend);
		btn_save_loading = (Button) findViewById(R.id.btn_save_loading);
		btn_friend = (Button) findViewById(R.id.btn_friend);
		tv_versions = (TextView) findViewById(R.id.tv_versions);
		// The label is the app name with the version name appended with no separator, e.g. the app
		// name followed directly by 2.1.
		tv_versions.setText(getVersion());

		btn_share_friend.setOnClickListener(this);
		btn_save_loading.setOnClickListener(this);
		btn_friend.setOnClickListener(this);
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public String getVersion() {
		// If the package lookup throws, the stack trace is printed and only the app name is
		// returned instead.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return this.getString(R.string.app_name) + version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.getString(R.string.app_name);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) getApplication();
		// The title is set in onResume, so it is applied again each time the screen comes back to
		// the foreground.
		application.setPublicTitle(this, R.string.about_vsun);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_friend:
			// Flag 1, like any non-zero flag, selects the timeline scene; flag 0 selects a
			// one-to-one chat.
			shareToWeixin(1);
			MobclickAgent.onEvent(this, "share_weixun_friend_event");
			break;
		case R.id.btn_friend:
			shareToWeixin(0);
			MobclickAgent.onEvent(this, "share_weixun_quan_event");
			break;
		case R.id.btn_save_loading:
			// 保存到本地
			saveImageToGallery(this);
			break;
		default:
			break;
		}
	}

	// 保存到本地
	public void saveImageToGallery(Context context) {
		// 获取到Drawable
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_logo);
		// Images go into a CalreTo folder at the root of external storage; mkdir creates only that
		// single directory level.
		File appDir = new File(Environment.getExternalStorageDirectory(),
				"CalreTo");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// A millisecond timestamp as the name keeps repeated saves from overwriting each other.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting; flush and close run only if compress does
			// not throw, because they sit inside the same try.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// insertImage copies the file into the system gallery with the file name as its title;
			// a FileNotFoundException here, for instance after a failed write above, is only
			// logged.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
						+ appDir)));

		// The toast path is built from the storage root, the folder and the file name, whatever
		// happened during the write.
		Toast.makeText(
				context,
				"图片保存到" + Environment.getExternalStorageDirectory()
						+ "/CalreTo/" + fileName, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 分享到微信，flag为0时发给会话，否则发到朋友圈
	 * 
	 * @param flag
	 */
	@SuppressLint("SimpleDateFormat")
	private void shareToWeixin(int flag) {
		// When WeChat is not installed, only a toast is shown and nothing is sent.
		if (!api.isWXAppInstalled()) {
			FDToastUtil.show(this, R.string.no_install_wx);
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.share-page.example/PageForExtension.html";

			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "当你身体不舒服，你会想起谁？微寻，交个医生作朋友。用微寻，医生扎堆来服务您，不信，下载试试吧！";
			msg.description = "";
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.share_iv);
			// The thumbnail is the share_iv drawable turned into bytes by OtherUtil, with true
			// passed through as given.
			msg.thumbData = OtherUtil.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id joins a fixed prefix and the current millisecond count, e.g.
			// webpage followed by the time value, so each request gets a distinct id.
			req.transaction = String.valueOf("webpage"
					+ System.currentTimeMillis());
			req.message = msg;
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
			// sendReq hands the request to the WeChat app; no result is handled in this class.
			api.sendReq(req);
		}
	}
}

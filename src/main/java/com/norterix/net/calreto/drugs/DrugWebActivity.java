/*
 * Shows the instructions page for one drug in a WebView and lets the user share it. init reads
 * drug_id and drug_name from the starting intent, sets up the WeChat API and a dialog, and then
 * posts the id to the instructions endpoint. callBack stores the returned html_path in url and
 * loads it into the WebView. The share button hands that url, the WeChat API and the name to a
 * ShareVsun popup.
 */
package com.norterix.net.calreto.drugs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.appointment.ShareVsun;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.PixelUtil;

@ContentView(R.layout.activity_drug_web)
public class DrugWebActivity extends Activity {
	@ViewInject(R.id.wv_drug)
	WebView wv_drug;
	/**
	 * The API is registered in init and handed to ShareVsun when sharing.
	 */
	private IWXAPI api;
	/**
	 * The dialog is dismissed on each response path: success, error state and network failure.
	 */
	public Dialog dialog;
	String drug_id;
	private String drug_name = "";
	/**
	 * url stays null until a successful response arrives, and postShare uses whatever value it
	 * holds when tapped.
	 */
	String url;
	@ViewInject(R.id.tv_back_public_title)
	TextView tv_back_public_title;
	Context context;
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		httpUtils = new HttpUtils();
		context = this;
		dialog = FDDialogUtil.create(context, "", null, null, null, 1);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		drug_id = getIntent().getStringExtra("drug_id");
		drug_name = getIntent().getStringExtra("drug_name");
		tv_back_public_title.setText(drug_name);
		getInstruction();
	}

	/**
	 * 获取药品说明
	 */
	private void getInstruction() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", "YOUR_CLIENT_KEY");
		params.addBodyParameter("drug_id", drug_id);
		params.addBodyParameter("type", Constant.DRUG_TYPE);
		httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.getDrugInstructions, params, callBack);
	}

	private final RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String str = responseInfo.result;
			LogUtils.d(str);
			JSONObject obj = JSON.parseObject(str);
			String state = obj.getString("state");
			// Uses the same success test as the list screen: state must contain "10001" but not
			// "-10001".
			if (state.contains("10001") && !state.contains("-10001")) {
				try {
					dialog.dismiss();
					url = obj.getString("html_path");
					// JavaScript is enabled only after a page address has arrived, just before
					// that address is loaded.
					wv_drug.getSettings().setJavaScriptEnabled(true);
					wv_drug.requestFocus();
					wv_drug.loadUrl(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Any other state, including an error code, shows a toast and leaves the WebView
				// empty.
				FDToastUtil.show(context, "服务异常");
				dialog.dismiss();
			}
		}

		@Override
		public void onFailure(HttpException error, String errorMsg) {
			dialog.dismiss();
			FDToastUtil.show(context, "没有网络，请稍后重试");
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.iv_share, R.id.iv_back_public_title })
	public void onclic(View view) {
		switch (view.getId()) {
		case R.id.iv_back_public_title:
			finish();
			break;
		case R.id.iv_share:
			postShare();
			break;
		default:
			break;
		}
	}

	private void postShare() {
		// The share popup is placed at the top of the window, 50dp plus the status bar height
		// down.
		int y = PixelUtil.dp2px(50, this) + PixelUtil.getStatusBarHeight(this);
		ShareVsun share = new ShareVsun(this, api, url, drug_name);
		share.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, y);
	}
}

/*
 * Shows an electronic report or medical record page in a WebView. The "type_act" extra picks the
 * title and clears the matching red-dot flag, both in BaseApplication and in preferences. If an
 * "html_path" extra is present the page loads directly; otherwise the stored token and member id
 * are posted with er_id and type, and the html_path the server returns is loaded. Views are bound
 * from annotations by ViewUtils.inject.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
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
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.activity_report_html)
public class ReportHtmlActivity extends Activity
{
	@ViewInject(R.id.tv_back_public_title)
	TextView tv_back_public_title;
	
	@ViewInject(R.id.wv_report)
	private WebView wv_report;

	
	private String er_id;
	private String type;
	private String device_id;
	private String token;
	private String user_id;
	private String client_key;
	private HttpUtils httpUtils;
	private FDJsonUtil fdJsonUtil;
	private List<HashMap<String, Object>> data;
	private Dialog dialog;
	private Context context;
	private String path,type_act;

	private String html_path;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}
	
	private void init()
	{
		httpUtils = new HttpUtils();
		fdJsonUtil = new FDJsonUtil();
		data = new ArrayList<HashMap<String, Object>>();
		getData();
	}
	
	private void getData()
	{
		context = this;
		type_act = getIntent().getStringExtra("type_act");
        // type_act must not be null, or equals throws. "1" means report; any other value means
        // medical record.
        if(type_act.equals("1")){
        	tv_back_public_title.setText("电子报告");
        	if(BaseApplication.red_Msg_report_vsun){
    			// "0" is written to preferences only when the in-memory flag was set, and the flag
    			// is then cleared in both branches.
    			FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_REPORT, "red","0");
    		}
        	BaseApplication.red_Msg_report_vsun =false;
        	BaseApplication.judgeAllRedMessage();
        }else{
        	tv_back_public_title.setText("电子病历");
        	if(BaseApplication.red_Msg_dicalrec_vsun){
    			FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_MEDICAL_RECORD, "red","0");
    		}
        	BaseApplication.red_Msg_dicalrec_vsun =false;
        	BaseApplication.judgeAllRedMessage();
        }
		er_id = getIntent().getStringExtra("er_id");
		type = getIntent().getStringExtra("type");
		path = getIntent().getStringExtra("html_path");
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);
		token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
		user_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
		try
		{
			// A null or empty path takes the server route. The loading dialog is created first
			// because both callback methods dismiss it.
			if(TextUtils.isEmpty(path))
			{		
				dialog = FDDialogUtil.create(context, "正在加载网页..请稍后", null, null, null, 1);	
				getReportHtml();
			}
			else
			{
				wv_report.getSettings().setJavaScriptEnabled(true);
				wv_report.requestFocus();
				wv_report.loadUrl(path);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
	}
	
	private void getReportHtml()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", client_key);
		params.addBodyParameter("device_id", device_id);
		params.addBodyParameter("token", token);
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("er_id", er_id);
		params.addBodyParameter("type", type);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.getHtmlER, params, callBack);
	}
	
	private final RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException exception, String msg)
		{
			dialog.dismiss();
			FDToastUtil.show(context, "访问服务器失败，请重试");
		}

		@Override
		public void onSuccess(ResponseInfo<String> info)
		{
			dialog.dismiss();
			String result = info.result;
			HashMap<String, Object> map =  (HashMap<String, Object>) fdJsonUtil.parseJson(result);
			Log.d("dev", "-->"+map.toString());
			String state = DataUtils.getString(map, "state");
			// A plain contains("10001") also matches "-10001", so the second test excludes it. A
			// state of "-10001" skips this branch and reaches the logging branch below.
			if (state.contains("10001")&&!state.contains("-10001"))
			{
				html_path = DataUtils.getString(map, "html_path");
				wv_report.getSettings().setJavaScriptEnabled(true);
				wv_report.requestFocus(); // 设置焦点
		        wv_report.loadUrl(html_path); //加载网页
			}
			 else if ("-10001".equals(state))
			 {
				 LogUtils.d("参数不完整");
			 }
			 else if ("-10002".equals(state))
			 {
				 LogUtils.d("令牌验证失败");
			 }
			 else if ("-10003".equals(state))
			 {
				 LogUtils.d("读取所有电子报告HTML失败");
			 }
		}
		
	};
	
	/**
	 * The title bar's back icon closes this screen.
	 */
	@OnClick(value={R.id.iv_back_public_title})
	public void onclick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back_public_title:
			finish();
			break;

		default:
			break;
		}
	}

}

/*
 * Lists the symptoms for one body part. onCreate injects the views, reads the part id and name
 * from the launching Intent, and POSTs the id with a client key and mode_type 2 to
 * Interfaces.clickBodyPartsList. The shared callBack parses the reply into SymptomBean items and
 * binds them to the list through SymptomSearchAdapter. Every callback path dismisses the dialog
 * created in initData.
 */
package com.norterix.net.microsearchclient.knowledge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.SymptomSearchAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.util.List;

/**
 * 症状检索
 * 
 */
@ContentView(R.layout.activity_symptom_search)
public class SymptomsRetrievalActivity extends Activity {

	private ListView mlListView;
	private SymptomBean bean;
	private String kb_body_parts_id;
	private HttpUtils httpUtils;
	private FDJsonUtil fdJsonUtil;
	private String client_key;
	private Dialog dialog;
	private List<SymptomBean> sList;
	private SymptomSearchAdapter adapter;
	@ViewInject(R.id.iv_edit)
	ImageView iv_edit;
	private String body_parts_name;
	@ViewInject(R.id.tv_top)
	private TextView tv_top;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before initData, which writes into tv_top, and tv_top is only filled in by
		// the @ViewInject injection.
		ViewUtils.inject(this);
		initData();
		getSymptomSearch();
	}
	/**
	 * Created when the activity is constructed, so it already exists when getSymptomSearch passes
	 * it to httpUtils.send.
	 */
	RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			String str = arg0.result;
			JSONObject jsonObject;
			try {
				jsonObject = JSON.parseObject(arg0.result);
			} catch (RuntimeException e) {
				jsonObject = null;
			}
			// If the response is not a JSON object with a "state" field, the else branch
			// dismisses the dialog.
			if (jsonObject != null && "10001".equals(jsonObject.getString("state"))) {
				dialog.dismiss();
				// The reply's "list" field becomes SymptomBean objects. The adapter also receives
				// the part name and id from the Intent.
				sList = JSON.parseArray(jsonObject.getString("list"), SymptomBean.class);
				adapter = new SymptomSearchAdapter(SymptomsRetrievalActivity.this, sList, body_parts_name, kb_body_parts_id);
				// When the list is empty the adapter is still attached, which clears old rows, and
				// a short toast is shown (a duration of 0 equals Toast.LENGTH_SHORT).
				if (sList.size() <= 0) {
					Toast.makeText(SymptomsRetrievalActivity.this, "没数据", 0).show();
				}
				mlListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				Log.d("yu", "ss" + sList.toString());
			} else {
				dialog.dismiss();
			}

		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			FDToastUtil.show(SymptomsRetrievalActivity.this, "没有网络，请稍后重试");
			dialog.dismiss();

		}
	};

	/**
	 * 初始化
	 */
	private void initData() {

		dialog = FDDialogUtil.create(this, "", null, null, null, 1);
		mlListView = (ListView) findViewById(R.id.mListView);
		// These extras are the ones put by SymptomsFragment. If the name is null or empty, the
		// title from the layout stays.
		kb_body_parts_id = getIntent().getStringExtra("kb_body_parts_id");
		body_parts_name = getIntent().getStringExtra("kb_body_parts_name");
		if(!TextUtils.isEmpty(body_parts_name)){
			tv_top.setText(body_parts_name);
		}
		client_key = "YOUR_CLIENT_KEY";
		Log.d("yu", "ss" + kb_body_parts_id);
		httpUtils = new HttpUtils();
		fdJsonUtil = new FDJsonUtil();
	}

	// 症状检索
	private void getSymptomSearch() {

		// Sent as form body parameters, with mode_type fixed at 2 and converted to a string.
		int mode_type = 2;
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", client_key);
		params.addBodyParameter("kb_body_parts_id", kb_body_parts_id);
		params.addBodyParameter("mode_type", mode_type + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.clickBodyPartsList, params, callBack);
	}

	@OnClick({ R.id.iv_edit })
	public void onclik(View v) {
		switch (v.getId()) {
		case R.id.iv_edit:
			startActivity(new Intent(this, MySymptomActivity.class));
			break;
		default:
			break;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.mInstance.setPublicTitle(this, R.string.symptom_search);
		// iv_edit is shown only when BaseApplication.fList is non-empty. This is checked again on
		// every resume, so coming back from MySymptomActivity updates it.
		if(BaseApplication.fList.size()>0){
		iv_edit.setVisibility(View.VISIBLE);
		}else{
		iv_edit.setVisibility(View.GONE);
		}
	
	}
}

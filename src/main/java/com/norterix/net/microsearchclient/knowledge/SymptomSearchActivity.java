/*
 * Lists the symptoms of one body part and leads to the user's own symptom list. onCreate injects
 * the layout and views, then initData reads the "kb_body_parts_id" and "body_parts_name" extras,
 * shows the name in the top bar and creates the helpers. getSymptomSearch then posts the part id
 * to Interfaces.symptomList. A "10001" reply becomes a list of SymptomBean shown through a new
 * SymptomSearchAdapter. The edit icon opens MySymptomActivity, and onResume shows it only while
 * BaseApplication.fList has entries.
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
 * 按部位查询症状列表界面
 * 
 */
@ContentView(R.layout.activity_symptom_search)
public class SymptomSearchActivity extends Activity {

	private Dialog dialog;
	@ViewInject(R.id.tv_top)
	private TextView tv_top;
	@ViewInject(R.id.iv_edit)
	ImageView iv_edit;

	private ListView mlListView;
	private HttpUtils httpUtils;
	private FDJsonUtil fdJsonUtil;
	private List<SymptomBean> sList;
	private SymptomBean bean;

	private SymptomSearchAdapter adapter;

	private String client_key;
	private String kb_body_parts_id;

	private String body_parts_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills tv_top and iv_edit and binds the @OnClick handler; initData and onResume read
		// these views, so this call has to run first.
		ViewUtils.inject(this);

		initData();
		getSymptomSearch();
	}

	private void initData() {
		dialog = FDDialogUtil.create(this, "", null, null, null, 1);

		// The list is not injected, so it is looked up here, after the content view exists.
		mlListView = (ListView) findViewById(R.id.mListView);
		kb_body_parts_id = getIntent().getStringExtra("kb_body_parts_id");
		body_parts_name = getIntent().getStringExtra("body_parts_name");
		// A missing or empty name keeps the layout's own title text.
		if (!TextUtils.isEmpty(body_parts_name)) {
			tv_top.setText(body_parts_name);
		}
		client_key = "CLIENT_KEY_PLACEHOLDER";

		Log.d("yu", "ss" + kb_body_parts_id + ":" + client_key);
		httpUtils = new HttpUtils();
		fdJsonUtil = new FDJsonUtil();
	}

	/** 查询症状列表请求服务器数据 */
	private void getSymptomSearch() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", client_key);
		params.addBodyParameter("kb_body_parts_id", kb_body_parts_id);

		httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.symptomList, params,
				callBack);
	}

	/**
	 * Bound by ViewUtils.inject through the annotation; only the edit icon reaches this switch.
	 */
	@OnClick(R.id.iv_edit)
	public void onclik(View view) {

		switch (view.getId()) {
		case R.id.iv_edit:// 编辑
			Intent intent = new Intent(this, MySymptomActivity.class);
			startActivity(intent);
			break;
		}

	}

	RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			dialog.dismiss();

			String json = responseInfo.result;

			JSONObject object;
			try {
				object = JSON.parseObject(responseInfo.result);
			} catch (RuntimeException e) {
				object = null;
			}

			// Only state "10001" builds the list; any other state, or a reply that is not a JSON
			// object, just closes the dialog and leaves the list empty.
			if (object != null && "10001".equals(object.getString("state"))) {
				sList = JSON.parseArray(object.getString("list"),
						SymptomBean.class);
				// Besides the rows, the adapter also gets the part name and id.
				adapter = new SymptomSearchAdapter(SymptomSearchActivity.this,
						sList, body_parts_name, kb_body_parts_id);
				// An empty list still gets an adapter below, so the list clears and a short toast
				// says there is no data.
				if (sList.size() > 0) {

				} else {
					Toast.makeText(SymptomSearchActivity.this, "没数据",
							Toast.LENGTH_SHORT).show();
				}
				// Each successful reply installs a fresh adapter, replacing any earlier one.
				mlListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				Log.d("yu", "ss" + sList.toString());
			} else {
				dialog.dismiss();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			FDToastUtil.show(SymptomSearchActivity.this, "没有网络，请稍后重试");
			dialog.dismiss();
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.mInstance.setPublicTitle(this, R.string.symptom_search);
		// Runs on every return, such as coming back from MySymptomActivity, so the edit icon
		// follows fList as it fills or empties.
		if (BaseApplication.fList.size() > 0) {
			iv_edit.setVisibility(View.VISIBLE);
		} else {
			iv_edit.setVisibility(View.GONE);
		}
	}

}

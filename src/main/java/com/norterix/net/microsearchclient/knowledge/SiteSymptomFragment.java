/*
 * Loads the body-part tree from the server and shows it as one flat list through
 * SiteSymptomAdapter. onCreateView inflates the layout and finds the list. initData then creates
 * the HTTP and JSON helpers, the fixed request fields and the adapter bound to data. Only after
 * that does getSiteSymptomData post to Interfaces.clickBodyPartsList. The callback turns each
 * top-level entry into a header row followed by its child rows and swaps them into data; a failure
 * shows a toast and closes the dialog.
 */
package com.norterix.net.microsearchclient.knowledge;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.SiteSymptomAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SiteSymptomFragment extends Fragment {

	private Dialog dialog;
	@ViewInject(R.id.mListView)
	ListView mListView;

	private SiteSymptomAdapter adapter;

	private HttpUtils httpUtils;
	private FDJsonUtil fdJsonUtil;
	/**
	 * Final and shared with the adapter, so the callback changes it in place and notifies rather
	 * than creating a new adapter.
	 */
	private final List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	private String client_key;
	private String mode_type;
	private String search_key;
	private String kb_body_parts_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.site_symptom_list, container,
				false);
		// Looked up here because initData binds the adapter to mListView right after.
		mListView = (ListView) view.findViewById(R.id.mListView);

		initData();
		getSiteSymptomData();
		return view;
	}

	private void initData() {
		httpUtils = new HttpUtils();
		fdJsonUtil = new FDJsonUtil();
		// 初始化数据
		client_key = "CLIENT_KEY_PLACEHOLDER";
		mode_type = "1";
		search_key = "";
		kb_body_parts_id = "";

		dialog = FDDialogUtil.create(getActivity(), "", null, null, null, 1);
		adapter = new SiteSymptomAdapter(getActivity(), data);
		mListView.setAdapter(adapter);
	}

	public void getSiteSymptomData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", client_key);
		params.addBodyParameter("search_key", search_key);
		params.addBodyParameter("kb_body_parts_id", kb_body_parts_id);
		params.addBodyParameter("mode_type", mode_type);

		httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.clickBodyPartsList, params,
				callBack);
	}

	public RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			dialog.dismiss();
			String json = responseInfo.result;
			HashMap<String, Object> parseJson = (HashMap<String, Object>) fdJsonUtil
					.parseJson(json);
			// The reply is parsed twice: FDJsonUtil is used only to read "state", and fastjson
			// below reads the nested "list".
			String state = DataUtils.getString(parseJson, "state");

			// Rows are collected here first, so data only changes once the whole reply has been
			// read.
			List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();

			// Any state other than "10001", including "-10001" and "-10002", leaves data and the
			// list as they were.
			if (state.equals("10001")) {

				JSONObject object = JSON.parseObject(json);
				JSONArray array = JSON.parseArray(object.getString("list"));

				if (array.size() > 0) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject jObject = (JSONObject) array.get(i);

						JSONObject bodypart = JSON.parseObject(jObject
								.getString("one"));
						// Header rows carry only "bodypart", while child rows carry
						// "kb_body_parts_id" and "body_parts_name". Example: two entries with 3
						// and 2 children give 7 rows, in the order header, 3 children, header, 2
						// children.
						HashMap<String, Object> one = new HashMap<String, Object>();
						String bodypartname = bodypart
								.getString("body_parts_name");
						one.put("bodypart", bodypartname);
						datas.add(one);

						JSONArray two = JSON.parseArray(jObject
								.getString("two"));
						Log.d("yu", "yu2" + two.toString());
						for (int j = 0; j < two.size(); j++) {

							JSONObject jObject2 = (JSONObject) two.get(j);
							String id = jObject2.getString("kb_body_parts_id");
							String name = jObject2.getString("body_parts_name");
							HashMap<String, Object> t = new HashMap<String, Object>();
							t.put("kb_body_parts_id", id);
							t.put("body_parts_name", name);
							datas.add(t);

							Log.d("yu", "yu1" + id);
						}
					}
				}
				// Replaces the rows, so a reused fragment that asks again shows each row once.
				data.clear();
				data.addAll(datas);
				Log.d("yu", "yu3" + data.toString());
				adapter.notifyDataSetChanged();

			} else if (state.equals("-10001")) {

			} else if (state.equals("-10002")) {

			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			FDToastUtil.show(getActivity(), "没有网络，请稍后重试");
			dialog.dismiss();
		}
	};

}

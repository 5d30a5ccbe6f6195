/*
 * Shows a two-level drug category picker. Once the view is created, it requests the category "2"
 * entries under type_code, fills the left list and selects the first entry. Selecting an entry
 * requests its category "3" entries for the right list. Tapping a right item opens
 * DrugSymptomActivity with that category's name. Both requests go through one xUtils HttpUtils to
 * Interfaces.getDrugCategoryList. Both replies pass through parse, which gives an empty list
 * unless the state field matches the expected value.
 */
package com.norterix.net.calreto.drugs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norterix.net.calreto.drugs.bean.DrugsDir;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.DrugParentAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品分类：左边是 type_code 分类下的子类，右边是选中子类的细类，点细类进入药品列表
 */
public class DrugBaseFragment extends Fragment {

	/**
	 * Backs pAdapter; callBack clears and refills it in place, so the adapter keeps the same list
	 * object.
	 */
	public List<DrugsDir> mList = new ArrayList<DrugsDir>();
	/**
	 * Backs sAdapter for the right list; callBack2 refills it in place.
	 */
	public List<DrugsDir> xList = new ArrayList<DrugsDir>();
	public DrugParentAdapter pAdapter;
	public DrugParentAdapter sAdapter;
	/**
	 * Must be set through setTypeCode before onCreateView, which sends it as common_id in the
	 * first request.
	 */
	public String type_code;
	private HttpUtils httpUtils;
	public View view;

	// 传入参数
	public void setTypeCode(String type_code) {
		this.type_code = type_code;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_base_cloud, container, false);
		httpUtils = new HttpUtils();
		ListView pListView = (ListView) view.findViewById(R.id.parent_listview);
		ListView sListView = (ListView) view.findViewById(R.id.sub_listview);
		pAdapter = new DrugParentAdapter(getActivity(), mList);
		pListView.setAdapter(pAdapter);
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectParent(position);
			}
		});
		sAdapter = new DrugParentAdapter(getActivity(), xList);
		// The right list starts with selected position -1, while the left list gets its position
		// from selectParent.
		sAdapter.setSelectedPosition(-1);
		sListView.setAdapter(sAdapter);
		sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), DrugSymptomActivity.class);
				// Reads xList at tap time, so the position matches the list the adapter currently
				// shows.
				intent.putExtra("category_name", xList.get(position).getCategory_name());
				startActivity(intent);
			}
		});
		getCategoryList("2", type_code, callBack);
		return view;
	}

	private void selectParent(int position) {
		pAdapter.setSelectedPosition(position);
		pAdapter.notifyDataSetChanged();
		// The selected entry's category_id becomes common_id for the category "3" request.
		getCategoryList("3", mList.get(position).getCategory_id(), callBack2);
	}

	/**
	 * category 2 为子类，3 为细类，common_id 为上一级分类
	 */
	private void getCategoryList(String category, String common_id, RequestCallBack<String> back) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", "YOUR_CLIENT_KEY");
		params.addBodyParameter("category", category);
		params.addBodyParameter("common_id", common_id);
		httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.getDrugCategoryList, params, back);
	}

	private List<DrugsDir> parse(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		// Any state other than the literal "10001", including a missing state, gives an empty
		// list, which callBack reports as no data.
		if ("10001".equals(jsonObject.getString("state"))) {
			return JSON.parseArray(jsonObject.getString("category_list"), DrugsDir.class);
		}
		return new ArrayList<DrugsDir>();
	}

	RequestCallBack<String> callBack = new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Clearing and adding into the same list keeps pAdapter bound to it; the right list
			// changes only through selectParent.
			mList.clear();
			mList.addAll(parse(responseInfo.result));
			pAdapter.notifyDataSetChanged();
			// With data, the first entry is selected at once, which sends the second request. An
			// empty reply shows a toast and leaves the right list as it was.
			if (mList.size() > 0) {
				selectParent(0);
			} else {
				FDToastUtil.show(getActivity(), "没有数据");
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Every failure, whatever its cause, shows the same message.
			FDToastUtil.show(getActivity(), "没有网络，请稍后重试");
		}
	};

	RequestCallBack<String> callBack2 = new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Replaces the right list's contents in place; unlike callBack, an empty reply shows
			// no toast here.
			xList.clear();
			xList.addAll(parse(responseInfo.result));
			sAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			FDToastUtil.show(getActivity(), "没有网络，请稍后重试");
		}
	};
}

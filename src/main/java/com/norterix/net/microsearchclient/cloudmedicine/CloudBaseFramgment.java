/*
 * Shows a two-level browser: a parent list fetched by type code, and a child list fetched for the
 * selected parent entry; tapping a child opens PossibleDiseaseActivity. onCreateView inflates the
 * layout, init wires both ListViews and their adapters, and getgetTabDataList then posts
 * type_code. Its callback refills mList and auto-selects entry 0, which posts a second request
 * whose callback refills xList. The dialog field is shared: it is created before each child
 * request and dismissed by callBack2. Subclasses must call setTypeCode before the view is created.
 */
package com.norterix.net.microsearchclient.cloudmedicine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ParentCloudAdapter;
import com.norterix.net.microsearchclient.adapter.SubCloudAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.knowledge.PossibleDiseaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 病种查询
 */
public class CloudBaseFramgment extends Fragment {

	/**
	 * Parent entries, cleared and refilled by callBack before pAdapter is notified.
	 */
	public List<CloudBean> mList = new ArrayList<CloudBean>();
	/**
	 * Child entries for the selected parent, cleared and refilled by callBack2.
	 */
	public List<CloudBean> xList = new ArrayList<CloudBean>();

	public ParentCloudAdapter pAdapter;
	public SubCloudAdapter sAdapter;
	public ListView sCloudListView;
	public ListView pCloudListView;

	public String disease_name;

	public String kb_knowledge_base_id;

	public Dialog dialog;

	/**
	 * Sent as the parent request's type_code, so it stays null unless setTypeCode runs before
	 * onCreateView.
	 */
	public String type_code;
	private HttpUtils httpUtils;
	public View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 传入参数
	public void setTypeCode(String type_code) {
		this.type_code = type_code;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_base_cloud, container, false);
		// init must run before the request because it creates the httpUtils that getgetTabDataList
		// sends through.
		init();// 初始化视图与数据
		getgetTabDataList();
		return view;
	}

	/**
	 * 变量初始化工作
	 */

	private void init() {
		httpUtils = new HttpUtils();
		pCloudListView = (ListView) view.findViewById(R.id.parent_listview);
		sCloudListView = (ListView) view.findViewById(R.id.sub_listview);

		pAdapter = new ParentCloudAdapter(getActivity(), mList);
		pCloudListView.setAdapter(pAdapter);
		pCloudListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Each parent tap stores a new dialog in the shared field; callBack2 dismisses it
				// when the child list returns or fails.
				dialog = FDDialogUtil.create(getActivity(), "", null, null,
						null, 1);
				// Highlight the tapped row, then load children for that same index of pAdapter's
				// list.
				pAdapter.setSelectedPosition(position);
				pAdapter.notifyDataSetInvalidated();
				getKnowledgeDiseaseList(position);
			}
		});
		sAdapter = new SubCloudAdapter(getActivity(), xList);
		sCloudListView.setAdapter(sAdapter);
		sCloudListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				sAdapter.setSelectedPosition(position);
				sAdapter.notifyDataSetChanged();
				disease_name = sAdapter.list.get(position).getDisease_name();
				kb_knowledge_base_id = sAdapter.list.get(position)
						.getKb_knowledge_base_id();
				// TextUtils.isEmpty treats null and "" alike, so both extras are always non-null
				// strings; for example, a null disease name is sent as "".
				if (TextUtils.isEmpty(disease_name))
					disease_name = "";
				if (TextUtils.isEmpty(kb_knowledge_base_id))
					kb_knowledge_base_id = "";
				Intent intent = new Intent(getActivity(),
						PossibleDiseaseActivity.class);
				intent.putExtra("know_id", kb_knowledge_base_id);
				intent.putExtra("possible_symptom", disease_name);
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * 1.获取父版图列表数据
	 */

	public void getgetTabDataList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", "YOUR_CLIENT_KEY");
		// type_code comes from the subclass, for example "3" for BodyPartFragment, and the answer
		// arrives in callBack.
		params.addBodyParameter("type_code", type_code);
		httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.getTabDataList, params,
				callBack);
		Log.i("yu", "-->" + Interfaces.getTabDataList);
	}

	/**
	 * Handles the parent list by clearing mList first. Only when state equals "10001" and the list
	 * is non-empty does it fill mList and trigger the default child load; otherwise it shows the
	 * 没有数据 toast. Parse errors, including a missing state field, are caught and only printed.
	 */
	RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			mList.clear();
			try {
				JSONObject jsonObject = JSON.parseObject(result);
				if (jsonObject.getString("state").equals("10001")) {
					List<CloudBean> mmList = JSON.parseArray(
							jsonObject.getString("list"), CloudBean.class);
					if (mmList.size() > 0) {
						mList.addAll(mmList);
						pAdapter.notifyDataSetInvalidated();
						// Chaining here means each fresh parent list is followed by a child load,
						// and an empty result never reaches selectDefult, which reads entry 0.
						selectDefult();
					} else {
						Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT)
							.show();
				}
				Log.i("yu", "-->" + Interfaces.getTabDataList);
				Log.i("yu", "-->" + jsonObject.toJSONString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			try {
				// dismiss sits inside the try, so an exception here, for example when no dialog
				// exists yet, is only printed.
				dialog.dismiss();
				FDToastUtil.show(getActivity(), "没有网络，请稍后重试");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 默认选择第一个
	 */
	private void selectDefult() {
		// Reuse a dialog from an earlier tap if one exists; otherwise create one so callBack2 has
		// something to dismiss.
		if (dialog == null) {
			dialog = FDDialogUtil.create(getActivity(), "", null, null, null, 1);
		}
		pAdapter.setSelectedPosition(0);
		pAdapter.notifyDataSetInvalidated();
		getKnowledgeDiseaseList(0);
	}

	/**
	 * 获取子列表数据
	 */
	public void getKnowledgeDiseaseList(int position) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", "YOUR_CLIENT_KEY");
		// position indexes pAdapter.list and must be in range; that entry's type_code and
		// icon_name select the children, which are answered in callBack2.
		params.addBodyParameter("type_code", pAdapter.list.get(position).getType_code());
		params.addBodyParameter("icon_name", pAdapter.list.get(position).getIcon_name());
		httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.getKnowledgeDiseaseList,
				params, callBack2);
	}

	/**
	 * Handles the child list by dismissing the dialog and emptying xList before parsing, so the
	 * previous children disappear even if parsing fails. With state "10001" the parsed list is
	 * added, possibly empty and without a toast. Any other state shows the 没有数据 toast.
	 */
	RequestCallBack<String> callBack2 = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			dialog.dismiss();
			xList.clear();
			sAdapter.notifyDataSetChanged();
			String result = responseInfo.result;
			try {
				JSONObject jsonObject = JSON.parseObject(result);
				Log.d("yu", "-->" + jsonObject.toJSONString());
				if (jsonObject.getString("state").equals("10001")) {
					List<CloudBean> xxList = JSON.parseArray(
							jsonObject.getString("list"), CloudBean.class);
					xList.addAll(xxList);
					sAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
					xList.clear();
					sAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			try {
				// Same handling as the parent request's failure path; xList keeps its previous
				// entries.
				dialog.dismiss();
				FDToastUtil.show(getActivity(), "没有网络，请稍后重试");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}

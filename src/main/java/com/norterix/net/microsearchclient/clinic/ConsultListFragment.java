/*
 * Shows a paged clinic list from GET_CLINIC_LIST using type "2". The list field is filled by the
 * anonymous handler and displayed by ClinicAdapter. onRefresh and onLoadMore set page and tag
 * before getClinicListData, and the handler reads those values to choose between replacing and
 * appending rows. Row taps open LeaveMessageActivity with the clinic's fields. The attention
 * button calls USER_ATTENTION_CLINIC, and Noticehandler refetches page 0 when that call returns
 * state "10001".
 */
package com.norterix.net.microsearchclient.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.Tools;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ConsultListFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener {

	private View view;	
	@ViewInject(R.id.consult_list)
	private XListView consult_list;
	private ClinicAdapter clinicAdapter;
	String tag = "0"; // 0 为下拉刷新,  1 为上拉加载更多
	int page = 0;
	int total_page;
	int count_per_page = 10;
	/**
	 * The same instance is handed to ClinicAdapter. All updates mutate it, then notify the
	 * adapter.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.consult_list_fragment,container,false);
		// Fills consult_list from the layout. It has to precede init, which uses that view.
		ViewUtils.inject(this, view);
		init();
		setAdapter();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void init() {
		// Pulling is disabled until the handler finds that total_page leaves pages beyond the
		// current one.
		consult_list.setPullLoadEnable(false);
		consult_list.setPullRefreshEnable(false);
		consult_list.setXListViewListener(this);
		consult_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(getActivity(),
						LeaveMessageActivity.class);
				// position - 1 converts the list view position to a list index, so position 1 maps
				// to entry 0.
				intent.putExtra("clinic_id",
						list.get(position -1).get("clinic_id").toString());
				intent.putExtra("is_online", list
						.get(position -1).get("is_online").toString());
				intent.putExtra("is_attention",list
						.get(position -1).get("is_attention").toString());
				intent.putExtra("clinic_name",list
						.get(position -1).get("clinic_name").toString());
				startActivity(intent);
			}
		});

		// Initial load of page 0, with tag still "0".
		getClinicListData();
	}

	private void setAdapter() {
		clinicAdapter = new ClinicAdapter(getActivity(), list);
		clinicAdapter.setOnButtonAttionLinstener(new ClinicAdapter.ButtonAttionLinstener(){

			@Override
			public void onButtonAttionLinstener(String type, int position,String clinic_id) {
				
				// Each key pairs with the value at the same index in velues.
				String[] keys = { "client_key", "device_id", "token", "user_id", "clinic_id", "type" };
				String[] velues = { "CLIENT_KEY_PLACEHOLDER", BaseApplication.device_id, 
						BaseApplication.tokens, BaseApplication.member_id, clinic_id, type };
				// A new Noticehandler is created on every button press.
				NetManagement.getNetManagement(getActivity()).getJson(
						new Noticehandler(), keys, velues, Interfaces.USER_ATTENTION_CLINIC, null);
				
			}
			});
		consult_list.setAdapter(clinicAdapter);
	}


	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Receives GET_CLINIC_LIST responses. 2002 brings a result map and 2003 signals a failed
	 * request.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2002:
				// Both loading indicators are stopped on every reply, since either gesture may
				// have started the request.
				consult_list.stopLoadMore();
				consult_list.stopRefresh();
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				String state = DataUtils.getString(map, "state");
				if (state.equals("10001")) {
					// Not inside the try, so a non-numeric value propagates out of the handler.
					total_page = Integer.parseInt(DataUtils.getString(map,"total_page"));
					// Zero-based check. For example, total_page 2 leaves load-more on at page 0
					// and off at page 1.
					if (total_page - 1 > page) {
						consult_list.setPullLoadEnable(true);
					} else {
						consult_list.setPullLoadEnable(false);
					}
					try {
						ArrayList<HashMap<String, Object>> listData = (ArrayList<HashMap<String, Object>>) map
								.get("list");
						// tag "0" (refresh) discards old rows, and tag "1" appends the new page.
						if (tag.equals("0")) {
							list.clear();
						}
						if (listData.size() == 0) {
							FDToastUtil.show(getActivity(), "暂无数据");
						}
						list.addAll(listData);
						clinicAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (state.equals("-10001")) {

				} else if (state.equals("-10002")) {
					FDToastUtil.show(getActivity(), R.string.relogin);
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else if (state.equals("-10003")) {
					// Steps page back after an empty page, for example 3 to 2, so a later
					// load-more retries it. The rows already shown stay in place.
					page = (page == 0) ? 0 : page - 1;
					FDToastUtil.show(getActivity(), "暂无数据");
				}
				break;
			case 2003:
				// On a failed request page is restored to its previous value but never goes below
				// 0.
				page = (page == 0) ? 0 : page - 1;
				FDToastUtil.show(getActivity(), "加载失败");
				consult_list.stopLoadMore();
				consult_list.stopRefresh();
				break;
			}
		};
	};

	@Override
	public void onRefresh() {
		consult_list.setRefreshTime(DateUtil.getRefreshTime());
		// Back to page 0 with replace mode, so the whole list is reloaded.
		page = 0;
		tag = "0";
		getClinicListData();
		
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request. The handler undoes it on failure or on state -10003.
		page++;
		tag = "1";
		getClinicListData();
	}

	// 获取诊所列表
	private void getClinicListData() {
		String[] keys = { "client_key", "device_id", "token", "user_id", "type", "page", "count_per_page" };
		// The "2" type distinguishes this list from ConsultAttentionFragment's "3".
		String[] velues = { "CLIENT_KEY_PLACEHOLDER", BaseApplication.device_id, BaseApplication.tokens,
				BaseApplication.member_id, "2", page + "", count_per_page + "" };
		NetManagement.getNetManagement(getActivity()).getJson(handler, keys, velues, Interfaces.GET_CLINIC_LIST, "");
	}
	
	/**
	 * Handles attention-toggle results. Success triggers a page-0 reload so the rows show the
	 * updated state.
	 */
	class Noticehandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				@SuppressWarnings("unchecked")
				HashMap<String, String> map0 = (HashMap<String, String>) msg.obj;
				String str2 = map0.get("state").toString().trim();
				if ("10001".equals(str2)) {
					page = 0;
					tag = "0";
					getClinicListData();
				}
				break;
			case 2003:
				Tools.showInfo(getActivity(), "关注失败，请重试！");
				break;
			}
		}
	}
	
}

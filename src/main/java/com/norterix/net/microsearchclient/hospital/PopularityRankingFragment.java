/*
 * Shows a paged grid of recommended hospitals for a subject stored in preferences and opens a
 * hospital's detail screen on tap. Creation and pull gestures call getPop, which sends the current
 * page to NetManagement. handler receives the map response and replaces arrayList when page is
 * zero, or extends it otherwise. page is shared between the gesture callbacks and handler, so it
 * must be set before getPop is called.
 */
package com.norterix.net.microsearchclient.hospital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.HospitalAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseFragment;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 人气医院
 */
public class PopularityRankingFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private View mainView;
	private GridView gridView;
	/**
	 * Changed in place, with each change followed by notifyDataSetChanged on nearHospitalAdapter.
	 */
	private ArrayList<HashMap<String, Object>> arrayList;
	private PullToRefreshView pullToRefreshView;
	private NetManagement netManagement;
	/**
	 * Zero-based page index sent with each request; total_page is updated from every successful
	 * response.
	 */
	private int page = 0;
	private int total_page;

	private HospitalAdapter nearHospitalAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_popularity_hospital, container, false);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(layoutParams);
		initView();
		// Reset so a recreated view asks for the first page again.
		page=0;
		getPop();
		return mainView;
	}

	public void initView() {
		arrayList = new ArrayList<HashMap<String,Object>>();
		
		pullToRefreshView = (PullToRefreshView) mainView.findViewById(R.id.main_pull_refresh_view);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		
		gridView = (GridView) mainView.findViewById(R.id.pop_hos_listview);
		gridView.setOnItemClickListener(this);
		nearHospitalAdapter = new HospitalAdapter(getActivity(), arrayList);
		gridView.setAdapter(nearHospitalAdapter);
	}
	

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			// Both pull indicators stop first, so every response, failed or not, ends the spinner.
			pullToRefreshView.onFooterRefreshComplete();
			pullToRefreshView.onHeaderRefreshComplete();
			switch (msg.what) {
			case 2002:
				if("10001".equals(StringUtil.getValues(res.get("state") + ""))) {
					try {
						// A missing or non-Integer total_page throws here, and the catch below
						// leaves the grid unchanged.
						total_page = (Integer) res.get("total_page");
						ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res.get("list");
						if(hashMaps==null){
							FDToastUtil.show(getActivity(), R.string.no_data);
						}
						if (hashMaps != null) {
							// Page zero, from creation or a header refresh, replaces the list;
							// later pages are appended.
							if(page==0){
								arrayList.removeAll(arrayList);
								arrayList.addAll(hashMaps);
								nearHospitalAdapter.notifyDataSetChanged();
							}else {
								// Appends only while page is in range: with total_page 4, page 3
								// is added and page 4 is dropped.
								if((total_page-1)>=page){
									arrayList.addAll(hashMaps);
									nearHospitalAdapter.notifyDataSetChanged();
								}
							}
							nearHospitalAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if("-10001".equals(StringUtil.getValues(res.get("state") + ""))) {
				} else if("-10002".equals(StringUtil.getValues(res.get("state") + ""))) {
					FDToastUtil.show(getActivity(), R.string.relogin);
					startActivity(new Intent(getActivity(), LoginActivity.class));
					// The host activity is finished after login is started, so back does not
					// return to this list.
					getActivity().finish();
				} else if("-10004".equals(StringUtil.getValues(res.get("state") + ""))) {
					FDToastUtil.show(getActivity(), R.string.server_not_available);
				}
				break;

			default:
				break;
			}
		}
	};
	
	public void getPop(){
		netManagement = NetManagement.getNetManagement(getActivity());
		// Here the subject comes from the "items_id" preference, not from the Intent.
		String subject_id = FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "items_id");
		String[] keys = new String[] { "client_key","tag","area_id","subject_id", 
				"page", "count_per_page"};
		// Values pair with keys by position; tag "2" and an empty area_id go with every request,
		// at twelve hospitals per page.
		String[] values = new String[] {"YOUR_CLIENT_KEY","2","",subject_id,page + "","12" };
		netManagement.getJson(handler, keys, values,Interfaces.recommended_hospital_list, null);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intents = new Intent(getActivity(), HospitalDetailActivity.class);
		// Reads hospital_id as a long from the tapped item's map and passes it to the detail
		// screen.
		intents.putExtra("hospital_id", DataUtils.getLong(arrayList.get(arg2), "hospital_id"));
		startActivity(intents);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				lodaNum = false;
				pullToRefreshView.setRefreshTime("刚刚");
					// After the one-second delay, page goes back to zero so that handler replaces
					// the list.
					page = 0;
					tag = "0";
					getPop();
				nearHospitalAdapter.notifyDataSetChanged();
			}
		}, 1000);
	}
	// 上拉加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Advancing before getPop asks for the next page, which handler appends only while
				// it is below total_page.
				page++;
				tag = "1";
				getPop();
				pullToRefreshView.onHeaderRefreshComplete();
				// Uses total_page from the previous response: with total_page 3, the pull that
				// raises page to 3 shows the all-loaded message and still sends the request.
				if (total_page <= page) {
					FDToastUtil.show(getActivity(), R.string.loading_all_over);
				}
			}
		}, 1000);
	}
	boolean lodaNum = true;
	private String tag = "0";
}

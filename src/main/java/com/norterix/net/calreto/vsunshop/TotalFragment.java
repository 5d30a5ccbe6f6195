/*
 * Shows the same paged product comment list as ThreeStarFragment, for
 * CommentDetailListActivity.product_id, but sends an empty search_key. onCreateView injects the
 * layout, sends the first request, then attaches a CommentAdapter over list. Refresh and load-more
 * adjust page and tag before calling getTotalData, and handler merges each reply into list.
 */
package com.norterix.net.calreto.vsunshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class TotalFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener {
	
	private View view;                                  /*当前页面布局视图                                              */
	
	@ViewInject(R.id.comment_list)
	private XListView comment_list;
	private CommentAdapter commentAdapter;
	
	String tag = "0";                                   /*是否加载更多的标识，"0"表示刷新，"1"表示加载更多                                 */
	int page = 0;                                       /*当前数据页                                                                       */
	int total_page;                                     /*总记录页数                                                        */
	int count_per_page = 10;                            /*每页记录数                                                                       */
	
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();                               /*数据源                                                                  */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.comment_fragment, container, false);
		// Binds comment_list from the inflated view; init depends on it being set.
		ViewUtils.inject(this,view);
		init();
		setAdapter();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	private void init() {
		// Load-more stays off until a reply reports more pages; refresh is never enabled in this
		// file.
		comment_list.setPullLoadEnable(false);
		comment_list.setPullRefreshEnable(false);
		comment_list.setXListViewListener(this);
		
		getTotalData();
	}
	
	private void setAdapter() {
		commentAdapter = new CommentAdapter(getActivity(), list);
		comment_list.setAdapter(commentAdapter);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onRefresh() {
		comment_list.setRefreshTime(DateUtil.getRefreshTime());
		// Refresh resets to page 0 with tag "0", so the next reply replaces all rows.
		page = 0;
		tag = "0";
		getTotalData();
	}

	@Override
	public void onLoadMore() {
		// Asks for the next zero-based page. The handler steps page back if that page fails or
		// comes back empty.
		page += 1;
		tag = "1";
		getTotalData();
	}
	
	private void getTotalData() {
		String[] keys = { "client_key", "product_id", "search_key", "page", "count_per_page" };
		// Keys and values match by index. An empty search_key goes out where ThreeStarFragment
		// sends "3".
		String[] velues = { "YOUR_CLIENT_KEY", CommentDetailListActivity.product_id, "" , page + "", count_per_page + "" };
		NetManagement.getNetManagement(getActivity()).getJson(handler, keys, velues, Interfaces.mall_product_comment_list, null);
	}
	
	Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				// Both spinners stop as soon as any 2002 reply arrives, before its state is
				// checked.
				comment_list.stopLoadMore();
	            comment_list.stopRefresh();
	            
	            HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
	            String state = DataUtils.getString(hashMap, "state");
	        	if (state.equals("10001")) {
	        		total_page = Integer.parseInt(DataUtils.getString(hashMap, "total_page"));
					// With total_page 2, page 0 gives 1 > 0, so load-more is enabled; at page 1, 1
					// > 1 is false, so it is disabled.
					if ((total_page - 1) > page) {
						comment_list.setPullLoadEnable(true);
					} else {
						comment_list.setPullLoadEnable(false);
					}
					try {
						ArrayList<HashMap<String, Object>> tempList = (ArrayList<HashMap<String, Object>>) hashMap.get("list");
						// Tag "0" empties list first; tag "1" keeps earlier pages and appends.
						if (tag.equals("0")) {
							list.clear();
						}
						// The toast shows for an empty page, but the empty result is still added
						// and the adapter is notified.
						if (tempList.size() == 0) {
							FDToastUtil.show(getActivity(), "暂无数据");
						}
						list.addAll(tempList);
						commentAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (state.equals("-10001")) {

				} else if (state.equals("-10002")) {
					// 重新登录
					FDToastUtil.show(getActivity(), R.string.relogin);
					// Leaves handleMessage right after opening LoginActivity.
					startActivity(new Intent(getActivity(),LoginActivity.class));
					return;
				} else if (state.equals("-10003")) {
					// 无数据
					page = (page == 0 ? page : page - 1);
					// Unlike ThreeStarFragment, this branch has no return. It reaches the break
					// below, which also ends handleMessage.
					FDToastUtil.show(getActivity(), "暂无数据");
				}
				break;
			case 2003:
				// Takes back the load-more increment so a retry fetches the same page; page 0
				// stays 0. The spinners stop here because the 2002 path did not run.
				page = (page == 0 ? page : page - 1);
				FDToastUtil.show(getActivity(), "加载失败");
				comment_list.stopLoadMore();
	            comment_list.stopRefresh();
				break;
			default:
				break;
			}
		};
	};
}

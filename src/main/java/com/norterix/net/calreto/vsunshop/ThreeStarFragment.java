/*
 * Shows one product's comments in a paged XListView, asking the comment-list endpoint for the
 * product id held in CommentDetailListActivity.product_id with the fixed search_key "3".
 * onCreateView inflates and injects the layout, sends the first request, then attaches a
 * CommentAdapter over list. Refresh and load-more set page and tag, then call getCommentData. The
 * reply arrives on the comment Handler, which replaces or extends list according to tag and turns
 * load-more on or off from total_page.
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

public class ThreeStarFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener {
	
	private View view;                                  /*当前页面布局视图                                                  */
	
	@ViewInject(R.id.comment_list)
	private XListView comment_list;
	private CommentAdapter commentAdapter;
	
	String tag = "0";                                   /*是否加载更多的标识，"0"表示刷新，"1"表示加载更多                         */
	int page = 0;                                       /*当前数据页                                                           */
	int total_page;                                     /*总记录页数                                                           */
	int count_per_page = 10;                            /*每页记录数                                                           */
	
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();                               /*数据源                                                                  */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.comment_fragment, container, false);
		// Fills comment_list from its @ViewInject id, so this must follow inflation and come
		// before init touches the list.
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
		// Both pull gestures start off. Only the handler switches load-more on, once a reply shows
		// further pages; this file never turns refresh on.
		comment_list.setPullLoadEnable(false);
		comment_list.setPullRefreshEnable(false);
		comment_list.setXListViewListener(this);
		
		getCommentData();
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
		// Refresh restarts at page 0 with tag "0", so the handler clears list before adding the
		// reply.
		page = 0;
		tag = "0";
		getCommentData();
	}

	@Override
	public void onLoadMore() {
		// page moves forward before the request, so the call asks for the next zero-based page. A
		// failed or empty reply steps it back in the handler.
		page += 1;
		tag = "1";
		getCommentData();
	}
	
	private void getCommentData() {
		String[] keys = { "client_key", "product_id", "search_key", "page", "count_per_page" };
		// Values pair with keys by index, so both arrays must keep the same order and length. page
		// and count_per_page go out as decimal strings.
		String[] velues = { "YOUR_CLIENT_KEY", CommentDetailListActivity.product_id, "3" , page + "", count_per_page + "" };
		NetManagement.getNetManagement(getActivity()).getJson(comment, keys, velues, Interfaces.mall_product_comment_list, null);
	}
	
	Handler comment = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				// Both spinners stop for every 2002 reply before its state is read, whichever
				// branch follows.
				comment_list.stopLoadMore();
	            comment_list.stopRefresh();
	            
	            HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
	            String state = DataUtils.getString(hashMap, "state");
	        	if (state.equals("10001")) {
	        		total_page = Integer.parseInt(DataUtils.getString(hashMap, "total_page"));
					// Pages are zero-based. With total_page 3, page 1 gives 2 > 1 and enables
					// load-more, while page 2 gives 2 > 2, which is false, and disables it.
					if ((total_page - 1) > page) {
						comment_list.setPullLoadEnable(true);
					} else {
						comment_list.setPullLoadEnable(false);
					}
					try {
						ArrayList<HashMap<String, Object>> tempList = (ArrayList<HashMap<String, Object>>) hashMap.get("list");
						// Tag "0" (refresh) replaces the rows; tag "1" (load-more) appends to
						// them.
						if (tag.equals("0")) {
							list.clear();
						}
						// An empty page still shows the toast. On refresh, list has already been
						// cleared, so the screen empties.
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
					// Returns after opening LoginActivity instead of breaking. Nothing follows the
					// switch, so the effect is the same.
					startActivity(new Intent(getActivity(),LoginActivity.class));
					return;
				} else if (state.equals("-10003")) {
					// 无数据
					page = (page == 0 ? page : page - 1);
					FDToastUtil.show(getActivity(), "暂无数据");
					return;
				}
				break;
			case 2003:
				// The same rollback as above, then the "加载失败" toast. The spinners are stopped here
				// because the 2002 path did not run.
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

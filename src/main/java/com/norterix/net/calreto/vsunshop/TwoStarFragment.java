/*
 * Loads a product's comments from the server page by page into an XListView and supports
 * pull-to-refresh and load-more. getCommentData sends the request through NetManagement, which
 * reports back to the comment Handler. The Handler updates the shared list and the adapter, and it
 * decides whether load-more stays available. The fields page, tag and total_page are shared
 * between the listener callbacks and the Handler: callbacks set them before each request, and the
 * Handler reads or rolls them back when the reply arrives.
 */
package com.norterix.net.calreto.vsunshop;

import android.annotation.SuppressLint;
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


public class TwoStarFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {

	private View view;

	/**
	 * "0" means the next reply replaces the list and "1" means it is appended; onRefresh and
	 * onLoadMore set it before each request.
	 */
	String tag = "0";
	/**
	 * Zero-based page index sent to the server; it never drops below 0 when the Handler rolls it
	 * back.
	 */
	int page = 0;
	int total_page;
	int count_per_page = 10;
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private CommentAdapter commentAdapter;
	@ViewInject(R.id.comment_list)
	private XListView comment_list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.comment_fragment, container, false);
		ViewUtils.inject(this, view);

		// init already sends the first request, so setAdapter must have run before the Handler's
		// success branch calls notifyDataSetChanged on commentAdapter.
		init();

		setAdapter();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		// Both gestures start disabled; only the Handler turns load-more on, once total_page shows
		// that more pages remain.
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
		// Refresh restarts from the first page and marks the reply as a replacement for the
		// current rows.
		page = 0;
		tag = "0";
		getCommentData();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, so a failed reply has to step it back.
		page++;
		tag = "1";
		getCommentData();
	}

	@SuppressLint("HandlerLeak")
	Handler comment = new Handler() {
		@SuppressWarnings({ "unchecked", "deprecation" })
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				// Both indicators are stopped because the reply does not record whether refresh or
				// load-more started the request.
				comment_list.stopLoadMore();
				comment_list.stopRefresh();
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String stateStr = DataUtils.getString(hashMap, "state");
				if (stateStr.equals("10001")) {
					total_page = Integer.parseInt(DataUtils.getString(hashMap,
							"total_page"));
					// With total_page 3, page 1 gives 2 > 1 and keeps load-more on, while page 2
					// gives 2 > 2 and turns it off.
					if (total_page - 1 > page) {
						comment_list.setPullLoadEnable(true);
					} else {
						comment_list.setPullLoadEnable(false);
					}
					try {
						ArrayList<HashMap<String, Object>> hashlist = (ArrayList<HashMap<String, Object>>) hashMap
								.get("list");
						// The list is cleared inside the try, so if the cast or size() throws, the
						// old rows stay in place.
						if (tag.equals("0")) {
							list.clear();
						}
						if (hashlist.size() == 0) {
							FDToastUtil.show(getActivity(), "暂无数据");
						}
						list.addAll(hashlist);
						commentAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (stateStr.equals("-10001")) {
					// nothing to do for this state
				} else if (stateStr.equals("-10002")) {
					FDToastUtil.show(getActivity(), R.string.relogin);
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else if (stateStr.equals("-10003")) {
					// This undoes the increment from onLoadMore: page 2 becomes 1, and page 0
					// stays 0.
					page = (page == 0 ? page : --page);
					FDToastUtil.show(getActivity(), "暂无数据");
				}
				break;
			case 2003:
				// The same rollback is applied in this branch, which reads no payload from
				// msg.obj.
				page = (page == 0 ? page : --page);
				FDToastUtil.show(getActivity(), "加载失败");
				comment_list.stopLoadMore();
				comment_list.stopRefresh();
				break;

			default:
				break;
			}
		}
	};


	private void getCommentData() {
		// keys and values are matched by index; page and count_per_page are turned into strings by
		// concatenation.
		String[] keys = new String[] { "client_key", "product_id", "search_key",
				"page", "count_per_page" };

		String[] velues = new String[] { "YOUR_CLIENT_KEY",
				CommentDetailListActivity.product_id, "2", page + "",
				count_per_page + "" };
		NetManagement.getNetManagement(getActivity()).getJson(comment, keys,
				velues, Interfaces.mall_product_comment_list, null);
	}
}

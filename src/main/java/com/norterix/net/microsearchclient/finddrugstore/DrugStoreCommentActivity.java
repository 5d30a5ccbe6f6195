/*
 * Shows the comments for one drug store one page at a time, in an XListView that can load more but
 * not refresh. onCreate reads the store id, sets up the list and requests page 0. Each load-more
 * gesture increases current_page and requests again. The handler builds the adapter for the first
 * page and appends to it for later pages. When a page fails or the server reports no data, it
 * steps current_page back, so the next gesture asks for the same page again.
 */
package com.norterix.net.microsearchclient.finddrugstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.pharmacist.CommonUtils;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.HashMap;
import java.util.List;

/**
 * 药店评论
 * 
 * 
 */
public class DrugStoreCommentActivity extends Activity {
	private List<HashMap<String, Object>> appraisal_list;
	private CommentAdapter mCommentAdapter;
	Intent intent;
	String drugstore_id;
	private ImageView iv_back; // 返回
	private TextView tv_title;
	private XListView mXListView;
	/**
	 * Zero-based page index, sent as "page". onLoadMore increases it before the request goes out,
	 * so the handler has to roll it back when that page fails.
	 */
	private int current_page = 0;
	private final String count_per_page = "10";

	private final Handler handler = new Handler() {
		// Load-more is stopped before the switch, so the footer's loading state ends on every
		// reply, whether it succeeded or not.
		public void handleMessage(Message msg) {

			// 停止上拉加载更多
			mXListView.stopLoadMore();
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> mHashMap = (HashMap<String, Object>) msg.obj;
				Log.i("test", mHashMap.toString());
				if ("10001".equals(mHashMap.get("state").toString().trim())) {
					appraisal_list = (List<HashMap<String, Object>>) mHashMap
							.get("appraisal_list");
					// A success state with a missing or empty list changes nothing, and
					// current_page stays advanced.
					if (appraisal_list != null && appraisal_list.size() > 0) {
						// Later pages append to an existing adapter; otherwise a new adapter is built.
						if (current_page > 0 && mCommentAdapter != null) {
							mCommentAdapter.addAll(appraisal_list);
						} else {
							mCommentAdapter = new CommentAdapter(
									DrugStoreCommentActivity.this,
									appraisal_list);
							mXListView.setAdapter(mCommentAdapter);
							// The 10 here matches count_per_page: a short first page means there
							// is nothing more to fetch. Appended later pages get no such check, so
							// loading goes on until the server answers with state "-10003".
							if (appraisal_list.size() < 10) {
								// 关闭加载更多
								mXListView.setPullLoadEnable(false);
							}
						}
					}
				} else {
					// State "-10003" turns load-more off until loadData turns it back on. The
					// "暂无数据" toast appears only when the very first page is empty.
					if ("-10003".equals(mHashMap.get("state").toString()
							.trim())) {
						// 没数据了
						mXListView.setPullLoadEnable(false);
						if (current_page == 0) {
							CommonUtils.showToast("暂无数据");
						}
					}

					if (current_page > 0) {
						// 未取到数据， 返回上页
						current_page = current_page - 1;
					}
				}

				break;

			case 2003:
				if (current_page > 0) {
					// 请求失败， 返回上页
					current_page = current_page - 1;
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drug_store_comment);
		// 获取Intent
		intent = getIntent();
		drugstore_id = intent.getStringExtra("drugstore_id");

		initView();
		loadData();
	}

	// 加载数据
	private void loadData() {

		// Without the "drugstore_id" extra no request is made and the list stays empty.
		if (null != drugstore_id) {
			String[] keys = { "client_key", "common_id", "appraisal_type",
					"page", "count_per_page" };
			String[] values = { "YOUR_CLIENT_KEY", drugstore_id, "0",
					current_page + "", count_per_page };
			// Load-more is switched back on before every request, and the reply handler may switch
			// it off again.
			mXListView.setPullLoadEnable(true);
			NetManagement.getNetManagement(DrugStoreCommentActivity.this)
					.getJson(handler, keys, values,
							Interfaces.GETAPPRAISALIST, "正在加载");
		}
	}

	private void initView() {
		// 设置title
		View view = findViewById(R.id.drug_store_comment_title);
		iv_back = (ImageView) view.findViewById(R.id.iv_back_public_title);
		tv_title = (TextView) view.findViewById(R.id.tv_back_public_title);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title.setText("药店评论");

		mXListView = (XListView) findViewById(R.id.xlv_user_comment);
		// 可以上拉加载更多，不可下拉刷新
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(false);
		mXListView
				.setXListViewListener(new XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						// 无下拉刷新

					}

					@Override
					public void onLoadMore() {
						// 加载更多
						current_page = current_page + 1;
						loadData();
					}
				});

	}

}

/*
 * Shows a doctor's item list from the server, 20 per page, with pull-to-refresh and load-more on
 * an XListView. initView reads doctor_id from the launching intent and sends the first request.
 * Replies come back to mhandler, which appends rows to the list shared with the adapter. It
 * enables load-more only while total_page is above current_page. onRefresh goes back to page 1 and
 * clears the list before asking again, and onLoadMore moves to the next page first. Tapping a row
 * copies its fields into extras and opens ExessiveActivity.
 */
package com.norterix.net.microsearchclient.finddoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.DoctorSpecialAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.findanswer.ExessiveActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 医生专辑页面
 */
public class DoctorSpecialActivity extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView xlv_doc_special;
	private DoctorSpecialAdapter adapter;
	/**
	 * Backing data shared with the adapter: it is cleared only on refresh and appended to on
	 * success, and each change is followed by notifyDataSetChanged.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private String doctor_id;// 医生ID
	/**
	 * Page numbers start at 1. onLoadMore raises this before the request, and the failure paths
	 * lower it again but never below 1.
	 */
	private int current_page = 1;// 当前页码
	private final int page_number = 20;// 每页显示数量
	/**
	 * Set from each successful reply and compared with current_page to decide whether load-more
	 * stays on.
	 */
	private int total_page;// 总页码数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.doctorspecial_list_activity);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) getApplication();
		application.setPublicTitle(this,R.string.doctor_special);
	}

	private void initView() {
		doctor_id = getIntent().getStringExtra("doctor_id");

		xlv_doc_special = (XListView) findViewById(R.id.xlv_doc_special);
		xlv_doc_special.setXListViewListener(this);
		xlv_doc_special.setOnItemClickListener(this);
		xlv_doc_special.setPullRefreshEnable(true);
		// Load-more starts off and is turned on only after a reply reports more pages than the
		// current one.
		xlv_doc_special.setPullLoadEnable(false);

		adapter = new DoctorSpecialAdapter(this, list);
		xlv_doc_special.setAdapter(adapter);

		getDoctorSpecialList();

	}

	private void getDoctorSpecialList() {
		// 获取医生专辑列表
		String[] keys1 = { "doctor_id", "current_page", "page_number" };
		// Paging values are sent as strings, e.g. the second page sends current_page "2" and
		// page_number "20".
		String[] values1 = { doctor_id, current_page+"", page_number+"" };
		NetManagement.getNetManagement(this).getJson(mhandler, keys1, values1, Interfaces.getDoctorSubjectList, null);
	}

	Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			// Both indicators are stopped before the result is checked, so the list leaves its
			// loading state whatever the outcome.
			xlv_doc_special.stopLoadMore();
			xlv_doc_special.stopRefresh();
			switch (msg.what) {
			case 2002:

				if ("10001".equals(StringUtil.getValues(res.get("state") + ""))) {
					try {

						// A total_page that does not parse as an int throws here, and the catch
						// below then leaves the list unchanged for this reply.
						total_page = Integer.parseInt(DataUtils.getString(res, "total_page").toString().trim());
						ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res.get("list");
						// With total_page 3, page 2 keeps load-more on, while page 3 turns it off.
						if (total_page > current_page ) {
							xlv_doc_special.setPullLoadEnable(true);
						} else {
							xlv_doc_special.setPullLoadEnable(false);
						}
						if (hashMaps.size() == 0) {
							FDToastUtil.show(DoctorSpecialActivity.this, R.string.no_data);
						}
						if (hashMaps != null && !"".equals(hashMaps)) {
							list.addAll(hashMaps);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if ("-10001".equals(StringUtil.getValues(res.get("state") + ""))) {

				} else if ("-10002".equals(StringUtil.getValues(res.get("state") + ""))) {
					// State "-10002" opens the login screen and leaves this one on the back stack.
					startActivity(new Intent(DoctorSpecialActivity.this, LoginActivity.class));
				} else if ("-10004".equals(StringUtil.getValues(res.get("state") + ""))) {
					FDToastUtil.show(DoctorSpecialActivity.this, R.string.server_error);
					// Undoes the page advance from onLoadMore so the next load-more asks for the
					// same page again.
					if (current_page > 1) current_page--;
				}

				break;
			// Any 2003 message gets the same page rollback without a toast.
			case 2003:
				if (current_page > 1) current_page--;
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		xlv_doc_special.stopLoadMore();
		xlv_doc_special.stopRefresh();
		xlv_doc_special.setRefreshTime("刚刚");
		// Refresh restarts from page 1 and empties the list first, so the first page's rows are
		// not added twice.
		current_page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getDoctorSpecialList();

	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request and is rolled back if the fetch fails, so the
		// next load-more asks for that page again.
		current_page++;
		getDoctorSpecialList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent ;
		// 列表带有头部视图，位置需减一
		position = position - 1;
			 intent = new Intent(DoctorSpecialActivity.this, ExessiveActivity.class);
			HashMap<String ,Object> map = list.get(position);
			String question = DataUtils.getString(map,"question").toString().trim();
			// The receiving screen reads these exact extra keys, including the spelling used here.
			intent.putExtra("quesiton", question);
			intent.putExtra("content", list.get(position).get("content").toString());
			intent.putExtra("doctor_name", list.get(position).get("author").toString());
			intent.putExtra("thmb", list.get(position).get("author_head_portrait_thmb").toString());
			// The "position" extra carries the author's title, not the row index.
			intent.putExtra("position", list.get(position).get("author_title").toString());
			intent.putExtra("is_authen", list.get(position).get("is_authen").toString());
			intent.putExtra("be_good_at", list.get(position).get("skilled_illness").toString());
		// doctor_id is the one guarded field: if reading it throws, the extra is left out and the
		// screen still opens.
		try {
			intent.putExtra("doctor_id", list.get(position).get("doctor_id").toString());
		}catch (Exception e){

		}
		intent.putExtra("is_admin", list.get(position).get("is_admin").toString());
			intent.putExtra("s_id", list.get(position).get("id").toString());
			intent.putExtra("is_pay", list.get(position).get("is_pay").toString());
			intent.putExtra("item_id", list.get(position).get("item_id").toString());
			startActivity(intent);
	}


}

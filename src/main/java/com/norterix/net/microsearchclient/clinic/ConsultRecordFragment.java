/*
 * Shows a paged list of consultation records in an XListView, fetched through NetManagement and
 * delivered back to a Handler. One shared list backs the adapter; a reply either replaces it (tag
 * "0", on first load or refresh) or appends to it (tag "1", on load-more). The page counter is
 * advanced before a load-more request and stepped back when a reply is 2003 or reports state
 * -10003, and total_page decides whether pull-to-load stays enabled. Tapping a row marks it read
 * and opens TalkClinicActivity for that record.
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
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.clinic.talk.TalkClinicActivity;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ConsultRecordFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {

	@ViewInject(R.id.record_list)
	private XListView record_list;

	@ViewInject(R.id.tv_none_content)
	private TextView tv_none_content;

	private View view;

	String tag = "0";

	int page = 0;
	int count_per_page = 10;

	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ConsultRecordAdapter consultRecordAdapter;

	int total_page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.consult_record_fragment, container,
				false);

		// Injection must run before init, because init dereferences the annotated record_list
		// field.
		ViewUtils.inject(this, view);
		init();
		setAdapter();

		return view;
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	private void init() {
		// Pull-to-load starts off; the reply handler turns it on only when more pages remain.
		record_list.setPullRefreshEnable(false);
		record_list.setPullLoadEnable(false);
		record_list.setXListViewListener(this);
		record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Item positions are read one ahead of list indices, so position - 1 picks the
				// map, and each record must carry clinic_id, is_attention, clinic_name and
				// clinic_question_id since all are dereferenced with toString.
				String clinic_id = list.get(position - 1).get("clinic_id")
						.toString();

				String is_attention = list.get(position - 1)
						.get("is_attention").toString();
				String clinic_name = list.get(position - 1).get("clinic_name")
						.toString();

				// Setting is_read in the shared map and notifying the adapter updates the row
				// before the talk screen opens.
				list.get(position - 1).put("is_read", "1");

				consultRecordAdapter.notifyDataSetChanged();
				boolean isAtten;

				// Only the exact string "0" counts as not attended; any other value, including an
				// empty string, gives true.
				if ("0".equals(is_attention)) {
					isAtten = false;

				} else {
					isAtten = true;
				}
				String clinic_question_id = list.get(position - 1)
						.get("clinic_question_id").toString();
				TalkClinicActivity.actionTalkClinic(getActivity(),
						clinic_question_id, clinic_id, isAtten, clinic_name);
			}
		});
		getRecordListData();

	}

	private void setAdapter() {
		consultRecordAdapter = new ConsultRecordAdapter(getActivity(), list);
		record_list.setAdapter(consultRecordAdapter);

	}

	private void getData() {
		for (int i = 0; i < 10; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("friend_id", "11111");
			hashMap.put("msg_type", "1");
			hashMap.put("publish_date", System.currentTimeMillis());

			hashMap.put("content", "消息" + i);

			hashMap.put("state", "3");
			hashMap.put("title", "");
			hashMap.put("pic", "");
			hashMap.put("voice", "");
			hashMap.put("phone", "1380000000" + i);
			hashMap.put("friend_head", "");
			hashMap.put("name", "张三" + i);
			hashMap.put("group_id", "666666" + i);

			list.add(hashMap);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		record_list.setRefreshTime(DateUtil.getRefreshTime());

		// Tag "0" makes the next reply clear the list instead of appending, and paging restarts at
		// zero.
		tag = "0";

		page = 0;
		getRecordListData();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request is sent; the handler steps it back if that load
		// does not succeed.
		tag = "1";
		page++;
		getRecordListData();
	}

	private void getRecordListData() {
		// keys and velues are parallel arrays matched by index, which is why page and
		// count_per_page are sent as decimal strings.
		String keys[] = { "client_key", "device_id", "token", "user_id",
				"is_new_msg", "page", "count_per_page" };
		String velues[] = { "YOUR_CLIENT_KEY", BaseApplication.device_id,
				BaseApplication.tokens, BaseApplication.member_id, "",
				page + "", count_per_page + "" };
		NetManagement.getNetManagement(getActivity()).getJson(handler, keys,
				velues, Interfaces.get_advisory_record_list, "");

	}

	private final String is_new_msg = "";

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				// Both indicators are stopped on every 2002 reply, whatever its state.
				record_list.stopLoadMore();
				record_list.stopRefresh();

				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String stateStr = DataUtils.getString(hashMap, "state");
				if (stateStr.equals("10001")) {
					total_page = Integer.parseInt(DataUtils.getString(hashMap,
							"total_page"));
					// Pages are zero-based: with total_page 3, page 1 gives 2 > 1 so loading stays
					// on, while page 2 gives 2 > 2, false, and turns it off.
					if ((total_page - 1) > page) {
						record_list.setPullLoadEnable(true);
					} else {
						record_list.setPullLoadEnable(false);
					}
					try {
						ArrayList<HashMap<String, Object>> smallList = (ArrayList<HashMap<String, Object>>) hashMap
								.get("list");

						// Only a refresh or the first load clears; load-more keeps earlier rows
						// and appends the new ones.
						if (tag.equals("0")) {
							list.clear();
						}
						if (smallList.size() == 0) {
							FDToastUtil.show(getActivity(), "暂无数据");
						}
						list.addAll(smallList);
						consultRecordAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (stateStr.equals("-10001")) {

				} else if (stateStr.equals("-10002")) {
					FDToastUtil.show(getActivity(), R.string.relogin);
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else if (stateStr.equals("-10003")) {
					// Undoes the increment from onLoadMore so a later load-more asks for the same
					// page again; page 0 stays 0.
					page = page == 0 ? 0 : page - 1;
					FDToastUtil.show(getActivity(), "暂无数据");
				}

				break;
			case 2003:
				// A 2003 reply rolls page back the same way and stops both indicators, leaving the
				// shown list unchanged.
				page = page == 0 ? 0 : page - 1;

				FDToastUtil.show(getActivity(), "加载失败");
				record_list.stopLoadMore();
				record_list.stopRefresh();
				break;
			default:
				break;
			}
		};
	};

}

/*
 * Shows the paged list of hot groups, fetches pages from the server and opens a group's chat
 * screen when a row is tapped. The list, page counters, adapter and list view are static, so every
 * instance shares them, and the adapter is built over the same list object the response handler
 * fills. onStart and onRefresh request page 0 with tag "0" so the reply replaces the list, while
 * onLoadMore requests the next page with tag "1" so the reply is appended. hothandler uses
 * total_page to decide whether pulling for more stays enabled, and it can show a guide image that
 * run hides three seconds later.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.speech.SpeechActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 热门
 * 
 */
public class HotCircleFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {
	static ChairMainFragmentActivity context;
	private View view;
	@ViewInject(R.id.hot_circle_list)
	private static XListView hot_circle_list;
	/**
	 * tag "0" means the next reply replaces the list and "1" means it is appended. page is
	 * zero-based, and count_per_page rows are asked for per request.
	 */
	static String tag = "0";
	static int page = 0, total_page = 0, count_per_page = 10;
	private static HotCircleAdapter hotCircleAdapter;
	/**
	 * Final and static, so the adapter always sees this one list, which is cleared and refilled in
	 * place rather than replaced.
	 */
	private static final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.hotcirclefragment, container, false);
		// Injection fills hot_circle_list from the inflated view, so it must run before init and
		// setAdapter use the list view.
		ViewUtils.inject(this, view);
		init();
		setAdapter();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads the first page on every start, replacing the list.
		page = 0;
		tag = "0";
		gethotCircleData();
	}

	public void onClick(View arg0) {

	}

	private void init() {
		// Statics are reset first because they outlive the fragment instance. Both pull gestures
		// start disabled, and pull-load is turned on only once a reply shows more pages.
		initdata();
		context = (ChairMainFragmentActivity) getActivity();
		hot_circle_list.setPullLoadEnable(false);
		hot_circle_list.setPullRefreshEnable(false);
		hot_circle_list.setXListViewListener(this);
		hot_circle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带一个头部，位置需减一
				HashMap<String, Object> hasmap = list.get(position - 1);
				// The group's name, id, jid and thumbnail are passed to SpeechActivity as one map
				// under the "data" extra.
				Intent intent = new Intent(getActivity(),SpeechActivity.class);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("groupName",DataUtils.getString(hasmap, "group_name"));
				map.put("group_id",DataUtils.getString(hasmap, "vsun_group_id"));
				map.put("room_name",DataUtils.getString(hasmap, "group_jid"));
				map.put("groupAvatarUrl",DataUtils.getString(hasmap, "head_portrait_thumb"));	
				intent.putExtra("data", map);
				startActivity(intent);
				

			}
		});
	}

	private void initdata() {
		tag = "0";
		page = 0;
		total_page = 0;
		count_per_page = 10;
		list.clear();
	}

	private void setAdapter() {
		hotCircleAdapter = new HotCircleAdapter(getActivity(), list);
		hot_circle_list.setAdapter(hotCircleAdapter);
	}

	@Override
	public void onRefresh() {
		hot_circle_list.setRefreshTime(DateUtil.getRefreshTime());
		page = 0;
		tag = "0";
		gethotCircleData();
	}

	@Override
	public void onLoadMore() {
		// page is advanced before the request. If the request fails with 2003, the handler steps
		// it back so the next pull asks for the same page again.
		page++;
		tag = "1";
		gethotCircleData();
	}

	// 从网络获取数据
	@SuppressWarnings("deprecation")
	private void gethotCircleData() {
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"flag", "page", "count_per_page" };
		// Values pair with keys by index, and flag is always "2" in this request.
		String[] velues = { "YOUR_CLIENT_KEY",
				BaseApplication.device_id, BaseApplication.tokens,
				BaseApplication.member_id, "2", page + "",
				count_per_page + "" };
		NetManagement.getNetManagement(getActivity()).getJson(hothandler, keys,
				velues, Interfaces.getVsunGroupListByFlag, "");
	}

	Handler hothandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 请求成功
			case 2002:
				// Both indicators are stopped on any 2002 reply, whatever state the server
				// returns.
				hot_circle_list.stopLoadMore();
				hot_circle_list.stopRefresh();
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String stateStr = DataUtils.getString(hashMap, "state");
				if (stateStr.equals("10001")) {
					total_page = Integer.parseInt(DataUtils.getString(hashMap,
							"total_page"));
					// Pages are zero-based. With total_page 3, page 1 gives 2 > 1 and loading
					// stays enabled, while page 2 gives 2 > 2, which is false, so pull-load is
					// disabled.
					if (total_page - 1 > page) {
						hot_circle_list.setPullLoadEnable(true);
					} else {
						hot_circle_list.setPullLoadEnable(false);
					}
					try {
						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) hashMap
								.get("list");
						// 刷新时清空旧数据
						if (tag.equals("0")) {
							list.clear();
						}
						// The empty-data toast appears only while flag_currentItem is 1, and the
						// same check guards the -10004 case.
						if (dataList.size() == 0
								&& ChairMainFragmentActivity.flag_currentItem == 1) {
							FDToastUtil.show(context, "暂无数据");
						}
						list.addAll(dataList);
						hotCircleAdapter.notifyDataSetChanged();

						// The guide image appears only when both stored values read "true". The
						// second one is saved as "false" right away so the image shows once, and
						// run hides it 3000 ms later.
						if ("true".equals(FDSharedPreferencesUtil.get(context,"guide","guidekey"))
								&& "true".equals(FDSharedPreferencesUtil.get(context, "guidefirst_circleq", "guidefirstkey_circleq"))) {
							ChairMainFragmentActivity.img_circle.setVisibility(View.VISIBLE);
							FDSharedPreferencesUtil.save(getActivity(), "guidefirst_circleq","guidefirstkey_circleq", "false");
							handlernn.postDelayed(run, 3000);
						}

					} catch (Exception e) {
						// Any exception while reading or adding the list is only printed, and the
						// reply is otherwise dropped.
						e.printStackTrace();
					}
					// 失败，网络异常
				} else if (stateStr
						.equals("-10001")) {
					// 失败，重新登录
				} else if (stateStr
						.equals("-10002")) {
					// On -10002 a toast is shown and the login screen is started from the
					// activity.
					FDToastUtil.show(context, R.string.relogin);
					context.startActivity(new Intent(context,
							LoginActivity.class));
					// 暂无数据
				} else if (stateStr
						.equals("-10004")) {
					if (ChairMainFragmentActivity.flag_currentItem == 1) {
						FDToastUtil.show(context, "暂无数据");
					}
				}

				break;
			// 网络异常
			case 2003:
				FDToastUtil.show(context, "加载失败");
				hot_circle_list.stopLoadMore();
				hot_circle_list.stopRefresh();
				// Only a failed load-more rolls page back, and a failed refresh leaves it at 0.
				if (tag.equals("1")) page--;
				break;
			default:
				break;
			}
		};
	};

	Handler handlernn = new Handler();
	Runnable run = new Runnable() {
		@Override
		public void run() {
			// Hides the circle guide after the delay, then shows the follow guide only when the
			// activity's flag is set.
			ChairMainFragmentActivity.img_circle.setVisibility(View.GONE);
			if (ChairMainFragmentActivity.flag) {
				ChairMainFragmentActivity.img_guide_att.setVisibility(View.VISIBLE);
			}
		}
	};

}

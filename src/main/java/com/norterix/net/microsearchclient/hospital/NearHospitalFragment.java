/*
 * Shows a paged grid of hospitals for the user's stored province and opens a hospital's detail
 * screen on tap. Creation and each pull gesture call postNearHospital, which builds request
 * parameters from stored preferences and the database and passes them to NetManagement. The
 * response comes back on handler, which fills arrayList, the list behind the adapter. The fields
 * page and tag carry state between gestures and responses: page is the page index sent, and tag
 * decides whether a response replaces or extends the list. Tapping a hospital marked as paid also
 * sends a separate click request, answered on payHandler.
 */
package com.norterix.net.microsearchclient.hospital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.HospitalAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.DBManager;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseFragment;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.PsdnIPUtil;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 在附近的医院
 */
@SuppressLint("HandlerLeak")
public class NearHospitalFragment extends BaseFragment implements AdapterView.OnItemClickListener,PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Changed in place by handler, so every change is followed by notifyDataSetChanged on the
	 * adapter.
	 */
	private ArrayList<HashMap<String, Object>> arrayList;
	private GridView gridView;
	private PullToRefreshView pullToRefreshView;
	private HospitalAdapter adapter;
	private View mainView;
	/**
	 * device_id, token and member_id hold usable values only after getLoad has run.
	 */
	private String device_id,token,member_id,subject_id,region_id,admin_id;
	private NetManagement netManagement;
	private TextView input_doc_tv;
	/**
	 * "0" makes the next list response replace the grid; "1" makes it append.
	 */
	private String tag = "0";
	/**
	 * page is the zero-based page index sent with each request; total_page is taken from the last
	 * successful response.
	 */
	private int page = 0,total_page;
	private DBManager dbManager = null;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			// Both pull indicators stop before any state check, so a failed or rejected request
			// still ends the spinner.
			pullToRefreshView.onFooterRefreshComplete();
			pullToRefreshView.onHeaderRefreshComplete();
			switch (msg.what) {
			case 2002:
				// State "10001" is success; -10002 leads to login, -10004 to a server message, and
				// -10001 is ignored.
				if("10001".equals(StringUtil.getValues(res.get("state") + ""))) {
					try {
						// The cast throws if total_page is missing or not an Integer; the catch
						// below then leaves the grid unchanged.
						total_page = (Integer) res.get("total_page");
						ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res.get("list");
						if(hashMaps==null){
							Toast.makeText(getActivity(), "暂无数据", 0).show();
						}
						if (hashMaps != null) {
							// The first load and header refresh both leave tag at "0", so their
							// page replaces whatever is shown.
							if(tag.equals("0")){
								arrayList.clear();
								adapter.notifyDataSetChanged();
							}
							// Appends only while page is in range: with total_page 3, page 2 is
							// added and page 3 is dropped.
							if((total_page-1)>=page){
								arrayList.addAll(hashMaps);
								adapter.notifyDataSetChanged();
							}
							adapter.notifyDataSetChanged();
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
			}
		}
	};

	private final Handler payHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Pay responses arrive as a bare state string rather than a map.
			String result = (String) msg.obj;
			switch (msg.what) {
			case 2002:
				
				if("10001".equals(StringUtil.getValues(result))) {
					System.out.println("扣费成功");
				} else if("-10001".equals(StringUtil.getValues(result))) {
				} else if("-10002".equals(StringUtil.getValues(result))) {

					FDToastUtil.show(getActivity(), R.string.relogin);
					// Unlike the list handler, this branch leaves the host activity open.
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else if("-10004".equals(StringUtil.getValues(result))) {

					FDToastUtil.show(getActivity(), R.string.server_not_available);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_near_hospital, container, false);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(layoutParams);
		initView();
		// Reset before the first request so a recreated view starts again at the first page.
		page=0;
		postNearHospital();
		
		return mainView;
	}

	public void initView(){
		arrayList = new ArrayList<HashMap<String, Object>>();
		
		input_doc_tv = (TextView) mainView.findViewById(R.id.input_doc_tv);

		// The fallback text appears only when all three stored location parts are empty; otherwise
		// all three are joined, empty ones included.
		if("".equals(FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "loc_city")) && "".equals(FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "loc_cityName")) && "".equals(FDSharedPreferencesUtil.get(getActivity(), "CalreTo",  "loc_name"))){
			input_doc_tv.setText("获取当前位置失败，系统为您推荐以下医院");
		}else{
			input_doc_tv.setText("系统检测到: 您在"+FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "loc_city")+FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "loc_cityName")+FDSharedPreferencesUtil.get(getActivity(), "CalreTo",  "loc_name")+",我们为您推荐如下医院");
		}
		
		input_doc_tv.setTextColor(Color.rgb(75, 75, 75));
		input_doc_tv.setTextSize(12);
		
		gridView = (GridView) mainView.findViewById(R.id.near_hos_listview);
		gridView.setOnItemClickListener(this);
		
		pullToRefreshView = (PullToRefreshView) mainView.findViewById(R.id.main_pull_refresh_view);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		
		dbManager = new DBManager(getActivity());
		
		// Taken from the host activity's Intent, so it is null when that extra was not supplied.
		subject_id = getActivity().getIntent().getStringExtra("subject_id");
		
		// Built on arrayList, which handler later clears and extends before notifying this
		// adapter.
		adapter = new HospitalAdapter(getActivity(), arrayList);
		gridView.setAdapter(adapter);
		
	}
	
	public void postNearHospital(){
		netManagement = NetManagement.getNetManagement(getActivity());
		String nameStr = FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "loc_city");
		String name = "";
		// Keeps the text before the first "省", so "A省B" gives "A"; without that character name
		// stays empty for the lookup.
		if(nameStr.contains("省")){
			String[] names = nameStr.split("省");
			name = names[0];
		}
		region_id = dbManager.getRovinceRovinceIdByID(name);
		// An empty stored city overrides the lookup result with region "6".
		if("".equals(nameStr)){
			region_id = "6";
		}
		// keys and values pair by position, so both arrays must keep the same order and length.
		String[] keys = new String[] { "client_key", "device_id", "token","member_id", "subject_id",  "province_id", "page", "count_per_page"};
		// Must run before values is built, because that array reads device_id, token and member_id
		// as it is created.
		getLoad();
		String[] values = new String[] { "YOUR_CLIENT_KEY", device_id, token,
				member_id, subject_id, region_id, page + "", "12" };
		System.err.println(region_id);
		netManagement.getJson(handler, keys, values,
				Interfaces.REGION_HOSPITAL_SORT, null);
	}
	
	public void getLoad(){
		device_id = FDOtherUtil.getUUID(getActivity());
		token = FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "tokens");
		member_id = FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "member_ids");
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// Every item must carry is_pay, since toString is called on it directly.
		if("1".equals(arrayList.get(pos).get("is_pay").toString())){
			admin_id = arrayList.get(pos).get("admin_id").toString();
			// The pay request is asynchronous; the detail screen opens whatever its result.
			onclickPay();
		}
		Intent intents = new Intent(getActivity(), HospitalDetailActivity.class);
		intents.putExtra("hospital_id", DataUtils.getLong(arrayList.get(pos), "hospital_id"));
		startActivity(intents);
	}
	
	public void onclickPay(){
		netManagement = NetManagement.getNetManagement(getActivity());
		String nameStr = FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "loc_city");
		String name = "";
		if(nameStr.contains("省")){
			String[] names = nameStr.split("省");
			name = names[0];
		}
		// Region is derived from the stored city in the same way as in postNearHospital.
		region_id = dbManager.getRovinceRovinceIdByID(name);
		String[] keys = new String[] { "client_key", "device_id", "token","member_id", "subject_id",  "province_id", "admin_id", "IP"};
		getLoad();
		// admin_id must be set by onItemClick before this call.
		String[] values = new String[] { "YOUR_CLIENT_KEY", device_id, token, member_id, subject_id, region_id, admin_id, PsdnIPUtil.getPsdnIp() };
		netManagement.getString(payHandler, keys, values, Interfaces.REGION_HOSPITAL_USER_CLICK_PAY, null);
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				lodaNum = false;
				pullToRefreshView.setRefreshTime("刚刚");
					// Resetting page and tag together makes the response replace the list,
					// starting from the first page.
					page = 0;
					tag = "0";
					postNearHospital();
				adapter.notifyDataSetChanged();
			}
		}, 1000);
	}

	// 上拉加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Advancing first makes the request ask for the next page; tag "1" makes the
				// response append.
				page++;
				tag = "1";
				postNearHospital();
				pullToRefreshView.onHeaderRefreshComplete();
				// Compares with total_page from the previous response: with total_page 2, the pull
				// that raises page to 2 shows the all-loaded message, and the request is still
				// sent.
				if (total_page <= page) {
					FDToastUtil.show(getActivity(), R.string.loading_all_over);
				}
			}
		}, 1000);
	}
	boolean lodaNum = true;
}

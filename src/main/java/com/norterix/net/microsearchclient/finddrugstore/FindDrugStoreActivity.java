/*
 * Shows a paged list of nearby drugstores, filtered by an optional search keyword and a set of
 * chosen services. On creation it starts a Baidu location client and requests the service list in
 * parallel; a successful location fix stores the coordinates and triggers a page request. Every
 * request goes through loadDrugStoreList, which builds its parameters from the shared fields
 * service_list, msg_info, latitude, longitude and current_page. Replies arrive in loadMoreHandler,
 * which builds a new adapter for page 0 and appends for later pages. The service popup edits
 * ServiceListAdapter's shared selection map and copies it into selectMap only when confirmed.
 */
package com.norterix.net.microsearchclient.finddrugstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.pharmacist.CommonUtils;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.LoadFailLayout;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 实现找药店功能
 */
public class FindDrugStoreActivity extends Activity{
	
	private ImageView iv_back;
	private CheckBox cb_drug_select;
	private LoadFailLayout layout_vsun_loadfail;
	
	private EditText edt_search;
	private ImageView iv_search;
	
	private XListView mListView;
	
	/**
	 * Holds only the page most recently returned by the server; the accumulated rows live in
	 * mDrugStoreListAdapter.
	 */
	private List<HashMap<String, Object>> mDrugStoreList;
	/**
	 * Each entry is read for "service_id"; its index matches the row position in the popup and the
	 * key in selectMap.
	 */
	private List<HashMap<String, Object>> mServiceList;
	
	private View title_line;
	
	DrugStoreListAdapter mDrugStoreListAdapter;//适配器
	ServiceListAdapter mAdapter;
	PopupWindow popupWindow;
	/**
	 * Last confirmed service selection, keyed by list position; the popup restores from it when
	 * dismissed without confirming.
	 */
	private static HashMap<Integer, Boolean> selectMap;
	
	//获取定位信息
	LocationClient mLocationClient;
	MyLocationListner myLocationListner = new MyLocationListner();
	
	/**
	 * Comma-joined ids of the confirmed services; empty means the service filter is left out of
	 * the request.
	 */
	String service_list = "";
	/**
	 * Current search keyword; empty means the "msg" parameter is left out.
	 */
	String msg_info = "";
	/**
	 * Stays -1 until a location fix arrives, so a search sent earlier passes "-1.0" as the
	 * coordinate.
	 */
	private double latitude = -1;
	private double longitude = -1;
	/**
	 * Zero-based page index; it is raised before a load-more request and lowered again when that
	 * page comes back empty or fails, so it falls back to the last page that loaded.
	 */
	private int current_page = 0;
	/**
	 * The handler checks the first page against the literal 10 to decide whether more pages can
	 * exist.
	 */
	private final String count_per_page = "10";
	/**
	 * True after a keyword search was sent, so that clearing the box reloads the unfiltered list
	 * once.
	 */
	private boolean isClick = false;
	/**
	 * Set by the confirm button so the dismiss listener keeps the new selection instead of
	 * restoring the old one.
	 */
	private boolean isCheck = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy.
		BaseApplication.aList.add(this);
		setContentView(R.layout.activity_find_drugstore);
		
		initView();
		
		//初始化定位
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListner());
		initLocationOption();//初始化位置信息
		mLocationClient.start();//开始定位
		
		// Until this reply arrives, mServiceList is null and the filter checkbox opens nothing.
		loadData();//加载服务列表
		
	}

	/**
	 * 初始化定位信息
	 */
	private void initLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开GPS
		option.setCoorType("bd09ll");//设置定位结果类型
		option.setIsNeedAddress(true);//获取位置信息
		option.disableCache(false);//是否启用缓存
		mLocationClient.setLocOption(option);//设置定位参数
	}
	
	/**
	 * 加载服务列表
	 */
	private void loadData(){
		NetManagement manager = NetManagement.getNetManagement(this);
		String[] params = new String[]{"client_key"};
		String[] values = new String[]{"YOUR_CLIENT_KEY"};
		// The reply is delivered to serviceListHandler on the main thread.
		manager.getJson(serviceListHandler, params, values, Interfaces.GETDRUGSTORESERVICELIST, null);
		
	}
	
	/**
	 * 加载药店信息（当前页）
	 */
	private void loadDrugStoreList() {
		NetManagement manager = NetManagement.getNetManagement(this);
		String[] params;
		String[] values;
		// onLoadMore checks this same layout's getIsRefresh before it asks for another page.
		layout_vsun_loadfail.setLoadStart();
		// The four branches send only the optional keys that have values; e.g. service_list "3,5"
		// with an empty keyword sends client_key, service_list, longitude, latitude, page and
		// count_per_page.
		if (!TextUtils.isEmpty(service_list)) {
			
			if (!TextUtils.isEmpty(msg_info)) {//含有服务内容和搜索信息
				params = new String[]{"client_key","service_list","msg","longitude","latitude","page","count_per_page"};
				values = new String[]{"YOUR_CLIENT_KEY",service_list,msg_info,longitude + "",latitude + "",current_page + "",count_per_page};
			}else {//只有服务内容
				params = new String[]{"client_key", "service_list", "longitude", "latitude", "page", "count_per_page"};
				values = new String[]{"YOUR_CLIENT_KEY",service_list,longitude + "",latitude + "",current_page + "",count_per_page};
			}
			
		}else {
			if (!TextUtils.isEmpty(msg_info)) {//只有搜索信息
				params = new String[]{"client_key", "msg", "longitude", "latitude", "page", "count_per_page"};
				values = new String[]{"YOUR_CLIENT_KEY",msg_info,longitude + "",latitude + "",current_page + "",count_per_page};
				
			}else {//无筛选条件
				params = new String[]{"client_key", "longitude", "latitude", "page", "count_per_page"};
				values = new String[]{"YOUR_CLIENT_KEY",longitude + "",latitude + "",current_page + "",count_per_page};
			}
		} 
		// Re-enabled for each request because the handler turns paging off after a short first
		// page or an empty reply.
		mListView.setPullLoadEnable(true);
		manager.getJson(loadMoreHandler, params, values, Interfaces.GETDRUGSTORELIST, "正在加载");
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Constant.DRUG_TYPE = "2";//标识前一个页面
				finish();
			}
		});
		cb_drug_select = (CheckBox) findViewById(R.id.cb_drug_store);
		cb_drug_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The popup opens only on checking; its dismiss listener unchecks the box, so each
				// tap can open it again.
				if (isChecked) {
					if (mServiceList != null && mServiceList.size() >0) {
						showDrugStoreSelectWindow();
					}
				}
			}
		});
		
		edt_search = (EditText) findViewById(R.id.edt_search_name);
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either the keyboard's search action or a hardware Enter key; event is
				// null for plain IME actions, hence the check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					//发出搜索请求，并隐藏键盘
					msg_info = v.getText().toString().trim();//搜索关键字
					// Resetting to page 0 makes the handler replace the adapter rather than append
					// to it.
					if (!TextUtils.isEmpty(msg_info)) {
						current_page = 0;
						loadDrugStoreList();
						isClick = true;
						KeyBoardUtils.closeKeybord(edt_search,
								FindDrugStoreActivity.this);
					}else {
						CommonUtils.showToast("内容不能为空");
					}
					// The action is consumed even when the keyword is empty, so the toast is the
					// only response.
					return true;
				}
				return false;
			}
		});
		//添加内容改变事件
		edt_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Fires only after a submitted search; clearing the box reloads without the
				// keyword, and resetting isClick stops later edits from reloading.
				if (isClick && TextUtils.isEmpty(s.toString().trim())) {
					msg_info = "";
					current_page = 0;
					loadDrugStoreList();
					isClick = false;
				}
			}
		});
		
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(edt_search.getText().toString())) {
					// Only a changed trimmed keyword starts a request; repeating the last one does
					// nothing.
					if (msg_info == null || !edt_search.getText().toString().trim().equals(msg_info)) {//如果搜索内容与上次相同，就不再搜索
						msg_info = edt_search.getText().toString().trim();
						current_page = 0;
						loadDrugStoreList();
						isClick = true;
						KeyBoardUtils.closeKeybord(edt_search, FindDrugStoreActivity.this);
					}
				}else {
					CommonUtils.showToast("搜索框不能为空");
				}
			}
		});
		
		mListView = (XListView) findViewById(R.id.xlv_drug_store_info);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
				
				@Override
				public void onRefresh() {
				}
				
				@Override
				public void onLoadMore() {
					// While the load layout reports a refresh, the footer is stopped and no new
					// page is requested.
					if (layout_vsun_loadfail.getIsRefresh()) {
						mListView.stopLoadMore();
					}else {
						// The page is advanced before the request; loadMoreHandler steps it back
						// if the page is empty or fails.
						current_page++;
						loadDrugStoreList();
					}
				}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one ahead of the adapter index, so position 1 opens the
				// first drugstore.
				String drugstore_id = ((HashMap<String, Object>) mDrugStoreListAdapter.getItem(position - 1)).get("yp_drugstore_id").toString().trim();//门店id
				
				Intent intent = new Intent(FindDrugStoreActivity.this,DrugStoreDetailActivity.class);
				intent.putExtra("drugstore_id", drugstore_id);
				intent.putExtra("vsun_type", "");
				startActivity(intent);
			}
		});
		
		title_line = findViewById(R.id.under_line);
		layout_vsun_loadfail = (LoadFailLayout) findViewById(R.id.layout_vsun_loadfail);
		
		layout_vsun_loadfail.setOnReloadListener(new LoadFailLayout.OnReloadListener() {
            @Override
            public void contentReload() {
            	
            }
        });
		layout_vsun_loadfail.setMainView(mListView);
		
	}
	
	/**
	 * 初始化服务选择状态
	 */
	protected void initSelectMap() {
		// Every service starts unselected, with one entry per index of mServiceList.
		selectMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mServiceList.size(); i++) {
			selectMap.put(i, false);
		}
	}
	
	
	/**
	 * 选择药店服务类型
	 */
	private void showDrugStoreSelectWindow(){
		 LayoutInflater inflater = LayoutInflater.from(FindDrugStoreActivity.this);  
		 View layout = inflater.inflate(R.layout.popup_drug_store_select, null);
		 
		 ListView listView = (ListView) layout.findViewById(R.id.lv_drug_store_select);
		 TextView tv_drug_check = (TextView) layout.findViewById(R.id.tv_drug_check);
		 
		 // A new popup is built on each opening, always over the same mAdapter, so checked rows
		 // persist between openings.
		 popupWindow = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
         listView.setAdapter(mAdapter);
         
         popupWindow.setFocusable(true);
         popupWindow.setBackgroundDrawable(new BitmapDrawable());
         popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					//未确认时恢复之前的选择
					if (!isCheck) {
						// Copies the confirmed selection back over the pending one held by
						// ServiceListAdapter.
						for (int i = 0; i < selectMap.size(); i++) {
							ServiceListAdapter.getIsSelected().put(i, selectMap.get(i));
						}
					}
					cb_drug_select.setChecked(false);
					isCheck = false;
					popupWindow = null;
				}
			});
         
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				//改变CheckBox状态
				CheckBox cb = (CheckBox) view.findViewById(R.id.cb_drug_store_select);
				// The adapter's shared map, not the row view, is what the confirm button later
				// reads.
				cb.toggle();
				//改变map的值
				ServiceListAdapter.getIsSelected().put(position, cb.isChecked());
			}
		});
         tv_drug_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Must be set before dismiss below, because the dismiss listener reads it.
				isCheck = true;
				//取出用户选择的服务
				service_list = "";
				for (int i = 0; i < ServiceListAdapter.getIsSelected().size(); i++) {
					selectMap.put(i, ServiceListAdapter.getIsSelected().get(i));
				}
				initServiceList();
				current_page = 0;
				loadDrugStoreList();
				// Dismissal runs the listener above, which unchecks the filter box and clears
				// popupWindow.
				popupWindow.dismiss();
			}
		});
         popupWindow.showAsDropDown(title_line);
	}
	

	/**
	 * 将选中的服务id拼接成逗号分隔的字符串
	 */
	private void initServiceList(){
		// E.g. indexes 0 and 2 selected with service ids 4 and 9 give "4,9," and then "4,9"; no
		// selection leaves it empty.
		for (int i = 0; i < selectMap.size(); i++) {
			if (selectMap.get(i)) {
				service_list += mServiceList.get(i).get("service_id").toString() + ",";
			}
		}
		if (!TextUtils.isEmpty(service_list)) {
			service_list = service_list.substring(0, service_list.length() - 1);
			Log.i("test", service_list);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//退出时停止定位
		mLocationClient.stop();
		BaseApplication.aList.remove(this);
	}
	
	/**
	 * 定位结果监听
	 *
	 */
	public class MyLocationListner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			//61：GPS定位成功
			//161：网络定位成功
			
			if (location.getLocType() == 63) {
				CommonUtils.showToast("请检查网络是否通畅");
				
			}else if (location.getLocType() == 167) {
				CommonUtils.showToast("服务端网络定位失败");
				
			}else if (location.getLocType() == 62) {
				CommonUtils.showToast("无法获取有效定位");
				
			}else if (location.getLocType() == 61 || location.getLocType() == 161) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				loadDrugStoreList();//加载数据
			}
		}
		
	}
	
	/**
	 * 处理药店信息,设置距离
	 */
	private final Handler loadMoreHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Runs first for every reply so the load-more footer never stays spinning.
			mListView.stopLoadMore();//停止加载更多
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				String result_code = map.get("state").toString().trim();
				
				if ("10001".equals(result_code)) {
					mDrugStoreList = (List<HashMap<String, Object>>) map.get("drugstore_list");
					if (mDrugStoreList != null && mDrugStoreList.size() > 0) {
						if (current_page > 0) {
							mDrugStoreListAdapter.addAll(mDrugStoreList);
						}else {
							mDrugStoreListAdapter = new DrugStoreListAdapter(FindDrugStoreActivity.this,mDrugStoreList,latitude,longitude);
							mListView.setAdapter(mDrugStoreListAdapter);
							// E.g. a first page of 7 rows turns paging off, since no later page is
							// expected.
							if (mDrugStoreList.size() < 10){
								mListView.setPullLoadEnable(false);
							}
						}
						layout_vsun_loadfail.setLoadSuccess();
						// Leaving here skips the paging shutdown and page rollback below.
						break;
						
					}
					// An empty success page falls through to the rollback and paging shutdown below.
					if (current_page > 0) {
						layout_vsun_loadfail.setLoadSuccess();
					}else {
						layout_vsun_loadfail.setLoadNoData();
					}
					
				}else if ("-10003".equals(result_code)) {
					if (current_page > 0) {
						CommonUtils.showToast("已到尾页");
					}else {
						if (mDrugStoreListAdapter != null) {
							mDrugStoreListAdapter.setList(new ArrayList<HashMap<String, Object>>());
						}
						if (!TextUtils.isEmpty(msg_info)) {
							msg_info = "";
							CommonUtils.showToast("搜索不到结果");
						}
						layout_vsun_loadfail.setLoadNoData();
					}
				}
				
				// Reached for every reply with what 2002 that did not break above: an empty page,
				// -10003 or any other state.
				mListView.setPullLoadEnable(false);//取消再次加载
				if (current_page > 0) {
					// E.g. a load-more for page 3 that returns nothing steps current_page back to
					// 2.
					current_page--;
				}
				break;
			case 2003:
				if (current_page > 0) {
					current_page--;
				}
				layout_vsun_loadfail.setLoadNoData();
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * 获取药店服务列表handler
	 *
	 */
	private final Handler serviceListHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				Log.i("test", map.toString());
				String state = map.get("state").toString().trim();
				
				// Any other state leaves mServiceList unset, so the filter popup stays
				// unavailable.
				if ("10001".equals(state)) {
					//获取数据成功
					mServiceList = (List<HashMap<String, Object>>) map.get("service_list");
					
					mAdapter = new ServiceListAdapter(FindDrugStoreActivity.this,mServiceList);
					initSelectMap();
					
				}
				
				break;

			default:
				break;
			}
		}
		
	};
	
}

/*
 * Shows a hospital list that the user narrows by province, city and department, switches between
 * four list kinds with radio buttons, or searches by keyword. The stored location fills the first
 * province, city and region IDs. Filter choices, tabs and search all set page, tagList, isSearch
 * and the ID fields, then send one request through NetManagement. The shared handler reads the
 * reply and replaces or appends rows in hospitalList behind the adapter. The province, city and
 * department pickers share one popup class, and selsecttag tells it which list a tapped row
 * belongs to.
 */
package com.norterix.net.microsearchclient.hospital;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.HospitalAdapter;
import com.norterix.net.microsearchclient.adapter.SelectAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.DBManager;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.util.ProvincewithCityWithSubjectList;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;
import com.norterix.net.microsearchclient.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 医院的主界面
 *
 */
public class HospitalMainActivity extends Activity implements OnItemClickListener, OnClickListener, OnCheckedChangeListener, IXListViewListener {

	/**
	 * Opened in initView and used for the province and city ID lookups and for the picker lists
	 * built from the local database.
	 */
	private DBManager dbManager;
	private HospitalAdapter hospitalAdapter;
	/**
	 * Rebuilt from the database each time the province picker opens, so a row position in the
	 * popup indexes this list.
	 */
	private ArrayList<HashMap<String, Object>> provinceData;// 省份数据
	/**
	 * Rebuilt for the current provinceId each time the city picker opens.
	 */
	private ArrayList<HashMap<String, Object>> cityData;// 城市数据
	/**
	 * Department rows; index 0 is always the "不限" entry with sub_id "0", added before the server
	 * rows arrive.
	 */
	private ArrayList<HashMap<String, Object>> sublist;
	/**
	 * Backing list of HospitalAdapter; the handler clears it or appends to it in place, and the
	 * adapter is then notified.
	 */
	private ArrayList<HashMap<String, Object>> hospitalList;

	@ViewInject(R.id.rg)
	RadioGroup rg;
	@ViewInject(R.id.xlv)
	XListView xlv;
	@ViewInject(R.id.rl_subject)
	RelativeLayout rl_subject;
	@ViewInject(R.id.rl_city)
	RelativeLayout rl_city;
	@ViewInject(R.id.rl_province)
	RelativeLayout rl_province;
	@ViewInject(R.id.tv_subject)
	TextView tv_subject;
	@ViewInject(R.id.tv_city)
	TextView tv_city;
	@ViewInject(R.id.tv_province)
	TextView tv_province;
	@ViewInject(R.id.iv_search_hospital)
	ImageView iv_search_hospital;
	@ViewInject(R.id.tv_icon_province)
	TextView tv_icon_province;
	@ViewInject(R.id.tv_icon_city)
	TextView tv_icon_city;
	@ViewInject(R.id.tv_icon_subject)
	TextView tv_icon_subject;

	/**
	 * Holds the most recently shown picker, so the popup's own handlers can dismiss it through
	 * this field.
	 */
	PopwindowList popwindowList ;
	
	/**
	 * Keyword sent by getKeywordHospitalDate; set from the search popup and cleared on cancel.
	 */
	String msg;
	/**
	 * 表示选择的是哪个按钮 1代表省，2代表市 3代表科室
	 */
	int selsecttag;
	/**
	 * Zero-based page index sent with every request; it is set to 0 for a new query and raised by
	 * onLoadMore.
	 */
	int page = 0;
	/**
	 * When true, refresh and load-more repeat the keyword search instead of the filtered list
	 * request.
	 */
	boolean isSearch = false;

	/**
	 * Page count from the last successful reply, used to decide whether pulling up may load more.
	 */
	int total_page;

	/**
	 * These IDs are static, so they keep their values across instances of this activity within one
	 * process.
	 */
	public static String subjectId="0";//科室的Id
	public static String provinceId="0";//省份ID
	String region_id = "";//区域ID

	public static String areaId = "0";
	public static String cityId = "0";
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			// Both pull indicators are stopped first, so they end whatever the message or state
			// is.
			xlv.stopLoadMore();
			xlv.stopRefresh();
			switch (msg.what) {
			case 2002: // 请求成功
				// State "10001" means success; "-10001" falls through with no action, "-10002"
				// sends the user to log in, and "-10004" shows a server message.
				if ("10001".equals(StringUtil.getValues(res.get("state") + ""))) {
					try {
						total_page = (Integer)res.get("total_page");
						// Pages are counted from 0, so more remain while page is below total_page
						// - 1; with total_page 3, page 1 enables load-more and page 2 disables it.
						if ((total_page - 1)  > page) {
							xlv.setPullLoadEnable(true);
						}else{
							xlv.setPullLoadEnable(false);
						}
						ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res.get("list");
						// An empty or missing list clears the rows whatever tagList is.
						if (hashMaps == null || hashMaps.size() == 0) {
							hospitalList.clear();
							hospitalAdapter.notifyDataSetChanged();
						} else {
							// tagList "0" marks a first page or refresh, so old rows are replaced;
							// "1" marks load-more, so new rows are appended.
							if("0".equals(tagList)){
								hospitalList.clear();
							}
							hospitalList.addAll(hashMaps);
							hospitalAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						// Raised, for example, when total_page is not an Integer or the list has
						// another type.
						hospitalList.clear();
						e.printStackTrace();
					}

				} else if (!"-10001".equals(StringUtil.getValues(res.get("state") + ""))) {
					if ("-10002".equals(StringUtil.getValues(res.get("state") + ""))) {
						FDToastUtil.show(HospitalMainActivity.this, R.string.relogin);
						startActivity(new Intent(HospitalMainActivity.this, LoginActivity.class));
						finish();
					}else if ("-10004".equals(StringUtil.getValues(res.get("state") + ""))) {
						FDToastUtil.show(HospitalMainActivity.this, R.string.server_not_available);
						// A load-more that gets no data rolls page back, so the next pull asks for
						// the same page again.
						if ("1".equals(tagList)) page--;
						return;
					}	
				} 
				break;
			case 2003:
				if ("1".equals(tagList)) page--;
				break;
			default:
				break;
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_main);
		RadioButton button = (RadioButton) findViewById(R.id.rb_near_hospital);
		// Views are injected and the lists built before the department request starts, because the
		// reply appends to sublist.
		initView();
		subjectLoadData();
		// getCityId also stores its ID in the static cityId field; provinceId is set here. areaId
		// starts as the located city's ID and is sent as region_id.
		provinceId = getProviceId();
		areaId = getCityId();
		// Overwrites the static value, so the first request goes out with an empty department ID.
		subjectId = "";
		// The labels show the stored location only when its city ID was found; otherwise they keep
		// their layout text.
		if (!(areaId==null) && !"".equals(areaId)) {
			tv_province.setText(getProvinceName());
			tv_city.setText(getCityName());
		}
		// tag starts at "1", so the first load is the nearby-hospital request.
		getSelectHospitalData();
	}
	private void initView() {
		ViewUtils.inject(this);
		dbManager = new DBManager(this);
		provinceData = new ArrayList<HashMap<String, Object>>();
		cityData = new ArrayList<HashMap<String, Object>>();

		sublist = new ArrayList<HashMap<String, Object>>();
		hospitalList = new ArrayList<HashMap<String, Object>>();

		hospitalAdapter = new HospitalAdapter(this, hospitalList);
		xlv.setPullLoadEnable(false);
		xlv.setPullRefreshEnable(true);
		xlv.setXListViewListener(this);
		xlv.setAdapter(hospitalAdapter);
		xlv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// The tapped position is lowered by one before indexing hospitalList,
							// so row 1 opens hospitalList[0]; a bad index is caught and only
							// logged.
							HashMap<String, Object> map = (HashMap<String, Object>) hospitalList
									.get((position - 1));
							Intent intents = new Intent(
									HospitalMainActivity.this,
									HospitalDetailActivity.class);
							intents.putExtra("hospital_id", DataUtils
									.getString(map, "hospital_id"));
							intents.putExtra("account", DataUtils.getString(
									hospitalList.get((position - 1)),
									"customer_account"));
							intents.putExtra("customer_id", DataUtils.getString(
									hospitalList.get((position - 1)),
									"customer_id"));
							startActivity(intents);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		
		iv_search_hospital.setOnClickListener(this);
		rl_province.setOnClickListener(this);

		rl_city.setOnClickListener(this);
		rl_subject.setOnClickListener(this);
		rg.setOnCheckedChangeListener(this);
		
	}
	
	/**
	 * <p>
	 * Description:本地获取省份ID<br>
	 * </p>
	 * 
	 * @return
	 */
	private String getProviceId() {
		String region_id = "";
		String name = getProvinceName();
		try {
			// If the lookup throws, "" is returned.
			region_id = dbManager.getRovinceRovinceIdByID(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return region_id;
	}
	
	/**
	 * <p>
	 * Description:本地获取 城市ID<br>
	 * </p>
	 * 
	 * @return
	 */
	private String getCityId() {
		String city_id = "";
		String name = getCityName();
		try {
			city_id = dbManager.getCityId(name);
			cityId = dbManager.getCityId(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return city_id;
	}
	
	/**
	 * Reads the preference "loc_city" and keeps the text before the first "省", e.g. "广东省广州市" gives
	 * "广东"; a value without "省" gives "".
	 */
	private String getProvinceName() {
		String name = "";
		try {
			String provinceName = FDSharedPreferencesUtil.get(this, "CalreTo", "loc_city");
			if(provinceName.contains("省")){
				name =provinceName.split("省")[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}
	/**
	 * Same as getProvinceName for the preference "loc_cityName", cut at the first "市", e.g. "广州市"
	 * gives "广州".
	 */
	private String getCityName() {
		String name = "";
		try {
			String cityName= FDSharedPreferencesUtil.get(this, "CalreTo", "loc_cityName");
			if(cityName.contains("市")){
				name =cityName.split("市")[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}
	
	/**
	 * Each list request sends the department, region, page and a page size of 16; the reply goes
	 * to the shared handler.
	 */
	public void getNearHospitalData(){
		String[] keys = { 	"subject_id",		"region_id",			"page",				"count_per_page", };
		String[] values = { subjectId, areaId , page + "", "16" };
		NetManagement.getNetManagement(this).getJson(handler, keys, values,Interfaces.regionHospital, null);
	}
	
	private void getHotHospitalData(){
		String[] keys = { 	"subject_id",		"region_id",		"page",				"count_per_page", };
		String[] values = { subjectId, areaId,  page + "", "16" };
		NetManagement.getNetManagement(this).getJson(handler, keys, values,Interfaces.recommendHospital, null);
	}
	
	/**
	 * Popularity and favourable lists use the same search endpoint and differ only in tag, "2"
	 * here and "3" in getFav, while their radio tabs are tag "3" and "4".
	 */
	private void getPop(){
		String[] keys = { 	"subject_id",		"region_id",	"tag",	"page",				"count_per_page", };
		String[] values = { subjectId, areaId,  "2",  page + "", "16" };
		NetManagement.getNetManagement(this).getJson(handler, keys, values,Interfaces.searchHospital, null);
	}
	
	private void getFav(){
		String[] keys = { 	"subject_id",		"region_id",	"tag",	"page",				"count_per_page", };
		String[] values = { subjectId, areaId,   "3",  page + "", "16"  };
		NetManagement.getNetManagement(this).getJson(handler, keys, values,Interfaces.searchHospital, null);
	}
	
	/**
	 * Sends the province ID rather than areaId, so the city and department filters do not apply to
	 * keyword results.
	 */
	private void getKeywordHospitalDate(){
		String[] keys = {"pro_id", "msg", "page", "count_per_page" };
		// Keyword search always uses the stored location, not the province picked in the filter.
		String[] values = {getProviceId(), msg, page + "", "16"};
		NetManagement.getNetManagement(this).getJson(handler, keys, values, Interfaces.keywordHospitalSort, null);
	}
	
	@SuppressLint("HandlerLeak")
	public void subjectLoadData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("sub_name", "不限");
		map.put("sub_id", "0");
		sublist.add(map);
		NetManagement.getNetManagement(this).getJson(new Handler() {
					@SuppressWarnings("unchecked")
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 2002: // 请求成功
							HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
							if (result.get("state") != null) {
								String state = result.get("state").toString().trim();
								// The state is matched by substring, so "-10001" is excluded
								// explicitly, since it also contains "10001".
								if (state.contains("10001") && !state.contains("-10001")) {	// 请求成功
									ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) result.get("list");
									if (data_list != null) {
										for (int i = (data_list.size() - 1); i >= 0; i--) {
											sublist.add(data_list.get(i));
										}
									}
								} else if (state.contains("-10002")) {	// 请重新登录
									// Unlike the list handler, this branch opens the login screen
									// without finishing this activity.
									FDToastUtil.show(HospitalMainActivity.this, R.string.relogin);
									Intent intent = new Intent();
									intent.setClass(HospitalMainActivity.this,
											LoginActivity.class);
									startActivity(intent);
								}else if(state.contains("-10003")){
								}
							} 
							break;
						default:
							break;
						}
					}
				}, new String[] {}, new String[] {},Interfaces.SUBJECT, "");
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) getApplication();
		// Sets the shared title bar on every resume, including the return from a detail or login
		// screen.
		application.setPublicTitle(this, R.string.find_hospital);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			setBlackColor();
			if (selsecttag == 1) {
				provinceId = DataUtils.getString(provinceData.get(position), "id");
				tv_province.setText(DataUtils.getString(provinceData.get(position), "name"));
				tv_city.setText("不限");
				areaId = provinceId;
			} else if (selsecttag == 2) {
				tv_city.setText(DataUtils.getString(cityData.get(position), "name"));
				if (tv_province.getText().toString().equals("不限")) {
					areaId = "";
				} else {
					cityId = DataUtils.getString(cityData.get(position), "id");
					if ("0".equals(cityId)) {
						if (!"".equals(provinceId) && provinceId != null && !"0".equals(provinceId)) {
							areaId = provinceId;
						}
					} else {
						areaId = cityId;
					}
				}
			} else if (selsecttag == 3) {
				subjectId = DataUtils.getString(sublist.get(position), "sub_id");
				tv_subject.setText(DataUtils.getString(sublist.get(position), "sub_name"));
				if (tv_province.getText().toString().equals("不限")) {
					areaId = "";
				} else if (tv_city.getText().toString().equals("不限")) {
					areaId = provinceId;
				} else {
					areaId = cityId;
				}
			}
			getSelectHospitalData();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Chooses the request from the radio tab in tag; a tag other than "1" to "4" sends nothing.
	 */
	private void getSelectHospitalData(){
		if("1".equals(tag)){
			getNearHospitalData();
		}else if("2".equals(tag)){
			getHotHospitalData();
		}else if("3".equals(tag)){
			getPop();
		}else if("4".equals(tag)){
			getFav();
		}
	}
	@Override
	public void onClick(View v) {
		// All three filter labels return to gray first, so only the picker being opened is shown
		// green.
		setBlackColor();
		switch (v.getId()) {
		case R.id.rl_city: // 城市选择
			// Cities come from the currently chosen provinceId, so the city list follows the last
			// province pick.
			cityData = ProvincewithCityWithSubjectList.getCity(dbManager, provinceId , true);
			tv_icon_city.setBackgroundResource(R.drawable.icon_green_mark);
			tv_city.setTextColor(Color.parseColor(getResources().getString(R.color.text_new_green)));
			// selsecttag must be set before the popup opens, because the popup's row handler uses
			// it to choose the list and the ID to update.
			selsecttag = 2;
			showPopwindow(cityData, "1");
			break;
		case R.id.rl_subject: // 科室选择
			tv_icon_subject.setBackgroundResource(R.drawable.icon_green_mark);
			tv_subject.setTextColor(Color.parseColor(getResources().getString(R.color.text_new_green)));
			selsecttag = 3;
			showPopwindow(sublist, "2");
			break;
		case R.id.iv_search_hospital: // 搜索按钮
			// The search popup is placed 50dp plus the status bar height below the top of the
			// window.
			int height=PixelUtil.dp2px(50, HospitalMainActivity.this)+PixelUtil.getStatusBarHeight(this);
			PopwindowSearch search = new PopwindowSearch();
			search.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, height);
			break;
		case R.id.rl_province:// 省份选择
			selsecttag = 1;
			provinceData = ProvincewithCityWithSubjectList.getProvince(dbManager , true);
			tv_icon_province.setBackgroundResource(R.drawable.icon_green_mark);
			tv_province.setTextColor(Color.parseColor(getResources().getString(R.color.text_new_green)));
			showPopwindow(provinceData, "1");
			break;
		}
	}
	
	private void showPopwindow(ArrayList<HashMap<String, Object>> list, String type) {
			// A new popup is built for each opening, with the list and a type string handed to
			// SelectAdapter.
			popwindowList = new PopwindowList(list, type);
			popwindowList.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
	}
	
	/**
	 * Restores gray markers and black text on all three filter labels; it also runs when a picker
	 * is dismissed.
	 */
	private void setBlackColor(){
		tv_icon_province.setBackgroundResource(R.drawable.icon_gray_mark);
		tv_icon_city.setBackgroundResource(R.drawable.icon_gray_mark);
		tv_icon_subject.setBackgroundResource(R.drawable.icon_gray_mark);
		
		tv_province.setTextColor(Color.parseColor(getResources().getString(R.color.black)));
		tv_city.setTextColor(Color.parseColor(getResources().getString(R.color.black)));
		tv_subject.setTextColor(Color.parseColor(getResources().getString(R.color.black)));
	}
	
	/**
	 * getNearHospitalData 最近.本地的医院 getHotHospitalData 热门医院 getPop 人气医院 getFav
	 */
	String tag = "1";
	@SuppressWarnings("deprecation")
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Changing the tab leaves keyword mode and restarts from page 0 with the current filters.
		isSearch = false;
		switch (checkedId) {
		case R.id.rb_near_hospital:
			tag = "1";
			page = 0;
			getSelectHospitalData();
			break;
		case R.id.rb_hot_hospital:
			tag = "2";
			page = 0;
			getSelectHospitalData();
			break;
		case R.id.rb_popularity_hospital:
			tag = "3";
			page = 0;
			getSelectHospitalData();
			break;
		case R.id.rb_favorable_hospital:
			tag = "4";
			page = 0;
			getSelectHospitalData();
			break;
		default:
			break;
		}
	}
	
	String tagList = "0";
	@Override
	public void onRefresh() {
		// A pull-down always reloads page 0 with replace mode, in keyword or filter mode as set by
		// isSearch.
		tagList = "0";
		page = 0;
		if (isSearch) {
			getKeywordHospitalDate();
		} else {
			getSelectHospitalData();
		}
	}
	@Override
	public void onLoadMore() {
		// The page is raised before the request. If the request fails, page is rolled back.
		page++;
		// Marks the next reply as a follow-on page, so the handler appends and rolls back page on
		// failure.
		tagList = "1";
		if (isSearch) {
			getKeywordHospitalDate();
		} else {
			getSelectHospitalData();
		}
	}
	
	/**
	 * Search bar popup: submitting non-empty text switches to keyword mode, and cancel returns to
	 * the filtered list.
	 */
	class PopwindowSearch extends PopupWindow implements OnClickListener,TextWatcher,OnEditorActionListener {

		Button btn_search,btn_cancel;
		EditText et_message;
		public PopwindowSearch() {
			initView(HospitalMainActivity.this);
		}
		
		@SuppressLint("InflateParams")
		private void initView(Context context) {
			View rootView = LayoutInflater.from(context).inflate(R.layout.public_search, null);
			et_message = (EditText) rootView.findViewById(R.id.et_message);
			et_message.addTextChangedListener(this);
			et_message.setOnEditorActionListener(this);
			et_message.setHint(getResources().getString(R.string.hint_search_hospital));
			btn_search = (Button)rootView.findViewById(R.id.btn_search);
			btn_cancel = (Button)rootView.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(this);
			btn_search.setOnClickListener(this);
			setContentView(rootView);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Focusable together with a background drawable lets a touch outside or the back key
			// dismiss the popup.
			setFocusable(true);
			setBackgroundDrawable(new BitmapDrawable());
			setTouchable(true);
			setAnimationStyle(R.style.popwin_anim_style);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				// Cancel leaves keyword mode, reloads page 0 of the current tab with replace mode,
				// clears the text and hides the keyboard; the popup stays open.
				isSearch = false;	
				page = 0;
				tagList = "0";
				btn_cancel.setVisibility(View.GONE);
				getSelectHospitalData();
				et_message.setText("");
				msg = "";
				KeyBoardUtils.closeKeybord(et_message, HospitalMainActivity.this);
				break;
			case R.id.btn_search:
				msg = et_message.getText().toString().trim();
				// Empty or blank input only shows a hint and sends no request.
				if("".equals(msg)){
					Toast.makeText(HospitalMainActivity.this, getResources().getString(R.string.hint_input_content), Toast.LENGTH_SHORT).show();
				}else{
					page = 0;
					isSearch = true;
					tagList = "0";
					getKeywordHospitalDate();
					KeyBoardUtils.closeKeybord(et_message, HospitalMainActivity.this);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The cancel button is shown only while the field holds non-blank text.
			if(!"".equals(s.toString().trim())){
				btn_cancel.setVisibility(View.VISIBLE);
			}else{
				btn_cancel.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				msg = et_message.getText().toString().trim();
				if("".equals(msg)){
					Toast.makeText(HospitalMainActivity.this, getResources().getString(R.string.hint_input_content), Toast.LENGTH_SHORT).show();
				}else{
					page = 0;
					isSearch = true;
					tagList = "0";
					getKeywordHospitalDate();
					KeyBoardUtils.closeKeybord(et_message, HospitalMainActivity.this);
				}
				break;
			default:
				break;
			}
			return true;
		}
		
	}
	
	/**
	 * Picker popup for provinces, cities or departments; a tapped row updates the matching ID and
	 * label, then reloads the list from page 0.
	 */
	class PopwindowList extends PopupWindow implements OnItemClickListener, OnClickListener {
		
		LinearLayout  ll_select;
		RelativeLayout ll;
		ArrayList<HashMap<String, Object>> list;
		ListView lv;
		SelectAdapter adapter;
		String type;
		public PopwindowList(ArrayList<HashMap<String, Object>> list,String type) {
			this.list = list;
			this.type = type;
			initView(HospitalMainActivity.this);
		}
		
		@SuppressLint("InflateParams")
		private void initView(Context context) {
			View rootView = LayoutInflater.from(context).inflate(R.layout.popwindlist, null);
			lv = (ListView) rootView.findViewById(R.id.lv);
			lv.setOnItemClickListener(this);
			ll = (RelativeLayout) rootView.findViewById(R.id.ll);
			ll_select = (LinearLayout) rootView.findViewById(R.id.ll_select);
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The list is pushed down by 90dp plus the radio group's height, so it opens below the
			// filter bar; before layout that height is 0.
			layoutParams.setMargins(0,PixelUtil.dp2px(90, HospitalMainActivity.this) +rg.getHeight(), 0, 0);
			ll_select.setLayoutParams(layoutParams);

			// ll is the area around the list; tapping it dismisses the picker.
			ll.setOnClickListener(this);
			adapter = new SelectAdapter(context, list,type);
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			setContentView(rootView);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			setBackgroundDrawable(new BitmapDrawable());
			setTouchable(true);
			// Dismissing by any route returns the filter labels to their normal colours.
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					setBlackColor();
				}
			});
			setAnimationStyle(R.style.popwin_anim_style);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				setBlackColor();
				// With selsecttag 1 a province pick sets areaId to the province and resets the
				// city label to "不限", since the old city may not belong to it.
				if (selsecttag == 1) {
					page = 0;
					provinceId = DataUtils.getString(provinceData.get(position), "id");
					tv_province.setText(DataUtils.getString(provinceData.get(position), "name"));
					tv_city.setText("不限");
					areaId = provinceId;
				} else if (selsecttag == 2) {
					page = 0;
					tv_city.setText(DataUtils.getString(cityData.get(position), "name"));
					// A province label of "不限" sends an empty region. A city ID of "0" falls back
					// to the province ID and leaves areaId unchanged when that is empty or "0";
					// any other city ID becomes the region.
					if (tv_province.getText().toString().equals("不限")) {
						areaId = "";
					} else {
						cityId = DataUtils.getString(cityData.get(position), "id");
						if ("0".equals(cityId)) {
							if (!"".equals(provinceId) && provinceId != null && !"0".equals(provinceId)) {
								areaId = provinceId;
							}
						} else {
							areaId = cityId;
						}
					}
				} else if (selsecttag == 3) {
					page = 0;
					subjectId = DataUtils.getString(sublist.get(position), "sub_id");
					tv_subject.setText(DataUtils.getString(sublist.get(position), "sub_name"));

					// A department pick derives the region from the labels: none for a "不限"
					// province, the province for a "不限" city, otherwise cityId.
					if (tv_province.getText().toString().equals("不限")) {
						areaId = "";
					} else if (tv_city.getText().toString().equals("不限")) {
						areaId = provinceId;
					} else {
						areaId = cityId;
					}
				}
				// The picker closes before the reload, and the reload replaces rows and leaves
				// keyword mode.
				popwindowList.dismiss();
				isSearch = false;
				tagList = "0";
				getSelectHospitalData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll:
				popwindowList.dismiss();
				break;
			default:
				break;
			}
		}
	}
}

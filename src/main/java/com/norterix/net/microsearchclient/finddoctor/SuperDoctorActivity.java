/*
 * Shows a paged list of doctors fetched from a remote search, which the user filters by subject,
 * province and city through popup lists. onCreate binds the views, then starts two asynchronous
 * requests: one for subject options and one for the first page of doctors. Each response comes
 * back through a Handler. The filter fields (subjectId, province_id, cityId, areaId) and the
 * paging fields (page, tagList) are shared state. onClick records in tag which popup is open, and
 * PopwindowList.onItemClick reads tag to update the filters, reset paging and request again. The
 * search handler then replaces or appends rows depending on tagList, and uses total_page to turn
 * load-more on or off.
 */
package com.norterix.net.microsearchclient.finddoctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.DoctorAdapter;
import com.norterix.net.microsearchclient.adapter.SelectAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.DBManager;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.util.ProvincewithCityWithSubjectList;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 找超专
 *
 */
public class SuperDoctorActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

	private SelectAdapter adapter;
	private DoctorAdapter doctorAdapter;
	/**
	 * Holds the popup shown most recently; onItemClick and onClick close it through this field, so
	 * it must point at the popup currently on screen.
	 */
	private PopwindowList popwindowList;
	/**
	 * Subject options: index 0 is the local "不限" entry with sub_id "0", and the server's subjects
	 * follow it once the subject request returns.
	 */
	private ArrayList<HashMap<String, Object>> sublist;
	private ArrayList<HashMap<String, Object>> provinceData;
	private ArrayList<HashMap<String, Object>> cityData;
	private ArrayList<HashMap<String, Object>> doctorList;
	/**
	 * Sent as subject_id; stays "" until a subject is picked.
	 */
	private String subjectId = "";
	private String province_id = "0";
	private String cityId = "0";
	/**
	 * Zero-based page index sent with each search; load-more increments it, while refresh and any
	 * filter pick reset it to 0.
	 */
	private int page = 0;
	/**
	 * Sent as region_id: the chosen city id, else the chosen province id, else "".
	 */
	private String areaId = "";
	private DBManager dbManager = null;
	String region_id = "";

	@ViewInject(R.id.rl_province)
	RelativeLayout rl_province;
	@ViewInject(R.id.rl_city)
	RelativeLayout rl_city;
	@ViewInject(R.id.rl_subject)
	RelativeLayout rl_subject;

	@ViewInject(R.id.tv_star_doctor)
	TextView tv_star_doctor;
	@ViewInject(R.id.tv_icon_province)
	TextView tv_icon_province;
	@ViewInject(R.id.tv_icon_city)
	TextView tv_icon_city;
	@ViewInject(R.id.tv_icon_subject)
	TextView tv_icon_subject;

	@ViewInject(R.id.tv_province)
	TextView tv_province;
	@ViewInject(R.id.tv_city)
	TextView tv_city;
	@ViewInject(R.id.tv_subject)
	TextView tv_subject;

	@ViewInject(R.id.xlv)
	XListView xlv;
	private int total_page;
	
	/**
	 * Which popup is open: 1 province, 2 city, 3 subject. onClick sets it before showing the
	 * popup, and onItemClick uses it to decide which filter a tapped row changes.
	 */
	int tag;

	private final Handler searchDoctorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only messages whose what is 2002 are handled; any other message is ignored.
			case 2002:
				// Both spinners are stopped because the request may have come from either a
				// pull-to-refresh or a load-more.
				xlv.stopLoadMore();
				xlv.stopRefresh();

				HashMap<String, Object> modelResult = (HashMap<String, Object>) msg.obj;
				String state = modelResult.get("state") == null ? null : modelResult.get("state").toString().trim();
				if (state != null && !"".equals(state)) {
					// "-10001" also contains "10001", so the second test is what keeps that
					// failure code out of the success branch.
					if (state.contains("10001") && !state.contains("-10001")) {
						try {
							// If total_page is missing or not numeric, the exception is caught and
							// the list is left unchanged.
							total_page = Integer.parseInt(modelResult.get("total_page").toString().trim());
							// page is zero-based, so more pages remain while page < total_page -
							// 1; e.g. with total_page 3, page 1 gives 2 > 1 (enabled), and page 2
							// gives 2 > 2 (disabled).
							if ((total_page - 1) > page) {
								xlv.setPullLoadEnable(true);
							} else {
								xlv.setPullLoadEnable(false);
							}
							ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) modelResult.get("list");
							// "0" means a refresh or a new filter, so old rows are dropped first;
							// "1" appends the next page. A null list makes addAll throw, which the
							// catch swallows.
							if(tagList.equals("0")){
								doctorList.clear();
								doctorAdapter.notifyDataSetChanged();
							}
							doctorList.addAll(data_list);
							doctorAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (state.equals("-10001")) {
					} else if (state.equals("-10002")) {
						// On -10002 the user is sent to login and this screen is closed.
						FDToastUtil.show(SuperDoctorActivity.this, R.string.relogin);
						SuperDoctorActivity.this.startActivity(new Intent(SuperDoctorActivity.this, LoginActivity.class));
						SuperDoctorActivity.this.finish();
					} else if (state.equals("-10003")) {
					}
				}
				break;
			}
		}
	};
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super_doctor);
		// Must run before either request, because both handlers use the lists, the adapter and xlv
		// that it creates.
		initView();
		subjectLoadData();
		// The first request has no subject or region filter and uses page 0.
		getSuperDoctorData("","");
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication appcation = (BaseApplication) getApplication();
		appcation.setPublicTitle(this, R.string.text_text_star_doctor);
	}

	/**
	 * 根据定位的省名给province_id赋值
	 * */
	private String getProviceId() {
		String regionId = "";
		String province = getProvinceName();
		try {
			regionId = dbManager.getRovinceRovinceIdByID(province);
			province_id = dbManager.getRovinceRovinceIdByID(province);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return regionId;
	}

	/**
	 * 根据定位的市名给cityId赋值
	 * */
	private String getCityId() {
		String city_id = "";
		String city = getCityName();
		try {
			city_id = dbManager.getCityId(city);
			cityId = dbManager.getCityId(city);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return city_id;
	}

	/**
	 * 从保存的定位信息中取省名
	 * */
	private String getProvinceName() {
		String loc = "";
		String province = "";
		try {
			province = FDSharedPreferencesUtil.get(this,"CalreTo", "loc_city");
			if (province.contains("省")) {
				loc = province.split("省")[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loc;
	}

	/**
	 * 从保存的定位信息中取市名
	 * */
	private String getCityName() {
		String loc = "";
		String loc_city = "";
		try {
			loc_city = FDSharedPreferencesUtil.get(this, "CalreTo","loc_cityName");
			if (loc_city.contains("市")) {
				loc = loc_city.split("市")[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loc;
	}

	/**
	 * 初始化
	 * */
	private void initView() {
		// The annotated view fields stay null until this injection, so it has to come before the
		// listeners are attached.
		ViewUtils.inject(this);
		dbManager = new DBManager(SuperDoctorActivity.this);
		sublist = new ArrayList<HashMap<String, Object>>();
		doctorList = new ArrayList<HashMap<String, Object>>();
		provinceData = new ArrayList<HashMap<String, Object>>();
		cityData = new ArrayList<HashMap<String, Object>>();
		rl_province.setOnClickListener(this);
		rl_city.setOnClickListener(this);
		rl_subject.setOnClickListener(this);
		doctorAdapter = new DoctorAdapter(this, doctorList);
		xlv.setPullLoadEnable(false);
		xlv.setPullRefreshEnable(true);
		xlv.setXListViewListener(this);
		xlv.setAdapter(doctorAdapter);
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SuperDoctorActivity.this,
						DoctorInformationActivity.class);
				// Positions are one ahead of doctorList indexes, so the row at position 1 maps to
				// doctorList.get(0).
				intent.putExtra("detail", AppDataUtil.loadDetail(doctorList
						.get(position - 1)));
				intent.putExtra("is_authen", doctorList.get(position - 1)
						.get("is_authen").toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * 数据请求
	 * */
	private void getSuperDoctorData(String subjectId,String areaId) {
		// keys and values are paired by index; each page asks for 16 doctors.
		String[] keys = { "subject_id", "region_id", "page", "count_per_page" };
		String[] values = { subjectId, areaId, page + "", "16" };
		// The request is asynchronous; its result arrives in searchDoctorHandler.
		NetManagement.getNetManagement(this).getJson(searchDoctorHandler,keys, values, Interfaces.starDoctorList,null);
	}

	/**
	 * 获取科室
	 * */
	@SuppressLint("HandlerLeak") public void subjectLoadData() {
		// Added before the network reply so that popup position 0 always maps to "no subject
		// limit".
		HashMap<String, Object> allsubject = new HashMap<String, Object>();
		allsubject.put("sub_name", "不限");
		allsubject.put("sub_id", "0");
		sublist.add(allsubject);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2002:
					HashMap<String, Object> modelResult = (HashMap<String, Object>) msg.obj;
					if (modelResult.get("state") != null) {
						String state = modelResult.get("state").toString().trim();
						if (state.contains("10001") && !state.contains("-10001")) {
							ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) modelResult.get("list");
							if (data_list != null) {
								// Server items are appended from last to first, so [A, B, C]
								// leaves sublist as [不限, C, B, A].
								for (int i = data_list.size() - 1; i >= 0; i--) {
									sublist.add(data_list.get(i));
								}
							}
						} else if (state.contains("-10002")) {
							FDToastUtil.show(SuperDoctorActivity.this, R.string.relogin);
							Intent intent = new Intent();
							intent.setClass(SuperDoctorActivity.this,LoginActivity.class);
							startActivity(intent);
						} else if (state.contains("-10003")) {
						}
					}
					break;
				}
			}
		};

		// The subject list is requested with no parameters.
		String[] keys = {};
		String[] values = {};
		NetManagement.getNetManagement(this).getJson(handler, keys,values, Interfaces.SUBJECT, "");
	}

	/**
	 * "0" replaces the doctor list and "1" appends to it; it is set before every search request.
	 */
	String tagList = "0";
	@Override
	public void onClick(View v) {
		// All three headers are grayed first, so only the tapped one ends up highlighted.
		setBlackColor();
		switch (v.getId()) {
		case R.id.rl_province:
			tag = 1;
			// The list is reloaded on every tap and stored in provinceData, because onItemClick
			// indexes that same field by the tapped position.
			provinceData = ProvincewithCityWithSubjectList.getProvince(dbManager, true);
			tv_icon_province.setBackgroundResource(R.drawable.icon_green_mark);
			tv_province.setTextColor(Color.parseColor(getResources().getString(R.color.text_new_green)));
			showPopwindow(provinceData,"1");
			break;
		case R.id.rl_city:
			// Cities are loaded for the current province_id, which is "0" until a province is
			// picked.
			cityData = ProvincewithCityWithSubjectList.getCity(dbManager, province_id,true);
			tv_icon_city.setBackgroundResource(R.drawable.icon_green_mark);
			tv_city.setTextColor(Color.parseColor(getResources().getString(R.color.text_new_green)));
			tag = 2;
			showPopwindow(cityData,"1");
			break;
		case R.id.rl_subject:
			tv_icon_subject.setBackgroundResource(R.drawable.icon_green_mark);
			tv_subject.setTextColor(Color.parseColor(getResources().getString(R.color.text_new_green)));
			tag = 3;
			// Subjects use adapter type "2" and regions use "1"; the type is passed on to
			// SelectAdapter.
			showPopwindow(sublist,"2");
			break;
		default:
			break;
		}
	}

	/**
	 * 设置文体字为黑色
	 * */
	private void setBlackColor() {
		tv_icon_province.setBackgroundResource(R.drawable.icon_gray_mark);
		tv_icon_city.setBackgroundResource(R.drawable.icon_gray_mark);
		tv_icon_subject.setBackgroundResource(R.drawable.icon_gray_mark);
		tv_province.setTextColor(Color.parseColor(getResources().getString(R.color.black)));
		tv_city.setTextColor(Color.parseColor(getResources().getString(R.color.black)));
		tv_subject.setTextColor(Color.parseColor(getResources().getString(R.color.black)));
	}

	/**
	 * 刷新
	 * */
	@Override
	public void onRefresh() {
		// Keeps the current filters and reloads from page 0, replacing the list.
		tagList = "0";
		page = 0;
		getSuperDoctorData(subjectId, areaId);
	}

	/**
	 * 加载更多
	 * */
	@Override
	public void onLoadMore() {
		// The page is advanced before the request; load-more is only enabled when the handler saw
		// pages left.
		page++;
		tagList = "1";
		getSuperDoctorData(subjectId, areaId);
	}

	/**
	 * 弹出浮层
	 * */
	private void showPopwindow(ArrayList<HashMap<String, Object>> list,String type) {
		// A new popup is built for each tap, and the field is repointed to it.
		popwindowList = new PopwindowList(list,type);
		popwindowList.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
	}

	/**
	 * listView浮层
	 * */
	class PopwindowList extends PopupWindow implements AdapterView.OnItemClickListener,View.OnClickListener {
		ArrayList<HashMap<String, Object>> list;
		String type;
		SelectAdapter adapter;
		ListView lv;
		RelativeLayout ll;
		LinearLayout ll_select;

		public PopwindowList(ArrayList<HashMap<String, Object>> list,String type) {
			super();
			this.list = list;
			this.type = type;
			initView(SuperDoctorActivity.this);
		}

		@SuppressLint("InflateParams") private void initView(Context context) {
			View view = LayoutInflater.from(context).inflate(R.layout.popwindlist, null);
			lv = (ListView) view.findViewById(R.id.lv);
			ll = (RelativeLayout) view.findViewById(R.id.ll);
			ll_select = (LinearLayout) view.findViewById(R.id.ll_select);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
			// Pushes the selection panel 90dp down from the top of the popup content.
			layoutParams.setMargins(0, PixelUtil.dp2px(90.0F, SuperDoctorActivity.this), 0, 0);
			ll_select.setLayoutParams(layoutParams);
			ll.setOnClickListener(this);
			lv.setOnItemClickListener(this);  
			adapter = new SelectAdapter(context, list,type);
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			setContentView(view);
			this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
			this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			BitmapDrawable dw = new BitmapDrawable();
			this.setBackgroundDrawable(dw);
			this.setTouchable(true);
			// Grays the headers again on any dismissal, so a header stays highlighted only while
			// its popup is open.
			this.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					setBlackColor();
				}
			});
			this.setAnimationStyle(R.style.popwin_anim_style); 
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The catch also covers an out-of-range position against provinceData, cityData or
			// sublist.
			try {
				setBlackColor();
				// Picking a province resets the city label to "不限" and filters by that province;
				// cityId is left as it was.
				if(tag == 1){
					page = 0;
					province_id = DataUtils.getString(provinceData.get(position), "id");
					tv_province.setText(DataUtils.getString(provinceData.get(position), "name"));
					tv_city.setText("不限");
					areaId = province_id;
				}else if(tag == 2){
					page = 0;
					tv_city.setText(DataUtils.getString(cityData.get(position), "name"));
					if(tv_province.getText().toString().equals("不限")){
						areaId = "";
					}else {
						cityId = DataUtils.getString(cityData.get(position), "id");
						if("0".equals(cityId)){
							if(!"".equals(province_id) && province_id!=null && !"0".equals(province_id)){
								areaId = province_id;
							}
						}else{
							areaId = cityId;
						}
					}
				}else if(tag == 3){
					// Picking a subject rebuilds areaId from the current labels, using the most
					// specific level that is not "不限".
					page = 0;
					subjectId = DataUtils.getString(sublist.get(position), "sub_id");
					tv_subject.setText(DataUtils.getString(sublist.get(position), "sub_name"));
					if(tv_province.getText().toString().equals("不限")){//省
						areaId = "";
					}else if(tv_city.getText().toString().equals("不限")){//城市
						areaId = province_id;
					}else{//地区
						areaId = cityId;
					}
				}
				// Any filter change replaces the list instead of appending to it.
				tagList = "0";
				getSuperDoctorData(subjectId, areaId);
				// Dismissing fires the onDismiss listener, which grays the headers again.
				popwindowList.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Tapping the ll area around the list closes the popup without changing any filter.
			case R.id.ll:
				popwindowList.dismiss();
				break;
			}
		}
	}
}

/*
 * Shows one item's questions in four switchable lists: newest, hottest, free ("vsun") and keyword
 * search. Each list has its own XListView, backing ArrayList, adapter, load method and reply
 * Handler. A load method collects credentials via getData, then sends a paged request through
 * NetManagement, naming that list's Handler. The Handler reads the reply map, toggles
 * pull-to-load, and either replaces or appends rows. The fields is_hot, num, page, tag and
 * total_page are shared by all lists, and onRefresh and onLoadMore use is_hot and num to decide
 * which list to reload.
 */
package com.norterix.net.microsearchclient.findanswer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.calreto.tools.LogUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.HotestQuestionAdapter;
import com.norterix.net.microsearchclient.adapter.NewestQuestionAdapter;
import com.norterix.net.microsearchclient.adapter.SearchQuestionAdapter;
import com.norterix.net.microsearchclient.adapter.VsunAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于显示搜针项目子栏目内容，包括最新问题、最热问题和我要搜题功能
 * 
 */
public class ItemsActivity extends Activity implements
		XListView.IXListViewListener, View.OnClickListener {
	private static final String TAG = ItemsActivity.class.getName();
	private EditText ask_et;
	private Button hotest, newest, vsunest;
	/**
	 * Chooses which tab is active: "1" newest, "2" hottest, "3" free. It is also sent as the
	 * is_hot request parameter, so a search is scoped to whichever tab was active when it ran.
	 */
	private String is_hot = "3";
	private Intent intent;
	private Button seach_btn;
	/**
	 * Zero-based page index shared by all four lists. It is reset to 0 on refresh, tab switch or
	 * new search, and incremented by onLoadMore.
	 */
	private int page;
	private String token;
	private String member_id;
	private XListView newest_lv, hotest_lv, search_lv, vsun_lv;
	private HotestQuestionAdapter hotAdapter;
	private NewestQuestionAdapter newAdapter;
	private SearchQuestionAdapter searchAdapter;
	private VsunAdapter vsunAdapter;
	/**
	 * Written by whichever handler replied last. It is only compared against page inside that same
	 * handler, so it is not kept per list.
	 */
	private int total_page;
	/**
	 * 设备id
	 */
	private String device_id;
	/**
	 * 硬编码
	 */
	private String client_key;
	/**
	 * 项目的id
	 */
	private String item_id;
	/**
	 * Each list is handed to its adapter in initView and then changed in place with clear/addAll
	 * followed by notifyDataSetChanged, so the adapter keeps showing the same list object.
	 */
	private final ArrayList<HashMap<String, Object>> newlist = new ArrayList<HashMap<String, Object>>();
	private final ArrayList<HashMap<String, Object>> hotlist = new ArrayList<HashMap<String, Object>>();
	private final ArrayList<HashMap<String, Object>> searchlist = new ArrayList<HashMap<String, Object>>();
	private final ArrayList<HashMap<String, Object>> vsunlist = new ArrayList<HashMap<String, Object>>();

	/**
	 * 最大值
	 */
	private final String count_per_page = "50";
	/**
	 * Trimmed text of ask_et at the time of the last search click or search load.
	 */
	String message;
	/**
	 * 用于判断是否属于下拉刷新还是上拉加载
	 */
	String tag = "0";
	/**
	 * 1 while the search list is showing, 0 after any tab button. onRefresh and onLoadMore check
	 * it before is_hot to route to searchloadData.
	 */
	private int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity in the application's shared activity list.
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.item_layout);
		// initView ends by loading the free tab, so data is requested as soon as the activity is
		// created.
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard for ask_et whenever the activity leaves the foreground.
		KeyBoardUtils.closeKeybord(ask_et, this);
	}

	/**
	 * 对页面内容进行初始化
	 */
	public void initView() {
		ask_et = (EditText) findViewById(R.id.ask_et);
		/** 搜题按钮 */
		seach_btn = (Button) findViewById(R.id.seach_bt);
		seach_btn.setOnClickListener(this);
		/** 获得项目的id */
		item_id = getIntent().getStringExtra("item_id");
		/** 设置adapter */
		hotAdapter = new HotestQuestionAdapter(this, hotlist, is_hot);
		// Each adapter gets the value is_hot holds at this moment, "3". Strings are immutable, so
		// later tab switches that reassign the field do not change what the adapters received.
		newAdapter = new NewestQuestionAdapter(this, newlist, is_hot);
		searchAdapter = new SearchQuestionAdapter(this, searchlist, is_hot);
		vsunAdapter = new VsunAdapter(this, vsunlist, is_hot);
		// 设置热点问题的listview
		hotest_lv = (XListView) findViewById(R.id.hotest_lv);
		// Pull-to-load starts disabled on every list and is only enabled by a handler once
		// total_page shows that further pages exist.
		hotest_lv.setPullLoadEnable(false);
		hotest_lv.setPullRefreshEnable(true);
		hotest_lv.setXListViewListener(this);
		hotest_lv.setAdapter(hotAdapter);
		hotest_lv.setVerticalScrollBarEnabled(false);
		hotest_lv.setCacheColorHint(0);
		// 设置最新问题的listview
		newest_lv = (XListView) findViewById(R.id.newest_lv);
		// vsun_lv is looked up here and configured just below, after the newest list.
		vsun_lv = (XListView) findViewById(R.id.vsun_lv);
		newest_lv.setPullLoadEnable(false);
		newest_lv.setPullRefreshEnable(true);
		newest_lv.setXListViewListener(this);
		newest_lv.setAdapter(newAdapter);
		newest_lv.setVerticalScrollBarEnabled(false);
		newest_lv.setCacheColorHint(0);

		// 免费搜题
		vsun_lv.setPullLoadEnable(false);
		vsun_lv.setPullRefreshEnable(true);
		vsun_lv.setXListViewListener(this);
		vsun_lv.setAdapter(vsunAdapter);
		vsun_lv.setVerticalScrollBarEnabled(false);
		vsun_lv.setCacheColorHint(0);
		// 搜索问题
		search_lv = (XListView) findViewById(R.id.searchest_lv);
		search_lv.setPullLoadEnable(false);
		search_lv.setPullRefreshEnable(true);
		search_lv.setXListViewListener(this);
		search_lv.setAdapter(searchAdapter);
		search_lv.setVerticalScrollBarEnabled(false);
		search_lv.setCacheColorHint(0);

		// 最新问题页面
		newest_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is shifted down by one before indexing newlist, so list row N
				// is reached from click position N+1.
				position = position - 1;
				intent = new Intent();
				intent.setClass(ItemsActivity.this, ExessiveActivity.class);
				intent.putExtra("quesiton", newlist.get(position).get("quesiton")
						.toString());
				intent.putExtra("content", newlist.get(position).get("content")
						.toString());
				intent.putExtra("doctor_name", newlist.get(position)
						.get("doctor_name").toString());
				intent.putExtra("thmb", newlist.get(position).get("thmb")
						.toString());
				intent.putExtra("position", newlist.get(position).get("position")
						.toString());

				intent.putExtra("position", newlist.get(position).get("position")
						.toString());
				intent.putExtra("is_authen", newlist.get(position)
						.get("is_authen").toString());
				intent.putExtra("be_good_at", newlist.get(position)
						.get("be_good_at").toString());
				// Only doctor_id is read inside a try. If reading it throws, the extra is left out
				// and the other extras are still added.
				try {
					intent.putExtra("doctor_id", newlist.get(position)
							.get("doctor_id").toString());
				} catch (Exception e) {
				}
				
				intent.putExtra("is_admin", newlist.get(position).get("is_admin")
						.toString());
				intent.putExtra("s_id", newlist.get(position).get("s_id")
						.toString());
				intent.putExtra("is_pay", newlist.get(position).get("is_pay")
						.toString());
				intent.putExtra("item_id", item_id);
				// The detail screen opens only when the row's doctor_id, read through
				// DataUtils.getString, is neither null nor empty. Otherwise the click does
				// nothing.
				String doc_id = DataUtils.getString(newlist.get(position),
						"doctor_id");
				if(doc_id != null && !"".equals(doc_id)) {
					startActivity(intent);
				}
			}
		});
		// 免费搜题
		vsun_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same one-step shift as the other lists: click position N+1 maps to vsunlist row
				// N.
				position = position - 1;
				intent = new Intent();
				intent.setClass(ItemsActivity.this, ExessiveActivity.class);
				// The doctor fields are grouped in one try. If any of them throws, the doctor
				// extras after it are skipped, but the question extras below are still added.
				try {
					intent.putExtra("doctor_id", vsunlist.get(position)
							.get("doctor_id").toString());
					intent.putExtra("doctor_name", vsunlist.get(position)
							.get("doctor_name").toString());
					intent.putExtra("thmb", vsunlist.get(position).get("thmb")
							.toString());
					intent.putExtra("position", vsunlist.get(position)
							.get("position").toString());
					intent.putExtra("be_good_at", vsunlist.get(position)
							.get("be_good_at").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// These extras are outside the try and are added for every row. Unlike the newest
				// and hottest lists, this list starts the detail screen without checking
				// doctor_id.
				intent.putExtra("is_authen", vsunlist.get(position)
						.get("is_authen").toString());
				intent.putExtra("content", vsunlist.get(position).get("content")
						.toString());
				intent.putExtra("quesiton", vsunlist.get(position)
						.get("quesiton").toString());
				intent.putExtra("is_admin", vsunlist.get(position)
						.get("is_admin").toString());
				intent.putExtra("s_id", vsunlist.get(position).get("s_id")
						.toString());
				intent.putExtra("is_pay", vsunlist.get(position).get("is_pay")
						.toString());
				intent.putExtra("item_id", item_id);
				startActivity(intent);
			}
		});
		// 搜索问题页面
		search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click position N+1 maps to searchlist row N.
				position = position - 1;
				intent = new Intent();
				intent.setClass(ItemsActivity.this, ExessiveActivity.class);
				// Question and doctor extras share one try, so a failure on any key skips the
				// remaining keys in this block.
				try {
					intent.putExtra("quesiton", searchlist.get(position)
							.get("quesiton").toString());
					intent.putExtra("content", searchlist.get(position)
							.get("content").toString());
					intent.putExtra("doctor_name", searchlist.get(position)
							.get("doctor_name").toString());
					intent.putExtra("thmb", searchlist.get(position).get("thmb")
							.toString());
					intent.putExtra("position", searchlist.get(position)
							.get("position").toString());
					intent.putExtra("is_authen", searchlist.get(position)
							.get("is_authen").toString());
					intent.putExtra("be_good_at", searchlist.get(position)
							.get("be_good_at").toString());
					intent.putExtra("doctor_id", searchlist.get(position)
							.get("doctor_id").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				intent.putExtra("s_id", searchlist.get(position).get("s_id")
						.toString());
				intent.putExtra("is_pay", searchlist.get(position).get("is_pay")
						.toString());
				intent.putExtra("item_id", item_id);
				// is_admin is read in its own try, so a failure there does not stop the activity
				// from being started below.
				try {
					intent.putExtra("is_admin", searchlist.get(position)
							.get("is_admin").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
		// 最热问题页面
		hotest_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click position N+1 maps to hotlist row N.
				position = position - 1;
				intent = new Intent();
				intent.setClass(ItemsActivity.this, ExessiveActivity.class);
				intent.putExtra("quesiton", hotlist.get(position).get("quesiton")
						.toString());
				intent.putExtra("content", hotlist.get(position).get("content")
						.toString());
				intent.putExtra("doctor_name", hotlist.get(position)
						.get("doctor_name").toString());
				intent.putExtra("thmb", hotlist.get(position).get("thmb")
						.toString());
				intent.putExtra("position", hotlist.get(position).get("position")
						.toString());
				intent.putExtra("is_authen", hotlist.get(position)
						.get("is_authen").toString());
				intent.putExtra("be_good_at", hotlist.get(position)
						.get("be_good_at").toString());
				try {
					intent.putExtra("doctor_id", hotlist.get(position)
							.get("doctor_id").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.putExtra("is_admin", hotlist.get(position).get("is_admin")
						.toString());
				
				intent.putExtra("s_id", hotlist.get(position).get("s_id")
						.toString());
				intent.putExtra("is_pay", hotlist.get(position).get("is_pay")
						.toString());
				intent.putExtra("item_id", item_id);
				String doc_id = DataUtils.getString(hotlist.get(position),
						"doctor_id");
				// As with the newest list, the detail screen opens only for rows whose doctor_id
				// is non-empty.
				if(doc_id != null && !"".equals(doc_id)) {
					startActivity(intent);
				}
			}
		});
		hotest = (Button) findViewById(R.id.hotest);
		newest = (Button) findViewById(R.id.newest);
		vsunest = (Button) findViewById(R.id.vsunest);
		hotest.setOnClickListener(this);
		newest.setOnClickListener(this);
		hotest.setOnClickListener(this);
		vsunest.setOnClickListener(this);
		/** 加载免费搜题模块 */
		hotest_lv.setVisibility(View.GONE);
		newest_lv.setVisibility(View.GONE);
		vsun_lv.setVisibility(View.VISIBLE);
		vSunLoadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) getApplication();
		// The screen title comes from the "answer" value saved in shared preferences. It is set on
		// every resume, so an updated value is picked up on return.
		application.setPublicTitle(this, FDSharedPreferencesUtil.get(
				this, "CalreTo", "answer"));
	}

	/** 联网获取数据 */
	private final Handler newHandler = new Handler() {
		// Handles only what == 2002; any other message is ignored. Both the load-more and refresh
		// indicators are stopped first, whichever one triggered the request.
		public void handleMessage(Message msg) {
			ArrayList<HashMap<String, Object>> data_list = null;
			switch (msg.what) {
			case 2002:
				newest_lv.stopLoadMore();
				newest_lv.stopRefresh();
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				// The reply is a map whose "state" decides the branch. A state that is an empty
				// string skips all handling, leaving the list unchanged.
				String state = result.get("state").toString();
				if (!"".equals(state)) {
					// For example, "10001" passes this test, while "-10001" fails it and reaches
					// the equality checks below.
					if (state.contains("10001")
							&& !state.contains("-10001")) {
						// 获取总页数
						total_page = (Integer) result.get("total_page");
						// Pages are counted from 0, so more pages exist while page < total_page -
						// 1. For example, with total_page = 3, page 1 enables load-more and page 2
						// disables it.
						if ((total_page - 1) > page) {
							// 判断page的大小，来设置是否提供上拉加载功能
							newest_lv.setPullLoadEnable(true);
						} else {
							newest_lv.setPullLoadEnable(false);
						}
						// A missing, null or empty-string "list" leaves data_list null; that case
						// is only logged.
						if (result.containsKey("list")
								&& result.get("list") != null
								&& !"".equals(result.get("list"))) {
							data_list = (ArrayList<HashMap<String, Object>>) result
									.get("list");
						}
						if (data_list == null) {
							LogUtils.d(TAG, "no replies found");
						} else {
							if (data_list.size() == 0) {
								LogUtils.d(TAG, "no replies found");
								FDToastUtil.show(ItemsActivity.this, "暂无数据");
							} else {
								// tag "0" (refresh, tab switch) clears the old rows before adding.
								// tag "1" (load more) appends the new page after the existing
								// rows.
								if (tag.equals("0")) {
									newlist.clear();
									newAdapter.notifyDataSetChanged();
								}
								newlist.addAll(data_list);
								newAdapter.notifyDataSetChanged();

								// Stores the time of this successful load as MM-dd HH:mm:ss.
								// onRefresh reads the value back and passes it to setRefreshTime
								// on the next pull.
								Date date = new Date();
								SimpleDateFormat fm = new SimpleDateFormat(
										"MM-dd HH:mm:ss");
								String update = fm.format(date);
								FDSharedPreferencesUtil.save(
										ItemsActivity.this,
										"CalreTo",
										"remind_update", update);
							}
						}
					} else if (state.equals("-10001")) {
						Log.d("ww", "参数不完整");
					} else if (state.equals("-10002")) {
						// When state is "-10002", a re-login message is shown and LoginActivity is
						// started. This activity stays open underneath it.
						FDToastUtil.show(ItemsActivity.this, R.string.relogin);
						startActivity(new Intent(ItemsActivity.this,
								LoginActivity.class));
					} else if (state.equals("-10003")) {
						Log.d("ww", "系统错误，请稍后重试！");
					}
				}

				break;
			}
		}

	};

	/**
	 * Same reply handling as newHandler, applied to vsun_lv, vsunlist and vsunAdapter.
	 */
	private final Handler vSunHandler = new Handler() {
		public void handleMessage(Message msg) {
			ArrayList<HashMap<String, Object>> data_list = null;
			switch (msg.what) {
			case 2002:
				vsun_lv.stopLoadMore();
				vsun_lv.stopRefresh();
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				String state = result.get("state").toString();
				if (!"".equals(state)) {
					if (state.contains("10001")
							&& !state.contains("-10001")) {
						// 获取总页数
						total_page = (Integer) result.get("total_page");
						if ((total_page - 1) > page) {
							// 判断page的大小，来设置是否提供上拉加载功能
							vsun_lv.setPullLoadEnable(true);
						} else {
							vsun_lv.setPullLoadEnable(false);
						}
						if (result.containsKey("list")
								&& result.get("list") != null
								&& !"".equals(result.get("list"))) {
							data_list = (ArrayList<HashMap<String, Object>>) result
									.get("list");
						}
						if (data_list == null) {
							LogUtils.d(TAG, "no replies found");
						} else {
							if (data_list.size() == 0) {
								LogUtils.d(TAG, "no replies found");
								FDToastUtil.show(ItemsActivity.this, "暂无数据");
							} else {
								if (tag.equals("0")) {
									vsunlist.clear();
									vsunAdapter.notifyDataSetChanged();
								}
								vsunlist.addAll(data_list);
								vsunAdapter.notifyDataSetChanged();

								Date date = new Date();
								SimpleDateFormat fm = new SimpleDateFormat(
										"MM-dd HH:mm:ss");
								String update = fm.format(date);
								FDSharedPreferencesUtil.save(
										ItemsActivity.this,
										"CalreTo",
										"remind_update", update);
							}
						}
					} else if (state.equals("-10001")) {
						Log.d("ww", "参数不完整");
					} else if (state.equals("-10002")) {
						FDToastUtil.show(ItemsActivity.this, R.string.relogin);
							startActivity(new Intent(ItemsActivity.this,
									LoginActivity.class));
					} else if (state.equals("-10003")) {
						Log.d("ww", "系统错误，请稍后重试！");
					}
				}

				break;
			}
		}

	};

	/**
	 * Same reply handling as the other handlers, applied to the search list. An empty result is
	 * handled differently, as shown below.
	 */
	private final Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			ArrayList<HashMap<String, Object>> data_list = null;
			switch (msg.what) {
			case 2002:
				search_lv.stopLoadMore();
				search_lv.stopRefresh();
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				String state = result.get("state").toString();
				if (!"".equals(state)) {
					if (state.contains("10001")
							&& !state.contains("-10001")) {
						// 获取总页数
						total_page = (Integer) result.get("total_page");
						if ((total_page - 1) > page) {
							// 判断page的大小，来设置是否提供上拉加载功能
							search_lv.setPullLoadEnable(true);
						} else {
							search_lv.setPullLoadEnable(false);
						}
						if (result.containsKey("list")
								&& result.get("list") != null
								&& !"".equals(result.get("list"))) {
							data_list = (ArrayList<HashMap<String, Object>>) result
									.get("list");
						}
						if (data_list == null) {
							LogUtils.d(TAG, "no replies found");
						} else {
							// An empty result list clears any earlier search rows before asking
							// for other keywords, unlike the tab handlers, which keep the old rows
							// on an empty reply.
							if (data_list.size() == 0) {
								LogUtils.d(TAG, "no replies found");
								searchlist.removeAll(searchlist);
								searchAdapter.notifyDataSetChanged();
								FDToastUtil.show(ItemsActivity.this,
										"暂未搜到您想要的内容，请您输入其他关键字");
							} else {
								if (tag.equals("0")) {
									searchlist.removeAll(searchlist);
									searchAdapter.notifyDataSetChanged();
								}
								searchlist.addAll(data_list);
								searchAdapter.notifyDataSetChanged();
								Date date = new Date();
								SimpleDateFormat fm = new SimpleDateFormat(
										"MM-dd HH:mm:ss");
								String update = fm.format(date);
								FDSharedPreferencesUtil.save(
										ItemsActivity.this,
										"CalreTo",
										"remind_update", update);
							}
						}
					} else if (state.equals("-10001")) {
						Log.d("ww", "参数不完整");
					} else if (state.equals("-10002")) {
						FDToastUtil.show(ItemsActivity.this, R.string.relogin);
						startActivity(new Intent(ItemsActivity.this,
								LoginActivity.class));
					} else if (state.equals("-10003")) {
						Log.d("ww", "系统错误，请稍后重试！");
					}
				}

				break;
			}
		}
	};

	/**
	 * Handles replies to hotloadData. The paging check here switches load-more on or off.
	 */
	private final Handler hotHandler = new Handler() {
		// The paging test is written as <= with the branches swapped, which gives the same result
		// as in the other handlers.
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			ArrayList<HashMap<String, Object>> data_list = null;
			switch (msg.what) {
			case 2002:
				hotest_lv.stopLoadMore();
				hotest_lv.stopRefresh();
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				String state = result.get("state").toString();

				if (!"".equals(state)) {
					if (state.contains("10001")
							&& !state.contains("-10001")) {
						// 获取总页数
						total_page = (Integer) result.get("total_page");
						if ((total_page - 1) <= page) {
							// 判断page的大小，来设置是否提供上拉加载功能
							hotest_lv.setPullLoadEnable(false);
						} else {
							hotest_lv.setPullLoadEnable(true);
						}
						if (result.containsKey("list")
								&& result.get("list") != null
								&& !"".equals(result.get("list"))) {
							data_list = (ArrayList<HashMap<String, Object>>) result
									.get("list");
						}
						if (data_list == null) {
							LogUtils.d(TAG, "no replies found");
						} else {
							if (data_list.size() == 0) {
								LogUtils.d(TAG, "no replies found");
								FDToastUtil.show(ItemsActivity.this, "暂无数据");
							} else {
								if (tag.equals("0")) {
									hotlist.clear();
									hotAdapter.notifyDataSetChanged();
								}
								hotlist.addAll(data_list);
								hotAdapter.notifyDataSetChanged();
								Date date = new Date();
								SimpleDateFormat fm = new SimpleDateFormat(
										"MM-dd HH:mm:ss");
								String update = fm.format(date);
								FDSharedPreferencesUtil.save(
										ItemsActivity.this,
										"CalreTo",
										"remind_update", update);
							}
						}
					} else if (state.equals("-10001")) {
						Log.d("ww", "参数不完整");
					} else if (state.equals("-10002")) {
						FDToastUtil.show(ItemsActivity.this, R.string.relogin);
						startActivity(new Intent(ItemsActivity.this,
								LoginActivity.class));
						// Only this handler also finishes the activity after sending the user to
						// LoginActivity on state "-10002".
						finish();
					} else if (state.equals("-10003")) {
						Log.d("ww", "系统错误，请稍后重试！");
					}
				}

				break;
			}
		}

	};

	/** 加载最热门问题数据 */
	public void hotloadData() {
		// Sets is_hot before building values, so the request and any later onRefresh or onLoadMore
		// target the hottest list.
		is_hot = "2";
		String keys[] = new String[] { "client_key", "device_id", "token",
				"member_id", "item_id", "is_hot", "page", "count_per_page" };
		// getData must run before the values array is built, because the array copies the current
		// field values at that point.
		getData();
		String values[] = new String[] { client_key, device_id, token,
				member_id, item_id, is_hot + "", page + "", count_per_page };
		// keys and values are paired by index. The reply is delivered to hotHandler as message
		// 2002.
		NetManagement.getNetManagement(this).getJson(hotHandler, keys, values,
				Interfaces.USER_SEE_SUBJECT_LIST, null);
	}

	/** 加载最新问题数据 */
	public void newloadData() {
		is_hot = "1";
		String keys[] = new String[] { "client_key", "device_id", "token",
				"member_id", "item_id", "is_hot", "page", "count_per_page" };
		getData();
		String values[] = new String[] { client_key, device_id, token,
				member_id, item_id, is_hot + "", page + "", count_per_page };
		NetManagement.getNetManagement(this).getJson(newHandler, keys, values,
				Interfaces.USER_SEE_SUBJECT_LIST, null);
	}

	/** 加载免费问题问题数据 */
	public void vSunLoadData() {
		is_hot = "3";
		String keys[] = new String[] { "client_key", "device_id", "token",
				"member_id", "item_id", "is_hot", "page", "count_per_page" };
		getData();
		String values[] = new String[] { client_key, device_id, token,
				member_id, item_id, is_hot + "", page + "", count_per_page };
		NetManagement.getNetManagement(this).getJson(vSunHandler, keys, values,
				Interfaces.USER_SEE_SUBJECT_LIST, null);
	}

	/** 加载搜题数据 */
	public void searchloadData() {
		// Re-reads the search box on every call, so a load-more request uses the text currently in
		// ask_et. is_hot is left unchanged, so the search uses the current tab's value.
		message = ask_et.getText().toString().trim();
		String keys[] = new String[] { "client_key", "device_id", "token",
				"member_id", "is_hot", "item_id", "message", "page",
				"count_per_page" };
		getData();
		String values[] = new String[] { client_key, device_id, token,
				member_id, is_hot + "", item_id, message, page + "",
				count_per_page };
		NetManagement.getNetManagement(this).getJson(searchHandler, keys,
				values, Interfaces.SUBJECT_USER_SEARCH, null);
	}

	/*** 同意的获取数据 **/
	private void getData() {
		// Refreshes the request credentials before every request. The device id comes from
		// FDOtherUtil.getUUID, and member id and token come from shared preferences, so a login
		// made in between is picked up.
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);
		member_id = FDSharedPreferencesUtil.get(this,
				"CalreTo", "member_ids");
		token = FDSharedPreferencesUtil.get(this,
				"CalreTo", "tokens");
	}

	@Override
	public void onRefresh() {
		// Timestamp saved by the last successful load from any list. It is shown as the refresh
		// time on whichever list is refreshed.
		String client_update = FDSharedPreferencesUtil.get(this,
				"CalreTo", "remind_update");
		// A refresh always starts again from page 0 in replace mode, so the handler clears the
		// list before adding rows.
		page = 0;
		tag = "0";
		// Routing uses num first: when num is 1, the search is repeated. Otherwise the active
		// tab's list is reloaded. Any is_hot other than "1" or "2" falls to the free-tab branch.
		if ("1".equals(is_hot)) {
			if (num == 1) {
				search_lv.setRefreshTime(client_update);
				searchloadData();
			} else {
				newest_lv.setRefreshTime(client_update);
				newloadData();
			}
		} else if ("2".equals(is_hot)) {
			if (num == 1) {
				search_lv.setRefreshTime(client_update);
				searchloadData();
			} else {
				hotest_lv.setRefreshTime(client_update);
				hotloadData();
			}
		} else {
			// In the free-tab branch with num 1, the refresh time is set on vsun_lv while the
			// search request is sent.
			if (num == 1) {
				vsun_lv.setRefreshTime(client_update);
				searchloadData();
			} else {
				vsun_lv.setRefreshTime(client_update);
				vSunLoadData();
			}

		}
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, and tag "1" makes the reply handler append
		// rather than replace.
		page++;
		tag = "1";
		// Unlike onRefresh, this chain tests "3" explicitly, so an is_hot value outside 1–3 does
		// nothing.
		if ("1".equals(is_hot)) {
			if (num == 1) {
				searchloadData();
			} else {
				newloadData();
				// The adapter is notified right after the request call. The new rows are added and
				// notified again in newHandler.
				newAdapter.notifyDataSetChanged();
			}
		} else if ("2".equals(is_hot)) {
			if (num == 1) {
				searchloadData();
			} else {
				hotloadData();
				hotAdapter.notifyDataSetChanged();
			}
		} else if ("3".equals(is_hot)) {
			if (num == 1) {
				searchloadData();
			} else {
				vSunLoadData();
				vsunAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.vsunest:
			// Every tab button leaves search mode and resets paging, so the next reply replaces
			// that list's rows.
			num = 0;
			is_hot = "3";
			page = 0;
			tag = "0";
			// The selected tab gets white text and its selected background. The other two get the
			// green color and normal backgrounds.
			vsunest.setTextColor(0xffffffff);
			hotest.setTextColor(0xFF53C292);
			newest.setTextColor(0xFF53C292);

			vsunest.setBackgroundResource(R.drawable.xz_1);
			hotest.setBackgroundResource(R.drawable.zc_23);
			newest.setBackgroundResource(R.drawable.zc_4);
			vSunLoadData();
			newest_lv.setVisibility(View.GONE);
			hotest_lv.setVisibility(View.GONE);
			search_lv.setVisibility(View.GONE);
			vsun_lv.setVisibility(View.VISIBLE);
			vsunAdapter.notifyDataSetChanged();
			KeyBoardUtils.closeKeybord(ask_et, this);
			// The search box is cleared on every tab switch, so a later load-more on the search
			// list would send empty text.
			ask_et.setText("");
			break;
		case R.id.hotest:
			num = 0;
			is_hot = "2";
			page = 0;
			tag = "0";
			vsunest.setTextColor(0xFF53C292);
			hotest.setTextColor(0xffffffff);
			newest.setTextColor(0xFF53C292);

			vsunest.setBackgroundResource(R.drawable.zc_1);
			hotest.setBackgroundResource(R.drawable.xz_23);
			newest.setBackgroundResource(R.drawable.zc_4);
			hotest_lv.setVisibility(View.VISIBLE);
			newest_lv.setVisibility(View.GONE);
			search_lv.setVisibility(View.GONE);
			vsun_lv.setVisibility(View.GONE);
			hotloadData();
			hotAdapter.notifyDataSetChanged();
			KeyBoardUtils.closeKeybord(ask_et, this);
			ask_et.setText("");
			break;

		case R.id.newest:
			num = 0;
			is_hot = "1";
			page = 0;
			tag = "0";
			vsunest.setTextColor(0xFF53C292);
			hotest.setTextColor(0xFF53C292);
			newest.setTextColor(0xffffffff);
			vsunest.setBackgroundResource(R.drawable.zc_1);
			hotest.setBackgroundResource(R.drawable.zc_23);
			newest.setBackgroundResource(R.drawable.xz_4);
			newloadData();
			newest_lv.setVisibility(View.VISIBLE);
			hotest_lv.setVisibility(View.GONE);
			search_lv.setVisibility(View.GONE);
			vsun_lv.setVisibility(View.GONE);
			newAdapter.notifyDataSetChanged();
			KeyBoardUtils.closeKeybord(ask_et, this);
			ask_et.setText("");
			break;

		case R.id.seach_bt:
			// A search runs only for non-blank text. Whitespace-only input is trimmed to empty and
			// shows a toast instead.
			message = ask_et.getText().toString().trim();
			if (!TextUtils.isEmpty(message)) {
				num = 1;
				newest_lv.setVisibility(View.GONE);
				hotest_lv.setVisibility(View.GONE);
				vsun_lv.setVisibility(View.GONE);
				search_lv.setVisibility(View.VISIBLE);
				// page and tag are reset here, so a new search starts at page 0 and replaces
				// earlier results.
				page = 0;
				tag = "0";
				// searchloadData reads ask_et again and sends the current is_hot, so the search
				// stays scoped to the tab that was active.
				searchloadData();
				searchAdapter.notifyDataSetChanged();
				KeyBoardUtils.closeKeybord(ask_et, this);
			} else {
				Toast.makeText(this, "输入的内容不能为空", Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}

	}

}

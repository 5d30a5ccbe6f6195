/*
 * Shows the user's own published posts in a paged pull-to-refresh list, with the nickname and
 * avatar read from the "CalreTo" preferences shown above it. initView starts the first request.
 * getPublishListByDoctor sends the stored credentials plus pageIndex and count_per_page through
 * NetManagement, and a reply with what 2002 goes to processPublishContentList, which turns pull-up
 * loading on or off and hands content_reviews to loadPublishList. The adapter is kept as the list
 * view's tag so later pages can be appended or the list replaced. Pull-down and a publish screen
 * returning result 1 reload from page 0, and pull-up moves pageIndex one page forward.
 */
package com.norterix.net.microsearchclient.vsuncircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.RecentNewsAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.friends.MyFriendListActivity;
import com.norterix.net.microsearchclient.friends.RequestMsgActivity;
import com.norterix.net.microsearchclient.friends.SendPublishActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;
import com.norterix.net.microsearchclient.view.pulltorefresh.PullToRefreshLayout;
import com.norterix.net.microsearchclient.view.pulltorefresh.PullableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSituationListFragment extends Fragment implements
		View.OnClickListener, XListView.IXListViewListener,
		PullToRefreshLayout.OnRefreshListener {
	final String TAG = this.getClass().getCanonicalName();
	PullableListView publishListView;
	TextView title_nohome_tv;
	/**
	 * Assigned in initView, so it refers to whichever instance most recently built its view.
	 */
	public static NewSituationListFragment friendsActivity;
	RecentNewsAdapter adapter;
	int SCREEN_WIDTH;
	int SCREEN_HIGHT;
	// 自定义字段
	int pageIndex = 0;
	/**
	 * Page size sent as "count_per_page" by getPublishListByDoctor; addNewPublish sends 1 instead.
	 */
	int count_per_page = 10;
	TextView user_name;
	ImageView head_portrait;
	private TextView tv_message;
	private PullToRefreshLayout refresh_view;
	// 总页数
	int totalPage = 0;
	private Button btn_publish;
	BaseApplication myApplication;

	/**
	 * Returns a new fragment on every call, not a shared instance.
	 */
	public static NewSituationListFragment getInstance() {
		return new NewSituationListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recent_news, container, false);
		// initView also fires the first network request, so loading starts as soon as the view
		// exists.
		initView(view);
		return view;
	}

	private void initView(View v) {
		tv_message = (TextView) v.findViewById(R.id.et_message);
		tv_message.setOnClickListener(this);
		refresh_view = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);

		user_name = (TextView) v.findViewById(R.id.user_name);
		head_portrait = (ImageView) v.findViewById(R.id.head_portrait);
		// 当前屏幕的宽度赋给全局变量
		SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		// Both screen dimensions are passed into each RecentNewsAdapter built by loadPublishList.
		SCREEN_HIGHT = getResources().getDisplayMetrics().heightPixels;

		publishListView = (PullableListView) v.findViewById(R.id.content_view);
		publishListView.setVerticalScrollBarEnabled(false);
		// A transparent cache colour hint keeps the list from painting a solid background behind
		// rows while scrolling.
		publishListView.setCacheColorHint(0);
		title_nohome_tv = (TextView) v.findViewById(R.id.tv_back_public_title);

		friendsActivity = this;
		// A new fragment has pageIndex 0, so this asks for the first page, and isLoadMore false
		// makes the reply create or replace the adapter rather than append.
		getPublishListByDoctor(false);

		btn_publish = (Button) v.findViewById(R.id.btn_publish_new);
		btn_publish.setOnClickListener(this);

		user_name.setText(FDSharedPreferencesUtil.get(getActivity(),
				"CalreTo", "member_nicknames"));
		// The avatar URL is trimmed before ImageLoader loads it into head_portrait.
		String url = FDSharedPreferencesUtil
				.get(getActivity(), "CalreTo",
						"member_head_thumbnail").toString().trim();
		ImageLoader.getInstance().displayImage(url, head_portrait);
		
	}

	/**
	 * 发布消息按钮点击事件
	 * 
	 * @param v
	 */
	public void onClick_publish_btn(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SendPublishActivity.class);
		startActivity(intent);
	}

	/**
	 * 验证消息按钮的点击事件
	 * 
	 * @param v
	 */
	public void onclick_verification_btn(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), RequestMsgActivity.class);
		startActivity(intent);
	}

	/**
	 * The list view's tag holds the adapter and selects the branch. A load-more with a tagged
	 * adapter appends, so with count_per_page 10 a second page takes the list from 10 to 20 rows.
	 * No tag, even on a load-more, creates and tags a new adapter. Otherwise the rows are cleared
	 * and refilled in the same adapter. Each path ends by saving the load time.
	 */
	public void loadPublishList(List<Map<String, Object>> hashMaps,
			boolean isLoadMore) {
		if (isLoadMore && publishListView.getTag() != null) {
			RecentNewsAdapter adapter = (RecentNewsAdapter) publishListView
					.getTag();
			adapter.hashMaps.addAll(hashMaps);
			adapter.notifyDataSetChanged();
		} else if (publishListView.getTag() == null) {
			RecentNewsAdapter adapter = new RecentNewsAdapter(getActivity(),
					hashMaps, SCREEN_WIDTH, SCREEN_HIGHT);
			publishListView.setAdapter(adapter);
			publishListView.setTag(adapter);
			adapter.notifyDataSetChanged();
		} else {
			RecentNewsAdapter adapter = (RecentNewsAdapter) publishListView
					.getTag();
			adapter.hashMaps.clear();
			adapter.hashMaps.addAll(hashMaps);
			// Android之在ListView中设置默认选择项
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					publishListView.setSelection(0);
				}
			}, 200);
			adapter.notifyDataSetChanged();
		}
		// The time of the last load is stored under "Maifriends_update" as month-day and 24-hour
		// time; onRefresh reads this key back.
		SimpleDateFormat fm = new SimpleDateFormat("MM-dd HH:mm:ss");
		String update = fm.format(Long.valueOf(System.currentTimeMillis()));
		FDSharedPreferencesUtil.save(getActivity(), "CalreTo",
				"Maifriends_update", update);

	}

	/**
	 * Always builds a new adapter and keeps it in the adapter field, but leaves the list view's
	 * tag unset, so the two-argument overload does not find this adapter.
	 */
	public void loadPublishList(List<Map<String, Object>> hashMaps) {
		adapter = new RecentNewsAdapter(getActivity(), hashMaps, SCREEN_WIDTH,
				SCREEN_HIGHT);
		publishListView.setAdapter(adapter);

	}

	public void onClick_My_Friends(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MyFriendListActivity.class);
		startActivity(intent);
	}

	public void processPublishContentList(Object data, boolean isLoadMore) {
		Map<String, Object> dataMap;
		try {
			// A reply that is not a Map fails the cast, and the method returns without logging.
			dataMap = (Map<String, Object>) data;
			if (dataMap == null || dataMap == null) {
				return;
			}
		} catch (Exception exception) {
			return;
		}
		try {
			Object itemObject;
			itemObject = dataMap.get("content_total_page");
			// 字符串转为整型
			if (itemObject != null) {
				// A non-numeric content_total_page throws NumberFormatException, which the outer
				// catch logs. A missing one leaves totalPage at its last value, initially 0.
				totalPage = Integer.parseInt(itemObject.toString());
			}
			// ----判断当前页是否大于总页数-1,根据两着的大和小禁止底部的刷新
			if (totalPage - 1 > this.pageIndex) {

				// Example: with totalPage 3, pageIndex 0 or 1 keeps pull-up loading enabled, and
				// pageIndex 2 disables it. With totalPage 0 it is always disabled.
				refresh_view.setPullLoadEnable(true);
			} else {
				refresh_view.setPullLoadEnable(false);
			}
			itemObject = dataMap.get("content_reviews");
			// Only an ArrayList is shown. Any other value leaves the list as it was, though the
			// pull-up setting above has already been applied.
			if (itemObject instanceof ArrayList<?>) {
				List<Map<String, Object>> maps = (ArrayList<Map<String, Object>>) dataMap
						.get("content_reviews");

				try {
					loadPublishList(maps, isLoadMore);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		} catch (Exception exception) {
			Log.e(TAG + "_method_processPublishContentList() error",
					exception.getMessage());
			exception.printStackTrace();
		}

	}

	/**
	 * ----------------------------Json解析
	 * 
	 * @param object
	 */
	@SuppressLint("NewApi")
	public void JsonParse(Object object) {
		try {

			// JSONArray(Object) accepts only a Java array and throws JSONException for anything
			// else. The @SuppressLint above silences the API-level check for this constructor.
			JSONArray jsonArray = new JSONArray(object);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject objectthree = jsonArray.getJSONObject(i);
				objectthree.getString("one");
				objectthree.getString("two");
				objectthree.getString("three");
				objectthree.getString("four");
				objectthree.getString("five");
				objectthree.getString("six");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取自己发布的消息列表
	 */
	public void getPublishListByDoctor(final boolean isLoadMore) {
		// Keys and values are paired by position, so getUserInfo must return its four values in
		// this key order, followed by page and count_per_page.
		String[] key = new String[] { "client_key", "device_id", "token",
				"user_id", "page", "count_per_page" };
		List<String> userInfoList = getUserInfo();
		userInfoList.add(String.valueOf(pageIndex));
		userInfoList.add(String.valueOf(count_per_page));
		String[] value = userInfoList.toArray(new String[0]);

		String dialogText = null;
		String url = Interfaces.USERCONTENTLIST;
		// Handler(Callback) binds to the calling thread's Looper, so when called from the UI
		// thread the reply is handled there. Only 2002 acts; 2001 and 2003 are only logged.
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 2001:
					Log.d(TAG, "friends list load start.");

					break;
				case 2002:
					Log.d(TAG, "friends list load success.");
					processPublishContentList(msg.obj, isLoadMore);
					break;
				case 2003:
					Log.d(TAG, "friends list load failure.");
					break;
				}
				// Returning false lets the Handler's own handleMessage run after the callback.
				return false;
			}
		});
		NetManagement.getNetManagement(getActivity()).getJson(handler, key,
				value, url, dialogText);
	}

	/**
	 * Builds a new mutable list that callers append to. The device id is the UUID with its colons
	 * removed, and token and member id come from the "CalreTo" preferences.
	 */
	public List<String> getUserInfo() {
		Context context = getActivity();
		String client_key = "YOUR_CLIENT_KEY";
		String device_id = FDOtherUtil.getUUID(context).replace(":", "");
		String token = FDSharedPreferencesUtil.get(context,
				"CalreTo", "tokens");
		String member_id = FDSharedPreferencesUtil.get(context,
				"CalreTo", "member_ids");

		List<String> list = new ArrayList<String>();
		list.add(client_key);
		list.add(device_id);
		list.add(token);
		list.add(member_id);
		return list;
	}

	/**
	 * ---下拉刷新
	 */
	@Override
	public void onRefresh() {
		FDSharedPreferencesUtil.get(getActivity(),
				"CalreTo", "Maifriends_update");
		// Resetting to page 0 with isLoadMore false makes the reply replace the rows and re-enable
		// or disable pull-up from the new total.
		pageIndex = 0;
		getPublishListByDoctor(false);

	}

	/**
	 * ---上拉加载
	 */
	@Override
	public void onLoadMore() {
		// The page is advanced before the request, so it fetches the next page and the reply is
		// appended.
		pageIndex++;
		getPublishListByDoctor(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_message:
			Intent intent = new Intent();
			intent.setClass(getActivity(), SendPublishActivity.class);
			// Request code 0 lets onActivityResult reload the list after publishing.
			startActivityForResult(intent, 0);
			break;

		case R.id.btn_friend_menu:
			View vp = LayoutInflater.from(getActivity()).inflate(
					R.layout.popupwindow_friend, null);
			LinearLayout ll_verification = (LinearLayout) vp
					.findViewById(R.id.ll_verification);
			LinearLayout ll_publish = (LinearLayout) vp
					.findViewById(R.id.ll_publish);
			LinearLayout ll_friend = (LinearLayout) vp
					.findViewById(R.id.ll_friend);
			ll_verification.setOnClickListener(this);
			ll_publish.setOnClickListener(this);
			ll_friend.setOnClickListener(this);
			PopupWindow pop = new PopupWindow(vp, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The popup needs a background drawable for outside touches to dismiss it, together
			// with the outside-touchable and focusable settings below.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setOutsideTouchable(true);

			pop.setFocusable(true);
			// The menu drops down beneath the title view.
			pop.showAsDropDown(title_nohome_tv);

			break;
		case R.id.ll_verification:
			Intent intent_verification = new Intent();
			intent_verification.setClass(getActivity(),
					RequestMsgActivity.class);
			startActivity(intent_verification);
			break;
		case R.id.ll_friend:
			Intent intent_friend = new Intent();
			intent_friend.setClass(getActivity(), MyFriendListActivity.class);
			startActivity(intent_friend);
			break;
		case R.id.btn_publish_new:
			Intent intent_publish = new Intent();
			intent_publish.setClass(getActivity(), SendPublishActivity.class);
			startActivityForResult(intent_publish, 0);
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 1 from the request-0 publish screen triggers a reload from the
		// first page.
		if (requestCode == 0 && resultCode == 1) {
			pageIndex = 0;
			getPublishListByDoctor(false);
		}
	};

	/**
	 * Asks for page 0 with one item per page, which fetches a single newest post, and inserts it
	 * at the top of the tagged adapter.
	 */
	public void addNewPublish() {
		String[] key = new String[] { "client_key", "device_id", "token",
				"user_id", "page", "count_per_page" };
		List<String> userInfoList = getUserInfo();
		userInfoList.add(String.valueOf(0));
		userInfoList.add(String.valueOf(1));
		String[] value = userInfoList.toArray(new String[0]);

		String dialogText = null;
		String url = Interfaces.USERCONTENTLIST;
		Handler handler = new Handler(new Handler.Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 2001:
					Log.d(TAG, "friends list load start.");

					break;
				case 2002:
					Log.d(TAG, "friends list load success.");
					// The reply must be a HashMap, and content_reviews an ArrayList of HashMaps,
					// or the cast throws inside the Handler.
					Map<String, Object> dataMap = (HashMap<String, Object>) msg.obj;
					ArrayList<HashMap<String, Object>> reviews = (ArrayList<HashMap<String, Object>>) dataMap
							.get("content_reviews");
					RecentNewsAdapter adapter = (RecentNewsAdapter) publishListView
							.getTag();
					if (adapter == null) {
						adapter = new RecentNewsAdapter(getActivity(),
								new ArrayList<Map<String, Object>>(),
								SCREEN_WIDTH, SCREEN_HIGHT);
					}

					// A reply without reviews adds nothing.
					if (reviews != null && !reviews.isEmpty()) {
						// Only the first review is inserted, at position 0.
						adapter.hashMaps.add(0, reviews.get(0));
					}
					adapter.notifyDataSetChanged();
					break;
				case 2003:
					Log.d(TAG, "friends list load failure.");
					break;
				}
				return false;
			}
		});
		NetManagement.getNetManagement(getActivity()).getJson(handler, key,
				value, url, dialogText);

	}

	public void delPublishInfo(String contentID) {
		String url = Interfaces.USER_DELETE_CONTENT;

	}

	public void delReviewInfo(String reviewID) {
		String url = Interfaces.USER_DELETE_REVIEW;
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		pageIndex = 0;
		// The spinner is closed after a fixed 1000 ms, separately from whether the request has
		// finished.
		getPublishListByDoctor(false);
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 1000);

	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		pageIndex++;
		// As with refresh, loadmoreFinish runs after a fixed 1000 ms, separately from whether the
		// page has arrived.
		getPublishListByDoctor(true);

		// 加载下一页操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 1000);

	}
}

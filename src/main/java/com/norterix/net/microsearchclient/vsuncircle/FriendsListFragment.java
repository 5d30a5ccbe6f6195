/*
 * Shows the user's friends in a pull-to-refresh list with search, opens a chat on tap and deletes
 * a friend on long press after confirmation. Each server call (list, search, delete) first runs
 * getData to collect credentials, sends them with the fields it needs, and passes the reply to its
 * own Handler, which acts only on message code 2002. The fields page, tag and message are shared
 * by all of these paths: onRefresh, a submitted query and a successful delete reset page and tag
 * to 0, while onLoadMore advances page and sets tag to 1 so that the next reply is appended. A
 * non-null message makes load-more repeat the search rather than the plain list. In all three
 * handlers a -10002 state shows a re-login toast, opens LoginActivity and finishes the host
 * activity.
 */
package com.norterix.net.microsearchclient.vsuncircle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.AddFriendsListAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.FriendChatDBUtil;
import com.norterix.net.microsearchclient.friends.FriendChattingActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class FriendsListFragment extends Fragment implements XListView.IXListViewListener {

	private String client_key;
	private String device_id;
	private String token;
	private String user_id;
	private String message;
	private String to_user_id;
	FriendChatDBUtil friendChatDBUtil;
	private Context context;
	private int total_page;
	/**
	 * Page size, kept as a string because every request parameter value is sent as a string.
	 */
	private final String count_per_page = "10";
	/**
	 * Zero-based page index; searchHandler keeps load-more enabled while total_page - 1 > page, so
	 * with total_page 3, pages 0 and 1 allow more and page 2 does not.
	 */
	private int page = 0;
	private View view;
	XListView friendsListView;
	private AddFriendsListAdapter adapter;
	SearchView searchView;
	/**
	 * The one list behind the adapter; it is final and handed to the adapter when the adapter is
	 * created, so every handler changes it in place and then calls notifyDataSetChanged.
	 */
	private final ArrayList<HashMap<String, Object>> friends = new ArrayList<HashMap<String, Object>>();
	private FDImageLoader mFdImageLoader; // 异步加载
	BaseApplication myApplication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.friends_list, container, false);
		// view must be assigned before initView runs, because initView looks up its children in
		// it.
		initView();

		return view;
	}

	@SuppressLint("NewApi")
	private void initView() {
		context = getActivity();
		friendChatDBUtil = FriendChatDBUtil.getInstance(context);
		friendsListView = (XListView) view.findViewById(R.id.friends_lv);
		searchView = (SearchView) view.findViewById(R.id.search_sv);
		searchView.setOnQueryTextListener(new MyQueryListener());
		mFdImageLoader = FDImageLoader.getInstance(context);
		mFdImageLoader.setBitmapShow(true);
		mFdImageLoader.setImageSubDirInSDCard("msd");

		friendsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Click positions are offset by one from friends, so position 1 maps to
						// friends.get(0).
						searchView.onActionViewCollapsed();
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								FriendChattingActivity.class);
						// Saves "0" under the friend id followed by "friends" before the chat
						// opens; for friend_id 42 the key is "42friends".
						FDSharedPreferencesUtil.save(context,
								"CalreTo",
								DataUtils
										.getString(friends.get(position - 1),
												"friend_id").toString().trim()
										+ "friends", "0");

						// The whole friend map travels as a Serializable extra, since HashMap is
						// Serializable.
						intent.putExtra("friend", friends.get(position - 1));
						startActivity(intent);
					}
				});

		friendsListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// Returning true below consumes the long press, so the normal click
						// listener does not also open the chat.
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("提示")
								.setMessage("确认删除此好友？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												HashMap<String, Object> friend = friends
														.get(position - 1);
												// Kept in a field because deleteHandler reads it
												// later to delete the local chat record.
												to_user_id = DataUtils
														.getString(friend,
																"friend_id");
												deleteFriend(null);
											}
										}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
									}});
						builder.create().show();
						return true;
					}
				});
		adapter = new AddFriendsListAdapter(getActivity(), friends);
		friendsListView.setAdapter(adapter);
		friendsListView.setVerticalScrollBarEnabled(false);
		friendsListView.setCacheColorHint(0);
		// Load-more starts off; only searchHandler turns it on when more pages remain.
		friendsListView.setPullLoadEnable(false);
		friendsListView.setXListViewListener(this);
	}

	
	/**
	 * Builds twenty maps, each holding only a numbered nickname.
	 */
	private List<Map<String, Object>> initData() {
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 20; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("nickname", "张三" + i + "号");
			maps.add(map);
		}
		return maps;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 0 each time the fragment resumes, for example when returning from a chat.
		onRefresh();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 1 replaces the list with the "friends" extra; if that extra is missing or
		// has the wrong type, the exception is only printed.
		if (resultCode == 1) {
			try {

				Bundle bundle = data.getExtras();
				friends.clear();
				friends.addAll((ArrayList<HashMap<String, Object>>) bundle
						.get("friends"));
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 获取朋友列表
	 */
	public void getFriends(String loadingText) {
		try {
			String[] paraNames = { "client_key", "device_id", "token",
					"user_id", "page", "count_per_page" };
			// Must run before paraValues is built, because it fills the fields copied into that
			// array.
			getData();
			String[] paraValues = { client_key, device_id, token, user_id,
					page + "", count_per_page };
			// The reply is delivered to friendsHandler, which fills or extends friends.
			NetManagement.getNetManagement(context).getJson(friendsHandler,
					paraNames, paraValues, Interfaces.USER_FRIEND_LIST,
					loadingText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取参数
	 */
	private void getData() {
		try {

			// client_key is a fixed string and device_id comes from the device; token and user_id
			// are read from saved preferences on every call.
			client_key = "YOUR_CLIENT_KEY";
			device_id = FDOtherUtil.getUUID(context);
			token = FDSharedPreferencesUtil
					.get(context, "CalreTo", "tokens");
			user_id = FDSharedPreferencesUtil.get(context, "CalreTo",
					"member_ids");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 处理好友列表
	 */
	private final Handler friendsHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Only code 2002 is handled; any other message code is ignored.
				case 2002: // 获取成功
					// Both indicators are stopped, because either a refresh or a load-more may
					// have started this request.
					friendsListView.stopLoadMore();
					friendsListView.stopRefresh();
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					String state = map.get("state").toString().trim();
					Log.i("tag", "state=" + state);
					if (state == null || "".equals(state)) {
						return;
					}
					// A state counts as success when it contains "10001" but not "-10001": "10001"
					// takes this branch and "-10001" falls to the error branch.
					if (state.contains("10001") && !state.contains("-10001")) {
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map
								.get("friend_list");
						// tag 0 means a fresh load, so the old rows are dropped; onLoadMore sets
						// tag to 1 so its results are appended instead.
						if (tag == 0) {
							friends.clear();
						}
						for (HashMap<String, Object> friend : list) {
							Log.i("tag", list.toString());
							// Copies user_id into friend_id, the key that the click and delete
							// listeners read.
							friend.put("friend_id", friend.get("user_id"));
				       // Caches the thumbnail under the user id only when the stored value is an
				       // empty string, so a thumbnail already stored is not overwritten.
				       if(FDSharedPreferencesUtil.get(context, "friends", friend.get("user_id").toString()).equals(""))
				       {
				    	   FDSharedPreferencesUtil.save(context, "friends", friend.get("user_id").toString(), friend.get("head_portrait_thumb").toString());
					}
							friends.add(friend);
						} 
						// Stores the time of this successful load as MM-dd HH:mm:ss; onRefresh
						// shows it as the last refresh time.
						Date date = new Date();
						SimpleDateFormat fm = new SimpleDateFormat(
								"MM-dd HH:mm:ss");
						String update = fm.format(date);
						try {
							FDSharedPreferencesUtil.save(getActivity(),
									"CalreTo", "friend_list_t", update);
						} catch (Exception e) {
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
					} else {
						// -10001 and -10003 are only logged here, so the list is left as it was.
						if (state.equals("-10001")) {
							Log.d("dataHandler", "参数不完整");
						} else if (state.equals("-10002")) {
							FDToastUtil.show(getActivity(), R.string.relogin);
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
							getActivity().finish();
						} else if (state.equals("-10003")) {
							Log.d("dataHandler", "系统错误，请稍后重试！");
						}
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private int tag = 0;

	/**
	 * 搜索好友
	 */
	private void searchFriends(String loadingText) {
		try {
			String[] paraNames = { "client_key", "device_id", "token",
					"user_id", "message", "page", "count_per_page" };
			getData();
			String[] paraValues = { client_key, device_id, token, user_id,
					message, page + "", count_per_page };
			NetManagement.getNetManagement(context).getJson(searchHandler,
					paraNames, paraValues, Interfaces.USER_SEARCH_FRIEND,
					loadingText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 搜索好友数据处理
	 */
	private final Handler searchHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 2002: // 获取成功
					friendsListView.stopLoadMore();
					friendsListView.stopRefresh();
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					String state = map.get("state").toString().trim();
					if (state == null || "".equals(state)) {
						return;
					}
					if (state.contains("10001") && !state.contains("-10001")) {
						// total_page comes from the reply and decides whether pull-to-load stays
						// enabled for the next page.
						total_page = Integer.parseInt(map.get("total_page")
								.toString().trim());
						if (total_page - 1 > page) {
							friendsListView.setPullLoadEnable(true);
						} else {
							friendsListView.setPullLoadEnable(false);
						}
						// On a fresh search the old rows are cleared at once, so a search with no
						// results leaves an empty list.
						if (tag == 0) {
							friends.clear();
							adapter.notifyDataSetChanged();
						}
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map
								.get("friend_list");
						if (list.size() != 0) {
							for (HashMap<String, Object> friend : list) {
								// Copies the head_portrait_thmb value into head_portrait_thumb,
								// the key that friendsHandler stores for each friend.
								String head_portrait_thmb = DataUtils
										.getString(friend,
												"head_portrait_thmb");
								friend.put("head_portrait_thumb",
										head_portrait_thmb);
							}
							friends.addAll(list);
						}
						adapter.notifyDataSetChanged();
					} else {
						if (state.equals("-10001")) {
							Log.d("searchHandler", "参数不完整");
						} else if (state.equals("-10002")) {
							FDToastUtil.show(getActivity(), R.string.relogin);
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
							getActivity().finish();
						} else if (state.equals("-10003")) {
							// In search, -10003 is shown to the user as a not-found toast instead
							// of being logged.
							FDToastUtil.show(getActivity(), "未搜到该用户");
						}
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private class MyQueryListener implements SearchView.OnQueryTextListener {
		@Override
		public boolean onQueryTextChange(String newText) {

			// Returning false leaves typing to the default handling; a search starts only on
			// submit.
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Stores the query so that load-more continues the search, and restarts from page 0 in
			// replace mode.
			message = query;
			page = 0;
			tag = 0;

			searchFriends("努力加载中。。。");
			return true;
		}
	}

	/**
	 * 删除好友
	 */
	private void deleteFriend(String loadingText) {
		try {
			String[] paraNames = { "client_key", "device_id", "token",
					"user_id", "to_user_id" };
			getData();
			String[] paraValues = { client_key, device_id, token, user_id,
					to_user_id };
			NetManagement.getNetManagement(context).getJson(deleteHandler,
					paraNames, paraValues, Interfaces.USER_DELETE_FRIEND,
					loadingText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除好友数据处理
	 */
	private final Handler deleteHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 2002: // 获取成功
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					String state = DataUtils.getString(map, "state");
					// The delete request returns no list; on success the local chat record is
					// removed and the full friend list is fetched again from page 0.
					if (state.contains("10001") && !state.contains("-10001")) {
						// Deletes the local chat record for this user and the friend chosen by the
						// long press.
						friendChatDBUtil.deleteRecord(user_id,
								to_user_id);
						FDToastUtil.show(context, "删除成功");
						friends.clear();
						page = 0;
						tag = 0;
						message = null;
						// Reloads the list from page 0, with message cleared, so it reflects the
						// deletion.
						getFriends(null);
						friendsListView.stopRefresh();
						adapter.notifyDataSetChanged();
					} else {
						if (state.equals("-10001")) {
							Log.d("deleteHandler", "参数不完整");
						} else if (state.equals("-10002")) {
							FDToastUtil.show(getActivity(), R.string.relogin);
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
							getActivity().finish();
						} else if (state.equals("-10003")) {
							Log.d("deleteHandler", "系统错误，请稍后重试！");
						}
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 下拉刷新事件处理 */
	@Override
	public void onRefresh() {
		try {
			String client_update = FDSharedPreferencesUtil.get(getActivity(),
					"CalreTo", "friend_list_t");
			// Shows the time of the last successful list load, as saved by friendsHandler.
			friendsListView.setRefreshTime(client_update);
			page = 0;
			tag = 0;
			// Clearing message makes a later load-more fetch the plain list rather than the
			// search.
			message = null;
			getFriends(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 上拉加载事件处理 */
	@Override
	public void onLoadMore() {
		try {
			// page is advanced before the request, so after page 0 the next call asks for page 1,
			// and tag 1 makes the handler append those rows.
			page++;
			tag = 1;
			// A non-null message means a search is active, so the next page comes from the search
			// endpoint.
			if (message != null) {
				searchFriends(null);
			} else {
				getFriends(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

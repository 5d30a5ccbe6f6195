/*
 * Shows the signed-in user's friend list with a letter sidebar, opens a chat when a row is tapped,
 * and deletes a friend from a long-press context menu. getContactList sends the session values to
 * the friend-list service, and handlerList rebuilds list from the reply and sets a new
 * ContactAdapter on it. A refresh, a resume, becoming visible and a successful delete all run that
 * same path. A "new friend" row shows a red icon while the add_friend_verify preference "red" is
 * "1", and opening that row resets the flag to "0".
 */
package com.norterix.net.microsearchclient.vsuncircle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.friends.FriendChattingActivity;
import com.norterix.net.microsearchclient.friends.RequestMsgActivity;
import com.norterix.net.microsearchclient.group.chat.ContactAdapter;
import com.norterix.net.microsearchclient.group.chat.Sidebar;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通讯录好友列表界面
 *
 */
public class AddressBookListFragment extends Fragment implements
		View.OnClickListener {
	public static final String TAG = "ContactlistFragment";
	private ListView listView;
	private Sidebar sidebar;

	/**
	 * Last value passed to onHiddenChanged; onResume reloads only while the fragment is not
	 * hidden.
	 */
	private boolean hidden;
	private View view;
	private RelativeLayout rl_new_friend;
	private ImageView iv_new_friend;
	ContactAdapter adapter;
	Handler handler = new Handler();
	private ArrayList<HashMap<String, Object>> contactList;
	/**
	 * Rows shown by the adapter and rebuilt from each friend-list reply; the click and
	 * context-menu handlers index into it.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> hashMap;
	/**
	 * Friend id captured in onCreateContextMenu and sent by the delete request in
	 * onContextItemSelected.
	 */
	private String toBeProcessUserId;
	@SuppressLint("HandlerLeak")
	private final Handler handlerList = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
				case 2002 :// 好友列表
					if ("10001".equals(StringUtil.getValues(res.get("state")
							+ ""))) {
						try {

							// The old rows are cleared and the adapter notified first, so an empty
							// friend_list leaves an empty list on screen.
							list.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							contactList = (ArrayList<HashMap<String, Object>>) res
									.get("friend_list");

							Log.d("yu", "-->" + contactList.toString());
							if (contactList != null && contactList.size() != 0) {

								// Server fields are copied under the names the rows use: user_id
								// becomes friend_id and nickname becomes user_name.
								for (int i = 0; i < contactList.size(); i++) {
									hashMap = new HashMap<String, Object>();
									hashMap.put(
											"head_portrait_thumb",
											contactList
													.get(i)
													.get("head_portrait_thumb")
													.toString());
									hashMap.put("region_name", contactList
											.get(i).get("region_name")
											.toString());
									hashMap.put(
											"friend_id",
											contactList.get(i).get("user_id")
													.toString());
									hashMap.put("phone", contactList.get(i)
											.get("phone").toString());
									hashMap.put("letter", contactList.get(i)
											.get("letter").toString());
									hashMap.put("user_name", contactList.get(i)
											.get("nickname").toString());
									list.add(hashMap);
								}
								// A new ContactAdapter is created on every reply that has friends,
								// replacing the one the context menu reads from.
								adapter = new ContactAdapter(getActivity(),
										R.layout.row_contact, list);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if ("-10001".equals(StringUtil
							.getValues(res.get("state").toString()))) {// 不处理

					} else if ("-10002".equals(StringUtil
							.getValues(res.get("state").toString()))) {
						// State -10002 opens LoginActivity after a relogin toast; the host
						// activity is left open.
						FDToastUtil.show(getActivity(), R.string.relogin);
						startActivity(new Intent(getActivity(),
								LoginActivity.class));
					}
					break;
				default :
					break;
			}
		}
	};

	public static AddressBookListFragment getInstance() {
		return new AddressBookListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_contact_list, container,
				false);
		rl_new_friend = (RelativeLayout) view.findViewById(R.id.rl_new_friend);
		rl_new_friend.setOnClickListener(this);
		iv_new_friend = (ImageView) view.findViewById(R.id.iv_new_friend);
		setRed();
		return view;
	}

	/**
	 * Chooses the new-friend icon from the "red" flag. It runs on view creation and on every
	 * resume, so a change to the flag shows on return.
	 */
	private void setRed() {
		String value = FDSharedPreferencesUtil.get(getActivity(),
				BaseApplication.add_friend_verify, "red");
		if ("1".equals(value)) {
			iv_new_friend.setImageResource(R.drawable.vsun_new_friend_red);
		} else {
			iv_new_friend.setImageResource(R.drawable.vsun_new_friend);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the saved state has isConflict set, the list, sidebar and listeners are not set up.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false))
			return;
		listView = (ListView) getView().findViewById(R.id.list);
		sidebar = (Sidebar) getView().findViewById(R.id.sidebar);
		sidebar.setListView(listView);
		contactList = new ArrayList<HashMap<String, Object>>();
		getContactList();
		// 进入聊天页面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FriendChattingActivity.class);
				// Before the chat opens, the preference keyed by the friend id plus "friends" is
				// set to "0"; for example, friend 42 writes key "42friends".
				FDSharedPreferencesUtil.save(getActivity(),
						"CalreTo", DataUtils
								.getString(list.get(position), "friend_id")
								.toString().trim()
								+ "friends", "0");
				// The whole row map is passed as the friend extra, with the renamed keys built in
				// handlerList.
				intent.putExtra("friend", list.get(position));
				startActivity(intent);
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int inputType = getActivity().getWindow().getAttributes().softInputMode;
				return false;
			}
		});
		// Long-pressing a row then calls onCreateContextMenu, which remembers the row's friend_id.
		registerForContextMenu(listView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu position indexes the current adapter, which holds list, so it matches the row
		// pressed.
		toBeProcessUserId = ((HashMap<String, Object>) adapter
				.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position))
				.get("friend_id").toString().trim();
		getActivity().getMenuInflater().inflate(R.menu.delete_contact, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_contact) {
			try {
				String[] key = new String[]{"client_key", "device_id", "token",
						"user_id", "to_user_id",};

				String[] value = new String[]{
						"YOUR_CLIENT_KEY",
						FDOtherUtil.getUUID(getActivity()),
						FDSharedPreferencesUtil.get(getActivity(),
								"CalreTo",
								"tokens"),
						FDSharedPreferencesUtil.get(getActivity(),
								"CalreTo",
								"member_ids"), toBeProcessUserId};
				// On the deletion reply, state 10001 reloads the friend list and -10002 sends the
				// user to login.
				NetManagement.getNetManagement(getActivity()).getJson(
						new Handler() {
							@Override
							public void handleMessage(
									Message msg) {
								HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
								switch (msg.what) {
									case 2002 :
										if ("10001"
												.equals(StringUtil
														.getValues(res
																.get("state") + ""))) {
											try {
												getContactList();
											} catch (Exception e) {
												e.printStackTrace();

											}
										} else if ("-10001"
												.equals(StringUtil
														.getValues(res
																.get("state")
																.toString()))) {// 不处理

										} else if ("-10002"
												.equals(StringUtil
														.getValues(res
																.get("state")
																.toString()))) {
											FDToastUtil
													.show(getActivity(),
															R.string.relogin);
											startActivity(new Intent(
													getActivity(),
													LoginActivity.class));
										}
										break;
									default :
										break;
								}
							}
						}, key, value, Interfaces.USER_DELETE_FRIEND, null);
				// This reload runs right after the delete request is made, without waiting for its
				// reply; the success branch above reloads again.
				refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// Showing the fragment again reloads the list.
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setRed();
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * Exceptions from building or sending the request are logged rather than thrown to the
	 * lifecycle callbacks.
	 */
	public void refresh() {
		try {
			getContactList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 更新列表
	private void getContactList() {
		// Only session fields are sent; the token and member id come from the "CalreTo"
		// preferences saved at login.
		String[] key = new String[]{"client_key", "device_id", "token",
				"user_id",
		};
		String[] value = new String[]{
				"YOUR_CLIENT_KEY",
				FDOtherUtil.getUUID(getActivity()),
				FDSharedPreferencesUtil.get(getActivity(),
						"CalreTo", "tokens"),
				FDSharedPreferencesUtil.get(getActivity(),
						"CalreTo", "member_ids"),

		};
		// The reply arrives on handlerList, which rebuilds list and the adapter.
		NetManagement.getNetManagement(getActivity()).getJson(handlerList, key,
				value, Interfaces.user_friend_list_andriod, null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.rl_new_friend :// 新的朋友验证信息

				Intent intent = new Intent();
				// Opening the requests screen clears the red mark, so setRed shows the plain icon
				// on the next resume.
				FDSharedPreferencesUtil.save(getActivity(),
						BaseApplication.add_friend_verify, "red", "0");
				intent.setClass(getActivity(), RequestMsgActivity.class);
				startActivity(intent);
				break;

		}

	}

}

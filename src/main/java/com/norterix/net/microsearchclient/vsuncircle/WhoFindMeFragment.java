/*
 * Lists friend chat messages for the logged-in member and opens a chat on tap. onResume updates
 * the host activity's tv_red2 badge from the unread count and reloads the list, and
 * pull-to-refresh reloads it too. getMessage reads the member's messages from FriendChatDBUtil,
 * maps each row into the data list the adapter holds, and notifies the adapter. The list is
 * cleared and refilled in place, so the adapter keeps the same list object.
 */
package com.norterix.net.microsearchclient.vsuncircle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.WhoFindMeAdapter;
import com.norterix.net.microsearchclient.db.FriendChatDBUtil;
import com.norterix.net.microsearchclient.friends.FriendChattingActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 消息界面
 */
@SuppressLint("SimpleDateFormat")
public class WhoFindMeFragment extends Fragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	WhoFindMeAdapter adapter;
	XListView verification_result_lv;
	BaseApplication myApplication;
	FriendChatDBUtil friendChatDBUtil;// 数据连接
	/**
	 * Read from preferences in initView; onResume uses it for the unread count, while getMessage
	 * reads the same key again.
	 */
	String user_id;
	/**
	 * Handed to WhoFindMeAdapter by reference, so it is only cleared and refilled, never replaced.
	 */
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.who_find_me, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			// tv_red2 is looked up in the host activity's layout, not the fragment's, so this
			// needs an activity that contains that view.
			TextView tv_red2 = (TextView) getActivity().findViewById(
					R.id.tv_red2);
			int count = FriendChatDBUtil.getInstance(getActivity())
					.getMessageUnreadCountfriend(user_id);
			if (count > 0) {
				tv_red2.setVisibility(View.VISIBLE);
			} else {
				tv_red2.setVisibility(View.GONE);
			}
			getMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView(View view) {

		try {

			friendChatDBUtil = FriendChatDBUtil
					.getInstance(getActivity());
			user_id = FDSharedPreferencesUtil.get(getActivity(),
					"CalreTo", "member_ids");
			verification_result_lv = (XListView) view
					.findViewById(R.id.verification_result_lv);
			// Only pull-to-refresh is enabled, and onLoadMore does nothing.
			verification_result_lv.setPullLoadEnable(false);
			verification_result_lv.setPullRefreshEnable(true);
			verification_result_lv.setXListViewListener(this);
			verification_result_lv.setOnItemClickListener(this);
			adapter = new WhoFindMeAdapter(getActivity(), data);
			verification_result_lv.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getHeadURL(String ids) {
		// Head image URLs are stored in the "friends" preference file, keyed by friend id.
		String photourl = FDSharedPreferencesUtil.get(getActivity(), "friends",
				ids);
		return photourl;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			Intent intent = new Intent();
			intent.setClass(getActivity(), FriendChattingActivity.class);
			TextView name = (TextView) arg1.findViewById(R.id.nick_name);
			HashMap<String, Object> friend = new HashMap<String, Object>();
			// List positions are offset by one from data, so the first data row is position 1;
			// position 0 would call data.get(-1), which throws and is caught below.
			friend.put("friend_id",
					DataUtils.getString(data.get(arg2 - 1), "friend_id")
							.toString().trim());
			friend.put("user_name", name.getText().toString().trim());
			// The full row from data goes to the chat screen as the "friend" extra; putExtra
			// accepts it because HashMap is Serializable.
			intent.putExtra("friend", data.get(arg2 - 1));
			// Stores "0" in the CalreTo preferences under friend_id plus "friends"; for example,
			// id 42 writes key "42friends".
			FDSharedPreferencesUtil.save(getActivity(), "CalreTo",
					DataUtils.getString(data.get(arg2 - 1), "friend_id")
							.toString().trim() + "friends", 0 + "");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getMessage() {
		try {
			// Both pull indicators stop first, so a refresh ends even when the query returns null.
			verification_result_lv.stopLoadMore();
			verification_result_lv.stopRefresh();
			ArrayList<HashMap<String, Object>> datass = friendChatDBUtil
					.getMessageList(FDSharedPreferencesUtil.get(getActivity(),
							"CalreTo", "member_ids"));
			// A null result leaves the old list on screen unchanged.
			if (datass != null) {
				data.clear();
				for (int i = 0; i < datass.size(); i++) {
					HashMap<String, Object> temp = new HashMap<String, Object>();
					temp.put("content", datass.get(i).get("message").toString()
							.trim());
					if ("friend_head".equals("") && "friend_head" == null) {
						temp.put("friend_head", "");
					} else {
						temp.put("friend_head",
								getHeadURL(datass.get(i).get("friend_id")
										.toString().trim()));
					}
					temp.put("name", datass.get(i).get("friend_name").toString()
							.trim());
					SimpleDateFormat fm = new SimpleDateFormat("MM-dd HH:mm:ss");
					// update is not shown: WhoFindMeAdapter shows the time from the epoch
					// milliseconds of date_time itself. A non-numeric date_time still throws
					// NumberFormatException here, which leaves a partly rebuilt list and skips
					// notifyDataSetChanged.
					String update = fm.format(new Date(Long.parseLong(datass
							.get(i).get("date_time").toString().trim())));
					temp.put("publish_date", datass.get(i).get("date_time").toString().trim());
					// The phone is the part of account after its last underscore, e.g. "abc_13800"
					// gives "13800"; without an underscore the whole account is used.
					String account = datass.get(i).get("account").toString();
					String phone = "";
					if (account.contains("_")) {
						phone = account.substring(account.lastIndexOf("_") + 1);
					} else {
						phone = account;
					}
					temp.put("phone", phone);
					temp.put("friend_id", datass.get(i).get("friend_id"));
					temp.put("msg_type", datass.get(i).get("msg_type"));
					data.add(temp);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
		try {
			// This try catches the exceptions getMessage does not handle itself.
			getMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

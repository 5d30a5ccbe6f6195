/*
 * Screen for picking several people, either group members to remove or friends to add, chosen by
 * the delete extra. onCreate requests the candidates. listHandler fills ids and names in step,
 * skipping the current user, and shows the names as a multiple-choice list. The OK button maps
 * checked positions back to ids and sends them comma-joined to the remove or add interface. On
 * success doneHandler reopens the group details.
 */
package com.norterix.net.microsearchclient.group.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.base.BaseActivity;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 群成员管理：extra groupId；delete 为 "ture" 时从群成员中选人移除（kickVsunGroup），
 * 否则从好友中选人加入（addGroupMember）。完成后回到群详情
 */
public class GroupPickContactsActivity extends BaseActivity implements View.OnClickListener {

	private String groupId;
	private boolean delete;
	private ListView listView;
	/**
	 * Parallel to names: ids.get(i) is the user shown in row i, which is how onClick turns checked
	 * positions into ids.
	 */
	private final ArrayList<String> ids = new ArrayList<String>();
	private final ArrayList<String> names = new ArrayList<String>();

	@SuppressLint("HandlerLeak")
	private final Handler listHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Only message code 2002 is handled; with any other code the list stays empty.
			if (msg.what != 2002) {
				return;
			}
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			// A state other than 10001 leaves the list empty without telling the user.
			if (!"10001".equals(StringUtil.getValues(res.get("state") + ""))) {
				return;
			}
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res
					.get(delete ? "user_list" : "friend_list");
			// A missing list gives an empty adapter rather than an error.
			for (int i = 0; list != null && i < list.size(); i++) {
				String id = DataUtils.getString(list.get(i), "user_id");
				// 自己不在可选之列
				if (!id.equals(BaseApplication.member_id)) {
					ids.add(id);
					names.add(DataUtils.getString(list.get(i), "nickname"));
				}
			}
			listView.setAdapter(new ArrayAdapter<String>(GroupPickContactsActivity.this,
					android.R.layout.simple_list_item_multiple_choice, names));
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler doneHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 2002) {
				return;
			}
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			if ("10001".equals(StringUtil.getValues(res.get("state") + ""))) {
				startActivity(new Intent(GroupPickContactsActivity.this, ChatRoomDetailsActivity.class)
						.putExtra("groupId", groupId));
				finish();
			} else {
				FDToastUtil.show(GroupPickContactsActivity.this, "操作失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_pick_contacts);
		groupId = getIntent().getStringExtra("groupId");
		// Only the exact string ture turns on remove mode; a missing or different value means add
		// mode.
		delete = "ture".equals(getIntent().getStringExtra("delete"));
		((BaseApplication) getApplication()).setPublicTitle(this, delete ? "移除群成员" : "添加群成员");
		listView = (ListView) findViewById(R.id.lv_contacts);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		// values(groupId) fills these five keys in order: the four shared fields first, then the
		// group id.
		String[] keys = { "client_key", "device_id", "token", "user_id", "vsun_group_id" };
		NetManagement.getNetManagement(this).getJson(listHandler, keys, values(groupId),
				delete ? Interfaces.setVsunGroup : Interfaces.user_friend_list_andriod, "");
	}

	@Override
	public void onClick(View v) {
		ArrayList<String> chosen = new ArrayList<String>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		// Loops over ids rather than the adapter so positions match rows; before the list loads,
		// ids is empty and the empty-choice toast shows.
		for (int i = 0; i < ids.size(); i++) {
			if (checked.get(i)) {
				chosen.add(ids.get(i));
			}
		}
		if (chosen.isEmpty()) {
			FDToastUtil.show(this, "请选择成员");
			return;
		}
		String[] keys = { "client_key", "device_id", "token", "user_id", "vsun_group_id", "user_ids" };
		// The chosen ids are joined with commas, for example a, b and c become a,b,c.
		String[] values = values(groupId, TextUtils.join(",", chosen));
		NetManagement.getNetManagement(this).getJson(doneHandler, keys, values,
				delete ? Interfaces.kickVsunGroup : Interfaces.addGroupMember, "");
	}

	/**
	 * Puts the client key, device id, token and member id in front of the extra values, so every
	 * keys array must list those four first; with two extras the result has six entries.
	 */
	private String[] values(String... more) {
		String[] base = { "YOUR_CLIENT_KEY", BaseApplication.device_id, BaseApplication.tokens,
				BaseApplication.member_id };
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}
}

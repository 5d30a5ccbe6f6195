/*
 * Lets the user pick circle members or friends and sends one request with the choice. onCreate
 * always loads the circle card first. listHandler either fills the list from the card's
 * "list_menber" entries (remove or transfer mode) or, in invite mode, records those ids in members
 * and then loads the friend list through the same handler, skipping anyone already in members.
 * onClick sends the checked ids, and doneHandler sets a result code chosen by mode and closes the
 * screen on success.
 */
package com.norterix.net.calreto.operationcircle;

import android.annotation.SuppressLint;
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
 * 圈成员管理：extra groupId（圈 id）。delete 为 "true" 时从圈成员中选人移除，assignment 为 true 时
 * 选一位成员转让管理员，否则从好友中选人邀请入圈。完成后返回：移除/管理员邀请 6，转让 8，成员邀请 17
 */
public class PickContactActivity extends BaseActivity implements View.OnClickListener {

	private String groupId;
	private boolean delete;
	private boolean assignment;
	private ListView listView;
	/**
	 * ids and names are parallel lists; a row's position in the ListView is its index in both,
	 * which onClick relies on.
	 */
	private final ArrayList<String> ids = new ArrayList<String>();
	private final ArrayList<String> names = new ArrayList<String>();
	/** 已在圈内的人，邀请时不再列出 */
	private final ArrayList<String> members = new ArrayList<String>();

	@SuppressLint("HandlerLeak")
	private final Handler listHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Only message 2002 is handled; other message codes, and any state other than "10001",
			// leave the list unfilled.
			if (msg.what != 2002) {
				return;
			}
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			if (!"10001".equals(StringUtil.getValues(res.get("state") + ""))) {
				return;
			}
			// Only the circle card reply carries "list_menber", which is how this one handler
			// tells the two replies apart.
			boolean card = res.containsKey("list_menber");
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res
					.get(card ? "list_menber" : "friend_list");
			for (int i = 0; list != null && i < list.size(); i++) {
				String id = DataUtils.getString(list.get(i), "user_id");
				// In invite mode the card reply only collects member ids, which must be known
				// before the friend reply is filtered.
				if (card && !delete && !assignment) {
					members.add(id);
				} else if (!id.equals(BaseApplication.member_id) && !members.contains(id)) {
					ids.add(id);
					names.add(DataUtils.getString(list.get(i), "nickname"));
				}
			}
			if (card && !delete && !assignment) {
				load(Interfaces.user_friend_list_andriod);
				return;
			}
			// Transfer mode uses single-choice rows to match the single choice mode set in
			// onCreate; the other modes allow several rows to be checked.
			listView.setAdapter(new ArrayAdapter<String>(PickContactActivity.this, assignment
					? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_multiple_choice, names));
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
				// Transfer returns ASSIGNMENT_CODE. Remove, or invite with the "is_admin" extra
				// true, returns CircleCardAdminActivity.RESULT_CODE. A plain invite returns
				// CircleCardActivity.RESULT_CODE.
				setResult(assignment ? CircleCardAdminActivity.ASSIGNMENT_CODE
						: delete || getIntent().getBooleanExtra("is_admin", false) ? CircleCardAdminActivity.RESULT_CODE
								: CircleCardActivity.RESULT_CODE);
				finish();
			} else {
				FDToastUtil.show(PickContactActivity.this, "操作失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_pick_contacts);
		groupId = getIntent().getStringExtra("groupId");
		// The "delete" extra must be a string equal to "true", while "assignment" is read as a
		// boolean extra.
		delete = "true".equals(getIntent().getStringExtra("delete"));
		assignment = getIntent().getBooleanExtra("assignment", false);
		((BaseApplication) getApplication()).setPublicTitle(this, delete ? "移除圈成员" : assignment ? "转让管理员" : "邀请好友");
		listView = (ListView) findViewById(R.id.lv_contacts);
		listView.setChoiceMode(assignment ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		// Every flow starts with the card request; the friend list is requested only from
		// listHandler.
		load(Interfaces.openVsunGroupCard);
	}

	private void load(String url) {
		String[] keys = { "client_key", "device_id", "token", "user_id", "vsun_group_id" };
		NetManagement.getNetManagement(this).getJson(listHandler, keys, values(groupId), url, "");
	}

	@Override
	public void onClick(View v) {
		ArrayList<String> chosen = new ArrayList<String>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		// Only positions below ids.size() are checked, so checked flags for positions with no id
		// are ignored.
		for (int i = 0; i < ids.size(); i++) {
			if (checked.get(i)) {
				chosen.add(ids.get(i));
			}
		}
		if (chosen.isEmpty()) {
			FDToastUtil.show(this, "请选择成员");
			return;
		}
		String[] keys = { "client_key", "device_id", "token", "user_id", "vsun_group_id",
				assignment ? "to_user_id" : "user_ids" };
		NetManagement.getNetManagement(this).getJson(doneHandler, keys, values(groupId, TextUtils.join(",", chosen)),
				delete ? Interfaces.kickVsunGroup : assignment ? Interfaces.transferVsunGroup : Interfaces.addGroupMember, "");
	}

	/**
	 * Returns the four shared credential values followed by the extra values, in the same order as
	 * the keys arrays, so values(groupId) gives five entries.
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

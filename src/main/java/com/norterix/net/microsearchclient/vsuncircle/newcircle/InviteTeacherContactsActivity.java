/*
 * Fetches people from a server endpoint, drops anyone passed in as already chosen, shows the rest
 * as a checkable list and returns the checked people to the caller. onCreate reads the members
 * extra, sets the choice mode and starts the request. listHandler turns the reply into
 * TeacherEntity rows and sets the adapter, and onClick gathers the checked rows and finishes. The
 * five protected hooks supply the title, choice mode, endpoint, reply key and result key, and
 * InviteFriendContactsActivity overrides all of them.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 申请讲座时邀请主持人：列出可邀请的老师（inviteTeacher，医生和圈成员），extra members 中已选的人不再列出；
 * 选一人后以 RESULT_OK 返回 listmap（ArrayList&lt;TeacherEntity&gt;）
 */
public class InviteTeacherContactsActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private ArrayList<TeacherEntity> members;
	private final ArrayList<TeacherEntity> people = new ArrayList<TeacherEntity>();
	/**
	 * people and names stay index-aligned: row i of the adapter shows names[i], and onClick
	 * returns people[i] for it.
	 */
	private final ArrayList<String> names = new ArrayList<String>();

	@SuppressLint("HandlerLeak")
	private final Handler listHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what are ignored.
			if (msg.what != 2002) {
				return;
			}
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			// Any state other than "10001" shows the no-data toast and leaves the list without an
			// adapter.
			if (!"10001".equals(StringUtil.getValues(res.get("state") + ""))) {
				FDToastUtil.show(InviteTeacherContactsActivity.this, "暂无数据");
				return;
			}
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res.get(listKey());
			for (int i = 0; list != null && i < list.size(); i++) {
				TeacherEntity t = new TeacherEntity();
				t.setUser_id(DataUtils.getString(list.get(i), "user_id"));
				t.setNickname(DataUtils.getString(list.get(i), "nickname"));
				t.setHead_portrait_thumb(DataUtils.getString(list.get(i), "head_portrait_thumb"));
				String source = DataUtils.getString(list.get(i), "source");
				// An empty source becomes "2", so such a person matches an already chosen entry
				// whose source is "2".
				t.setSource("".equals(source) ? "2" : source);
				// contains uses TeacherEntity.equals, so a person is hidden when an entry has the
				// same user_id and source.
				if (!members.contains(t)) {
					people.add(t);
					names.add(t.getNickname());
				}
			}
			// A null list still sets an adapter, just with no rows. The row layout follows the
			// choice mode set in onCreate.
			listView.setAdapter(new ArrayAdapter<String>(InviteTeacherContactsActivity.this, listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE
					? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_multiple_choice, names));
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_pick_contacts);
		((BaseApplication) getApplication()).setPublicTitle(this, title());
		members = (ArrayList<TeacherEntity>) getIntent().getSerializableExtra("members");
		// Without the extra, nothing is filtered out.
		if (members == null) {
			members = new ArrayList<TeacherEntity>();
		}
		listView = (ListView) findViewById(R.id.lv_contacts);
		listView.setChoiceMode(choiceMode());
		findViewById(R.id.btn_ok).setOnClickListener(this);
		String[] keys = { "client_key", "device_id", "token", "user_id", "vsun_group_id" };
		// values pairs with keys by position, so the two arrays must keep the same order and
		// length.
		String[] values = { "YOUR_CLIENT_KEY", BaseApplication.device_id, BaseApplication.tokens,
				BaseApplication.member_id, getIntent().getStringExtra("vsun_group_id") };
		NetManagement.getNetManagement(this).getJson(listHandler, keys, values, url(), "");
	}

	@Override
	public void onClick(View v) {
		ArrayList<TeacherEntity> chosen = new ArrayList<TeacherEntity>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < people.size(); i++) {
			if (checked.get(i)) {
				chosen.add(people.get(i));
			}
		}
		if (chosen.isEmpty()) {
			// substring(2) drops the first two characters of the title: "邀请主持人" gives "请选择主持人",
			// and the friend subclass's "邀请讲师" gives "请选择讲师".
			FDToastUtil.show(this, "请选择" + title().substring(2));
			return;
		}
		// The chosen ArrayList goes in as a Serializable extra.
		setResult(RESULT_OK, new Intent().putExtra(resultKey(), chosen));
		finish();
	}

	protected String title() {
		return "邀请主持人";
	}

	protected int choiceMode() {
		return ListView.CHOICE_MODE_SINGLE;
	}

	protected String url() {
		return Interfaces.inviteTeacher;
	}

	protected String listKey() {
		return "list";
	}

	protected String resultKey() {
		return "listmap";
	}
}

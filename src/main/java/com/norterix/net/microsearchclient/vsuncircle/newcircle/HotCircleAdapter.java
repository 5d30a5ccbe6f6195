/*
 * Binds each row of the hot-circle list to a group map and lets the user follow a group from the
 * row's button. bindView inflates or reuses the row, and initVIew stores its child views in shared
 * fields. setData then fills those same fields from the list entry at position, so the two must
 * run in that order for each row. A follow tap sends a request through NetManagement with a
 * Noticehandler. On success the handler marks the entry's is_attention as "1", refreshes the list,
 * records the group locally through GroupChatBiz and sends a second request.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.groupchat.biz.GroupChatBiz;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.Tools;

import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class HotCircleAdapter extends BaseListAdapter<HashMap<String, Object>> {
	private final Context context;
	private HashMap<String, Object> map;
	/**
	 * These view fields point at the row currently being bound and are overwritten on every
	 * bindView call.
	 */
	private ImageView group_head;
	private TextView chating_title;
	private TextView chating_num;
	private TextView btn_hot_attention;
	private HashMap<Integer, Boolean> isSelected;
	private String vsun_group_id = "";

	/**
	 * 构造器
	 */
	public HotCircleAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
		this.context = context;
	}

	/**
	 * 绑定View
	 */
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// A reused row still carries the text, selection and click state set for its earlier
		// position until setData overwrites them.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_hot_circle, parent,
					false);
		}
		initVIew(convertView);
		setData(position);
		return convertView;
	}

	// 设置数据
	private void setData(final int position) {
		// Each value is read as a trimmed string. An is_attention of "0" shows the follow button,
		// and any other value shows it as already followed.
		map = list.get(position);
		String head = DataUtils.getString(map, "head_portrait").toString()
				.trim();
		String att = DataUtils.getString(map, "is_attention").toString().trim();
		String num = DataUtils.getString(map, "current_count").toString()
				.trim();
		String groupname = DataUtils.getString(map, "group_name").toString()
				.trim();
		vsun_group_id = DataUtils.getString(map, "vsun_group_id").toString()
				.trim();
		ImageLoader.getInstance().displayImage(head, group_head);
		if ("0".equals(att)) {
			btn_hot_attention.setClickable(true);
			btn_hot_attention.setSelected(false);
			btn_hot_attention.setText("关注");
			btn_hot_attention.setTag("关注");
		} else {
			btn_hot_attention.setClickable(false);
			btn_hot_attention.setText("已关注");
			btn_hot_attention.setSelected(true);
			btn_hot_attention.setTag("已关注");
		}

		if ("已关注".equals(btn_hot_attention.getTag())) {
			btn_hot_attention.setClickable(false);
			btn_hot_attention.setText("已关注");
			btn_hot_attention.setSelected(true);

		}
		// The listener is attached only while the button is clickable, that is for groups not yet
		// followed. The tap captures position so the request and its reply refer to the same list
		// entry.
		if (btn_hot_attention.isClickable()) {
			btn_hot_attention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setChairNoticeAttention(position, v);
				}
			});
		}

		chating_title.setText(groupname);
		// For example, a current_count of 25 is shown as 25人热聊中.
		chating_num.setText(num + "人热聊中");

	}

	// 初始化View
	private void initVIew(View convertView) {
		chating_title = (TextView) ViewHolder.get(convertView,
				R.id.chating_title);
		chating_num = (TextView) ViewHolder.get(convertView, R.id.chating_num);
		btn_hot_attention = (TextView) ViewHolder.get(convertView,
				R.id.btn_hot_attention);// 热门关注

		btn_hot_attention.setVisibility(View.VISIBLE);
		group_head = (ImageView) ViewHolder.get(convertView, R.id.group_head);

	}

	// 从网络获取数据，设置关注
	@SuppressWarnings("deprecation")
	private void setChairNoticeAttention(int pos, View v) {
		// The group id is reread from the entry at pos rather than taken from the vsun_group_id
		// field, which holds the id of whichever row was bound last.
		map = list.get(pos);
		String vsun_group_id = DataUtils.getString(map, "vsun_group_id")
				.toString().trim();
		// keys and velues are parallel arrays: each key is sent with the value at the same index,
		// so both must keep the same order and length.
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"vsun_group_id" };
		String[] velues = { "YOUR_CLIENT_KEY",
				BaseApplication.device_id, BaseApplication.tokens,
				BaseApplication.member_id, vsun_group_id };
		NetManagement.getNetManagement(context).getJson(
				new Noticehandler(pos, v), keys, velues,
				Interfaces.setAttentionGroup, "");

	}

	/**
	 * Receives the follow reply for one row and keeps that row's list position and button so the
	 * button can be updated directly.
	 */
	class Noticehandler extends Handler {
		int pos;
		TextView v;

		public Noticehandler(int pos, View v) {
			this.pos = pos;
			this.v = (TextView) v;
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 请求成功
			case 2002:
				map = list.get(pos);
				v.setTag("已关注");
				v.setText("已关注");
				v.setClickable(false);
				v.setSelected(true);
				// The entry is changed too, so when notifyDataSetChanged rebinds the row, setData
				// sees is_attention "1" and keeps the followed state.
				map.put("is_attention", "1");
				notifyDataSetChanged();
				GroupChatBiz groupChatBiz = new GroupChatBiz();
				// This local map shadows the adapter's map field. It carries the group's name, jid
				// and id plus the current time in milliseconds as join_time, and leaves the
				// remaining fields empty.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("group_name", list.get(pos).get("group_name"));
				map.put("group_jid", list.get(pos).get("group_jid"));
				map.put("vsun_group_id", list.get(pos).get("vsun_group_id"));
				map.put("join_time", System.currentTimeMillis() + "");
				map.put("head_portrait_thumb", "");
				map.put("is_admin", "");
				map.put("user_count", "");
				map.put("user_id", "");
				groupChatBiz.singleJoinGroup(map);
				// A second request is sent with the fixed values "7" and "1", and its reply goes
				// to recordhandler.
				getRecord();
				break;

			// 网络异常
			case 2003:
				Tools.showInfo(context, "关注失败，请重试！");
				break;
			default:
				break;
			}
		};
	}

	// 从网络获取数据，积分记录信息
	private void getRecord() {
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"integral_description_id", "revenue_type" };
		String[] velues = { "YOUR_CLIENT_KEY",
				BaseApplication.device_id, BaseApplication.tokens,
				BaseApplication.member_id, "7", "1" };
		NetManagement.getNetManagement(context).getJson(recordhandler, keys,
				velues, Interfaces.RECORD_INTEGRAL, "");
	}

	Handler recordhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

		};
	};

}

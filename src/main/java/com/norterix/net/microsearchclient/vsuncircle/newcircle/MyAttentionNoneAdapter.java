/*
 * Binds group maps to item_my_none_gridview cells and lets the user follow a group from its cell.
 * setData fills the cell and wires the follow button. A click stores the group id in a shared
 * field and sends a setAttentionGroup request through NetManagement, with a new Noticehandler as
 * the reply target. On reply 2002 that handler marks the row's map as followed; on 2003 it shows a
 * retry message. Because the follow state lives in each map's att_state entry, every rebind
 * restores the button from the data rather than from the recycled view.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.Tools;
import com.norterix.net.microsearchclient.view.RoundImageView;

import java.util.HashMap;
import java.util.List;

public class MyAttentionNoneAdapter extends BaseListAdapter<HashMap<String, Object>> {
	private RoundImageView head;
	private TextView name_group;
	private TextView group_state;
	private TextView group_att;
	private HashMap<String, Object> map;
	private String vsun_group_id;
	private CharSequence att_text;
	Context context;
	public MyAttentionNoneAdapter(Context context,List<HashMap<String, Object>> list) {
		super(context, list);
		this.context=context;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_none_gridview, parent,false);
		}
		initVIew(convertView);
		// Captures the button label from the first inflated layout, before any binding changes it.
		// Unfollowed cells are later reset to this text after a recycled view showed the followed
		// label.
		if (att_text == null) {
			att_text = group_att.getText();
		}
		setData(position);
		return convertView;
	}

	private void setData(final int position) {
		map = list.get(position);
		ImageLoader.getInstance().displayImage(map.get("head_portrait").toString(), head);
		name_group.setText(map.get("group_name").toString());
		String hot_flag = map.get("is_ongoing").toString();
		String current_count = map.get("current_count").toString();
		// An is_ongoing of "0" shows current_count followed by the chatting text, and "1" shows
		// the speaking text. Any other value leaves the text of the recycled view.
		if ("0".equals(hot_flag)) {
			group_state.setText(current_count + "人热聊中");
		} else if ("1".equals(hot_flag)) {
			group_state.setText("正在演讲中");
		}
		group_att.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is read at click time from the list at the bound position and stored in
				// vsun_group_id, which sendAttData reads next. position is final so the listener
				// can capture it.
				vsun_group_id = list.get(position).get("vsun_group_id").toString();
				sendAttData(position,v);
			}
		});
		// Calling equals on the literal gives false when att_state is absent. A fresh map
		// therefore shows the layout label, clickable and unselected.
		boolean followed = "已关注".equals(map.get("att_state"));
		group_att.setTag(followed ? "已关注" : null);
		group_att.setText(followed ? "已关注" : att_text);
		group_att.setClickable(!followed);
		group_att.setSelected(followed);
	}

	private void initVIew(View convertView) {
		head = (RoundImageView) ViewHolder.get(convertView, R.id.head);
		name_group = (TextView) ViewHolder.get(convertView, R.id.name_group);
		group_state = (TextView) ViewHolder.get(convertView, R.id.group_state);
		group_att = (TextView) ViewHolder.get(convertView, R.id.group_att);
	}
	private void sendAttData(int pos,View v) {
		String[] keys = { "client_key", "device_id","token","user_id", "vsun_group_id"};
		// Keys and values are paired by index, so the two arrays must keep the same length and
		// order.
		String[] velues = { "YOUR_CLIENT_KEY", BaseApplication.device_id,BaseApplication.tokens,BaseApplication.member_id, vsun_group_id};
		NetManagement.getNetManagement(context).getJson(new Noticehandler(pos,v), keys, velues,
				Interfaces.setAttentionGroup, null);
	}

	/**
	 * The handler keeps the tapped view and switches that view to the followed state on reply
	 * 2002. That view may be recycled to another row by then, and notifyDataSetChanged rebinds
	 * rows from the follow state kept in each row's map.
	 */
	class  Noticehandler extends Handler{
		int pos; 
		TextView v;
		public Noticehandler(int pos,View v) {
			super();
			this.pos=pos;
			this.v=(TextView)v;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Reply codes other than 2002 and 2003 are ignored.
			switch (msg.what) {
			case 2002:
				list.get(pos).put("att_state", "已关注");
				v.setTag("已关注");
				v.setText("已关注");
				v.setClickable(false);
				v.setSelected(true);
				notifyDataSetChanged();
				break;
			case 2003:
				Tools.showInfo(context,"关注失败，请重试！");
				break;
			}
		}
	}
}

/*
 * Binds maps describing messages from contacts into rows with a name, a display time, a content
 * preview, a head image and a red dot. bindView inflates a row only when none is recycled.
 * initVIew resolves the child views into instance fields, then setData fills them for the
 * position, so the fields refer to the row being bound. The preview text depends on msg_type, and
 * the dot depends on state.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

public class WhoFindMeAdapter extends BaseListAdapter<HashMap<String, Object>> {
	private TextView nick_name, time_tv, content, tv_red;
	private ImageView head_iv;

	public WhoFindMeAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.who_find_me_item, parent, false);
		}
		initVIew(convertView);
		setData(position);
		return convertView;
	}

	private void initVIew(View convertView) {
		nick_name = ViewHolder.get(convertView, R.id.nick_name);
		time_tv = ViewHolder.get(convertView, R.id.time_tv);
		content = ViewHolder.get(convertView, R.id.content);
		tv_red = ViewHolder.get(convertView, R.id.tv_red);
		head_iv = ViewHolder.get(convertView, R.id.head_iv);
	}

	private void setData(int position) {
		nick_name.setText(DataUtils.getString(list.get(position), "name"));// 昵称
		String time = DataUtils.getString(list.get(position), "publish_date");
		// publish_date must be a numeric string; otherwise Long.parseLong throws
		// NumberFormatException, and nothing here catches it. TimeUtil turns the long into the
		// shown text.
		long add_time = Long.parseLong(time);
		String chatTime = TimeUtil.getShowTime(add_time);
		time_tv.setText(chatTime);

		String contentString = DataUtils.getString(list.get(position), "content");
		String msg_type = DataUtils.getString(list.get(position), "msg_type");// 消息类型
		// Type 1 shows the message text, and types 2 and 3 show fixed placeholders. Any other type
		// leaves the content view as it was, which on a recycled row is the previous preview.
		if ("1".equals(msg_type)) {	
			content.setText(contentString);
		} else if ("2".equals(msg_type)) {
			content.setText("[图片]");
		} else if ("3".equals(msg_type)) {
			content.setText("[语音]");
		}
		nick_name.setText(DataUtils.getString(list.get(position), "name"));
		// 获取中间头像 来显示头像
		String pic = DataUtils.getString(list.get(position), "friend_head");
		// The marker value group_head selects the group-chat drawable. Any other non-empty value
		// is loaded as an image URI, and an empty value falls back to a local default picture.
		if ("group_head".equals(pic)) {
			head_iv.setImageResource(R.drawable.vsun_group_chat);
		} else {
			if (!"".equals(pic)) {
				ImageLoader.getInstance().displayImage(pic, head_iv);
			} else {
				head_iv.setImageResource(R.drawable.center_top_pic);
			}
		}
		// 获取是否有红点展示，没有展示，有才展示
		String isRed = DataUtils.getString(list.get(position), "state").toString().trim();
		// Only state "3" shows the dot. Visibility is set in both branches so a recycled row never
		// keeps a dot from another message.
		if ("3".equals(isRed)) {
			tv_red.setVisibility(View.VISIBLE);
		} else {
			tv_red.setVisibility(View.GONE);
		}

	}
}

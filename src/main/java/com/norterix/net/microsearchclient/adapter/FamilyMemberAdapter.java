/*
 * Fills each row of a family-member list from one map per member: a display name, a birth date and
 * a head image. bindView inflates a row only when no recycled view is passed in. initView then
 * looks up the row's views into adapter fields, and setData reads the member's strings and writes
 * them into those same fields. The two calls must therefore run in that order for every row. One
 * FDImageLoader, configured in the constructor, loads remote portraits.
 */
package com.norterix.net.microsearchclient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class FamilyMemberAdapter extends BaseListAdapter<HashMap<String, Object>> {
	private TextView tv_nick_name, tv_birthday;
	private ImageView iv_head;
	private String appellation, name, birthday, head_portrait;

	/**
	 * Shared loader for portrait URLs; the constructor sets its SD-card cache subfolder and turns
	 * on bitmap display before any row is bound.
	 */
	private final FDImageLoader fdImageLoader = FDImageLoader.getInstance(mContext);

	public FamilyMemberAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setBitmapShow(true);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.family_member_list_item, parent, false);
		}

		initView(convertView);
		setData(position);
		return convertView;
	}

	private void initView(View convertView) {
		tv_nick_name = (TextView) ViewHolder.get(convertView, R.id.tv_nick_name);
		tv_birthday = (TextView) ViewHolder.get(convertView, R.id.tv_birthday);
		iv_head = (ImageView) ViewHolder.get(convertView, R.id.iv_head);
	}

	@SuppressLint("SimpleDateFormat")
	private void setData(int position) {
		// Each value is read through DataUtils.getString and trimmed, so surrounding spaces never
		// reach the views.
		appellation = DataUtils.getString(list.get(position), "appellation").toString().trim();
		name = DataUtils.getString(list.get(position), "name").toString().trim();
		birthday = DataUtils.getString(list.get(position), "birthday").toString().trim();
		head_portrait = DataUtils.getString(list.get(position), "head_portrait").toString().trim();

		// The appellation wins when present; an empty one falls back to the member's name.
		if (appellation == null || "".equals(appellation)) {
			tv_nick_name.setText(name);
		} else {
			tv_nick_name.setText(appellation);
		}
		SimpleDateFormat sdf = null;
		// Only a non-empty birthday is written. For example, "86400" becomes 86400000 ms and is
		// shown as yyyy-MM-dd in the device's default time zone. A non-numeric value makes
		// parseLong throw NumberFormatException.
		if (birthday != null && !"".equals(birthday)) {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			// birthday is given in seconds
			tv_birthday.setText(sdf.format(Long.parseLong(birthday) * 1000L));
		}
		// Without a portrait URL the row shows the bundled placeholder; otherwise the loader
		// fetches the image into iv_head.
		if (head_portrait == null || "".equals(head_portrait)) {
			iv_head.setImageResource(R.drawable.center_top_pic);
		} else {
			fdImageLoader.displayImage(head_portrait, iv_head);
		}
	}
}

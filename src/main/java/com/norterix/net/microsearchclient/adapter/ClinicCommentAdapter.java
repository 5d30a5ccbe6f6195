/*
 * Binds clinic comment rows from a list of ClinicComBean into the item_clinic_comment layout. For
 * each row, bindView inflates a view only when none is recycled. initView then looks up the seven
 * child views into instance fields, and setData reads the bean at that position and writes the
 * avatar, nickname, content, formatted time and three rating scores into those views. Because
 * setData writes through the fields that initView fills, the two must run in that order for every
 * row.
 */
package com.norterix.net.microsearchclient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.clinic.bean.ClinicComBean;
import com.norterix.net.microsearchclient.util.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ClinicCommentAdapter extends BaseListAdapter<ClinicComBean> {

	/**
	 * Per-row values and views are instance fields rather than locals, so they hold whatever the
	 * last bound row left until the next bindView overwrites them.
	 */
	String head_portrait;
	String nickname;
	String comment_content;
	String comment_time;
	int courtesy_level;
	int technology_level;
	int quality_level;
	String clinic_id;
	String clinic_comment_id;
	String user_id;
	ImageView pic;
	TextView tv_name;
	TextView tv_server;
	TextView tv_technology;
	TextView tv_answer;
	TextView tv_content;
	TextView tv_time;

	ImageUtils imageUtils;

	public ClinicCommentAdapter(Context context, List<ClinicComBean> list) {
		super(context, list);
		imageUtils = new ImageUtils(context);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_clinic_comment,
					parent, false);
		}
		initView(convertView);
		setData(position);
		return convertView;
	}

	/**
	 * Any exception in here, such as Long.parseLong rejecting a non-numeric comment_time, is
	 * printed and stops the remaining steps, so every view after the failing step keeps its
	 * earlier content.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setData(int position) {
		try {
			head_portrait = list.get(position).getHead_portrait();
			nickname = list.get(position).getNickname();
			comment_content = list.get(position).getComment_content();
			comment_time = list.get(position).getComment_time();
			courtesy_level = list.get(position).getCourtesy_level();
			technology_level = list.get(position).getTechnology_level();
			quality_level = list.get(position).getQuality_level();
			imageUtils.displayImage(head_portrait, pic);
			// An empty nickname, content or time clears the text view, so a recycled row does not
			// keep the previous row's text.
			if (!TextUtils.isEmpty(nickname)) {
				tv_name.setText(nickname);
			} else {
				tv_name.setText("");
			}
			if (!TextUtils.isEmpty(comment_content)) {
				tv_content.setText(comment_content);
			} else {
				tv_content.setText("");
			}
			if (!TextUtils.isEmpty(comment_time)) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd  HH:mm:ss");
				// comment_time holds seconds; appending "000" makes milliseconds, so "1500000000"
				// becomes 1500000000000. The pattern uses HH, a 24-hour clock.
				String time = sdf.format(new Date(Long.parseLong(comment_time
						+ "000")));
				tv_time.setText(time);
			} else {
				tv_time.setText("");
			}
			// Each score is shown after a fixed label and followed by a points unit, so a
			// courtesy_level of 4 shows as the courtesy label, then 4, then that unit.
			tv_server.setText("服务礼貌: " + courtesy_level + "分");
			tv_technology.setText("技术水平: " + technology_level + "分");
			tv_answer.setText("解答质量: " + quality_level + "分");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView(View convertView) {
		pic = ViewHolder.get(convertView, R.id.pic);
		tv_name = ViewHolder.get(convertView, R.id.tv_name);
		tv_server = ViewHolder.get(convertView, R.id.tv_server);
		tv_technology = ViewHolder.get(convertView, R.id.tv_technology);
		tv_answer = ViewHolder.get(convertView, R.id.tv_answer);
		tv_content = ViewHolder.get(convertView, R.id.tv_content);
		tv_time = ViewHolder.get(convertView, R.id.tv_time);
	}
}

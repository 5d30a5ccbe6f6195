/*
 * Turns each comment map in the list into a row showing avatar, user name, text, date and star
 * rating. bindView inflates a row only when none is recycled. initView then resolves that row's
 * child views into the shared fields, and setDate fills them from the map at the same position.
 * The two must run in that order on the same convertView.
 */
package com.norterix.net.microsearchclient.finddrugstore;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.view.MyCircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/***
 * 用户评论适配器
 * 
 */
public class CommentAdapter extends
		BaseListAdapter<HashMap<String, Object>> {

	/**
	 * These view fields point at whichever row was bound last. They are reassigned on every
	 * bindView call and hold no per-row state between calls.
	 */
	private MyCircleImageView civ_user_comment_image;
	private TextView tv_user_comment_name;
	private RatingBar rb_comment;
	private TextView tv_user_comment_content;
	private TextView tv_comment_date;
	private ImageLoader mImageLoader = null;

	public CommentAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_drug_store_comment, parent, false);
		}
		initView(convertView);
		setDate(position);
		return convertView;
	}

	// 对数据进行设置
	private void setDate(int position) {
		// 设置头像
		mImageLoader.displayImage(
				DataUtils.getString(list.get(position),
						"head_portrait_thumb"), civ_user_comment_image);
		// 设置用户名字
		tv_user_comment_name.setText(DataUtils.getString(list.get(position),
				"add_user_name"));
		// 设置评论内容
		tv_user_comment_content.setText(DataUtils.getString(list.get(position),
				"appraisal_content"));
		// 设置评论日期（秒转毫秒）
		String time = DataUtils.getString(list.get(position), "add_time");
		// A value that is empty or not a whole number makes Long.parseLong throw
		// NumberFormatException, which fails the whole bind. Example: 60 seconds becomes 60000
		// milliseconds after the multiply below.
		long time1 = Long.parseLong(time);

		time1 *= 1000L;
		// SimpleDateFormat uses the device's default time zone, so the same add_time can show
		// different clock times on different devices. A new formatter is built for every row.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		tv_comment_date.setText(sdr.format(new Date(time1)));

		String appraisal_scale = DataUtils.getString(list.get(position),
				"appraisal_scale");
		// isDigitsOnly rejects decimals such as "3.5", leaving the rating bar with whatever a
		// reused row last showed.
		if(!TextUtils.isEmpty(appraisal_scale) && TextUtils.isDigitsOnly(appraisal_scale)){
			// 设置评论星级
			Float rat_num = Float.parseFloat(appraisal_scale);
			// A scale of "4" becomes 4.0f and fills four stars.
			rb_comment.setRating(rat_num);
		}
		
	}

	/**
	 * Looks up the five child views of one row and stores them in the fields. It must be called
	 * before setDate for the same convertView.
	 */
	private void initView(View convertView) {
		// 设置头像
		civ_user_comment_image = (MyCircleImageView) com.norterix.net.microsearchclient.adapterbase.ViewHolder.get(convertView,
				R.id.civ_user_comment_image);
		// 设置用户名字
		tv_user_comment_name = (TextView) com.norterix.net.microsearchclient.adapterbase.ViewHolder.get(convertView,
				R.id.tv_user_comment_name);
		// 设置评论星级
		rb_comment = (RatingBar) com.norterix.net.microsearchclient.adapterbase.ViewHolder.get(convertView,
				R.id.rb_comment);
		// 设置评论内容
		tv_user_comment_content = (TextView) com.norterix.net.microsearchclient.adapterbase.ViewHolder.get(
				convertView, R.id.tv_user_comment_content);
		// 设置评论日期
		tv_comment_date = (TextView) com.norterix.net.microsearchclient.adapterbase.ViewHolder.get(convertView,
				R.id.tv_comment_date);
	}

}

/*
 * Shows the reply entries of a detail screen as reply_list_item rows, backed by an ArrayAdapter of
 * ReplyDetail. getView reuses or inflates the row and picks a hospital or doctor identity from
 * isAdvice. It then fills in the reply text and time, and decides on the unread marker from the
 * adapter-wide type and the item's isRead.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.model.ReplyDetail;

import java.util.ArrayList;

/**
 * 详情里面回复列表的adapter
 * 
 */
public class DetailReplyListAdapter extends ArrayAdapter<ReplyDetail> {
	private ArrayList<ReplyDetail> mData = null;
	private FDImageLoader fdImageLoader = null;
	/**
	 * When type is "1" the unread marker is hidden on all rows; any other value lets each row's
	 * isRead decide.
	 */
	private final String type;

	public DetailReplyListAdapter(Context context, int textViewResourceId,
			ArrayList<ReplyDetail> objects, FDImageLoader fdImageLoader,
			String _type) {
		super(context, textViewResourceId, objects);
		mData = objects;
		this.fdImageLoader = fdImageLoader;
		type=_type;
		System.out.println(mData);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup root) {
		View view = null;
		ReplyDetail item = getItem(pos);
		if (item != null) {
			if (convertView != null) {
				view = convertView;
			} else {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.reply_list_item, null);
			}
			ImageView logo = (ImageView) view.findViewById(R.id.ans_iv);
			TextView hospitalName = (TextView) view.findViewById(R.id.hos_name);
			TextView answerContent = (TextView) view.findViewById(R.id.doc_ans);
			TextView answerTime = (TextView) view
					.findViewById(R.id.reply_time);
			TextView tv_red_num=(TextView) view.findViewById(R.id.tv_red_num);
			if (fdImageLoader != null) {
				// An isAdvice of "0" shows the hospital's logo and name; any other value shows the
				// doctor's head and name. Neither is set when no loader was passed in.
				if ("0".equals(item.isAdvice)) {
					fdImageLoader.displayImage(item.logo, logo);
					hospitalName.setText(item.hospitalName);
				} else {
					fdImageLoader.displayImage(item.doctorHead, logo);
					hospitalName.setText(item.doctorName);
				}

			}
			answerContent.setText(item.replyContent);
			answerTime.setText(item.time);
			String red_numString=item.isRead.toString().trim();
			if ("1".equals(type)) {
				tv_red_num.setVisibility(View.GONE);
			}else {
				// An isRead of "0" means unread and shows the marker; the value is trimmed first,
				// so " 0 " also counts.
				if ("0".equals(red_numString)) {
					tv_red_num.setVisibility(View.VISIBLE);
				}else {
					tv_red_num.setVisibility(View.GONE);
				}	
			}
			
			// The row view carries its ReplyDetail as its tag.
			view.setTag(item);
		}
		return view;
	}
}

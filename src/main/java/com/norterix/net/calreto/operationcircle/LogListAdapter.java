/*
 * Binds chat message entities to rows of item_chat_history, showing the sender's name and head
 * image, the message text and its send time, and can clear all rows at once.
 */
package com.norterix.net.calreto.operationcircle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.groupchat.entity.GroupMassegeEntity;
import com.norterix.net.microsearchclient.view.MyCircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LogListAdapter extends BaseListAdapter<GroupMassegeEntity>
{
	/**
	 * These row view fields are shared and looked up again on every bindView, so initView must run
	 * before setData.
	 */
	private MyCircleImageView civ_user_head;
	private TextView tv_user_name;
	private TextView tv_history_time;
	private TextView tv_user_history;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	public LogListAdapter(Context context, List<GroupMassegeEntity> list)
	{
		super(context, list);
	}
	
	@Override
	public View bindView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_chat_history, parent,false);
		}

		initView(convertView);

		setData(position);

		return convertView;
	}

	private void setData(int position)
	{
		String message = list.get(position).getMessage();
		tv_user_history.setText(message);
		
		// The formatter uses the device's default time zone.
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// add_time must be a string of epoch milliseconds; a non-numeric value makes
		// Long.parseLong throw NumberFormatException.
		Date date  = new Date(Long.parseLong(list.get(position).getAdd_time())); 
	    String time =  dateFormater.format(date);
		tv_history_time.setText(time);
		tv_user_name.setText(list.get(position).getSender_name());
		mImageLoader.displayImage(list.get(position).getSender_head(), civ_user_head);
		
	}

	private void initView(View convertView)
	{
		civ_user_head = (MyCircleImageView) convertView.findViewById(R.id.civ_user_head);
		tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
		tv_history_time = (TextView) convertView.findViewById(R.id.tv_history_time);
		tv_user_history = (TextView) convertView.findViewById(R.id.tv_user_history);
	}
	/**
	 * 删除全部
	 */
	public void removeAll()
	{
		try
		{
			// A null or empty list is left alone; otherwise the list is cleared and the view is
			// told to redraw, and any exception is silently dropped.
			if(list == null || list.size() == 0)
			{
			}
			else if(list != null && list.size() > 0)
			{
				list.clear();
				this.notifyDataSetChanged();
			}
		} catch (Exception e)
		{
			
		}
	}
}

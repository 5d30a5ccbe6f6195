/*
 * Binds interaction records for the friend screen, each showing the reviewer's name, review id,
 * reviewer user id, time and content. A record whose trimmed content equals the marker "approve"
 * is shown as a like: the like icon is visible and the content text is hidden. Any other content
 * is shown as a text reply. bindView inflates or reuses the row, initVIew looks up its views into
 * fields, and setData fills them from the map at that position.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;

import java.util.HashMap;
import java.util.List;

/** 
 * @TODO:好友界面的回复互动adapter
 */
public class ApproveAdapter extends BaseListAdapter<HashMap<String, Object>>{

	/**
	 * Views of the row being bound. They are reassigned on every bindView.
	 */
	private ImageView img_like_icon;
	private TextView review_item_nickname_txt;
	private TextView textView1;
	private TextView review_doc_id;
	private TextView review_id_txt;
	private TextView review_item_content_txt;
	private TextView review_time_txt;
	
	/**
	 * Trimmed values of the current row, set in setData just before use.
	 */
	private String nickname;
	private String review_time;
	private String review_content;
	private String review_user_id;
	private String review_id;
	private String content_id;
	
	/**
	 * Compared case-sensitively with the trimmed review content.
	 */
	private final String APPROVE = "approve";  //点赞
	public ApproveAdapter(Context context,
	                      List<HashMap<String, Object>> list) {
		super(context, list);
	}
	
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_item_review_msg,parent,false);
		}
		initVIew(convertView);
		setData(position);
		return convertView;
	};
	
	private void initVIew(View convertView) {
		img_like_icon = ViewHolder.get(convertView, R.id.img_like_icon);
		review_item_nickname_txt = ViewHolder.get(convertView, R.id.review_item_nickname_txt);
		textView1 = ViewHolder.get(convertView, R.id.textView1);
		review_doc_id = ViewHolder.get(convertView, R.id.review_doc_id);
		review_id_txt = ViewHolder.get(convertView, R.id.review_id_txt);
		review_item_content_txt = ViewHolder.get(convertView,R.id.review_item_content_txt);
		review_time_txt = ViewHolder.get(convertView,R.id.review_time_txt);
	}
	
	private void setData(int position) {
		nickname = DataUtils.getString(list.get(position), "review_user_name").toString().trim();
		review_time = DataUtils.getString(list.get(position), "review_time").toString().trim();
		review_content = DataUtils.getString(list.get(position), "review_content").toString().trim();
		review_user_id = DataUtils.getString(list.get(position), "review_user_id").toString().trim();
		review_id = DataUtils.getString(list.get(position), "review_id").toString().trim();
		review_item_nickname_txt.setText(nickname);
		review_id_txt.setText(review_id);
		review_item_content_txt.setText(review_content);
		review_time_txt.setText(review_time);
		review_doc_id.setText(review_user_id);
		// Both branches set visibility on all four views, so a reused row never keeps the other
		// layout's state. For example, content "approve" hides textView1 and the content text,
		// while "nice" shows them and hides the icon.
		if(review_content.equals(APPROVE)){
			review_item_nickname_txt.setVisibility(View.VISIBLE);
			img_like_icon.setVisibility(View.VISIBLE);
			textView1.setVisibility(View.GONE);
			review_item_content_txt.setVisibility(View.GONE);
		}else{
			review_item_nickname_txt.setVisibility(View.VISIBLE);
			img_like_icon.setVisibility(View.GONE);
			textView1.setVisibility(View.VISIBLE);
			review_item_content_txt.setVisibility(View.VISIBLE);
		}
	}
}

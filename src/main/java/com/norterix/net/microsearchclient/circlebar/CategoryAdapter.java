/*
 * Binds Category items to text cells in a grid. The item whose is_check flag is set gets a
 * highlight text color and a red background, and the rest get the default color and background.
 * Each bindView call first looks up the cell's TextView through ViewHolder and stores it in tv,
 * and setData and the styling then use that field.
 */
package com.norterix.net.microsearchclient.circlebar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;

import java.util.List;

public class CategoryAdapter extends BaseListAdapter<Category> {
	
	public CategoryAdapter(Context context, List<Category> list) {
		super(context, list);
	}

	/**
	 * Refers only to the cell being bound at that moment; it is replaced on every bindView call.
	 */
	public TextView tv;

	
	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.item_category, parent, false);
		}

		initView(convertView);
		setData(position);
		if(list.get(position).is_check){
			tv.setTextColor(mContext.getResources().getColor(R.color.text_cate_color));
			tv.setBackgroundResource(R.drawable.red_rectangle_bg);
		}else{
			tv.setTextColor(mContext.getResources().getColor(R.color.public_text_color));
			tv.setBackgroundResource(R.drawable.text_rectangle_bg);
		}
		return convertView;
	}
	
	private void setData(int position){
		String catename = list.get(position).getCate_name();
		// An empty or null name leaves whatever text a reused cell had before.
		if(!TextUtils.isEmpty(catename)){
			tv.setText(catename);
		}
	}
	

	private void initView(View convertView) {
		tv = (TextView)ViewHolder.get(convertView, R.id.textView1);
	}

}

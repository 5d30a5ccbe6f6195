/*
 * Fills grid cells of sub-departments with an icon and a name from each map's "sub_icon" and
 * "sub_name" entries, using a layout chosen by the caller. One position can be highlighted with
 * the public_clik_bg colour while every other cell is white.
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
import com.norterix.net.microsearchclient.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 问答子科室列表适配器
 */
public class QuestionGridViewAdapter extends BaseListAdapter<HashMap<String, Object>> {
	
	/**
	 * The layout resource passed in must contain views with the ids item, img_subject and line0_1.
	 */
	private final int mLayout;
	List<HashMap<String,Object>> headlist=new ArrayList<HashMap<String,Object>>();
	private TextView btn_item;
	private  ImageView gv_subject;
	ImageUtils imageUtils;
	/**
	 * -1 matches no position, so no cell is highlighted until setSelectedPosition is called.
	 */
	int selectedPosition=-1;
	private View lien_01;

	public QuestionGridViewAdapter(Context context,List<HashMap<String, Object>> list,int mlayout) {
		super(context,list);		
		this.headlist=list;	
		this.mLayout=mlayout;
		imageUtils = new ImageUtils(context);
	}

	/**
	 * Only stores the index; the highlight appears when cells are bound again, for example after
	 * the adapter is told its data changed.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	
	/**
	 * Inflates the caller's layout only when no view is recycled, looks up the widgets, fills
	 * them, then sets the background. Both background branches run so that a recycled cell loses
	 * an old highlight.
	 */
	@Override
	public View bindView(final int position,
			View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = mInflater.inflate(mLayout, parent,
					false);
		}
		initVIew(convertView);	
		setData(position);
		if (selectedPosition == position) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.public_clik_bg));
		}else{	
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	private void initVIew(View convertView) {
		btn_item=ViewHolder.get(convertView, R.id.item);
		gv_subject=ViewHolder.get(convertView, R.id.img_subject);
		lien_01=ViewHolder.get(convertView, R.id.line0_1);
	}

	private void setData(int position) {
		// Reads from headlist, which is the list passed to the constructor; a missing sub_icon key
		// is read null-safely, like sub_name.
		String subIcon = DataUtils.getString(headlist.get(position),"sub_icon");
		imageUtils.displayImage(subIcon, gv_subject);
		// The name comes from the base class list, while the icon comes from headlist.
		btn_item.setText(DataUtils.getString(list.get(position),"sub_name"));
	}

}

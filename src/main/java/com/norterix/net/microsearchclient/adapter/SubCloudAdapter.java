/*
 * Shows each CloudBean's disease name in a row, painting the row at selectedPosition white and all
 * other rows in the sub-list color.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.cloudmedicine.CloudBean;

import java.util.List;

/**
 * 医疗云子列表：病种名称，选中的一行高亮
 */
public class SubCloudAdapter extends BaseListAdapter<CloudBean> {

	/**
	 * -1 matches no position, so no row is highlighted until a position is set.
	 */
	int selectedPosition = -1;// 选中的位置

	public SubCloudAdapter(Context context, List<CloudBean> list) {
		super(context, list);
	}

	/**
	 * This does not refresh the list, so the caller must call notifyDataSetChanged for the new
	 * highlight to show.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_cloud_sub, parent, false);
		}
		TextView tv_disease = ViewHolder.get(convertView, R.id.tv_disease);
		tv_disease.setText(list.get(position).getDisease_name());
		// The background is set on every bind because a recycled row would otherwise keep the
		// color of the row it showed before.
		convertView.setBackgroundColor(mContext.getResources().getColor(
				selectedPosition == position ? R.color.white : R.color.cloud_color_sub));
		return convertView;
	}
}

/*
 * Shows a list of cloud categories, each with a name and an icon, and highlights one selected row.
 * bindView looks up the row's views and fills them from the CloudBean at that position. It then
 * chooses the background by comparing the position with selectedPosition, and hides the divider on
 * the first row.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.cloudmedicine.CloudBean;
import com.norterix.net.microsearchclient.util.ImageUtils;

import java.util.List;

public class ParentCloudAdapter extends BaseListAdapter<CloudBean> {
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
	 */
	int selectedPosition;// 选中的位置

	private TextView tv_cloud;// 描述内容
	private ImageView iv_cloud;// 医疗云图片

	private String type_code;// 分类编码
	private String icon;// 医疗云图片url
	private String icon_name;// 医疗云名字
	private View line;
	ImageUtils imageUtils = new ImageUtils(mContext);

	public ParentCloudAdapter(Context ctx, List<CloudBean> list) {
		super(ctx, list);
	}

	/**
	 * Only stores the index; the highlight moves when rows are next bound, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_cloud_parent, parent,false);
		}
		initView(convertView);
		setData(position);
		//选中医疗云变背景颜色展示
		if (selectedPosition == position) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.bottom_button_text_green));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.cloud_color));
		}
		//line线的显隐
		if(position==0){
			// Row 0 has no divider above it; every other row shows one.
			line.setVisibility(View.GONE);
		}else {
			line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private void setData(int position) {
		icon = list.get(position).getIcon();
		icon_name = list.get(position).getIcon_name();
		type_code = list.get(position).getType_code();

		// A null or empty name shows as an empty string, so a reused row does not keep an old
		// name.
		tv_cloud.setText(TextUtils.isEmpty(icon_name) == true ? "" : icon_name);
		//图片
		try{
			// Load errors are caught and printed, so one bad icon does not stop the bind.
			imageUtils.displayImage(icon,iv_cloud);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void initView(View convertView) {
		line = ViewHolder.get(convertView, R.id.line0_1);
		
		tv_cloud = ViewHolder.get(convertView, R.id.tv_cloud);
		iv_cloud = ViewHolder.get(convertView, R.id.iv_cloud);

	}
}

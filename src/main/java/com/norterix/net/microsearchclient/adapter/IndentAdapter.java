/*
 * Binds order rows with a project image, title, serial number and current price. An action button
 * changes with the qn field. If qn is empty, the button reads as a disabled pay label. If qn is
 * present, the button is enabled and opens ProjectReview for the row's ci_id. getCiId lets callers
 * read a row's ci_id directly.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.hospital.project.ProjectReview;

import java.util.HashMap;
import java.util.List;

public class IndentAdapter extends BaseListAdapter<HashMap<String, Object>> {
	public IndentAdapter(Context c, List<HashMap<String, Object>> arrayList) {
		super(c, arrayList);
	}

	private ImageView core_top_img;
	/**
	 * These view fields are shared by all rows and re-resolved by initView on each bind before
	 * setData uses them.
	 */
	private TextView tv_project_name, tv_project_num, price_now,btn_evaluate_project;

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_indent_item,
					parent, false);
		}

		initView(convertView);
		setData(position);

		return convertView;
	}

	private void initView(View convView) {
		core_top_img = ViewHolder.get(convView, R.id.core_top_img);
		tv_project_name = ViewHolder.get(convView, R.id.tv_project_name);
		tv_project_num = ViewHolder.get(convView, R.id.tv_project_num);
		price_now = ViewHolder.get(convView, R.id.price_now);
		btn_evaluate_project = ViewHolder.get(convView, R.id.btn_evaluate_project);

	}
	/**
	 * Logs the whole row map under the "yu" tag, then returns its trimmed ci_id.
	 */
	public String getCiId(int position){
		Log.d("yu", "pp"+list.get(position).toString());
		return  DataUtils.getString(list.get(position), "ci_id").toString().trim();
	}
	private void setData(int position) {
		// qn为空时显示支付订单，否则可添加评论
		String qn=DataUtils.getString(list.get(position), "qn").toString().trim();
		if(qn==null||"".equals(qn)){
			btn_evaluate_project.setText("支付订单");
			// A disabled view does not deliver clicks, so any listener left from a recycled row is
			// not triggered.
			btn_evaluate_project.setEnabled(false);
			
		}else{
			btn_evaluate_project.setEnabled(true);
			// The listener captures ci_id at bind time, so a later change to the row map does not
			// affect the review target.
			btn_evaluate_project.setOnClickListener(new IndentOnClickListener(position, mContext,DataUtils.getString(list.get(position), "ci_id").toString().trim()));
			btn_evaluate_project.setText("添加评论");
		}
		
		
		// The upmp_sn value is what appears in the tv_project_num view.
		String hospitalNum = DataUtils.getString(list.get(position), "upmp_sn")
				.toString().trim();
		String title = DataUtils.getString(list.get(position), "title")
				.toString().trim();
		String ad_pic_s = DataUtils.getString(list.get(position), "ad_pic_s")
				.toString().trim();
		String now_price = DataUtils.getString(list.get(position), "now_price")
				.toString().trim();
		tv_project_name.setText(title);
		tv_project_num.setText(hospitalNum);
		price_now.setText("￥" + now_price);
		// An empty picture URL skips loading and leaves core_top_img unchanged.
		if (!"".equals(ad_pic_s)) {
			ImageLoader.getInstance().displayImage(ad_pic_s, core_top_img);
		}
	}
	/**
	 * Holds the position, context and ci_id for one row. Only ci_id is sent to ProjectReview.
	 */
	class  IndentOnClickListener implements View.OnClickListener{
		Context context;
		
		int position;
		String ci_id;
		
		/**
		 * Creates a new instance of the listener
		 * @param position
		 * @param context
		 * @param ci_id
		 */
	
		public IndentOnClickListener(int position,Context context,String ci_id) {
			this.position=position;
			this.context=context;
			this.ci_id=ci_id;
		}

		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(context,ProjectReview.class);
			intent.putExtra("ci_id", ci_id);
			context.startActivity(intent);
		}
		
	}
	

}

/*
 * Binds SymptomBean items to cells. Beans with group id "2" show a symptom name in l2, and any
 * other bean shows a body-part name in l1. Symptoms of type "4" show a warning mark and open a
 * SymptomDialog when tapped. Long-pressing a symptom sets the delete flag at that index in
 * BaseApplication.fList and clears it on every other entry. It also animates and shows the delete
 * bar views passed in by the caller, then redraws, and the selected cell gets a dark green
 * background. The constructor clears every delete flag in fList before anything is shown.
 */
package com.norterix.net.microsearchclient.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.custom.SymptomDialog;
import com.norterix.net.microsearchclient.knowledge.SymptomBean;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.util.List;

public class MySymptomAdapter extends BaseAdapter {
	/**
	 * An Activity rather than a plain Context, because SymptomDialog is built from it.
	 */
	Activity context;
	List<SymptomBean> list;
	/**
	 * These three views belong to the caller's layout. The adapter only animates them and makes
	 * delete_layout visible.
	 */
	RelativeLayout delete_layout;
	ImageView cancel_iv;
	ImageView iv_del;
	Animation animation_tran;
	Animation animation_scale;
	LayoutInflater mlInflater;
	SymptomDialog dialog;
	private String kb_body_parts_id,kb_symptom_id,type,body_parts_name,symptom_name,Group_id;
	public MySymptomAdapter(Activity context, List<SymptomBean> list, RelativeLayout delete_layout,ImageView cancel_iv,ImageView iv_del) {
		/***
		 * Comments:
		 *		初始化时候将长按动作变为否，默认不长按呀
		 */
		this.context = context;
		this.list = list;
		this.delete_layout = delete_layout;
		this.cancel_iv = cancel_iv;
		this.iv_del = iv_del;
		init();
		// Both animations are loaded once and restarted on every long press.
		animation_tran = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left);
		animation_scale =AnimationUtils.loadAnimation(context, R.anim.tween_top_scale_bottom);
		mlInflater = LayoutInflater.from(context);
	}
	/***
	 * Comments:
	 * 	初始化的时候将每个图标设置为正常状态
	 */
	private void init() {
		// Works on the shared BaseApplication.fList, not on list.
		for (int i = 0; i < BaseApplication.fList.size(); i++) {
			BaseApplication.fList.get(i).setIsdel_select(false);
		}
	}
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return list==null ? 0: list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = mlInflater.inflate(R.layout.item_site_symptom,null);
			viewHolder = new ViewHolder();
			viewHolder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);
			viewHolder.tv_bottom= (TextView)convertView.findViewById(R.id.tv_bottom);
			viewHolder.l1 = (LinearLayout) convertView.findViewById(R.id.l1);
			viewHolder.l2 = (LinearLayout) convertView.findViewById(R.id.l2);
			viewHolder.war_pop= (TextView) convertView.findViewById(R.id.war_pop);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// These are fields, not locals, so they hold the values of the row bound most recently.
		// The click listener below reads its own row from list instead.
		kb_body_parts_id = list.get(position).getKb_body_parts_id();
		Group_id = list.get(position).getGroupId();;

		Log.d("yu","yu****:"+kb_body_parts_id);

		// Group id "2" marks a symptom cell. Any other value is shown as a body-part header.
		if (Group_id.equals("2") ){
			type = list.get(position).getType();
			kb_symptom_id = list.get(position).getKb_symptom_id();
			symptom_name = list.get(position).getSymptom_name();
			viewHolder.l1.setVisibility(View.GONE);
			viewHolder.l2.setVisibility(View.VISIBLE);
			viewHolder.tv_bottom.setText(symptom_name);
			//是否显示警告标志
			if (type.equals("4")){
				viewHolder.war_pop.setVisibility(View.VISIBLE);
				// The click listener is set on type "4" rows and cleared on other rows, so a
				// recycled l2 opens the dialog only for a warning symptom.
				viewHolder.l2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//弹出对话框
						dialog=new SymptomDialog(context,list.get(position).getBody_parts_name(),list.get(position).getKb_body_parts_id(),list.get(position).getKb_symptom_id(),
								list.get(position).getSymptom_name(),"2");
						dialog.show();
					}
				});
			}else {
				viewHolder.war_pop.setVisibility(View.GONE);
				viewHolder.l2.setOnClickListener(null);
			}

			/***
			 * Comments:
			 *		长按事件
			 */
			viewHolder.l2.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					for(int i = 0 ; i < BaseApplication.fList.size() ; i++){
						/***
						 * Comments:
						 *		所有图标都进行画一遍，让所有长按图标选择项目都是否
						 */
						if (i == position) {
							// The flag is set in fList at this position, while the background
							// below reads it from list. The two lists must hold the same beans in
							// the same order for the highlight to follow the press.
							BaseApplication.fList.get(i).setIsdel_select(true);
						} else {
							BaseApplication.fList.get(i).setIsdel_select(false);
						}
					}
					cancel_iv.startAnimation(animation_tran);
					iv_del.startAnimation(animation_scale);
					delete_layout.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
					Log.d("tt3", "t=>" + BaseApplication.fList.toString());
					// Returning true consumes the press, so no click fires after the long press.
					return true;
				}
			});
		}else {
			viewHolder.l1.setVisibility(View.VISIBLE);
			viewHolder.l2.setVisibility(View.GONE);
			// Only the header text is bound here. The l2 listeners from an earlier use of this
			// view stay attached, but l2 is hidden.
			body_parts_name = list.get(position).getBody_parts_name();
			viewHolder.tv_top.setText(body_parts_name);
		}

		SymptomBean aMySystemFri = (SymptomBean) getItem(position);
		if(aMySystemFri.isdel_select){
			// The background is set in both branches, so a recycled cell drops a highlight it no
			// longer has.
			viewHolder.l2.setBackgroundResource(R.color.public_dark_green);
		}else{
			viewHolder.l2.setBackgroundResource(R.color.white);
		}
		return convertView;
	}

	class MyonLong implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View view) {
			return false;
		}
	}
	class ViewHolder {
		public TextView tv_top,tv_bottom;
		public LinearLayout l1,l2;
		public TextView war_pop;

	}
}

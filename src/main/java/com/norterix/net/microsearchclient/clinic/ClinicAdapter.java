/*
 * Binds each clinic map in the list to a row built from item_clinic. bindView inflates a row only
 * when no recycled view is given, initVIew points the adapter's view fields at that row's
 * children, and setData fills them from the map at the row's position. Because those fields always
 * refer to the row being bound right now, initVIew must run before setData. Tapping the attention
 * icon sends the opposite of the row's is_attention flag, with the position and clinic_id, to the
 * listener the owner registered; the adapter never changes the flag itself.
 */
package com.norterix.net.microsearchclient.clinic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.view.RoundImageView;

import java.util.HashMap;
import java.util.List;

/*诊所Adapter*/
public class ClinicAdapter extends BaseListAdapter<HashMap<String, Object>> {
	private final Context context;
	
	/**
	 * These view fields are not kept per row: initVIew overwrites them on every bind and setData
	 * uses them straight after.
	 */
	private RoundImageView iv_head;
	private ImageView img_online;
	private TextView name;
	private TextView ask_clinic;
	private TextView address;
	private TextView comtent;
	private TextView subjeck;
	private ImageView attention;
	private TextView collect;
	private TextView comment;
	private TextView comsult_num;
	private String type="";
	private ButtonAttionLinstener mButtonAttionLinstener;
	/**
	 * Set to the map of the last bound row.
	 */
	private HashMap<String, Object> map;
	
	public ClinicAdapter(Context context,
			List<HashMap<String, Object>> list) {
		super(context, list);
		this.context=context;
	}
	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_clinic, parent,false);
		}
		// Finds this row's views first, so the setData call below writes into this row and not
		// into the previously bound one.
		initVIew(convertView);
		setData(position);
		return convertView;
	}
	
	/**
	 * Each value is read from the row's map by key and trimmed before it is shown. The online icon
	 * is used when is_online is "1" and the offline icon for any other value.
	 */
	private void setData(final int position) {
		map=list.get(position);
		// Final so that the click listener below captures the value seen at bind time. For
		// example, a row bound with "0" shows the normal attention icon, and a tap reports "1".
		final String is_attention;
		String logo=DataUtils.getString(list.get(position), "clinic_logo").toString().trim();
		ImageLoader.getInstance().displayImage(logo, iv_head);
		String clinic_name=DataUtils.getString(list.get(position), "clinic_name").toString().trim();
		name.setText(clinic_name);
		String clinic_address=DataUtils.getString(list.get(position), "clinic_address").toString().trim();
		address.setText(clinic_address);
		String clinic_good_at=DataUtils.getString(list.get(position), "clinic_good_at").toString().trim();
		comtent.setText(clinic_good_at);
		String subject_name=DataUtils.getString(list.get(position), "subject_name").toString().trim();
		subjeck.setText(subject_name);
		String is_online=DataUtils.getString(list.get(position), "is_online").toString().trim();
		if ("1".equals(is_online)) {
			img_online.setImageResource(R.drawable.icon_online);
		} else {
			img_online.setImageResource(R.drawable.icon_off_line);
		}
		is_attention=DataUtils.getString(list.get(position), "is_attention").toString().trim();
		String attention_count=DataUtils.getString(list.get(position), "attention_count").toString().trim();
		collect.setText(attention_count);
		String comment_count=DataUtils.getString(list.get(position), "comment_count").toString().trim();
		comment.setText(comment_count);
		String advisory_count=DataUtils.getString(list.get(position), "advisory_count").toString().trim();
		comsult_num.setText(advisory_count);
		// A value other than "0" or "1" sets no image, so the icon keeps whatever this recycled
		// row showed before.
		if ("0".equals(is_attention)) {
			attention.setImageResource(R.drawable.clinic_btn_attention_nor);
		} else if ("1".equals(is_attention)) {
			attention.setImageResource(R.drawable.clinic_btn_inquiry_pre);
		}
		//关注点击事件
		attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mButtonAttionLinstener!=null) {
					if ("0".equals(is_attention)) {
						String id=DataUtils.getString(list.get(position), "clinic_id").toString().trim();
					mButtonAttionLinstener.onButtonAttionLinstener("1",position,id);
					} else if ("1".equals(is_attention)) {
						String id=DataUtils.getString(list.get(position), "clinic_id").toString().trim();
						mButtonAttionLinstener.onButtonAttionLinstener("0",position,id);
					}
				}
			}
		});
	}
	
	private void initVIew(View convertView) {
		iv_head=ViewHolder.get(convertView, R.id.iv_head);
		img_online=ViewHolder.get(convertView, R.id.img_online);
		name=ViewHolder.get(convertView, R.id.name);
		ask_clinic=ViewHolder.get(convertView, R.id.ask_clinic);
		address=ViewHolder.get(convertView, R.id.address);
		comtent=ViewHolder.get(convertView, R.id.comtent);
		subjeck=ViewHolder.get(convertView, R.id.subjeck);
		attention=ViewHolder.get(convertView, R.id.attention);
		collect=ViewHolder.get(convertView, R.id.collect);
		comment=ViewHolder.get(convertView, R.id.comment);
		comsult_num=ViewHolder.get(convertView, R.id.comsult_num);
	}
	
	/**
	 * 点击关注
	 */
	public void setOnButtonAttionLinstener(ButtonAttionLinstener mButtonAttionLinstener){
		this.mButtonAttionLinstener=mButtonAttionLinstener;
	}
	
	/**
	 * Receives the requested new state ("1" after tapping an unfollowed row, "0" after tapping a
	 * followed one), the row position and the clinic_id from that row's map.
	 */
	interface ButtonAttionLinstener{
		public void onButtonAttionLinstener(String attention, int position, String clinica_id);
	}
	
	 /**
	  * A null list is ignored and the current data stays. Otherwise the list is replaced and
	  * notifyDataSetInvalidated makes the view rebuild its rows.
	  */
	 public void setData(List<HashMap<String, Object>> list)
	    {
	        if (list != null)
	        {
	        	this.list = list;
	            notifyDataSetInvalidated(); 
	        }
	    }
}

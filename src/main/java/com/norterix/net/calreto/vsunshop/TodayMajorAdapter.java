/*
 * Builds one row per hospital map, showing its logo, name and address, with two tap targets.
 * bindView inflates item_today_major only when no row view is recycled; initVIew then loads that
 * row's widgets into shared fields, and setData fills them from list at position and attaches new
 * listeners. Tapping the logo opens HospitalDetailActivity with the hospital's ids, name and
 * address. Tapping consult checks a stored login flag, then either opens LoginActivity, shows a
 * notice when the hospital has no customer account, or opens ChatWithDoctorActivity.
 */
package com.norterix.net.calreto.vsunshop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.hospital.HospitalDetailActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.Tools;

import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays") 
public class TodayMajorAdapter extends BaseListAdapter<HashMap<String, Object>>{

	/**
	 * Holds the map of the row bound most recently and is overwritten on each bind. The click
	 * listeners therefore read list.get(position) again rather than using it.
	 */
	private HashMap<String, Object> map;
	
	/**
	 * These widget fields point at whichever row initVIew saw last, so initVIew and setData must
	 * run as a pair for the same convertView.
	 */
	ImageView img_hospital;
	TextView hospital_name;
	TextView address;
	LinearLayout consult;
	
	private final Context context;
	
	public TodayMajorAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
		this.context = context;
	}
	
	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		
		// A recycled row skips inflation, but its widgets are still looked up, and its text, image
		// and listeners are all replaced, so no earlier row's values stay.
		if(convertView==null){
			
			convertView = mInflater.inflate(
					R.layout.item_today_major, parent, false);
			
		}
		
		initVIew(convertView);
		
		setData(position);
		
		return convertView;
		
	}
	
	private void setData(final int position) {		
		map = list.get(position);
		
		// Each value is trimmed before display. The logo string is handed to ImageLoader as the
		// image URI.
		String head = DataUtils.getString(map, "hospital_logo").toString().trim();
		String name = DataUtils.getString(map, "hospital_name").toString().trim();
		String hospital_address = DataUtils.getString(map, "hospital_address").toString().trim();
		
		ImageLoader.getInstance().displayImage(head, img_hospital);
		hospital_name.setText(name);
		address.setText(hospital_address);
		
		// The listener captures position, not map, so a tap reads whatever list holds at that
		// position when it fires.
		img_hospital.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, Object> hasmap = list
						.get(position);
				
				Intent intent = new Intent(TodayMajorAdapter.this.context, HospitalDetailActivity.class);
				
				// The hospital's customer value travels as the "account" extra, the same key the
				// consult path uses.
				String account = hasmap.get("customer").toString();
				
				intent.putExtra("account", account);
				intent.putExtra("hospital_id", hasmap.get("hospital_id").toString());
				intent.putExtra("customer_id", hasmap.get("customer_id").toString());
				intent.putExtra("hospital_name", hasmap.get("hospital_name").toString());
				intent.putExtra("hospital_address", hasmap.get("hospital_address").toString());
				
				TodayMajorAdapter.this.context.startActivity(intent);
			}
		});
		
		consult.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 判断当前用户是否已经登录
				if ("true".equals(FDSharedPreferencesUtil.get(context, "CalreTo", "loging"))) {
					HashMap<String, Object> hasmap = list
							.get(position);
					
					String account = hasmap.get("customer").toString();
					// An empty customer account leaves no one to chat with, so only a notice is
					// shown and no activity starts.
					if ("".equals(account)) {
						Tools.showInfo(TodayMajorAdapter.this.context, "该医院暂时不提供客服服务");
					}else {
						
						Intent intent = new Intent(TodayMajorAdapter.this.context, ChatWithDoctorActivity.class);
						
						intent.putExtra("account", account);
						intent.putExtra("avatarUrl", hasmap.get("hospital_logo").toString());
						intent.putExtra("customer_id", hasmap.get("customer_id").toString());
						// is_authen is always "0" from this screen. detail is built by
						// AppDataUtil.consultLoadDetail from the whole row map.
						intent.putExtra("is_authen", "0");
						intent.putExtra("detail", AppDataUtil.consultLoadDetail(hasmap));
						
						TodayMajorAdapter.this.context.startActivity(intent);
					}
				} else {
					Intent intent = new Intent(TodayMajorAdapter.this.context, LoginActivity.class);
					TodayMajorAdapter.this.context.startActivity(intent);
				}
				
			}
			
		});
		
	}

	private void initVIew(View convertView) {
		img_hospital = ViewHolder.get(convertView, R.id.img_hospital);
		hospital_name = ViewHolder.get(convertView, R.id.hospital_name);
		address = ViewHolder.get(convertView, R.id.address);
		consult = ViewHolder.get(convertView, R.id.consult);
	}
	
}

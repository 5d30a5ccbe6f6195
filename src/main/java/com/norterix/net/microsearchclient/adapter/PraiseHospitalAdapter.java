/*
 * Shows hospitals as rows with a name and a logo, each row a map with "hospital_name" and
 * "big_pic" entries. The constructor works out one screen-based size for the logos. Each bind
 * reads the widgets into fields, then copies the row's values into fields (getData), then applies
 * them (setData), so these three steps share state and must run in that order.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.util.PixelUtil;

import java.util.HashMap;
import java.util.List;

public class PraiseHospitalAdapter extends  BaseListAdapter<HashMap<String, Object>> {
	private final int with;
	private final int marginwith;
	private TextView tv_hospital_name;
	private ImageView iv_hospital_logo;
	private String hospital_name;
	private String hospital_logo;
	
	public PraiseHospitalAdapter(Context context,
			List<HashMap<String, Object>> list) {
		super(context, list);
		// The screen width in pixels, together with 60dp converted to pixels, sets every logo's
		// size.
		with = (int) PixelUtil.screen_width_px(context);
		marginwith=(int)PixelUtil.dp2px(60, context);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.activity_praise_hospital, parent,false);
		}
		initView(convertView);
		 RelativeLayout.LayoutParams rl=(RelativeLayout.LayoutParams)iv_hospital_logo.getLayoutParams();
			// The logo's width is half of the screen width minus the margin, and its height is
			// half of that width. For example, a 1080px screen with a 180px margin gives 900/2 =
			// 450 wide and 900/4 = 225 high.
			rl.width=(with-marginwith)/2;
			rl.height=(with-marginwith)/4;
			iv_hospital_logo.setLayoutParams(rl);
			iv_hospital_logo.setScaleType(ImageView.ScaleType.FIT_XY);
		    getData(position);
		    setData();
		return convertView;
	}
	private void getData(int position) {
		hospital_name=((String)DataUtils.getString(list.get(position),"hospital_name").toString().trim());	
		hospital_logo=((String)DataUtils.getString(list.get(position),"big_pic").toString().trim());	
		
	}
	private void initView(View convertView) {
		tv_hospital_name = ViewHolder.get(convertView, R.id.tv_hospital_name);
		iv_hospital_logo = ViewHolder.get(convertView, R.id.iv_hospital_logo);
		
	}
	private void setData() {
		tv_hospital_name.setText(hospital_name);
		// An empty logo address shows the built-in hosp_back drawable, so a recycled row never
		// keeps another hospital's logo.
		if(!"".equals(hospital_logo)){
			ImageLoader.getInstance().displayImage(hospital_logo, iv_hospital_logo);
		}else{
			iv_hospital_logo.setImageResource(R.drawable.hosp_back);
		}
		
	}

}

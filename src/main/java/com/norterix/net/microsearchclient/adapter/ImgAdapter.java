/*
 * Shows a grid-like list of appointment images, loading each row's pic_path and sizing the image
 * height from the screen width. Tapping any image collects every pic_path in the list and opens
 * ImagePagerActivity at the tapped index with a fade-in transition. initView, setData and the
 * click wiring run in that order on every bind.
 */
package com.norterix.net.microsearchclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.friends.img.ImagePagerActivity;
import com.norterix.net.microsearchclient.util.PixelUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 类名称: ImgAdapter <br/>
 * 类描述: 图片列表配置<br/>
 */

public class ImgAdapter extends BaseListAdapter<HashMap<String, Object>> {

	/**
	 * Holds the same context given to the base class; it is used for intents and screen-width
	 * lookup.
	 */
	Context context;

	public ImgAdapter(Context c, List<HashMap<String, Object>> arrayList) {
		super(c, arrayList);
		this.context = c;
	}

	/**
	 * These fields are shared across rows and overwritten by each bind.
	 */
	private ImageView iv_vsun_appointment;
	private String pic_path;

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.vsun_appointment_img_item, parent, false);
		}
		initView(convertView);
		setData(position);
		iv_vsun_appointment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL array is built at click time, so it matches the list's contents at the
				// moment of the tap.
				int size = list.size();
				String[] array = new String[size];
				for (int i = 0; i < list.size(); i++) {
					array[i] = DataUtils.getString(list.get(i), "pic_path")
							.toString().trim();
				}
				imageBrower(position, array);
			}

		});
		// The cast requires the image's parent in the item layout to be a LinearLayout; otherwise
		// it throws ClassCastException.
		LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) iv_vsun_appointment.getLayoutParams();
		// Integer arithmetic from left to right: with a 1080 px screen, 1080/4=270, minus 50 gives
		// 220, times 50 gives 11000, and divided by 23 gives 478 px.
		rl.height = (PixelUtil.screen_width_px(context)/4-50)*50/23;
		iv_vsun_appointment.setLayoutParams(rl);
		return convertView;
	}

	private void initView(View convertView) {
		iv_vsun_appointment = ViewHolder.get(convertView,
				R.id.iv_vsun_appointment);
	}

	private void setData(int position) {
		pic_path = DataUtils.getString(list.get(position), "pic_path")
				.toString().trim();
		// When the path is empty, no load is started and the image view is left as it is.
		if (!"".equals(pic_path)) {
			ImageLoader.getInstance().displayImage(pic_path, iv_vsun_appointment);
		}
		

	}

	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context,
				ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		// The transition call casts mContext to Activity, so the adapter must be created with an
		// Activity context or a ClassCastException is thrown.
		context.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.welcome_alpha, 0);
	}

}

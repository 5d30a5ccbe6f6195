/*
 * Binds each drug store map to a row showing its logo, name, comment count, star rating, distance
 * from a given point, and a flow of service icons. bindView inflates a row only when none is
 * recycled. initView resolves the row's child views into fields, and setData fills them for the
 * row at the given position. Distances are measured from the latitude and longitude passed to the
 * constructor; the two-argument constructor sets them to 0, 0.
 */
package com.norterix.net.microsearchclient.finddrugstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.util.ImageTools;
import com.norterix.net.microsearchclient.util.PixelUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/***
 * 药店列表项适配器
 * 
 */
public class DrugStoreListAdapter extends
		BaseListAdapter<HashMap<String, Object>> {

	private ImageTools mImageLoader;
	/**
	 * Start point for every distance. The setData locals with the same names shadow these fields,
	 * which is why setData reads them with the this. prefix.
	 */
	double latitude, longitude;


	public DrugStoreListAdapter(Context context,
			List<HashMap<String, Object>> list) {
		this(context, list, 0, 0);
	}

	public DrugStoreListAdapter(Context context,
			List<HashMap<String, Object>> list, double latitude, double longitude) {
		super(context, list);
		this.latitude = latitude;
		this.longitude = longitude;
		mImageLoader = new ImageTools(mContext,
				R.drawable.btn_ypxq_ypsm);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_drug_store_info, parent,
					false);
		}
		initView(convertView);
		setData(position);
		return convertView;
	}

	private void setData(int position) {
		// 设置药店名字
		tv_drug_store_name.setText(DataUtils.getString(list.get(position),
				"name"));

		// 设置药店评论
		String total_count = DataUtils.getString(list.get(position),
				"total_count");

		// The literal text "null" is shown as "0评"; any other value is shown as it is, followed by
		// "评".
		if ("null".equals(total_count)) {
			tv_drug_store_comment.setText("0评");
		} else {
			tv_drug_store_comment.setText(total_count + "评");
		}

		// 设置药店星级
		String total_scale = DataUtils.getString(list.get(position),
				"total_scale");
		// "null" clears the stars. Any other value must parse as a float or Float.parseFloat
		// throws; for example "4.5" sets four and a half stars.
		if ("null".equals(total_scale)) {
			rtb_store_rating.setRating(0);
		} else {
			rtb_store_rating.setRating(Float.parseFloat(total_scale));
		}

		// 获取图片，下载
		String pic_url = DataUtils.getString(list.get(position),
				"logo");

		mImageLoader.displayImage(pic_url, iv_drug_store);
		// 计算距离
		// 已知经纬度
		String latitude = DataUtils.getString(list.get(position), "latitude");
		String longitude = DataUtils.getString(list.get(position), "longitude");
		// Both coordinates must parse as doubles, or Double.parseDouble throws
		// NumberFormatException for the row.
		double end_latitude = Double.parseDouble(latitude);
		double end_longitude = Double.parseDouble(longitude);
		// 开始经纬度
		LatLng start_latLng = new LatLng(this.latitude, this.longitude);
		// 目标的经纬度
		LatLng end_latLng = new LatLng(end_latitude, end_longitude);
		double distance_meter = DistanceUtil.getDistance(start_latLng,
				end_latLng);
		// The distance is converted from meters to kilometers with two decimals. For example,
		// 1234.5 m becomes 1.2345 km and shows as "1.23km". "#.00" prints no leading zero, so 500
		// m shows as ".50km".
		DecimalFormat df = new DecimalFormat("#.00");
		Double dd = (double) (distance_meter / 1000.0);
		String result = df.format(dd);
		tv_drug_store_distent.setText(result + "km");

		// 获取服务 将服务图片添加到相应的位置
		List<HashMap<String, Object>> serverList = (List<HashMap<String, Object>>) list
				.get(position).get("service_list");
		// Cleared first because a recycled row still holds the previous store's icons. Without
		// this, icons would pile up with each bind.
		ll_drug_store_tag.removeAllViews();
		if (serverList != null) {

			// 设置间距和大小
			int pading = PixelUtil.dp2px(4, mContext);
			// Every icon is 40 by 20 dp, with a 4 dp margin above and to the left. One
			// MarginLayoutParams object is shared by all the icons in the row.
			int height = PixelUtil.dp2px(20,
					mContext);
			int width = PixelUtil.dp2px(40,
					mContext);

			ViewGroup.MarginLayoutParams mMarginLayoutParams = new ViewGroup.MarginLayoutParams(
					width, height);
			mMarginLayoutParams.setMargins(pading, pading, 0, 0);

			for (int i = 0; i < serverList.size(); i++) {
				// Each service entry gets its own new ImageView, filled by the image loader from
				// service_img. That value is cast to String, so any other type throws
				// ClassCastException.
				String service_img = (String) serverList.get(i).get(
						"service_img");
				// 获取图标添加到FlowLayout
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(mMarginLayoutParams);

				mImageLoader.displayImage(service_img, imageView);

				ll_drug_store_tag.addView(imageView);
			}

		}
	}

	/**
	 * Row views that initView reassigns on every bind. They always refer to the row bound most
	 * recently.
	 */
	private ImageView iv_drug_store;
	private TextView tv_drug_store_name;
	private RatingBar rtb_store_rating;
	private TextView tv_drug_store_comment;
	private FlowLayout ll_drug_store_tag;
	private TextView tv_drug_store_distent;

	/**
	 * 初始化控件
	 * 
	 * @param convertView
	 */
	private void initView(View convertView) {
		// 查找各个控件
		iv_drug_store = (ImageView) com.norterix.net.microsearchclient.adapterbase.ViewHolder.get(convertView,
				R.id.iv_drug_store);
		tv_drug_store_name = (TextView) com.norterix.net.microsearchclient.adapterbase.ViewHolder.get(convertView,
				R.id.tv_drug_store_name);
		ll_drug_store_tag = (FlowLayout) com.norterix.net.microsearchclient.adapterbase.ViewHolder.get(convertView,
				R.id.ll_drug_store_tag);
		rtb_store_rating = (RatingBar) com.norterix.net.microsearchclient.adapterbase.ViewHolder.get(convertView,
				R.id.rtb_store_rating);
		tv_drug_store_comment = (TextView) com.norterix.net.microsearchclient.adapterbase.ViewHolder.get(convertView,
				R.id.tv_drug_store_comment);
		tv_drug_store_distent = (TextView) com.norterix.net.microsearchclient.adapterbase.ViewHolder.get(convertView,
				R.id.tv_drug_store_distent);

	}
}

/*
 * Binds DrugsSto store objects into rows showing a logo, name, review count, star rating, a flow
 * of service icons and the distance from a stored start point. bindView inflates a row only when
 * none is recycled. initView resolves its child views into instance fields, and setData reads the
 * store at the position and fills them. Those fields therefore always refer to the row being
 * bound. Distance is measured with Baidu's DistanceUtil between coordinates saved in preferences
 * and the store's own, and shown in whole kilometres.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.calreto.drugs.bean.DrugsSer;
import com.norterix.net.calreto.drugs.bean.DrugsSto;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.finddrugstore.FlowLayout;
import com.norterix.net.microsearchclient.util.ImageTools;
import com.norterix.net.microsearchclient.util.ImageUtils;

import java.util.List;

public class VsunDrugstoreAdapter extends BaseListAdapter<DrugsSto> {
	/**
	 * These field initializers run after the base constructor returns, so they see whatever
	 * mContext it has already set.
	 */
	ImageUtils imageUtils = new ImageUtils(mContext);
	String total_scale, address, tel, total_count, latitude, longitude, name, logo, link_name;
	TextView tv_drug_store_name, tv_drug_store_comment, tv_drug_store_distent;
	RatingBar rtb_store_rating;
	ImageView iv_drug_store;
	List<DrugsSer> imageList;
	String first_longitude, first_latitude, yp_drugstore_id, location;
	// 声明出发宗地点的横纵坐标，与终点的横纵坐标
	double start_longitude, start_latitude, end_longitude, end_latitude;
	FlowLayout fLayout;
	ImageTools imageTools = new ImageTools(mContext, R.drawable.btn_ypxq_ypsm);

	public VsunDrugstoreAdapter(Context context, List<DrugsSto> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_vsun_nearby_store, parent, false);
		}
		initView(convertView);
		setData(position);
		return convertView;
	}

	private void setData(int position) {
		// Only NumberFormatException is caught. A non-numeric total_scale or coordinate stops
		// filling the row at that step. For example, a bad total_scale leaves the rating, service
		// icons and distance showing what the recycled view last held.
		try {
			name = list.get(position).getName();
			address = list.get(position).getAddress();
			tel = list.get(position).getTel();
			link_name = list.get(position).getLink_name();
			logo = list.get(position).getLogo();
			total_scale = list.get(position).getTotal_scale();
			// The count is shown with a suffix appended; for example, 12 becomes "12评".
			total_count = list.get(position).getTotal_count() + "评";
			imageList = list.get(position).getService_list();
			latitude = list.get(position).getLatitude();
			longitude = list.get(position).getLongitude();
			imageUtils.displayImage(logo, iv_drug_store);
			tv_drug_store_name.setText(name);
			tv_drug_store_comment.setText(total_count);
			// total_scale feeds the star rating, while total_count is shown as text with a suffix.
			float rating = Float.parseFloat(total_scale);
			rtb_store_rating.setRating(rating);
			setImgesToLayout(fLayout, mContext, imageList);
			double distent = getDistance();
			// The cast applies before the division, so metres are truncated to an int and divided
			// as integers. For example, 2500.7 m gives 2500 / 1000 = 2, shown as 2km, and anything
			// under 1000 m shows 0km.
			tv_drug_store_distent.setText((int) distent / 1000 + "km");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The start point is read from preferences again on every bind, so a changed saved location
	 * takes effect on the next redraw. DistanceUtil.getDistance returns metres, which setData
	 * converts to kilometres.
	 */
	private double getDistance() {
		// The start point is the location stored in preferences under "CalreTo"; both values
		// must be numeric strings.
		first_longitude = FDSharedPreferencesUtil.get(mContext, "CalreTo", Constant.LonGitude);
		first_latitude = FDSharedPreferencesUtil.get(mContext, "CalreTo", Constant.LatiTude);
		start_longitude = Double.parseDouble(first_longitude);
		start_latitude = Double.parseDouble(first_latitude);
		end_longitude = Double.parseDouble(longitude);
		end_latitude = Double.parseDouble(latitude);
		// LatLng takes latitude first, the reverse of the longitude-first order the values were
		// parsed in.
		LatLng start_LatLng = new LatLng(start_latitude, start_longitude);
		LatLng end_LatLng = new LatLng(end_latitude, end_longitude);
		double distance = DistanceUtil.getDistance(start_LatLng, end_LatLng);
		return distance;
	}

	// 将服务列表的图片加入流式布局
	private void setImgesToLayout(FlowLayout fLayout2, Context mContext2, List<DrugsSer> imageList2) {
		int imagecount = imageList2.size();
		// A recycled row still holds the previous store's icons, so they are cleared before new
		// ones are added; without this, icons would pile up across binds.
		fLayout2.removeAllViews();
		if (imagecount > 0) {
			fLayout2.setVisibility(View.VISIBLE);
			ImageView imageView = null;
			for (int i = 0; i < imagecount; i++) {
				// Every service gets a new wrap-content ImageView with 10 px side and 5 px top and
				// bottom margins, and imageTools loads that service's image into it.
				LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutparams.setMargins(10, 5, 10, 5);
				imageView = new ImageView(mContext2);
				imageView.setLayoutParams(layoutparams);
				imageTools.displayImage(imageList2.get(i).getService_img(), imageView);
				fLayout2.addView(imageView);
			}
		} else {
			// With an empty service list the layout is set to GONE, so it takes no space in the
			// row.
			fLayout2.setVisibility(View.GONE);
		}
	}

	private void initView(View view) {
		iv_drug_store = ViewHolder.get(view, R.id.iv_drug_store);
		tv_drug_store_name = ViewHolder.get(view, R.id.tv_drug_store_name);
		tv_drug_store_comment = ViewHolder.get(view, R.id.tv_drug_store_comment);
		tv_drug_store_distent = ViewHolder.get(view, R.id.tv_drug_store_distent);
		rtb_store_rating = ViewHolder.get(view, R.id.rtb_store_rating);
		fLayout = ViewHolder.get(view, R.id.flowlayout);
	}

	public static class Viewhoder {
		ImageView imageView;
	};
}

/*
 * Lists doctors in rows of the activity_finddoctor_listview layout, each with a square avatar
 * sized from the width w passed to the constructor, the doctor's position and name, and a badge
 * shown only for authenticated doctors. Avatars load through a BitmapUtils taken from BitmapHelp.
 * Row views are cached in a HoldView kept in each row's tag, and the holdView field only holds the
 * holder of the row bound last.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BitmapHelp;

import java.util.ArrayList;
import java.util.HashMap;

public class FindDoctorAdapter extends BaseAdapter {
	ArrayList<HashMap<String, Object>> hashMaps;
	LayoutInflater layoutInflater;
	HoldView holdView;
	private final BitmapUtils bitmapUtils;
	private final BitmapDisplayConfig bitmapDisplayConfig;
	private String doc_head_thumbnail;
	Context context;
	/**
	 * Width that getView uses to size each avatar; it must be above 240 for the computed side to
	 * be positive.
	 */
	int w;
	Intent intent;

	public FindDoctorAdapter(Context c,
			ArrayList<HashMap<String, Object>> hashMaps, int w) {
		this.context = c;
		this.hashMaps = hashMaps;
		this.w = w;
		layoutInflater = LayoutInflater.from(c);

		bitmapUtils = BitmapHelp.getBitmapUtils(context
				.getApplicationContext());
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}

	public int getCount() {
		return hashMaps.size();
	}

	public Object getItem(int position) {
		return hashMaps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertview, ViewGroup parent) {
		if (convertview == null) {
			holdView = new HoldView();
			convertview = layoutInflater.inflate(
					R.layout.activity_finddoctor_listview, parent, false);
			holdView.isauth = (TextView) convertview.findViewById(R.id.vsun_v);
			holdView.finddoctor_post = (TextView) convertview
					.findViewById(R.id.finddoctor_post);
			holdView.finddoctor_name = (TextView) convertview
					.findViewById(R.id.finddoctor_name);
			holdView.fd_top_img = (ImageView) convertview
					.findViewById(R.id.fd_top_img);
			convertview.setTag(holdView);
		} else {
			holdView = (HoldView) convertview.getTag();
		}
		doc_head_thumbnail = DataUtils.getString(hashMaps.get(position),
				"doc_head_thumbnail").toString().trim();

		// The cast holds only while fd_top_img sits directly inside a RelativeLayout in the row
		// layout.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holdView.fd_top_img
				.getLayoutParams();

		// The side is a third of w minus 240: with w = 1080 it is (1080 - 240) / 3 = 280, and
		// integer division drops the remainder, so w = 1000 gives 253.
		rl.width = (w - 240) / 3;
		rl.height = (w - 240) / 3;
		holdView.fd_top_img.setLayoutParams(rl);

		// FIT_XY stretches the picture to fill the square, whatever its aspect ratio.
		holdView.fd_top_img.setScaleType(ImageView.ScaleType.FIT_XY);

		// Without a thumbnail the default picture is set, which also replaces an avatar left on a
		// recycled row.
		if (doc_head_thumbnail == null || "".equals(doc_head_thumbnail)) {
			holdView.fd_top_img.setImageResource(R.drawable.center_top_pic);
		} else {
			bitmapUtils.display(holdView.fd_top_img, doc_head_thumbnail);
		}

		// The value is compared with the String "1", so a numeric 1 or any other value hides the
		// badge, and a missing key throws.
		if (hashMaps.get(position).get("is_authen").equals("1")) {
			holdView.isauth.setVisibility(View.VISIBLE);
		} else {
			holdView.isauth.setVisibility(View.GONE);
		}
		// Position and name are trimmed of surrounding whitespace before they are shown.
		holdView.finddoctor_post.setText(DataUtils
				.getString(hashMaps.get(position), "position").toString()
				.trim());
		holdView.finddoctor_name.setText(DataUtils
				.getString(hashMaps.get(position), "doc_name").toString()
				.trim());
		return convertview;
	}

	static class HoldView {
		TextView isauth;
		TextView finddoctor_post;
		TextView finddoctor_name;
		ImageView fd_top_img;
	}
}

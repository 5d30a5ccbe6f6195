/*
 * Binds question records, each a string-keyed map, into list rows showing an avatar, question,
 * author, time and follow count. The constructor configures the image loader once. getView then
 * inflates or reuses a row, keeps its child views in a holder stored as the view tag, and fills
 * them from the map at that position.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SeeDoctorAdapter extends BaseAdapter {

	FDImageLoader mFdImageLoader;

	private final ArrayList<HashMap<String, Object>> list;
	private final Context context;
	String data;

	public SeeDoctorAdapter(Context context,
			ArrayList<HashMap<String, Object>> list) {

		this.context = context;
		this.list = list;

		// The loader is configured before any row is bound, so every displayImage call in getView
		// uses these settings.
		mFdImageLoader = FDImageLoader.getInstance(context);
		mFdImageLoader.setBitmapShow(true);
		mFdImageLoader.setImageUpperLimitPix(100);
		mFdImageLoader.setImageSubDirInSDCard("msd");
	}

	public int getCount() {
		return list.size();
	}

	public HashMap<String, Object> getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = list.get(position);
		HoldlerView mHoldlerView;
		// A null convertView means no row can be reused. A new row is inflated and its child views
		// are looked up once into the holder. Reused rows read the holder back from the tag
		// instead of searching again.
		if (convertView == null) {
			mHoldlerView = new HoldlerView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_see_doctor_item, null);
			mHoldlerView.headiv = ((ImageView) convertView
					.findViewById(R.id.head_ivv));
			mHoldlerView.question_tv = ((TextView) convertView
					.findViewById(R.id.question_tv));
			mHoldlerView.data_tv = (TextView) convertView
					.findViewById(R.id.data_tv);
			mHoldlerView.tv_attention = (TextView) convertView
					.findViewById(R.id.tv_attention);
			mHoldlerView.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(mHoldlerView);
		} else {
			mHoldlerView = (HoldlerView) convertView.getTag();
		}
		// The check uses contains, so any is_admin value holding the digit 1, such as "1" or "10",
		// shows the fixed admin picture. Otherwise a non-empty trimmed thumbnail URL is loaded,
		// and an empty one shows the default picture.
		if (DataUtils.getString(map, "is_admin").toString().trim()
				.contains("1")) {
			mHoldlerView.headiv.setImageResource(R.drawable.baodian_head);
		} else {
			if (map.get("author_head_portrait_thmb").toString().trim()
					.length() != 0) {
				mFdImageLoader.displayImage(map.get("author_head_portrait_thmb")
						.toString().trim(), mHoldlerView.headiv);
			} else {
				mHoldlerView.headiv.setImageResource(R.drawable.center_top_pic);
			}
		}
		// Each text view is set on both branches and blanked when its key is missing, so a reused
		// row never keeps text from its previous record.
		if (map.get("question") != null) {
			mHoldlerView.question_tv.setText(map.get("question").toString()
					.trim());
		} else {
			mHoldlerView.question_tv.setText("");
		}
		if (map.get("author")!=null) {
			mHoldlerView.name.setText(map.get("author").toString().trim());
		}else {
			mHoldlerView.name.setText("");
		}
		if (map.get("add_time") != null) {
			mHoldlerView.data_tv.setText(map.get("add_time").toString().trim());
		} else {
			mHoldlerView.data_tv.setText("");
		}
		if (map.get("total_num") != null) {
			mHoldlerView.tv_attention.setText("关注："+ map.get("total_num").toString().trim());
		} else {
			mHoldlerView.tv_attention.setText("关注：");
		}
		return convertView;
	}

	public class HoldlerView {
		ImageView headiv;
		TextView question_tv;
		TextView data_tv;
		TextView name;
		TextView tv_attention;
	}
}

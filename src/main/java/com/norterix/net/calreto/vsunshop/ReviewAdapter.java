/*
 * Shows one review per row: the reviewer name, a date built from a seconds timestamp, the review
 * text, a star rating and a grid of attached pictures. bindView looks up the row's views into
 * shared fields, fills the text and rating from the row map, then gives the grid its own adapter
 * over the row's "list_pic" entries. Tapping a picture opens ImagePagerActivity with every picture
 * address of that review and the tapped index.
 */
package com.norterix.net.calreto.vsunshop;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.friends.img.ImagePagerActivity;
import com.calreto.tools.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewAdapter extends BaseListAdapter<HashMap<String, Object>> {

	/**
	 * These view and value fields are overwritten on each bindView call, so they only ever refer
	 * to the row currently being bound.
	 */
	private TextView tv_name;
	private TextView tv_time;
	private TextView tv_review_content;
	private RatingBar rtb_review_rating;
	private GridView gv_review_img;
	private String nickname;
	private String comment_time;
	private String comment_level;
	private String comment_content;
	public List<Map<String, Object>> hashMaps = new ArrayList<Map<String, Object>>();
	@SuppressWarnings("unused")
	private String cir_id;
	private String comment_pic;
	private float starNum;

	public ReviewAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View bindView(final int position, View v, ViewGroup parent) {
		if (v == null) {
			v = mInflater.inflate(R.layout.project_review_item, parent, false);
		}
		// initView must run before setData, because setData writes into the view fields that
		// initView fills.
		initView(v);
		setData(position);
		final Map<String, Object> map = list.get(position);
		// The grid is set up again on every bind, because a recycled row view would otherwise keep
		// the previous review's pictures and click handler.
		setImgesToGridView(gv_review_img, mContext, map);
		return v;
	}

	private void initView(View v) {
		tv_name = (TextView) ViewHolder.get(v, R.id.tv_name);
		tv_time = (TextView) ViewHolder.get(v, R.id.tv_time);
		tv_review_content = (TextView) ViewHolder.get(v, R.id.tv_review_content);
		rtb_review_rating = (RatingBar) ViewHolder.get(v, R.id.rtb_review_rating);
		gv_review_img = (GridView) ViewHolder.get(v, R.id.gv_review_img);
	}

	private void setData(int position) {
		nickname = DataUtils.getString(list.get(position), "nickname").toString().trim();
		comment_time = DataUtils.getString(list.get(position), "comment_time").toString().trim();
		comment_level = DataUtils.getString(list.get(position), "comment_level").toString().trim();
		// An empty or literal "null" level becomes "0", so the float parse below gives a zero
		// rating; a level of "4.5", for example, shows 4.5 stars.
		if (comment_level == null || "".equals(comment_level) || "null".equals(comment_level)) {
			comment_level = "0";
		}
		comment_content = DataUtils.getString(list.get(position), "comment_content").toString().trim();
		tv_name.setText(nickname);
        String commenTime = "";
        try {
            // comment_time is read as seconds and scaled to milliseconds, so 1500000000 becomes
            // 1500000000000; a value that fails to parse leaves the time text empty.
            long time = Long.parseLong(comment_time);
            commenTime = DateUtil.getMillon(time*1000);
        }catch (Exception e){
            e.printStackTrace();
        }
		tv_time.setText(commenTime);
		tv_review_content.setText(comment_content);
		starNum = Float.parseFloat(comment_level);
		rtb_review_rating.setRating(starNum);
	}

	public void setImgesToGridView(GridView imgesGridView, final Context context, Map<String, Object> map) {
		try {
			// If list_pic holds something other than a list, the cast fails and the catch below
			// logs it, leaving the grid as it was.
			final List<HashMap<String, Object>> imges = (List<HashMap<String, Object>>) map.get("list_pic");
			if (imges != null && imges.size() > 0) {
				imgesGridView.setVisibility(View.VISIBLE);
				// arr keeps the addresses in the same order as the grid cells, so a clicked cell
				// position indexes straight into it for the pager.
				final String[] arr = new String[imges.size()];
				for (int i = 0; i < arr.length; i++) {
					arr[i] = DataUtils.getString(imges.get(i), "comment_pic").toString().trim();
				}
				imgesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						imageBrower(position, arr);
					}
				});
				imgesGridView.setAdapter(new BaseAdapter() {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						HolderView holder;
						if (convertView == null) {
							holder = new HolderView();
							// A new cell caches its ImageView in a HolderView set as its tag; a
							// recycled cell gets it back from the tag without another lookup.
							convertView = LayoutInflater.from(context).inflate(R.layout.product_item_publish_img_iv,
									parent, false);
							holder.imageView = (ImageView) convertView.findViewById(R.id.item_publish_img_iv);
							convertView.setTag(holder);
						} else {
							holder = (HolderView) convertView.getTag();
						}
						String picString = DataUtils.getString(imges.get(position), "comment_pic").toString().trim();
						// A blank address skips loading, so nothing new is drawn into the cell's
						// image view.
						if (picString != null && !"".equals(picString)) {
							ImageLoader.getInstance().displayImage(picString, holder.imageView);
						}
						return convertView;
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public HashMap<String, Object> getItem(int position) {
						return imges.get(position);
					}

					@Override
					public int getCount() {
						return imges.size();
					}
				});
			} else {
				// With no pictures the grid is hidden entirely rather than left as an empty block.
				imgesGridView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static class HolderView {
		ImageView imageView;
	}

	/**
	 * Starts the pager from the adapter's context and hands it every address of the review, so the
	 * pager can move past the tapped picture.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

}

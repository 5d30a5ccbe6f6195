/*
 * Fills grid cells, each with an icon taken from a drawable id in the row map and a text label,
 * using a layout id chosen by the caller. bindView inflates only when no view is recycled.
 * initVIew then looks up the cell's views into fields and setData fills them, so the two must run
 * in that order for each cell.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class GridViewAdapter extends BaseListAdapter<HashMap<String, Object>> {
	private int mLayout;
	private TextView btn_item;
	private ImageView gv_subject;
	/**
	 * Holds the same list passed to the base class; setData reads icons from it and labels through
	 * list.
	 */
	ArrayList<HashMap<String, Object>> headlist = new ArrayList<HashMap<String, Object>>();
	private View lien_01;

	private final FDImageLoader fdImageLoader;

	public GridViewAdapter(Context context,
			ArrayList<HashMap<String, Object>> list, int mlayout) {
		super(context, list);
		this.headlist = list;
		this.mLayout = mlayout;
		fdImageLoader = FDImageLoader.getInstance(mContext);
		fdImageLoader
				.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setBitmapShow(true);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);
		}
		initVIew(convertView);
		setData(position);
		return convertView;
	}

	private void initVIew(View convertView) {
		btn_item = (TextView) ViewHolder.get(convertView, R.id.item);
		gv_subject = (ImageView) ViewHolder.get(convertView,
				R.id.img_subject);
		lien_01 = (View) ViewHolder.get(convertView, R.id.line0_1);
	}

	private void setData(int position) {
		// "head" holds a drawable resource id
		Object headValue = this.headlist.get(position).get("head");
		String h = headValue == null ? null : headValue.toString();
		int header = 0;
		// A missing or empty "head" shows the placeholder. Any other value must parse as an int,
		// or parseInt throws NumberFormatException.
		if (h == null || "".equals(h)) {
			gv_subject.setImageResource(R.drawable.center_top_pic);
		} else {
			header = Integer.parseInt(h);
			gv_subject.setImageResource(header);
		}
		// The loop hides the line0_1 divider exactly when position is 0 to 3. Position 2 hides it,
		// while position 5 leaves its visibility as it was.
		for (int i = 0; i < 4; i++) {
			if (position == i) {
				lien_01.setVisibility(View.GONE);
			}
		}
		btn_item.setText(DataUtils.getString(list.get(position), "item"));
	}
}

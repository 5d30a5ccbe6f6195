/*
 * Binds each pharmacist map to a list row. bindView inflates or reuses the row, initView looks up
 * its child views into adapter fields, and setData fills those fields from the map at that
 * position. Because the views are held in shared fields, initView must run immediately before
 * setData for the same row. Values are read by key through DataUtils.getString, and the head image
 * is loaded through the ImageLoader instance held by the adapter.
 */
package com.norterix.net.microsearchclient.pharmacist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.view.MyCircleImageView;

import java.util.HashMap;
import java.util.List;

public class PharmacistListAdapter extends BaseListAdapter<HashMap<String, Object>> {

    /**
     * These fields point at the child views of whichever row was bound last; they are overwritten
     * on every bindView call.
     */
    private TextView tv_pharmacist_name, tv_pharmacist_address, tv_cunsult_num, tv_pharmacist_comment;
    private RatingBar rtb_pharmacist_comment;
    private MyCircleImageView civ_pharmacist_headimg;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    public PharmacistListAdapter(Context mContext, List<HashMap<String, Object>> list) {
        super(mContext, list);


    }

    @Override
    public View bindView(int position, View contentView, ViewGroup viewGroup) {

        // Reuses a recycled row when one is passed in; a new row is inflated against the parent
        // without being attached to it.
        if (contentView == null) {

            contentView = LayoutInflater.from(mContext).inflate(R.layout.item_pharmacist_info, viewGroup, false);

        }

        // Must come first so that setData writes into this row's views rather than the previous
        // row's.
        initView(contentView);
        setData(position);
        return contentView;
    }

    private void setData(int position) {

        // Loads the URL under "head_portrait" into the circular image view without blocking the
        // bind.
        mImageLoader.displayImage(DataUtils.getString(list.get(position), "head_portrait"), civ_pharmacist_headimg);

        tv_pharmacist_name.setText(DataUtils.getString(list.get(position), "pharmacist_name"));
        String pharmacist_name = DataUtils.getString(list.get(position), "pharmacist_name");
        if (!TextUtils.isEmpty(pharmacist_name)
                && !"null".equals(pharmacist_name)) {
            tv_pharmacist_address.setText(pharmacist_name);
        } else {
            tv_pharmacist_address.setText("");
        }
        // The literal text "null" is treated as empty, as is a missing value, so the label is
        // blanked instead of showing it.
        String drugstore_name = DataUtils.getString(list.get(position), "drugstrore_name");
        if (!TextUtils.isEmpty(drugstore_name)
                && !"null".equals(drugstore_name)) {
            tv_pharmacist_address.setText(drugstore_name);
        } else {
            tv_pharmacist_address.setText("");
        }
        tv_cunsult_num.setText(DataUtils.getString(list.get(position), "advisory_count"));
        // For example, a "total_count" of "12" is shown as "12评".
        tv_pharmacist_comment.setText(DataUtils.getString(list.get(position), "total_count") + "评");
        // A missing total_scale, or one that cannot be parsed, falls back to a rating of 0.
        String rating_num = DataUtils.getString(list.get(position), "total_scale").trim();
        try {
            float rating = Float.parseFloat(rating_num);
            rtb_pharmacist_comment.setRating(rating);
        } catch (Exception e) {
            rtb_pharmacist_comment.setRating(0.0f);
        }

    }

    /**
     * Each child is fetched through ViewHolder.get by its id, including the rating bar under
     * R.id.rtb_store_rating.
     */
    private void initView(View contentView) {

        civ_pharmacist_headimg = ViewHolder.get(contentView, R.id.civ_pharmacist_headimg);
        tv_pharmacist_name = ViewHolder.get(contentView, R.id.tv_pharmacist_name);
        rtb_pharmacist_comment = ViewHolder.get(contentView, R.id.rtb_store_rating);
        tv_pharmacist_comment = ViewHolder.get(contentView, R.id.tv_pharmacist_comment);
        tv_cunsult_num = ViewHolder.get(contentView, R.id.tv_cunsult_num);
        tv_pharmacist_address = ViewHolder.get(contentView, R.id.tv_pharmacist_address);
    }
}

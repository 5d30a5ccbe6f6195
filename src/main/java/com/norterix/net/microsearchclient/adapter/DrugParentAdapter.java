/*
 * Lists drug category names as the parent column of a picker and highlights one selected row.
 * bindView finds the row's text view, sets the category name, and then colours the row by
 * comparing its position with selectedPosition.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterix.net.calreto.drugs.bean.DrugsDir;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.util.ImageUtils;

import java.util.List;

public class DrugParentAdapter extends BaseListAdapter<DrugsDir> {
    private TextView tv_cloud;
    private View line;
    private String  icon, type_code,icon_name;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    int selectedPosition;

    ImageUtils imageUtils = new ImageUtils(mContext);

    public DrugParentAdapter(Context context, List<DrugsDir> list) {
        super(context, list);
    }

    /**
     * 设置选中的item
     */
    public void setSelectedPosition(int selectedPosition) {
        // The value is only stored here. Rows change colour when the list next redraws them.
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View bindView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.item_drug_parent,
                    parent, false);
        }
        initView(view);
        setData(position);

        // Both branches set the text colour and the background, so a recycled row never keeps the
        // previous selection styling.
        if (selectedPosition == position) {
            tv_cloud.setTextColor(mContext.getResources().getColor(
                    R.color.bottom_button_text_green));
            view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            tv_cloud.setTextColor(mContext.getResources().getColor(
                    R.color.black));
            view.setBackgroundColor(mContext.getResources().getColor(R.color.public_clik_bg));
        }
        return view;
    }


    private void setData(int position) {
        icon_name = list.get(position).getCategory_name();
        // A null or empty category name is shown as an empty string.
        tv_cloud.setText(TextUtils.isEmpty(icon_name)?"":icon_name);
    }

    private void initView(View view) {
        tv_cloud = ViewHolder.<TextView>get(view, R.id.parent_tv);
    }

}

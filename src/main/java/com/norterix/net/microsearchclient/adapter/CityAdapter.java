/*
 * Shows a list of CityData names, one TextView row per entry from city_list_item, recycling rows
 * through a HoldView stored as the view tag. getItem returns the CityData at that position, and
 * getItemId returns the position itself.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.CityData;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes to this list change the rows.
     */
    ArrayList<CityData> cityList;
    Context context;
    LayoutInflater layoutInflater;

    public CityAdapter(Context context, ArrayList<CityData> cityList) {
        super();
        this.context = context;
        this.cityList = cityList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public Object getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public int getItemViewType(int position) {

        // Defers to BaseAdapter, so every row shares one view type; that fits because a single
        // layout is used.
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        String city_name = cityList.get(position).getName();
        // New rows are inflated and given a holder once. Recycled rows reuse their holder, and
        // only the text is set again.
        if (convertView == null) {
            holdView = new HoldView();
            convertView = layoutInflater.inflate(R.layout.city_list_item, null);
            holdView.mTvWord = (TextView) convertView.findViewById(R.id.city_item_tv);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        holdView.mTvWord.setText(city_name);
        return convertView;
    }

    static class HoldView {
        TextView mTvWord;
    }
}

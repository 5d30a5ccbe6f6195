/*
 * Shows a province or city list in one of two row layouts, picked by orientation, and highlights
 * the single row whose index was given to setPosition. Rows are reused through a HoldView tag. Row
 * text is read from each item's "name" entry when type is "city".
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectPricenseCityAdapter  extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String,Object>> data;
    /**
     * Only the value "city" makes getView read the "name" entry of each item.
     */
    String type;
    /**
     * A field shared across getView calls that holds the text last assigned to a row.
     */
    String name;
    /**
     * -1 means no row is highlighted, since positions start at 0.
     */
    int positioni=-1;
    /**
     * Has to be "left" or "right", because getView inflates a row only for these two values.
     */
    String orientation;
    HoldView holdView;
    public SelectPricenseCityAdapter(Context context, ArrayList<HashMap<String, Object>> data, String type,String oritation) {
        this.context=context;
        this.data=data;
        this.type=type;
        this.orientation=oritation;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public HashMap<String,Object> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Moves the highlight to another position, which shows up the next time rows are bound, for
     * example after notifyDataSetChanged.
     */
    public void setPosition(int position){
        positioni=position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView ==null){
            holdView = new HoldView();
            if("left".equals(orientation)){
                // Inflating with the parent but false for attach gives the row the parent's layout
                // params without adding it to the parent.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_province_city_left, parent, false);
            }else if("right".equals(orientation)){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_province_city_right, parent, false);
            }
            holdView.tv = (TextView) convertView.findViewById(R.id.tv);
            holdView.tv_hua = (TextView) convertView.findViewById(R.id.tv_hua);
            holdView.ll_province_city = (LinearLayout) convertView.findViewById(R.id.ll_province_city);
            convertView.setTag(holdView);
        }else{
            holdView = (HoldView) convertView.getTag();
        }

        measureItemHeight(convertView,position);

        if("city".equals(type)) {
            name = DataUtils.getString(data.get(position), "name");
        }

        holdView.tv.setText(name);
        // For example, after setPosition(3) only row 3 shows tv_hua and the selected state. The
        // else branch clears both for reused rows that were highlighted before.
        if(position==positioni){
            holdView.tv_hua.setVisibility(View.VISIBLE);
            holdView.ll_province_city.setSelected(true);
        }else{
            holdView.tv_hua.setVisibility(View.GONE);
            holdView.ll_province_city.setSelected(false);
        }
        return convertView;
    }

    /**
     * For position 1 only, this adds a one-shot global layout listener that reads the row's height
     * once layout is done and then removes itself.
     */
    private void measureItemHeight(final View convertView, final int position) {
        if(position==1){
            convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    convertView.getHeight();
                    convertView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    class HoldView{
        TextView tv;
        TextView tv_hua;
        LinearLayout ll_province_city;
    }
}

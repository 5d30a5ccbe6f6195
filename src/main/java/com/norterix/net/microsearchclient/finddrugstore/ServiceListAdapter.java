/*
 * Shows a list of service maps as rows, each with the "service_name" text and a checkbox. Check
 * state lives in a static map from row position to Boolean. The constructor creates that map and
 * sets every position to false, so a new adapter replaces the map that all callers reach through
 * getIsSelected. bindView reuses or inflates the row view, looks up its two widgets into fields,
 * then fills them from the list and the map.
 */
package com.norterix.net.microsearchclient.finddrugstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;

import java.util.HashMap;
import java.util.List;

public class ServiceListAdapter extends BaseListAdapter<HashMap<String, Object>> {
    private CheckBox cb_drug_store_select;
    private TextView tv_drug_store_tv;

    private List<HashMap<String, Object>> data;
    private static HashMap<Integer, Boolean> isSelected;

    public ServiceListAdapter(Context context, List<HashMap<String, Object>> list) {
        super(context, list);
        this.data = list;
        isSelected = new HashMap<Integer, Boolean>();
        // 初始化数据
        initDate();
    }

    // 初始化isSelected的数据
    private void initDate() {
        // Keys run from 0 to size-1 of the list as it was at construction, and setData expects an
        // entry for every position it binds.
        for (int i = 0; i < data.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        ServiceListAdapter.isSelected = isSelected;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * 设置数据
     */
    private void setData(int positon) {
        tv_drug_store_tv.setText(DataUtils.getString(list.get(positon), "service_name"));
        // 根据isSelected来设置checkbox的选中状况
        cb_drug_store_select.setChecked(getIsSelected().get(positon));
    }

    /**
     * 初始化控件
     */
    private void initView(View convertView) {
        tv_drug_store_tv = (TextView) convertView.findViewById(R.id.tv_drug_store_tv);
        cb_drug_store_select = (CheckBox) convertView.findViewById(R.id.cb_drug_store_select);

    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_drug_store_select, parent, false);
        }
        // The widget fields are shared by all rows, so they are looked up again on every bind,
        // reused views included, to point at the row that setData fills next.
        initView(convertView);
        setData(position);
        return convertView;
    }

}

/*
 * Binds electronic report records, each a string-keyed map, into rows with a hospital logo,
 * patient name, report type, department name and formatted report date. bindView reuses or
 * inflates the row, initView fills the view fields, and setData reads the map values and writes
 * them into those views.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.util.ImageUtils;
import com.norterix.net.microsearchclient.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

public class ElectronReportAdapter extends BaseListAdapter<HashMap<String, Object>> {

    private ImageView iv_logo;
    private TextView tv_report_type, tv_subject_name, tv_date,
            tv_name;
    /**
     * These fields are shared by all rows and rewritten on each bind, so only the row setData is
     * currently filling is valid here.
     */
    private String electronic_report_id, hospital_id, hospital_logo, subject_name,
            report_type, user_name, report_date, date,type;
    ImageUtils imageUtils;

    public ElectronReportAdapter(Context context, List<HashMap<String, Object>> list) {
        super(context, list);
        imageUtils =new ImageUtils(context);
    }

    private void setData(int position) {
        electronic_report_id = DataUtils.getString(list.get(position), "r_id");
        hospital_id = DataUtils.getString(list.get(position), "hospital_id");
        hospital_logo = DataUtils.getString(list.get(position), "hospital_logo");
        subject_name = DataUtils.getString(list.get(position), "subject_name");
        report_type = DataUtils.getString(list.get(position), "type");
        user_name = DataUtils.getString(list.get(position), "user_name");
        report_date = DataUtils.getString(list.get(position), "report_date");
        try {
            // report_date must be a whole-number string. Long.parseLong rejects anything else,
            // including null, with NumberFormatException.
            date = TimeUtil.getCalendarTime(Long.parseLong(report_date));
        } catch (NumberFormatException e) {
            // The exception is only printed. date is a field that still holds the previous bind's
            // value, so this row shows that date, or nothing if no date has parsed yet.
            e.printStackTrace();
        }
        imageUtils.displayImage(hospital_logo, iv_logo);

        tv_name.setText(user_name);
        // The type value is shown exactly as stored in the map, with no mapping to a label.
        tv_report_type.setText(report_type);
        tv_subject_name.setText(subject_name);
        tv_date.setText(date);
    }

    private void initView(View view) {
        iv_logo = ViewHolder.<ImageView>get(view, R.id.iv_logo);
        tv_report_type = ViewHolder.<TextView>get(view, R.id.tv_report_type);
        tv_subject_name = ViewHolder.<TextView>get(view, R.id.tv_subject_name);
        tv_date = ViewHolder.<TextView>get(view, R.id.tv_date);
        tv_name = ViewHolder.<TextView>get(view, R.id.tv_name);
    }

    @Override
    public View bindView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.item_report_list,
                    parent, false);
        }
        initView(view);
        setData(position);
        return view;
    }

}

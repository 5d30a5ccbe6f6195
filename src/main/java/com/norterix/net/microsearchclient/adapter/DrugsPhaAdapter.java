/*
 * Binds pharmacist beans into consultation rows that show a head picture, the name and the
 * consultation count. bindView finds the three views, and setData then reads the bean at that
 * position and fills them.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.net.calreto.drugs.bean.DrugsPha;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.util.ImageUtils;

import java.util.List;

public class DrugsPhaAdapter extends BaseListAdapter<DrugsPha> {
    ImageView doc_head_portrait;
    TextView doc_name, consult_nums;

    String yp_pharmacist_id, pharmacist_name, head_portrait, phone, advisory_count, head_portrait_thmb;

    ImageUtils imageUtils = new ImageUtils(mContext);

    public DrugsPhaAdapter(Context context, List<DrugsPha> list) {
        super(context, list);
    }

    @Override
    public View bindView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.item_pharmacy_doc_consult,
                    parent, false);
        }
        initView(view);
        setData(position);
        return view;
    }


    private void setData(int position) {
        // Any exception from reading or showing the values is printed and swallowed, so the bind
        // still returns a row. Views not reached before the failure keep whatever a recycled row
        // last showed.
        try {
            head_portrait_thmb = list.get(position).getHead_portrait_thmb();
            pharmacist_name = list.get(position).getPharmacist_name();
            advisory_count = list.get(position).getAdvisory_count();
            imageUtils.displayImage(head_portrait_thmb, doc_head_portrait);
            doc_name.setText(pharmacist_name);
            // advisory_count is a String, so it is shown as text exactly as given rather than
            // being treated as a resource id.
            consult_nums.setText(advisory_count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        doc_head_portrait = ViewHolder.<ImageView>get(view, R.id.doc_head_portrait);
        doc_name = ViewHolder.<TextView>get(view, R.id.doc_name);
        consult_nums = ViewHolder.<TextView>get(view, R.id.consult_nums);
    }
}

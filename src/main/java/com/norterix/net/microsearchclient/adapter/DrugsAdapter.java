/*
 * Binds drug detail beans into rows that show a package picture, a category icon, a type icon and
 * one line of name, specification and manufacturer. bindView looks up the row's views into
 * instance fields, and setData then fills them from the bean at that position, so the two must run
 * in that order.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.net.calreto.drugs.bean.DrugsDtl;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.util.ImageUtils;

import java.util.List;

public class DrugsAdapter extends BaseListAdapter<DrugsDtl> {
    private ImageView iv_pic,iv_type,iv_category;
    private View line;
    private String pack_pic, drug_category, drug_type,
            drug_name, manufacturer, specification,mContents;
    private TextView tv_cotent;
    int selectedPosition;

    ImageUtils imageUtils = new ImageUtils(mContext);

    public DrugsAdapter(Context context, List<DrugsDtl> list) {
        super(context, list);
    }

    /**
     * 设置选中的item
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View bindView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.item_drugs,
                    parent, false);
        }
        initView(view);
        setData(position);
        return view;
    }


    private void setData(int position) {
        pack_pic = list.get(position).getPack_pic();
        imageUtils.displayImage(pack_pic,iv_pic);
        drug_category = list.get(position).getDrug_category();
        drug_type = list.get(position).getDrug_type();
        drug_name = list.get(position).getDrug_name();
        manufacturer = list.get(position).getManufacturer();
        specification = list.get(position).getSpecification();

        // drug_category and drug_type must be non-null, because equals is called on them. Any
        // category other than "1" gets the otc icon.
        if(drug_category.equals("1")){
            iv_category.setImageResource(R.drawable.icon_yp_cfy);
        }else{
            iv_category.setImageResource(R.drawable.icon_yp_otc);
        }

        // Only "3", "4" and "5" set a type icon. Any other value leaves iv_type unchanged, so a
        // recycled row keeps the icon it last showed.
        if(drug_type.equals("3")){
            iv_type.setImageResource(R.drawable.icon_yp_zcy);
        }else if(drug_type.equals("4")){
            iv_type.setImageResource(R.drawable.icon_yp_xy);
        }else if(drug_type.equals("5")){
            iv_type.setImageResource(R.drawable.icon_yp_zy);
        }

        // The three fields are joined with tabs: name "A", specification "10mg" and manufacturer
        // "B" give "A\t10mg\tB". A null field appears as the text "null".
        mContents=new StringBuilder(String.valueOf(drug_name)).append("\t").append(specification)
                .append("\t").append(manufacturer).toString();
        tv_cotent.setText(mContents);
    }

    private void initView(View view) {
        tv_cotent = ViewHolder.<TextView>get(view, R.id.tv_title_cotent);
        iv_pic = ViewHolder.<ImageView>get(view, R.id.iv_pic);
        iv_category = ViewHolder.<ImageView>get(view, R.id.iv_category);
        iv_type = ViewHolder.<ImageView>get(view, R.id.iv_type);
    }
}

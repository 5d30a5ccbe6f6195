/*
 * Fragment hosted by VSunDrugActivity; it passes the category id of the activity's first list
 * entry to the base class as its type code.
 */
package com.norterix.net.calreto.drugs;

import android.os.Bundle;

/**
 * 指定类型的药品
 */

public class DrugFragment extends DrugBaseFragment{

    VSunDrugActivity activity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (VSunDrugActivity) getActivity();
        String type_code = activity.mList.get(0).getCategory_id();
        setTypeCode(type_code);
    }
}

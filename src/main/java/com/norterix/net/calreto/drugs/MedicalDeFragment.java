/*
 * Takes the category id of the third entry in the host VSunDrugActivity's mList and passes it to
 * setTypeCode.
 */
package com.norterix.net.calreto.drugs;

import android.os.Bundle;

/**
 * 医疗器械
 */
public class MedicalDeFragment extends DrugBaseFragment {
	VSunDrugActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (VSunDrugActivity) getActivity();
		String type_code = activity.mList.get(2).getCategory_id();
		setTypeCode(type_code);
	}
}

/*
 * Shows a menu of five entries and opens a screen for the one tapped. onCreateView inflates the
 * layout, and initView makes this fragment the click listener of every entry, so onClick routes on
 * the view id. Doctor, hospital, cloud pharmacy and senility assessment open their activity
 * directly. Registration first reads the static BaseApplication.LoginSign flag and opens the login
 * screen instead when it is false.
 */
package com.norterix.net.microsearchclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.cloudmedicine.CloudMedicineActivity;
import com.norterix.net.microsearchclient.finddoctor.DoctorMainActivity;
import com.norterix.net.microsearchclient.hospital.HospitalMainActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;

public class FindMedicineServiceFragment extends Fragment implements View.OnClickListener {
    Intent intent;
    private LinearLayout ll_find02;// 找医生
    private LinearLayout ll_find03;// 找医院
    private LinearLayout ll_find04;// 云药房
    private LinearLayout ll_registration;// 挂号
    private LinearLayout ll_senility_assessment;// 老年虚弱评估

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_a_doctor_service, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {

        // Must run on the inflated view before any tap. Each id has to exist in
        // fragment_find_a_doctor_service, because the results are used without a null check.
        ll_find02 = (LinearLayout) view.findViewById(R.id.ll_find02);
        ll_find03 = (LinearLayout) view.findViewById(R.id.ll_find03);
        ll_find04 = (LinearLayout) view.findViewById(R.id.ll_find04);
        ll_registration = (LinearLayout) view.findViewById(R.id.ll_registration);
        ll_senility_assessment = (LinearLayout) view.findViewById(R.id.ll_senility_assessment);

        ll_find02.setOnClickListener(this);
        ll_find03.setOnClickListener(this);
        ll_find04.setOnClickListener(this);
        ll_registration.setOnClickListener(this);
        ll_senility_assessment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id other than the five wired in initView falls through to default and is ignored.
        switch (v.getId()) {
            case R.id.ll_find02:// 找医生
                startActivity(new Intent(getActivity(), DoctorMainActivity.class));
                break;
            case R.id.ll_find03:// 找医院
                startActivity(new Intent(getActivity(), HospitalMainActivity.class));
                break;
            case R.id.ll_find04:// 云药房
                startActivity(new Intent(getActivity(), CloudMedicineActivity.class));
                break;
            case R.id.ll_senility_assessment:// 老年虚弱评估
                startActivity(new Intent(getActivity(), SenilityAssessmentActivity.class));
                break;
            case R.id.ll_registration:// 挂号
                // The flag is read at tap time, not cached, so a login made on another screen is
                // seen on the next tap.
                if (checkLogin()) {
                    startActivity(new Intent(getActivity(), RegistrationActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the global flag as it is; the fragment keeps no login state of its own.
     */
    private boolean checkLogin() {
        return BaseApplication.LoginSign;
    }
}

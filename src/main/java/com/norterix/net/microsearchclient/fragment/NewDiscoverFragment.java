/*
 * Shows the discover page with a microcircle entry, which carries a red-dot badge, and a
 * find-drugstore entry. ViewUtils.inject in onCreateView binds the badge TextView and the click
 * handler through the @ViewInject and @OnClick annotations. The static setMicrocircleRedVisibility
 * copies BaseApplication.red_Msg_microcircle_vsun onto the badge and tells NewMainFragmentActivity
 * to refresh its discover dot; onStart runs it each time the page becomes visible.
 */
package com.norterix.net.microsearchclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.finddrugstore.FindDrugStoreActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.vsuncircle.VsunCircleMainActivity;

/**
 * description:发现页面
 * 
 */

public class NewDiscoverFragment extends Fragment {

    private View view;

    // 微圈红点
    @ViewInject(R.id.red_Msg_microcircle_vsun)
    public static TextView red_Msg_microcircle_vsun;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null if inflation or injection throws, and then the fragment gets no view. The
        // field is assigned before inject because inject binds into it.
        View view = null;
        try {
            this.view = View.inflate(getActivity(), R.layout.fragment_new_discover, null);
            ViewUtils.inject(this, this.view);// 注解框架
            initView();
            view = this.view;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setMicrocircleRedVisibility();
    }

    @OnClick({ R.id.ll_find03, R.id.ll_find01})
    public void onclick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_find03:// 微圈
                // Login is judged from the "login" preference being "yes", a different key and
                // value from the "loging"/"true" check in MessageFragment.
                if ("yes".equals(FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "login"))) {
                    // When the flag is set, "0" is saved under the microcircle preference name
                    // before the circle opens.
                    if (BaseApplication.red_Msg_microcircle_vsun) {
                        FDSharedPreferencesUtil.save(BaseApplication.mInstance, BaseApplication.RED_MICROCIRCLE, "red", "0");
                    }
                    startActivity(new Intent(getActivity(), VsunCircleMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.ll_find01:// 找药店
                intent = new Intent(getActivity(), FindDrugStoreActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }


    private void initView() {

    }

    /**
     * 设置“微圈”的红点是否显示
     */
    public static void setMicrocircleRedVisibility() {
        // The static badge field is null until the first inject, so the method does nothing while
        // it is unbound. Once bound, it shows or hides the badge by the flag and then calls
        // NewMainFragmentActivity.setDiscoverMessageRedVisibility; any exception is only printed.
        try {
            if (BaseApplication.red_Msg_microcircle_vsun && red_Msg_microcircle_vsun != null) {
                red_Msg_microcircle_vsun.setVisibility(View.VISIBLE);
                NewMainFragmentActivity.setDiscoverMessageRedVisibility();
            } else {
                if (red_Msg_microcircle_vsun != null) {
                    red_Msg_microcircle_vsun.setVisibility(View.GONE);
                    NewMainFragmentActivity.setDiscoverMessageRedVisibility();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

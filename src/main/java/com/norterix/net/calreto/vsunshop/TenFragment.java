/*
 * Shows a paged product list, requested with source "2" and spike_type "0", in an XListView whose
 * pull-to-refresh is turned off. page and tag form the paging state: onLoadMore raises page and
 * sets tag "1" so results are appended, and a refresh resets both so results replace the list.
 * tenhandler parses each response, enables load-more while pages remain, and only fills the list
 * when the hour from TimeUtil.getHour(sys_time) lies from 10 to 19; outside that range it shows
 * the empty-content view. The first request is sent from init.
 */
package com.norterix.net.calreto.vsunshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.TimeUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 10.8Fragment
 */
public class TenFragment extends Fragment implements View.OnClickListener,
        XListView.IXListViewListener {
    private View view;
    @ViewInject(R.id.ten_list)
    private XListView ten_list;
    private IntegralPointAdapter ten_eight_adapter;
    /**
     * "0" replaces list on the next response, "1" appends to it.
     */
    String tag = "0";
    /**
     * Zero-based page index, rolled back by one on failure or no-data, but never below 0.
     */
    int page = 0;
    int count_per_page = 10;
    int total_page;
    @ViewInject(R.id.tv_none_content)
    private TextView tv_none_content;

    /**
     * Backing rows shared with IntegralPointAdapter; it is changed only inside tenhandler.
     */
    private final ArrayList<HashMap<String, Object>> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.tenfragment, container, false);
        ViewUtils.inject(TenFragment.this, view);
        init();

        setAdapter();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void init() {
        ten_list.setPullLoadEnable(false);
        ten_list.setPullRefreshEnable(false);
        ten_list.setXListViewListener(this);
        ten_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is reduced by one, so list row 1 maps to element 0. The row must
                // have a product_id, because toString is called on it directly.
                HashMap<String, Object> hasmap = list.get(position - 1);
                Intent intent = new Intent(getActivity(), ProjectDetailsActivity.class);
                intent.putExtra("product_id",
                        hasmap.get("product_id").toString());
                startActivity(intent);
            }
        });
        getTenData();
    }

    private void setAdapter() {
        ten_eight_adapter = new IntegralPointAdapter(getActivity(), list);
        ten_list.setAdapter(ten_eight_adapter);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Records the refresh time and restarts from page 0 in replace mode.
     */
    @Override
    public void onRefresh() {
        ten_list.setRefreshTime(DateUtil.getRefreshTime());
        page = 0;
        tag = "0";
        getTenData();
    }

    @Override
    public void onLoadMore() {
        page++;
        tag = "1";
        getTenData();
    }

    /**
     * Each request sends the current page and count_per_page, so page and tag must be set before
     * calling it; the reply goes to tenhandler.
     */
    private void getTenData() {
        String[] keys = new String[]{"client_key", "source", "spike_type",
                "page", "count_per_page"};
        String[] velues = new String[]{"YOUR_CLIENT_KEY", "2", "0",
                page + "", count_per_page + ""};
        NetManagement.getNetManagement(getActivity()).getJson(tenhandler, keys,
                velues, Interfaces.mall_product_list, "");
    }

    Handler tenhandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    ten_list.stopLoadMore();
                    ten_list.stopRefresh();
                    tv_none_content.setVisibility(View.GONE);
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                    String stateStr = DataUtils.getString(hashMap, "state");
                    if (stateStr.equals("10001")) {
                        // Appending "000" multiplies a seconds value by 1000 before it is parsed
                        // as a long and passed to TimeUtil.getHour.
                        String time = DataUtils.getString(hashMap, "sys_time")
                                + "000";
                        long timeint = Long.parseLong(time);
                        String tenandeight = TimeUtil.getHour(timeint);
                        int time_int = Integer.parseInt(tenandeight);
                        total_page = Integer.parseInt(DataUtils.getString(hashMap,
                                "total_page"));
                        // With total_page 2, page 0 gives 1 > 0 and enables load-more, while page
                        // 1 gives 1 > 1, which is false, and disables it.
                        if ((total_page - 1) > page) {
                            ten_list.setPullLoadEnable(true);
                        } else {
                            ten_list.setPullLoadEnable(false);

                        }
                        // The list is only updated when the hour value is at least 10 and below
                        // 20. At 19 the rows are shown; at 20 the empty view is shown instead and
                        // list keeps its old rows.
                        if (time_int >= 10 && time_int < 20) {
                            try {
                                ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) hashMap
                                        .get("list");
                                if (tag.equals("0")) {
                                    list.clear();
                                }
                                // An empty page still reaches addAll and the adapter refresh; the
                                // toast only tells the user that nothing came back.
                                if (dataList.size() == 0) {
                                    FDToastUtil.show(getActivity(), "暂无数据");
                                }
                                list.addAll(dataList);
                                ten_eight_adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            FDToastUtil.show(getActivity(), "暂无数据");
                            tv_none_content.setVisibility(View.VISIBLE);
                        }
                    } else if (stateStr.equals("-10001")) {
                    } else if (stateStr.equals("-10002")) {
                        // State -10002 shows the re-login message and opens LoginActivity.
                        FDToastUtil.show(getActivity(), R.string.relogin);
                        startActivity(new Intent(getActivity(),
                                LoginActivity.class));
                    } else if (stateStr.equals("-10003")) {
                        // Undoing the increment from onLoadMore makes the next load-more ask for
                        // the same page; at page 0 there is nothing to undo.
                        page = (page == 0) ? page : page - 1;
                        FDToastUtil.show(getActivity(), "暂无数据");
                        tv_none_content.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2003:
                    // A failed request also undoes the page increment, and it stops both
                    // indicators because the success branch that normally does so was not reached.
                    page = (page == 0) ? page : page - 1;
                    FDToastUtil.show(getActivity(), "加载失败");
                    ten_list.stopLoadMore();
                    ten_list.stopRefresh();
                    break;
                default:
                    break;
            }
        }

        ;
    };
}

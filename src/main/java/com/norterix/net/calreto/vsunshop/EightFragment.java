/*
 * Loads a product list from mall_product_list with fixed source "2" and spike_type "1" and pages
 * it into an XListView through IntegralPointAdapter. Tapping a row opens ProjectDetailsActivity
 * with that row's product_id. onRefresh and onLoadMore set page and tag before requesting, and
 * eighthandler uses tag to decide whether to replace or append the rows. eighthandler also
 * switches load-more on or off from total_page and hides the list during server hours 10 to 19. On
 * empty or failed replies it steps the page back.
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

public class EightFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
    @ViewInject(R.id.eight_list)
    private XListView eight_list;
    @ViewInject(R.id.tv_none_content)
    private TextView tv_none_content;
    /**
     * Wraps the list by reference; rows are changed in place and then notifyDataSetChanged is
     * called.
     */
    private IntegralPointAdapter ten_eight_adapter;
    private View view;
    /**
     * "0" makes the next reply replace the rows and "1" makes it append them; onRefresh and
     * onLoadMore set it.
     */
    String tag = "0";
    int page = 0;
    int total_page;
    int count_per_page = 10;
    /**
     * Shared by the adapter and the click handler; it is never reassigned, only cleared and
     * appended to.
     */
    private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (View) inflater.inflate(R.layout.eightfragment, container, false);
        // Injection must follow inflation so the annotated fields are bound before init uses
        // eight_list.
        ViewUtils.inject(this, view);
        init();
        setAdapter();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void init() {
        // Both pull actions start disabled; load-more is switched on only by a reply that reports
        // further pages.
        eight_list.setPullLoadEnable(false);
        eight_list.setPullRefreshEnable(false);
        eight_list.setXListViewListener(this);
        eight_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List indices are one behind the click position: position 1 reads list.get(0).
                HashMap<String, Object> hasmap = list.get(position - 1);
                Intent intent = new Intent(getActivity(), ProjectDetailsActivity.class);
                intent.putExtra("product_id", hasmap.get("product_id").toString());
                startActivity(intent);
            }
        });
        // The first request goes out here, before setAdapter, so eighthandler relies on
        // ten_eight_adapter being set by the time it handles the reply.
        getEightData();
    }

    private void setAdapter() {
        ten_eight_adapter = new IntegralPointAdapter(getActivity(), list);
        eight_list.setAdapter(ten_eight_adapter);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh() {
        eight_list.setRefreshTime(DateUtil.getRefreshTime());
        // Resetting page to 0 and tag to "0" makes the reply replace all rows with the first page.
        page = 0;
        tag = "0";
        getEightData();
    }

    Handler eighthandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    eight_list.stopLoadMore();
                    eight_list.stopRefresh();
                    tv_none_content.setVisibility(View.GONE);
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                    String stateStr = DataUtils.getString(hashMap, "state");
                    if (stateStr.equals("10001")) {
                        // Appending "000" multiplies the value by 1000 as text, so "123" becomes
                        // "123000", before TimeUtil.getHour turns it into an hour.
                        String time = DataUtils.getString(hashMap, "sys_time") + "000";
                        long timeint = Long.parseLong(time);
                        String tenandeight = TimeUtil.getHour(timeint);
                        int time_int = Integer.parseInt(tenandeight);
                        total_page = Integer.parseInt(DataUtils.getString(hashMap, "total_page"));
                        // Pages are zero-based: with total_page 3, pages 0 and 1 keep load-more on
                        // and page 2 turns it off.
                        if ((total_page - 1) > page) {
                            eight_list.setPullLoadEnable(true);
                        } else {
                            eight_list.setPullLoadEnable(false);
                        }
                        // between 10:00 and 20:00 (server time) nothing is listed
                        if (time_int >= 10 && time_int < 20) {
                            if (getActivity() != null) {
                                FDToastUtil.show(getActivity(), "暂无数据");
                            }
                            tv_none_content.setVisibility(View.VISIBLE);
                        }else{
                        try {
                            ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) hashMap
                                    .get("list");
                            // A refresh or the first load clears the old rows; a load-more reply
                            // keeps them and appends.
                            if (tag.equals("0")) {
                                list.clear();
                            }
                            if (dataList.size() == 0) {
                                FDToastUtil.show(getActivity(), "暂无数据");
                            }
                            list.addAll(dataList);
                            ten_eight_adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        }
                    } else if (stateStr.equals("-10001")) {

                    } else if (stateStr.equals("-10002")) {
                        if (getActivity() != null) {
                            FDToastUtil.show(getActivity(), R.string.relogin);
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    } else if (stateStr.equals("-10003")) {
                        page = page == 0 ? 0 : page - 1;
                        if (getActivity() != null) {
                            FDToastUtil.show(getActivity(), "暂无数据");
                        }
                        tv_none_content.setVisibility(View.VISIBLE);
                    }
                    break;

                case 2003:
                    // Undoes the increment from a failed onLoadMore, so page 3 goes back to 2 and
                    // the next attempt asks for the same page.
                    page = page == 0 ? 0 : page - 1;
                    if (getActivity() != null) {
                        FDToastUtil.show(getActivity(), "加载失败");
                    }
                    eight_list.stopLoadMore();
                    eight_list.stopRefresh();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onLoadMore() {
        // Increments before the request; eighthandler steps it back on a failed or empty reply.
        page++;
        tag = "1";
        getEightData();
    }

    private void getEightData() {
        String[] keys = new String[]{"client_key", "source", "spike_type", "page",
                "count_per_page"};
        String[] velues = new String[]{"YOUR_CLIENT_KEY", "2", "1", page + "", count_per_page + ""};
        NetManagement.getNetManagement(getActivity()).getJson(eighthandler, keys, velues,
                Interfaces.mall_product_list, "");
    }
}

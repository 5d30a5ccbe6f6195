/*
 * Loads one kind of order list, chosen by order_type, from the order-list endpoint over OkHttp and
 * shows it in a pull-to-refresh XListView. Each onResume runs init and then getOrderList. init
 * resets the paging state, creates the loading dialog and builds a fresh OrderAdapter over data.
 * getOrderList posts the request with credentials read from shared preferences. The response
 * callback updates the tab counts on the host MyOrderActivity, switches load-more from total_page,
 * and either replaces or appends data depending on tag. page and tag are shared by onRefresh,
 * onLoadMore and the callbacks. setOrderType must be called before onResume so that the adapter
 * and the request both see the type.
 */
package com.norterix.net.calreto.vsunshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.util.LogUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.OrderAdapter;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.view.XListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * 订单基类fragment
 *
 */
public class OrderBaseFragment extends Fragment implements XListView.IXListViewListener {

    XListView mListView;
    //订单数据源
    List<ShopPro> data = new ArrayList<ShopPro>();
    //订单适配器
    OrderAdapter adapter;
    Dialog dialog;
    Context context;

    String order_type;
    //tag表示当前刷新数据的状态 0为数据刷新 2为加载更多
    String tag = "0";

    /**
     * current_page is the one-based number of the page just received (page + 1), compared with
     * total_page. The four counts are refreshed from every parsed response, whatever its state.
     */
    int current_page, total_page = 0, total_count = 0, pay_count = 0, wait_pay_count = 0, wait_comment_count = 0;
    int page = 0;
    int count_per_page;

    /**
     * Assigned in onCreateView by casting the host, so this fragment must sit inside
     * MyOrderActivity or the cast throws ClassCastException.
     */
    MyOrderActivity mOrderActivity;

    String device_id, token, user_id, client_key;

    public void setOrderType(String order_type) {
        this.order_type = order_type;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.d("onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_order, container, false);
        mListView = (XListView) view.findViewById(R.id.lv);
        mOrderActivity = (MyOrderActivity) getActivity();

        return view;

    }


    private void init() {
        // Resetting to page 0 with tag "0" means the first response after each resume replaces any
        // rows kept in data.
        page = 0;
        tag = "0";
        context = getActivity();
        dialog = FDDialogUtil.create(getActivity(), "正在加载...", null, null, null, 1);
        // A new adapter is built on each resume over the same data list, with the current
        // order_type.
        adapter = new OrderAdapter(context, data, order_type);
        mListView.setAdapter(adapter);
        mListView.setPullLoadEnable(false); //是否可以上拉加载
        mListView.setPullRefreshEnable(true);  //是否可以下拉刷新
        mListView.setVerticalScrollBarEnabled(false); //隐藏滚动条
        mListView.setCacheColorHint(0);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                //将订单的数据传给详情页
                intent.putExtra("data", data.get(position - 1));
                intent.putExtra("order_type", order_type);
                startActivity(intent);
            }
        });

    }

    private void getOrderList() {
        try {
            // The page size is fixed at 10 on every call.
            count_per_page = 10;

            client_key = "CLIENT_KEY_PLACEHOLDER";
            device_id = FDOtherUtil.getUUID(getActivity());
            token = FDSharedPreferencesUtil.get(getActivity(),
                    "CalreTo", "tokens");

            user_id = FDSharedPreferencesUtil.get(getActivity(),
                    "CalreTo", "member_ids");
            // The form parameters carry the client key, the device UUID, the stored token and user
            // id, order_type, the zero-based page and the page size. The loading dialog is
            // dismissed in both callbacks.
            OkHttpUtils.post().url(Interfaces.mall_my_order_list).addParams("client_key", client_key).addParams("device_id", device_id)
                    .addParams("token", token).addParams("user_id", user_id).addParams("order_type", order_type).addParams("page", page + "")
                    .addParams("count_per_page", count_per_page + "").build().execute(new StringCallback() {
                @Override
                public void onResponse(String strdata) {
                    try {
                        dialog.dismiss();
                        LogUtils.d(strdata);

                        JSONObject jsonObject = JSON.parseObject(strdata);
                        // showNumsView runs before the state check, so the tab counts update even
                        // for states that leave the list alone. If a count field is missing, its
                        // unboxing throws and the catch below skips the rest.
                        String state = jsonObject.getString("state");
                        //订单标签的数量
                        showNumsView(jsonObject);

                        if (state.equals("10001")) {

                            total_page = jsonObject.getInteger("total_page");

                            List<ShopPro> mList = JSON.parseArray(jsonObject.getString("list"), ShopPro.class);
                            // Example: page 0 gives current_page 1, and with total_page 3
                            // load-more stays on. On page 2, current_page equals 3, so load-more
                            // turns off, and for a load-more (tag "2") a last-page toast appears.
                            current_page = page + 1;
                            if (current_page < total_page) {
                                mListView.setPullLoadEnable(true);
                            } else {
                                mListView.setPullLoadEnable(false);
                                if (tag.equals("2")) {
                                    FDToastUtil.show(context, "已经最后一页了");
                                }
                            }
                            // Tag "0", from a refresh or a resume, replaces the list; tag "2"
                            // appends the new page after the existing rows.
                            if (tag.equals("0")) {
                                data.clear();

                                adapter.notifyDataSetChanged();
                            }

                            /**
                             * 订单列表
                             */
                            data.addAll(mList);
                            adapter.notifyDataSetChanged();
                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
                            String time = sdf.format(date);
                            // Stores the time of success as MM-dd HH:mm:ss. onRefresh later shows
                            // this stored string as the list's last refresh time.
                            FDSharedPreferencesUtil.save(context, "CalreTo", "order_shop_time", time);
                        } else if (state.equals("-10003")) {
                            // State -10003 empties the list and leaves the load-more setting
                            // unchanged.
                            data.clear();
                            adapter.notifyDataSetChanged();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // On error the page advanced by onLoadMore is rolled back, so the next
                    // load-more requests the same page again.
                    if (tag.equals("2")) {
                        page--;
                    }
                    mListView.stopLoadMore();
                    FDToastUtil.show(getActivity(), "网络请求服务器超时");
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNumsView(JSONObject jsonObject) {
        pay_count = jsonObject.getInteger("pay_count");
        wait_pay_count = jsonObject.getInteger("wait_pay_count");
        wait_comment_count = jsonObject.getInteger("wait_comment_count");
        total_count = jsonObject.getInteger("total_count");

        // Copies the waiting-to-pay and total counts into static Constant fields, which are shared
        // app-wide.
        Constant.WAIT_PAY_COUNT = wait_pay_count;
        Constant.ALL_ORDER_COUNT = total_count;

        // Example: a pay_count of 3 shows "(3)" beside the hasbuy tab, and a pay_count of 0 hides
        // the label entirely.
        if (pay_count > 0) {
            mOrderActivity.tv_hasbuy_y.setVisibility(View.VISIBLE);
            mOrderActivity.tv_hasbuy_y.setText("(" + pay_count + ")");
        } else {
            mOrderActivity.tv_hasbuy_y.setVisibility(View.GONE);
        }
        if (wait_pay_count > 0) {
            mOrderActivity.tv_pay_y.setVisibility(View.VISIBLE);
            mOrderActivity.tv_pay_y.setText("(" + wait_pay_count + ")");
        } else {
            mOrderActivity.tv_pay_y.setVisibility(View.GONE);
        }
        if (wait_comment_count > 0) {
            mOrderActivity.tv_evaluate_y.setVisibility(View.VISIBLE);
            mOrderActivity.tv_evaluate_y.setText("(" + wait_comment_count + ")");
        } else {
            mOrderActivity.tv_evaluate_y.setVisibility(View.GONE);
        }
        if (total_count > 0) {
            mOrderActivity.tv_all_order_y.setVisibility(View.VISIBLE);
            mOrderActivity.tv_all_order_y.setText("(" + total_count + ")");
        } else {
            mOrderActivity.tv_all_order_y.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d("onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d("onStart");

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("onResume");
        // Runs on every resume, so coming back from OrderDetailsActivity reloads page 0 and
        // rebuilds the adapter.
        init();
        getOrderList();

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d("onStop");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d("onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.d("onDetach");
    }

    @Override
    public void onRefresh() {


        // Rows are cleared at once rather than when the response arrives. The refresh indicator is
        // stopped right away, before the request finishes, and shows the time saved by the last
        // success.
        data.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        tag = "0";

        String update_tiem = FDSharedPreferencesUtil.get(context, "CalreTo",
                "order_shop_time");
        mListView.setRefreshTime(update_tiem);
        mListView.stopRefresh();
        mListView.stopLoadMore();
        getOrderList();
    }

    @Override
    public void onLoadMore() {
        // Tag "2" makes the response append rows and show the last-page toast once no pages
        // remain.
        page++;
        tag = "2";
        getOrderList();

    }
}

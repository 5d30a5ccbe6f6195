/*
 * Shows the list of current meetings in an XListView, loading them page by page from the server
 * with flag "1". onStart and onRefresh reset to page 0 and replace the data, while onLoadMore
 * raises page and appends; all three call gethotCircleData, whose reply is handled by hothandler.
 * That handler fills the shared list, which is also the adapter's data source, and enables
 * load-more only while pages remain. Tapping a row opens SpeechActivity with the row's group data.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.speech.SpeechActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CurentSpeechFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

    private View view;
    @ViewInject(R.id.hot_circle_list)
    private XListView hot_circle_list;    //显示数据的列表

    private CurentSpeechAdapter hotCircleAdapter;    //列表的适配器

    /**
     * Load mode of the pending request: "0" replaces list with the reply, "1" appends to it.
     */
    String tag = "0";
    /**
     * Zero-based page index sent to the server.
     */
    int page = 0;
    int count_per_page = 10;
    /**
     * Page count from the last successful reply.
     */
    int total_page;

    /**
     * Shared by reference with the adapter, so changes here show after notifyDataSetChanged.
     */
    private final ArrayList<HashMap<String, Object>> list = new ArrayList<>();    //存放服务器返回的数据，适配器的数据源

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.hotcirclefragment, container, false);
        // Fills the @ViewInject fields from view; init uses hot_circle_list, so this must come
        // first.
        ViewUtils.inject(this, view);
        init();
        setAdapter();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads every time the fragment becomes visible, starting again from the first page.
        page = 0;
        tag = "0";
        gethotCircleData();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 初始化控件
     */
    private void init() {
        // Both pull gestures start disabled; load-more is turned on only by a reply that reports
        // further pages.
        hot_circle_list.setPullLoadEnable(false);
        hot_circle_list.setPullRefreshEnable(false);
        hot_circle_list.setXListViewListener(this);
        hot_circle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is one higher than the list index here, e.g. position 1 reads list item
                // 0. The values are read straight from the map with toString, so each of the four
                // keys must be present and non-null.
                HashMap<String, Object> hasmap = list.get(position - 1);
                Intent intent = new Intent(getActivity(), SpeechActivity.class);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("groupName", hasmap.get("group_name").toString());
                map.put("group_id", hasmap.get("vsun_group_id").toString());
                map.put("room_name", hasmap.get("group_jid").toString());
                map.put("groupAvatarUrl", hasmap.get("head_portrait_thumb").toString());
                intent.putExtra("data", map);
                startActivity(intent);
            }
        });
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        hotCircleAdapter = new CurentSpeechAdapter(getActivity(), list);
        hot_circle_list.setAdapter(hotCircleAdapter);
    }

    @Override
    public void onRefresh() {
        hot_circle_list.setRefreshTime(DateUtil.getRefreshTime());
        page = 0;
        tag = "0";
        gethotCircleData();
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request and is rolled back if loading fails.
        page++;
        tag = "1";
        gethotCircleData();
    }

    /**
     * 联网获取最新列表
     */
    private void gethotCircleData() {
        // keys and velues pair up by index; page and count_per_page are sent as decimal strings,
        // e.g. page 2 as "2".
        String[] keys = {"client_key", "device_id", "token",
                "user_id", "flag", "page",
                "count_per_page"};
        String[] velues = {"CLIENT_KEY_PLACEHOLDER", BaseApplication.device_id, BaseApplication.tokens,
                BaseApplication.member_id, "1", page
                + "", count_per_page + ""};
        NetManagement.getNetManagement(getActivity()).getJson(hothandler, keys, velues, Interfaces.getVsunGroupListByFlag, "");
    }

    Handler hothandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String stateStr;
            switch (msg.what) {
                case 2002:
                    // Both indicators are stopped whichever gesture started the request.
                    hot_circle_list.stopLoadMore();
                    hot_circle_list.stopRefresh();
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                    stateStr = DataUtils.getString(hashMap, "state");
                    // Only state "10001" carries data; "-10002" sends the user to login, "-10004"
                    // toasts an empty result when the first tab is current, and "-10001" does
                    // nothing.
                    if (stateStr.equals("10001")) {
                        total_page = Integer.parseInt(DataUtils.getString(hashMap,
                                "total_page"));
                        // Load-more stays on while unread pages remain: with total_page 3, page 1
                        // gives 2 > 1 and enables it, page 2 gives 2 > 2 and disables it.
                        if ((total_page - 1) > page) {
                            hot_circle_list.setPullLoadEnable(true);
                        } else {
                            hot_circle_list.setPullLoadEnable(false);
                        }
                        try {
                            ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) hashMap
                                    .get("list");
                            // Replacing happens only here, after a successful reply, so a failed
                            // refresh leaves the old rows on screen.
                            if (tag.equals("0")) {
                                list.clear();
                            }
                            // The empty-result toast shows only when
                            // ChairMainFragmentActivity.flag_currentItem is 0.
                            if (dataList.size() == 0 && ChairMainFragmentActivity.flag_currentItem == 0) {
                                FDToastUtil.show(getActivity(), "暂无数据");
                            }
                            list.addAll(dataList);
                            hotCircleAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (stateStr.equals("-10001")) {
                    } else if (stateStr.equals("-10002")) {
                        FDToastUtil.show(getActivity(), R.string.relogin);
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else if (stateStr.equals("-10004") && ChairMainFragmentActivity.flag_currentItem == 0) {
                        FDToastUtil.show(getActivity(), "暂无数据");
                    }
                    break;
                case 2003:
                    FDToastUtil.show(getActivity(), "加载失败");
                    hot_circle_list.stopLoadMore();
                    hot_circle_list.stopRefresh();
                    // Undoes onLoadMore's increment only for load-more requests; a failed
                    // first-page load leaves page at 0.
                    if (tag.equals("1")) page--;
                    break;
                default:
                    break;
            }
        }
    };

}

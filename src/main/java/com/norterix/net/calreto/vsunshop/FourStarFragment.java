/*
 * Loads one product's comments page by page into an XListView, requesting them with search_key
 * "4". The fragment keeps the current page, a refresh-or-append tag and the row list that is
 * shared with CommentAdapter. Requests go out from init, onRefresh and onLoadMore, and replies
 * come back through the comment Handler. The handler fills list, notifies the adapter and decides
 * from total_page whether load-more stays available, so page and tag have to be set before
 * getCommentData is called.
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

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class FourStarFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
    private View view;
    @ViewInject(R.id.comment_list)
    private XListView comment_list;
    private CommentAdapter commentAdapter;
    /**
     * "0" means the next reply replaces all rows and "1" means it appends. Only onRefresh and
     * onLoadMore change it, and the handler reads it.
     */
    String tag = "0";
    /**
     * Zero-based page index sent with every request; the failure paths in the handler step it back
     * so that a failed page is requested again.
     */
    int page = 0;
    int count_per_page = 10;
    int total_page;

    /**
     * The adapter receives this exact object; the handler clears or extends it in place before
     * calling notifyDataSetChanged.
     */
    private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.comment_fragment, container, false);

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
        // Pull refresh and load-more start disabled; only a successful reply with pages left
        // enables load-more.
        comment_list.setPullLoadEnable(false);
        comment_list.setPullRefreshEnable(false);
        comment_list.setXListViewListener(this);

        getCommentData();
    }

    private void setAdapter() {
        commentAdapter = new CommentAdapter(getActivity(), list);
        comment_list.setAdapter(commentAdapter);
    }

    /**
     * Receives the results of getCommentData. For message 2002 the response map is read from
     * msg.obj and dispatched on its "state" field; message 2003 rolls page back and stops the
     * loading indicators.
     */
    Handler comment = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    comment_list.stopLoadMore();
                    comment_list.stopRefresh();
                    HashMap<String, Object> map_a = (HashMap<String, Object>) msg.obj;
                    String state_a = DataUtils.getString(map_a, "state");

                    if (state_a.equals("10001")) {

                        total_page = Integer.parseInt(DataUtils.getString(map_a,"total_page"));
                        // Example: total_page 4 and page 3 gives 3 > 3, which is false, so
                        // load-more is disabled on the last page; at page 2 it stays enabled.
                        if(total_page - 1 > page){
                            comment_list.setPullLoadEnable(true);
                        }else{
                            comment_list.setPullLoadEnable(false);
                        }
                        try {

                            ArrayList<HashMap<String, Object>> li = (ArrayList<HashMap<String, Object>>) map_a.get("list");

                            // When tag is "0" the rows from earlier pages are discarded first, so
                            // a refresh never duplicates rows.
                            if(tag.equals("0")){
                                list.clear();
                            }
                            if(li.size()==0){
                                FDToastUtil.show(getActivity(),"暂无数据");
                            }

                            list.addAll(li);

                            commentAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }else if(state_a.equals("-10001")){

                    }else if(state_a.equals("-10002")){
                        FDToastUtil.show(getActivity(), R.string.relogin);
                        // For this state the user is told to log in again and LoginActivity is
                        // started.
                        startActivity(new Intent(getActivity(),LoginActivity.class));
                    }else if(state_a.equals("-10003")){
                        // Reverses the page++ from onLoadMore; at page 0 the value is kept, so it
                        // never goes negative.
                        page = page==0?page:--page;

                        FDToastUtil.show(getActivity(), "暂无数据");
                    }
                    break;

                case 2003:
                    // The same rollback applies when the request fails, so a repeated load-more
                    // asks for the page that did not arrive.
                    page = page==0?page:--page;
                    FDToastUtil.show(getActivity(), "加载失败");
                    comment_list.stopLoadMore();
                    comment_list.stopRefresh();
                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh() {
        // Resets to page 0 and tag "0"; the reply then replaces the whole list.
        comment_list.setRefreshTime(DateUtil.getRefreshTime());
        page = 0;
        tag = "0";
        getCommentData();
    }

    @Override
    public void onLoadMore() {
        // Advances to the next page before requesting it and marks the reply for appending.
        page++;
        tag = "1";
        getCommentData();
    }

    private void getCommentData() {
        // keys and velues are parallel arrays, so the nth key is sent with the nth value.
        String[] keys = { "client_key", "product_id", "search_key", "page","count_per_page"};
        // search_key "4" is this fragment's filter; product_id comes from
        // CommentDetailListActivity's static field when the request is built.
        String[] velues = { "YOUR_CLIENT_KEY", CommentDetailListActivity.product_id, "4", page + "",count_per_page+""};
        NetManagement.getNetManagement(getActivity()).getJson(comment, keys, velues, Interfaces.mall_product_comment_list, null);
    }
}

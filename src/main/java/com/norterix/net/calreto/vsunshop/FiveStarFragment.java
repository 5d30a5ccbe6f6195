/*
 * Loads one product's comments page by page into an XListView, asking the server with search_key
 * "5" and either replacing or extending the rows. onCreateView injects the views, init sends the
 * first request and setAdapter binds the shared list. Replies go to the comment Handler, which
 * updates list, refreshes the adapter and turns load-more on or off. onRefresh and onLoadMore set
 * page and tag before each request, and the handler reads them again when the reply comes back,
 * stepping page back when a load fails.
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

public class FiveStarFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
    private View view;
    @ViewInject(R.id.comment_list)
    private XListView comment_list;
    private CommentAdapter commentAdapter;
    /**
     * Reply mode read by the handler: "0" clears list before adding the new rows, "1" appends
     * them. It starts as "0", so the first reply replaces.
     */
    String tag="0";

    /**
     * Zero-based page index sent with each request; onLoadMore raises it before the reply arrives
     * and the handler lowers it again on failure.
     */
    int page = 0;

    /**
     * The same object is handed to CommentAdapter in setAdapter; the handler changes it in place
     * and then notifies the adapter, so it must never be reassigned.
     */
    private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    int count_per_page= 10;
    int total_page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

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

    /**
     * Both pull gestures start disabled; the handler turns load-more on only once a reply shows
     * more pages remain.
     */
    private void init() {

        comment_list.setPullLoadEnable(false);
        comment_list.setPullRefreshEnable(false);
        comment_list.setXListViewListener(this);

        getCommentData();
    }

    private void setAdapter() {
        commentAdapter= new CommentAdapter(getActivity(), list);
        comment_list.setAdapter(commentAdapter);
    }

    /**
     * Handles replies to getCommentData. A 2002 message carries the parsed response map in msg.obj
     * and is dispatched on its "state" string; a 2003 message only undoes the page step and stops
     * the list's loading indicators.
     */
    Handler comment = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    comment_list.stopLoadMore();
                    comment_list.stopRefresh();
                    HashMap<String, Object> map_a = (HashMap<String, Object>) msg.obj;
                    String state_a= DataUtils.getString(map_a,"state");

                    if (state_a.equals("10001")) {

                        total_page= Integer.parseInt(DataUtils.getString(map_a,"total_page"));
                        // Pages are zero-based. With total_page 3, page 0 or 1 keeps load-more on
                        // (2 > 0, 2 > 1), while page 2 turns it off (2 > 2 is false).
                        if(total_page - 1 > page){
                            comment_list.setPullLoadEnable(true);
                        }else{
                            comment_list.setPullLoadEnable(false);
                        }
                        try {

                            ArrayList<HashMap<String, Object>> li = (ArrayList<HashMap<String, Object>>) map_a.get("list");

                            // On a refresh the old rows are dropped before the new page is added;
                            // when loading more, the new rows go after the existing ones.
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
                        // This state sends the user to LoginActivity after showing the relogin
                        // message.
                        FDToastUtil.show(getActivity(), R.string.relogin);
                        startActivity(new Intent(getActivity(),LoginActivity.class));
                    }else if(state_a.equals("-10003")){
                        // Undoes the increment from onLoadMore so the next attempt asks for the
                        // same page again; page 0 is never lowered below zero, e.g. 2 becomes 1
                        // but 0 stays 0.
                        page = page==0?page:--page;

                        FDToastUtil.show(getActivity(), "暂无数据");
                    }
                    break;

                case 2003:
                    // Same step-back as above, so a failed load-more can be retried for the page
                    // that failed.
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
        // Restarts from the first page with tag "0", so the reply replaces every row instead of
        // appending.
        comment_list.setRefreshTime(DateUtil.getRefreshTime());
        page=0;
        tag="0";
        getCommentData();
    }
    @Override
    public void onLoadMore() {
        // page is raised before the request so the request carries the next index; tag "1" tells
        // the handler to append.
        page++;
        tag="1";
        getCommentData();
    }

    private void getCommentData() {

        String[] keys = { "client_key","product_id", "search_key","page","count_per_page"};
        // Values pair with keys by index. product_id is read from the static field on
        // CommentDetailListActivity each time a request is built, and search_key "5" is what makes
        // this fragment differ from its siblings.
        String[] velues = { "YOUR_CLIENT_KEY", CommentDetailListActivity.product_id, "5",page+"",count_per_page+""};
        NetManagement.getNetManagement(getActivity()).getJson(comment,keys,velues, Interfaces.mall_product_comment_list,null);

    }
}

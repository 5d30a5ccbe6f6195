/*
 * Shows a paged message thread for the referral detail passed in the starting intent, and fetches
 * it from the server. getItemInfor sends a request through NetManagement, and the reply comes back
 * to the handler. The handler turns each entry into a ChatBean. The first page creates the
 * adapter; each later page, fetched by pulling down, is inserted ahead of the items already shown.
 * The msg_id of the first item is kept and sent with the next request, and pull-to-refresh is
 * turned off once page reaches total_page.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ReferAdapter;
import com.norterix.net.microsearchclient.chat.ChatBean;
import com.norterix.net.microsearchclient.chat.TempActivity2;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的转诊界面
 */
public class MyReferAgenActivity extends Activity implements android.view.View.OnClickListener {

    /**
     * Created on the first successful page; later pages reuse it and only call
     * notifyDataSetChanged.
     */
    ReferAdapter referAdapter;

    /**
     * Pull-to-load at the bottom is turned off, so the only way to fetch more is pull-to-refresh,
     * which requests the next page.
     */
    XListView listView;

    NetManagement netManagement;

    /**
     * Counts successful pages and starts at 0. It is raised before the branch check, so the first
     * success makes it 1 and takes the branch that builds the adapter.
     */
    int page = 0;
    int total_page;

    /**
     * List position to scroll to after each update.
     */
    int selectItem = 0;

    ImageView public_title_back_btn;
    /**
     * Backing list shared with the adapter; later pages are inserted at index 0.
     */
    ArrayList<ChatBean> totals = new ArrayList<ChatBean>();

    Intent intent;

    String target_id = "";
    private ReplyDetail mDetail;
    /**
     * Holds the msg_id of the first item in totals and is sent with the next request; it has no
     * value until the first successful response.
     */
    private String msg_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referagen);
        public_title_back_btn = (ImageView) findViewById(R.id.public_title_back_btn);
        public_title_back_btn.setOnClickListener(this);
        netManagement = NetManagement.getNetManagement(MyReferAgenActivity.this);
        initView();
       // The first load passes a tip text, while refreshes pass null.
       getItemInfor("正在获取");

    }

    /**
     * Must run before getItemInfor, because it reads mDetail from the intent.
     */
    private void initView() {
        listView = (XListView) findViewById(R.id.refers_listView);
        listView.setDividerHeight(0);
        listView.setXListViewListener(ixListener);
        listView.setPullLoadEnable(false);
        intent = getIntent();
        mDetail = (ReplyDetail) intent.getParcelableExtra("detail");
        target_id = intent.getStringExtra("member_id");
        // Defaults to an empty string, so the request never carries null for target_id.
        target_id = target_id == null ? "" : target_id;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication application = (BaseApplication) getApplication();

    }

    /**
     * Builds the keys and values arrays in parallel, so keys[i] pairs with values[i]; reordering
     * one without the other mismatches the parameters. doc_type is always "2". The result arrives
     * asynchronously in handler.
     */
    public void getItemInfor(String tip) {
        // 获取设备号
        String device_id = FDOtherUtil.getUUID(MyReferAgenActivity.this);
        String[] keys = {"client_key", "device_id", "token", "member_id", "doc_id", "doc_type","msg_id","target_id" };
        String doc_id = mDetail.docIdStr();
        String[] values = {"YOUR_CLIENT_KEY", device_id, FDSharedPreferencesUtil.get(this, "CalreTo", "tokens"),
                FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"),doc_id, "2",msg_id,target_id};
        netManagement.getJson(handler, keys, values, Interfaces.get_my_advice,tip);
    }

    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
            // Runs before the switch so the refresh indicator stops whatever the result is.
            listView.stopRefresh();
            switch (msg.what) {
                // Only what 2002 is handled; any other value is ignored.
                case 2002:
                    if ("10001".equals(StringUtil.getValues(res.get("state") + ""))) {// 成功
                        page++;
                        total_page = (Integer) res.get("total_page");
                        ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res
                                .get("list");
                        if (page != 1) {
                            // After n items are inserted at the top, position n-1 is the last new
                            // item; for example, 10 new items give position 9.
                            selectItem = hashMaps.size() - 1;
                            // 动态添加到指定位置
                            ArrayList<ChatBean> cbList = new ArrayList<ChatBean>();
                            for (int i = 0; i < hashMaps.size(); i++) {
                                HashMap<String, Object> hashMap = hashMaps.get(i);
                                ChatBean chatBean = new ChatBean(mDetail);
                                // Shifts is_who by one: "0" becomes who 1, which clears the head
                                // image, and "1" becomes 2. parseInt throws if is_who is not
                                // numeric.
                                int who = Integer.parseInt(DataUtils.getString(hashMap, "is_who")) + 1;
                                if (who == 1) {
                                    chatBean.setUser_head("");
                                }
                                chatBean.setWho(who + "");
                                chatBean.setContent(hashMap.get("message")+"");
                                chatBean.msg_id = hashMap.get("msg_id")+"";
                                // A message whose text ends in an image suffix gets type "2"; any
                                // other message gets type "1".
                                boolean image = isImage(hashMap.get("message")+"");
                                if (image) {
                                    chatBean.setType("2");
                                } else {
                                    chatBean.setType("1");
                                }
                                cbList.add(chatBean);
                            }
                            // Keeps the server's order for the batch and places the whole batch
                            // before the existing items.
                            totals.addAll(0, cbList);

                        } else {
                            for (int i = 0; i < hashMaps.size(); i++) {
                                HashMap<String, Object> hashMap = hashMaps.get(i);
                                ChatBean chatBean = new ChatBean(mDetail);
                                int who = Integer.parseInt(DataUtils.getString(hashMap, "is_who")) + 1;
                                if (who == 1) {
                                    chatBean.setUser_head("");
                                }
                                chatBean.setWho(who + "");
                                chatBean.setContent(hashMap.get("message") + "");
                                chatBean.msg_id = hashMap.get("msg_id") + "";
                                boolean image = isImage(hashMap.get("message")+"");
                                if (image) {
                                    chatBean.setType("2");
                                } else {
                                    chatBean.setType("1");
                                }
                                totals.add(chatBean);
                            }
                            referAdapter = new ReferAdapter(totals, MyReferAgenActivity.this,"1");
                            listView.setAdapter(referAdapter);
                            // Scrolls to the last item of the first page; for example, 10 items
                            // give position 9.
                            selectItem = referAdapter.getCount() - 1;
                        }
                        // For example, with total_page 3, pull-to-refresh stays on after pages 1
                        // and 2 and is turned off after page 3.
                        if (page >= total_page) {
                            listView.setPullRefreshEnable(false);
                        } else {
                            listView.setPullRefreshEnable(true);
                        }
                        if (totals.size() > 0) {
                            // The first item becomes the cursor that getItemInfor sends as msg_id.
                            msg_id = totals.get(0).msg_id;
                        }
                        referAdapter.notifyDataSetChanged();
                        listView.setSelection(selectItem);
                    } else if ("-10001".equals(StringUtil.getValues(res.get("state") + ""))) {// 无数据
                        // 无数据，不提示
                    } else if ("-10002".equals(StringUtil.getValues(res.get("state") + ""))) {// 安全验证
                        FDToastUtil.show(MyReferAgenActivity.this, "安全验证失败");
                        Intent intent = new Intent(MyReferAgenActivity.this, LoginActivity.class);
                        // Opens the login screen without finishing this activity.
                        startActivity(intent);
                    } else if ("-10004".equals(StringUtil.getValues(res.get("state") + ""))) {// 系统错误
                        FDToastUtil.show(MyReferAgenActivity.this, "系统错误,请稍后重试");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    public XListView.IXListViewListener ixListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // A null tip is passed because the list shows its own refresh indicator.
            getItemInfor(null);
        }

        @Override
        public void onLoadMore() {

        }
    };

    /**
     * Passes mDetail on under the same "detail" key that this activity read it from.
     */
    public void goto_refer(View v ){
        Intent intent = new Intent();
        // A doctorType of 0 opens nothing, as the intent has a target only for other types.
        if(mDetail.doctorType != 0){
            intent.setClass(this,TempActivity2.class);
            intent.putExtra("detail",mDetail);
            startActivity(intent);
        }
    }

    /**
     * A case-sensitive suffix check: "a.jpg" matches, while "a.PNG" and "a.gif" do not.
     */
    boolean isImage(String mes) {
        String [] img = {".jpeg",".jpg",".png"};
        for(int i = 0;i<img.length;i++){
            if(mes.endsWith(img[i]))
                return true;
        }
        return false;
    }

    /**
     * 点击返回按钮关闭页面
     */
    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it closes the page.
        switch (v.getId()) {
            case R.id.public_title_back_btn:
                finish();
                break;

            default:
                break;
        }
    }
}

/*
 * Shows a product's review screen: six tappable filters (all reviews, then one to five stars),
 * each with a vertical bar, a count and a caption, above a container whose fragment is swapped to
 * match the chosen filter. init reads the product id from the launching intent and shows the
 * "total" fragment. It then binds every view, highlights the total column and asks the server for
 * the review counts. The comment handler writes those counts into the bars and labels once the
 * reply arrives. The page counter is only ever moved back here, on empty or failed replies.
 */
package com.norterix.net.calreto.vsunshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.VerticalProgressBar;

import java.util.HashMap;

/****
 * 商品评论
 *
 */

public class CommentDetailListActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Fragment most recently looked up or created for the chosen filter; reassigned on every
     * filter tap.
     */
    private Fragment tempFragment;
    private TotalFragment totalFragment;
    private OneStarFragment oneStarFragment;
    private TwoStarFragment twoStarFragment;
    private ThreeStarFragment threeStarFragment;
    private FourStarFragment fourStarFragment;
    private FiveStarFragment fiveStarFragment;

    /**
     * One bar per filter; once data arrives each gets the total review count as its maximum and
     * its own filter's count as progress.
     */
    private VerticalProgressBar pd_numtotal;
    private VerticalProgressBar pd_num1;
    private VerticalProgressBar pd_num2;
    private VerticalProgressBar pd_num3;
    private VerticalProgressBar pd_num4;
    private VerticalProgressBar pd_num5;

    /**
     * Tappable containers for the six filters; each is routed to onClick by setOnClickListener.
     */
    private LinearLayout ll_all;
    private LinearLayout ll_1star;
    private LinearLayout ll_2star;
    private LinearLayout ll_3star;
    private LinearLayout ll_4star;
    private LinearLayout ll_5star;

    /**
     * Numeric count labels filled from the server reply; the tv_all to tv_5star captions below are
     * highlighted together with them.
     */
    private TextView tv_total;
    private TextView tv_1star_num;
    private TextView tv_2star_num;
    private TextView tv_3star_num;
    private TextView tv_4star_num;
    private TextView tv_5star_num;

    private TextView tv_all;
    private TextView tv_1star;
    private TextView tv_2star;
    private TextView tv_3star;
    private TextView tv_4star;
    private TextView tv_5star;
    /**
     * Counts are kept as the strings received so they can be shown unchanged and also parsed into
     * ints for the bars.
     */
    private String total_count;
    private String count_one;
    private String count_two;
    private String count_three;
    private String count_four;
    private String count_five;
    /**
     * Static, so the value lives at class level and each new instance overwrites it in init; it
     * stays empty until then.
     */
    static String product_id = "";
    /**
     * Tag of the current filter, one of "total", "1star" through "5star"; it is also the tag the
     * fragment is registered under.
     */
    static String tag_flag;
    String tag = "0";
    /**
     * Zero-based page index sent with the request; the handler steps it back by one on some
     * replies but never below zero.
     */
    int page = 0;
    int total_page;
    int count_per_page = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this activity to the application-wide list held by BaseApplication.
        BaseApplication.listActivity.add(this);
        // The layout must be set before init, which looks up views and replaces into the
        // content_fragment container.
        setContentView(R.layout.activity_comment_detail);
        init();
        // Runs after init because the listeners attach to containers that init finds.
        setOnClickListener();
    }

    private void setOnClickListener() {
        ll_all.setOnClickListener(this);
        ll_1star.setOnClickListener(this);
        ll_2star.setOnClickListener(this);
        ll_3star.setOnClickListener(this);
        ll_4star.setOnClickListener(this);
        ll_5star.setOnClickListener(this);
    }


    /**
     * Views are bound before initTotalSelector calls setSelected on them, and the request goes out
     * last, so the reply handler finds every bar and label already bound.
     */
    private void init() {
        // getStringExtra gives null when the intent carries no "product_id", and that null is then
        // sent with the request.
        product_id = getIntent().getStringExtra("product_id");
        tag_flag = "total";
        // Reuses a fragment already registered under this tag, for example one restored by the
        // fragment manager, and only creates a new one otherwise.
        tempFragment = getSupportFragmentManager().findFragmentByTag(tag_flag);
        if (tempFragment == null) {
            tempFragment = new TotalFragment();
        }
        replaceFragment(tag_flag, tempFragment);
        pd_numtotal = (VerticalProgressBar) findViewById(R.id.pd_numtotal);
        pd_num1 = (VerticalProgressBar) findViewById(R.id.pd_num1);
        pd_num2 = (VerticalProgressBar) findViewById(R.id.pd_num2);
        pd_num3 = (VerticalProgressBar) findViewById(R.id.pd_num3);
        pd_num4 = (VerticalProgressBar) findViewById(R.id.pd_num4);
        pd_num5 = (VerticalProgressBar) findViewById(R.id.pd_num5);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ll_1star = (LinearLayout) findViewById(R.id.ll_1star);
        ll_2star = (LinearLayout) findViewById(R.id.ll_2star);
        ll_3star = (LinearLayout) findViewById(R.id.ll_3star);
        ll_4star = (LinearLayout) findViewById(R.id.ll_4star);
        ll_5star = (LinearLayout) findViewById(R.id.ll_5star);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_1star_num = (TextView) findViewById(R.id.tv_1star_num);
        tv_2star_num = (TextView) findViewById(R.id.tv_2star_num);
        tv_3star_num = (TextView) findViewById(R.id.tv_3star_num);
        tv_4star_num = (TextView) findViewById(R.id.tv_4star_num);
        tv_5star_num = (TextView) findViewById(R.id.tv_5star_num);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_1star = (TextView) findViewById(R.id.tv_1star);
        tv_2star = (TextView) findViewById(R.id.tv_2star);
        tv_3star = (TextView) findViewById(R.id.tv_3star);
        tv_4star = (TextView) findViewById(R.id.tv_4star);
        tv_5star = (TextView) findViewById(R.id.tv_5star);
        initTotalSelector();
        getCommentData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so the title is restored after returning from another screen.
        BaseApplication.mInstance.setPublicTitle(this, "商品评价");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.ll_all:
                    tag_flag = "total";
                    tempFragment = getSupportFragmentManager().findFragmentByTag(tag_flag);
                    if (tempFragment == null) {
                        tempFragment = new TotalFragment();
                    }
                    replaceFragment(tag_flag, tempFragment);
                    initTotalSelector();
                    break;
                case R.id.ll_1star:
                    tag_flag = "1star";
                    tempFragment = getSupportFragmentManager().findFragmentByTag(tag_flag);
                    if (tempFragment == null) {
                        tempFragment = new OneStarFragment();
                    }
                    replaceFragment(tag_flag, tempFragment);
                    initOneSelector();
                    break;
                case R.id.ll_2star:
                    tag_flag = "2star";
                    tempFragment = getSupportFragmentManager().findFragmentByTag(tag_flag);
                    if (tempFragment == null) {
                        tempFragment = new TwoStarFragment();
                    }
                    replaceFragment(tag_flag, tempFragment);
                    initTwoSelector();
                    break;
                case R.id.ll_3star:
                    tag_flag = "3star";
                    tempFragment = getSupportFragmentManager().findFragmentByTag(tag_flag);
                    if (tempFragment == null) {
                        tempFragment = new ThreeStarFragment();
                    }
                    replaceFragment(tag_flag, tempFragment);
                    initThreeSelector();
                    break;
                case R.id.ll_4star:
                    tag_flag = "4star";
                    tempFragment = getSupportFragmentManager().findFragmentByTag(tag_flag);
                    if (tempFragment == null) {
                        tempFragment = new FourStarFragment();
                    }
                    replaceFragment(tag_flag, tempFragment);
                    initFourSelector();
                    break;
                case R.id.ll_5star:
                    tag_flag = "5star";
                    tempFragment = getSupportFragmentManager().findFragmentByTag(tag_flag);
                    if (tempFragment == null) {
                        tempFragment = new FiveStarFragment();
                    }
                    replaceFragment(tag_flag, tempFragment);
                    initFiveSelector();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the three views of the total column (bar, count and caption) and clears the other
     * fifteen. Setting all eighteen every time means the method never needs to know which column
     * was highlighted before.
     */
    private void initTotalSelector() {
        pd_numtotal.setSelected(true);
        pd_num1.setSelected(false);
        pd_num2.setSelected(false);
        pd_num3.setSelected(false);
        pd_num4.setSelected(false);
        pd_num5.setSelected(false);
        tv_total.setSelected(true);
        tv_1star_num.setSelected(false);
        tv_2star_num.setSelected(false);
        tv_3star_num.setSelected(false);
        tv_4star_num.setSelected(false);
        tv_5star_num.setSelected(false);
        tv_all.setSelected(true);
        tv_1star.setSelected(false);
        tv_2star.setSelected(false);
        tv_3star.setSelected(false);
        tv_4star.setSelected(false);
        tv_5star.setSelected(false);
    }

    /**
     * Same pattern as initTotalSelector; the six selector methods differ only in which column
     * receives true.
     */
    private void initOneSelector() {
        pd_numtotal.setSelected(false);
        pd_num1.setSelected(true);
        pd_num2.setSelected(false);
        pd_num3.setSelected(false);
        pd_num4.setSelected(false);
        pd_num5.setSelected(false);
        tv_total.setSelected(false);
        tv_1star_num.setSelected(true);
        tv_2star_num.setSelected(false);
        tv_3star_num.setSelected(false);
        tv_4star_num.setSelected(false);
        tv_5star_num.setSelected(false);
        tv_all.setSelected(false);
        tv_1star.setSelected(true);
        tv_2star.setSelected(false);
        tv_3star.setSelected(false);
        tv_4star.setSelected(false);
        tv_5star.setSelected(false);
    }

    private void initTwoSelector() {
        pd_numtotal.setSelected(false);
        pd_num1.setSelected(false);
        pd_num2.setSelected(true);
        pd_num3.setSelected(false);
        pd_num4.setSelected(false);
        pd_num5.setSelected(false);
        tv_total.setSelected(false);
        tv_1star_num.setSelected(false);
        tv_2star_num.setSelected(true);
        tv_3star_num.setSelected(false);
        tv_4star_num.setSelected(false);
        tv_5star_num.setSelected(false);
        tv_all.setSelected(false);
        tv_1star.setSelected(false);
        tv_2star.setSelected(true);
        tv_3star.setSelected(false);
        tv_4star.setSelected(false);
        tv_5star.setSelected(false);
    }

    private void initThreeSelector() {
        pd_numtotal.setSelected(false);
        pd_num1.setSelected(false);
        pd_num2.setSelected(false);
        pd_num3.setSelected(true);
        pd_num4.setSelected(false);
        pd_num5.setSelected(false);
        tv_total.setSelected(false);
        tv_1star_num.setSelected(false);
        tv_2star_num.setSelected(false);
        tv_3star_num.setSelected(true);
        tv_4star_num.setSelected(false);
        tv_5star_num.setSelected(false);
        tv_all.setSelected(false);
        tv_1star.setSelected(false);
        tv_2star.setSelected(false);
        tv_3star.setSelected(true);
        tv_4star.setSelected(false);
        tv_5star.setSelected(false);
    }

    private void initFourSelector() {
        pd_numtotal.setSelected(false);
        pd_num1.setSelected(false);
        pd_num2.setSelected(false);
        pd_num3.setSelected(false);
        pd_num4.setSelected(true);
        pd_num5.setSelected(false);
        tv_total.setSelected(false);
        tv_1star_num.setSelected(false);
        tv_2star_num.setSelected(false);
        tv_3star_num.setSelected(false);
        tv_4star_num.setSelected(true);
        tv_5star_num.setSelected(false);
        tv_all.setSelected(false);
        tv_1star.setSelected(false);
        tv_2star.setSelected(false);
        tv_3star.setSelected(false);
        tv_4star.setSelected(true);
        tv_5star.setSelected(false);
    }

    private void initFiveSelector() {
        pd_numtotal.setSelected(false);
        pd_num1.setSelected(false);
        pd_num2.setSelected(false);
        pd_num3.setSelected(false);
        pd_num4.setSelected(false);
        pd_num5.setSelected(true);
        tv_total.setSelected(false);
        tv_1star_num.setSelected(false);
        tv_2star_num.setSelected(false);
        tv_3star_num.setSelected(false);
        tv_4star_num.setSelected(false);
        tv_5star_num.setSelected(true);
        tv_all.setSelected(false);
        tv_1star.setSelected(false);
        tv_2star.setSelected(false);
        tv_3star.setSelected(false);
        tv_4star.setSelected(false);
        tv_5star.setSelected(true);
    }

    /**
     * Replaces whatever occupies content_fragment and registers the new fragment under tag, so
     * later findFragmentByTag calls can reuse it. commitAllowingStateLoss does not throw after the
     * state has been saved, but that change may then be lost on restore. The commit is also
     * queued, so a lookup made straight after may not see it yet.
     */
    public void replaceFragment(String tag, Fragment tempFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        tran.replace(R.id.content_fragment, tempFragment, tag);
        tran.commitAllowingStateLoss();
    }

    private void getCommentData() {
        // keys and velues are parallel arrays paired by index, so both must keep the same order
        // and length.
        String[] keys = new String[]{"client_key", "product_id", "search_key", "page",
                "count_per_page"};
        // search_key is sent empty; page and count_per_page are turned into strings, so the first
        // call sends "0" and "10".
        String[] velues = new String[]{"YOUR_CLIENT_KEY", product_id, "", page + "", count_per_page + ""};
        NetManagement.getNetManagement(this).getJson(comment, keys, velues,
                Interfaces.mall_product_comment_list, null);
    }

    /**
     * Created without a Looper argument, so it delivers on the thread that constructs the
     * activity. getJson reports back through it: what 2002 carries the response map in obj, and
     * 2003 triggers the failure toast.
     */
    Handler comment = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                    String stateStr = DataUtils.getString(hashMap, "state");
                    // Only state "10001" fills in the counts; "-10001" does nothing, "-10002"
                    // opens login, and "-10003" steps the page back.
                    if (stateStr.equals("10001")) {
                        // Parsed before the try block, so the catch below covers only the
                        // order_count lookups and conversions.
                        total_page = Integer.parseInt(DataUtils.getString(hashMap, "total_page"));
                        try {
                            // order_count must be a nested map holding all six count keys. A
                            // missing key or a non-numeric value throws before any view is
                            // touched, because the bars and labels are written only after every
                            // value has parsed.
                            HashMap<String, Object> dataList = (HashMap<String, Object>) hashMap
                                    .get("order_count");
                            total_count = dataList.get("total_count").toString();
                            count_one = dataList.get("count_one").toString();
                            count_two = dataList.get("count_two").toString();
                            count_three = dataList.get("count_three").toString();
                            count_four = dataList.get("count_four").toString();
                            count_five = dataList.get("count_five").toString();
                            int totalcount = Integer.parseInt(total_count);
                            int countone = Integer.parseInt(count_one);
                            int counttwo = Integer.parseInt(count_two);
                            int countthree = Integer.parseInt(count_three);
                            int countfour = Integer.parseInt(count_four);
                            int countfive = Integer.parseInt(count_five);
                            // All bars share the total as their maximum so their lengths compare
                            // across stars: with total 20, five-star 12 and one-star 2, the
                            // five-star bar shows 12 of 20, the one-star bar 2 of 20 and the total
                            // bar is full.
                            pd_numtotal.setMax(totalcount);
                            pd_num1.setMax(totalcount);
                            pd_num2.setMax(totalcount);
                            pd_num3.setMax(totalcount);
                            pd_num4.setMax(totalcount);
                            pd_num5.setMax(totalcount);
                            pd_numtotal.setProgress(totalcount);
                            pd_num1.setProgress(countone);
                            pd_num2.setProgress(counttwo);
                            pd_num3.setProgress(countthree);
                            pd_num4.setProgress(countfour);
                            pd_num5.setProgress(countfive);
                            tv_total.setText(total_count);
                            tv_1star_num.setText(count_one);
                            tv_2star_num.setText(count_two);
                            tv_3star_num.setText(count_three);
                            tv_4star_num.setText(count_four);
                            tv_5star_num.setText(count_five);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (stateStr.equals("-10001")) {

                    } else if (stateStr.equals("-10002")) {
                        // Shows the relogin message and opens LoginActivity; this activity is not
                        // finished, so it stays underneath.
                        FDToastUtil.show(CommentDetailListActivity.this, R.string.relogin);
                        startActivity(new Intent(CommentDetailListActivity.this, LoginActivity.class));
                    } else if (stateStr.equals("-10003")) {
                        // Steps the page back by one but never below zero: page 2 becomes 1, page
                        // 0 stays 0.
                        page = page == 0 ? 0 : page - 1;
                        FDToastUtil.show(CommentDetailListActivity.this, "暂无数据");
                    }
                    break;

                case 2003:
                    // Same step back as for "-10003", followed by a load-failure toast.
                    page = page == 0 ? 0 : page - 1;
                    FDToastUtil.show(CommentDetailListActivity.this, "加载失败");
                    break;

                default:
                    break;
            }
        }
    };
}

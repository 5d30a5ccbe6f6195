/*
 * Shows one shop order passed in through the launching Intent and lets the user pay for it, review
 * it or cancel it. init() copies the order's fields out of the ShopPro extra and sets the texts
 * and visibility. setData(), run on every onResume, reloads the user id, token and device id that
 * the network calls send. Payment posts the order to the USER_UPMP endpoint and hands the returned
 * tn to the UnionPay plug-in. onActivityResult then reads the outcome and opens PaySucessActivity
 * with a pay_flag of 0, 1 or 2. Cancelling posts to mall_cancel_order and closes the screen on
 * success.
 */
package com.norterix.net.calreto.vsunshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calreto.tools.DataUtils;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.ImageUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

@ContentView(R.layout.activity_order_details)
public class OrderDetailsActivity extends Activity {
    @ViewInject(R.id.do_what)
    TextView do_what;
    @ViewInject(R.id.hos_name)
    TextView hos_name;
    @ViewInject(R.id.product_pic)
    ImageView product_pic;
    @ViewInject(R.id.tv_content)
    TextView tv_content;
    @ViewInject(R.id.tv_product_category)
    TextView tv_product_category;
    @ViewInject(R.id.tv_favorable)
    TextView tv_favorable;
    @ViewInject(R.id.tv_orde_nums)
    TextView tv_orde_nums;
    @ViewInject(R.id.tv_order_status)
    TextView tv_order_status;
    @ViewInject(R.id.product_small_pic)
    ImageView product_small_pic;
    @ViewInject(R.id.rl_exper)
    RelativeLayout rl_exper;
    @ViewInject(R.id.tv_exper_password)
    TextView tv_exper_password;
    @ViewInject(R.id.rl_pay)
    RelativeLayout rl_pay;
    @ViewInject(R.id.tv_cancel_pay)
    TextView tv_cancel_pay;
    @ViewInject(R.id.tv_pay)
    TextView tv_pay;
    @ViewInject(R.id.tv_vsun_explain)
    TextView tv_vsun_explain;
    Context mContext;
    ShopPro mShopPro = null;
    /**
     * setData() fills user_id, token, client_key and device_id on each resume; init() fills the
     * rest from the ShopPro extra. The click handlers read both groups, so onResume must have run
     * before any request is sent.
     */
    String user_id, token, client_key, device_id, order_status, order_number, favorable, order_password, order_id, hospital_id, order_type;
    // 商品数据content
    String product_category, product_summary, product_name, hospital_name, product_pic1, product_pic1s;
    // 支付流水号
    String tn = "";
    /**
     * Mode string passed unchanged to UPPayAssistEx.startPayByJAR with every payment.
     */
    String SERVERMODE = "00";
    ImageUtils imageUtils;
    FDJsonUtil fdJsonUtil;
    /**
     * Progress dialog for the request in flight; each request's onResponse and onError both
     * dismiss it.
     */
    Dialog dialog;
    String product_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init(), which writes to the injected views that are null until this
        // call.
        ViewUtils.inject(this);
        // Registers this screen in the static BaseApplication.shopList, which PaySucessActivity
        // also adds itself to.
        BaseApplication.shopList.add(this);
        init();
    }

    private void init() {
        mContext = this;
        imageUtils = new ImageUtils(this);
        fdJsonUtil = new FDJsonUtil();
        // The caller must supply a ShopPro under "data" and a non-null "order_type". init
        // dereferences both without checks, and it also dereferences order_status whenever
        // order_type is "0".
        mShopPro = (ShopPro) getIntent().getSerializableExtra("data");
        order_type = getIntent().getStringExtra("order_type");

        order_id = mShopPro.getOrder_id();
        product_id = mShopPro.getProduct_id();
        hospital_name = mShopPro.getHospital_name();
        product_pic1 = mShopPro.getProduct_pic1();
        product_pic1s = mShopPro.getProduct_pic1s();
        product_name = mShopPro.getProduct_name();
        product_summary = mShopPro.getProduct_summary();
        product_category = mShopPro.getProduct_category();
        favorable = mShopPro.getFavorable();
        order_status = mShopPro.getOrder_status();
        order_number = mShopPro.getOrder_number();
        order_password = mShopPro.getOrder_password();
        hospital_id = mShopPro.getHospital_id();
        // Each optional text is set only when non-empty, so a blank field keeps the layout's
        // default text.
        if (!TextUtils.isEmpty(hospital_name))
            hos_name.setText(hospital_name);
        if (!TextUtils.isEmpty(product_category))
            tv_product_category.setText(product_category);
        if (!TextUtils.isEmpty(favorable))
            tv_favorable.setText("¥ " + favorable);
        if (!TextUtils.isEmpty(order_number))
            tv_orde_nums.setText("订单号 " + order_number);
        // Status codes 1 to 5 select the label, and only 1 (unpaid) shows the pay/cancel bar. Any
        // other code leaves both the label and the bar as the layout defines them.
        if (!TextUtils.isEmpty(order_status)) {
            if (order_status.equals("1")) {
                tv_order_status.setText("未付款");
                rl_pay.setVisibility(View.VISIBLE);
            } else if (order_status.equals("2")) {
                tv_order_status.setText("已付款");
                rl_pay.setVisibility(View.GONE);
            } else if (order_status.equals("3")) {
                tv_order_status.setText("已消费");
                rl_pay.setVisibility(View.GONE);
            } else if (order_status.equals("4")) {
                tv_order_status.setText("已退款");
                rl_pay.setVisibility(View.GONE);
            } else if (order_status.equals("5")) {
                tv_order_status.setText("已评价");
                rl_pay.setVisibility(View.GONE);
            }
        }
        // The product name is wrapped in a coloured font tag and the summary is appended as HTML,
        // so markup inside the summary is rendered too.
        tv_content.setText(Html.fromHtml("<font color='#1fccc2'>" + product_name + "</font>" + product_summary));
        imageUtils.displayImage(product_pic1, product_pic);
        imageUtils.displayImage(product_pic1s, product_small_pic);
        // 体验密码
        if (!TextUtils.isEmpty(order_password)) {
            rl_exper.setVisibility(View.VISIBLE);
            tv_exper_password.setText("体验密码: " + order_password);
            tv_vsun_explain.setText("微寻说明：此密码是您到(" + hospital_name + ")获取服务的重要凭证，请妥善保管！");
        } else {
            rl_exper.setVisibility(View.GONE);
        }
        // 按订单类型和状态决定操作按钮
        if (order_type.equals("0")) {
            if (order_status.equals("1")) {// 未付款可以支付
                do_what.setVisibility(View.VISIBLE);
                do_what.setText(R.string.shop_order_gotopay);
            } else if (order_status.equals("3")) {// 已消费可以评价
                do_what.setVisibility(View.VISIBLE);
                do_what.setText(R.string.shop_order_gotocom);
            } else {
                do_what.setVisibility(View.GONE);
            }
        } else if (order_type.equals("3")) {
            do_what.setVisibility(View.VISIBLE);
            do_what.setText(R.string.shop_order_gotocom);
        } else {
            do_what.setVisibility(View.GONE);
        }
    }

    /**
     * 点击事件
     */
    @OnClick({R.id.do_what, R.id.tv_pay, R.id.tv_cancel_pay})
    public void onclik(View v) {
        // do_what pays or reviews according to order_status, tv_pay always starts payment, and
        // tv_cancel_pay cancels the order.
        switch (v.getId()) {
            case R.id.do_what:// 项目订单去支付
                // The action is chosen by order_status alone, so for statuses other than 1 and 3
                // the click does nothing.
                if (order_status.equals("1")) {
                    try {
                        // Shown before the request and dismissed in both onResponse and onError.
                        dialog = FDDialogUtil.create(mContext, "", null, null, null, 1);
                        // Posts the credentials from setData together with the price (favorable),
                        // hospital_id, product_id as ci_id and order_number as upmp_sn.
                        OkHttpUtils.post().url(Interfaces.USER_UPMP).addParams("client_key", client_key).addParams("device_id", device_id).addParams("token", token).addParams("user_id", user_id).addParams("price", favorable).addParams("hospital_id", hospital_id).addParams("ci_id", product_id).addParams("upmp_sn", order_number).build().execute(new StringCallback() {
                            @Override
                            public void onResponse(String response) {
                                dialog.dismiss();
                                try {
                                    // A body that fails to parse or lacks "state" throws into the
                                    // catch below, which only prints the stack trace.
                                    HashMap<String, Object> map = (HashMap<String, Object>) fdJsonUtil.parseJson(response);
                                    Log.d("yu", response);
                                    String state = map.get("state").toString();
                                    // A state that contains 10001 but not -10001 starts payment.
                                    // "10001" passes, while "-10001" fails the second test and is
                                    // handled by the next branch.
                                    if (state.contains("10001") && !state.contains("-10001")) {
                                        tn = DataUtils.getString(map, "tn");
                                        // The server's tn identifies the transaction to the
                                        // UnionPay plug-in, whose result comes back through
                                        // onActivityResult.
                                        UPPayAssistEx.startPayByJAR(mContext, PayActivity.class, null, null, tn, SERVERMODE);
                                    } else if ("-10001".equals(state)) {
                                        LogUtils.d("参数不完整");
                                    } else if ("-10002".equals(state)) {
                                        // setData reads the stored token again when this screen
                                        // resumes after LoginActivity.
                                        FDToastUtil.show(mContext, R.string.relogin);
                                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                                    } else if ("-10003".equals(state)) {
                                        LogUtils.d("插表失败");
                                    } else if ("-10004".equals(state)) {
                                        LogUtils.d("插服务器应答签名验证失败");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                dialog.dismiss();
                                FDToastUtil.show(mContext, "请求服务失败，请重试");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (order_status.equals("3")) {// 已消费评价
                    Intent intent = new Intent(this, EvaluateActivity.class);
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("product_pic1", product_pic1);
                    startActivity(intent);
                }
                break;
            case R.id.tv_pay:
                try {
                    dialog = FDDialogUtil.create(mContext, "", null, null, null, 1);
                    // Same request and response handling as the do_what payment branch, but sent
                    // without checking order_status.
                    OkHttpUtils.post().url(Interfaces.USER_UPMP).addParams("client_key", client_key).addParams("device_id", device_id).addParams("token", token).addParams("user_id", user_id).addParams("price", favorable).addParams("hospital_id", hospital_id).addParams("ci_id", product_id).addParams("upmp_sn", order_number).build().execute(new StringCallback() {
                        @Override
                        public void onResponse(String response) {
                            dialog.dismiss();
                            try {
                                HashMap<String, Object> map = (HashMap<String, Object>) fdJsonUtil.parseJson(response);
                                Log.d("yu", response);
                                String state = map.get("state").toString();
                                if (state.contains("10001") && !state.contains("-10001")) {
                                    tn = DataUtils.getString(map, "tn");
                                    UPPayAssistEx.startPayByJAR(mContext, PayActivity.class, null, null, tn, SERVERMODE);
                                } else if ("-10001".equals(state)) {
                                    LogUtils.d("参数不完整");
                                } else if ("-10002".equals(state)) {
                                    FDToastUtil.show(mContext, R.string.relogin);
                                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                                } else if ("-10003".equals(state)) {
                                    LogUtils.d("插表失败");
                                } else if ("-10004".equals(state)) {
                                    LogUtils.d("插服务器应答签名验证失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            dialog.dismiss();
                            FDToastUtil.show(mContext, "请求服务失败，请重试");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_cancel_pay: // 取消订单
                // Unlike the payment requests, this dialog shows a message while the cancel
                // request runs.
                dialog = FDDialogUtil.create(mContext, "正在请求...", null, null, null, 1);
                try {
                    OkHttpUtils.post().url(Interfaces.mall_cancel_order).addParams("client_key", client_key).addParams("device_id", device_id).addParams("token", token).addParams("user_id", user_id).addParams("order_id", order_id).build().execute(new StringCallback() {
                        @Override
                        public void onResponse(String response) {
                            LogUtils.d(response);
                            dialog.dismiss();
                            // A null body, a non-JSON body or a missing "state" is treated as a
                            // failed cancel.
                            String state = null;
                            try {
                                state = JSON.parseObject(response).getString("state");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only the exact state "10001" counts as success and closes this
                            // screen. Any other value, including null, shows the failure toast.
                            if ("10001".equals(state)) {
                                FDToastUtil.show(mContext, "取消订单成功");
                                finish();
                            } else {
                                FDToastUtil.show(mContext, "取消订单失败");
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            dialog.dismiss();
                            FDToastUtil.show(mContext, "网络请求服务器超时");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without an Intent there is no pay_result to read, so nothing happens.
        if (data == null) {
            return;
        }
        /*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
        String str = data.getExtras().getString("pay_result");
        // pay_flag codes for PaySucessActivity are 0 for success, 1 for fail and 2 for cancel; a
        // string matching none of them opens nothing.
        int position = 0;
        // Case is ignored, so "SUCCESS" also opens the success screen.
        if (str.equalsIgnoreCase("success")) {
            Intent in = new Intent(this, PaySucessActivity.class);
            position = 0;
            in.putExtra("pay_flag", position);
            startActivity(in);
            // Only success closes the order details. After fail or cancel this screen stays
            // beneath the result screen, so payment can be tried again.
            finish();
        } else if (str.equalsIgnoreCase("fail")) {
            position = 1;
            Intent in = new Intent(this, PaySucessActivity.class);
            in.putExtra("pay_flag", position);
            startActivity(in);
        } else if (str.equalsIgnoreCase("cancel")) {
            // An analytics event is recorded only for cancelled payments.
            MobclickAgent.onEvent(this, "weixun_pay_cancel");
            position = 2;
            Intent in = new Intent(this, PaySucessActivity.class);
            in.putExtra("pay_flag", position);
            startActivity(in);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.mInstance.setPublicTitle(this, R.string.shop_order_details);
        // Reloading here rather than once in onCreate picks up a token or member id stored while
        // another screen, such as LoginActivity, was in front.
        setData();
    }

    /**
     * Fills the four request credentials: a fixed client key, a device UUID, and the token and
     * member id stored under the "CalreTo" preferences.
     */
    private void setData() {
        client_key = "YOUR_CLIENT_KEY";
        device_id = FDOtherUtil.getUUID(mContext);
        token = FDSharedPreferencesUtil.get(mContext, "CalreTo", "tokens");
        user_id = FDSharedPreferencesUtil.get(mContext, "CalreTo", "member_ids");
    }
}

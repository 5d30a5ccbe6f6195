/*
 * Binds order rows for an order list screen and drives payment and cancellation from each row.
 * bindView finds the row's views through initView, then setData fills them from the ShopPro at
 * that position and attaches click listeners. Row values and view references sit in adapter-wide
 * fields that each bind overwrites, so the listeners read the row again by position when clicked.
 * Paying posts the order to Interfaces.USER_UPMP and hands the returned tn to the UnionPay plugin.
 * Cancelling posts to Interfaces.mall_cancel_order, removes the row, and lowers the shared counts
 * in Constant that MyOrderActivity shows as badges.
 */
package com.norterix.net.microsearchclient.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.util.LogUtils;
import com.calreto.tools.DataUtils;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.norterix.net.calreto.vsunshop.EvaluateActivity;
import com.norterix.net.calreto.vsunshop.MyOrderActivity;
import com.norterix.net.calreto.vsunshop.ShopPro;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.ImageUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 订单adapter
 */
public class OrderAdapter extends BaseListAdapter<ShopPro>{

	/**
	 * Payment transaction number from the latest successful pay response; each such response
	 * overwrites it.
	 */
	private String tn = "";
	/**
	 * Passed unchanged as the mode argument of UPPayAssistEx.startPayByJAR.
	 */
	private static final String SERVERMODE = "00";

	/**
	 * List filter: "0" shows pay or review by row status, "3" always shows review, and any other
	 * value hides the action button.
	 */
	String order_type;
	Context mContext;
	Dialog dialog;
	ImageUtils imageUtils ;
	/**
	 * These fields, down to user_id, hold the values of whichever row was bound or clicked last,
	 * not one copy per row.
	 */
	String order_id;
	String hospital_id;
	String hospital_name;
	String product_pic1;
	String product_pic1s;
	String product_name;
	String product_summary;
	String product_category;
	String favorable;
	String order_status;
	String order_number;
	String order_password;
	String product_id;
	String client_key; //接口密钥
	String device_id;
	String token;
	String user_id;

	/**
	 * initView reassigns these references on every bind, so after a bind they point only at that
	 * row's views.
	 */
	TextView hos_name;
	TextView tv_orde_nums;
	TextView tv_order_status;
	ImageView product_pic;//商品大图
	ImageView product_small_pic;//商品小图
	TextView tv_content;//商品名称及商品简介
	TextView tv_product_category;//产品标签
	TextView tv_favorable;//金额
	TextView do_what;//待消费或者已消费对应的左下角的功能按钮
	TextView tv_cancel_pay;//取消订单,待付款
	TextView tv_pay;//立即付款按钮,待付款
	RelativeLayout rl_pay;//待付款功能区域
	private FDJsonUtil fdJsonUtil;
	MyOrderActivity mOrderActivity;

	/**
	 * ctx must be a MyOrderActivity or the cast below throws; its badge views are updated after a
	 * successful cancel.
	 */
	public OrderAdapter(Context ctx, List<ShopPro> list, String order_type) {
		super(ctx, list);
		this.order_type = order_type;
		this.mContext = ctx;
		imageUtils = new ImageUtils(ctx);
		fdJsonUtil = new FDJsonUtil();
		mOrderActivity = (MyOrderActivity) ctx;
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled row to reuse; a reused row is refilled below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.base_order_item, parent,false);
		}
		// Must run before setData, which writes into the view fields this assigns.
		initView(convertView);
		setData(position);
		return convertView;
	}


	/**
	 * Copies the row into the shared fields, fills the views, then attaches three listeners that
	 * each capture position.
	 */
	private void setData(final int position) {
		order_id = list.get(position).getOrder_id();
		product_id = list.get(position).getProduct_id();
		hospital_name = list.get(position).getHospital_name();
		product_pic1 = list.get(position).getProduct_pic1();
		product_pic1s = list.get(position).getProduct_pic1s();
		product_name = list.get(position).getProduct_name();
		product_summary = list.get(position).getProduct_summary();
		product_category = list.get(position).getProduct_category();
		favorable = list.get(position).getFavorable();
		order_status = list.get(position).getOrder_status();
		order_number = list.get(position).getOrder_number();
		order_password = list.get(position).getOrder_password();
		hospital_id = list.get(position).getHospital_id();
		if(!TextUtils.isEmpty(hospital_name)){
			hos_name.setText(hospital_name);
		}
		if(!TextUtils.isEmpty(product_category)){
			tv_product_category.setText(product_category);
		}


		if(!TextUtils.isEmpty(favorable)){
			tv_favorable.setText("¥ " + favorable);
		}
		if(!TextUtils.isEmpty(order_number)){
			tv_orde_nums.setText("订单号 " + order_number);
		}
		// Status codes 1 to 5 set the unpaid, paid, consumed, refunded and reviewed labels; only
		// status 1 shows the pay and cancel area rl_pay.
		if(!TextUtils.isEmpty(order_status)){
			if(order_status.equals("1")){
				tv_order_status.setText("未付款");
				rl_pay.setVisibility(View.VISIBLE);
			}else if(order_status.equals("2")){
				tv_order_status.setText("已付款");
				rl_pay.setVisibility(View.GONE);
			}else if(order_status.equals("3")){
				tv_order_status.setText("已消费");
				rl_pay.setVisibility(View.GONE);
			}else if(order_status.equals("4")){
				tv_order_status.setText("已退款");
				rl_pay.setVisibility(View.GONE);
			}else if(order_status.equals("5")){
				tv_order_status.setText("已评价");
				rl_pay.setVisibility(View.GONE);
			}
		}
		//商品名称 + 商品简介
        tv_content.setText(Html.fromHtml("<font color='#1fccc2'>"
                + product_name + "</font>"
                + product_summary));
		//商品图片
        imageUtils.displayImage(product_pic1,product_pic);
        imageUtils.displayImage(product_pic1s,product_small_pic);


		//立即付款,去评价,根据待付款,待消费不同的显示
		if(order_type.equals("0")){
			// In the "0" filter, status 1 offers pay and status 3 offers review; for example, a
			// row with status "2" gets no button.
			if(order_status.equals("1")){
				do_what.setVisibility(View.VISIBLE);
				do_what.setText(R.string.shop_order_gotopay);
			}else if(order_status.equals("3")){
				do_what.setVisibility(View.VISIBLE);
				do_what.setText(R.string.shop_order_gotocom);
			}else{
				do_what.setVisibility(View.GONE);
			}
		}else if(order_type.equals("3")){
			// The "3" filter shows review on every row, but a click still acts only on status 1 or
			// 3.
			do_what.setVisibility(View.VISIBLE);
			do_what.setText(R.string.shop_order_gotocom);
		}else{
			do_what.setVisibility(View.GONE);
		}
		do_what.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status is read again from the list at click time because the shared field may
				// hold a later-bound row's value.
				order_status = list.get(position).getOrder_status();
				if(order_status.equals("1")){//跳转到支付
					try{
						order_id = list.get(position).getOrder_id();
						hospital_id = list.get(position).getHospital_id();
						product_id = list.get(position).getProduct_id();
						favorable = list.get(position).getFavorable();
						// Request parameters come from this row plus the token and member id
						// stored under the "CalreTo" preferences.
						client_key = "YOUR_CLIENT_KEY";
						device_id = FDOtherUtil.getUUID(mContext);
						token = FDSharedPreferencesUtil.get(mContext, "CalreTo", "tokens");
						user_id = FDSharedPreferencesUtil.get(mContext, "CalreTo", "member_ids");
						order_number = list.get(position).getOrder_number();
						// The progress dialog is dismissed in both onResponse and onError.
						dialog = FDDialogUtil.create(mContext, "", null, null, null, 1);
						OkHttpUtils.post().url(Interfaces.USER_UPMP)
								.addParams("client_key", client_key)
								.addParams("device_id", device_id)
								.addParams("token", token)
								.addParams("user_id", user_id)
								.addParams("price",favorable)
								.addParams("hospital_id",hospital_id)
								.addParams("ci_id",product_id)
								.addParams("upmp_sn",order_number)
								.build().execute(new StringCallback() {
									@Override
									public void onResponse(String response) {
										dialog.dismiss();
										try {
											HashMap<String, Object> map;
											// A missing state makes toString throw; the catch
											// below prints the error and no payment starts.
											map = (HashMap<String, Object>) fdJsonUtil.parseJson(response);
											Log.d("yu",response);
											String state = map.get("state").toString();
											// Example: "10001" starts payment, while "-10001" also
											// contains "10001" and is therefore excluded here and
											// handled as incomplete parameters.
											if(state.contains("10001") && !state.contains("-10001")){
												tn = DataUtils.getString(map, "tn");
												UPPayAssistEx.startPayByJAR(mContext, PayActivity.class, null, null, tn, SERVERMODE);
											} else if("-10001".equals(state)){
												LogUtils.d("参数不完整");
											}else if("-10002".equals(state)){
												// State -10002 asks the user to log in again and
												// opens LoginActivity.
												FDToastUtil.show(mContext,R.string.relogin);
												mContext.startActivity(new Intent(mContext,LoginActivity.class));
											}else if("-10003".equals(state)){
												LogUtils.d("插表失败");
											}else if("-10004".equals(state)){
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
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(order_status.equals("3")){//已消费
					//跳转到评价
					order_id = list.get(position).getOrder_id();
					// The review screen receives the order id and the large picture url as extras.
					product_pic1 = list.get(position).getProduct_pic1();
					Intent i = new Intent(mContext, EvaluateActivity.class);
					i.putExtra("order_id", order_id);
					i.putExtra("product_pic1", product_pic1);
					mContext.startActivity(i);
				}
			}
		});
		// The cancel button sits in rl_pay, which only status-1 rows show.
		tv_cancel_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//取消订单
				try{
					order_id = list.get(position).getOrder_id();
					// A final copy of the id, so the response removes the row that was clicked
					// even if later binds overwrite order_id.
					final String cancel_order_id = order_id;
					client_key = "YOUR_CLIENT_KEY";
					device_id = FDOtherUtil.getUUID(mContext);
					token = FDSharedPreferencesUtil.get(mContext, "CalreTo", "tokens");
					user_id = FDSharedPreferencesUtil.get(mContext, "CalreTo", "member_ids");
					OkHttpUtils.post().url(Interfaces.mall_cancel_order)
							.addParams("client_key", client_key)
							.addParams("device_id", device_id)
							.addParams("token", token)
							.addParams("user_id", user_id)
							.addParams("order_id", cancel_order_id)
							.build().execute(new StringCallback() {
								@Override
								public void onResponse(String response) {
									LogUtils.d(response);
									// A null body, a non-JSON body or a missing "state" is
									// treated as a failed cancel.
									String state = null;
									try {
										// Only an exact "10001" counts as success here, unlike the
										// contains test used for payment.
										state = JSON.parseObject(response).getString("state");
									} catch (Exception e) {
										e.printStackTrace();
									}
									if ("10001".equals(state)) {
										try{
											FDToastUtil.show(mContext, "取消订单成功");
											//移除该adapter数据
											for(int i = 0;i<list.size();i++){
												// Removes the first row with the cancelled id; the
												// break right after stops the loop from running on
												// over shifted indices.
												if(list.get(i).getOrder_id().equals(cancel_order_id)){
													list.remove(i);
													//待付款订单减去1
													int wait_pay_num = Constant.WAIT_PAY_COUNT - 1;
													// Example: with WAIT_PAY_COUNT 3 the badge reads (2)
													// and the count becomes 2; with 1 the result is 0
													// and the badge is hidden.
													if(wait_pay_num == 0){
														mOrderActivity.tv_pay_y.setVisibility(View.GONE);
													}else{
														mOrderActivity.tv_pay_y.setVisibility(View.VISIBLE);
														mOrderActivity.tv_pay_y.setText("(" + (Constant.WAIT_PAY_COUNT-1) +")");
														Constant.WAIT_PAY_COUNT -= 1;
													}
													//所有订单减1
													int all_order_num = Constant.ALL_ORDER_COUNT - 1;
													// The all-orders badge follows the same rule, using
													// Constant.ALL_ORDER_COUNT.
													if(all_order_num == 0){
														mOrderActivity.tv_all_order_y.setVisibility(View.GONE);
													}else{
														mOrderActivity.tv_all_order_y.setVisibility(View.VISIBLE);
														mOrderActivity.tv_all_order_y.setText("(" + (Constant.ALL_ORDER_COUNT -1)+ ")");
														Constant.ALL_ORDER_COUNT -= 1;
													}
													// Redraws the list so the removed row disappears.
													Refresh();// 数据刷新
													break;
												}
											}
										}catch (Exception e){
											e.printStackTrace();
										}
									} else {
										// Also reached when the body is null, is not JSON, or has
										// no state.
										FDToastUtil.show(mContext,"取消订单失败");
									}
								}

								@Override
								public void onError(Call call, Exception arg1) {
									FDToastUtil.show(mContext, "网络请求服务器超时");
								}
							});
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		tv_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//立即付款
				try{
					// Sends the same request and handles the response the same way as the status-1
					// branch of do_what, triggered from the pay button in rl_pay.
					order_id = list.get(position).getOrder_id();
					hospital_id = list.get(position).getHospital_id();
					product_id = list.get(position).getProduct_id();
					favorable = list.get(position).getFavorable();
					client_key = "YOUR_CLIENT_KEY";
					device_id = FDOtherUtil.getUUID(mContext);
					token = FDSharedPreferencesUtil.get(mContext, "CalreTo", "tokens");
					user_id = FDSharedPreferencesUtil.get(mContext, "CalreTo", "member_ids");
					order_number = list.get(position).getOrder_number();
					dialog = FDDialogUtil.create(mContext, "", null, null, null, 1);
						OkHttpUtils.post().url(Interfaces.USER_UPMP)
								.addParams("client_key", client_key)
								.addParams("device_id", device_id)
								.addParams("token", token)
								.addParams("user_id", user_id)
								.addParams("price",favorable)
								.addParams("hospital_id",hospital_id)
								.addParams("ci_id",product_id)
								.addParams("upmp_sn",order_number)
								.build().execute(new StringCallback() {
							@Override
							public void onResponse(String response) {
								dialog.dismiss();
								try {
									HashMap<String, Object> map;
									map = (HashMap<String, Object>) fdJsonUtil.parseJson(response);
									Log.d("yu",response);
									String state = map.get("state").toString();
									if(state.contains("10001") && !state.contains("-10001")){
										tn = DataUtils.getString(map, "tn");
										UPPayAssistEx.startPayByJAR(mContext, PayActivity.class, null, null, tn, SERVERMODE);
									} else if("-10001".equals(state)){
										LogUtils.d("参数不完整");
									}else if("-10002".equals(state)){
										FDToastUtil.show(mContext,R.string.relogin);
										mContext.startActivity(new Intent(mContext,LoginActivity.class));
									}else if("-10003".equals(state)){
										LogUtils.d("插表失败");
									}else if("-10004".equals(state)){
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
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Public so callers can redraw the list after changing it.
	 */
	public void Refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Looks up each child of the row by id through ViewHolder.get and stores it in the shared view
	 * fields.
	 */
	private void initView(View convertView) {
		hos_name = ViewHolder.get(convertView, R.id.hos_name);
		do_what = ViewHolder.get(convertView, R.id.do_what);
		tv_content = ViewHolder.get(convertView, R.id.tv_content);
		tv_product_category = ViewHolder.get(convertView, R.id.tv_product_category);
		tv_order_status = ViewHolder.get(convertView, R.id.tv_order_status);
		tv_favorable = ViewHolder.get(convertView, R.id.tv_favorable);
		tv_orde_nums = ViewHolder.get(convertView, R.id.tv_orde_nums);
		tv_cancel_pay = ViewHolder.get(convertView, R.id.tv_cancel_pay);
		tv_pay = ViewHolder.get(convertView, R.id.tv_pay);
		product_pic = ViewHolder.get(convertView, R.id.product_pic);
		product_small_pic = ViewHolder.get(convertView, R.id.product_small_pic);
		rl_pay = ViewHolder.get(convertView,R.id.rl_pay);
	}
}

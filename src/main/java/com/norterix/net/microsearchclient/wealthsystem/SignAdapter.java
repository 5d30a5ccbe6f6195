/*
 * Fills a grid of day cells for the current month's sign-in calendar and lets the user sign in for
 * today by tapping today's cell. Each bind refreshes the today string, looks up the row's views
 * and paints the cell from its SignBean. A tap on today's unsigned cell posts a sign request. On
 * success it marks the bean signed, refreshes the grid, updates the balance label on the hosting
 * SignInActivity and shows a SignPop. The adapter keeps one set of row fields (views, date, flag)
 * that each bind and each tap overwrite, so they describe only the most recent row touched.
 */
package com.norterix.net.microsearchclient.wealthsystem;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.util.LogUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.wealthsystem.bean.SignBean;
import com.norterix.net.microsearchclient.wealthsystem.bean.SignPresent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * Items are SignBean entries whose date and signed flag decide how each cell looks and whether it
 * responds to taps.
 */
public class SignAdapter extends BaseListAdapter<SignBean> {
	TextView tv_date;
	ImageView iv_img;
	/**
	 * Balance text from the last successful sign response, copied into the activity's label.
	 */
	String vsun_gold = "";
	Dialog dialog;
	boolean isselct = false;
	boolean hasgit = false;
	String current;
	String date;
	DBManager dbManager;
	String client_key;
	String device_id;
	String token;
	String user_id;
	SignInActivity activity;
	/**
	 * The context must be a SignInActivity or the cast fails. The credentials are read once here,
	 * so a token saved after construction is not used until a new adapter is built.
	 */
	public SignAdapter(Context context, List<SignBean> list) {
		super(context, list);
		dbManager = new DBManager(context);
		activity = (SignInActivity) context;
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(context);
		token = FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
		user_id = FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sign_in, parent, false);
		}
		// Today is recomputed on every bind in the same yyyy-MM-dd form the beans use, so setData
		// and the click check compare equal strings, and a grid left open past midnight picks up
		// the new day on the next bind.
		Date currentDay = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		current = df.format(currentDay);
		initView(convertView);
		setData(position);
		// A fresh listener per bind captures position, and the tap re-reads date and flag from
		// that bean because the shared fields may hold another row's values by then.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				date = list.get(position).getDate();
				isselct = list.get(position).isIsselct();
				// Taps on any other cell, or on today once signed, do nothing.
				if (current.equals(date) && isselct == false) {// 是当天且没签到
					try {
						// The progress dialog is kept in a field so both callbacks can dismiss it.
						dialog = FDDialogUtil.create(mContext, "请求签到...", null, null, null, 1);
						OkHttpUtils.post().url(Interfaces.daily_sign).addParams("client_key", client_key).addParams("device_id", device_id).addParams("token", token).addParams("user_id", user_id).build().execute(new StringCallback() {
							@Override
							public void onResponse(String response) {
								try {
									dialog.dismiss();
									LogUtils.d(response);
									JSONObject jsonObject = JSON.parseObject(response);
									String state = jsonObject.getString("state");
									// Only 10001 counts as success; the three known failure codes
									// get a toast and any other state is ignored without a
									// message.
									if (state.equals("10001")) {
										vsun_gold = jsonObject.getString("vsun_gold");
										activity.sign_integral.setText(vsun_gold);
										// Flipping the flag in place and notifying repaints this
										// cell with the signed icon and stops a second request for
										// today.
										list.get(position).setIsselct(true);
										SignBean bean = new SignBean(date, true, false);
										notifyDataSetChanged();
										String sign_present = jsonObject.getString("sign_present");
										// A non-empty sign_present object is parsed into a
										// SignPresent; both branches open SignPop with type 1,
										// which shows the same success text either way.
										if (!TextUtils.isEmpty(sign_present)) {
											JSONObject json = JSON.parseObject(sign_present);
											String present_name = json.getString("present_name");
											String present_pic = json.getString("present_pic");
											String sign_count = json.getString("sign_count");
											String year_month = json.getString("year_month");
											SignPresent present = new SignPresent(present_name, present_pic, sign_count, year_month);
											SignPop pop = new SignPop(mContext, 1, present);
											pop.show();
										} else {
											SignPop pop = new SignPop(mContext, 1, null);
											pop.show();
										}
									} else if (state.equals("-10003")) {
										FDToastUtil.show(mContext, "签到失败");
									} else if (state.equals("-10001")) {
										FDToastUtil.show(mContext, "参数不足");
									} else if (state.equals("-10002")) {
										FDToastUtil.show(mContext, "令牌验证失败");
									}
								} catch (Exception e) {
									// Parsing errors, including a reply with no state field, are
									// only printed, after the progress dialog has already been
									// dismissed.
									e.printStackTrace();
								}
							}

							@Override
							public void onError(Call call, Exception exception) {
								// On a network failure the cell stays unsigned, so the user can
								// tap again.
								FDToastUtil.show(mContext, "网络请求服务器超时");
								dialog.dismiss();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return convertView;
	}

	private void setData(int position) {
		date = list.get(position).getDate();
		isselct = list.get(position).isIsselct();
		if (date != null) {
			// Shows only the last two characters, the day of month: a date ending in -07 shows 07.
			// The date must have at least two characters.
			String mDate = date.substring(date.length() - 2, date.length());
			tv_date.setText(mDate);
		}
		if (isselct) {// 已签到
			iv_img.setImageResource(R.drawable.daily_sign_icon_gold_yellow_prex);
		} else if (current.equals(date)&& isselct == false) {// 今天
			iv_img.setImageResource(R.drawable.daily_sign_icon_gold_yellow_norx);
		} else {// 其他日期未签到
			iv_img.setImageResource(R.drawable.daily_sign_icon_gold_grayx);
		}
	}

	private void initView(View convertView) {
		// Looks up the two child views of the row being bound and stores them in the shared fields
		// that setData writes to.
		tv_date = ViewHolder.get(convertView, R.id.tv_date);
		iv_img = ViewHolder.get(convertView, R.id.iv_img);
	}
}

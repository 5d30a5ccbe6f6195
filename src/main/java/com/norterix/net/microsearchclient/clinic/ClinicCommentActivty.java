/*
 * Shows a clinic's comments and its three average scores, loading them page by page from the
 * comment-list endpoint. init reads clinic_id and comment_count from the intent, getData resets
 * paging and fills in the request fields, and getClinicComment posts them. Its callback sets the
 * ratings, turns pull-up loading on or off, and replaces or appends rows in data, a list the
 * adapter shares. onRefresh and onLoadMore set page and tag before each request, and tag decides
 * both whether data is cleared and whether a failed request rolls page back.
 */
package com.norterix.net.microsearchclient.clinic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ClinicCommentAdapter;
import com.norterix.net.microsearchclient.clinic.bean.ClinicComBean;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.view.XListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/*诊所评论页面*/
@ContentView(R.layout.activity_clinic_comment)
public class ClinicCommentActivty extends Activity implements XListView.IXListViewListener {

	@ViewInject(R.id.tv_back_public_title)
	TextView tv_back_public_title;// 标题
	@ViewInject(R.id.lv)
	XListView mListView;
	@ViewInject(R.id.rtb_rating_answer)
	RatingBar rtb_rating_answer;
	@ViewInject(R.id.rtb_rating_server)
	RatingBar rtb_rating_server;
	@ViewInject(R.id.rtb_rating_technology)
	RatingBar rtb_rating_technology;
	@ViewInject(R.id.tv_score_answer)
	TextView tv_score_answer;// 疗效
	@ViewInject(R.id.tv_score_server)
	TextView tv_score_server;// 服务
	@ViewInject(R.id.tv_score_technology)
	TextView tv_score_technology;// 回答
	Dialog dialog;
	ClinicCommentAdapter adapter;
	List<ClinicComBean> data = new ArrayList<ClinicComBean>();
	/**
	 * token 私钥值
	 */
	String token;
	/**
	 * 用户id
	 */
	String user_id;
	/**
	 * client_key 公钥值
	 */
	String client_key;
	/**
	 * 设备id
	 */
	String device_id;
	String clinic_id;
	Context context;
	/**
	 * 评论tag 0：下拉刷新 2：上拉加载
	 */
	String tag="0";
	// 总页数
	int total_page=0;
	// 页码，下拉刷新从第一页开始装载数据
	int page=0;
	// 当前页
	int current_page;
	// 每页加载数
	int count_per_page;
	// 评分
	float courtesy_avg=0;// 服务
	float technology_avg=0;// 回答
	float quality_avg=0;// 疗效
	String comment_count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		context=this;
		clinic_id=getIntent().getStringExtra("clinic_id");
		comment_count=getIntent().getStringExtra("comment_count");
		// The intent must carry comment_count, because equals is called on it. "0" gives the plain
		// title and any other value appends the count, for example "全部评论(12)".
		if (comment_count.equals("0")) {
			tv_back_public_title.setText("全部评论");
		} else {
			tv_back_public_title.setText("全部评论("+comment_count+")");
		}
		// Runs before the first request so that page, tag, count_per_page and the credentials are
		// set. It reads preferences through context, which is assigned just above.
		getData();
		dialog=FDDialogUtil.create(context, "正在加载...", null, null, null, 1);
		adapter=new ClinicCommentAdapter(context, data);
		mListView.setAdapter(adapter);
		// Pull-up loading starts off and is switched on by a successful response only when more
		// pages remain.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setCacheColorHint(0);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		getClinicComment();
	}

	private void getData() {
		page=0;
		tag="0";
		// Ten comments are requested per page.
		count_per_page=10;
		client_key="YOUR_CLIENT_KEY";
		device_id=FDOtherUtil.getUUID(context);
		token = FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");;
		user_id = FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
	}

	/**
	 * 评论列表
	 */
	private void getClinicComment() {
		// The callback runs later, so page and tag are read when the response arrives, not when
		// the request is sent.
		try {
			OkHttpUtils
			 .post()
			 .url(Interfaces.get_clinic_comment_list)
			 .addParams("client_key", client_key)
			 .addParams("device_id", device_id)
			 .addParams("token", token)
			 .addParams("user_id", user_id)
			 .addParams("clinic_id", clinic_id)
			 .addParams("msg", "")
			 .addParams("page", page+"")
			 .addParams("count_per_page", count_per_page+"")
			 .build()
			 .execute(new StringCallback()
			 {
				 @Override
			 public void onResponse(String response)
			 {
				 try {
					 dialog.dismiss();
					 LogUtils.d(response);
					 JSONObject jsonObject = JSON.parseObject(response);
					 String state = jsonObject.getString("state");
					 // Only state "10001" is parsed. "-10003" empties the list, and any other
					 // state leaves it as it is. Exceptions thrown while parsing are caught and
					 // printed.
					 if (state.equals("10001")) {
						 total_page = jsonObject.getInteger("total_page");// 共有多少页
						 List<ClinicComBean> mList = JSON.parseArray(jsonObject.getString("list"), ClinicComBean.class);
						 // avg_score is a nested JSON object. Each of its three averages sets one
						 // RatingBar and one label, for example "4.5分".
						 JSONObject jsonObject2 = JSON.parseObject(jsonObject.getString("avg_score"));
							courtesy_avg = jsonObject2.getFloat("courtesy_avg");
							technology_avg = jsonObject2.getFloat("technology_avg");
							quality_avg = jsonObject2.getFloat("quality_avg");
							rtb_rating_server.setRating(courtesy_avg);
							rtb_rating_technology.setRating(technology_avg);
							rtb_rating_answer.setRating(quality_avg);
							tv_score_server.setText(courtesy_avg+"分");
							tv_score_technology.setText(technology_avg+"分");
							tv_score_answer.setText(quality_avg+"分");
							// page is zero-based and total_page is a count, so page+1 is the
							// number of pages loaded so far. With total_page 3, page 0 gives 1 < 3
							// and enables pull-up. Page 2 gives 3, which disables pull-up and, on
							// a load-more, shows the last-page toast.
							current_page = page+1;//判断当前页数
							if (current_page < total_page) {//判断什么时候上拉加载
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
								if (tag.equals("2")) {
									FDToastUtil.show(context,
											"已经最后一页了");
								}
							}
							// Tag "0" replaces the whole list, while tag "2" appends the new page
							// after the rows already shown.
							if (tag.equals("0")) {//=0刷新时调用清除数组
								data.clear();
								adapter.notifyDataSetChanged();
							}
							data.addAll(mList);
							adapter.notifyDataSetChanged();
							// The time of each successful load is saved as "MM-dd HH:mm:ss", and
							// onRefresh shows it as the last refresh time.
							Date date=new Date();
							SimpleDateFormat simpleDateFormat=new SimpleDateFormat("MM-dd HH:mm:ss");
							String time = simpleDateFormat.format(date);
							FDSharedPreferencesUtil.save(
									context, "CalreTo",
									"clinic_coment_time", time);
					 } else if (state.equals("-10003")) {
						 data.clear();
						 adapter.notifyDataSetChanged();
					 }
					 } catch (Exception e) {
									e.printStackTrace();
								}
			 }
			 @Override
			 public void onError(Call call, Exception exception)
			 {
				 FDToastUtil.show(context, "网络请求服务器超时");
				 dialog.dismiss();
				 mListView.stopLoadMore();
				 // A failed refresh needs no rollback, because a refresh always asks for page 0.
				 if (tag.equals("2")) page--;
			 }
			 });
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@OnClick({ R.id.iv_back_public_title })
	private void onclik(View v) {
		switch (v.getId()) {
		case R.id.iv_back_public_title:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Cleared before the request returns, so the list is empty until the response arrives; the
		// adapter is notified here.
		data.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		tag="0";
		String update_tiem = FDSharedPreferencesUtil
				.get(context,
						"CalreTo",
						"clinic_coment_time");
		// Shows the time saved by the last successful load. Both pull indicators are stopped at
		// once, before the new request returns.
		mListView.setRefreshTime(update_tiem);
		mListView.stopRefresh();
		mListView.stopLoadMore();
		getClinicComment();
	}

	@Override
	public void onLoadMore() {
		// If the request fails, page is rolled back, so the next load-more asks for it again.
		page++;
		tag="2";
		getClinicComment();
	}
}

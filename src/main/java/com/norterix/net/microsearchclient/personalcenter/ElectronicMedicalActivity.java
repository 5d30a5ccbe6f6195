/*
 * Shows the user's electronic medical records in a paged, pull-to-refresh XListView, fetched by
 * POST from Interfaces.getAllMedicalList. The layout is set by the ContentView annotation through
 * ViewUtils.inject. getData sets credentials from the "CalreTo" preferences and page 0, init
 * builds the list and sends the first request, onRefresh and onLoadMore adjust page and tag, and
 * callBack uses both to replace or append rows. Load-more is marked with tag "2", and a tapped row
 * opens ReportHtmlActivity with its m_id and type.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ElectronicMedicalAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** 电子病历 */
@ContentView(R.layout.activity_electron_report)
public class ElectronicMedicalActivity extends Activity implements XListView.IXListViewListener {
	private HttpUtils httpUtils;
	private String client_key, device_id, token, user_id;
	// 数据分页
	int page, count_per_page;
	private ElectronicMedicalAdapter adapter;
	private List<HashMap<String, Object>> data;
	private Context context;
	@ViewInject(value = R.id.xlv_my_report)
	private XListView xlv_my_report;// 列表控件
	private String total_page;// 总页数
	int current_page;// 当前页
	private Dialog dialog;// 等待提示框

	private FDJsonUtil fdJsonUtil;
	/**
	 * callBack and onFailure compare against "2" for load-more, so a new value here must also
	 * change onLoadMore and both callback checks.
	 */
	private String tag = "0";// 标识是刷新还是加载更多 0>刷新 2>加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection applies the ContentView layout and fills xlv_my_report, and init needs both
		// before it touches the list.
		ViewUtils.inject(this);
		BaseApplication.listActivity.add(this);
		init();
	}

	/** 初始化界面控件 */
	private void init() {
		// Runs first so the credentials and page are set before the getAllReport call at the end
		// of init.
		getData();
		context = this;
		data = new ArrayList<HashMap<String, Object>>();
		httpUtils = new HttpUtils();
		fdJsonUtil = new FDJsonUtil();
		adapter = new ElectronicMedicalAdapter(context, data);
		xlv_my_report.setAdapter(adapter);
		xlv_my_report.setPullLoadEnable(false);
		xlv_my_report.setPullRefreshEnable(true);
		xlv_my_report.setVerticalScrollBarEnabled(false);
		xlv_my_report.setCacheColorHint(0);
		xlv_my_report.setXListViewListener(this);
		xlv_my_report.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ElectronicMedicalActivity.this,ReportHtmlActivity.class);
				// position is reduced by one before indexing adapter.list, so the row at position
				// 1 reads list entry 0.
				intent.putExtra("er_id", DataUtils.getString(adapter.list.get(position-1), "m_id"));
				intent.putExtra("type", DataUtils.getString(adapter.list.get(position-1), "type"));
				intent.putExtra("type_act", "2");// 1>电子报告单 2>电子病历
				intent.putExtra("html_path", "");
				startActivity(intent);
			}
		});
		// Created before getAllReport so that callBack has a dialog to dismiss.
		dialog = FDDialogUtil.create(context, "正在加载数据..请稍等", null, null, null, 1);

		getAllReport();
	}

	/** 获取电子病历列表 */
	private void getAllReport() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", client_key);
		params.addBodyParameter("device_id", device_id);
		params.addBodyParameter("token", token);
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("page", String.valueOf(page));
		params.addBodyParameter("count_per_page", String.valueOf(count_per_page));
		httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.getAllMedicalList, params, callBack);
	}
	
	
	/** 其他参数 */
	private void getData() {
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);
		token = FDSharedPreferencesUtil.get(ElectronicMedicalActivity.this,"CalreTo", "tokens");
		user_id=FDSharedPreferencesUtil.get(ElectronicMedicalActivity.this,"CalreTo", "member_ids");
		page = 0;
		count_per_page = 10;
		
		
	}

	@Override
	protected void onResume() {

		super.onResume();
		BaseApplication.mInstance.setPublicTitle(ElectronicMedicalActivity.this,"电子病历");

	}


	@Override
	public void onRefresh() {
		// The backing list is emptied at once and the adapter is notified. The list stays
		// empty if the request fails.
		data.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		tag = "0";
		String update_tiem = FDSharedPreferencesUtil.get(context, "CalreTo","eletron_medical_time");
		xlv_my_report.setRefreshTime(update_tiem);
		xlv_my_report.stopRefresh();
		xlv_my_report.stopLoadMore();
		getAllReport();
	}

	@Override
	public void onLoadMore() {
		// Example: after page 0 has loaded, a pull sends page 1, and callBack then computes
		// current_page as 2.
		page++;
		tag = "2";
		getAllReport();
	}

	private final RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			dialog.dismiss();
			String result = info.result;
			LogUtils.d(result);
			HashMap<String, Object> map = (HashMap<String, Object>) fdJsonUtil.parseJson(result);
			String state = DataUtils.getString(map, "state");
			// 返回成功
			if (state.contains("10001")&&!state.contains("-10001")) {
				// Any exception in this block, such as a non-numeric total_page in parseInt, is
				// printed and the remaining steps are skipped. The rows and the saved time keep
				// whatever was done before the throw.
				try {
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map.get("list");
					total_page = DataUtils.getString(map, "total_page");

					// current_page is the one-based page just received. Example: with total_page
					// "3", page 1 gives 2 < 3 and keeps load-more on. page 2 gives 3, which turns
					// it off and, when tag is "2", shows the last-page toast.
					current_page = page + 1;
					if (current_page < Integer.parseInt(total_page)) {// 没有到最后一页
						xlv_my_report.setPullLoadEnable(true);
					} else {
						xlv_my_report.setPullLoadEnable(false);
						if (tag.equals("2")) {
							FDToastUtil.show(context, "已经最后一页了");
						}
					}

					// 如果不是加载更多,数据清空,按顺序填充数据
					if (tag.equals("0")) {
						data.clear();
						adapter.notifyDataSetChanged();
					}
					data.addAll(list);
					adapter.notifyDataSetChanged();
					Date date = new Date();
					SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
					String time = format.format(date);
					// Saved only after a successful page. onRefresh shows this time on the next
					// pull.
					FDSharedPreferencesUtil.save(context, "CalreTo","eletron_medical_time", time);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// 参数不完整
			else if ("-10001".equals(state)) {
				LogUtils.d("参数不完整");
			}
			// 令牌验证失败
			else if ("-10002".equals(state)) {
				LogUtils.d("令牌验证失败");
			}
			// 读取所有电子病历数据失败
			else if ("-10003".equals(state)) {
				LogUtils.d("读取数据失败,请尝试下来刷新");
			}

		}

		@Override
		public void onFailure(HttpException exception, String msg) {
			// The dialog is dismissed and a page raised by onLoadMore is rolled back. Pulling to
			// refresh resets it to 0.
			FDToastUtil.show(context, "读取数据失败,请尝试下来刷新");
			dialog.dismiss();
			xlv_my_report.stopLoadMore();
			if (tag.equals("2")) page--;

		}

	};
}

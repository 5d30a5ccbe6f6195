/*
 * Shows the user's electronic report list page by page in a pull-to-refresh XListView, fetched by
 * POST from Interfaces.getAllElectronicReportList. getData fills the request credentials from the
 * "CalreTo" preferences and resets paging, init wires the adapter and list, and then getAllReport
 * sends the first page. Refresh and load-more both set page and tag before calling getAllReport.
 * The shared callBack reads those fields to decide whether to replace or append rows and whether
 * more pages can be pulled. A tapped row opens ReportHtmlActivity with its r_id and type.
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ElectronReportAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ElectronReportActivity extends Activity implements XListView.IXListViewListener {
	private HttpUtils httpUtils;
	private String client_key, device_id, token, user_id, phone;
	// 数据分页
	int page, count_per_page;
	private ElectronReportAdapter adapter;
	/**
	 * Same list instance handed to the adapter, so changes here followed by notifyDataSetChanged
	 * update the rows.
	 */
	private List<HashMap<String, Object>> data;
	private Context context;
	@ViewInject(value = R.id.xlv_my_report)
	private XListView xlv_my_report;// 列表控件
	private String total_page;// 总页数
	int current_page;// 当前页
	private Dialog dialog;// 等待提示框

	private FDJsonUtil fdJsonUtil;
	/**
	 * Read by callBack when a response arrives, so it reflects the last request sent.
	 */
	private String tag = "0";// 标识是刷新还是加载更多 0>刷新 1>加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_electron_report);
		init();
	}

	@Override
	protected void onResume() {

		super.onResume();
		((BaseApplication) getApplication()).setPublicTitle(ElectronReportActivity.this,"电子报告单");

	}
	/** 初始化界面控件 */
	private void init() {
		// Injection runs first so xlv_my_report is set before the list setup below.
		ViewUtils.inject(this);
		getData();
		context = this;
		data = new ArrayList<HashMap<String, Object>>();
		httpUtils = new HttpUtils();
		fdJsonUtil = new FDJsonUtil();
		adapter = new ElectronReportAdapter(context, data);
		xlv_my_report.setAdapter(adapter);
		xlv_my_report.setPullLoadEnable(false);
		xlv_my_report.setPullRefreshEnable(true);
		xlv_my_report.setVerticalScrollBarEnabled(false);
		xlv_my_report.setCacheColorHint(0);
		xlv_my_report.setXListViewListener(this);
		xlv_my_report.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(ElectronReportActivity.this,ReportHtmlActivity.class);
				// position is reduced by one before indexing adapter.list, so the row at position
				// 1 reads list entry 0.
				intent.putExtra("er_id", DataUtils.getString(adapter.list.get(position-1), "r_id"));
				intent.putExtra("type", DataUtils.getString(adapter.list.get(position-1), "type"));
				intent.putExtra("type_act", "1");// 1>电子报告单 2>电子病历
				intent.putExtra("html_path", "");
				startActivity(intent);
			}
		});

		// Created before getAllReport so that callBack has a dialog to dismiss.
		dialog = FDDialogUtil.create(context, "正在加载数据..请稍等", null, null, null, 1);

		getAllReport();
	}

	/** 获取电子报告列表 */
	private void getAllReport() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", client_key);
		params.addBodyParameter("device_id", device_id);
		params.addBodyParameter("token", token);
		params.addBodyParameter("user_id", user_id);
		// page is sent zero-based, so 0 asks for the first page.
		params.addBodyParameter("page", String.valueOf(page));
		params.addBodyParameter("count_per_page", String.valueOf(count_per_page));
		httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.getAllElectronicReportList, params, callBack);
	}
	
	
	/** 其他参数 */
	private void getData() {
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);
		token = FDSharedPreferencesUtil.get(ElectronReportActivity.this,"CalreTo", "tokens");
		user_id=FDSharedPreferencesUtil.get(ElectronReportActivity.this,"CalreTo", "member_ids");
		page = 0;
		count_per_page = 10;
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Refresh restarts from page 0 with tag "0", so a successful response replaces the rows
		// instead of appending them.
		page = 0;
		tag = "0";
		String client_update = FDSharedPreferencesUtil.get(context, "CalreTo","electron_report_update");
		// Shows the time saved by the last successful load. The list's refresh and load states are
		// stopped before the request is sent.
		xlv_my_report.setRefreshTime(client_update);
		xlv_my_report.stopRefresh();
		xlv_my_report.stopLoadMore();
		getAllReport();
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request and is rolled back if the request fails.
		page++;
		tag = "1";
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
			total_page = DataUtils.getString(map, "total_page");
			// 返回成功
			if (state.contains("10001") && !state.contains("-10001")) {
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map.get("list");

				// current_page is the one-based number of the page just received, and total_page
				// must be a numeric string for parseInt. Example: with total_page "3", page 0
				// gives 1 < 3 and enables load-more. page 2 gives 3, which disables it and, on a
				// load-more, shows the last-page toast.
				current_page = page + 1;
				if (current_page < Integer.parseInt(total_page)) {// 没有到最后一页
					xlv_my_report.setPullLoadEnable(true);
				} else {
					xlv_my_report.setPullLoadEnable(false);
					if (tag.equals("1")) {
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
				SimpleDateFormat fm = new SimpleDateFormat("MM-dd HH:mm:ss");
				String update = fm.format(date);
				// Stored only after a successful page. onRefresh shows this value the next time.
				FDSharedPreferencesUtil.save(context, "CalreTo","electron_report_update", update);

			}
			// 参数不完整
			else if ("-10001".equals(state)) {
				LogUtils.d("参数不完整");
			}
			// 令牌验证失败
			else if ("-10002".equals(state)) {
				LogUtils.d("令牌验证失败");
			}
			// 读取所有电子报告数据失败
			else if ("-10003".equals(state)) {
				LogUtils.d("读取所有电子报告数据失败");
			}

		}

		@Override
		public void onFailure(HttpException exception, String msg) {
			FDToastUtil.show(context, "读取数据失败,请尝试下来刷新");
			dialog.dismiss();
			xlv_my_report.stopLoadMore();
			// A failed load of page 2 returns page to 1, so the next pull asks for the same page
			// again. A failed refresh leaves page at 0.
			if (tag.equals("1")) page--;

		}

	};
}

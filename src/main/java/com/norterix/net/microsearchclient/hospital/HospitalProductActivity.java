/*
 * Shows one hospital's products as a paged, pull-to-refresh list and opens a product's detail
 * screen on tap. onRefresh and onLoadMore set page and tag, then getHospitalProductData posts the
 * request with mhandler as the callback. The handler then replaces or extends the shared list and
 * tells the adapter. It undoes the page step when a load-more reply is not a success, so page
 * keeps naming the last page actually loaded. initView must run before the first request, because
 * the handler uses both the list view and the adapter.
 */
package com.norterix.net.microsearchclient.hospital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.calreto.vsunshop.ProjectDetailsActivity;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.HospitalProductAdapter;
import com.norterix.net.microsearchclient.base.BaseActivity;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class HospitalProductActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	
	private XListView xlv_product_list;
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private HospitalProductAdapter adapter;
	@SuppressLint("HandlerLeak")
	Handler mhandler;
	/**
	 * Page count from the last successful reply; pages are numbered from zero, so page can only
	 * advance while page < total_page - 1.
	 */
	private int total_page;
	private int page = 0;
	private String hospitalId;
	private final int count_per_page = 10;
	private String hos_name;
	// "0" = refresh (replace list), "1" = load more (append)
	private String tag = "0";
	
	public HospitalProductActivity() {
		mhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 2002:
					// Both pull animations stop first, so the list is released whatever state
					// comes back.
					xlv_product_list.stopLoadMore();
					xlv_product_list.stopRefresh();
					HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
					String stateStr = DataUtils.getString(hashMap, "state");

					if (stateStr.equals("10001")) {
						total_page = Integer.parseInt(DataUtils.getString(hashMap, "total_page"));
						// Load-more stays on only while a later page exists: with total_page 3,
						// page 1 gives 2 > 1 and enables it, while page 2 gives 2 > 2 and disables
						// it.
						if (total_page - 1 > page) {
							xlv_product_list.setPullLoadEnable(true);
						} else {
							xlv_product_list.setPullLoadEnable(false);
						}

						try {
							ArrayList<HashMap<String, Object>> dataList;
							dataList = (ArrayList<HashMap<String, Object>>) hashMap.get("list");
							// A refresh empties the list before page 0 is added, so rows never
							// repeat; a load-more keeps the existing rows and appends.
							if ("0".equals(tag)) {
								list.clear();
								adapter.notifyDataSetChanged();
							}
							if (dataList != null && !"".equals(dataList)) {
								list.addAll(dataList);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
							adapter.notifyDataSetChanged();
						}
					} else if (stateStr.equals("-10001")) {

					} else if (stateStr.equals("-10002")) {
						FDToastUtil.show(HospitalProductActivity.this, R.string.relogin);
						startActivity(new Intent(HospitalProductActivity.this, LoginActivity.class));
					} else if (stateStr.equals("-10003")) {
						adapter.notifyDataSetChanged();
					}
					// Rolls back a failed load-more: after onLoadMore raised page from 1 to 2, a
					// non-success reply sets it back to 1, so the next pull asks for page 2 again.
					if (!stateStr.equals("10001") && "1".equals(tag) && page > 0) {
						page = page - 1;
					}
					break;
				// No data is read for 2003; only the animations stop and a load-more's page step
				// is undone the same way.
				case 2003:
					xlv_product_list.stopLoadMore();
					xlv_product_list.stopRefresh();
					if ("1".equals(tag) && page > 0) {
						page = page - 1;
					}
					break;
				}
			}

		};
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.aty_hospital_product_list);
		initView();

		getHospitalProductData();
	}

	private void initView() {
		hos_name = getIntent().getStringExtra("hos_name");
		hospitalId = getIntent().getStringExtra("id");
		xlv_product_list = (XListView)findViewById(R.id.xlv_product_list);
		xlv_product_list.setPullLoadEnable(false);
		xlv_product_list.setPullRefreshEnable(true);
		xlv_product_list.setXListViewListener(this);
		adapter = new HospitalProductAdapter(this, list);
		xlv_product_list.setAdapter(adapter);
		xlv_product_list.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
		xlv_product_list.setRefreshTime("刚刚");
		page = 0;
		tag = "0";
		getHospitalProductData();
	}

	@Override
	public void onLoadMore() {
		page = page + 1;
		tag = "1";
		getHospitalProductData();
	}
	
	private void getHospitalProductData(){
		String[] keys={"client_key","hospital_id","page","count_per_page"};
		String[] velues={"YOUR_CLIENT_KEY",hospitalId,page+"",count_per_page+""};
		NetManagement.getNetManagement(HospitalProductActivity.this).getJson(mhandler, keys, velues, Interfaces.mall_hospital_product_list,"");
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.mInstance.setPublicTitle(HospitalProductActivity.this, hos_name);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			// One is subtracted from the click position to index list; a position of 0 gives -1,
			// the exception is caught, and nothing opens.
			String product_id = DataUtils.getString(list.get(position - 1), "product_id");
			Intent intent = new Intent(this, ProjectDetailsActivity.class);
			intent.putExtra("product_id", product_id);
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}

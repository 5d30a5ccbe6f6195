/*
 * Fetches the user's customer-service consultations in pages and lists them with a load-more
 * footer. The flow matches the doctor list but uses a different endpoint and layout. onResume
 * restarts from page 0, and onLoadMore moves to the next page. Both call getRefer, whose reply
 * reaches mhandler, and the handler either rebuilds or extends the rows shown. lodaNum, page and
 * total_page carry state between these calls: onLoadMore sets lodaNum, and the handler clears it
 * and stores total_page.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ConsultServiceAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.ChatDBUtil;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的咨询--咨询客服
 *
 */
public class ConsultServiceFragment extends Fragment implements XListView.IXListViewListener {
	XListView xlv_consult_servoce;// 咨询客服列表
	ConsultServiceAdapter serviceAdapter;
	NetManagement netManagement;
	ChatDBUtil chatDBUtil;
	/**
	 * Set from each successful reply. While it is still 0, onLoadMore sends nothing.
	 */
	int total_page;
	/**
	 * This list object is the one the adapter reads. Rows are changed in place and then
	 * notifyDataSetChanged is called; assigning a new list here would leave the adapter on stale
	 * rows.
	 */
	ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
	// 获取咨询客服列表的handler
	Handler mhandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			// Runs first for every message, so the footer stops loading even when the state is an
			// error.
			xlv_consult_servoce.stopLoadMore();
			switch (msg.what) {
			// Any other message code only stops the footer.
			case 2002:
				if ("10001".equals(StringUtil.getValues(res.get("state") + ""))) {

					try {
						// A missing total_page makes the unboxing throw, and the catch skips the
						// rest of this branch, leaving the rows unchanged.
						total_page=(Integer) res.get("total_page");
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res.get("list");
						if(lodaNum){// 加载更多时追加到列表
							for (int i = 0; i < list.size(); i++) {
								HashMap<String, Object> hashMap = list.get(i);
								arrayList.add(hashMap);
							}
							lodaNum=false;
						}else{
						// The rows replace those of the list the adapter holds; a null list leaves it
						// empty. The adapter is built once and reused after
						// that.
						arrayList.clear();
						if (list != null) {
							arrayList.addAll(list);
						}

						if (serviceAdapter == null) {
							serviceAdapter = new ConsultServiceAdapter(getActivity(),arrayList);
							xlv_consult_servoce.setAdapter(serviceAdapter);
						}
						}
						if (arrayList.size() == 0) { // 无数据
							Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();

						}
						// Compares the total number of rows held, not the size of the last page.
						// For example, 12 rows after the first reply turn load-more off, while 25
						// rows held after a later page keep it on.
						if (arrayList.size()<20) {// 不足一页
							xlv_consult_servoce.setPullLoadEnable(false);
						}

						// serviceAdapter exists by now only if an earlier replace-mode reply
						// created it.
						serviceAdapter.notifyDataSetChanged();// 刷新
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(!"-10001".equals(StringUtil.getValues(res.get("state") + ""))) {
					if ("-10002".equals(StringUtil.getValues(res.get("state") + ""))) {
						FDToastUtil.show(getActivity(), "安全验证失败");
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						// The current rows stay in place while the login screen opens.
						startActivity(intent);
					} else if ("-10004".equals(StringUtil.getValues(res.get("state") + ""))) {
						FDToastUtil.show(getActivity(), "系统错误,请稍后重试");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.consult_service, container, false);
		initView(v);
		return v;
	}

	/**
	 * page starts at 0 and is sent as a string. count_per_page asks for 20 rows, the same size the
	 * handler tests against.
	 */
	int page = 0;
	String count_per_page = "20";

	private void initView(View v) {
		xlv_consult_servoce=(XListView) v.findViewById(R.id.xlv_consult_servoce);
		// Removes the dividers between rows.
		xlv_consult_servoce.setDividerHeight(0);
		xlv_consult_servoce.setXListViewListener(this);
		xlv_consult_servoce.setPullRefreshEnable(false);// 关闭刷新功能
		xlv_consult_servoce.setPullLoadEnable(true);// 开启加载功能
		chatDBUtil = ChatDBUtil.getInstance(getActivity());
		// Runs whenever the view is created, so before the first request that onResume sends.
		chatDBUtil.updateAllReferState();// 更新所有记录状态

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume fetches the first page again and re-enables loading more.
		page = 0;
		// Re-enables the footer, which a short list or the last page may have disabled earlier.
		xlv_consult_servoce.setPullLoadEnable(true);
		getRefer();

	}

	// 获取咨询客服列表
	public void getRefer() {
		netManagement = NetManagement.getNetManagement(getActivity());
		String pageNum=page+"";
		String device_id = FDOtherUtil.getUUID(getActivity());
		// Each key pairs with the value at the same position, so the two arrays must grow and
		// reorder together. The token and member id are read again on every call.
		String[] keys = new String[] { "client_key", "device_id", "token", "member_id", "page", "count_per_page" };
		String[] values = new String[] { "YOUR_CLIENT_KEY", device_id,
				FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "tokens"),
				FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "member_ids"), pageNum, count_per_page };
		// Only the endpoint differs from the doctor list's request. The result arrives later
		// through mhandler.
		netManagement.getJson(mhandler, keys, values, Interfaces.GET_MY_CUSTOMER_ADVICE_LIST, null);
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Set by onLoadMore and cleared after a successful reply. While true, the handler appends rows
	 * instead of replacing them.
	 */
	boolean lodaNum = false;

	// 加载更多
	@Override
	public void onLoadMore() {
		// Does nothing until a successful reply has stored a nonzero total_page.
		if(total_page!=0){
			lodaNum = true;
			page++;
			getRefer();
			// Runs as soon as the request is sent, without waiting for it. With total_page 2, the
			// second load-more sends page 2, shows the all-loaded toast and disables the footer.
			if(total_page==page){
				FDToastUtil.show(getActivity(), "全部加载完毕!");
				xlv_consult_servoce.setPullLoadEnable(false);
			}
		}
	}
}

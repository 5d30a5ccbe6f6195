/*
 * Fetches the user's doctor consultations page by page and shows them in a list with a load-more
 * footer. onResume resets to the first page and onLoadMore asks for the next one; both go through
 * getRefer, whose network call posts its reply to mhandler. The handler replaces or appends rows
 * depending on lodaNum, which onLoadMore sets and the handler clears. It also stores total_page,
 * which onLoadMore uses to decide when to stop.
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

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ConsultDoctorAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.ChatDBUtil;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的咨询--咨询医生
 *
 */
public class ConsultDoctorFragment extends Fragment implements XListView.IXListViewListener {
	XListView xlv_consult_doctor;// 咨询医生列表
	ConsultDoctorAdapter referingAdapter;
	NetManagement netManagement;
	ChatDBUtil chatDBUtil;
	/**
	 * Stays 0 until a successful reply sets it, and while it is 0, onLoadMore does nothing.
	 */
	int total_page;
	/**
	 * The adapter is given this same list object, so it is changed in place with clear and addAll
	 * rather than reassigned. A new list would leave the adapter showing the old rows.
	 */
	ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
	// 获取咨询医生列表的handler
	Handler mhandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			// Called before the result is checked, so the load-more footer stops on every reply,
			// including failed ones.
			xlv_consult_doctor.stopLoadMore();
			switch (msg.what) {
			// Only message code 2002 is handled; for any other code, the only effect is the footer
			// stopping.
			case 2002:
				if ("10001".equals(StringUtil.getValues(res.get("state") + ""))) {
					try {
						// If total_page is missing, unboxing it throws, and the catch below
						// swallows the error before any rows change.
						total_page=(Integer) res.get("total_page");
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res.get("list");
						if(lodaNum){
							for (int i = 0; i < list.size(); i++) {
								HashMap<String, Object> hashMap = list.get(i);
								arrayList.add(hashMap);
							}
							lodaNum=false;
						}else{
						// The rows replace those of the list the adapter holds; a missing list leaves
						// it empty. The adapter is created only on the first response.
						arrayList.clear();
						if (list != null) {
							arrayList.addAll(list);
						}
						if (referingAdapter == null) {
							referingAdapter = new ConsultDoctorAdapter(getActivity(),arrayList);
							xlv_consult_doctor.setAdapter(referingAdapter);
						}
						}
						
						if (arrayList.size() == 0) { // 无数据
							FDToastUtil.show(getActivity(), "暂无数据");
						}
						// This checks the running total, not this page's count. A first reply of 7
						// rows turns load-more off, but once 20 or more rows are held, a short
						// later page leaves it on.
						if (arrayList.size()<20) {// 不足一页
							xlv_consult_doctor.setPullLoadEnable(false);
						}
						
						referingAdapter.notifyDataSetChanged();// 刷新
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else  if(!"-10001".equals(StringUtil.getValues(res.get("state") + ""))) {
					if ("-10002".equals(StringUtil.getValues(res.get("state") + ""))) {
						FDToastUtil.show(getActivity(), "安全验证失败");
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						// The rows already shown are kept as they are.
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
		View v = inflater.inflate(R.layout.consult_doctor, container, false);
		initView(v);
		return v;
	}

	/**
	 * page is the index sent to the server and starts at 0. count_per_page is sent as the page
	 * size and matches the 20-row threshold in the handler.
	 */
	int page = 0;
	String count_per_page = "20";

	private void initView(View v) {
		xlv_consult_doctor = (XListView) v.findViewById(R.id.xlv_consult_doctor);
		xlv_consult_doctor.setXListViewListener(this);
		xlv_consult_doctor.setPullRefreshEnable(false);// 关闭刷新功能
		xlv_consult_doctor.setPullLoadEnable(true);// 开启加载功能
		// Runs each time the view is created, which is before onResume sends the first request.
		chatDBUtil = ChatDBUtil.getInstance(getActivity());
		chatDBUtil.updateAllReferState();// 更新所有记录状态
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume requests the list again from the first page.
		page = 0;
		// Needed because the handler or onLoadMore may have turned loading off during an earlier
		// visit.
		xlv_consult_doctor.setPullLoadEnable(true);
		getRefer();

	}

	// 获取咨询医生列表
	public void getRefer() {
		netManagement = NetManagement.getNetManagement(getActivity());
		String pageNum=page+"";
		String device_id = FDOtherUtil.getUUID(getActivity());
		// keys and values are paired by position, so both arrays must keep the same order and
		// length. The token and member id are read from shared preferences on every call.
		String[] keys = new String[] { "client_key", "device_id", "token", "member_id", "page", "count_per_page" };
		String[] values = new String[] { "YOUR_CLIENT_KEY", device_id,
				FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "tokens"),
				FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "member_ids"), pageNum, count_per_page };
		// The reply is delivered to mhandler rather than returned here.
		netManagement.getJson(mhandler, keys, values, Interfaces.get_my_advice_list, null);
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * True from a load-more request until its successful reply, and it makes the handler append
	 * rows instead of replacing them.
	 */
	boolean lodaNum = false;

	// 加载更多
	@Override
	public void onLoadMore() {
		// Skipped while total_page is 0, as it is before any successful reply.
		if(total_page!=0){
			lodaNum = true;
			page++;
			getRefer();
			// Checked right after sending, before the reply arrives. With total_page 3 and page
			// starting at 0, the third load-more requests page 3, then shows the all-loaded toast
			// and turns the footer off.
			if(total_page==page){
				FDToastUtil.show(getActivity(), "全部加载完毕!");
				xlv_consult_doctor.setPullLoadEnable(false);
			}
		}
	}
}

/*
 * Runs a clinic search screen: the user types a query, and pressing the keyboard's search action
 * sends it to Interfaces.GET_CLINIC_LIST through NetManagement, along with session fields from
 * BaseApplication. Replies arrive in serchhandler, which fills the shared list that ClinicAdapter
 * shows in the XListView. page and tag carry the paging state between calls. onEditorAction starts
 * a fresh search at page 0 with tag "0", and onLoadMore advances page with tag "1". The handler
 * then clears or appends to list, and rolls page back when a load-more fails. Tapping a result
 * opens LeaveMessageActivity for that clinic.
 */
package com.norterix.net.microsearchclient.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.base.BaseActivity;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchClinicActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,TextWatcher,TextView.OnEditorActionListener{

	@ViewInject(R.id.back_no_iv)
	private ImageView back_no_iv;
	@ViewInject(R.id.et_message)
	private EditText et_message;
	@ViewInject(R.id.delete)
	private TextView delete;
	@ViewInject(R.id.rel)
	private RelativeLayout rel;
	private ListView listview;
	private View contentView;
	private String msg;
	@ViewInject(R.id.search_bar_list)
	private XListView  search_bar_list;
	private ClinicAdapter clinicAdapter;
	/**
	 * Page count reported by the last successful reply; it is compared with page to decide whether
	 * pull-to-load stays enabled.
	 */
	int total_page;
	/**
	 * "0" marks a fresh search whose results replace list; "1" marks a load-more whose results are
	 * appended and whose page increment is undone on failure.
	 */
	String tag ="0";
	int page = 0;
	int count_per_page = 10;
	/**
	 * Backing data for clinicAdapter, which is built on this list and notified after changes, so
	 * list must be changed in place rather than replaced.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
	private final ArrayList<String> listbar = new ArrayList<String>();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_clinic);
		// Injection must run before init(), which dereferences the @ViewInject fields.
		ViewUtils.inject(this);
		init();
		setAdapter();
		initData();
	}



	@Override
	protected void onResume() {
		super.onResume();
	}


	private void initData() {

		try {
			initListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListView() {
		et_message.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					for (int i = 0; i < listbar.size(); i++) {



					}
				}
			}
		});
	}

	private void init() {
		// Both pull gestures start disabled; the handler turns load-more on only after a reply
		// shows further pages.
		search_bar_list.setPullLoadEnable(false);
		search_bar_list.setPullRefreshEnable(false);
		search_bar_list.setXListViewListener(this);
		et_message.addTextChangedListener(this);
		et_message.setOnEditorActionListener(this);
		search_bar_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchClinicActivity.this, LeaveMessageActivity.class);
				// Subtracts one from position to index into list; each row map is expected to hold
				// clinic_id, is_online and is_attention.
				intent.putExtra("clinic_id", list.get(position-1).get("clinic_id").toString());
				intent.putExtra("is_online", list.get(position-1).get("is_online").toString());
				intent.putExtra("is_attention", list.get(position-1).get("is_attention").toString());
				startActivity(intent);
			}
		});
	}

	private void setAdapter() {
		clinicAdapter = new ClinicAdapter(this, list);
		search_bar_list.setAdapter(clinicAdapter);
	}

	private void searchClinicData() {
		// keys and velues are parallel arrays: entry i of keys names the value in entry i of
		// velues.
		String[] keys = new String[9];
		keys[0] = "client_key";
		keys[1] = "device_id";
		keys[2] = "token";
		keys[3] = "user_id";
		keys[4] = "s_subject_id";
		keys[5] = "msg";
		keys[6] = "type";
		keys[7] = "page";
		keys[8] = "count_per_page";
		String[] velues = new String[9];
		velues[0] = "YOUR_CLIENT_KEY";
		velues[1] = BaseApplication.device_id;
		velues[2] = BaseApplication.tokens;
		velues[3] = BaseApplication.member_id;
		velues[4] = "";
		// The query is sent untrimmed, while onEditorAction tests the trimmed text before calling
		// here.
		velues[5] = et_message.getText().toString();
		velues[6] = "4";
		velues[7] = page+"";
		velues[8] = count_per_page+"";
		NetManagement.getNetManagement(this).getJson(
				serchhandler, keys, velues, Interfaces.GET_CLINIC_LIST, "");
	}


	Handler serchhandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Handles a reply carrying a response map in msg.obj; both list indicators are stopped
			// before the state is examined.
			case 2002:
				search_bar_list.stopLoadMore();
				search_bar_list.stopRefresh();
				HashMap<String, Object> outmap = (HashMap<String, Object>) msg.obj;
				String stateStr = DataUtils.getString(outmap, "state");
				// Any non-success state during a load-more undoes the increment made in
				// onLoadMore; for example page 1 falls back to 0, so the next pull requests the
				// same page again.
				if (!stateStr.equals("10001") && tag.equals("1")) {
					page--;
				}
				if (stateStr.equals("10001")) {
					total_page = Integer.parseInt(DataUtils.getString(outmap, "total_page"));
					// With total_page 3, pages 0 and 1 leave load-more on (2 > 0, 2 > 1), and page
					// 2 turns it off because 2 > 2 is false.
					if(total_page-1 > page){
						search_bar_list.setPullLoadEnable(true);
					}else{
						search_bar_list.setPullLoadEnable(false);
					}
					try {
						ArrayList<HashMap<String, Object>> list_nextpage = (ArrayList<HashMap<String, Object>>) outmap.get("list");
						if (tag.equals("0")) {
							list.clear();
						}
						// An empty result still shows the no-data toast, whether it came from a
						// fresh search or an appended page.
						if(list_nextpage.size() == 0){
							FDToastUtil.show(SearchClinicActivity.this, "暂无数据");
						}
						list.addAll(list_nextpage);
						clinicAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(stateStr.equals("-10001")){
					search_bar_list.stopLoadMore();
					search_bar_list.stopRefresh();
				}else if(stateStr.equals("-10002")){
					search_bar_list.stopLoadMore();
					search_bar_list.stopRefresh();
					FDToastUtil.show(SearchClinicActivity.this, R.string.relogin);
					// Sends the user to LoginActivity after a relogin toast; this activity is not
					// finished and stays on the stack.
					startActivity(new Intent(SearchClinicActivity.this,LoginActivity.class));
				}else if(stateStr.equals("-10003")){
					search_bar_list.stopLoadMore();
					search_bar_list.stopRefresh();
					FDToastUtil.show(SearchClinicActivity.this, "暂无数据");
				}
				break;
			// Failure without a response map: only the indicators are stopped, and a load-more's
			// page increment is undone.
			case 2003:
				search_bar_list.stopLoadMore();
				search_bar_list.stopRefresh();
				if (tag.equals("1")) {
					page--;
				}
				break;
			}
		}
	};

	@Override
	public void onRefresh() {}
	
	//加载更多
	@Override
	public void onLoadMore() {
		// Advances before the request so searchClinicData sends the next page; the handler
		// decrements again if the request fails.
		page ++;
		tag = "1";
		searchClinicData();

	}




	@OnClick({R.id.back_no_iv,R.id.delete,R.id.tv,R.id.tv_default})
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_no_iv:
			finish();
			break;
		case R.id.delete:
			// Clearing the text triggers onTextChanged, which hides this button again.
			et_message.setText("");
			break;
		}
	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		msg = et_message.getText().toString().trim();

		// Shows the clear button only while the field holds non-blank text.
		if (!"".equals(s.toString().trim())) {

			delete.setVisibility(View.VISIBLE);
		}else {
			delete.setVisibility(View.GONE);

		}
	}


	@Override
	public void afterTextChanged(Editable s) {
	}



	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch(actionId){
		case EditorInfo.IME_ACTION_SEARCH:
			msg = et_message.getText().toString().trim();
			// Blank or whitespace-only queries are ignored; a real search restarts at page 0 in
			// replace mode.
			if(!"".equals(msg)){
				page = 0;
				tag = "0";
				searchClinicData();
			}
			break;
		}
		// Returns true for every action id, so the default editor handling is consumed even for
		// non-search actions.
		return true;
	}
}

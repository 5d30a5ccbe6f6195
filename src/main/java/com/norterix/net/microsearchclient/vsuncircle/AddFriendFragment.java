/*
 * Shows a paged list of users to add as friends, fetched from the USERSEEKFRIEND interface and
 * filtered by region, keyword and sex. At start the stored located city is looked up in the local
 * database to get a region id. A keyword search drops that region filter, and cancel restores it.
 * Every request goes through getAddFriendsData, which sends the shared fields page, message,
 * region_id and sex; addFriendsHandler then replaces or appends rows depending on tag. Tapping a
 * row opens RequestValidateActivity with that user's fields.
 */
package com.norterix.net.microsearchclient.vsuncircle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.AddFriendsAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.DBManager;
import com.norterix.net.microsearchclient.friends.RequestValidateActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;
import com.norterix.net.microsearchclient.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加好友
 */
public class AddFriendFragment extends Fragment implements OnClickListener,
		OnItemClickListener, OnTouchListener, TextWatcher,IXListViewListener {
	private View view;
	private Button btn_cancel;
	private Button btn_search;
	private EditText et_message;
	private RelativeLayout rl;
	private XListView xlv;
	/**
	 * Backing data for the adapter. It is final and changed only in place (clear, addAll) followed
	 * by notifyDataSetChanged, so the adapter keeps seeing the same list object.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private DBManager dbManager = null;
	private AddFriendsAdapter adapter;
    private RelativeLayout rl_add_friends_from_area;
    private RelativeLayout rl_add_friends_from_sex;
    String client_key;
    String device_id;
    String token;
    String member_id;
    String lngCityName;
    String lngCitySex;
    /**
     * Decides how the next reply is merged: "0" makes the handler clear the list first, "1"
     * appends. onRefresh and search set "0", onLoadMore sets "1".
     */
    String tag="0";
    private TextView tv_address;
    private TextView tv_sex;
    Intent intent;
    private LinearLayout ll_subject_select2;
    /**
     * Zero-based page index sent with each request; the handler compares it with total_page - 1 to
     * decide whether load-more stays enabled.
     */
    int page=0;
    int total_page;
    int count_per_page=10;
    String message="";
    String region_id="";
    String sex="";
    /**
     * Region id looked up once in initView. region_id is what is actually sent: search clears it
     * and cancel restores it from this value.
     */
    String region_id1="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.add_friend, container, false);
		initView();
		return view;
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so that values saved from other screens show up in the address
		// and sex labels.
		lngCityName = FDSharedPreferencesUtil.get(getActivity(),"CalreTo", "lngCityName");
	    lngCitySex = FDSharedPreferencesUtil.get(getActivity(),"CalreTo", "lngCitySex");
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		tv_sex = (TextView) view.findViewById(R.id.tv_sex);
		if(lngCityName!=null||!"".equals(lngCityName)){
			tv_address.setText(lngCityName);
		}
		if(lngCitySex!=null||!"".equals(lngCitySex)){
			tv_sex.setText(lngCitySex);
		}
	}
	private void initView() {

		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_search = (Button) view.findViewById(R.id.btn_search);
		et_message = (EditText) view.findViewById(R.id.et_message);
		rl = (RelativeLayout) view.findViewById(R.id.rl);
		//给控件设置监听
		btn_cancel.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		et_message.addTextChangedListener(this);
		//创建DBManager对象
		dbManager = new DBManager(getActivity());
		//查询出定位后返回的城市，并将最后一个后缀去掉（如：定位城市为北京市，查询时只查北京）
	    String nameStr=FDSharedPreferencesUtil.get(getActivity (), "CalreTo", "loc_cityName");
	    String name=nameStr;
		if (nameStr.contains("市")) {
			name = nameStr.split("市")[0];
		}
		// region_id must be set before getAddFriendsData runs at the end of this method, because
		// the first request sends it as the region filter.
		region_id1 = dbManager.getCityId(name) ;//查询本地库
		region_id=region_id1;
		rl_check_woman = (RelativeLayout)view.findViewById(R.id.rl_check_woman);
		rl_check_man =  (RelativeLayout)view.findViewById(R.id.rl_check_man);
	    rl_check_man.setOnClickListener(this);
	    rl_check_woman.setOnClickListener(this);
	    xlv = (XListView) view.findViewById(R.id.xlv);
	    // Load-more starts enabled; after each successful reply the handler turns it on or off
	    // from total_page.
	    xlv.setPullLoadEnable(true);
	    xlv.setPullRefreshEnable(true);
	    xlv.setXListViewListener(this);
	    adapter = new AddFriendsAdapter(getActivity(),list); 
	    xlv.setAdapter(adapter);
        xlv.setOnItemClickListener(this);
        ll_subject_select2=(LinearLayout)view.findViewById(R.id.ll_subject_select2);  
        ll_subject_select2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ll_subject_select2.setVisibility(View.GONE);
			}
		});
       // First fetch: page 0, tag "0", empty message and sex, filtered by the located city's
       // region.
       getAddFriendsData(); 	    
	}
	//获取好友
    private void getAddFriendsData() {
    	 // keys and velues are paired by index, so both arrays must keep the same order; page and
    	 // count_per_page are sent as strings.
    	 String[] keys={"client_key","device_id","token","user_id","message","region_id","sex","page","count_per_page"};
		// Must run before velues is built, since it fills client_key, device_id, token and
		// member_id, which the array reads.
		getData();//获取数据
		String[] velues={client_key,device_id,token,member_id,message,region_id,sex,page+"",count_per_page+""};
		//调用getJson方法
		NetManagement.getNetManagement(getActivity()).getJson(addFriendsHandler, keys, velues, Interfaces.USERSEEKFRIEND, null);

	}
    /**
     * Token and member id are read from shared preferences on every request, so a token saved
     * after login is picked up without recreating the fragment.
     */
    public void getData(){
  		client_key ="YOUR_CLIENT_KEY";
  		device_id=FDOtherUtil.getUUID(getActivity());
  		token=FDSharedPreferencesUtil.get(getActivity(),"CalreTo", "tokens");
  		member_id=FDSharedPreferencesUtil.get(getActivity(),"CalreTo", "member_ids");
  	}
	/**
	 * Handles only messages whose what is 2002. Both the refresh and load-more indicators are
	 * stopped before the state field is examined, so they stop whatever the outcome.
	 */
	Handler addFriendsHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2002:
				xlv.stopLoadMore();
                xlv.stopRefresh();
				// 创建hashMap,用来接收解析出来的数据
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				// 定义一个code接收state字段,来判断自己需要进入哪个code分支
				String stateStr = DataUtils.getString(hashMap, "state");
				 if (stateStr.equals("10001")) {
					 //判断还有没有下一页数据
					 total_page=Integer.parseInt(DataUtils.getString(hashMap, "total_page"));  
	                    // With total_page 3: at page 1, 2 > 1 keeps load-more on; at page 2, 2 > 2
	                    // is false and it is turned off.
	                    if (total_page-1 > page) {
	                        xlv.setPullLoadEnable(true);
	                    } else {
	                        xlv.setPullLoadEnable(false);
	                    }
					try {
						 ArrayList<HashMap<String,Object>> dataList = (ArrayList<HashMap<String,Object>>) hashMap.get("friend_list");
	                           // A refresh or new search replaces earlier rows; a load-more reply
	                           // (tag "1") keeps them and appends.
	                           if(tag.equals("0")){
	                              list.clear();
	                              adapter.notifyDataSetChanged();
	                            }
	                            if(dataList.size()==0) FDToastUtil.show(getActivity(), "暂无数据");
	                            list.addAll(dataList);
	                            adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (stateStr.equals("-10001")) {
					
				} else if (stateStr.equals("-10002")) {
					// State -10002 sends the user to LoginActivity and finishes the host activity.
					FDToastUtil.show(getActivity(), R.string.relogin);
					startActivity(new Intent(getActivity(),
							LoginActivity.class));
					getActivity().finish();
				} else if (stateStr.equals("-10004")) {
					FDToastUtil.show(getActivity(), "暂无数据");
				}
			
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel returns to the region-filtered list by resetting page, region_id, message and
		// sex; onRefresh then sets tag "0". setText("") also fires onTextChanged, which hides
		// cancel and shows the list again.
		case R.id.btn_cancel:
			//点击取消清空数据，重新加载数据
			page=0;
			list.clear();
			adapter.notifyDataSetChanged();
			region_id=region_id1;
		    btn_cancel.setVisibility(View.GONE);
		    KeyBoardUtils.  closeKeybord(et_message, getActivity());
		    et_message.setText("");
		    message="";
		    sex="";
		    onRefresh();
			break;
		// region_id is cleared before the empty-input check, so a rejected empty search still
		// leaves later refreshes without a region filter until cancel restores it.
		case R.id.btn_search:
			//点击查询，显示查询结果
			region_id="";
			message=et_message.getText().toString().trim();
			if("".equals(message)){
				FDToastUtil.show(getActivity(), "请输入账号或昵称");
				
			}else{
				sex="";
				 // Made visible again because onTextChanged hid the list while text was typed.
				 xlv.setVisibility(View.VISIBLE);
				 tag="0";
				 page=0;
		    getAddFriendsData();
			}
		   KeyBoardUtils.  closeKeybord(et_message, getActivity());
			break;
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is shifted down by one before indexing list. If a lookup throws,
		// the error is printed and RequestValidateActivity still starts with whichever extras were
		// already set.
		position = position - 1;
		Intent intent = new Intent(getActivity(),RequestValidateActivity.class);
		try {
			intent.putExtra("has_add", list.get(position).get("is_friend").toString().trim());
			intent.putExtra("to_user_id",list.get(position).get("user_id").toString().trim());
			 intent.putExtra("user_name", list.get(position).get("user_name").toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}  
		startActivity(intent);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 99 is handled: the chosen city gets a 市 suffix when it lacks one and is
		// shown in a toast; the value is not stored or used for filtering.
		switch (resultCode) {
		case 99:
			try {
				String string = data.getStringExtra("lngCityName");
				System.out.println(string);
				if(!string.contains("市")){
					string+="市";
				}
				Toast.makeText(getActivity(), "您选择了"+string, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	 private RelativeLayout rl_check_man;
	    private RelativeLayout rl_check_woman;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// manager is fetched here for onTouch, which uses it to hide the soft keyboard.
		super.onCreate(savedInstanceState);
		//获取InputMethodManager
		manager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
	}
	//InputMethodManager
	InputMethodManager manager ;
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On a press, hides the keyboard for whichever view in the activity has focus, then
		// returns the activity's own onTouchEvent result.
		if(event.getAction()==MotionEvent.ACTION_DOWN && getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus().getWindowToken()!= null){
			//隐藏输入法
			manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.getActivity().onTouchEvent(event);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	/**
	 * Any non-blank text hides the list and rl and shows cancel; the search button makes the list
	 * visible again. Clearing the text resets message, so the next refresh runs without a keyword.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//判断edittext中信息是否为空
		if(!"".equals(s.toString().trim())){
			btn_cancel.setVisibility(View.VISIBLE);
			rl.setVisibility(View.GONE);
		    xlv.setVisibility(View.GONE);
		}else{
			btn_cancel.setVisibility(View.GONE);
			 xlv.setVisibility(View.VISIBLE);
			 rl.setVisibility(View.VISIBLE);
			message="";
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh goes back to page 0 with tag "0", so the reply replaces the list.
		xlv.setRefreshTime(DateUtil.getRefreshTime());
        page=0;
        tag="0";
		getAddFriendsData();
	}
	@Override
	public void onLoadMore() {
		// page is incremented before the request is built, and tag "1" makes the reply append to
		// the current rows.
		page++;
		tag="1";
		getAddFriendsData();
		
	}

}

/*
 * Shows the same add-friend search as a full activity. It lists users from the USERSEEKFRIEND
 * interface, first filtered by the region id of the stored located city, then by keyword when
 * searching. getAddFriendsData sends the shared fields page, message, region_id and sex.
 * addFriendsHandler replaces the list when tag is "0" and appends when it is "1". Refresh and
 * search restart at page 0, load-more asks for the next page, and tapping a row opens
 * RequestValidateActivity for that user.
 */
package com.norterix.net.microsearchclient.vsuncircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;
import com.norterix.net.microsearchclient.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加好友
 */
public class AddFriendsActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnTouchListener, TextWatcher,IXListViewListener {
	private Button btn_cancel;
	private Button btn_search;
	private EditText et_message;
	private RelativeLayout rl;
	private XListView xlv;
	/**
	 * Changed only in place and followed by notifyDataSetChanged, so the adapter built over it
	 * stays in sync.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private DBManager dbManager = null;
	private AddFriendsAdapter adapter;
    String client_key;
    String device_id;
    String token;
    String member_id;
    String lngCityName;
    String lngCitySex;
    /**
     * "0" tells the handler to clear the list before adding a reply, "1" to append.
     */
    String tag="0";
    Intent intent;
    int page=0;
    int total_page;
    int count_per_page=10;
    String message="";
    String region_id="";
    String sex="";
    /**
     * Region id found from the located city at start. Cancel copies it back into region_id after a
     * search has cleared it.
     */
    String region_id1="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// manager is fetched here so onTouch can hide the soft keyboard.
		manager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		setContentView(R.layout.add_friends);
		
		initView();
	}
	@Override
	public void onResume() {
		((BaseApplication) this.getApplication()).setPublicTitle(this, "添加好有");
		super.onResume();
		lngCityName =FDSharedPreferencesUtil.get(this, "CalreTo", "lngCityName");
	    lngCitySex = FDSharedPreferencesUtil.get(this, "CalreTo", "lngCitySex");	
	}

	private void initView() {

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_search = (Button) findViewById(R.id.btn_search);
		et_message = (EditText) findViewById(R.id.et_message);
		rl = (RelativeLayout) findViewById(R.id.rl);
		//给控件设置监听
		btn_cancel.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		et_message.addTextChangedListener(this);
		//创建DBManager对象
		dbManager = new DBManager(this);
		//查询出定位后返回的城市，并将最后一个后缀去掉（如：定位城市为北京市，查询时只查北京）
	    String nameStr=FDSharedPreferencesUtil.get(this, "CalreTo", "loc_cityName");
	    String name=nameStr;
		if (nameStr.contains("市")) {
			name = nameStr.split("市")[0];
		}
		// Must be set before getAddFriendsData at the end of initView, because the first request
		// sends region_id.
		region_id1 = dbManager.getCityId(name) ;//查询本地库
		region_id= region_id1;
	    xlv = (XListView) findViewById(R.id.xlv);
	    xlv.setPullLoadEnable(true);
	    xlv.setPullRefreshEnable(true);
	    xlv.setXListViewListener(this);
	    adapter = new AddFriendsAdapter(this,list); 
	    xlv.setAdapter(adapter);
        xlv.setOnItemClickListener(this);
       // First fetch: page 0, tag "0", empty keyword and sex, filtered by region.
       getAddFriendsData(); 	    
	}
	//获取好友
    private void getAddFriendsData() {
    	 // keys and velues match by index; page and count_per_page go out as strings.
    	 String[] keys={"client_key","device_id","token","user_id","message","region_id","sex","page","count_per_page"};
		// Fills the credential fields that velues reads on the next line, so it must come first.
		getData();//获取数据
		String[] velues={client_key,device_id,token,member_id,message,region_id,sex,page+"",count_per_page+""};
		//调用getJson方法
		NetManagement.getNetManagement(this).getJson(addFriendsHandler, keys, velues, Interfaces.USERSEEKFRIEND, null);

	}
    /**
     * Token and member id are re-read from shared preferences on each request, so a token saved
     * after login is used at once.
     */
    public void getData(){
  		client_key ="YOUR_CLIENT_KEY";
  		device_id=FDOtherUtil.getUUID(AddFriendsActivity.this);
  		token=FDSharedPreferencesUtil.get(AddFriendsActivity.this,"CalreTo", "tokens");
  		member_id=FDSharedPreferencesUtil.get(this,"CalreTo", "member_ids");
  	}
	/**
	 * Only what 2002 is handled, and both list indicators are stopped before the state is checked.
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
	                    // Example: with total_page 2, page 0 keeps load-more on (1 > 0); page 1
	                    // turns it off (1 > 1 is false).
	                    if (total_page-1 > page) {
	                        xlv.setPullLoadEnable(true);
	                    } else {
	                        xlv.setPullLoadEnable(false);
	                    }
					try {
						 ArrayList<HashMap<String,Object>> dataList = (ArrayList<HashMap<String,Object>>) hashMap.get("friend_list");
	                           // Refresh and search replies replace earlier rows; load-more
	                           // replies keep them.
	                           if(tag.equals("0")){
	                              list.clear();
	                              adapter.notifyDataSetChanged();
	                            }
	                            if(dataList.size()==0) FDToastUtil.show(AddFriendsActivity.this, "暂无数据");
	                            list.addAll(dataList);
	                            adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (stateStr.equals("-10001")) {
					
				} else if (stateStr.equals("-10002")) {
					// State -10002 sends the user to LoginActivity and closes this screen.
					FDToastUtil.show(AddFriendsActivity.this, R.string.relogin);
					startActivity(new Intent(AddFriendsActivity.this,
							LoginActivity.class));
					AddFriendsActivity.this.finish();
				} else if (stateStr.equals("-10004")) {
					FDToastUtil.show(AddFriendsActivity.this, "暂无数据");
				}
			
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Resets page, region_id, message and sex, then refreshes with tag "0". setText("") also
		// fires onTextChanged, which hides cancel and shows the list.
		case R.id.btn_cancel:
			//点击取消清空数据，重新加载数据
			page=0;
			list.clear();
			adapter.notifyDataSetChanged();
			region_id=region_id1;
		    btn_cancel.setVisibility(View.GONE);
		    KeyBoardUtils.closeKeybord(et_message, AddFriendsActivity.this);
		    et_message.setText("");
		    message="";
		    sex="";
		    onRefresh();
			break;
		// region_id is cleared before the empty check, so even an empty search drops the region
		// filter for later refreshes until cancel.
		case R.id.btn_search:
			//点击查询，显示查询结果
			region_id="";
			message=et_message.getText().toString().trim();
			if("".equals(message)){
				FDToastUtil.show(AddFriendsActivity.this, "请输入账号或昵称");
				
			}else{
				sex="";
				xlv.setVisibility(View.VISIBLE);
				tag="0";
				page=0;
		    getAddFriendsData();
			}
			KeyBoardUtils.closeKeybord(et_message, AddFriendsActivity.this);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted down by one before indexing list. A failed lookup is printed,
		// and the activity still starts with any extras already set.
		position = position - 1;
		Intent intent = new Intent(AddFriendsActivity.this,RequestValidateActivity.class);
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
		// Result code 99 only: the chosen city gets a 市 suffix if missing and is shown in a toast,
		// not stored.
		switch (resultCode) {
		case 99:
			try {
				String string = data.getStringExtra("lngCityName");
				System.out.println(string);
				if(!string.contains("市")){
					string+="市";
				}
				Toast.makeText(this, "您选择了"+string, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//InputMethodManager
	InputMethodManager manager ;
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On a press, hides the keyboard of the focused view and then falls back to the activity's
		// own onTouchEvent.
		if(event.getAction()==MotionEvent.ACTION_DOWN && this.getCurrentFocus()!=null && this.getCurrentFocus().getWindowToken()!= null){
			manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Non-blank text hides the list and shows cancel until a search shows the list again.
		// Clearing the text also clears message, so later refreshes use no keyword.
		if(!"".equals(s.toString().trim())){
			btn_cancel.setVisibility(View.VISIBLE);
		    xlv.setVisibility(View.GONE);
		}else{
			btn_cancel.setVisibility(View.GONE);
			 xlv.setVisibility(View.VISIBLE);
			message="";
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
	@Override
	public void onRefresh() {
		// Restarts at page 0 with tag "0" so the reply replaces the list.
		xlv.setRefreshTime(DateUtil.getRefreshTime());
        page=0;
        tag="0";
		getAddFriendsData();
	}
	@Override
	public void onLoadMore() {
		// page is incremented before the request is built, and tag "1" makes the reply append.
		page++;
		tag="1";
		getAddFriendsData();
		
	}
	
}

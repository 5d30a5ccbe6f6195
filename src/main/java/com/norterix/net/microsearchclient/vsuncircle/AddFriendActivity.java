/*
 * Screen for finding people to add as friends. It pages through a user-search service, shows the
 * results in a pull-to-refresh list, and opens a validation screen for a tapped row. Each request
 * is built in getAddFriendsData from shared fields (message, region_id, sex, page) that the click,
 * text and list callbacks set first. The reply comes back in addFriendsHandler, which replaces the
 * rows when tag is "0" and appends them when tag is "1". With no search text, the list defaults to
 * the stored city, which the local database turns into a region id.
 */
package com.norterix.net.microsearchclient.vsuncircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 文件名：AddFriendActivity 
 * 功能描述：添加好友
 */
public class AddFriendActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,View.OnTouchListener,TextWatcher,XListView.IXListViewListener{

    private View view;
    private Button btn_cancel,btn_search;
    private LinearLayout ll_subject_select2;
    private EditText et_message;
    private AddFriendsAdapter adapter;
    /**
     * Backing rows for the adapter; the handler replaces or extends them, and onItemClick reads
     * them by position.
     */
    private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    String lngCityName,lngCitySex;
    private DBManager dbManager = null;
    InputMethodManager manager;
    String device_id,client_key,token,member_id;
    /**
     * "0" means the next reply replaces the list and "1" means it is appended; it is always set
     * together with page before a request.
     */
    String tag="0";
    /**
     * Zero-based page index sent to the server; the handler compares it with total_page to decide
     * whether load-more stays enabled.
     */
    int page=0;
    private XListView xlv;
    int total_page;
    int count_per_page=10;
    String message="";
    /**
     * region_id is the value sent with each request; region_id1 keeps the city region found at
     * start-up so cancel can restore it.
     */
    String region_id="";
    String sex="";
    String region_id1="";
    Intent intent;
    
    /**
     * Receives the parsed search reply as a map; 2002 is the only message code acted on.
     */
    Handler addFriendsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 2002:
                xlv.stopLoadMore();
                xlv.stopRefresh();
                HashMap<String, Object> hashMapobj = (HashMap) msg.obj;
                String state=DataUtils.getString(hashMapobj, "state");
                // 10001 is success; -10002 sends the user to the login screen and closes this one;
                // -10004 only shows an empty-data toast.
                if(state.equals("10001"))
                {
                    total_page=Integer.parseInt(DataUtils.getString(hashMapobj, "total_page"));
                    // Load-more stays on only if a later page exists: with total_page 3, pages 0
                    // and 1 keep it enabled and page 2 disables it.
                    if((total_page-1)>page)
                    {
                        xlv.setPullLoadEnable(true);
                    }else{
                        xlv.setPullLoadEnable(false);
                    }
                    try {
                        ArrayList<HashMap<String, Object>> arrayList1 = (ArrayList<HashMap<String, Object>>) hashMapobj.get("friend_list");
                        // A refresh or a new search clears the old rows before the new page is
                        // added; load-more keeps them.
                        if(tag.equals("0")){
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if(arrayList1.size()==0)
                        {
                        FDToastUtil.show(AddFriendActivity.this, "暂无数据");
                        }
                        list.addAll(arrayList1);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else if(state.equals("-10001"))
                {
                    }else if(state.equals("-10002"))
                    {
                    FDToastUtil.show(AddFriendActivity.this, R.string.relogin);
                    startActivity(new Intent(AddFriendActivity.this,LoginActivity.class));
                    finish();
                    }else if(state.equals("-10004"))
                    {
                        FDToastUtil.show(AddFriendActivity.this, "暂无数据");

                    }
                    break;
            default:
                break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend);
        initView();
    }

    private void initView() {
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        btn_cancel=(Button) findViewById(R.id.btn_cancel);
        btn_search=(Button) findViewById(R.id.btn_search);
        et_message=(EditText) findViewById(R.id.et_message);
        btn_cancel.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        et_message.addTextChangedListener(this);
        dbManager = new DBManager(this);
        // Cuts the name at the first 市 and keeps only the part before it, so the name can be
        // matched in the database lookup.
        String cityName = FDSharedPreferencesUtil.get(this,"CalreTo", "loc_cityName");
        if(cityName.contains("市"))
        {
            String []strss=cityName.split("市");
            cityName=strss[0];
        }
        // Region id for the current city; it is stored twice so that a text search can clear
        // region_id and cancel can bring it back.
        region_id1 = dbManager.getCityId(cityName);
        region_id=region_id1;
        xlv=(XListView) findViewById(R.id.xlv);
        xlv.setPullLoadEnable(true);
        xlv.setPullRefreshEnable(true);
        xlv.setXListViewListener(this); 
        adapter = new AddFriendsAdapter(this, list);
        xlv.setAdapter(adapter);
        xlv.setOnItemClickListener(this);
        ll_subject_select2=(LinearLayout) findViewById(R.id.ll_subject_select2);
        // Tapping this panel only hides it.
        ll_subject_select2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_subject_select2.setVisibility(View.GONE);
            }
        });
        // The first request uses the default city, an empty message and sex, page 0 and tag "0".
        getAddFriendsData();
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseApplication app=(BaseApplication)getApplication();
        app.setPublicTitle(this,"添加好友");
    }

    private void getAddFriendsData()
    { 
        // Keys and values are parallel arrays matched by index, so both must keep the same order;
        // getData runs first so the credentials are current.
        String[] keys = { "client_key","device_id","token","user_id","message","region_id","sex","page","count_per_page"};
        getData();
        String[] velues = {client_key,device_id,token,member_id,message,region_id,sex,page+"",count_per_page+""};
        NetManagement.getNetManagement(this).getJson(addFriendsHandler, keys, velues,Interfaces.USERSEEKFRIEND, null);
    }

    /**
     * Fills the request credentials: the device id comes from the utility, and the token and
     * member id come from the app's shared preferences.
     */
    public void getData() {
        client_key = "YOUR_CLIENT_KEY";
        device_id = FDOtherUtil.getUUID(this);
        token= FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
        member_id= FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Cancel returns to the default city listing: it clears the text, the filters and the
        // rows, then reloads page 0 through onRefresh.
        case R.id.btn_cancel:
            page=0;
            list.clear();
            adapter.notifyDataSetChanged();
            region_id=region_id1;
            btn_cancel.setVisibility(View.GONE);
            KeyBoardUtils.closeKeybord(et_message, this);
            // Setting empty text triggers onTextChanged, which hides the cancel button again and
            // shows the list.
            et_message.setText("");
            message="";
            sex="";
            onRefresh();
            break;
        case R.id.btn_search:
            // region_id is cleared before the empty-text check, so later refreshes run without the
            // city filter until cancel restores it.
            region_id="";
            message=et_message.getText().toString().trim();
            if("".equals(message))
            {
                FDToastUtil.show(this, "请输入账号或昵称");
            }else{
                sex="";
                // The list was hidden while typing; it is shown again here so the new results
                // appear.
                xlv.setVisibility(View.VISIBLE);
                tag="0";
                page=0;
                getAddFriendsData();
            }
            KeyBoardUtils.closeKeybord(et_message, this);
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // The position is reduced by one before it is used to index list, so row 1 maps to list
        // item 0.
        position=position-1;
        Intent intent=new Intent(this,RequestValidateActivity.class);
        // If the index or a field is missing, the exception is caught and the validation screen
        // still opens with whatever extras were already set.
        try {
            intent.putExtra("has_add", list.get(position).get("is_friend").toString().trim());
            intent.putExtra("to_user_id", list.get(position).get("user_id").toString().trim());
            intent.putExtra("user_name", list.get(position).get("user_name").toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 99 is handled, by toasting the chosen city with 市 appended when it is
        // absent; region_id is not changed and nothing is reloaded.
        switch (resultCode) {
        case 99:
            try {
                String city=data.getStringExtra("lngCityName");
                System.out.println(city);
                if(!city.contains("市"))
                {
                    city=city+"市";
                }
                Toast.makeText(this, "您选择了"+city, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // On a finger-down event, hides the soft keyboard of the focused view, then passes the
        // event on to the activity's own touch handling.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onRefresh() {
        xlv.setRefreshTime(DateUtil.getRefreshTime());
        // Resets to page 0 with tag "0" so the reply replaces the rows.
        page = 0;
        tag = "0";
        getAddFriendsData();
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the reply arrives and tag "1" makes the reply append to the
        // existing rows.
        page++;
        tag = "1";
        getAddFriendsData();  
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-blank text hides the results and shows cancel until search is pressed; blank
        // text shows the list again and clears message, so the next refresh is not filtered by
        // text.
        if(!"".equals(s.toString().trim()))
        {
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

}

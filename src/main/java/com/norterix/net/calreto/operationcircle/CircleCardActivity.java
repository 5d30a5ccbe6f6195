/*
 * Shows a group's card screen: it reads the group id, room id and identity from the launching
 * Intent, fetches the group details and member list over the network, and fills the title, number,
 * head image and member grid. Network results come back as Messages to one of two Handlers, where
 * what 2002 carries a result map and 2003 marks a failed load. A do-not-disturb checkbox is saved
 * in the "CalreTo" preferences under "isMsgTip" plus the room id. When the identity extra is "3",
 * muting, chat history and quitting are blocked with a toast, while the speech list stays open to
 * all.
 */
package com.norterix.net.calreto.operationcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.group.chat.ExpandGridView;
import com.norterix.net.microsearchclient.groupchat.biz.GroupChatBiz;
import com.norterix.net.microsearchclient.pharmacist.CommonUtils;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.speech.SpeechActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.LoadFailLayout;
import com.norterix.net.microsearchclient.view.MyCircleImageView;
import com.norterix.net.microsearchclient.vsuncircle.newcircle.ChairListActivity;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class CircleCardActivity extends Activity implements View.OnClickListener {
	private ImageView iv_back ;
	private TextView tv_title ,tv_circle_number;
	private MyCircleImageView iv_circle_head;
	private LinearLayout ll_circle_card_content;
	private LoadFailLayout layout_vsun_loadfail ;
	 /**
	  * Read from the "vsun_group_id" extra in onCreate and sent as the group parameter by both
	  * loadData and exitGroup.
	  */
	 private String  vsun_group_id="";//蓝群号
	
	private ExpandGridView userGridview;
	private RelativeLayout  rl_find_history , rl_see_speech;
	private CheckBox cb_check_no_tip ; 
	private CircleGroupAdapter groupAdapter;
	private Button but_quit_chat ;
	
	private Intent intent;
	/**
	 * Room id from the "group_jid" extra; it suffixes the mute preference key, is passed to the
	 * history screen and names the room left on exit.
	 */
	private String  group_jid = "" ;
	/**
	 * Holds the "speech_identity" extra; the value "3" turns off muting, history and quitting
	 * throughout this class.
	 */
	private String is_atten = "" ;
	private ArrayList<HashMap<String,Object>> user_list = new ArrayList<HashMap<String,Object>>();
	private HashMap<String, Object> group_msg;
	private String group_number = "";
	
	/**
	 * onActivityResult reloads the card only when both this request code and RESULT_CODE match.
	 */
	public static final int REQUEST_CODE = 16;
	public static final int RESULT_CODE = 17;
	
	/** ImageLoader */
	private ImageLoader mImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_circle_card);
		mImageLoader = ImageLoader.getInstance();
		
		// The extras must be read before initView, because initView uses group_jid and is_atten to
		// restore the checkbox and lock it.
		intent = getIntent();
		vsun_group_id = intent.getStringExtra("vsun_group_id");
		group_jid = intent.getStringExtra("group_jid");
		is_atten = intent.getStringExtra("speech_identity");
		initView();
		// loadData runs after initView because it uses layout_vsun_loadfail, which initView
		// assigns.
		loadData();
	}
	/**
	 * Builds parallel key and value arrays, where keys[i] pairs with values[i]; the token and user
	 * id come from the "CalreTo" preferences, and the reply arrives at mHandler.
	 */
	private void loadData() {
		String [] keys = new String[]{"client_key","device_id","token","user_id","vsun_group_id"};
		String [] values = new String[]{"YOUR_CLIENT_KEY",FDOtherUtil.getUUID(this),FDSharedPreferencesUtil.get(this, "CalreTo", "tokens"),FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"),
				                        vsun_group_id
				                        };
		layout_vsun_loadfail.setLoadStart();
		NetManagement.getNetManagement(this).getJson(mHandler, keys, values, Interfaces.openVsunGroupCard,null);
	}
	private void initView() {
		View circle_card_title = findViewById(R.id.circle_card_title);
		iv_back = (ImageView) circle_card_title.findViewById(R.id.iv_back_public_title);
		tv_title = (TextView) circle_card_title.findViewById(R.id.tv_back_public_title);
		tv_title.setText("圈名片");
		
		tv_circle_number = (TextView) findViewById(R.id.tv_circle_number);
		iv_circle_head = (MyCircleImageView) findViewById(R.id.iv_circle_head);
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		ll_circle_card_content = (LinearLayout) findViewById(R.id.ll_circle_card_content);
		layout_vsun_loadfail = (LoadFailLayout) findViewById(R.id.layout_vsun_loadfail);
		layout_vsun_loadfail.setMainView(ll_circle_card_content);
		// A reload tap from the failure view simply repeats the same request.
		layout_vsun_loadfail.setOnReloadListener(new LoadFailLayout.OnReloadListener() {
			public void contentReload() {
				loadData();
			}
		});
		
		userGridview = (ExpandGridView) findViewById(R.id.gridview);
		rl_find_history = (RelativeLayout) findViewById(R.id.rl_find_history);
		rl_see_speech = (RelativeLayout) findViewById(R.id.rl_see_speech);
		but_quit_chat = (Button) findViewById(R.id.but_quit_chat);
		
		rl_find_history.setOnClickListener(this);
		rl_see_speech.setOnClickListener(this);
		but_quit_chat.setOnClickListener(this);
		
		cb_check_no_tip = (CheckBox) findViewById(R.id.cb_check_no_tip);
		// A stored "0" means muted and checks the box; "1", a missing entry or any other value
		// leaves it unchecked.
		if(("0").equals(FDSharedPreferencesUtil.get(CircleCardActivity.this, "CalreTo", "isMsgTip"+group_jid))){
			// The state is restored before the listener is attached, so restoring it does not
			// write the preference back.
			cb_check_no_tip.setChecked(true);
		}else{
			cb_check_no_tip.setChecked(false);
		}
		if(("3").equals(is_atten)){
			// Stops taps on the box, but its state still shows whatever was stored earlier.
			cb_check_no_tip.setClickable(false);
		}
		cb_check_no_tip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the box saves "0" and unchecking it saves "1"; when the identity is "3"
				// nothing is saved and only a toast is shown.
				if(!"3".equals(is_atten)){
					if(isChecked){
						FDSharedPreferencesUtil.save(CircleCardActivity.this, "CalreTo", "isMsgTip"+group_jid, "0");
					}else{
						FDSharedPreferencesUtil.save(CircleCardActivity.this, "CalreTo", "isMsgTip"+group_jid, "1");
					}
				}else{
					CommonUtils.showToast("您是游客,不能设置免打扰");
				}
			}
		});
		
	}
	 /**
	  * Handles the group-card reply. Any exception in parsing, such as an empty "group_msg" list
	  * or a missing key read in setData, is caught and turns into an error toast and the failure
	  * view.
	  */
	 private final Handler mHandler = new Handler(){
	    	public void handleMessage(Message msg) {
	    		HashMap<String, Object> res;
	    		switch(msg.what){
	    		case 2002:
	    			res = (HashMap<String, Object>) msg.obj;
	    			try {
						
	    				ArrayList<HashMap<String, Object>>  obj = (ArrayList<HashMap<String, Object>>) res.get("group_msg");
	    				// Only the first entry of the "group_msg" list is used as the group's
	    				// details.
	    				group_msg = obj.get(0);
	    				
	    				
	    				user_list = (ArrayList<HashMap<String,Object>>) res.get("list_menber");
	    				// Only a non-empty member list builds the adapter and calls setData; with
	    				// an empty list the title and number are not filled.
	    				if(user_list!=null&&user_list.size()!=0){
	    					groupAdapter = new CircleGroupAdapter(CircleCardActivity.this, R.layout.grid, user_list,vsun_group_id,false);//gridviewAdapter
	    					// The adapter gets the identity as a boolean, true only for "3".
	    					if("3".equals(is_atten)){
	    						groupAdapter.is_atten = true;					
	    					}else{
	    						groupAdapter.is_atten = false;
	    					}
	    					userGridview.setAdapter(groupAdapter);
	    					setData();
	    				}else{
	    					user_list.clear();
	    				}
							
	    			} catch (Exception e) {
	    				CommonUtils.showToast("数据错误");
	    				layout_vsun_loadfail.setLoadFail();
					}
					
	    		
	    			break;
	    		case 2003:
	    			layout_vsun_loadfail.setLoadFail();
	    			break;
	    		default:
	    			break;
	    		}
	    	}
	 };
	/**
	 * Calls toString on the number, name and head-image values, so a missing key throws inside the
	 * handler's try. The success state is set even when group_msg is empty.
	 */
	protected void setData() {
		if(group_msg!=null&&group_msg.size()>0){
			group_number = group_msg.get("group_number").toString().trim();
			tv_circle_number.setText(group_number);
			String group_name = group_msg.get("group_name").toString().trim();
			tv_title.setText(group_name);
			
			String head_portrait = group_msg.get("head_portrait").toString().trim();
			mImageLoader.displayImage(head_portrait, iv_circle_head);
		}
		layout_vsun_loadfail.setLoadSuccess();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_find_history:
			if(!("3").equals(is_atten)){
				// A new local Intent is used here, while the speech branch below reuses the intent
				// field, whose extras onCreate has already read.
				Intent intent = new Intent(CircleCardActivity.this, FindChatLogActivity.class);
				intent.putExtra("group_jid", group_jid);
				startActivity(intent);
			}else{
				CommonUtils.showToast("您是游客,无法查看聊天记录");
			}
			break;
		case R.id.rl_see_speech:
			intent = new Intent(CircleCardActivity.this, ChairListActivity.class);
			// Opens the chair list with role "4" for every identity, including "3".
			intent.putExtra("role", "4");
			intent.putExtra("vsun_group_id", vsun_group_id);
			startActivity(intent);
			break;
		case R.id.but_quit_chat:
			if(!("3").equals(is_atten)){
				exitGroup();
			}else{
				CommonUtils.showToast("您是游客,不需要退群");
			}
			
			break;
			default :
					break;
		}
	}
	
	/**
	 * Sends the same parameters as loadData to the quit endpoint and handles the reply in
	 * exitHandler.
	 */
	public void exitGroup(){
		String [] keys = new String[]{"client_key","device_id","token","user_id","vsun_group_id"};
		String [] values = new String[]{"YOUR_CLIENT_KEY",FDOtherUtil.getUUID(this),FDSharedPreferencesUtil.get(this, "CalreTo", "tokens"),FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"),
				                        vsun_group_id
				                        };
		layout_vsun_loadfail.setLoadStart();
		NetManagement.getNetManagement(this).getJson(exitHandler, keys, values, Interfaces.quitVsunGroup,null);
	}
	
	private final Handler exitHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		HashMap<String, Object> res;
    		// The result map is cast before the switch, so it is taken from msg.obj for every
    		// message code.
    		res = (HashMap<String, Object>) msg.obj;
    		switch(msg.what){
    		case 2002:
    			//退出群聊
    			if ("10001".equals(res.get("state"))) {
    				try {
    					// Closes every SpeechActivity held in the application's exit_groupActivity
    					// list, so none stays open for the group just left.
    					for (int i = 0; i < BaseApplication.exit_groupActivity.size(); i++) {
    						Activity mActivity = (Activity) BaseApplication.exit_groupActivity.get(i);
    						if (mActivity instanceof SpeechActivity) {
    							mActivity.finish();
    						}
    					}
    					
    					// Local cleanup and closing the screen happen only when a room id is
    					// known; otherwise the screen stays open after a successful quit.
    					if (!"".equals(group_jid)) {
							BaseApplication.getInstance().deleteOneMsg(group_jid + "@conference.vsun");
							GroupChatBiz biz = new GroupChatBiz();
							biz.leaveJoinGroupRoom(group_jid);//根据房间号group_jid退群
							CommonUtils.showToast("您已退出该群");
							finish();
						}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}else if (("-10001").equals(res.get("state"))) {//失败

    			}else if(("-10002").equals(res.get("state"))){//需要重新登录
    				startActivity(new Intent(CircleCardActivity.this, LoginActivity.class));
    				
    				// Closes this screen after opening login so that Back does not return to it.
    				finish();
    			}else if(("-10003").equals(res.get("state"))){//参数错误

    			}else if(("-10004").equals(res.get("state"))){

    			}else if(("-10005").equals(res.get("state"))){

    			}
    		    break;
    		case 2003:
    			// A failed quit request shows the same failure view as a failed load, and its
    			// reload button then repeats loadData.
    			layout_vsun_loadfail.setLoadFail();
    			break;
    		default:
    			break;
    		}
    	}
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(REQUEST_CODE == requestCode && RESULT_CODE == resultCode){//返回刷新界面
    		loadData();
    	}
    }
	@Override
	protected void onResume() {
		super.onResume();
	}
}

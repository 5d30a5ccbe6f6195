/*
 * Shows a circle's card to its creator or admin. onCreate reads vsun_group_id and group_jid from
 * the launching Intent, builds the views, and, if the id is non-empty, requests the card through
 * NetManagement. The reply arrives on mHandler as message 2002 (data) or 2003 (failure); mHandler
 * stores group_msg and user_list, binds them to a CircleGroupAdapter grid and calls setData. The
 * action button either calls exitGroup, answered on exitHandler, or opens PickContactActivity for
 * a result, and onActivityResult then reloads, refreshes the header through refreshCircle and
 * editHandler, or finishes. LoadFailLayout shows loading, success or failure around each request.
 */
package com.norterix.net.calreto.operationcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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

/**
 * 自己创圈或者管理员界面
 */

public class CircleCardAdminActivity extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_circle_number;
	private ImageLoader mImageLoader;
	private MyCircleImageView iv_circle_head;
	private ExpandGridView userGridview;
	private Button but_assignment_chat;
	private Intent intent;
	/**
	 * Member rows from the server reply, replaced wholesale in mHandler. Its size drives both the
	 * button label in setData and the choice in onClick between exitGroup and transfer. It starts
	 * as an empty list, so before any reply its size is 0 and onClick takes the transfer branch.
	 */
	private ArrayList<HashMap<String, Object>> user_list = new ArrayList<HashMap<String, Object>>();
	private CircleGroupAdapter groupAdapter;
	private RelativeLayout rl_change_circle_info;
	/**
	 * 搜索聊天记录
	 */
	private RelativeLayout rl_find_history;
	/**
	 * 消息免打扰
	 */
	private CheckBox cb_check_no_tip;
	/***
	 * 跳转演讲界面
	 */
	private RelativeLayout rl_go_speech;
	/**
	 * 布局加载loadling界面
	 */
	private LinearLayout ll_circle_card_content;
	private LoadFailLayout layout_vsun_loadfail;
	/**
	 * Only assigned in setData, from the "group_number" entry of group_msg.
	 */
	private String group_number;
	/**
	 * Both ids come from the Intent extras in onCreate. group_jid is also part of the no-disturb
	 * preference key and is passed on to the chat log and edit screens.
	 */
	String vsun_group_id = "";
	String group_jid = "";
	/**
	 * REQUEST_CODE is used for every startActivityForResult here, so onActivityResult tells
	 * outcomes apart by result code alone: RESULT_CODE reloads, EDIT_CODE refreshes the header,
	 * ASSIGNMENT_CODE closes the screen.
	 */
	public static final int REQUEST_CODE = 5;
	public static final int RESULT_CODE = 6;
	/**
	 * 点击编辑图标FLAG
	 */
	public static final int EDIT_CODE = 7;
	/**
	 * 点击跳转管理员代理列表FLAG
	 */
	public static final int ASSIGNMENT_CODE = 8;
	// 上半部分组成员信息
	private HashMap<String, Object> group_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_card_admin);
		mImageLoader = ImageLoader.getInstance();
		intent = getIntent();
		// The extras are read only when an Intent exists; otherwise both ids keep their initial
		// "".
		if (null != intent) {
			vsun_group_id = intent.getStringExtra("vsun_group_id");
			group_jid = intent.getStringExtra("group_jid");
		}
		// Must run before loadData, which calls setLoadStart on a view that initView looks up.
		initView();
		// 加载数据
		if (!TextUtils.isEmpty(vsun_group_id)) {
			loadData();
		}
	}

	/**
	 * Sends five key/value pairs to openVsunGroupCard: client key, device UUID, stored token,
	 * stored member id and group id. Keys and values are matched by index, so the two arrays must
	 * keep the same order. exitGroup and refreshCircle build the same pairs.
	 */
	private void loadData() {
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"vsun_group_id" };

		String[] values = { "YOUR_CLIENT_KEY", FDOtherUtil.getUUID(this),
				FDSharedPreferencesUtil.get(this, "CalreTo", "tokens"),
				FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"),
				vsun_group_id };
		// Shown first so the loading state stays until mHandler calls setLoadSuccess or
		// setLoadFail.
		layout_vsun_loadfail.setLoadStart();
		NetManagement.getNetManagement(this).getJson(mHandler, keys, values,
				Interfaces.openVsunGroupCard, null);

	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.circle_card_title)
				.findViewById(R.id.iv_back_public_title);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_back_public_title);
		tv_circle_number = (TextView) findViewById(R.id.tv_circle_number);
		iv_circle_head = (MyCircleImageView) findViewById(R.id.iv_circle_head);
		userGridview = (ExpandGridView) findViewById(R.id.gridview);
		but_assignment_chat = (Button) findViewById(R.id.but_assignment_chat);
		rl_change_circle_info = (RelativeLayout) findViewById(R.id.rl_change_circle_info);
		rl_find_history = (RelativeLayout) findViewById(R.id.rl_find_history);
		rl_go_speech = (RelativeLayout) findViewById(R.id.rl_go_speech);
		cb_check_no_tip = (CheckBox) findViewById(R.id.cb_check_no_tip);
		// The stored value "0" means no-disturb and checks the box; "1", or no stored value,
		// leaves it unchecked. The state is restored before the listener below is attached, so
		// restoring it does not write the preference back.
		if ("0".equals(FDSharedPreferencesUtil.get(CircleCardAdminActivity.this,
				"CalreTo", "isMsgTip" + group_jid))) {
			cb_check_no_tip.setChecked(true);
		} else {
			cb_check_no_tip.setChecked(false);
		}
		but_assignment_chat.setOnClickListener(this);
		rl_change_circle_info.setOnClickListener(this);
		rl_find_history.setOnClickListener(this);
		rl_go_speech.setOnClickListener(this);
		cb_check_no_tip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					//"0"免打扰
					FDSharedPreferencesUtil.save(CircleCardAdminActivity.this, "CalreTo", "isMsgTip" + group_jid, "0");
				} else {
					//"1"接收提醒
					FDSharedPreferencesUtil.save(CircleCardAdminActivity.this, "CalreTo", "isMsgTip" + group_jid, "1");
				}
			}
		});
		ll_circle_card_content = (LinearLayout) findViewById(R.id.ll_circle_card_content);
		layout_vsun_loadfail = (LoadFailLayout) findViewById(R.id.layout_vsun_loadfail);
		// Links the content layout to the load-state view so the two can be toggled together.
		layout_vsun_loadfail.setMainView(ll_circle_card_content);
		layout_vsun_loadfail
				.setOnReloadListener(new LoadFailLayout.OnReloadListener() {

					@Override
					public void contentReload() {
					}
				});
	}

	/**
	 * 数据加载
	 */
	protected void setData() {
		// A null or empty group_msg shows the failure state instead of the header.
		if (null != group_msg && group_msg.size() > 0) {
			group_number = group_msg.get("group_number").toString().trim();
			tv_circle_number.setText(group_number);

			String group_name = group_msg.get("group_name").toString().trim();
			tv_title.setText(group_name);

			String head_portrait = group_msg.get("head_portrait").toString()
					.trim();
			mImageLoader.displayImage(head_portrait, iv_circle_head);
			// With exactly 1 member, the button reads "dissolve circle"; with more than 1,
			// "transfer admin rights"; with 0, the label is left unchanged.
			if (null != user_list) {
				if (user_list.size() == 1) {
					but_assignment_chat.setText("解散圈");
					but_assignment_chat.setClickable(true);
				} else if (user_list.size() > 1) {
					but_assignment_chat.setText("转让管理员权利");
					but_assignment_chat.setClickable(true);
				}
			}
			layout_vsun_loadfail.setLoadSuccess();
		} else {
			layout_vsun_loadfail.setLoadFail();
		}
	}

	/**
	 * Handles the openVsunGroupCard reply. It takes the first entry of "group_msg" and the
	 * "list_menber" list; any cast or index failure in the try block ends in a toast and the
	 * failure state.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2002:
				@SuppressWarnings("unchecked")
				HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
				Log.i("test", res.toString());
				try {
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res
							.get("group_msg");
					group_msg = list.get(0);
					user_list = (ArrayList<HashMap<String, Object>>) res
							.get("list_menber");
					// The grid is bound and setData runs only when the member list is non-empty;
					// otherwise the list is cleared and the load state is left unchanged.
					if (null != user_list && user_list.size() != 0) {
						Log.i("test", user_list.toString());
						// The adapter gets user_list itself, and passing true makes it treat this
						// context as CircleCardAdminActivity.
						groupAdapter = new CircleGroupAdapter(
								CircleCardAdminActivity.this, R.layout.grid,
								user_list, vsun_group_id, true);
						userGridview.setAdapter(groupAdapter);
						setData();
					} else {
						user_list.clear();
					}
				} catch (Exception e) {
					CommonUtils.showToast("数据错误");
					layout_vsun_loadfail.setLoadFail();
				}
				break;
			case 2003:
				CommonUtils.showToast("网络错误");
				layout_vsun_loadfail.setLoadFail();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_find_history:
			Intent intent_find = new Intent(CircleCardAdminActivity.this,
					FindChatLogActivity.class);
			intent_find.putExtra("group_jid", group_jid);
			startActivity(intent_find);
			break;
		case R.id.rl_change_circle_info:
			Intent intent = new Intent(CircleCardAdminActivity.this,
					ChangeCircleActivity.class);
			intent.putExtra("vsun_group_id", vsun_group_id);
			intent.putExtra("group_jid", group_jid);
			// The edit screen's result comes back through onActivityResult under REQUEST_CODE.
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.rl_go_speech:
			Intent intent_speech = new Intent(CircleCardAdminActivity.this,
					ChairListActivity.class);
			intent_speech.putExtra("vsun_group_id", vsun_group_id);
			startActivity(intent_speech);
			break;
		case R.id.but_assignment_chat:
			// With exactly one member the circle is dissolved. Any other count, including 0, opens
			// the picker in assignment mode, whose ASSIGNMENT_CODE result closes this screen.
			if (1 == user_list.size()) {
				// 当前圈内只有一个管理员时，退出即为解散圈
				exitGroup();
			} else {
				// 当前圈内只有两人以上时,转让管理权利
				Intent intent_assignment = new Intent(
						CircleCardAdminActivity.this, PickContactActivity.class);
				intent_assignment.putExtra("groupId", vsun_group_id);// 传vsun id
				intent_assignment.putExtra("assignment", true);
				startActivityForResult(intent_assignment, REQUEST_CODE);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Handles the deleteVsunGroup reply by its "state" value. "10001" closes tracked speech
	 * screens, clears local group data and finishes. "-10001" shows the failure state. "-10002"
	 * opens LoginActivity and finishes. Any other state does nothing.
	 */
	private final Handler exitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case 2002:
				if ("10001".equals(res.get("state"))) {
					try {
						// Closes every SpeechActivity held in BaseApplication.exit_groupActivity
						// so none stays open for the dissolved circle.
						for (int i = 0; i < BaseApplication.exit_groupActivity
								.size(); i++) {
							Activity mActivity = BaseApplication.exit_groupActivity
									.get(i);
							if (mActivity instanceof SpeechActivity) {
								mActivity.finish();
							}
						}
						// Local message and room cleanup is skipped only when group_jid is exactly
						// "".
						if (!"".equals(group_jid)) {
							// Local messages are keyed by group_jid plus "@conference.vsun", while
							// the chat room is removed by the bare group_jid.
							BaseApplication.getInstance().deleteOneMsg(
									group_jid + "@conference.vsun");
							GroupChatBiz groupChatBiz = new GroupChatBiz();
							groupChatBiz.deleteGroupRoom(group_jid);
						}
						layout_vsun_loadfail.setLoadSuccess();
						finish();
						CommonUtils.showToast("您已解散该群");
					} catch (Exception e) {
						e.printStackTrace();
						layout_vsun_loadfail.setLoadFail();
					}
				} else if ("-10001".equals(res.get("state"))) {
					layout_vsun_loadfail.setLoadFail();
				} else if ("-10002".equals(res.get("state"))) {
					startActivity(new Intent(CircleCardAdminActivity.this,
							LoginActivity.class));
					finish();
				}
				break;
			case 2003:
				layout_vsun_loadfail.setLoadFail();
				break;

			}
		};

	};
	/**
	 * Handles the openVsunGroup reply after an edit. It only refreshes the header through
	 * refreshData and leaves the member grid and user_list untouched.
	 */
	private final Handler editHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				@SuppressWarnings("unchecked")
				HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
				try {
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res
							.get("group_msg");
					group_msg = list.get(0);
					if (null != group_msg && group_msg.size() != 0) {
						refreshData();
					}
				} catch (Exception e) {
					CommonUtils.showToast("数据错误");
					layout_vsun_loadfail.setLoadFail();
				}
				break;
			case 2003:
				CommonUtils.showToast("网络错误");
				layout_vsun_loadfail.setLoadFail();
				break;
			}

		};
	};

	/**
	 * Sends the same five pairs as loadData to deleteVsunGroup; exitHandler receives the reply.
	 */
	public void exitGroup() {
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"vsun_group_id" };
		String[] values = { "YOUR_CLIENT_KEY", FDOtherUtil.getUUID(this),
				FDSharedPreferencesUtil.get(this, "CalreTo", "tokens"),
				FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"),
				vsun_group_id };
		layout_vsun_loadfail.setLoadStart();
		NetManagement.getNetManagement(this).getJson(exitHandler, keys, values,
				Interfaces.deleteVsunGroup, null);
	}

	/**
	 * The adapter starts its pickers with the literal request code 5, which equals REQUEST_CODE,
	 * so results from those pickers are also handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 若本界面创建了群聊,则刷新一次数据
		if (REQUEST_CODE == requestCode && RESULT_CODE == resultCode) {
			loadData();
		}
		// 若本界面编辑了信息,刷新一次数据
		if (REQUEST_CODE == requestCode && EDIT_CODE == resultCode) {
			refreshCircle();
		}
		// 若此界面转让过权利后,关闭演讲界面并退出
		if (REQUEST_CODE == requestCode && ASSIGNMENT_CODE == resultCode) {
			// After the transfer this user is no longer admin, so speech screens and this screen
			// are closed.
			CommonUtils.showToast("您已不是管理员");
			for (int i = 0; i < BaseApplication.exit_groupActivity
					.size(); i++) {
				Activity mActivity = BaseApplication.exit_groupActivity
						.get(i);
				if (mActivity instanceof SpeechActivity) {
					mActivity.finish();
				}
			}
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uses Interfaces.openVsunGroup rather than openVsunGroupCard, and routes the reply to
	 * editHandler instead of mHandler.
	 */
	private void refreshCircle() {
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"vsun_group_id" };

		String[] values = { "YOUR_CLIENT_KEY", FDOtherUtil.getUUID(this),
				FDSharedPreferencesUtil.get(this, "CalreTo", "tokens"),
				FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"),
				vsun_group_id };
		layout_vsun_loadfail.setLoadStart();
		NetManagement.getNetManagement(this).getJson(editHandler, keys, values,
				Interfaces.openVsunGroup, null);

	}

	/**
	 * 编辑详情页面，更新数据
	 */
	protected void refreshData() {
		// Same as setData, except that the circle number and the action button are not touched.
		if (null != group_msg && group_msg.size() > 0) {

			String group_name = group_msg.get("group_name").toString().trim();
			tv_title.setText(group_name);

			String head_portrait = group_msg.get("head_portrait").toString()
					.trim();
			mImageLoader.displayImage(head_portrait, iv_circle_head);
			layout_vsun_loadfail.setLoadSuccess();
		} else {
			layout_vsun_loadfail.setLoadFail();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}

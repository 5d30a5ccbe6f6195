/*
 * Shows a group chat's details: it loads the group with the saved token and member id, then fills
 * the name, member count and member grid from the reply and sets the exit button's label. The
 * GroupAdapter built from that reply holds the is_admin flag that the exit, rename and post-exit
 * steps all read, so those actions act only after a load that returned members. Each request names
 * a Handler that gets the parsed reply as a HashMap in msg.obj with what 2002, or 2003 for a
 * failed rename. Back, by button or key, reopens GroupChatActivity with the group's name, room and
 * id.
 */
package com.norterix.net.microsearchclient.group.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.base.BaseActivity;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.groupchat.activity.GroupChatActivity;
import com.norterix.net.microsearchclient.groupchat.biz.GroupChatBiz;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatRoomDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "ChatRoomDetailsActivity";
	// 当前分组的用户及群组资料
	private ArrayList<HashMap<String, Object>> user_list;
	private GroupAdapter groupAdapter;
	private String groupName;
	/**
	 * Read from the "groupId" intent extra; it is sent as vsun_group_id in every request here and
	 * passed on to the adapter and to GroupChatActivity.
	 */
	private String groupId;
	// 显示群组名称
	private TextView groupNameView;
	private TextView groupTitleView;
	private TextView MembersNumber;

	private ImageView backBtn;
	private RelativeLayout changeGroupNameLayout;
	private ExpandGridView userGridview;
	/** 退出群组 **/
	private Button exitBtn;
	/** 清除聊天记录 **/
	private RelativeLayout clearAllHistory;
	/** 用于表示退出或者解散群聊 **/
	private final String btnExitGrp = "";
	// 用于存放该群房间名称
	private String group_jid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);
		userGridview = (ExpandGridView) findViewById(R.id.gridview);
		backBtn = (ImageView) findViewById(R.id.iv_back_public_title);
		changeGroupNameLayout = (RelativeLayout) findViewById(R.id.rl_change_group_name);
		groupNameView = (TextView) findViewById(R.id.group_name);
		groupTitleView = (TextView) findViewById(R.id.group_title);
		MembersNumber = (TextView) findViewById(R.id.members_number);
		// 聊天记录清空
		clearAllHistory = (RelativeLayout) findViewById(R.id.clear_all_history);
		// 退出群聊
		exitBtn = (Button) findViewById(R.id.btn_exit_grp);
		groupId = getIntent().getStringExtra("groupId");
		user_list = new ArrayList<HashMap<String, Object>>();

		// The reply goes to handler, which is what builds groupAdapter and sets group_jid and
		// groupName.
		getGroupLoadData(); // 此处去访问接口
		userGridview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A redraw reruns GroupAdapter.getView, and with it the check that can turn
					// is_admin to false.
					if (groupAdapter != null) {
						groupAdapter.notifyDataSetChanged();// Tell to redraw the
						// listview item
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
				// Returning true marks every touch event as handled by this listener, whatever its
				// action.
				return true;
			}
		});

		backBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		clearAllHistory.setOnClickListener(this);
		changeGroupNameLayout.setOnClickListener(this);

	}

	/**
	 * 当前群组所有数据
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			HashMap<String, Object> res;
			res = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case 2002:
				// Only state "10001" fills the screen; "-10002" shows the relogin toast, opens
				// LoginActivity and closes this screen, and "-10001" or any other state leaves the
				// screen as it is.
				if ("10001".equals(StringUtil.getValues(res.get("state") + ""))) {

					try {
						// 成员信息集合
						user_list = (ArrayList<HashMap<String, Object>>) res
								.get("user_list");
						int i = 0;
						if (user_list == null || user_list.size() == 0) {
							user_list.clear();
						} else {
							// Scans for the row whose user_id equals the saved member_ids and
							// stops there. With rows for ids 7 and 9 and a saved id "9", the loop
							// stops at i = 1. That row's is_admin "1" gives 解散群, "0" gives 退出群,
							// and any other value keeps the layout's label.
							while (i < user_list.size()) {
								String member = DataUtils.getString(
										(Map) user_list.get(i), "user_id")
										.toString().trim();
								if (member
										.equals(FDSharedPreferencesUtil.get(
												ChatRoomDetailsActivity.this,
												"CalreTo", "member_ids"))) {
									String isAdmin = DataUtils.getString(
											(Map) user_list.get(i), "is_admin")
											.toString().trim();
									if ("1".equals(isAdmin)) { // 该成员如果是管理员的话，就显示解散群
										exitBtn.setText("解散群");
									} else if ("0".equals(isAdmin)) { // 非管理员的话，就显示退出群聊
										exitBtn.setText("退出群");
									}

									break;
								}
								i++;
							}
							// This is the real member count; the adapter shows two more tiles than
							// this.
							MembersNumber.setText("全部群成员（" + user_list.size()
									+ "）");
							// 群信息集合
							HashMap<String, Object> list_set = (HashMap<String, Object>) res
									.get("list_set");
							// group_jid names the chat room used after an exit to build the room
							// address and is handed to GroupChatActivity by back(); it stays ""
							// until this branch runs.
							group_jid = DataUtils.getString(list_set,
									"group_jid");
							groupName = list_set.get("group_name").toString(); // 群名称
							groupNameView.setText(groupName);

							// groupAdapter is only created here, for a non-empty list. Until then
							// it is null: exitGroup and the grid's touch do nothing, and the rename
							// click's read of groupAdapter.is_admin fails inside its try.
							groupAdapter = new GroupAdapter(
									ChatRoomDetailsActivity.this, R.layout.grid,
									user_list, groupId);
							userGridview.setAdapter(groupAdapter);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (!"-10001".equals(StringUtil.getValues(res.get("state")
							.toString()))) {
						if ("-10002".equals(StringUtil.getValues(res
								.get("state").toString()))) {
							FDToastUtil.show(ChatRoomDetailsActivity.this,
									R.string.relogin);
							Intent intent = new Intent(ChatRoomDetailsActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}
				}

				break;
			}

		}
	};

	/**
	 * Receives the reply to exitGroup and, on success, closes both screens and clears the room
	 * locally and on the chat side.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;

			switch (msg.what) {

			case 2002:
				// Unlike the other handlers, state is compared without StringUtil.getValues, so
				// this matches only when the map holds exactly the String "10001".
				if ("10001".equals(res.get("state"))) {
					try {
						// 关闭群组详情界面
						GroupChatActivity.instance.finish();
						// finish() only schedules closing, so the cleanup below still runs after
						// both screens are told to finish.
						ChatRoomDetailsActivity.this.finish();
						// 聊天记录清空
						if (!"".equals(group_jid)) {
							BaseApplication.getInstance().deleteOneMsg(
									group_jid + "@conference." + BaseApplication.serviceName);
							GroupChatBiz groupChatBiz = new GroupChatBiz();
							// The adapter's is_admin is true unless the current user's row is
							// marked admin, so true leads to leaveJoinGroupRoom and false to
							// deleteGroupRoom, the same split exitGroup uses between quitVsunGroup
							// and deleteVsunGroup.
							if (groupAdapter.is_admin) { // 成员身份 离开群
								groupChatBiz.leaveJoinGroupRoom(group_jid);
							} else { // 管理员 解散群
								groupChatBiz.deleteGroupRoom(group_jid);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("-10002".equals(res.get("state"))) {
					startActivity(new Intent(ChatRoomDetailsActivity.this,
							LoginActivity.class));
					finish();
				}

				break;
			}

		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler handlerQuit = new Handler() {

		public void handleMessage(Message msg) {
			HashMap<String, Object> res;
			res = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case 2002:
				if ("10001".equals(StringUtil.getValues(res.get("state") + ""))) {
					try {
						// 关闭群聊及群组详情界面
						GroupChatActivity.instance.finish();
						ChatRoomDetailsActivity.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (!"-10001".equals(StringUtil.getValues(res.get("state")
							.toString()))) {
						if ("-10002".equals(StringUtil.getValues(res
								.get("state").toString()))) {
							FDToastUtil.show(ChatRoomDetailsActivity.this,
									R.string.relogin);
							Intent intent = new Intent(ChatRoomDetailsActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}
				}

				break;
			}

		}
	};

	/**
	 * 获取当前信息
	 */
	private void getGroupLoadData() {
		// Keys and values are paired by index, so both arrays must keep the same length and order.
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"vsun_group_id" };
		String[] values = {
				"CLIENT_KEY_PLACEHOLDER",
				FDOtherUtil.getUUID(ChatRoomDetailsActivity.this),
				FDSharedPreferencesUtil.get(ChatRoomDetailsActivity.this,
						"CalreTo", "tokens"),
				FDSharedPreferencesUtil.get(ChatRoomDetailsActivity.this,
						"CalreTo", "member_ids"), groupId };
		NetManagement.getNetManagement(ChatRoomDetailsActivity.this).getJson(
				handler, keys, values, Interfaces.setVsunGroup, null);

	}

	/**
	 * 退出或解散群
	 */
	public void exitGroup() {
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"vsun_group_id" };
		String[] values = {
				"CLIENT_KEY_PLACEHOLDER",
				FDOtherUtil.getUUID(ChatRoomDetailsActivity.this),
				FDSharedPreferencesUtil.get(ChatRoomDetailsActivity.this,
						"CalreTo", "tokens"),
				FDSharedPreferencesUtil.get(ChatRoomDetailsActivity.this,
						"CalreTo", "member_ids"), groupId };
		if (groupAdapter == null) {
			return;
		}
		// True means the current user was not found as an admin, so this quits; false deletes the
		// group. Both replies go to mHandler.
		if (groupAdapter.is_admin) { // 非管理员， 退出群
			NetManagement.getNetManagement(ChatRoomDetailsActivity.this)
					.getJson(mHandler, keys, values,
							Interfaces.quitVsunGroup, null);
		} else { // 我是管理员，解散群
			NetManagement.getNetManagement(ChatRoomDetailsActivity.this)
					.getJson(mHandler, keys, values,
							Interfaces.deleteVsunGroup, null);
		}

	}

	public void clearGroupHistory() {
	}

	/**
	 * 编辑群组名称
	 */
	Handler handlerEdit = new Handler() {
		// Handles the rename reply sent from the dialog in onClick.
		public void handleMessage(Message msg) {
			HashMap<String, Object> res;
			res = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case 2002:// 群的信息
				// On success the shown name comes from the returned list_set, not from the dialog
				// text.
				if ("10001".equals(StringUtil.getValues(res.get("state") + ""))) {
					HashMap<String, Object> hashmap = (HashMap<String, Object>) res
							.get("list_set");
					groupName = hashmap.get("group_name").toString(); // 群名称
					groupNameView.setText(groupName);
				}
				break;
			case 2003:
				Tools.showInfo(ChatRoomDetailsActivity.this, "修改该失败");
				// The failed rename restores the last name known from a reply.
				groupNameView.setText(groupName);
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_public_title:
			back();
			break;
		case R.id.rl_change_group_name:
			try {
				// 管理员有权限更改群名 为true 不允许更改  false允许修改群名称
				if (!groupAdapter.is_admin) {
					final View viewDialog = LayoutInflater.from(this).inflate(
							R.layout.dialog, null);
					final EditText edit_name = (EditText) viewDialog
							.findViewById(R.id.edit_name);
					edit_name.setText(groupNameView.getText().toString());
					Dialog alertDialog = new AlertDialog.Builder(this)
							.setTitle("修改群名称").setView(viewDialog)
							.setPositiveButton("确定修改",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// An unchanged name sends no request; the dialog just
											// closes.
											if (groupNameView.getText()
													.toString()
													.equals(edit_name.getText()
															.toString())) {
											} else {
												// The same fields as the load request plus
												// group_name, sent to the same setVsunGroup address.
												String[] keys = {
														"client_key",
														"device_id", "token",
														"user_id",
														"vsun_group_id",
														"group_name" };
												String[] values = {
														"CLIENT_KEY_PLACEHOLDER",
														FDOtherUtil.getUUID(ChatRoomDetailsActivity.this),
														FDSharedPreferencesUtil
																.get(ChatRoomDetailsActivity.this,
																		"CalreTo",
																		"tokens"),
														FDSharedPreferencesUtil
																.get(ChatRoomDetailsActivity.this,
																		"CalreTo",
																		"member_ids"),
														groupId,
														edit_name.getText()
																.toString() };
												NetManagement
														.getNetManagement(
																ChatRoomDetailsActivity.this)
														.getJson(handlerEdit,
																keys, values,
																Interfaces.setVsunGroup,
																null);
											}
										}

									}).create();
					alertDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_exit_grp: //退出群
			exitGroup();
			break;
		default:
			break;
		}
	}

	/**
	 * 返回
	 */
	public void back() { // 直接与群消息相关的页面
		// Passes the name as currently shown; room_id is "" if no load succeeded.
		Intent intent = new Intent(ChatRoomDetailsActivity.this,
				GroupChatActivity.class);
		// GroupChatActivity reads the group from the map under "data"
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("groupName", groupNameView.getText().toString());
		data.put("room_id", group_jid);
		data.put("group_id", groupId);
		intent.putExtra("data", data);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same path as the title's back button, so the chat screen is
		// always started with these extras.
		back();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

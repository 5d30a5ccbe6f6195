/*
 * Shows the combined list of one-to-one and group conversations, built from the newest stored row
 * per friend_id in the local xUtils database for the logged-in member. setData reloads those rows
 * into data and moves rows whose title holds a pin timestamp into topTeam. It sorts the pinned
 * rows and puts them back at the head, then updates the red dot on the main activity's message
 * tab. onStart registers a receiver whose three broadcast actions each call setData, and onStop
 * unregisters it. Tapping a row opens a group or friend chat and marks it read; long-pressing
 * offers read/unread, pin/unpin and delete.
 */
package com.norterix.net.microsearchclient.vsuncircle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.serializer.NameFilter;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.WhoFindMeAdapter;
import com.norterix.net.microsearchclient.constant.FriendUser;
import com.norterix.net.microsearchclient.db.FriendChatDBUtil;
import com.norterix.net.microsearchclient.db.XutilsDB;
import com.norterix.net.microsearchclient.friends.FriendChattingActivity;
import com.norterix.net.microsearchclient.groupchat.activity.GroupChatActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 这里面的消息内容是单聊和群聊
 */
public class MessageListFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/**
	 * Positions from this list's listeners are one greater than the matching index in data, so
	 * every handler reads data.get(position - 1).
	 */
	private XListView verification_result_lv;
	private WhoFindMeAdapter adapter;
	private GrMessReceiver receiver;
	private FriendChatDBUtil friendChatDBUtil; // 朋友对话的数据库工具类
	private DbUtils db;
	/**
	 * Holds the matches found by shaiXuanShuJu before they replace the contents of data.
	 */
	private List<HashMap<String, Object>> mFilteredArrayList; // 新的数据源（过滤后）
	private String member_ids;

	/**
	 * Held statically, so getInstance returns the same fragment on every call after the first.
	 */
	static MessageListFragment messageListFragment = null;

	/**
	 * Rows backing the adapter, each keyed friend_id, msg_type, publish_date, content, state,
	 * title, pic, voice, phone, friend_head, name and group_id; the adapter shares this list, so
	 * it is changed in place and never reassigned.
	 */
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Pinned rows taken out of data during each setData pass.
	 */
	ArrayList<HashMap<String, Object>> topTeam = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> nonTopTeam = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Turns false once a row with state "3" is seen in a load, so later rows with state "1" cannot
	 * set tatolState back to "1"; setData resets it to true after the loop.
	 */
	boolean MsgState=true;

	FriendUser friendUser;
	private DbModel dbModel;
	NameFilter filter;
	/**
	 * Set to "3" if any loaded row has state "3" and to "1" otherwise; an empty load leaves the
	 * earlier value, which friendMessageListRed reads.
	 */
	static String tatolState = "";

	List<DbModel> list = null;

	/**
	 * Creates the fragment on the first call and returns that same instance afterwards.
	 */
	public static MessageListFragment getInstance() {
		if(messageListFragment ==null){
			 messageListFragment = new MessageListFragment();
			return messageListFragment;
		}else {			
			return messageListFragment;
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.who_find_me, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		try {		
			mFilteredArrayList = new ArrayList<HashMap<String, Object>>();
			friendChatDBUtil = FriendChatDBUtil.getInstance(getActivity());
			member_ids = FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "member_ids");
			verification_result_lv = (XListView) view.findViewById(R.id.verification_result_lv);
			// Pull-to-refresh and load-more are both off, which is why onRefresh and onLoadMore do
			// nothing.
			verification_result_lv.setPullLoadEnable(false);
			verification_result_lv.setPullRefreshEnable(false);
			verification_result_lv.setXListViewListener(this);
			verification_result_lv.setOnItemClickListener(this);

			verification_result_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					HashMap<String, Object> markRead = new HashMap<String, Object>();
					markRead = data.get(position - 1);
					String state = markRead.get("state").toString();
					String title = markRead.get("title").toString();
					// State and title pick the menu: "3" with no pin uses showChooseDialog, "3"
					// pinned uses showChooseDialogyq, "1" with no pin uses showChooseDialogw, and
					// "1" pinned uses showChooseDialogwq; any other state shows nothing.
					if("3".equals(state) && "".equals(title)){
						showChooseDialog(position);	
					}else if("3".equals(state) && !"".equals(title)){
						showChooseDialogyq(position);	
					}else if("1".equals(state) && "".equals(title)){
						showChooseDialogw(position);	
					}else if("1".equals(state) && !"".equals(title)){
						showChooseDialogwq(position);	
					}
					// Returning true consumes the long press, so the regular item click does not
					// also fire.
					return true;
				}

			});

			// The adapter gets the data list itself, so later in-place changes show up after
			// notifyDataSetChanged.
			adapter = new WhoFindMeAdapter(getActivity(), data);
			verification_result_lv.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new receiver is registered on each start and the same instance is unregistered in
		// onStop, so broadcasts refresh the list only while the fragment is started.
		receiver = new GrMessReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("grmess_receiver_action");
		filter.addAction("gr_del_mess_receiver_action");
		filter.addAction("gr_remove_mess_receiver_action");
		getActivity().registerReceiver(receiver, filter);
		// Reloads after registering, so the list matches the database each time the screen
		// returns.
		setData();

	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		try {
			// 群聊点击跳转功能
			HashMap<String, Object> groupmap = new HashMap<String, Object>();
			groupmap = data.get(position - 1);
			String roomJid = groupmap.get("friend_id").toString();
			// A friend_id containing "@" is treated as a group room address; the part before "@"
			// becomes room_id, so "room1@host" gives "room1".
			if (roomJid.contains("@")) {
				String group_id = groupmap.get("group_id").toString();
				String roomName = roomJid.substring(0, roomJid.indexOf("@"));
				String groupName = groupmap.get("name").toString();
				String group_head_thumbnail = "";
				if (groupmap.get("friend_head").toString() != null) {
					group_head_thumbnail = groupmap.get("friend_head").toString();
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), GroupChatActivity.class);
				HashMap<String, Object> haMap2 = new HashMap<String, Object>();
				haMap2.put("groupName", groupName);
				haMap2.put("room_id", roomName);
				haMap2.put("group_id", group_id);
				haMap2.put("groupAvatarUrl", group_head_thumbnail);
				intent.putExtra("data", haMap2);
				// The map is the same object held in data, so marking it read changes the
				// in-memory row as well as the saved record.
				groupmap.put("state", "1");
				BaseApplication.mInstance.saveLastFriendDb(groupmap);
				startActivity(intent);
				// 朋友聊天点击跳转功能(往界面跳)
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FriendChattingActivity.class);

				TextView name = (TextView) view.findViewById(R.id.nick_name);
				HashMap<String, Object> friend = new HashMap<String, Object>();

				HashMap<String, Object> hsahMap = new HashMap<String, Object>();
				hsahMap = data.get(position - 1);
				String friend_head = hsahMap.get("friend_head").toString();
				hsahMap.put("state", "1");
				BaseApplication.mInstance.saveLastFriendDb(hsahMap);
				String friend_id = DataUtils.getString(data.get(position - 1), "friend_id").toString().trim();
				friend.put("friend_id", friend_id);
				friend.put("user_name", name.getText().toString().trim());
				// The friend chat screen receives the whole row, with friend_head copied under
				// sender_thumb.
				hsahMap.put("sender_thumb", friend_head);
				intent.putExtra("friend", hsahMap);
				// Stores "0" in the "CalreTo" preferences under friend_id plus "friends", so
				// friend_id "42" writes key "42friends".
				FDSharedPreferencesUtil.save(getActivity(), "CalreTo", friend_id + "friends", 0 + "");
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 从本地保存的头像地址中按id获取
	public String getHeadURL(String id) {
		// Reads the value stored under this id in the "friends" preferences.
		return FDSharedPreferencesUtil.get(getActivity(), "friends", id);
	}

	/**
	 * Columns read by setData; message_table is exposed in each row as group_id and account as
	 * phone.
	 */
	String[] columnExpressions = { "friend_id", "msg_type", "add_time", "message", "state", "title", "pic",
			"voice", "account", "friend_head", "friend_name", "message_table" };

	/**
	 * Rebuilds data from the database, moves pinned rows to the top, refreshes the red dot and
	 * notifies the adapter; only a DbException is caught here.
	 */
	void setData() {
		try {
			// Lets initDataSize capture the new data size once for this pass.
			dataSingle =true;
			if (list != null && list.size() > 0){
				list.clear();
			}			
			if (list != null && data.size() > 0) {
				data.clear();
			}

			db = XutilsDB.getInstance(getActivity());

			// Selects rows of the current BaseApplication.member_id that have a friend_id, one per
			// friend_id through the grouping, ordered by add_time descending.
			list = db.findDbModelAll(Selector.from(FriendUser.class)
					.where("friend_id", "!=", null)
					.and(WhereBuilder.b("member_id", "=", BaseApplication.member_id))
					.groupBy("friend_id")
					.select(columnExpressions)
					.orderBy("add_time", true));

			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					dbModel = list.get(i);

					HashMap<String, String> dbModelMap = dbModel.getDataMap();

					// Every selected column except message is read with toString, so each must be
					// non-null; only message falls back to an empty string.
					hashMap.put("friend_id", dbModelMap.get("friend_id").toString());
					hashMap.put("msg_type", dbModelMap.get("msg_type").toString());
					hashMap.put("publish_date", dbModelMap.get("add_time").toString());

					if (dbModelMap.get("message") != null) {
						hashMap.put("content", dbModelMap.get("message").toString());
					} else {
						hashMap.put("content", "");
					}
					hashMap.put("state", dbModelMap.get("state").toString());
					hashMap.put("title", dbModelMap.get("title").toString());
					hashMap.put("pic", dbModelMap.get("pic").toString());
					hashMap.put("voice", dbModelMap.get("voice").toString());
					hashMap.put("phone", dbModelMap.get("account").toString());
					hashMap.put("friend_head", dbModelMap.get("friend_head").toString());
					hashMap.put("name", dbModelMap.get("friend_name").toString());
					hashMap.put("group_id", dbModelMap.get("message_table").toString());

					data.add(hashMap);
					// 控制消息界面红点是否显示
					if("3".equals(((String) dbModel.getDataMap().get("state")).toString())){
						tatolState = "3";
						MsgState = false;
					}else if(MsgState) {
						tatolState = "1";
					}
				}

				// 取出置顶消息
				takeOutTopCollection();

				// 置顶消息 需要重新排序
				ArrayList<HashMap<String, Object>> listsortmap = ListSort(topTeam);

				// Each pinned row goes to index 0, which reverses the ascending sort: pins at 100,
				// 300 and 200 sort to 100, 200, 300 and end up ordered 300, 200, 100 at the top.
				for(int i=0;i<listsortmap.size();i++){
					data.add(0, listsortmap.get(i));
				}
				MsgState = true;
				friendMessageListRed();
				adapter.notifyDataSetChanged();
			}
		} catch (DbException e) {

			e.printStackTrace();
		}

	}

	int dataSize = 0;
	/**
	 * n is the index in data of the next row to examine, and m counts the rows removed as pinned.
	 */
	boolean dataSingle = true; // 此dataSize只进一次，保证data大小不会变小
	int n = 0;
	int m = 0;

	/**
	 * 取出置顶数据
	 */
	private void takeOutTopCollection() {
		// Walks the original row count while removing pinned rows in place; a pinned row is
		// removed and n stays put, while an unpinned row advances n. For [A pinned, B, C pinned]:
		// A is removed giving [B, C], B leaves n at 1, and C is removed at index 1, so topTeam
		// becomes [A, C] and data becomes [B].
		if (topTeam != null && topTeam.size() > 0) {
			topTeam.clear();
		}
		initDataSize();
		n = 0;
		m = 0;
		boolean flag = false;
		// dataSize holds the count from before any removal, because data shrinks during the loop.
		for (int i = 0; i < dataSize; i++) {
			HashMap<String, Object> title = new HashMap<String, Object>();
			String zhiDing="";

			if (data.size() > n) {
				if (i == 0) {					
					title = data.get(i);
					initDataSize();
					zhiDing = title.get("title").toString();
				} else if (n > 0 && flag) {
					title = data.get(n);
					initDataSize();
					zhiDing = title.get("title").toString();
				} else if (!flag && n == 0) {
					title = data.get(0);
					initDataSize();
					zhiDing = title.get("title").toString();
				} else if (n > 0 && !flag) {
					title = data.get(n);
					initDataSize();
					zhiDing = title.get("title").toString();
				}
			}

			if (!"".equals(zhiDing)) {
				// A non-empty title must parse as a long, and the dialogs store
				// System.currentTimeMillis there when pinning; the parsed value is discarded, so
				// this line only checks the format.
				Long.parseLong(zhiDing);
				topTeam.add(title);
				// 移除数据
				if (i == 0) {
					// This branch runs only when i is 0, and n is then 0 as well, so it removes
					// the first row.
					data.remove(i - n);
					flag = false;
					m++;
				} else if (n > 0 && flag) {
					data.remove(n);
					flag = false;
					m++;
				} else if (!flag && n == 0) {
					data.remove(0);
					flag = false;
					m++;
				} else if (n > 0 && !flag) {
					data.remove(n);
					flag = false;
					m++;
				}
			} else {
				// flag marks that the last row examined stayed in place, so the next branch reads
				// data at index n.
				flag = true;
				n++;
			}

		}
	}

	/**
	 * Copies data.size() only on the first call after setData sets dataSingle to true; later calls
	 * in the same pass keep that first value.
	 */
	private void initDataSize() {
		if (dataSingle) {
			dataSize = data.size();
		}
		dataSingle = false;
	}

	/**
	 * 根据时间戳进行排序（冒泡排序）
	 */
	public ArrayList<HashMap<String, Object>> ListSort(ArrayList<HashMap<String, Object>> listmap) {

		for (int i = 0; i < listmap.size(); i++) {
			boolean flag=false;
			for (int j = listmap.size() - 1; j > i; j--) {

				HashMap<String, Object> topi = new HashMap<String, Object>();
				topi = listmap.get(j);
				String zhiDingi = topi.get("title").toString();
				long topTimei = Long.parseLong(zhiDingi);
				
				HashMap<String, Object> topj = new HashMap<String, Object>();
				topj = listmap.get(j - 1);
				String zhiDingj = topj.get("title").toString();
				long topTimej = Long.parseLong(zhiDingj);
				
				// A strict comparison leaves rows with equal timestamps in their current order.
				if (topTimej > topTimei) {
					HashMap<String, Object> tmap = topi;
					topi = topj;
					listmap.set(j, topi);
					topj = tmap;
					listmap.set(j - 1, topj);
					flag = true;

				}
			}
			if(!flag){
				return listmap;
			}
		}
		return listmap;
	}
	@SuppressLint("NewApi")
	public void friendMessageListRed() {
		if("3".equals(tatolState)){
			BaseApplication.red_Msg_microcircle_vsun = true;
			VsunCircleMainActivity.rb_message.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.vsun_message_red), null, null);			
		}else {
			BaseApplication.red_Msg_microcircle_vsun = false;
			VsunCircleMainActivity.rb_message.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.vsun_message), null, null);
		}
	}
	

	/**
	 * All three actions trigger the same full reload from the database.
	 */
	class GrMessReceiver extends BroadcastReceiver {
		@Override
		// 收到消息相关的广播时刷新列表
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("grmess_receiver_action")) {
				setData();
			}else if(intent.getAction().equals("gr_del_mess_receiver_action")){
				setData();
			}else if(intent.getAction().equals("gr_remove_mess_receiver_action")){
				setData();
			}
		}
	}

	/**
	 * Keeps only the rows whose trimmed name or phone contains charS; an empty charS matches every
	 * row. Because data itself is replaced, repeated calls narrow the list further until the next
	 * setData reload.
	 */
	public void shaiXuanShuJu(CharSequence charS) {
		try {
			if (mFilteredArrayList.size() > 0 && mFilteredArrayList != null) {
				mFilteredArrayList.clear();
			}

			for (int i = 0; i < data.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map = data.get(i);
				String name = map.get("name").toString().trim();
				String phone = map.get("phone").toString().trim();
				if (name.contains(charS) || phone.contains(charS)) {
					mFilteredArrayList.add(map);
				}
			}

			// data is cleared and refilled rather than reassigned, because the adapter holds this
			// same list.
			data.clear();
			data.addAll(mFilteredArrayList);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Menu labels in switch order: items is mark read, pin and delete; itemsw is mark unread, pin
	 * and delete; itemsq is mark unread, unpin and delete; itemsyq is mark read, unpin and delete.
	 */
	String[] items =new String[] { "标记为已读", "消息置顶", "删除该聊天" };
	String[] itemsw =new String[] { "标记为未读", "消息置顶", "删除该聊天" };
	String[] itemsq =new String[] { "标记为未读", "取消置顶", "删除该聊天" };
	String[] itemsyq =new String[] { "标记为已读", "取消置顶", "删除该聊天" };
	
	/**
	 * 显示选择菜单（未读消息 未置顶状态）
	 */
	private void showChooseDialog(final int position) {
		 // The row is captured when the dialog opens, so the choice acts on it even after data is
		 // reloaded.
		 final HashMap<String, Object> row = data.get(position - 1);
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		 builder.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.dialog_custom, items), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						//重新写入数据
						HashMap<String, Object> markRead = new HashMap<String, Object>();
						markRead = row;
						// State "1" is read and "3" is unread; saving the row and then reloading
						// moves the red dot to match.
						markRead.put("state", "1");
						BaseApplication.mInstance.saveLastFriendDb(markRead);
						setData();
						friendMessageListRed();
						break;
					case 1:						
						HashMap<String, Object> top = new HashMap<String, Object>();
						top = row;
						// Pinning writes the current time in milliseconds into title, and that
						// value later orders the pinned rows, newest first.
						long topTime = System.currentTimeMillis();						
						String topTimeTop = String.valueOf(topTime);
						top.put("title", topTimeTop);
						BaseApplication.mInstance.saveLastFriendDb(top);
						setData();
						break;
					case 2:
						//删除该聊天
						String friend_id = row.get("friend_id").toString().trim();
						BaseApplication.mInstance.deleteOneMsg(friend_id);
						setData();
						friendMessageListRed();
						break;
					default:
						break;
					}
				}
			});
		 builder.create().show();
	}
	
	/**
	 * 已读消息 未置顶状态
	 */
	private void showChooseDialogw(final int position) {
		 // Same flow as showChooseDialog, but the first choice sets state "3" and marks the row
		 // unread.
		 final HashMap<String, Object> row = data.get(position - 1);
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		 builder.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.dialog_custom, itemsw), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						//重新写入数据
						HashMap<String, Object> markRead = new HashMap<String, Object>();
						markRead = row;
						markRead.put("state", "3");
						BaseApplication.mInstance.saveLastFriendDb(markRead);
						setData();
						friendMessageListRed();
						break;
					case 1:						
						HashMap<String, Object> top = new HashMap<String, Object>();
						top = row;
						long topTime = System.currentTimeMillis();						
						String topTimeTop = String.valueOf(topTime);
						top.put("title", topTimeTop);
						BaseApplication.mInstance.saveLastFriendDb(top);
						setData();
						break;
					case 2:
						//删除该聊天
						String friend_id = row.get("friend_id").toString().trim();
						BaseApplication.mInstance.deleteOneMsg(friend_id);
						setData();
						friendMessageListRed();
						break;
					default:
						break;
					}
				}
			});
		 builder.create().show();
	}
	
	/**
	 * 已读消息 置顶状态
	 */
	private void showChooseDialogwq(final int position) {
		 // For a pinned, read row: the first choice marks it unread and the second unpins it.
		 final HashMap<String, Object> row = data.get(position - 1);
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		 builder.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.dialog_custom, itemsq), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						//重新写入数据
						HashMap<String, Object> markRead = new HashMap<String, Object>();
						markRead = row;
						markRead.put("state", "3");
						BaseApplication.mInstance.saveLastFriendDb(markRead);
						setData();
						friendMessageListRed();
						break;
					case 1:						
						HashMap<String, Object> top = new HashMap<String, Object>();
						top = row;
						long topTime = System.currentTimeMillis();						
						String topTimeTop = String.valueOf(topTime);
						// An empty title tells takeOutTopCollection to leave the row among the
						// unpinned ones.
						top.put("title", "");
						BaseApplication.mInstance.saveLastFriendDb(top);
						setData();
						break;
					case 2:
						//删除该聊天
						String friend_id = row.get("friend_id").toString().trim();
						BaseApplication.mInstance.deleteOneMsg(friend_id);
						setData();
						friendMessageListRed();
						break;
					default:
						break;
					}
				}
			});
		 builder.create().show();
	}
	
	/**
	 * 未读消息 置顶状态
	 */
	private void showChooseDialogyq(final int position) {
		 // For a pinned, unread row: the first choice marks it read and the second unpins it by
		 // clearing title.
		 final HashMap<String, Object> row = data.get(position - 1);
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		 builder.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.dialog_custom, itemsyq), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						//重新写入数据
						HashMap<String, Object> markRead = new HashMap<String, Object>();
						markRead = row;
						markRead.put("state", "1");
						BaseApplication.mInstance.saveLastFriendDb(markRead);
						setData();
						friendMessageListRed();
						break;
					case 1:						
						HashMap<String, Object> top = new HashMap<String, Object>();
						top = row;
						long topTime = System.currentTimeMillis();						
						String topTimeTop = String.valueOf(topTime);
						top.put("title", "");
						BaseApplication.mInstance.saveLastFriendDb(top);
						setData();
						break;
					case 2:
						//删除该聊天
						String friend_id = row.get("friend_id").toString().trim();
						BaseApplication.mInstance.deleteOneMsg(friend_id);
						setData();
						friendMessageListRed();
						break;
					default:
						break;
					}
				}
			});
		 builder.create().show();
	}

}

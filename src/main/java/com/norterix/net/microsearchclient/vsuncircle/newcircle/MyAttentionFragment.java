/*
 * Shows three circle lists on one screen: circles the user manages, circles the user follows, and
 * recommended circles, each in an XListView1 backed by a list of string-keyed maps. onStart resets
 * paging, requests the managed circles (flag "3") and reads the user's latest stored group message
 * per room through setData. The managed-circle handler then chains the followed-circle request
 * (flag "4"). Only a "-10003" reply to that request triggers the recommended-circle request.
 * Server rows whose group_jid matches a local row are replaced by the local row, and the merged
 * list is ordered by add_time. Tapping a local row sets its stored state column to "1" and opens
 * SpeechActivity.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calreto.tools.DataUtils;
import com.norterix.net.calreto.operationcircle.CreateCircleActivity;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.XutilsDB;
import com.norterix.net.microsearchclient.fragment.NewVsunFragment;
import com.norterix.net.microsearchclient.groupchat.entity.GroupMassegeEntity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.speech.SpeechActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Network replies arrive through the three Handler fields. Each handler changes the same list
 * objects the adapters were built with and then calls notifyDataSetChanged. The managed list uses
 * this class as its XListView1 listener, the followed list uses AttentionRefresh, and the
 * recommended list has no listener.
 */
public class MyAttentionFragment extends Fragment implements
		View.OnClickListener, XListView1.IXListViewListener {
	@ViewInject(R.id.tv_host)
	private TextView tv_host;

	@ViewInject(R.id.tv_create)
	private TextView tv_create;
	@ViewInject(R.id.rel_my_att)
	private LinearLayout rel_my_att;

	private View view;

	@ViewInject(R.id.tv_manage_num)
	private TextView tv_manage_num;// 管理的圈子有几个
	@ViewInject(R.id.tv_attention_num)
	private TextView tv_attention_num;// 关注的圈子有几个

	@ViewInject(R.id.attention_list)
	private XListView1 attention_list;

	@ViewInject(R.id.none_att_list)
	private XListView1 none_att_list;
	@ViewInject(R.id.manage_circle_list)
	private XListView1 manage_circle_list;

	/**
	 * Server "count" values for the followed and managed lists, shown in parentheses in
	 * tv_attention_num and tv_manage_num.
	 */
	private String my_conut;
	private String manage_conut;

	private MyAttentionAdapter myAttentionAdapter;
	private MyAttentionNoneAdapter myNoneAdapter;
	private MyAttentionManageAdapter myAttentionManageAdapter;

	@ViewInject(R.id.rel_m_none)
	private RelativeLayout rel_m_none;

	/**
	 * Paging state for the followed list. Tag "0" marks a first-page load that clears
	 * list_attention. Tag "1" marks a load-more that appends and, on a 2003 failure, rolls
	 * page_attention back. page_attention is zero-based and is compared against
	 * total_page_attention from the reply.
	 */
	String tag_attention = "0";
	int total_page_attention;
	int page_attention = 0;
	int count_per_page_attention = 10;

	/**
	 * Same paging state for the managed list, driven by this class's onLoadMore; its page count is
	 * kept in total_page below.
	 */
	String tag = "0";
	int page = 0;
	int count_per_page = 10;

	/**
	 * Paging state for the recommended list. This class only ever sets tag_Rec to "0", so every
	 * recommended reply replaces list_Rec.
	 */
	String tag_Rec = "0";
	int total_page_Rec;

	int page_Rec = 0;
	int count_per_page_Rec = 4;

	/**
	 * A row is either a server map or a map built by setData from the local message table. setData
	 * rows always carry the key "id", and the click handlers write back only rows that have it.
	 */
	private ArrayList<HashMap<String, Object>> list_attention = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> list_manage = new ArrayList<HashMap<String, Object>>();
	private final ArrayList<HashMap<String, Object>> list_Rec = new ArrayList<HashMap<String, Object>>();

	private static MyAttentionFragment myAttentionFragment;

	int total_page;

	/**
	 * Set to true by setData when any stored row for this member has state "3". onStart clears it,
	 * runs setData and copies the result into BaseApplication.red_my_attantion. The handlers also
	 * call setData and can raise it again, but only the next onStart publishes the value.
	 */
	public static boolean redtotal = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.myattentionfragment, container, false);

		ViewUtils.inject(this, view);
		init();
		setAdapter();
		return view;

	}

	/**
	 * initpage sets every tag back to "0", so the replies to the requests fired here replace their
	 * lists rather than append. Both branches below update the shared flag and the badge, so a
	 * cleared state is published as well as a set one.
	 */
	@Override
	public void onStart() {
		super.onStart();
		redtotal = false;
		initpage();
		getMyManageAttentionData();

		// The request above only returns through a handler, so redtotal is read from the local
		// table here before it is checked.
		setData();
		if (redtotal) {

			BaseApplication.red_my_attantion = true;
			NewVsunFragment.setMicrocircleRedVisibility();
		} else {
			BaseApplication.red_my_attantion = false;
			NewVsunFragment.setMicrocircleRedVisibility();
		}
	}

	/**
	 * Puts all three lists back into first-page mode. count_per_page_Rec becomes 10 here, so after
	 * the first onStart the recommended request asks for 10 rows per page instead of the initial
	 * 4.
	 */
	public void initpage() {
		tag_attention = "0";
		page_attention = 0;
		total_page_attention = 0;
		count_per_page_attention = 10;

		tag = "0";
		page = 0;
		total_page = 0;
		count_per_page = 10;

		tag_Rec = "0";
		page_Rec = 0;
		total_page_Rec = 0;
		count_per_page_Rec = 10;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Each adapter wraps the list field it shows. Later replies change these lists in place and
	 * notify the adapter; no new adapter is ever created.
	 */
	private void setAdapter() {
		myAttentionAdapter = new MyAttentionAdapter(getActivity(),
				list_attention);
		attention_list.setAdapter(myAttentionAdapter);

		myNoneAdapter = new MyAttentionNoneAdapter(getActivity(), list_Rec);
		none_att_list.setAdapter(myNoneAdapter);

		myAttentionManageAdapter = new MyAttentionManageAdapter(getActivity(),
				list_manage);
		manage_circle_list.setAdapter(myAttentionManageAdapter);

		
	}

	/**
	 * Pull-to-refresh and load-more start disabled on every list, and the reply handlers turn
	 * load-more on only when another page exists. The followed list gets its own AttentionRefresh
	 * listener so its paging stays apart from the managed list, which pages through this
	 * fragment's onLoadMore.
	 */
	private void init() {

		manage_circle_list.setPullLoadEnable(false);
		manage_circle_list.setPullRefreshEnable(false);
		manage_circle_list.setXListViewListener(this);

		AttentionRefresh attentionRefresh = new AttentionRefresh();
		attention_list.setXListViewListener(attentionRefresh);
		attention_list.setPullLoadEnable(false);
		attention_list.setPullRefreshEnable(false);

		none_att_list.setXListViewListener(null);
		none_att_list.setPullLoadEnable(false);
		none_att_list.setPullRefreshEnable(false);
		setOnItemClickListener();
	}

	/**
	 * All three handlers pass SpeechActivity the same four keys under the extra "data", taken from
	 * group_name, vsun_group_id, group_jid and head_portrait. setData fills those keys for local
	 * rows, so local and server rows open the same way.
	 */
	private void setOnItemClickListener() {
		manage_circle_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position is shifted down by one before indexing, so list position 1
						// maps to list_manage index 0.
						HashMap<String, Object> hasmap = list_manage
								.get(position - 1);
						Intent intent = new Intent(getActivity(),
								SpeechActivity.class);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("groupName", hasmap.get("group_name")
								.toString());
						map.put("group_id", hasmap.get("vsun_group_id")
								.toString());
						map.put("room_name", hasmap.get("group_jid").toString());
						map.put("groupAvatarUrl", hasmap.get("head_portrait")
								.toString());
						intent.putExtra("data", map);
						// A row with "id" came from setData. Its stored message row is rebuilt
						// from the map and written back. db was assigned by setData, which onStart
						// always calls.
						try {
							if (hasmap.containsKey("id")) {

								GroupMassegeEntity entity = new GroupMassegeEntity();
								entity.setId(Integer.parseInt(hasmap.get("id")
										.toString()));// id
								entity.setVoice_read(hasmap.get("voice_read")
										.toString());// voice_read
								entity.setVoice(hasmap.get("voice").toString());// voice
								entity.setMsg_type(hasmap.get("msg_type")
										.toString());// msg_type
								entity.setState("1");// state
								entity.setVoice_time(hasmap.get("voice_time")
										.toString());// voice_time
								entity.setSender_name(hasmap.get("sender_name")
										.toString());// sender_name
								entity.setPic(hasmap.get("pic").toString());// pic
								entity.setMember_id(hasmap.get("member_id")
										.toString());// member_id
								entity.setMessage(hasmap.get("message")
										.toString());// message
								entity.setGroupId(hasmap.get("groupId")
										.toString());// groupId
								entity.setTitle(hasmap.get("title").toString());
								entity.setSender_id(hasmap.get("sender_id")
										.toString());// sender_id
								entity.setRoom_name(hasmap.get("room_name")
										.toString());// room_name
								entity.setRef_state(hasmap.get("ref_state")
										.toString());// ref_state
								entity.setMsg_id(hasmap.get("msg_id")
										.toString());// msg_id
								entity.setRoom_id(hasmap.get("room_id")
										.toString());// room_id
								entity.setAccount(hasmap.get("account")
										.toString());// account
								entity.setAdd_time(hasmap.get("add_time")
										.toString());// add_time
								entity.setStandby1(hasmap.get("standby1")
										.toString());// standby1
								entity.setSender_head(hasmap.get("sender_head")
										.toString());// sender_head
								entity.setStandby2(hasmap.get("standby2")
										.toString());// standby2
								entity.setStandby3(hasmap.get("standby3")
										.toString());// standby3
								// Passing the column name "state" makes this update write only
								// that column, for the row matching the entity's id. The map's own
								// "state" value is left as it was.
								db.update(entity, "state");
								myAttentionManageAdapter.notifyDataSetChanged();
							}
						} catch (DbException e) {
							e.printStackTrace();
						}

						// The activity starts whether or not the database write succeeded, since
						// any DbException is caught and only printed above.
						startActivity(intent);

					}
				});
		attention_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						HashMap<String, Object> hasmap = list_attention
								.get(position - 1);
						Intent intent = new Intent(getActivity(),
								SpeechActivity.class);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("groupName", hasmap.get("group_name")
								.toString());
						map.put("group_id", hasmap.get("vsun_group_id")
								.toString());
						map.put("room_name", hasmap.get("group_jid").toString());
						map.put("groupAvatarUrl", hasmap.get("head_portrait")
								.toString());
						intent.putExtra("data", map);
						try {
							// Same write-back as for the managed list, refreshing
							// myAttentionAdapter instead.
							if (hasmap.containsKey("id")) {

								GroupMassegeEntity entity = new GroupMassegeEntity();
								entity.setId(Integer.parseInt(hasmap.get("id")
										.toString()));// id
								entity.setVoice_read(hasmap.get("voice_read")
										.toString());// voice_read
								entity.setVoice(hasmap.get("voice").toString());// voice
								entity.setMsg_type(hasmap.get("msg_type")
										.toString());// msg_type
								entity.setState("1");// state
								entity.setVoice_time(hasmap.get("voice_time")
										.toString());// voice_time
								entity.setSender_name(hasmap.get("sender_name")
										.toString());// sender_name
								entity.setPic(hasmap.get("pic").toString());// pic
								entity.setMember_id(hasmap.get("member_id")
										.toString());// member_id
								entity.setMessage(hasmap.get("message")
										.toString());// message
								entity.setGroupId(hasmap.get("groupId")
										.toString());// groupId
								entity.setTitle(hasmap.get("title").toString());
								entity.setSender_id(hasmap.get("sender_id")
										.toString());// sender_id
								entity.setRoom_name(hasmap.get("room_name")
										.toString());// room_name
								entity.setRef_state(hasmap.get("ref_state")
										.toString());// ref_state
								entity.setMsg_id(hasmap.get("msg_id")
										.toString());// msg_id
								entity.setRoom_id(hasmap.get("room_id")
										.toString());// room_id
								entity.setAccount(hasmap.get("account")
										.toString());// account
								entity.setAdd_time(hasmap.get("add_time")
										.toString());// add_time
								entity.setStandby1(hasmap.get("standby1")
										.toString());// standby1
								entity.setSender_head(hasmap.get("sender_head")
										.toString());// sender_head
								entity.setStandby2(hasmap.get("standby2")
										.toString());// standby2
								entity.setStandby3(hasmap.get("standby3")
										.toString());// standby3
								db.update(entity, "state");
								myAttentionAdapter.notifyDataSetChanged();
							}
						} catch (DbException e) {
							e.printStackTrace();
						}

						startActivity(intent);
					}
				});

		none_att_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Recommended rows are never written back; a tap only opens
						// SpeechActivity.
						HashMap<String, Object> hasmap = list_Rec
								.get(position - 1);
						Intent intent = new Intent(getActivity(),
								SpeechActivity.class);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("groupName", hasmap.get("group_name")
								.toString());
						map.put("group_id", hasmap.get("vsun_group_id")
								.toString());
						map.put("room_name", hasmap.get("group_jid").toString());
						map.put("groupAvatarUrl", hasmap.get("head_portrait")
								.toString());
						intent.putExtra("data", map);
						startActivity(intent);
					}
				});

	}

	/**
	 * Load-more listener for the followed list only. It advances page_attention and switches to
	 * append mode, and myhandler undoes the page step if the request fails with 2003.
	 * Pull-to-refresh is disabled, so onRefresh does nothing.
	 */
	class AttentionRefresh implements XListView1.IXListViewListener {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			page_attention++;
			tag_attention = "1";
			getMyAttentionData();
		}

	}

	/**
	 * Result of the managed-circle request (flag "3"). 2002 is a reply and 2003 a failure. Either
	 * way a first-page load chains the followed-circle request next, so the two lists load in that
	 * order.
	 */
	Handler mymanagehandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				manage_circle_list.stopLoadMore();
				manage_circle_list.stopRefresh();
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String stateStr = DataUtils.getString(hashMap, "state");
				if (stateStr.equals("10001")) {
					// The local table is read again just before matching, so data includes
					// messages stored since onStart.
					setData();
					manage_circle_list.setVisibility(View.VISIBLE);
					rel_m_none.setVisibility(View.GONE);
					total_page = Integer.parseInt(DataUtils.getString(hashMap,
							"total_page"));
					manage_conut = DataUtils.getString(hashMap, "count");
					tv_manage_num.setText("(" + manage_conut + ")");
					// Pages are zero-based. With total_page 3, page 1 gives 2 > 1 and load-more
					// stays on; page 2 gives 2 > 2 and load-more turns off.
					if (total_page - 1 > page) {
						manage_circle_list.setPullLoadEnable(true);
					} else {
						manage_circle_list.setPullLoadEnable(false);
					}
					try {
						ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) hashMap
								.get("list");

						// Pairs every local row with each server row of the same group_jid: the
						// local row goes to templistMan and the server row to templistdbMan. Both
						// lists are cleared first so earlier pages leave nothing behind.
						templistMan.clear();
						templistdbMan.clear();
						for (int i = 0; i < data.size(); i++) {
							HashMap<String, Object> map = data.get(i);
							String jid = map.get("group_jid").toString();
							for (int j = 0; j < dataList.size(); j++) {
								HashMap<String, Object> mapa = dataList.get(j);
								String jida = mapa.get("group_jid").toString();
								if (jid.equals(jida)) {
									templistMan.add(map);
									templistdbMan.add(mapa);
								}
							}
						}
						// 去除网络数据中已有本地数据的圈子（不重复本地数据）
						dataList.removeAll(templistdbMan);
						if (tag.equals("0")) {
							list_manage.clear();
						}
						if (dataList.size() == 0) {
							if (ChairMainFragmentActivity.flag_currentItem == 2) {
							}
						}

						// 去除完全相同的数据(网络数据跟本地数据完全相同的数据)
						list_manage.removeAll(templistMan);
						// 动态添加数据
						list_manage.addAll(templistMan);
						list_manage.addAll(dataList);
						// ListSort sorts in place and returns its argument, so list_manage stays
						// the object that myAttentionManageAdapter was built with.
						list_manage = ListSort(list_manage);
						myAttentionManageAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (stateStr.equals("-10001")) {
				} else if (stateStr.equals("-10002")) {
					FDToastUtil.show(getActivity(), R.string.relogin);
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else if (stateStr.equals("-10003")) {
					// Shows rel_m_none in place of the managed list.
					manage_circle_list.setVisibility(View.GONE);
					rel_m_none.setVisibility(View.VISIBLE);
				} else if (stateStr.equals("-10004")) {
					if (ChairMainFragmentActivity.flag_currentItem == 2) {
					}
				}
				// Runs for every reply state of a first-page load, so the followed list is
				// requested even when the managed list failed or came back empty.
				if (tag.equals("0")) {
					getMyAttentionData();
				}
				break;
			case 2003:
				if (tag.equals("0")) {
					getMyAttentionData();
				}
				FDToastUtil.show(getActivity(), "加载失败");
				manage_circle_list.stopLoadMore();
				manage_circle_list.stopRefresh();
				// Undoes the page++ from onLoadMore, so the next load-more asks for the same page
				// again.
				if (tag.equals("1")) page--;
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles the recommended-circle reply, which is requested only when the followed list answers
	 * "-10003". There is no 2003 case, so a failed request leaves the screen unchanged. Rows are
	 * appended unsorted and without local matching.
	 */
	Handler Rechandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String stateStr = DataUtils.getString(hashMap, "state");
				if (stateStr.equals("10001")) {
					total_page_Rec = Integer.parseInt(DataUtils.getString(
							hashMap, "total_page"));
					try {
						ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) hashMap
								.get("list");
						if (tag_Rec.equals("0")) {
							list_Rec.clear();
						}
						if (dataList.size() == 0) {
							if (ChairMainFragmentActivity.flag_currentItem == 2) {
							}
						}
						list_Rec.addAll(dataList);
						myNoneAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (stateStr.equals("-10001")) {

				} else if (stateStr.equals("-10002")) {
					FDToastUtil.show(getActivity(), R.string.relogin);
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else if (stateStr.equals("-10003")) {
					// Toggles the followed-list views, the same pair of views that myhandler
					// toggles for its own "-10003".
					attention_list.setVisibility(View.GONE);
					rel_my_att.setVisibility(View.VISIBLE);
				} else if (stateStr.equals("-10004")) {
					if (ChairMainFragmentActivity.flag_currentItem == 2) {
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles the followed-circle reply (flag "4"), which is chained from mymanagehandler. It uses
	 * the same match, merge and sort steps as the managed handler, with two differences: matched
	 * local rows take the server's head_portrait, and a "-10003" reply starts the
	 * recommended-circle request.
	 */
	Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				attention_list.stopLoadMore();
				attention_list.stopRefresh();
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String stateStr = DataUtils.getString(hashMap, "state");
				if (stateStr.equals("10001")) {
					setData();
					total_page_attention = Integer.parseInt(DataUtils
							.getString(hashMap, "total_page"));
					my_conut = DataUtils.getString(hashMap, "count");
					attention_list.setVisibility(View.VISIBLE);
					rel_my_att.setVisibility(View.GONE);
					tv_attention_num.setText("(" + my_conut + ")");
					if (total_page_attention - 1 > page_attention) {
						attention_list.setPullLoadEnable(true);
					} else {
						attention_list.setPullLoadEnable(false);
					}
					try {
						ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) hashMap
								.get("list");

						templistMy.clear();
						templistdbMy.clear();
						for (int i = 0; i < data.size(); i++) {
							HashMap<String, Object> map = data.get(i);
							String jid = map.get("group_jid").toString();
							for (int j = 0; j < dataList.size(); j++) {
								HashMap<String, Object> mapa = dataList.get(j);
								String jida = mapa.get("group_jid").toString();
								if (jid.equals(jida)) {
									// The local row's head_portrait was copied from standby3. Here
									// it is overwritten with the server value, which also changes
									// the map held in data.
									map.put("head_portrait", mapa.get(
											"head_portrait").toString());
									templistMy.add(map);
									templistdbMy.add(mapa);
								}
							}
						}
						// 去除网络数据中已有本地数据的圈子（不重复本地数据）
						dataList.removeAll(templistdbMy);
						if (tag_attention.equals("0")) {
							list_attention.clear();
						}
						if (dataList.size() == 0) {
							if (ChairMainFragmentActivity.flag_currentItem == 2) {
							}
						}

						// 去除完全相同的数据(网络数据跟本地数据完全相同的数据)
						list_attention.removeAll(templistMy);
						// 动态添加数据
						list_attention.addAll(templistMy);
						list_attention.addAll(dataList);
						// removeAll above compares maps by content, so copies of these local rows
						// from an earlier page are dropped before being added again and each
						// appears once. ListSort then reorders the same list object that the
						// adapter holds.
						list_attention = ListSort(list_attention);
						myAttentionAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (stateStr.equals("-10001")) {
				} else if (stateStr.equals("-10002")) {
					FDToastUtil.show(getActivity(), R.string.relogin);
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else if (stateStr.equals("-10003")) {
					attention_list.setVisibility(View.GONE);
					rel_my_att.setVisibility(View.VISIBLE);
					// Only call site of getRecommendData: recommendations are fetched only when
					// the followed-circle request reports "-10003".
					getRecommendData();
				} else if (stateStr.equals("-10004")) {
					if (ChairMainFragmentActivity.flag_currentItem == 2) {
					}
				}
				break;
			case 2003:
				FDToastUtil.show(getActivity(), "加载失败");
				attention_list.stopLoadMore();
				attention_list.stopRefresh();
				// Rolls back the page_attention++ from AttentionRefresh.onLoadMore, so the same
				// page is retried.
				if (tag_attention.equals("1")) page_attention--;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Pull-to-refresh is disabled on the managed list in init, so this stays empty.
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * Load-more for the managed list. It switches to append mode and requests the next page;
	 * mymanagehandler decrements page again if the request fails with 2003.
	 */
	@Override
	public void onLoadMore() {
		page++;
		tag = "1";
		getMyManageAttentionData();
	}

	/**
	 * Keys and values pair by index, so both arrays must keep the same length and order. Flag "3"
	 * selects managed circles, and the reply goes to mymanagehandler.
	 */
	private void getMyManageAttentionData() {

		String[] keys = { "client_key", "device_id", "token", "user_id",
				"flag", "page", "count_per_page", };
		String[] velues = { "YOUR_CLIENT_KEY", BaseApplication.device_id,
				BaseApplication.tokens, BaseApplication.member_id, "3",
				page + "", count_per_page + "", };
		NetManagement.getNetManagement(getActivity()).getJson(mymanagehandler,
				keys, velues, Interfaces.getVsunGroupListByFlag, "");
	}

	@OnClick({R.id.tv_host, R.id.tv_create })
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_host:
			ChairMainFragmentActivity.ChairMain.hotCircle();

			break;

		case R.id.tv_create:

			Intent intent = new Intent(getActivity(), CreateCircleActivity.class);
			startActivity(intent);
			break;

		}
	}

	/**
	 * db and list are filled by setData; the click handlers rely on db having been set there.
	 */
	private DbUtils db;
	private DbModel dbModel;
	List<DbModel> list = null;
	/**
	 * Columns read from the local message table. Every key that setData reads from the DbModel map
	 * must appear here, or its get(...).toString() call fails.
	 */
	String[] columnExpressions = { "id", "voice_read", "voice_time",
			"sender_name", "member_id", "groupId", "room_name", "ref_state",
			"room_id", "msg_type", "msg_id", "add_time", "message", "state",
			"title", "pic", "voice", "account", "sender_id", "standby2",
			"standby3", "standby1", "sender_head" };
	/**
	 * data holds one map per stored room, built by setData. templistMan and templistMy collect the
	 * local rows matched by group_jid, and templistdbMan and templistdbMy collect the server rows
	 * those local rows replace.
	 */
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> templistdbMan = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> templistdbMy = new ArrayList<HashMap<String, Object>>();

	ArrayList<HashMap<String, Object>> templistMan = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> templistMy = new ArrayList<HashMap<String, Object>>();
	String content = "";

	/**
	 * Same request shape as the others, but without a flag and against
	 * Interfaces.recommendGroupList. This class never advances page_Rec, so the request always
	 * asks for page 0.
	 */
	private void getRecommendData() {
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"page", "count_per_page", };
		String[] velues = { "YOUR_CLIENT_KEY", BaseApplication.device_id,
				BaseApplication.tokens, BaseApplication.member_id,
				page_Rec + "", count_per_page_Rec + "", };
		NetManagement.getNetManagement(getActivity()).getJson(Rechandler,
				keys, velues, Interfaces.recommendGroupList, "");
	}

	/**
	 * Flag "4" selects followed circles, and the reply goes to myhandler.
	 */
	private void getMyAttentionData() {
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"flag", "page", "count_per_page", };
		String[] velues = { "YOUR_CLIENT_KEY", BaseApplication.device_id,
				BaseApplication.tokens, BaseApplication.member_id, "4",
				page_attention + "", count_per_page_attention + "", };
		NetManagement.getNetManagement(getActivity()).getJson(myhandler, keys,
				velues, Interfaces.getVsunGroupListByFlag, "");
	}

	/**
	 * Bubble sort toward the front, newest add_time first. Example with add_time [5, 9, 7]: in the
	 * first pass, 7 stays behind 9 and then 9 swaps ahead of 5, giving [9, 5, 7]; in the second
	 * pass, 7 swaps ahead of 5, giving [9, 7, 5]. A non-numeric add_time makes parseLong throw out
	 * of this method.
	 */
	public ArrayList<HashMap<String, Object>> ListSort(
			ArrayList<HashMap<String, Object>> listmap) {// 按add_time从新到旧排序，没有add_time的排到后面
		for (int i = 0; i < listmap.size(); i++) {
			// flag records only swaps between two timed rows; a pass without such a swap ends the
			// sort.
			boolean flag = false;
			for (int j = listmap.size() - 1; j > i; j--) {// 冒泡排序
				HashMap<String, Object> topi = new HashMap<String, Object>();

				topi = listmap.get(j);
				// A row without add_time is never moved from position j itself; it drifts backward
				// only as timed rows pass it.
				if (topi.containsKey("add_time")) {
					long topTimei = Long.parseLong(topi.get("add_time")
							.toString());
					HashMap<String, Object> topj = new HashMap<String, Object>();
					topj = listmap.get(j - 1);
					if (topj.containsKey("add_time")) {
						String zhiDingj = topj.get("add_time").toString();
						long topTimej = Long.parseLong(zhiDingj);

						if (topTimei > topTimej) {// 比较大小，符合就交换
							HashMap<String, Object> tmap = topi;
							topi = topj;
							topj = tmap;
							listmap.set(j, topi);
							listmap.set(j - 1, topj);
							flag = true;
						}
					} else {
						// A timed row moves ahead of an untimed one here without setting flag, so
						// a pass containing only such moves still ends the sort.
						listmap.set(j - 1, topi);
						listmap.set(j, topj);
					}
				}
			}
			if (!flag) {// 再冒泡一次没有交换我们认为已经排序好了，跳出
				break;
			}

		}
		return listmap;
	}

	/**
	 * Rebuilds data from the local message table: one map per room, keyed like a server row so it
	 * can be matched by group_jid and opened in SpeechActivity. As a side effect it sets redtotal.
	 */
	void setData() {
		// 取出需要的数据
		try {
			// Both clears depend on list being non-null. On the first call list is still null and
			// data is still empty.
			if (list != null) {
				if (list.size() > 0) {
					list.clear();
				}
			}
			if (list != null) {
				if (data.size() > 0) {
					data.clear();
				}
			}
			// The query takes this member's stored messages that have a room_id, one row per
			// room_id, ordered by add_time descending.
			db = XutilsDB.getInstance(getActivity());
			// 查找该用户member_id下各群的消息，按群分组
			list = db
					.findDbModelAll(Selector
							.from(GroupMassegeEntity.class)
							.where("room_id", "!=", null)
							.and(WhereBuilder.b("member_id", "=",
									BaseApplication.member_id))
							.groupBy("room_id").select(columnExpressions)
							.orderBy("add_time", true));
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					dbModel = list.get(i);
					HashMap<String, String> dbModelMap = dbModel.getDataMap();
					String jid = dbModelMap.get("room_id").toString();

					String group_jid = "";
					// A room_id such as "room1@host" gives group_jid "room1". A room_id without
					// '@' gives an empty group_jid, which matches a server row only if that row's
					// group_jid is also empty.
					if (jid.contains("@")) {
						group_jid = jid.substring(0, jid.indexOf("@"));
					}
					String type = dbModelMap.get("msg_type").toString();
					hashMap.put("group_jid", group_jid);
					hashMap.put("msg_type", type);// msg_type
					// msg_type "1" shows the message text, "2" and "3" show fixed labels, and any
					// other type gets no group_introduction.
					if ("1".equals(type)) {
						hashMap.put("group_introduction",
								dbModelMap.get("message").toString());
					} else if ("2".equals(type)) {
						hashMap.put("group_introduction", "[图片]");
					} else if ("3".equals(type)) {
						hashMap.put("group_introduction", "[语音]");
					}
					hashMap.put("id", dbModelMap.get("id").toString());// id
					hashMap.put("sender_id", dbModelMap.get("sender_id")
							.toString());// sender_id
					hashMap.put("message", dbModelMap.get("message").toString());// message
					hashMap.put("room_id", dbModelMap.get("room_id").toString());// room_id
					hashMap.put("voice_read", dbModelMap.get("voice_read")
							.toString());// voice_read
					hashMap.put("member_id", dbModelMap.get("member_id")
							.toString());// member_id
					hashMap.put("room_name", dbModelMap.get("room_name")
							.toString());// room_name
					hashMap.put("ref_state", dbModelMap.get("ref_state")
							.toString());// ref_state
					hashMap.put("msg_id", dbModelMap.get("msg_id").toString());// msg_id
					String state = dbModelMap.get("state").toString();
					// Any single stored row with state "3" is enough to turn redtotal on.
					if ("3".equals(state)) {
						redtotal = true;
					}
					hashMap.put("state", state);// state
					hashMap.put("title", dbModelMap.get("title").toString());// title
					hashMap.put("pic", dbModelMap.get("pic").toString());// pic
					hashMap.put("voice", dbModelMap.get("voice").toString());// voice
					hashMap.put("voice_time", dbModelMap.get("voice_time")
							.toString());// voice_time
					hashMap.put("phone", dbModelMap.get("account").toString());
					hashMap.put("account", dbModelMap.get("account").toString());
					// The standby columns supply the avatar (standby3) and group name (standby1),
					// and groupId supplies vsun_group_id, so local rows carry the same keys that
					// the click handlers read from server rows.
					hashMap.put("head_portrait", dbModelMap.get("standby3")
							.toString());
					hashMap.put("group_name", dbModelMap.get("standby1")
							.toString());
					hashMap.put("standby1", dbModelMap.get("standby1")
							.toString());
					hashMap.put("standby2", dbModelMap.get("standby2")
							.toString());
					hashMap.put("standby3", dbModelMap.get("standby3")
							.toString());
					hashMap.put("account", dbModelMap.get("account").toString());
					hashMap.put("add_time", dbModelMap.get("add_time")
							.toString());// add_time
					hashMap.put("sender_head", dbModelMap.get("sender_head")
							.toString());// sender_head
					hashMap.put("sender_name", dbModelMap.get("sender_name")
							.toString());// sender_name
					hashMap.put("vsun_group_id", dbModelMap.get("groupId")
							.toString());
					hashMap.put("groupId", dbModelMap.get("groupId")
							.toString());
					data.add(hashMap);
				}

			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}

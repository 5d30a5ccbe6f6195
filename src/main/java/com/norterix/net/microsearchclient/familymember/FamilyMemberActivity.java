/*
 * Lists the user's family members, reloading them from the server on every resume into a list that
 * backs the adapter. Each row has a swipe menu with a single delete item. A successful delete
 * reply removes that row locally. Tapping a row opens the details screen with the row's fields as
 * extras, and the add button opens AddFamilyMemberActivity. Both requests go through
 * NetManagement.getJson with parallel key and value arrays and reply through a Handler. A "-10002"
 * state sends the user to login and closes this screen.
 */
package com.norterix.net.microsearchclient.familymember;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.FamilyMemberAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 家人成员界面
 */
public class FamilyMemberActivity extends BActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageView btn_add_family_member; // 添加成员按钮

	private String token, user_id, device_id;

	FDImageLoader fdImageLoader;

	int index;

	private SwipeMenuListView xlv_family_member_list;

	private FamilyMemberAdapter adapter;

	/**
	 * There is one list instance for the adapter's lifetime, filled and emptied in place. The load
	 * handler, the delete handler, the menu click and the row click all index into it.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	private String family_member_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_member_list);

		initView(); // 初始化控件

		init();

	}

	/**
	 * Converts dp to pixels for the current density. For example, 90 dp at density 2.0 gives 180
	 * px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void init() {
		// Builds the same menu for every row: one red delete item, 90 dp wide, at menu index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// delete item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				// set width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);

				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};

		xlv_family_member_list.setMenuCreator(creator);
		// 对左滑菜单项监听
		xlv_family_member_list
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The id is read from the row at the tapped position before the switch.
						// family_member_id is then sent with the delete request.
						family_member_id = DataUtils.getString(
								list.get(position), "family_member_id");
						switch (index) {
						// Index 0 is the only menu item the creator adds.
						case 0:
							deleteFamilyMember(family_member_id, position);
							break;
						}
					}
				});

		// 对左滑进行监听
		xlv_family_member_list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});

		xlv_family_member_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning false leaves the long press unconsumed, so it has no effect of
						// its own.
						return false;
					}
				});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The image loader is configured here, before the adapter is created.
		fdImageLoader = FDImageLoader.getInstance(FamilyMemberActivity.this);
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setBitmapShow(true);

		adapter = new FamilyMemberAdapter(FamilyMemberActivity.this, list);

		xlv_family_member_list = (SwipeMenuListView) findViewById(R.id.xlv_family_member_list);
		xlv_family_member_list.setOnItemClickListener(FamilyMemberActivity.this);
		xlv_family_member_list.setAdapter(adapter);

		btn_add_family_member = (ImageView) findViewById(R.id.btn_add_family_member);

		// 设置监听
		btn_add_family_member.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		BaseApplication application = (BaseApplication) getApplication();
		application.setPublicTitle(FamilyMemberActivity.this, getResources()
				.getString(R.string.family_member));
		// Reloading here also refreshes the list after returning from the add or details screens.
		getFamilyMemberData(); // 加载家人列表数据
	}

	/**
	 * 获取共同的参数
	 */
	private void getLoad() {
		// Credentials are read fresh before each request, so a token stored after a new login is
		// picked up.
		device_id = FDOtherUtil.getUUID(FamilyMemberActivity.this);
		token = FDSharedPreferencesUtil.get(FamilyMemberActivity.this,
				"CalreTo", "tokens");
		user_id = FDSharedPreferencesUtil.get(FamilyMemberActivity.this,
				"CalreTo", "member_ids");
	}

	/**
	 * 返回家人列表成员数据
	 */
	private void getFamilyMemberData() {

		// keys and values are matched by position. Adding a parameter needs an entry at the same
		// index in both arrays.
		String[] keys = { "client_key", "device_id", "token", "user_id" };
		getLoad();
		String[] values = { "CLIENT_KEY_PLACEHOLDER", device_id, token, user_id };
		NetManagement netManagement = NetManagement
				.getNetManagement(FamilyMemberActivity.this);
		netManagement.getJson(familyMemberHandler, keys, values,
				Interfaces.familyMemberList, null);

	}

	@SuppressLint("HandlerLeak")
	private final Handler familyMemberHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only messages with what 2002 are handled, and any other code is ignored.
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				String state = DataUtils.getString(map, "state").toString()
						.trim();
				// An empty state skips the block, leaving the list as it was.
				if (state != null && !"".equals(state)) {
					// The list is cleared before the result is checked. An error response
					// therefore leaves it empty, and the adapter is notified of that at once.
					list.clear();
					adapter.notifyDataSetChanged();
					if (state.contains("10001") && !state.contains("-10001")) {
						// On success the rows are read from the "msg" entry. If it is missing, the
						// list stays empty after the clear above.
						ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) map
								.get("msg");
						if (data_list != null) {
							list.addAll(data_list);
							adapter.notifyDataSetChanged();
						}
					} else if (state.equals("-10001")) {
					} else if (state.equals("-10002")) {
						FDToastUtil.show(FamilyMemberActivity.this,
								R.string.relogin);
						startActivity(new Intent(FamilyMemberActivity.this,
								LoginActivity.class));
						finish();
					} else if (state.equals("-10003")) {
						Log.d("ww", "系统错误，请稍后重试！");
					}
				}

				break;
			}
		};
	};

	/**
	 * 删除家人
	 * 
	 * @param family_member_id
	 */
	private void deleteFamilyMember(String family_member_id, int index) {

		String[] keys = { "client_key", "device_id", "token", "user_id",
				"family_member_id" };
		getLoad();
		String[] values = { "CLIENT_KEY_PLACEHOLDER", device_id, token, user_id,
				family_member_id };
		NetManagement netManagement = NetManagement
				.getNetManagement(FamilyMemberActivity.this);
		// Each delete gets its own handler holding the row position, so overlapping deletes each
		// keep their own index.
		netManagement.getJson(new DeleteMemberHandler(index), keys, values,
				Interfaces.deleteFamilyMember, null);

	}

	/**
	 * Handles the delete reply with the same state checks as the list load. Only success changes
	 * the list.
	 */
	@SuppressLint("HandlerLeak")
	class DeleteMemberHandler extends Handler {

		private final int index;

		public DeleteMemberHandler(int index) {
			super();
			this.index = index;
		}

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				String state = DataUtils.getString(map, "state").toString()
						.trim();
				if (state != null && !"".equals(state)) {
					if (state.contains("10001") && !state.contains("-10001")) {
						// Removes the row at the position captured when the menu was tapped. The
						// list is not reloaded afterwards.
						list.remove(index);
						adapter.notifyDataSetChanged();
					} else if (state.equals("-10001")) {
					} else if (state.equals("-10002")) {
						FDToastUtil.show(FamilyMemberActivity.this,
								R.string.relogin);
						startActivity(new Intent(FamilyMemberActivity.this,
								LoginActivity.class));
						finish();
					} else if (state.equals("-10003")) {
						Log.d("ww", "系统错误，请稍后重试！");
					}
				}

				break;
			}

		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Shows the image at imagePath on the add button when the request code is 1 or GETPIC_OK.
		if (requestCode == 1 || requestCode == GETPIC_OK) {
			fdImageLoader.displayImage(imagePath, btn_add_family_member);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_add_family_member: // 添加家人
			Intent intent = new Intent(FamilyMemberActivity.this,
					AddFamilyMemberActivity.class);
			// An empty family_member_id extra is passed when starting the add screen.
			intent.putExtra("family_member_id", "");
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Copies each field of the tapped row into an extra of the same name for the details
		// screen.
		Intent intent = new Intent(FamilyMemberActivity.this,
				FamilyMemberDetailsActivity.class);
		// Any exception while building the intent, such as a position outside the list, is printed
		// and the details screen is not opened.
		try {
			intent.putExtra("birthday",
					DataUtils.getString(list.get(position), "birthday"));
			intent.putExtra("sex",
					DataUtils.getString(list.get(position), "sex"));
			intent.putExtra("height",
					DataUtils.getString(list.get(position), "height"));
			intent.putExtra("weight",
					DataUtils.getString(list.get(position), "weight"));
			intent.putExtra("head_portrait",
					DataUtils.getString(list.get(position), "head_portrait"));
			intent.putExtra("edit_time",
					DataUtils.getString(list.get(position), "edit_time"));
			intent.putExtra("name",
					DataUtils.getString(list.get(position), "name"));
			intent.putExtra("link",
					DataUtils.getString(list.get(position), "link"));
			intent.putExtra("user_id",
					DataUtils.getString(list.get(position), "user_id"));
			intent.putExtra("appellation",
					DataUtils.getString(list.get(position), "appellation"));
			intent.putExtra("add_time",
					DataUtils.getString(list.get(position), "add_time"));
			intent.putExtra("family_member_id",
					DataUtils.getString(list.get(position), "family_member_id"));
			startActivity(intent); // 跳转到家人成员详情界面
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

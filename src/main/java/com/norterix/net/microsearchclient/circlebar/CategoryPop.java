/*
 * Popup window that shows category choices in a grid and reports the choice back to
 * EditCircleBarActivity. The list is shared with the caller by reference; if it is empty, the
 * popup asks the server for categories and fills the list in place when the reply reaches
 * mhandler1. Tapping an item marks only that item as checked, writes its name to the activity's
 * title and its id to cate_id, calls judeText, and closes the popup.
 */
package com.norterix.net.microsearchclient.circlebar;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryPop extends PopupWindow{

	GridView gView;
	CategoryAdapter adapter;
	List<Category> mList;
	EditCircleBarActivity mActivity;
	public CategoryPop(EditCircleBarActivity activity,List<Category> list) {
		super(activity);
		// The caller's list is kept as is, so check flags and fetched entries show up in the
		// caller's list as well.
		this.mList = list;
		this.mActivity = activity;
		initView(activity);
		
	}
	
	private void initView(Context context){
		View rootView = LayoutInflater.from(context).inflate(R.layout.pop_edit_circlebar, null);
		gView = (GridView)rootView.findViewById(R.id.gv);
		adapter = new CategoryAdapter(context, mList);
		gView.setAdapter(adapter);
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// After this loop, exactly one item is checked: the one at the tapped position.
				for(int i=0;i<mList.size();i++){
					if(i==position){
						mList.get(i).setIs_check(true);
					}else{
						mList.get(i).setIs_check(false);
					}
				}
				String name = mList.get(position).getCate_name();
				String cate_id = mList.get(position).getCate_id();
				// An empty name keeps the current title, but cate_id is still replaced.
				if(!TextUtils.isEmpty(name)){
					mActivity.tv_title.setText(name);
				}
				mActivity.cate_id = cate_id;
				adapter.notifyDataSetChanged();
				mActivity.judeText();
				dismiss();
			}
		});
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		// The server is asked only when no categories were passed in; a non-empty list is shown as
		// given.
		if(mList==null||mList.size()==0){
			getColumnList(context);
		}
	}
	

	Handler mhandler1 = new Handler() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(final Message msg) {
			

			switch (msg.what) {
			case 2002: {
				final HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;

				final String state = DataUtils.getString(hashMap, "state");
				// The list is cleared on every 2002 reply, before the state is checked, and it is
				// refilled and the grid refreshed only when the state is "10001".
				mList.clear();
				if (state.equals("10001")) {
					try {
						final ArrayList<HashMap<String, Object>> listData = (ArrayList<HashMap<String, Object>>) hashMap.get("list");

						if (listData != null)
						{
							for (int i = 0; i < listData.size(); i++) {
								final Category category = new Category();
								// Ids and names are trimmed of surrounding whitespace before they
								// are stored.
								category.setCate_id(DataUtils.getString(listData.get(i), "cate_id").toString().trim());
								category.setCate_name(DataUtils.getString(listData.get(i), "cate_name").toString().trim());
								mList.add(category);
							}
							adapter.notifyDataSetChanged();
						}
							
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			}

		};
	};

	private void getColumnList(Context context)
	{
		// Both arrays are empty, so the request carries no parameters; its reply is handled by
		// mhandler1 under what == 2002.
		String[] keys = new String[] {	};
		String[] velues = new String[] 	{	};

		NetManagement.getNetManagement(context).getJson(mhandler1, keys, velues, Interfaces.getCategory, null);
	}
	
	
}

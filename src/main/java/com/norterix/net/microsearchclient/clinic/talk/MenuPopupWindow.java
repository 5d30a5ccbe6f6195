/*
 * A popup menu with a fixed two-entry list: complaint first, clinic info second. The Context
 * constructor builds the entries, binds them to the ListView through a SimpleAdapter, and adds the
 * inflated layout as its child. A tap forwards only the row position to the registered
 * OnPopMenuItemClickListener, so callers must map positions to actions themselves.
 */
package com.norterix.net.microsearchclient.clinic.talk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuPopupWindow extends LinearLayout {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private View view;
	private ListView mListView;
	/**
	 * Backing rows for the adapter, each a one-key map under "title". It is filled once by
	 * initView.
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	public interface OnPopMenuItemClickListener {  
        public void onPopitemClick(int position);
    }
	/**
	 * Taps are ignored while this is null.
	 */
	private OnPopMenuItemClickListener mOnPopMenuItemClickListener;
	public MenuPopupWindow(Context context) {
		super(context);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		view = mLayoutInflater.inflate(R.layout.popup_window_clinic_menu, null);
		setVerticalScrollBarEnabled(false);
		initView();
		addView(view);
	}
	
	/**
	 * These constructors neither inflate nor fill the list, so the view stays empty.
	 */
	public MenuPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuPopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initView() {
		
		// The insertion order fixes the positions: 0 is the complaint entry and 1 is clinic info.
		// Reordering these lines changes what each position means to the listener.
		HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("title", "投诉");
        data.add(hashMap);
        HashMap<String, String> hashMap1 = new HashMap<String, String>();
        hashMap1.put("title", "诊所信息");
        data.add(hashMap1);
		
		mListView = (ListView) view.findViewById(R.id.lv_clinic);
		// Maps each row's "title" value into tv_item_menu of item_clinic_mune.
		SimpleAdapter mAdapter = new SimpleAdapter(mContext, data, R.layout.item_clinic_mune, new String[]{"title"}, new int[]{R.id.tv_item_menu});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			     if(mOnPopMenuItemClickListener!=null){
			    	 // Only the index is passed on, not the title or row id.
			    	 mOnPopMenuItemClickListener.onPopitemClick(position);
			     }
			}
		});
	} 
	
	/**
	 * Delegates unchanged to LinearLayout's measuring.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setOnPopMenuItemClickListener(OnPopMenuItemClickListener mOnPopMenuItemClickListener){
		this.mOnPopMenuItemClickListener = mOnPopMenuItemClickListener;
	}
	
}

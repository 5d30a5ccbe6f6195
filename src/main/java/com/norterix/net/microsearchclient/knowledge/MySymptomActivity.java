/*
 * Lists the symptoms held in the shared BaseApplication.fList and removes the entries marked for
 * deletion. The adapter receives that same list along with the delete bar and its two buttons, so
 * row selections and the removals made here act on one list. Each change is followed by
 * notifyDataSetChanged. Deleting keeps the grouping of text and image entries consistent, and the
 * screen closes once the list is empty. check_symptom opens PossibleActivity, which reads the same
 * list.
 */
package com.norterix.net.microsearchclient.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.MySymptomAdapter;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.util.List;

/**
 * 我的症状
 *
 */
@ContentView(R.layout.activity_my_symptom)
public class MySymptomActivity extends Activity {
	@ViewInject(R.id.mListView)
	private ListView mListView;
	@ViewInject(R.id.iv_del)
	private ImageView iv_del;
	private MySymptomAdapter adapter;
	private SymptomBean bean;
	private List<SymptomBean> list;
	List<SymptomBean> list2;
	List<SymptomBean> fList;
	String symptom_name;
	String type;
	String kb_symptom_id;
	private String body_parts_name;
	private String kb_body_parts_id;
	@ViewInject(R.id.cancel_iv)
	private ImageView cancel_iv;
	@ViewInject(R.id.delete_layout)
	RelativeLayout delete_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		adapter = new MySymptomAdapter(MySymptomActivity.this, BaseApplication.fList, delete_layout, cancel_iv, iv_del);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		Log.d("tt3", "t=>" + BaseApplication.fList.toString());
	}

	@OnClick({ R.id.iv_add, R.id.check_symptom, R.id.cancel_iv, R.id.iv_del })
	public void onclik(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			finish();
			break;
		case R.id.cancel_iv:

			canDel();
			break;
		case R.id.iv_del:
			delData();
			break;
		case R.id.check_symptom:
			Intent intent = new Intent(MySymptomActivity.this, PossibleActivity.class);
			startActivity(intent);
			break;

		}

	}

	/**
	 * Leaving delete mode clears every isdel_select flag so no row stays marked, then hides the
	 * delete bar.
	 */
	private void canDel() {
		for (int i = 0; i < BaseApplication.fList.size(); i++) {
			BaseApplication.fList.get(i).setIsdel_select(false);
		}
		delete_layout.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		Log.d("tt3", "t=>" + BaseApplication.fList.toString());
	}

	/**
	 * 删除数据
	 */
	private void delData() {
		// On an empty list nothing happens, not even hiding the delete bar.
		if (BaseApplication.fList.size() > 0) {

			/**
			 * 判断要删除的是不是图片
			 */
			if (BaseApplication.fList.size() > 1 && BaseApplication.fList.get(BaseApplication.fList.size() - 1).isdel_select
					&& BaseApplication.fList.get(BaseApplication.fList.size() - 1).getGroupId().equals("2")
					&& BaseApplication.fList.get(BaseApplication.fList.size() - 2).getGroupId().equals("1")) {
				// 要删除的是最后一条图片并且前面还有文字
				BaseApplication.fList.remove(BaseApplication.fList.size() - 1);
				// Both the selected last image and the text entry before it go. For example,
				// groups [1,2,1,2] with the last entry selected end as [1,2].
				BaseApplication.fList.remove(BaseApplication.fList.size() - 1);

			} else if (BaseApplication.fList.size() > 1 && BaseApplication.fList.get(BaseApplication.fList.size() - 1).isdel_select
					&& BaseApplication.fList.get(BaseApplication.fList.size() - 1).getGroupId().equals("2")
					&& BaseApplication.fList.get(BaseApplication.fList.size() - 2).getGroupId().equals("2")) {
				BaseApplication.fList.remove(BaseApplication.fList.size() - 1);
			} else {
				// 要删除的不是最后一条图片
				for (int i = BaseApplication.fList.size() - 1; i >= 0; i--) {
					// A position past the end counts as text and one before the start as image, so
					// the first and last entries fit the branches below. A single selected entry,
					// for example, gets next "1" and prev "2" and is removed by the third branch.
					String next = i + 1 < BaseApplication.fList.size() ? BaseApplication.fList.get(i + 1).getGroupId() : "1";
					String prev = i > 0 ? BaseApplication.fList.get(i - 1).getGroupId() : "2";
					// 要删除的是图片 下一条是图片 并且上一条是文字
					if (BaseApplication.fList.get(i).isdel_select
							&& next.equals("2")
							&& prev.equals("1")) {
						// Working from the end, removing at i leaves the entries still to be
						// visited where they were.
						BaseApplication.fList.remove(i);
					}
					// 要删除的是图片 下一条是文字 并且上一条是文字
					else if (BaseApplication.fList.get(i).isdel_select
							&& next.equals("1")
							&& prev.equals("1")) {
						// This removes the entry and the text entry before it, and i-- skips the
						// removed one. For example, in groups [1,2,1,2] with index 1 selected, i=1
						// sees next and prev both "1", so index 1 and then index 0 go, leaving
						// [1,2]. Because prev defaults to "2", this branch only runs with i at 1
						// or above.
						BaseApplication.fList.remove(i);
						BaseApplication.fList.remove(i - 1);
						i--;
					}
					// 要删除的是图片 下一条是文字 并且上一条是图片
					else if (BaseApplication.fList.get(i).isdel_select
							&& next.equals("1")
							&& prev.equals("2")) {
						BaseApplication.fList.remove(i);
					}
					// 要删除的是图片 下一条是图片 并且上一条是图片
					else if (BaseApplication.fList.get(i).isdel_select
							&& next.equals("2")
							&& prev.equals("2")) {
						BaseApplication.fList.remove(i);
					}
				}
			}
			adapter.notifyDataSetChanged();
			// When nothing is left to show, the screen returns to the previous one.
			if (BaseApplication.fList.size() == 0) {
				finish();
			}
			delete_layout.setVisibility(View.GONE);
		}
		Log.d("tt3", "t=>" + BaseApplication.fList.toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.mInstance.setPublicTitle(this, R.string.my_symptom);
	}
}

/*
 * Lets the user search one group's stored chat messages for a piece of text and open a hit in
 * LogDetailActivity. The group id arrives as the "group_jid" extra. The keyboard search action,
 * the Enter key and the search button all feed search(). search() queries the local xUtils
 * database for that group's rows that belong to the member id saved in shared preferences, and
 * shows them through LogListAdapter. messageList holds the latest result, and item clicks read
 * from it, so a click maps to the rows currently on screen.
 */
package com.norterix.net.calreto.operationcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.db.XutilsDB;
import com.norterix.net.microsearchclient.groupchat.entity.GroupMassegeEntity;
import com.norterix.net.microsearchclient.pharmacist.CommonUtils;
import com.norterix.net.microsearchclient.view.ClearEditText;

import java.util.List;

public class FindChatLogActivity extends Activity
{
	private Intent intent;
	private ImageView iv_back;
	private ClearEditText sv_content;
	private ImageButton but_search;
	private ListView mChatHistory;
	 private LogListAdapter mAdapter;
	 /**
	  * Result of the latest search; item clicks index into it, so it must stay the same list the
	  * adapter was built from.
	  */
	 private List<GroupMassegeEntity> messageList;
	 private DbUtils mDbUtils;
	 private String group_jid = "";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_chat_log);
		
		// initView runs before group_jid is read, which works because the listeners only read
		// group_jid later, when a search or click happens.
		initView();
		
		intent = this.getIntent();
		if(intent != null)
		{
			// Replaced by the extra, which is null when the caller did not supply one.
			group_jid = intent.getStringExtra("group_jid");
		}
		
		
		Log.i("test", "intent"+group_jid);
		
	}
	
	
	private void initView()
	{
		iv_back = (ImageView) findViewById(R.id.iv_back);
		sv_content = (ClearEditText) findViewById(R.id.sv_content);
		but_search = (ImageButton) findViewById(R.id.but_search);
		
		sv_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				boolean handled = false;
				// Reacts to the keyboard's search action or a hardware Enter key; returning true
				// consumes the event so the editor skips its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					// The text is trimmed here, so input of only spaces counts as empty and shows
					// the empty-content toast.
					String content = v.getText().toString().trim();
					if(!TextUtils.isEmpty(content))
					{
						search(content);
					}else
					{
						CommonUtils.showToast("内容不能为空");
					}
					handled = true;
				}
				return handled;
			}
		});
		
		iv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FindChatLogActivity.this.finish();
			}
		});
		but_search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unlike the keyboard path, the button checks and passes the text untrimmed, so
				// surrounding spaces become part of the LIKE pattern.
				if(!TextUtils.isEmpty(sv_content.getText().toString()))
				{
					search(sv_content.getText().toString());
				}else 
				{
					CommonUtils.showToast("搜索不能为空");
				}
			}
		});
		
		mChatHistory = (ListView) findViewById(R.id.lv_log);
		mChatHistory.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				// Passes the clicked row's message, sender id and add_time so LogDetailActivity
				// can find that exact row and open the page that contains it.
				Intent intent=new Intent(FindChatLogActivity.this, LogDetailActivity.class);
				intent.putExtra("group_jid", group_jid);
				intent.putExtra("message", messageList.get(position).getMessage());
				intent.putExtra("send_id", messageList.get(position).getSender_id());
				intent.putExtra("add_time", messageList.get(position).getAdd_time());
				startActivity(intent);
			}
			
		});
	}
	
	private void search(String content_str)
	{
		// Wraps the text for a substring LIKE match; for example "hi" becomes "%hi%" and matches
		// "oh hi there".
		String content = "%"+content_str+"%";
		try
		{
			mDbUtils = XutilsDB.getInstance(FindChatLogActivity.this);
			// Filters by the current group and by the member id stored under "member_ids" in the
			// "CalreTo" preferences, newest add_time first, because orderBy with true sorts
			// descending.
			messageList=mDbUtils.findAll(Selector.from(GroupMassegeEntity.class).where("room_name", "=", group_jid).and("member_id", "=", FDSharedPreferencesUtil.get(FindChatLogActivity.this, "CalreTo", "member_ids")).and("message", "like", content).orderBy("add_time", true));
			
			if(messageList!=null&&messageList.size()>0)
			{
				mAdapter = new LogListAdapter(FindChatLogActivity.this, messageList);
				mChatHistory.setAdapter(mAdapter);
			}else
			{
				// On no hits the previous results are cleared through the adapter so stale rows
				// don't stay visible; before the first successful search there is no adapter to
				// clear.
				if(mAdapter!=null)
				{
					mAdapter.removeAll();
				}
				CommonUtils.showToast("搜索无结果");
			}
		} catch (DbException e)
		{
			// A database error only logs the stack trace; the list keeps what it showed before.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
}

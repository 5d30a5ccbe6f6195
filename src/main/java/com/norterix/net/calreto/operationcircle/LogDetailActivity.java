/*
 * Shows a group's chat history in pages of 15 rows and opens on the page that holds the message
 * chosen in FindChatLogActivity. onCreate reads the group id and the chosen message's text, sender
 * id and add_time. loadData then counts the group's rows, finds the chosen row's 1-based position,
 * turns both into page numbers and loads that page. The back and forward buttons step
 * current_page, and gotoPage either clamps it to 1..total_page or queries only that page with
 * limit and offset. messageList holds the full list during setup and is then replaced by each
 * loaded page.
 */
package com.norterix.net.calreto.operationcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.List;

public class LogDetailActivity extends Activity
{
	private Intent intent;
	private ImageView iv_back;
	private TextView tv_title;
	private LinearLayout ll_page;
	private ListView lv_history;
	private ImageView iv_backpage;
	private TextView tv_curren_page;
	private TextView tv_total_page;
	private ImageView iv_forward;
	private int  pageSize = 15;
	/**
	 * Total rows for this group and member; stays 0 when the query finds none.
	 */
	private long message_number;
	/**
	 * 1-based position of the chosen message in the full list; stays 0 if no row matches.
	 */
	private long message_current;
	private int total_page;//总页数
	private int current_page;
	 private LogListAdapter mAdapter;
	 private DbUtils mDbUtils;
	 private List<GroupMassegeEntity> messageList;
	 private String group_jid;
	 private String message = "";
	 private String send_id = "";
	 private String add_time = "";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_detail);
		
		// The database handle must be set before loadData, which queries through it.
		mDbUtils = XutilsDB.getInstance(LogDetailActivity.this);
		intent = this.getIntent();
		if(intent != null)
		{
			group_jid = intent.getStringExtra("group_jid");
			message = intent.getStringExtra("message");
			send_id = intent.getStringExtra("send_id");
			add_time = intent.getStringExtra("add_time");
		}
		
		
		
		initView();
		loadData();
	}
	private void loadData()
	{
		 // searchEndId must run first, because it fills messageList, which searchCurrent then
		 // scans.
		 searchEndId();
		 searchCurrent();
			 // Both page numbers are derived from the counts found above.
			 setTotalPager(pageSize, message_number);
			 setCurrentPager(pageSize,message_current);
			 tv_total_page.setText(total_page+"");
			 tv_curren_page.setText(current_page+"");
			 Log.i("test",message_current+","+current_page+","+total_page+","+""+message_number);
			 gotoPage(current_page);
	}
	private void searchCurrent()
	{
		if(messageList!=null&&messageList.size()>0)
		{
			for(int i =0;i < messageList.size();i++)
			{
				 String message_item = messageList.get(i).getMessage();
				 String send_id_item = messageList.get(i).getSender_id();
				 String add_time_item = messageList.get(i).getAdd_time();
				 // A row matches only when its text, sender id and add_time all equal the passed
				 // values; the first match wins.
				 if(message.equals(message_item)&&send_id.equals(send_id_item)&&add_time.equals(add_time_item))
				 {
					 // Stored 1-based so it divides directly into a page number; for example index
					 // 15 gives 16, which is on page 2.
					 message_current = i+1;
					 return;
				 }
			}
		}
	}

private void searchEndId()
{
	try
	{
		// This list uses the same add_time order as the pages in gotoPage, so the position found
		// here matches the page that holds the message.
		messageList=mDbUtils.findAll(Selector.from(GroupMassegeEntity.class).where("room_name", "=", group_jid).and("member_id", "=", FDSharedPreferencesUtil.get(LogDetailActivity.this, "CalreTo", "member_ids")).orderBy("add_time", false));
		// On an empty result message_number keeps its previous value, 0 at startup, which gives
		// zero pages.
		if(messageList!=null&&messageList.size()>0)
			message_number = messageList.size();
	} catch (DbException e)
	{
		e.printStackTrace();
	}
}
	
	private void initView()
	{
		View view = findViewById(R.id.chat_log_title);
		iv_back = (ImageView) view.findViewById(R.id.iv_back_public_title);
		tv_title = (TextView) view.findViewById(R.id.tv_back_public_title);
		tv_title.setText("聊天记录");
		iv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LogDetailActivity.this.finish();
			}
		});
		ll_page = (LinearLayout) findViewById(R.id.ll_page);
		lv_history = (ListView) findViewById(R.id.lv_log_history);
		iv_backpage = (ImageView) ll_page.findViewById(R.id.iv_backpage);
		iv_forward = (ImageView) ll_page.findViewById(R.id.iv_forward);
		tv_curren_page = (TextView) ll_page.findViewById(R.id.tv_curren_page);
		tv_total_page = (TextView) ll_page.findViewById(R.id.tv_total_page);
		
		iv_backpage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Decrements first; gotoPage resets current_page to 1 if this drops below 1.
				current_page--;
				gotoPage(current_page);
			}
		});
		
		iv_forward.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				current_page++;
				gotoPage(current_page);
			}
		});
	}
	
	 private void setTotalPager(int pageSize,long message_number)
	    {    
		    // Rounds up: 31 rows at 15 per page gives 2.07, truncated to 2 and then raised to 3,
		    // while 30 rows gives exactly 2.0 and stays 2.
		    double pageD = (double) message_number / pageSize;
	        int pageI = (int)pageD;
	        pageI = pageD > pageI ? pageI+1 : pageI;
	        total_page=pageI;
		  
	    }
	    private void setCurrentPager(int pageSize,long _id)
	    {    
		    // Applies the same ceiling to a position: position 16 gives 1.07, so page 2; position
		    // 15 gives page 1; position 0 gives page 0.
		    double pageD = (double) _id / pageSize;
		    int pageI = (int)pageD;
		    pageI = pageD > pageI ? pageI+1 : pageI;
		    current_page = pageI;
		  
	    }
	    public void gotoPage(int page)
	    {
	    	     // Out-of-range pages only clamp current_page and show a toast, loading nothing,
	    	     // so the list keeps what it shows; a chosen message that was not found gives page
	    	     // 0 and lands here on the first call.
	    	     if(page<1)
	    	     {
	    	    	 current_page = 1;
	    	    	 CommonUtils.showToast("亲,已经是第一页了哦^-^");
	    	     }else if(page>total_page)
	    	     {
		    	     current_page = total_page;
	 	    		 CommonUtils.showToast("亲,已经是最后一页了哦^-^");
	    	     }else
	    	     {
	    	    	 // Callers pass current_page itself, so the number shown equals the page being
	    	    	 // loaded.
	    	    	 tv_curren_page.setText(current_page+"");
					try
					{
						// Page n skips (n - 1) * 15 rows and takes 15 in ascending add_time order;
						// for example page 3 returns rows 31 to 45.
						messageList=mDbUtils.findAll(Selector.from(GroupMassegeEntity.class).where("room_name", "=", group_jid).and("member_id", "=", FDSharedPreferencesUtil.get(LogDetailActivity.this, "CalreTo", "member_ids")).limit(pageSize).offset((page - 1) * pageSize).orderBy("add_time", false));
						if(messageList!=null)
						{
							mAdapter = new LogListAdapter(LogDetailActivity.this, messageList);
							lv_history.setAdapter(mAdapter);
						}
					} catch (DbException e)
					{
						e.printStackTrace();
					}
	    	     }
	    	
	    	 
	    }

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}

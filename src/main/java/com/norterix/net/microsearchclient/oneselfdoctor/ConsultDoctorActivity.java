/*
 * Shows the signed-in member's doctor conversations, one row per doctor, read from the local chat
 * table and bound to a list. setviews binds the adapter to arrayList and registers a receiver for
 * "consultdoctor_new_answer". setData re-queries the table and rebuilds arrayList in place. It
 * runs from onCreate, again from onStart, and whenever that broadcast arrives. Tapping a row opens
 * ChatWithDoctorActivity with that row's doctor data, the back control clears a red-dot flag
 * before leaving, and onDestroy unregisters the receiver.
 */
package com.norterix.net.microsearchclient.oneselfdoctor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ConsultDoctorAdapter;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.constant.User;
import com.norterix.net.microsearchclient.db.ChatDBUtil;
import com.norterix.net.microsearchclient.db.XutilsDB;
import com.norterix.net.microsearchclient.finddoctor.DoctorMainActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConsultDoctorActivity extends Activity {

	private ListView lv_consult_doctor;
	//接受广播
	private ConsultDoctorReceiver consultDoctorReceiver;
	
	/**
	 * Rows shown by the list, one map per doctor; the adapter holds this same object, so setData
	 * changes it in place and calls notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
	private ImageView img_return;
	
	ConsultDoctorAdapter referingAdapter;
	String numPage = "0" ;
	
	ArrayList<HashMap<String, Object>> docList = new ArrayList<HashMap<String, Object>>();
	private ImageView iv_find_docter;
	
	NetManagement netManagement;
	
	
	private DbUtils db;
	/**
	 * Result of the last query; it is null until the first query succeeds, and setData only clears
	 * arrayList once it is non-null.
	 */
	List<DbModel> list = null;
	
	private DbModel dbModel ;
	private User user;
	
	/**
	 * Columns read from each grouped row; "name" is later stored under the key "doc_name".
	 */
	String[] columnExpressions = { "doc_id","id","msg_type",
			     "add_time","message","pic","voice","account",
			     "sender_thumb","name"};
	
	ChatDBUtil chatDBUtils;
	private String member_id;
	
	
	
	/**
	 * setData runs here and again in onStart, so on first launch it runs twice and must drop the
	 * rows the first call added.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_doctor);
		setviews();
		setData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		setData();
	}
	
	/**
	 * Builds the list, registers the broadcast receiver and reads the member id; any failure is
	 * printed and the remaining steps are skipped.
	 */
	private void setviews() {
		try {
			img_return = (ImageView) findViewById(R.id.iv_back_public_title);
			
			iv_find_docter = (ImageView) findViewById(R.id.iv_find_docter);
			
			lv_consult_doctor = (ListView) findViewById(R.id.lv_consultDoctor);
			referingAdapter = new ConsultDoctorAdapter(ConsultDoctorActivity.this, arrayList);
			lv_consult_doctor.setAdapter(referingAdapter);
			
			
			//注册广播
			consultDoctorReceiver = new ConsultDoctorReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("consultdoctor_new_answer");
			registerReceiver(consultDoctorReceiver, filter);
			
			chatDBUtils = ChatDBUtil.getInstance(ConsultDoctorActivity.this);
			member_id = FDSharedPreferencesUtil.get(ConsultDoctorActivity.this, "CalreTo", "member_ids");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void doClick(View v){
		switch (v.getId()) {
		case R.id.iv_back_public_title://返回按钮
			// The flag is cleared before judgeAllRedMessage so the recomputed red-dot state
			// already sees this screen as read.
			BaseApplication.red_Msg_doctor_vsun = false;
			
			BaseApplication.judgeAllRedMessage();
			onBackPressed();
			break;
		
		case R.id.iv_find_docter://搜索医生
			Intent intent = new Intent(ConsultDoctorActivity.this,DoctorMainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// If registration never happened, unregisterReceiver throws, and the exception is caught
		// and printed here.
		try {
			super.onDestroy();
			
			// 注销接收广播
			unregisterReceiver(consultDoctorReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//获取数据库数据 setData
	private void setData() {
		
		try {
			// Trace: on the first call list is null and nothing is cleared; on the onStart call
			// list holds the earlier rows, so both list and arrayList are emptied before the new
			// query appends.
			if(list != null && list.size() > 0){
				list.clear();
			}
			if (list != null && arrayList.size() > 0) {
				arrayList.clear();
			}
			db = XutilsDB.getInstance(ConsultDoctorActivity.this);
			
				// Keeps rows with a doc_id that belong to BaseApplication.member_id, groups them
				// so each doc_id yields one row, and passes true to orderBy to request descending
				// add_time.
				list = db.findDbModelAll(Selector.from(User.class)
						.where("doc_id","!=", null)
						.and(WhereBuilder.b("member_id","=",BaseApplication.member_id))
						.groupBy("doc_id").select(columnExpressions)
						.orderBy("add_time",true)
						);
		} catch (DbException e) {
			e.printStackTrace();
		}
			// If the query threw, list keeps its earlier value (null or just cleared), so no rows
			// are added.
			if(list != null){
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					dbModel = list.get(i);
					HashMap<String, String> dbModelMap = dbModel.getDataMap();
					// Each column is copied as stored, so a null value in a selected column is
					// kept as null in the row map.
					hashMap.put("doc_id", dbModelMap.get("doc_id"));
					hashMap.put("id", dbModelMap.get("id"));
					
					hashMap.put("msg_type", dbModelMap.get("msg_type"));
					
					hashMap.put("add_time", dbModelMap.get("add_time"));
					
					hashMap.put("message", dbModelMap.get("message"));
					hashMap.put("pic", dbModelMap.get("pic"));
					
					hashMap.put("voice", dbModelMap.get("voice"));
					
					hashMap.put("account", dbModelMap.get("account"));
					
					
					hashMap.put("sender_thumb", dbModelMap.get("sender_thumb"));
					
					
					// The table column "name" becomes "doc_name" in the row map.
					hashMap.put("doc_name", dbModelMap.get("name"));
					
					arrayList.add(hashMap);
				}
		}
		referingAdapter.notifyDataSetChanged();
			
		// The listener is replaced on every setData call and reads arrayList at click time, so
		// positions match the rows currently shown.
		lv_consult_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					intent = new Intent(ConsultDoctorActivity.this,ChatWithDoctorActivity.class);
					// The chat screen receives a detail built from the whole row plus trimmed
					// doc_id, account and sender_thumb; a missing value makes toString throw,
					// which is caught.
					intent.putExtra("detail", AppDataUtil.loadDetail(arrayList.get(position)));
					intent.putExtra("doc_id", DataUtils.getString(arrayList.get(position),"doc_id").toString().trim());
					intent.putExtra("account", DataUtils.getString(arrayList.get(position), "account").toString().trim());
					intent.putExtra("avatarUrl", DataUtils.getString(arrayList.get(position), "sender_thumb").toString().trim());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//接收发送广播的类
	public class ConsultDoctorReceiver extends BroadcastReceiver {

		/**
		 * Any broadcast matching the filter triggers a full reload from the table.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Clears unconditionally, covering the case where list is still null and setData
				// would not clear arrayList itself.
				arrayList.clear();
				setData();
				referingAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}

/*
 * A disease keyword search screen: the user types a term, a POST request sends it to the search
 * endpoint, and the returned CloudBean rows are shown in a list. Tapping a row opens
 * PossibleDiseaseActivity with that row's knowledge-base id and disease name. The click handler
 * stores the trimmed input in msg, and searchKnowledgeDisease reads it from there. The request
 * shows the dialog, and the shared callBack dismisses it and refills xList, which is the same list
 * object the adapter displays.
 */
package com.norterix.net.microsearchclient.cloudmedicine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.SubCloudAdapter;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.knowledge.PossibleDiseaseActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索云端与知识库疾病列表接口
 */
@ContentView(R.layout.activity_search_cloud_disease)
public class SearchCloudDiseaseActivity extends Activity {
	/**
	 * Created once in init and reused for every search request.
	 */
	private HttpUtils httpUtils;
	/**
	 * Refreshed from the edit box on every click, including cancel, and read by
	 * searchKnowledgeDisease when it builds the request body.
	 */
	private String msg;
	@ViewInject(R.id.mListView)
	private ListView mListView;	
	@ViewInject(R.id.et_message)
	private EditText et_message;//搜索疾病关键字
	@ViewInject(R.id.btn_cancel)
	private Button btn_cancel;
	/**
	 * Hold the values from the last tapped row, normalized to "" when they are empty.
	 */
	public String disease_name;
	public String kb_knowledge_base_id;
	private SubCloudAdapter adapter;
	/**
	 * This instance is handed to the adapter, so results are loaded by clearing and refilling it
	 * in place; assigning a new list here would disconnect it from the adapter.
	 */
	private List<CloudBean> xList=new ArrayList<CloudBean>();
	private List<CloudBean> mList;
	/**
	 * Created by each search and dismissed by either callback path.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before init, because init uses the injected views.
		ViewUtils.inject(this);
		init();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Set in onResume rather than onCreate, so the title is reapplied each time the screen
		// returns to the front.
		BaseApplication.mInstance.setPublicTitle(this, "疾病搜索");
	}
	/**
	 * 初始化
	 */
	private void init() {
		httpUtils=new HttpUtils();
		
		et_message.setHint(R.string.hint_search_disease);
		et_message.addTextChangedListener(new TextWatcher() {     
        	 public void onTextChanged(CharSequence s, int start, int before, int count) {	 }
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  

             public void afterTextChanged(Editable s) {	         
            	 // The cancel button shows only when the trimmed text is non-empty; input of only
            	 // spaces hides it.
            	 if(!"".equals(s.toString().trim())){
            		 btn_cancel.setVisibility(View.VISIBLE);
            	 }else{
            		 btn_cancel.setVisibility(View.GONE);
            	 }
             }         
		});
		adapter = new SubCloudAdapter(this, xList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped row as selected, and the refresh redraws the highlight.
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
				disease_name = ((CloudBean) adapter.list.get(position)).getDisease_name();
				kb_knowledge_base_id = ((CloudBean) adapter.list.get(position)).getKb_knowledge_base_id();				
				// TextUtils.isEmpty covers both null and "", so the extras below never carry null.
				if(TextUtils.isEmpty(disease_name)){
					disease_name = "";
				}
				if(TextUtils.isEmpty(kb_knowledge_base_id)){
					kb_knowledge_base_id = "";
				}
				Intent intent=new Intent(SearchCloudDiseaseActivity.this, PossibleDiseaseActivity.class);
				// The disease name is passed under the "possible_symptom" key.
				intent.putExtra("know_id", kb_knowledge_base_id);
				intent.putExtra("possible_symptom", disease_name);
				startActivity(intent);
			}
		});
	}
	/* 
	 * 搜索疾病
	 */
	private void searchKnowledgeDisease() {
		// The progress dialog is shown before the request is sent, and the callback relies on this
		// field to dismiss it.
		dialog=FDDialogUtil.create(this, "", null,null, null, 1);
		RequestParams params=new RequestParams();
		// The body carries the client key and the trimmed msg taken from the last click.
		params.addBodyParameter("client_key", "YOUR_CLIENT_KEY");
		params.addBodyParameter("msg", msg);
		httpUtils.send(HttpRequest.HttpMethod.POST,Interfaces.searchKnowledgeDiseaseList,params, callBack);
		Log.d("yu", "-->"+msg);
	}
	/**
	 * A single callback instance is shared by every search request.
	 */
	RequestCallBack<String> callBack=new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> response) {
			dialog.dismiss();
			// The list is cleared before the state is checked, so any reply other than success
			// leaves it empty; each branch below then refreshes the adapter so the empty list is
			// displayed.
			xList.clear();
			String result = response.result;			
			try {
				JSONObject jsonObject = JSON.parseObject(result);
				Log.d("yu", "-->"+jsonObject.toJSONString());
				String state=jsonObject.getString("state");
				// The state string is compared against the codes in Constant; "-10003" is matched
				// literally and means no results for the keyword.
				if(state.equals(Constant.STATE_SUCCESS)){
					// The "list" member is parsed into CloudBean objects and appended to the
					// adapter's list.
					mList = JSON.parseArray(jsonObject.getString("list"),CloudBean.class);
					xList.addAll(mList);					
					adapter.notifyDataSetChanged();
				}else if (state.equals("-10003")) {
					FDToastUtil.show(SearchCloudDiseaseActivity.this, "没有数据，请换个关键词");
					adapter.notifyDataSetChanged();
				}else if(state.equals(Constant.STATE_PARAMS_ERROR)){
					LogUtils.d("参数不足");
					adapter.notifyDataSetChanged();
				}else if(state.equals(Constant.STATE_RELOGIN)){
					LogUtils.d("客户端验证不通过");
					adapter.notifyDataSetChanged();
				}else{
					FDToastUtil.show(SearchCloudDiseaseActivity.this, "搜索失败");
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(HttpException error, String message) {
			// Unlike onSuccess, this path does not clear xList, so the previous results stay on
			// screen.
			try {
				dialog.dismiss();
				FDToastUtil.show(SearchCloudDiseaseActivity.this, "没有网络，请稍后重试");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@OnClick({ R.id.et_message,R.id.btn_cancel,R.id.btn_search,R.id.btn_back })	
	public void onclick(View view) {
		msg=et_message.getText().toString().trim();
		switch (view.getId()) {
		// Tapping the edit box does not start a search; it only warns when the box is empty.
		case R.id.et_message://搜索
			if("".equals(msg)){
				Toast.makeText(this,getResources().getString(R.string.hint_input_content), Toast.LENGTH_SHORT).show();
			}			
			break;
		case R.id.btn_cancel:
			// Clears the box and msg together and closes the keyboard.
			btn_cancel.setVisibility(View.GONE);
			et_message.setText("");
			msg="";
			KeyBoardUtils.closeKeybord(et_message, this);
			break;
		case R.id.btn_search:
			if("".equals(msg)){
				Toast.makeText(this,getResources().getString(R.string.hint_input_content), Toast.LENGTH_SHORT).show();
			}else{//调用搜索疾病接口
				searchKnowledgeDisease();			
			}
			// Runs whether or not a search was sent, so the keyboard also closes after the
			// empty-input warning.
			KeyBoardUtils.closeKeybord(et_message, this);
			break;
		default:
			break;
		}
	}
}

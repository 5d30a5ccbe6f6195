/*
 * Runs a paged questionnaire for one symptom inside a dialog, then records that symptom in a
 * shared list. onCreate inflates the views and posts the request for page 0. Each successful
 * response fills in the question title, the page counter and the list of options, and caches the
 * options in the static BaseApplication.yList so that selections stay in place while the user
 * pages. The buttons move the zero-based page index back or forward and send the request again. On
 * the last page the dialog closes and addSymptomList merges the body part and the symptom into the
 * static BaseApplication.fList.
 */
package com.norterix.net.microsearchclient.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.SymptomDialogAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.knowledge.MySymptomActivity;
import com.norterix.net.microsearchclient.knowledge.QuestionBean;
import com.norterix.net.microsearchclient.knowledge.SymptomBean;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class SymptomDialog extends Dialog implements android.view.View.OnClickListener {


	private Activity context;

	private TextView tv_page;
	private TextView tv_question_name;
	private TextView tv_pass;

	private TextView change_page;
	private Button finish_submit;
	private String client_key;

	private HttpUtils httpUtils;
	private FDJsonUtil fdJsonUtil;
	/**
	 * Progress dialog created in init; both request callbacks dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Zero-based page index sent to the server; currentpage holds the one-based value used for the
	 * labels.
	 */
	private int page;
	private int currentpage;
	/**
	 * Kept as the string from the response and parsed with Integer.parseInt each time it is
	 * compared, so it must be numeric.
	 */
	private String total_page;
	private String question_name;
	private List<QuestionBean> qList;
	private String kb_question_id;
	private SymptomDialogAdapter adapter;
	private ListView mListView;
	private String pageStr;
	
	private String kb_symptom_id;	//疾病
	private String body_parts_name;	//部位名称
	private String kb_body_parts_id;//部位id
	private String symptom_name;	//疾病名
	private String fromBy;	//区分点击哪里的按钮
	
	/**
	 * Sets only the cancel behaviour; the context and ids used by init and the request are filled
	 * in only by the six-argument constructor.
	 */
	public SymptomDialog(Activity context, boolean cancel,DialogInterface.OnCancelListener cancelListener) {
		super(context, cancel, cancelListener);
	}

	public SymptomDialog(Activity context,String body_parts_name,String kb_body_parts_id,
			String kb_symptom_id,String symptom_name,String fromBy) {
		super(context, R.style.Dialog);
		this.context = context;
		this.kb_symptom_id = kb_symptom_id;
		this.body_parts_name = body_parts_name;
		this.kb_body_parts_id = kb_body_parts_id;
		this.symptom_name = symptom_name;
		this.fromBy = fromBy;
	}

	private void init() {

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_my_symptom, null);
		this.setContentView(view);

		tv_page = (TextView) view.findViewById(R.id.tv_page);
		tv_question_name = (TextView) view.findViewById(R.id.question_name);
		tv_pass = (TextView)view.findViewById(R.id.tv_pass);
		
		change_page = (TextView) view.findViewById(R.id.change_page);
		finish_submit = (Button) view.findViewById(R.id.finish_submit);
		mListView = (ListView) view.findViewById(R.id.mListView);
		
		
		tv_pass.setOnClickListener(this);
		change_page.setOnClickListener(this);
		finish_submit.setOnClickListener(this);

		// The dialog window is sized from the screen metrics, so a 1080x1920 screen gives an
		// 864x1536 dialog.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
		lp.height = (int) (d.heightPixels * 0.8); // 高度设置为屏幕的0.8
		dialogWindow.setAttributes(lp);
		

		httpUtils = new HttpUtils();
		fdJsonUtil = new FDJsonUtil();
		dialog = FDDialogUtil.create(context, "", null, null, null, 1);
		// Every new dialog starts at the first page.
		page = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must exist before the request is sent, because the callback writes into them.
		init();
		getsymptomQuestionList();

	}

	public void getsymptomQuestionList() {
		
		client_key = "YOUR_CLIENT_KEY";

		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", client_key);
		params.addBodyParameter("kb_symptom_id",kb_symptom_id);
		// The page is sent as its zero-based index in the POST body.
		params.addBodyParameter("page", String.valueOf(page));
		httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.symptomQuestionList, params, callBack);
		Log.d("yu","rr1"+ page+kb_symptom_id);
		
	}

	// 查询疾病问答
	RequestCallBack<String> callBack = new RequestCallBack<String>() {
		// Runs once for each page request; only a state of "10001" fills the page, and any other
		// state hides the submit button.
		@Override
		public void onSuccess(ResponseInfo<String> response) {
			String result = response.result;
			JSONObject jsonObject = JSON.parseObject(result);
			Log.d("yu", "rr1" + jsonObject.toString());
			if (jsonObject.getString("state").equals("10001")) {
				finish_submit.setVisibility(View.VISIBLE);
				dialog.dismiss();
				total_page = jsonObject.getString("total_page");
				// Example with total_page "3": page 0 gives currentpage 1, which hides the back
				// button and labels the button as next page; page 2 gives currentpage 3, which
				// labels it submit; page 1 matches neither branch and keeps the earlier label.
				// With total_page "1" the first test fails because 1 > 1 is false, and the button
				// reads submit.
				currentpage = page + 1;
				if (currentpage == 1 && Integer.parseInt(total_page) > 1) {
					change_page.setVisibility(View.GONE);
					finish_submit.setText("下一页");// 出现下一页
				} else if (currentpage == Integer.parseInt(total_page)) {
					finish_submit.setText("提交");
				}
				
				JSONObject jsonObject2 = JSON.parseObject(jsonObject.getString("list"));
				// Only entry "0" of the list is read, so each page shows a single question.
				JSONObject jsonObject3 = JSON.parseObject(jsonObject2.getString("0"));
				Log.d("yu1", jsonObject3.toString());
				question_name = jsonObject3.getString("question_name");
				kb_question_id = jsonObject3.getString("kb_question_id");

				pageStr = (page+1) + "/" + total_page;
				tv_page.setText(pageStr);
				tv_question_name.setText(question_name);
				qList = JSON.parseArray(jsonObject2.getString("options_list"), QuestionBean.class);
				
				Log.d("yu1", kb_question_id);
				if (qList.size() > 0) {
					
					// When the cache is empty, every option is copied in, tagged with the symptom
					// id, the question id and the page.
					if (BaseApplication.yList.size() <= 0) {
						for (int i = 0; i < qList.size(); i++) {
							QuestionBean questionBean = new QuestionBean();
							questionBean.setKb_symptom_id(kb_symptom_id);
							questionBean.setKb_question_id(kb_question_id);
							questionBean.setKb_question_options_id(qList.get(i).getKb_question_options_id());
							questionBean.setSort_num(qList.get(i).getSort_num());
							questionBean.setOptions_name(qList.get(i).getOptions_name());
							questionBean.setPage(String.valueOf(page)); 
							BaseApplication.yList.add(questionBean);
						}

					} else {

						List<String> sList = new ArrayList<String>();
						for (int i = 0; i < BaseApplication.yList.size(); i++) {
							sList.add(BaseApplication.yList.get(i).getKb_question_id());
						}
						// Options are added only the first time a question id is seen, so going
						// back to a page reuses the cached beans instead of duplicating them.
						if (!sList.contains(kb_question_id)) {
							for (QuestionBean bean : qList) {
								QuestionBean questionBean = new QuestionBean();
								questionBean.setKb_symptom_id(kb_symptom_id);
								questionBean.setKb_question_id(kb_question_id);
								questionBean.setKb_question_options_id(bean.getKb_question_options_id());
								questionBean.setSort_num(bean.getSort_num());
								questionBean.setOptions_name(bean.getOptions_name());
								questionBean.setPage(String.valueOf(page)); 
								BaseApplication.yList.add(questionBean);
							}
						}

					}

					// The adapter is given the cached beans for this question rather than the
					// fresh qList, so selection flags set earlier are still there.
					final List<QuestionBean> data = new ArrayList<QuestionBean>();

					for (QuestionBean bean : BaseApplication.yList) {
						if (bean.getKb_question_id().equals(kb_question_id)) {
							data.add(bean);
						}

					}

					Log.d("yu", "yu3" + data.toString());

					// The option count passes qList.size(), the number of options in this
					// response.
					adapter = new SymptomDialogAdapter(context, data, kb_question_id, qList.size());
					mListView.setAdapter(adapter);
					
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							int i1 = BaseApplication.yList.size() - qList.size();
							for (int i = 0; i < data.size(); i++) {
								if (i == position) {
									// Only one option stays selected; the flags are set on the
									// shared yList objects, so the choice persists across pages
									// and later dialogs.
									data.get(i).isSelected = true;
								} else {
									data.get(i).isSelected = false;
								}
							}

							adapter.notifyDataSetChanged();
						}
					});
				}
				Log.d("yu", "yu3" + page + BaseApplication.yList.toString());
			} else {
				finish_submit.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On a network failure the dialog stays open with a toast and no submit button.
			dialog.dismiss();
			FDToastUtil.show(context, "没有网络，请稍后重试");
			finish_submit.setVisibility(View.GONE);
			
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_pass:
			SymptomDialog.this.dismiss();
			context.startActivity(new Intent(context,MySymptomActivity.class));
			break;
			
		case R.id.change_page:// 上一页
			// At the first page the back button does nothing.
			if (page > 0) {
				page--;
				getsymptomQuestionList();
			}
			break;
		case R.id.finish_submit:
			// The index is increased before the check. Example with total_page "3": a click on
			// page 1 makes page 2, and since 2 < 3 it is fetched; a click on page 2 makes page 3,
			// which is not below 3, so the symptom is submitted.
			page++;

			if (page < Integer.parseInt(total_page)) {
				getsymptomQuestionList();
				change_page.setVisibility(View.VISIBLE);// 显示上一页
			} else {
				
				SymptomDialog.this.dismiss();
				addSymptomList();//添加list数据
				// Only a fromBy of "1" opens MySymptomActivity after submitting; other values just
				// close the dialog.
				if (fromBy.equals("1")) {
					context.startActivity(new Intent(context,MySymptomActivity.class));
				}
				Log.d("yu", "yu1" + qList.toString());
			}
			break;
		}
	}
	
	/**
	 * fList holds group "1" rows for body parts and group "2" rows for symptoms of type "4", each
	 * carrying its body-part id. A new body part and a new symptom add a header row followed by a
	 * symptom row. A known body part with a new symptom inserts a symptom row. Any other case,
	 * such as a symptom id that is already listed, leaves fList unchanged.
	 */
	private void addSymptomList() {
		
		if (BaseApplication.fList.size() > 0 ) {
			List<String> listsStrings = new ArrayList<String>();
			List<String> symStrings = new ArrayList<String>();
			// Body-part ids and symptom ids are collected into separate lists, so each kind of
			// id is only matched against its own kind.
			for (int i = 0; i < BaseApplication.fList.size(); i++) {
				String kb_id = BaseApplication.fList.get(i).getKb_body_parts_id();
				String sym_id = BaseApplication.fList.get(i).getKb_symptom_id();
				symStrings.add(sym_id);
				listsStrings.add(kb_id);
			}
	
			// Both ids must be absent before a new header and symptom pair is appended to the end.
			if (!listsStrings.contains(kb_body_parts_id) && !symStrings.contains(kb_symptom_id)) {
				List<SymptomBean> xlist = new ArrayList<SymptomBean>();
		
				SymptomBean symptomBean = new SymptomBean();
				symptomBean.setBody_parts_name(body_parts_name);
				symptomBean.setKb_body_parts_id(kb_body_parts_id);
				symptomBean.setGroupId("1");
				
				xlist.add(symptomBean);
		
				SymptomBean symptomBean2 = new SymptomBean();
				symptomBean2.setKb_body_parts_id(kb_body_parts_id);
				symptomBean2.setGroupId("2");
				symptomBean2.setType("4");
				symptomBean2.setKb_symptom_id(kb_symptom_id);
				symptomBean2.setSymptom_name(symptom_name);
			
				xlist.add(symptomBean2);
				
				BaseApplication.fList.addAll(xlist);
		
			} else if (listsStrings.contains(kb_body_parts_id) && !symStrings.contains(kb_symptom_id)) {
		
				// pos ends at the last group "2" row that has this body-part id, and the new
				// symptom is inserted directly after it, which keeps the symptoms of one body part
				// together.
				int pos = -1;
				for (int i = 0; i < BaseApplication.fList.size(); i++) {
					if (BaseApplication.fList.get(i).getGroupId().equals("2") && 
							BaseApplication.fList.get(i).getKb_body_parts_id().equals(kb_body_parts_id)) {//相同部位
						
						pos = i;
					}
				}
				SymptomBean symptomBean2 = new SymptomBean();
				symptomBean2.setKb_body_parts_id(kb_body_parts_id);
				symptomBean2.setGroupId("2");
				symptomBean2.setType("4");
				symptomBean2.setKb_symptom_id(kb_symptom_id);
				symptomBean2.setSymptom_name(symptom_name);
	
				BaseApplication.fList.add(pos + 1, symptomBean2);
		
			}
		} else {
			// An empty list always receives the header row and the symptom row.
			List<SymptomBean> xlist = new ArrayList<SymptomBean>();
	
			SymptomBean symptomBean = new SymptomBean();
			symptomBean.setBody_parts_name(body_parts_name);
			symptomBean.setKb_body_parts_id(kb_body_parts_id);
			symptomBean.setGroupId("1");
		
			xlist.add(symptomBean);
	
			SymptomBean symptomBean2 = new SymptomBean();
			symptomBean2.setKb_body_parts_id(kb_body_parts_id);
			symptomBean2.setGroupId("2");
			symptomBean2.setType("4");
			symptomBean2.setKb_symptom_id(kb_symptom_id);
			symptomBean2.setSymptom_name(symptom_name);
		
			xlist.add(symptomBean2);
			
			BaseApplication.fList.addAll(xlist);
		}

	}

}

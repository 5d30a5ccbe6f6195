/*
 * Sends the user's collected symptoms and answers to the knowledgeBaseAnswerList endpoint and
 * lists the possible diseases it returns. onCreate runs init, which fills in a default sex and age
 * group, then uploadMySymptom, which builds the POST body from BaseApplication.fList and yList and
 * hands the response to callBack. On state "10001" the returned list is parsed into PossibleBean
 * items and bound to the list view. Tapping a row opens PossibleDiseaseActivity with that row's
 * knowledge-base id and disease name.
 */
package com.norterix.net.microsearchclient.knowledge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.PossibleAdapter;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 可能疾病
 *
 */
@ContentView(R.layout.activty_possible)
public class PossibleActivity extends Activity {
	@ViewInject(R.id.mListView)
	private ListView mListView;
	private PossibleAdapter adapter;
	private List<JSONObject> list3;
	private List<PossibleBean> mlList;// 疾病
	private String map_list;
	private HttpUtils httpUtils;
	/**
	 * The dialog is dismissed in both the failure and success callbacks.
	 */
	private Dialog dialog;
	private String kb_symptom_id;
	private String kb_symptom_ids;
	private List<String> sList;
	private List<String> tList;
	/**
	 * This is the age group sent as the ages parameter; it is "" only until init runs.
	 */
	private String ages_type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
		uploadMySymptom();
	}

	private void init() {
		dialog = FDDialogUtil.create(PossibleActivity.this, "", null, null,
				null, 1);
		httpUtils = new HttpUtils();
		// 判断性别
		if (TextUtils.isEmpty(Constant.SEX)) {
			// The default is written into the shared Constant.SEX, so later screens also see "男".
			Constant.SEX = "男";
		}
		// 判断年龄段
		if (!TextUtils.isEmpty(Constant.AGE)) {
			ages_type = JudgeAgeType();
		} else {
			// With no birth date stored, the middle group "中青年" is used.
			ages_type = "中青年";
		}

	}

	/**
	 * 判断年龄类型
	 */
	private String JudgeAgeType() {
		String ages_type = "";
		String str_age;
		// Constant.AGE is read as a yyyy-MM-dd date; a parse exception is only printed.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = format.parse(Constant.AGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		str_age = TimeUtil.getAge(date) + "";
		int age = Integer.parseInt(str_age);
		// Ages of 14 or less give "儿童", 15 through 60 give "中青年", and anything above 60 gives
		// "老年". For example, 60 still counts as "中青年".
		if (age <= 14) {
			ages_type = "儿童";
		} else if (age > 14 && age <= 60) {
			ages_type = "中青年";
		} else {
			ages_type = "老年";
		}
		return ages_type;
	}

	/**
	 * 上传我的症状
	 */
	private void uploadMySymptom() {
		if (BaseApplication.fList.size() > 0) {
			sList = new ArrayList<String>();
			for (int i = 0; i < BaseApplication.fList.size(); i++) {
				// 判断不是空的id
				if (!BaseApplication.fList.get(i).getKb_symptom_id().equals("")
						&& !BaseApplication.fList.get(i).getType().equals("4")) {
					sList.add(BaseApplication.fList.get(i).getKb_symptom_id());
				}
			}
			/**
			 * 将sList转化为字符串
			 */
			String ss = sList.toString();
			// This strips the brackets from List.toString, so [12, 15] becomes "12, 15", keeping
			// the space after each comma, unlike the map_list values. When fList is empty,
			// kb_symptom_ids is not assigned here.
			kb_symptom_ids = ss.substring(1, ss.length() - 1);
		}
		if (BaseApplication.yList.size() > 0) {
			List<String> qList = new ArrayList<String>();
			List<String> oList = new ArrayList<String>();
			list3 = new ArrayList<JSONObject>();
			tList = new ArrayList<String>();
			/**
			 * 将要上传的病症id 存储起来
			 */
			for (int i = 0; i < BaseApplication.fList.size(); i++) {
				if (BaseApplication.fList.get(i).getType().equals("4")) {
					kb_symptom_id = BaseApplication.fList.get(i)
							.getKb_symptom_id();
					tList.add(kb_symptom_id);
				}
			}
			Log.d("yu", "===>" + tList.toString());
			for (int i = 0; i < tList.size(); i++) {

				// qList and oList persist across all symptoms. A selected answer for the current
				// symptom is appended, while a selected answer for another symptom is removed by
				// value, which clears entries left over from an earlier symptom. For example, with
				// tList [A,B] and selected q1 for A and q2 for B, qList is [q1] for A; for B, q1
				// is removed and q2 added, giving [q2].
				for (QuestionBean qBean : BaseApplication.yList) {
					/**
					 * 根据病症选择的答案进行判断
					 */
					if (qBean.isSelected()
							&& qBean.getKb_symptom_id().equals(
									tList.get(i).toString())) {
						qList.add(qBean.getKb_question_id());
						oList.add(qBean.getKb_question_options_id());

						Log.d("yu", "===>" + qList.toString());
						Log.d("yu", "===>" + oList.toString());
					} else if (qBean.isSelected()
							&& !qBean.getKb_symptom_id().equals(
									tList.get(i).toString())) {
						qList.remove(qBean.getKb_question_id());
						oList.remove(qBean.getKb_question_options_id());
					}
				}
				// Each type "4" symptom becomes one object holding its id and its comma-joined
				// question and option ids, with all spaces removed; for example, [3, 8] gives
				// "3,8".
				JSONObject json = new JSONObject();
				json.put("kb_symptom_id", tList.get(i).toString()
						.replaceAll(" ", ""));
				json.put(
						"kb_question_id",
						qList.toString()
								.substring(1, qList.toString().length() - 1)
								.replaceAll(" ", ""));
				json.put(
						"kb_question_options_id",
						oList.toString()
								.substring(1, oList.toString().length() - 1)
								.replaceAll(" ", ""));
				list3.add(json);
			}
			// map_list holds the JSON text of the whole list; when yList is empty it is not
			// assigned in this call.
			map_list = list3.toString();
			Log.i("yu", "m===>" + Constant.AGE);
			Log.i("yu", "m===>" + Constant.SEX);
			Log.i("yu", "m===>" + ages_type);
			Log.i("yu", "m===>" + map_list.toString());
			Log.d("yu", "y===>" + BaseApplication.yList.toString());
			Log.d("yu", "===>" + BaseApplication.fList.toString());
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", "YOUR_CLIENT_KEY");
		params.addBodyParameter("kb_symptom_id", kb_symptom_ids);
		params.addBodyParameter("map_list", map_list);
		params.addBodyParameter("ages", ages_type);
		params.addBodyParameter("sex", Constant.SEX);
		// The request runs asynchronously and its outcome arrives in callBack.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Interfaces.knowledgeBaseAnswerList, params, callBack);
		Log.i("yu", "===>" + kb_symptom_ids);
		Log.i("yu", "type===>" + ages_type);
		Log.i("yu", "AGE===>" + Constant.AGE + Constant.SEX);
	}

	RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.dismiss();
			FDToastUtil.show(PossibleActivity.this, "没有网络，请稍后重试");
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			dialog.dismiss();

			String result = responseInfo.result;
			com.alibaba.fastjson.JSONObject obj = JSON.parseObject(result);
			String state = obj.getString("state");
			Log.d("yu", "p===>" + obj.toJSONString());
			// Only state "10001" fills the list; for any other state the dialog closes and the
			// list view stays empty.
			if (state.equals("10001")) {
				try {
					// The "list" array is mapped into PossibleBean by matching its keys to the
					// bean properties; a parse exception is only printed.
					mlList = JSON.parseArray(obj.getString("list").toString(),
							PossibleBean.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter = new PossibleAdapter(PossibleActivity.this, mlList);
				mListView.setAdapter(adapter);
				// 设置可能疾病的点击事件
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							/**
							 * 获取可能疾病的名称
							 */
							String possible_symptom = ((PossibleBean) adapter.list.get(position))
									.getDisease_name();
							String know_id = ((PossibleBean) adapter.list.get(position))
									.getKb_knowledge_base_id();
							Intent intent = new Intent(PossibleActivity.this,
									PossibleDiseaseActivity.class);
							intent.putExtra("know_id", know_id);
							intent.putExtra("possible_symptom",
									possible_symptom);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.mInstance.setPublicTitle(this, R.string.possible_disease);
	}

}

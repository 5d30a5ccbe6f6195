/*
 * Shows the signed-in user's questions for one subject in a pull-to-refresh list, and submits new
 * questions to the server. initView reads items_id and subject_id, wires the XListView and
 * buttons, and then calls findAnswersLoadData; the reply arrives in answerHandler. onRefresh sets
 * page to 0 and tag to "0" so the next reply replaces the list, while onLoadMore increments page
 * and sets tag "1" so the reply is appended. The submit button checks the typed text: empty text
 * shows a toast, 3 or fewer characters opens a hint dialog chosen by items_id, and longer text
 * goes to searchLoadData, whose reply in searchHandler opens WaitAnswer. Both requests call
 * getLoad first, so device id, token and member id are read fresh each time.
 */
package com.norterix.net.microsearchclient.findanswer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.QuestionAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.personalcenter.PersonalCenter;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 搜索提问页面，有登录的可以提问和看自己提的问题
 */
@SuppressWarnings("deprecation")
public class AnswerActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView question_lv;
	private QuestionAdapter questionAdapter;
	/**
	 * Backing list shared with questionAdapter. It is final and only changed in place, so the
	 * adapter always sees the same instance after each notifyDataSetChanged.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	/**
	 * device_id, token and member_id are filled by getLoad just before each request. question_id
	 * comes from a successful submit reply.
	 */
	private String device_id, token, member_id, subject_id, question_id;
	private NetManagement netManagement;
	/**
	 * Zero-based page index sent to the server.
	 */
	private int page = 0;
	/**
	 * Trimmed text of ask_doc_et, captured on every click. searchLoadData sends it, and
	 * searchHandler forwards it to WaitAnswer.
	 */
	private String message;
	private ImageView seek_iv;
	/**
	 * Read once in initView. It selects the hint text in refusetDialoged.
	 */
	private String items_id;
	private EditText ask_doc_et;
	private Button first_seach_btn;
	private Intent intent;



	/**
	 * 提交提问的结果
	 */
	public Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ignores replies without a payload. Only what 2002 is handled, and state codes other
			// than the three checked here produce no feedback.
			if (msg.obj == null)
				return;
			switch (msg.what) {
			case 2002:
				@SuppressWarnings("unchecked")
				final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				// Matches only when the state value is exactly the String "10001".
				if ("10001".equals(map.get("state"))) {
					question_id = DataUtils.getString(map, "question_id");
					FDToastUtil.show(AnswerActivity.this, "您的提问成功，请关注专业医生的解答");
					// 等待回答页面，就是把提的问题显示在后面，前面一个等待解答的页面
					Intent intent = new Intent(
							getApplicationContext(),
							WaitAnswer.class);

					intent.putExtra("question_id", question_id);
					intent.putExtra("subject_id", subject_id);
					intent.putExtra("message", message);
					intent.putExtra("num", DataUtils.getString(map, "num"));
					startActivity(intent);
				} else {
					if ("-10002".equals(map.get("state"))) {
						FDToastUtil.show(AnswerActivity.this, R.string.relogin);
						// Opens login but leaves this activity running. answerHandler, by
						// contrast, finishes on the same code.
						startActivity(new Intent(AnswerActivity.this,LoginActivity.class));
					} else {
						if ("-10003".equals(map.get("state"))) {
							FDToastUtil.show(AnswerActivity.this,
									"系统错误，请稍后重试");
						}
					}
				}
			}
		};
	};

	/**
	 * "0" means the next list reply replaces the list, and "1" means it is appended. It starts at
	 * "0" so the first load from initView replaces.
	 */
	String tag = "0";

	// 我的回复和提问的Handler
	private final Handler answerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				// Both indicators are stopped because either a refresh or a load-more may have
				// started this request.
				question_lv.stopLoadMore();
				question_lv.stopRefresh(); // 下拉刷新结束
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				String state = map.get("state").toString().trim();
				if (state != null && !"".equals(state)) {
					// contains("10001") would also match "-10001", so that code is excluded
					// explicitly here and handled in its own branch below.
					if (state.contains("10001") && !state.contains("-10001")) {
						total_page = Integer.parseInt(map.get("total_page")
								.toString().trim());
						// Pages are zero-based. With total_page 3 and page 1, 2 > 1 enables
						// load-more; at page 2, 2 > 2 is false, so it is disabled.
						if (total_page - 1 > page) {
							question_lv.setPullLoadEnable(true);
						} else {
							question_lv.setPullLoadEnable(false);
						}
						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) map
								.get("list");

						// On a refresh the old rows are removed before the new page is added.
						if (tag.equals("0")) {
							list.removeAll(list);
							questionAdapter.notifyDataSetChanged();
						}
						list.addAll(data_list);
						questionAdapter.notifyDataSetChanged();
						// Stores the time of this successful load. onRefresh shows it as the
						// last-refresh time on the next pull.
						Date date = new Date();
						SimpleDateFormat fm = new SimpleDateFormat("MM-dd HH:mm:ss");
						String update = fm.format(date);
						FDSharedPreferencesUtil.save(AnswerActivity.this,
								"CalreTo", "remind_update", update);
					} else if (state.equals("-10001")) {
						// 提交的参数不完整
						Log.d("ww", "参数不完整");
					} else if (state.equals("-10002")) {
						FDToastUtil.show(AnswerActivity.this, R.string.relogin);
						startActivity(new Intent(AnswerActivity.this,LoginActivity.class));
						// Finishes so that pressing back from login does not return here.
						finish();
					} else if (state.equals("-10003")) {
						// 系统错误，请稍后重试！
						Log.d("ww", "系统错误，请稍后重试！");
					}
				}
				break;
			}
		};
	};
	/**
	 * Page count from the latest successful list reply, used only for the load-more decision.
	 */
	int total_page;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		initView();
	}



	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the screen leaves the foreground.
		KeyBoardUtils.closeKeybord(ask_doc_et, AnswerActivity.this);

	}

	public void initView() {
		items_id = FDSharedPreferencesUtil.get(this, "CalreTo",
				"items_id");
		subject_id = getIntent().getStringExtra("subject_id");

		questionAdapter = new QuestionAdapter(this, list);
		question_lv = (XListView) findViewById(R.id.question_lv);
		question_lv.setOnItemClickListener(this);
		// Load-more stays off until a reply shows that more pages exist.
		question_lv.setPullLoadEnable(false);
		question_lv.setPullRefreshEnable(true);
		question_lv.setXListViewListener(this);
		question_lv.setAdapter(questionAdapter);
		question_lv.setVerticalScrollBarEnabled(false);
		question_lv.setCacheColorHint(0);

		ask_doc_et = (EditText) findViewById(R.id.ask_doc_et);
		first_seach_btn = (Button) findViewById(R.id.first_seach_btn);
		first_seach_btn.setOnClickListener(this);
		seek_iv = (ImageView) findViewById(R.id.seek_iv);
		seek_iv.setOnClickListener(this);


		findAnswersLoadData();
	}

	/**
	 * 发布提问
	 */
	public void searchLoadData() {
		// keys and values are parallel arrays: each key pairs with the value at the same index.
		netManagement = NetManagement.getNetManagement(this);
		String[] keys = new String[] { "client_key", "member_id", "device_id",
				"message", "token", "subject_id" };
		// Must run before values is built, because the array reads the fields getLoad sets.
		getLoad();
		String[] values = new String[] { "CLIENT_KEY_PLACEHOLDER", member_id,
				device_id, message, token, subject_id };
		netManagement.getJson(searchHandler, keys, values,
				Interfaces.SUBMITUSERQUESTION, "");
	}

	/**
	 * 获取设备、token 登录成功则返回member_id 没有则是空
	 * 
	 */
	public void getLoad() {

		// 获取设备号
		device_id = FDOtherUtil.getUUID(this);
		// 获取token
		token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
		// 获取member_id
		member_id = FDSharedPreferencesUtil.get(this, "CalreTo",
				"member_ids");

	}

	/**
	 * 获取我提过的问题列表
	 */
	public void findAnswersLoadData() {

		netManagement = NetManagement.getNetManagement(this);
		String[] keys = new String[] { "client_key", "device_id", "token",
				"member_id", "subject_id", "page", "count_per_page" };
		getLoad();
		// page goes out as a decimal string, with 12 rows requested per page.
		String[] values = new String[] { "CLIENT_KEY_PLACEHOLDER", device_id,
				token, member_id, subject_id, page + "", "12" };
		netManagement.getJson(answerHandler, keys, values,
				Interfaces.USER_SEARCH_ANSWERS, null);
	}


	/**
	 * 各种单击事件
	 */
	@Override
	public void onClick(View v) {
		// Read before the switch, so it is captured even for the back button.
		message = ask_doc_et.getText().toString().trim();
		switch (v.getId()) {
		case R.id.seek_iv:
			finish();

			break;
		// 文字输入搜索,提交数据到我要搜索页面，发布提问
		case R.id.first_seach_btn:
			if (TextUtils.isEmpty(message)) {
				Toast.makeText(AnswerActivity.this, "您输入的内容不能为空", Toast.LENGTH_LONG)
						.show();

			} else {
				// length() counts UTF-16 units. A 3-character question opens the hint dialog, and
				// a 4-character one is submitted.
				if (message.length() <= 3) {
					refusetDialoged();

				} else {
					searchLoadData();
					KeyBoardUtils.closeKeybord(ask_doc_et,
							AnswerActivity.this);

				}
			}

			break;
			// 已登录跳转到个人中心，否则跳转到登录页面
		case R.id.answer_lr_btn:
			// Only the stored string "true" counts as logged in; any other value or absence sends
			// the user to login.
			if ("true".equals(FDSharedPreferencesUtil.get(
					AnswerActivity.this, "CalreTo",
					"loging"))) {
				intent = new Intent(
						AnswerActivity.this,
						PersonalCenter.class);
				startActivity(intent);
			} else {
				intent = new Intent(AnswerActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}

			break;

		}

	}

	/**
	 * 刷新加载更多
	 */
	@Override
	public void onRefresh() {
		String client_update = FDSharedPreferencesUtil.get(AnswerActivity.this,
				"CalreTo", "remind_update");
		// Displays the timestamp saved by the last successful load before starting a new one.
		question_lv.setRefreshTime(client_update);
		// Refresh restarts from the first page.
		page = 0;
		tag = "0";
		questionAdapter.notifyDataSetChanged();
		findAnswersLoadData();
	}

	@Override
	public void onLoadMore() {
		// Advances to the next page before requesting it. The reply is appended because tag is
		// "1".
		page++;
		tag = "1";
		questionAdapter.notifyDataSetChanged();
		findAnswersLoadData();

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// XListView加了一个头，所以从零开始时，减一，这样点击不会出错
		int pos = position - 1;
		// 点击头部或尾部时不处理
		if (pos < 0 || pos >= list.size()) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(AnswerActivity.this, DetailReplyListActivity.class);
		// Each row must contain the keys read below, because every value is converted with
		// toString.
		intent.putExtra("message", list.get(pos).get("question").toString()
				.trim());
		intent.putExtra("quest_id", list.get(pos).get("question_id")
				.toString().trim());
		intent.putExtra("user_id", list.get(pos).get("user_id").toString()
				.trim());

		intent.putExtra("portrait_thumb", list.get(pos).get("head_thumb")
				.toString().trim());
		intent.putExtra("user_name", list.get(pos).get("nickname")
				.toString().trim());
		intent.putExtra("question_time",
				list.get(pos).get("question_time").toString().trim());
		// type "1" is sent to DetailReplyListActivity from this screen.
		intent.putExtra("type", "1");
		startActivity(intent);
	}
	/**
	 * Kept as a field so the button listener can dismiss the same dialog.
	 */
	private Dialog dialogno;


	public void refusetDialoged() {

		View view = LayoutInflater.from(AnswerActivity.this).inflate(
				R.layout.activity_find_answer_dialog, null);

		TextView refuze_tv=(TextView) view.findViewById(R.id.refuze_tv);
		// items_id values "1" through "15" each set a specific hint text. Any other value leaves
		// the layout's own text in refuze_tv.
		if("1".equals(items_id)){
			refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如正畸、美白，牙齿种植、烤瓷牙、儿童龋齿等关键字，祝您身体健康！");
		}
		if("2".equals(items_id)){
			refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如风湿、骨质疏松、骨折，椎间盘突出、骨质增生等关键字，祝您身体健康！");
		}
		if("3".equals(items_id)){
			refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如瘦脸、丰胸、隆鼻、减肥、祛斑、除皱等关键字，祝您身体健康！");
		}
		if("4".equals(items_id)){
			refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如妇科炎症、不孕不育、乳腺、宫颈炎、妇科内分泌关键字，祝您身体健康！");
		}
		if("5".equals(items_id)){
			refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如性功能障碍、前列腺、生殖感染、泌尿结石等关键字，祝您身体健康！");
		}
		if("6".equals(items_id)){
			refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如近视矫正、白内障、眼角膜、红眼病、青光眼等关键字，祝您身体健康！");
		}
		if("7".equals(items_id)){
			refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如鼻炎、咽炎、扁桃体炎、耳鸣耳聋、中耳炎等关键字，祝您身体健康！");
		}

		if("8".equals(items_id)){
			refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如青春痘、雀斑、瘙痒、皮癣、皮炎、白癜风等关键字，祝您身体健康！");
		}

		if("9".equals(items_id)){
			refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如肠炎、腹泻、感冒、肺炎、小儿厌食，小儿湿疹等关键字，祝您身体健康！");
		}
		if("10".equals(items_id)){
			refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如乙肝、丙肝、甲肝、肝硬化、脂肪肝、酒精肝等关键字，祝您身体健康！");
		}
		if("11".equals(items_id)){
			refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如痔疮、肛裂、腹泄、直肠炎、便秘、结肠息肉等关键字，祝您身体健康！");
		}

		if("12".equals(items_id)){
			refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如胆结石、肾结石、尿道结石、膀胱结石、输尿管结石等关键字，祝您身体健康！");
		}
		if("13".equals(items_id)){
			refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如失眠、抑郁、多动、躁狂、自闭、神经衰弱等关键字，祝您身体健康！");
		}
		if("14".equals(items_id)){
			refuze_tv.setText("您好，您的问题过于简单或不明确，为了您能及时获得医生在线帮助，建议您在问题中尝试添加你所咨询的详细病症或治疗项目，如高血糖、糖尿病等关键字，祝您身体健康！");
		}
		if("15".equals(items_id)){
			refuze_tv.setText("您输入的内容过短");
		}

		// The dialog is shown before setContentView, and the inflated view then replaces its
		// default content.
		dialogno = new AlertDialog.Builder(AnswerActivity.this).create();
		dialogno.getWindow().setGravity(Gravity.CENTER);
		dialogno.show();
		dialogno.setContentView(view);
		view.findViewById(R.id.nonobtnbtntbtn).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The listener is attached only to this button, so this case is the only one that
				// can occur.
				switch (v.getId()) {
				case R.id.nonobtnbtntbtn:
					dialogno.dismiss();
					break;
				}
			}

		});
		dialogno.show();

	}

}

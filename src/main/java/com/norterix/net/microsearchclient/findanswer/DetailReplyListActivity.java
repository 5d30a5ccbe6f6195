/*
 * Shows the paged replies to one question, under a header with the question text and the asker's
 * avatar, name and time taken from the launching intent. Each onResume clears the list, resets to
 * page 0 and posts a list request. The callback parses each reply into mData and its doctor_phone
 * into the parallel list, then refreshes the adapter. Pull-to-refresh and load-more reuse that
 * request with a reset or incremented page. Tapping a reply may first send a read-state call and,
 * for advice replies, a pay-state call, then opens the detail screen with the reply and its phone.
 */
package com.norterix.net.microsearchclient.findanswer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.calreto.tools.LogUtils;
import com.calreto.tools.task.PostTask;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.DetailReplyListAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailReplyListActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	public static final String EXTRA_QUEST_ID = "quest_id";
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Main-thread handler used only to run mServerErrorToastRunner after a failed or rejected list
	 * response.
	 */
	private final Handler mHandler = new Handler();

	private static final String TAG = DetailReplyListAdapter.class.getName();
	private String mMessage;
	private String mQuestId;
	private ArrayList<ReplyDetail> mData;// 用于显示回答的数据
	private TextView mTitleTextView;
	private ImageView mExpandButton;
	private DetailReplyListAdapter mAdapter;
	private XListView mAnswerListView;
	private FDImageLoader mImageLoader;
	private Animation mShowTitleAnim;
	private Animation mHideTitleAnim;
	/**
	 * Zero-based page index sent as "page"; mTotalPage comes from the last response's total_page,
	 * and the pair decides whether load-more asks for another page.
	 */
	private int mPage = 0;
	private int mTotalPage = 0;
	ImageView ans_iv;
	TextView hos_name, reply_time;
	/**
	 * Request fields for the pay-state call: getLoad refills device_id, token and member_id,
	 * onItemClick sets doc_id and question_id, and subject_id is read once in onCreate.
	 */
	String device_id, token, member_id, subject_id, doc_id,
			question_id;
	NetManagement mNetManagement;
	String portrait_thumb,type;
	String user_name, question_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_detail_reply_list);
		subject_id = FDSharedPreferencesUtil.get(this, "CalreTo",
				"items_id");
		mImageLoader = FDImageLoader.getInstance(DetailReplyListActivity.this);
		mImageLoader.setImageSubDirInSDCard("CalreTo");
		mImageLoader.setBitmapShow(true);

		ans_iv = (ImageView) findViewById(R.id.ans_iv);
		hos_name = (TextView) findViewById(R.id.hos_name);
		reply_time = (TextView) findViewById(R.id.reply_time);

		mData = new ArrayList<ReplyDetail>();
		mTitleTextView = (TextView) findViewById(R.id.ask_tv);
		mExpandButton = (ImageView) findViewById(R.id.expbtn);
		mExpandButton.setOnClickListener(DetailReplyListActivity.this);
		mAnswerListView = (XListView) findViewById(R.id.ans_lv);
		// Starts with load-more off; the callback and onLoadMore only ever switch it off, so
		// paging here relies on what the XListView does with this flag.
		mAnswerListView.setPullLoadEnable(false);
		
		mAdapter = new DetailReplyListAdapter(this, R.layout.reply_list_item,
				mData, mImageLoader, getIntent().getStringExtra("type"));
		mPage = 0;
		// Must run after the header views are found, because initData writes the title, avatar,
		// name and time into them.
		initData(getIntent());
		// No request is sent here: onResume runs right after onCreate and performs the first load.
		mAnswerListView.setXListViewListener(this);
		mAnswerListView.setAdapter(mAdapter);
		mAnswerListView.setOnItemClickListener(this);
		mAdapter.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	private void initData(Intent intent) {
		mMessage = intent.getStringExtra(EXTRA_MESSAGE);
		mQuestId = intent.getStringExtra(EXTRA_QUEST_ID);
		mTitleTextView.setText(mMessage);

		type = intent.getStringExtra("type");
		portrait_thumb = intent.getStringExtra("portrait_thumb");
		user_name = intent.getStringExtra("user_name");
		question_time = intent.getStringExtra("question_time");

		// In both branches member_id comes from the same stored key; only the avatar source
		// differs. Type "1" shows the portrait passed in the intent, if any. Any other type, null
		// included, shows the stored member head thumbnail.
		if("1".equals(type)){
			member_id = FDSharedPreferencesUtil.get(this, "CalreTo",
					"member_ids");
			if (portrait_thumb != null) {
				mImageLoader.displayImage(portrait_thumb, ans_iv);
			}
			
		}else{
			member_id = FDSharedPreferencesUtil.get(this, "CalreTo",
					"member_ids");
			mImageLoader.displayImage(FDSharedPreferencesUtil.get(this, "CalreTo",
					"member_head_thumbnail"), ans_iv);
		}
		
		if (user_name != null) {
			hos_name.setText(user_name);
		}

		if (question_time != null) {
			reply_time.setText(question_time);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		mAnswerListView.stopLoadMore();
		mAnswerListView.stopRefresh();
	}

	private void loadData() {
		// The request always asks for 20 rows per page. device_id and token are read fresh here,
		// and member_id is the value last stored by initData or getLoad.
		System.out.println(member_id);
		new PostTask<JSONObject>(Interfaces.USER_DOC_REPLY_LIST,
				mLoadDataCallbacks).execute(
				new Object[] { "client_key", "YOUR_CLIENT_KEY", "device_id",
						FDOtherUtil.getUUID(this), "token",
						FDSharedPreferencesUtil.get(this, "CalreTo", "tokens"),
						"member_id", member_id, "question_id", mQuestId,
						"page", Integer.valueOf(mPage), "count_per_page", Integer.valueOf(20) });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expbtn:
			onExpandButtonClick();
			break;
		}
	}

	/**
	 * Flips the expand button's selected state and ties the title to it: not selected means the
	 * title shows, so a first tap selects the button and hides the title, and a second tap shows
	 * it again.
	 */
	private void onExpandButtonClick() {
		boolean showing;
		if (mExpandButton.isSelected()) {
			showing = false;
		} else {
			showing = true;
		}
		if (showing) {
			mTitleTextView.setVisibility(View.GONE);
		} else {
			mTitleTextView.setVisibility(View.VISIBLE);
		}
		mExpandButton.setSelected(showing);
	}

	/**
	 * Holds the doctor_phone of each reply, in the same order as mData, so onItemClick can read it
	 * by list position; it is cleared together with mData.
	 */
	ArrayList<String> list = new ArrayList<String>();

	private final PostTask.Callbacks<JSONObject> mLoadDataCallbacks = new PostTask.DefaultCallbacks<JSONObject>() {

		@Override
		public void onLoad(JSONObject result) {
			// Both spinners are stopped first, so an empty or failed response still ends the
			// refresh or load-more animation.
			mAnswerListView.stopLoadMore();
			mAnswerListView.stopRefresh();
			if (result == null) {
				LogUtils.d(TAG, "No record received", result);
				return;
			} else {
				Log.i("提问", result.toString());
				try {
					// Only state "10001" is parsed; any other state is logged and only stops the
					// spinners through mServerErrorToastRunner.
					if (result.getString("state").equals("10001")) {
						ArrayList<String> listAccount = new ArrayList<String>();

						mTotalPage = result.getInt("total_page");
						JSONArray array = result
								.getJSONArray("user_check_reply_list");
						// Fields read without an inner try (question_id, reply_id, doc_id,
						// reply_content, is_pay, is_advice, is_read, hospital_logo, hospital_name,
						// reply_time) throw JSONException when absent. That jumps to the outer
						// catch, so the failing row and all rows after it are skipped.
						for (int i = 0; i < array.length(); i++) {
							String account = "";
							JSONObject object = array.getJSONObject(i);
							try {
								// A missing doctor_phone throws JSONException, and a non-string
								// value throws ClassCastException; either is caught and the
								// account stays "".
								account = (String) array.getJSONObject(i).get(
										"doctor_phone");
							} catch (Exception e) {
								e.printStackTrace();
							}
							ReplyDetail entity = new ReplyDetail();
							entity.questId = object.getLong("question_id");
							entity.replyId = object.getLong("reply_id");
							entity.docId = object.getLong("doc_id");
							entity.replyContent = object
									.getString("reply_content");
							try {
								entity.position = object.getString("position");
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								entity.doctorName = object
										.getString("doctor_name");
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								entity.doctorHead = object
										.getString("head_thumb");
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								entity.hospitalContent = object
										.getString("hospital_content");
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								entity.address = object.getString("hospital_logo");
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								entity.good = object.getString("good");
							} catch (Exception e) {
								e.printStackTrace();
							}

							entity.isPay = object.getString("is_pay");
							entity.isAdvice = object.getString("is_advice");
							entity.isRead = object.getString("is_read");
							try {
								entity.hospitalId = object
										.getLong("hospital_id");
							} catch (Exception e) {
								// A missing or non-numeric hospital_id is stored as 0 rather than
								// failing the row.
								entity.hospitalId = 0L;
							}
							entity.logo = object.getString("hospital_logo");
							entity.hospitalName = object
									.getString("hospital_name");

							entity.time = object.getString("reply_time");
							try {
								entity.authen = object.getInt("is_authen");
							} catch (Exception e) {
								e.printStackTrace();
							}
							mData.add(entity);
							listAccount.add(account);
						}

						// The accounts are appended only after the whole loop, in the same order
						// as the rows appended to mData.
						list.addAll(listAccount);

						// no more pages to load
						if (mPage >= mTotalPage || array.length() < 20) {
							mAnswerListView.setPullLoadEnable(false);
						}
						mAdapter.notifyDataSetChanged();
					} else {
						LogUtils.d(TAG, "Request not accept! Response >> %s",
								result.toString());
						mHandler.post(mServerErrorToastRunner);
					}
				} catch (JSONException e) {
					LogUtils.w(TAG, "Json error", e);
					mHandler.post(mServerErrorToastRunner);
				}
			}
		}

		@Override
		public JSONObject onParse(String response) throws JSONException {
			JSONObject jObject = new JSONObject(response);
			return jObject;
		}

	};

	/**
	 * Despite its name, this runnable shows no toast; it only stops the list's refresh and
	 * load-more indicators.
	 */
	private final Runnable mServerErrorToastRunner = new Runnable() {

		@Override
		public void run() {
			mAnswerListView.stopLoadMore();
			mAnswerListView.stopRefresh();
		}
	};

	@Override
	public void onRefresh() {
		// The parallel phone list is cleared together with mData so positions stay aligned before
		// page 0 is fetched again.
		mData.clear();
		list.clear();
		mPage = 0;
		mAdapter.notifyDataSetChanged();
		mAnswerListView.setRefreshTime(DateUtil.getRefreshTime());
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Example: with total_page 2, load-more requests page 1 and then page 2; once mPage
		// reaches 2 the next attempt shows the no-more-records toast and turns load-more off.
		if (mPage >= mTotalPage) {
			Toast.makeText(this, R.string.no_more_record, Toast.LENGTH_SHORT)
					.show();
			mAnswerListView.setPullLoadEnable(false);
		} else {
			mPage++;
			mAdapter.notifyDataSetChanged();
			loadData();
		}
	}

	// 获取默认回复,修改是否免费状态
	public void getDefaultPay(String is_play) {
		mNetManagement = NetManagement.getNetManagement(DetailReplyListActivity.this);

		String[] mKeyArray = new String[] { "client_key", "device_id", "token",
				"doc_id", "member_id", "subject_id", "question_id", "refer",
				"IP", "is_pay" };

		// getLoad runs before the value array is built so that device_id, token and member_id hold
		// current stored values; the key and value arrays are paired by index.
		getLoad();

		String[] mValueArray = new String[] { "YOUR_CLIENT_KEY", device_id, token,
				doc_id, member_id, subject_id, question_id, "history",
				getPsdnIp(), is_play };

		mNetManagement.getString(payHandler, mKeyArray, mValueArray,
				Interfaces.CHECK_ONE_REPLY, null);
	}

	// 支付返回
	Handler payHandler = new Handler() {
		// Only what 2002 is handled. "-10002" shows the relogin toast, opens LoginActivity and
		// closes this screen; "-10004" shows a system-error toast; "10001" only prints, and
		// "-10001" and other codes do nothing.
		public void handleMessage(android.os.Message msg) {
			String message = (String) msg.obj;
			switch (msg.what) {

			case 2002:
				if ("10001".equals(StringUtil.getValues(message))) {
					System.out.println("扣费成功");
				} else if ("-10001".equals(StringUtil.getValues(message))) {
				} else if ("-10002".equals(StringUtil.getValues(message))) {
					FDToastUtil.show(DetailReplyListActivity.this,
							R.string.relogin);
					startActivity(new Intent(DetailReplyListActivity.this,
							LoginActivity.class));
					finish();
				} else if ("-10004".equals(StringUtil.getValues(message))) {
					FDToastUtil
							.show(DetailReplyListActivity.this, "系统错误,请稍后重试");
				}

				break;

			default:
				break;
			}
		};
	};

	/**
	 * Refreshes the credentials shared by the request builders from storage; the UUID comes from
	 * FDOtherUtil each time.
	 */
	public void getLoad() {
		device_id = FDOtherUtil.getUUID(this);
		token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");

		member_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
	}

	/**
	 * 获取手机IP
	 */
	public static String getPsdnIp() {
		// Returns the first non-loopback IPv4 address found while walking the interfaces in
		// enumeration order; if none is found or an exception is thrown, it returns "".
		String strIp = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						strIp = inetAddress.getHostAddress().toString();
						return strIp;
					}
				}
			}
		} catch (Exception ex) {
		}
		return strIp;
	}

	// 点击查看--回复,改变状态
	void getReplayCallBack(String reply_id) {
		// Sends the reply id so the server can change the reply's state; the response goes to
		// callBackHandler, which handles no message code.
		mNetManagement = NetManagement.getNetManagement(DetailReplyListActivity.this);

		String[] mKeyArray = new String[] { "client_key", "device_id", "token",
				"member_id", "reply_id" };

		getLoad();

		String[] mValueArray = new String[] { "YOUR_CLIENT_KEY", device_id, token,
				member_id, reply_id };

		mNetManagement.getString(callBackHandler, mKeyArray, mValueArray,
				Interfaces.USER_GET_DOCTOR_MSG_CALLBACK, null);
	}

	// 返回
	Handler callBackHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String message = (String) msg.obj;

			switch (msg.what) {

			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt from page 0 on every resume, so returning from the detail screen
		// shows fresh read and pay states.
		mData.clear();
		list.clear();
		mPage = 0;
		mAdapter.notifyDataSetChanged();
		loadData();

		BaseApplication application = (BaseApplication) getApplication();
		application.setPublicTitle(this, "回复列表");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are identified by the ReplyDetail stored as the row view's tag; a view without one
		// is ignored.
		ReplyDetail detail = (ReplyDetail) view.getTag();
		if (detail == null) {
			return;
		}
		FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
		
		try {
			if (detail.isRead != null) {
				// The read-state call goes out only for replies whose is_read is exactly "0".
				if ("0".equals(detail.isRead)) {
					getReplayCallBack(detail.replyId + "");
				}
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
		}

		// doc_id and question_id must be set before getDefaultPay, because it sends these fields
		// as they stand.
		doc_id = detail.docIdStr();
		question_id = detail.questId + "";
		String is_play = detail.isPay;
		// Only replies with is_advice "1" trigger the pay-state request, which passes the reply's
		// is_pay value through unchanged.
		if (detail.isAdvice.equals("1")) {
			getDefaultPay(is_play);
		}

		// The detail screen is opened whether or not the requests above succeed; they run
		// asynchronously through their handlers.
		Intent intent = new Intent(this, MyRefeExtraActivity.class);
		intent.putExtra("detail", detail);
		String account = "";
		try {
			// The list position counts the XListView header row, so row i is at position i + 1. If
			// it falls outside the list, the exception is caught and account stays "".
			account = DataUtils.getString(list.get(position - 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent.putExtra("account", account);
		intent.putExtra("message", mMessage);
		intent.putExtra("portrait_thumb", portrait_thumb);
		startActivity(intent);
	}
}

/*
 * Shows the daily sign-in screen: a grid with one cell per day of the current month and a label
 * holding the user's balance. On create, xUtils injects the layout and views. A SignAdapter is
 * attached to the grid over sList, and a request for this month's sign list is sent with the
 * stored credentials and mHandler as its callback. mHandler rebuilds sList from the month's
 * length, copies each returned day's flags onto the matching entry and notifies the adapter.
 * sList, the list handed to the adapter, is cleared and refilled in place, never reassigned.
 */
package com.norterix.net.microsearchclient.wealthsystem;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.wealthsystem.bean.SignBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@ContentView(R.layout.activity_signin)
public class SignInActivity extends Activity {
	Context context;
	int calendarYear;
	int maxNums;
	int calendarMonth;
	Date calendarday;
	Date thisday = new Date();
	List<SignBean> sList = new ArrayList<SignBean>();// 当月所有日期集合
	List<SignBean> mList = new ArrayList<SignBean>();// 当月当前签到的日期集合
	@ViewInject(R.id.gv)
	GridView gv;
	SignAdapter adapter;
	@ViewInject(R.id.sign_integral)
	TextView sign_integral;
	DBManager dbManager;
	String vsun_gold = "";
	String client_key;
	String device_id;
	String token;
	String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init, since init uses the injected gv.
		ViewUtils.inject(this);
		init();
	}

	/**
	 * The adapter starts over an empty list, so cells appear only after a reply fills sList.
	 */
	private void init() {
		context = this;
		dbManager = new DBManager(context);
		adapter = new SignAdapter(context, sList);
		gv.setAdapter(adapter);
		getDailyList();
	}

	/**
	 * Reads the same preference file and keys that SignAdapter reads, so both requests carry the
	 * same user's credentials.
	 */
	private void getData() {
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(context);
		token = FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
		user_id = FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
	}

	@SuppressWarnings("deprecation")
	private void getDailyList() {
		try {
			String[] keys = { "client_key", "device_id", "token", "user_id", "year", "month" };
			getData();
			// Date.getYear counts from 1900 and getMonth from 0, so both are shifted to the
			// calendar year and 1-based month the request sends; a getMonth of 0 is sent as 1.
			int year = thisday.getYear() + 1900;
			int month = thisday.getMonth() + 1;
			String[] vlaues = { client_key, device_id, token, user_id, year + "", month + "" };
			NetManagement.getNetManagement(this).getJson(mHandler, keys, vlaues,Interfaces.get_daily_sign_list,"获取签到数据");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final Handler mHandler = new Handler() {
		@SuppressWarnings({ "deprecation", "unchecked" })
		   public void handleMessage(Message msg) {
			// Only what 2002 is handled, and its obj must be a map; any other value is ignored.
			switch (msg.what) {
			case 2002:
				try {
					HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
					// The balance is set before the state check, so it updates even when the state
					// is not 10001.
					vsun_gold = res.get("vsun_gold") + "";
					sign_integral.setText(vsun_gold+"");
					if ("10001".equals(res.get("state"))) {// 成功
						// Both lists are cleared first so a repeated reply replaces the cells
						// rather than appending to them.
						sList.clear();
						mList.clear();
						List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) res.get("list");
						if (list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								String day = DataUtils.getString(list.get(i), "date");
								String is_sign = DataUtils.getString(list.get(i), "is_sign");
								// Every returned date is taken to be in the current month, and
								// each entry is marked signed only when is_sign says so.
								Date signDate = new Date(thisday.getYear(), thisday.getMonth(), Integer.parseInt(getZero(day)));
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
								String date = df.format(signDate);
								SignBean signBean = new SignBean();
								signBean.setDate(date);
								signBean.setIsselct("1".equals(is_sign));
								mList.add(signBean);
							}
						}
						// calendarMonth stays 0-based and calendarYear has 1900 taken off again,
						// because both go straight back into the Date constructor in the loop.
						calendarYear = thisday.getYear()+1900;
						calendarMonth = thisday.getMonth();
						// maxNums is the length of the month the device clock is in, for example
						// 29 for a leap February, giving cells for day 1 through maxNums.
						maxNums = getDayOfMonth();
						for (int i = 0; i < maxNums; i++) {
							calendarday = new Date(calendarYear - 1900, calendarMonth, i + 1);
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							String dateString = df.format(calendarday);
							SignBean signBean = new SignBean();
							signBean.setDate(dateString);
							sList.add(signBean);
						}
						if (mList != null) {
							// Each calendar entry takes the flags of every returned entry with an
							// equal date string, so with duplicates the last one in mList wins; a
							// day past the month's end rolls into the next month in the Date
							// constructor and matches no cell.
							for (int i = 0; i < maxNums; i++) {
								for (int j = 0; j < mList.size(); j++) {
									if (sList.get(i).getDate().equals(mList.get(j).getDate())) {
										sList.get(i).setIsselct(mList.get(j).isselct);
										sList.get(i).setHasgit(mList.get(j).hasgit);
									}
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Left-pads a one-character day with 0 and returns longer strings unchanged; a null day
	 * throws, and the handler's catch absorbs it.
	 */
	private String getZero(String day) {
		if (day.length() == 1) {
			return "0" + day;
		} else {
			return day;
		}
	}

	@SuppressWarnings("deprecation")
	public int getDayOfMonth() {
		// Calendar.getInstance reflects the current moment, so this is the day count of the
		// device's current month, independent of thisday.
		Calendar aCalendar = Calendar.getInstance(Locale.CHINA);
		int day = aCalendar.getActualMaximum(Calendar.DATE);
		return day;
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.mInstance.setPublicTitle(this, "每日签到");
	}
}

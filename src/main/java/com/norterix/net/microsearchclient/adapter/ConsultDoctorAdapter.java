/*
 * Lists doctor consultation threads, each a HashMap row, using the item_tooth layout and a
 * HoldView cached in each row's tag. getView first calls getData, which reads the row's time,
 * reply and doctor fields into instance fields. setData then copies those fields into the row's
 * views, so getData must run before setData for the same position. Clicks are handled by
 * ClickListen, which opens the doctor's profile from the avatar, and from the more link opens
 * either a chat screen or the login screen. The member's own avatar comes from shared preferences
 * rather than from the row.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ConsultDoctorAdapter extends BaseAdapter {
	/**
	 * One Intent field is shared by every listener; each click builds a new Intent into it before
	 * starting the activity.
	 */
	Intent intent;
	String date = "";
	String ask = "";
	String answer = "";
	String doc_name = "";
	String doc_head_thumbnail = "";
	String doc_id = "";
	String doc_type = "";
	private SimpleDateFormat sdf, sdf1;
	Context context;
	ArrayList<HashMap<String, Object>> data;
	LayoutInflater layoutInflater;
	/**
	 * Formatted time for the row being bound, written by getData and read by setData.
	 */
	private String dateTime;

	public ConsultDoctorAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The HoldView is created and stored as the tag only when a new view is inflated; a
		// recycled view supplies its existing HoldView.
		HoldView holdView = null;
		getData(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_tooth, parent,
					false);
			holdView = new HoldView();
			initView(holdView, convertView);
			convertView.setTag(holdView);

		} else {
			holdView = (HoldView) convertView.getTag();
		}
		setData(holdView, position);
		return convertView;
	}

	private void initView(HoldView holdView, View convertView) {
		holdView.layoutFrom = (RelativeLayout) convertView
				.findViewById(R.id.layout_doctor_from);
		holdView.aTvFromMes = (TextView) convertView
				.findViewById(R.id.too_from_message_tv);
		holdView.aTvFromName = (TextView) convertView
				.findViewById(R.id.tv_too_name);
		holdView.aTvMore = (TextView) convertView.findViewById(R.id.tv_too_more);
		holdView.aTvDate = (TextView) convertView.findViewById(R.id.date_time);
		holdView.aIvHead = (ImageView) convertView
				.findViewById(R.id.too_doctor_head_iv);
		holdView.iv_member_head = (ImageView) convertView
				.findViewById(R.id.iv_member_head);

	}

	private void setData(HoldView holdView, int position) {
		try {
			// Fresh listeners are attached on every bind, so a recycled view's clicks refer to its
			// current position rather than to the row it showed before.
			holdView.aTvMore.setOnClickListener(new ClickListen(position));
			holdView.aIvHead.setOnClickListener(new ClickListen(position));
			String head = FDSharedPreferencesUtil.get(context, "CalreTo",
					"member_head_thumbnail");
			if (head == null || "".equals(head)) {
				holdView.iv_member_head.setImageResource(R.drawable.center_top_pic);
			} else {
				ImageLoader.getInstance().displayImage(
						head,holdView. iv_member_head);
			}
			
			// Replies ending in .jpg or .png show an image placeholder, and .mp3 a voice
			// placeholder, instead of the file path; any other reply is shown as text.
			if (answer.endsWith(".jpg") || answer.endsWith(".png")) {
				holdView.aTvFromMes.setText("[图片]");
			} else {
				if (answer.endsWith(".mp3")) {
					holdView.aTvFromMes.setText("[语音]");
				} else {
					holdView.aTvFromMes.setText(answer);
				}
			}
			holdView.aTvFromName.setText(doc_name);

			holdView.aTvDate.setText(dateTime);

			if (doc_head_thumbnail==null||"".equals(doc_head_thumbnail)) {
				holdView.aIvHead.setImageResource(R.drawable.center_top_pic);
			} else {
				ImageLoader.getInstance().displayImage(
						doc_head_thumbnail, holdView.aIvHead);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class HoldView {
		RelativeLayout layoutFrom;
		ImageView aIvHead,iv_member_head;
		TextView aTvFromMes, aTvToMes;
		TextView aTvFromName, aTvMore, aTvDate;
		ImageView tooth_to_mess_iv;
	}

	/**
	 * Captures the position at bind time and routes clicks by view id; the avatar and the more
	 * link are the only two views given this listener.
	 */
	class ClickListen implements View.OnClickListener {
		int position;

		public ClickListen(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				// A doctor type of "0" opens no profile.
				case R.id.too_doctor_head_iv:
					if (!"0".equals(DataUtils.getString(data.get(position), "doc_type"))) {
						intent = new Intent(context,
								DoctorInformationActivity.class);

						intent.putExtra("detail",
								AppDataUtil.loadDetail(data.get(position)));

						context.startActivity(intent);
					}
					break;
				// The shared preference key loging must hold the string true for the chat screen
				// to open; any other value opens LoginActivity instead.
				case R.id.tv_too_more: {
					if ("true".equals(FDSharedPreferencesUtil.get(context,
							"CalreTo", "loging"))) {
						intent = new Intent(context,
								ChatWithDoctorActivity.class);
						intent.putExtra("detail",
								AppDataUtil.loadDetail(data.get(position)));
						intent.putExtra("doc_id",
								DataUtils.getString(data.get(position), "doc_id")
										.toString().trim());
						intent.putExtra("account",
								DataUtils.getString(data.get(position), "account")
										.toString().trim());

						// The chat avatar uses the same sender_thumb key that getData shows as the
						// doctor's avatar.
						intent.putExtra(
								"avatarUrl",
								DataUtils.getString(data.get(position), "sender_thumb")
										.toString().trim());

					} else {
						intent = new Intent(context, LoginActivity.class);
					}
					context.startActivity(intent);
				}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the shared fields for one row, reading add_time as milliseconds as it stands. The time
	 * uses the short MM-dd pattern unless add_time is more than 31536000000 ms old, which is 365 ×
	 * 24 × 3600 × 1000. So a timestamp from two years ago shows with its year, and one from last
	 * week shows without it.
	 */
	private void getData(int position) {
		try {
			date = DataUtils.getString(data.get(position), "add_time")
					.toString().trim();
			sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
			sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (!date.equals("")) {
				Date datetime = new Date(Long.parseLong(date));
				// older than about a year: show the year as well
				if (System.currentTimeMillis() - Long.parseLong(date) > 31536000000d) {

					dateTime = sdf1.format(datetime);
				} else {
					dateTime = sdf.format(datetime);
				}
			} else {
				dateTime = "";
			}
			ask = DataUtils.getString(data.get(position), "ask").toString()
					.trim();
			String message = DataUtils.getString(data.get(position), "message")
					.toString().trim();
			String pic = DataUtils.getString(data.get(position), "pic")
					.toString().trim();
			String voice = DataUtils.getString(data.get(position), "voice")
					.toString().trim();

			// The reply shown is picked in the order voice, then pic, then message, so a row with
			// both a voice file and text shows the voice placeholder.
			if (!TextUtils.isEmpty(voice)) {
				answer = voice;
			} else if (!TextUtils.isEmpty(pic)) {
				answer = pic;
			} else {
				answer = message;
			}
			// When all three are empty, a fixed notice saying the doctor has not yet replied takes
			// the reply's place.
			if ("".equals(answer)||answer==null) {
				answer = "您咨询的医生尚没对您的问题进行回复，您可以再一次发起咨询。";
			}
			doc_name = DataUtils.getString(data.get(position), "doc_name")
					.toString().trim();
			doc_head_thumbnail = DataUtils
					.getString(data.get(position), "sender_thumb").toString()
					.trim();
			Log.i("head:=", doc_head_thumbnail);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

}

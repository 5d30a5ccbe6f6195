/*
 * Shows a consultation history: each row pairs the user's question with the doctor's answer, the
 * date, and the doctor's name and head image. getView reads the row's map into adapter fields,
 * reuses or builds a HoldView through the view tag, and writes the fields into it. It then
 * attaches fresh click listeners carrying the row position. Tapping "more" opens a chat screen
 * with the shared ReplyDetail. Tapping the head opens the doctor's profile unless the row's
 * doc_type is "0".
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.TempActivity3;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HistorcalAnswerAdapter extends BaseAdapter {
	ArrayList<HashMap<String, Object>> data;
	Context context;
	LayoutInflater layoutInflater;
	FDImageLoader fdImageLoader;
	String date;//时间
	String ask;//发送信息
	String answer, doc_name, user_head_thumb;//返回信息
	String doc_id, doc_type;
	Intent intent;
	String doc_head;
	/**
	 * One ReplyDetail serves the whole adapter; each "more" click writes that row's ids into it
	 * before starting the chat screen.
	 */
	ReplyDetail mDetail;

	public HistorcalAnswerAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, String doc_head,ReplyDetail detail) {
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
		fdImageLoader = FDImageLoader.getInstance(context);
		fdImageLoader
				.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setImageUpperLimitPix(300);
		this.doc_head = doc_head;
		this.mDetail=detail;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Row values go into shared fields first and are written into the holder below. date, ask
		// and doc_name are cast directly to String, so a non-String value throws
		// ClassCastException.
		date = (String) data.get(position).get("date");
		ask = (String) data.get(position).get("ask");

		answer = DataUtils.getString(data.get(position), "answer").toString()
				.trim();
		// An empty answer, after trimming, is replaced by a fixed notice, so unanswered questions
		// never show a blank reply.
		if("".equals(answer)){
			answer = "您咨询的医生尚未对您的问题进行回复，您可以再一次发起咨询。";
		}
		doc_name = (String) data.get(position).get("doc_name");

		user_head_thumb = (String) data.get(position).get("user_head_thumb");
		HoldView aHoldView = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.activity_histor_answer_adapter, parent, false);
			aHoldView = new HoldView();
			aHoldView.aTvToMes = (TextView) convertView
					.findViewById(R.id.tooth_to_message_tv);
			aHoldView.aTvFromMes = (TextView) convertView
					.findViewById(R.id.tooth_from_message_tv);
			aHoldView.aTvFromName = (TextView) convertView
					.findViewById(R.id.tv_tooth_name);
			aHoldView.aTvMore = (TextView) convertView
					.findViewById(R.id.tv_tooth_more);
			aHoldView.aTvDate = (TextView) convertView
					.findViewById(R.id.data_time);
			aHoldView.aIvHead = (ImageView) convertView
					.findViewById(R.id.tooth_doctor_head_iv);
			aHoldView.user_head = (ImageView) convertView
					.findViewById(R.id.tmessage_iv);

			convertView.setTag(aHoldView);
		} else {
			aHoldView = (HoldView) convertView.getTag();
		}
			aHoldView.aTvToMes.setText(ask);

			aHoldView.aTvFromMes.setText(answer);
			aHoldView.aTvDate.setText(date);
			aHoldView.aTvFromName.setText(doc_name);

			// doc_head comes from the constructor, so every row shows the same head image; null
			// falls back to the bundled placeholder.
			if(doc_head!=null)
				fdImageLoader.displayImage(doc_head, aHoldView.aIvHead);
			else {
					aHoldView.aIvHead.setImageResource(R.drawable.center_top_pic);
				}

		// New listeners are attached on every bind, replacing those left from the view's previous
		// row, so clicks always use the current position.
		aHoldView.aTvMore.setOnClickListener(new ClickListen(position));
		aHoldView.aIvHead.setOnClickListener(new ClickListen(position));

		return convertView;
	}

	/**
	 * Dispatches on the clicked view's id; both listeners of a row use this class and its captured
	 * position.
	 */
	class ClickListen implements View.OnClickListener {
		int position;

		public ClickListen(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_tooth_more:
				intent = new Intent(context, TempActivity3.class);
				// docId and memberId are read as longs from the row and overwrite whatever an
				// earlier click left in mDetail.
				mDetail.docId=DataUtils.getLong(data.get(position), "doc_id");
				mDetail.memberId=DataUtils.getLong(data.get(position), "member_id");
				intent.putExtra("detail",mDetail);
				
				context.startActivity(intent);		
				break;
			case R.id.tooth_doctor_head_iv:
				// doc_type is turned into text and passed through StringUtil.getValues. Any result
				// other than "0" opens the doctor profile, with details built from the row by
				// AppDataUtil.loadDetail.
				String doc_type = StringUtil
						.getValues(data.get(position).get("doc_type")
								.toString());
				if (!"0".equals(doc_type)) {
					intent = new Intent(context, DoctorInformationActivity.class);
					intent.putExtra("detail", AppDataUtil.loadDetail(data.get(position)));
					context.startActivity(intent);
				}
				break;

			}
		}
	}

	/**
	 * Stored in each row's tag so a recycled row reuses its looked-up views.
	 */
	class HoldView {
		TextView aTvToMes;
		TextView aTvFromMes;
		TextView aTvFromName;
		TextView aTvMore;
		TextView aTvDate;
		ImageView aIvHead;
		ImageView user_head;
	}
}

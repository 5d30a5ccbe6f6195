/*
 * Shows a list of doctor replies, one map per row, with the doctor's name, the reply text, the
 * reply time and a round head image. getView first copies the row's values into adapter fields
 * through getInfor. It then reuses or builds a HoldView for the row and lets setText write those
 * fields into it, so getInfor must run before setText for the same position. Looked-up row views
 * are cached in each view's tag.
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
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class FindAnswerAdapter extends BaseAdapter {
	ArrayList<HashMap<String, Object>> hashMaps;
	Context context;
	LayoutInflater layoutInflater;
	/**
	 * Holder of the row currently being bound; it is replaced on every getView call.
	 */
	HoldView holdView;
	int star;
	String hospital;
	String message;
	String good;
	String reply_time;
	String reply_content;// 医生回答
	String hospital_logo;// 图像URL
	String hospital_name;
	String doctor_name;// 医生姓名
	String doc_head_thumbnail;
	String doc_logo;
	String answer_count;
	String position;
	String head_thumb;
	String appointment_count;

	String question_id, doc_head, doc_name;

	Intent intent;
	FDImageLoader fdImageLoader;

	public FindAnswerAdapter(Context context,
			ArrayList<HashMap<String, Object>> hashMaps) {
		this.context = context;
		this.hashMaps = hashMaps;
		layoutInflater = LayoutInflater.from(context);
		// Configured once here; every row then loads its image through this one instance.
		fdImageLoader = FDImageLoader.getInstance(context);
		fdImageLoader
				.setImageSubDirInSDCard("CalreTo");

		fdImageLoader
				.setImageUpperLimitPix(1000);

	}

	@Override
	public int getCount() {

		return hashMaps.size();
	}

	@Override
	public Object getItem(int position) {

		return hashMaps.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		getInfor(position);

		if (convertView == null) {
			holdView = new HoldView();
			// Inflated with a null root, so the layout root's own layout parameters are not
			// applied from a parent.
			convertView = layoutInflater.inflate(R.layout.reply_list_item1,
					null);

			holdView.answerTextView=(TextView)convertView.findViewById(R.id.doc_ans);
			holdView.hopistalNameTextView=(TextView)convertView.findViewById(R.id.hos_name);
			holdView.replyTimeTextView=(TextView)convertView.findViewById(R.id.reply_time);
			holdView.answerImageView=(ImageView)convertView.findViewById(R.id.ans_iv);
			convertView.setTag(holdView);
		} else {

			holdView = (HoldView) convertView.getTag();
		}

		setText(holdView);

		return convertView;
	}

	/**
	 * Keeps the four looked-up views in the row's tag so a recycled row skips findViewById.
	 */
	static class HoldView {
		TextView answerTextView;
		TextView hopistalNameTextView;
		TextView replyTimeTextView;
		ImageView answerImageView;

	}

	public void setText(HoldView holdView) {
		holdView.hopistalNameTextView.setText(doctor_name);
		holdView.answerTextView.setText(reply_content);
		holdView.replyTimeTextView.setText(reply_time);
		fdImageLoader.setDefaultImage(R.drawable.icon);
		// Only an empty hospital_logo skips the image load. A null one passes the test because
		// "".equals(null) is false, and the URL actually loaded is head_thumb.
		if (!"".equals(hospital_logo)) {
			// answerImageView must be a RoundImageView in reply_list_item1, or the cast on the
			// next line throws ClassCastException.
			fdImageLoader.displayImage(head_thumb, holdView.answerImageView);
			((RoundImageView) holdView.answerImageView).setRectAdius(50);
		}

	}

	/**
	 * Each value is cast straight to String, so a non-String value throws ClassCastException and a
	 * missing key leaves the field null.
	 */
	public void getInfor(int j) {
		position = (String) hashMaps.get(j).get("position");
		hospital_name = (String) hashMaps.get(j).get("hospital_name");
		doctor_name = (String) hashMaps.get(j).get("doctor_name");
		hospital_logo = (String) hashMaps.get(j).get("hospital_logo");
		hospital_logo = (String) hashMaps.get(j).get("hospital_logo");
		reply_content = (String) hashMaps.get(j).get("reply_content");
		reply_time = (String) hashMaps.get(j).get("reply_time");
		head_thumb = (String) hashMaps.get(j).get("head_thumb");
	}
}

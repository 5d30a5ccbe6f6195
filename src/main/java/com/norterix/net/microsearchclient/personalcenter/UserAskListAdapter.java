/*
 * Binds the question rows shared with UserAskListActivity to list items showing the question text,
 * reply count, question time and an unread marker. getView first copies the row's fields into
 * adapter fields through getInfor, then binds them to a recycled or newly inflated item view.
 * Because of this, getInfor must run before binding, and the fields hold only the values of the
 * last row drawn.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UserAskListAdapter extends BaseAdapter {
	Context context;
	ArrayList<HashMap<String, Object>> list;
	LayoutInflater layoutInflater;
	HoldView holdView;
	
	String doc_head;
	String doc_name;
	String good;
	String question_id;
	String question_content;
	String head_thumb;
	String doc_logo;
	String reply_content;
	String reply_time;
	int reply_num;
	String position;
	String hospital;
	String message;
	String hospital_name;
	String doctor_name;
	String doc_head_thumbnail;
	FDImageLoader fdImageLoader;
	int star;
	String red_num;
	String hospital_logo;
	String appointment_count;
	Intent intent;
	public UserAskListAdapter(Context context,
			ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		// The image loader is set to cache under a CalreTo folder with a 1000 pixel upper limit.
		fdImageLoader = FDImageLoader.getInstance(context);
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setImageUpperLimitPix(1000);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they shift whenever rows are cleared or inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		getInfor(position);
		// A layout is inflated only when no recycled view is given; the holder stored as its tag
		// saves later findViewById calls.
		if (convertView == null) {
			holdView = new HoldView();
			convertView = layoutInflater.inflate(R.layout.activity_ask_list_item1, null);
			holdView.tv1 = (TextView) convertView.findViewById(R.id.textView1);
			holdView.tv2 = (TextView) convertView.findViewById(R.id.textView22);
			holdView.tv3 = (TextView) convertView.findViewById(R.id.textView33);
			holdView.tv_red_num = (TextView) convertView
					.findViewById(R.id.tv_red_num);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		holdView.tv1.setText(question_content);
		holdView.tv2.setText(reply_num + "");
		holdView.tv3.setText(reply_time + "");
		// The marker is shown when is_read equals 0 and hidden for any other value, including an
		// empty one.
		if ("0".equals(red_num)) {
			holdView.tv_red_num.setVisibility(View.VISIBLE);
		} else {
			holdView.tv_red_num.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void getInfor(int position) {
		question_content = DataUtils.getString(list.get(position),
				"question_content")
				.toString().trim();
		// The time shown is the question_time value, even though the field is named reply_time.
		reply_time=DataUtils.getString(list.get(position),"question_time").toString().trim();
		reply_num=DataUtils.getInt(list.get(position),"reply_num");
		red_num = DataUtils.getString(list.get(position), "is_read").toString().trim();
	}

	static class HoldView {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv_red_num;
	}
}

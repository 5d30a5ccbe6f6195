/*
 * Binds answer maps to rows showing a nickname, the question text, a reply count and a head
 * thumbnail. getView first copies the row's values into adapter fields through getInfor, then
 * setText writes those fields into the holder. These fields hold only the most recently bound row,
 * so getInfor must run before setText for each row. A non-empty keyword is highlighted in red by
 * rewriting the question as HTML.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OldAnswerAdapter extends BaseAdapter {
	String question_id;
	String nickname;
	String reply_num;
	String question_content;
	String reply_content;
	String reply_time;
	String good;
	String appointment_count;
	String doc_head;
	String hospital_logo;
	String hospital;
	/**
	 * With keyword "cough" this formats to <font color="red">cough</font>.
	 */
	private static final String HIGLIGHT_PATTERN = "<font color=\"red\">%s</font>";
	/**
	 * Declared as Object, which HashMap.get accepts as a lookup key.
	 */
	private static final Object F_KEYWORD = "key_word";
	LayoutInflater layoutInflater;
	Context context;
	ArrayList<HashMap<String,Object>> hashMaps;
	int star;
	String position;
	String hospital_name;
	String doctor_name;
	String keyword;
	Intent intent;
	HoldView holdView;
	String doc_head_thumbnail;
	FDImageLoader fdImageLoader;
	String doc_name, head_thumb, doc_logo;
	public OldAnswerAdapter(Context context, ArrayList<HashMap<String, Object>> hashMaps) {
		this.context=context;
		this.hashMaps=hashMaps;
		layoutInflater=LayoutInflater.from(context);
		// Configures the instance returned by getInstance with a "CalreTo" subdirectory and a
		// 1000-pixel limit.
		fdImageLoader = FDImageLoader.getInstance(context);
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setImageUpperLimitPix(1000);
	}

	@Override
	public int getCount() {
		return hashMaps.size();
	}

	@Override
	public Object getItem(int i) {
		return hashMaps.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Must run before setText, which reads the fields this call fills.
		getInfor(i);
		if(view==null){
			holdView=new HoldView();
			view=layoutInflater.inflate(R.layout.activity_old_answer_list_item, null);
			holdView.tv= (TextView) view.findViewById(R.id.ans_tv2);
			holdView.tv1= (TextView) view.findViewById(R.id.name);
			holdView.tv2= (TextView) view.findViewById(R.id.reply_time2);
			holdView.iv= (ImageView) view.findViewById(R.id.ans_iv2);

			view.setTag(holdView);
		}else {
			holdView= (HoldView) view.getTag();
		}
		setText(holdView);
		return view;
	}

	static class HoldView{
		TextView tv,tv1,tv2;
		ImageView iv;
	}
	public void setText(HoldView holdView){
		holdView.tv1.setText(nickname);
		// Without a keyword the text is shown as plain text. With one, the whole question is
		// parsed as HTML.
		if (TextUtils.isEmpty(keyword) || question_content == null){
			holdView.tv.setText(question_content);
		}else{
			// Highlight the search keyword, matched literally
			holdView.tv.setText(Html.fromHtml(question_content.replace(keyword,String.format(HIGLIGHT_PATTERN, keyword))));
		}
		holdView.tv2.setText(reply_num);
		// Set before every load, so the default icon applies to each row's image request.
		fdImageLoader.setDefaultImage(R.drawable.icon);
		// An empty thumbnail string skips the load.
		if (!"".equals(doc_head_thumbnail)){
			fdImageLoader.displayImage(doc_head_thumbnail, holdView.iv);
		}
	}

	public void getInfor(int pos){
		HashMap<String,Object> hashMap =hashMaps.get(pos);
		// Each value is cast to String, so a present value of another type throws
		// ClassCastException. An absent key gives null.
		position =(String)hashMap.get("position");
		hospital_name =(String)hashMap.get("hospital_name");
		doctor_name =(String)hashMap.get("doctor_name");

		hospital_logo =(String)hashMap.get("hospital_logo");
		reply_content =(String)hashMap.get("reply_content");
		reply_time=(String)hashMap.get("reply_time");
		doc_head_thumbnail=(String)hashMap.get("head_thumb");
		question_content =(String)hashMap.get("question_content");
		nickname=(String)hashMap.get("nickname");
		reply_num=(String)hashMap.get("reply_num");
		// The keyword comes from each row's own map, so different rows can highlight different
		// words.
		keyword = (String) hashMap.get(F_KEYWORD);
	}


}

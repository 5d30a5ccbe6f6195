/*
 * Binds question maps to rows showing a follow count, a time, the question text, the doctor's head
 * image, name and position, and a hot marker. The image loader from FDImageLoader.getInstance is
 * configured in the constructor with bitmap display on, a 1000-pixel limit and an "msd"
 * subdirectory. getView then binds each row through a holder cached in the view's tag. Rows at
 * positions 0 to 4 show the hot marker and later rows hide it.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class NewestQuestionAdapter extends BaseAdapter{
	private final Context context;

	private final ArrayList<HashMap<String, Object>> list;



	String data;
	FDImageLoader mFdImageLoader;


  String ishot;
	public NewestQuestionAdapter(Context context,ArrayList<HashMap<String,Object>> list,String ishot){
		this.context=context;
		this.list=list;
		this.ishot=ishot;

		// The settings are applied to the object returned by getInstance, so any other user of
		// that object sees them too.
		mFdImageLoader = FDImageLoader.getInstance(context);
        mFdImageLoader.setBitmapShow(true);
        mFdImageLoader.setImageUpperLimitPix(1000);
        mFdImageLoader.setImageSubDirInSDCard("msd");

	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent){

		HoldlerView mHoldlerView;
		final HashMap<String, Object> mHashMap=list.get(position);
		if(convertView==null){
			mHoldlerView=new HoldlerView();
			// Inflated without a parent, so the row's root layout parameters from the XML are not
			// applied.
			convertView=LayoutInflater.from(context).inflate(R.layout.newestquestion_item,null);

			mHoldlerView.hot_iv=(ImageView)convertView.findViewById(R.id.hot_iv);

			mHoldlerView.hot_head_iv=(ImageView)convertView.findViewById(R.id.hot_head_iv);

			mHoldlerView.doc_mame_tv=(TextView)convertView.findViewById(R.id.doc_mame_tv);
			mHoldlerView.doc_position_tv=(TextView)convertView.findViewById(R.id.doc_position_tv);


			mHoldlerView.guanzhu_tv=(TextView)convertView.findViewById(R.id.guanzhu_tv);
			mHoldlerView.time_tv=(TextView)convertView.findViewById(R.id.time_tv);
			mHoldlerView.question_tv=(TextView)convertView.findViewById(R.id.question_tv);
			convertView.setTag(mHoldlerView);
		}else{
			mHoldlerView=(HoldlerView)convertView.getTag();

		}


		// A missing value shows the key name itself. For example, a row without "total_num" shows
		// the text "total_num".
		if(mHashMap.get("total_num") !=null) {
			mHoldlerView.guanzhu_tv.setText(mHashMap.get("total_num").toString().trim());
		}else{
			mHoldlerView.guanzhu_tv.setText("total_num");
		}


		if(mHashMap.get("add_time") !=null) {
			mHoldlerView.time_tv.setText(mHashMap.get("add_time").toString().trim());
		}else{
			mHoldlerView.time_tv.setText("add_time");
		}


		// The key is spelled "quesiton" here, and the same spelling is shown when it is missing.
		if(mHashMap.get("quesiton") !=null) {
			mHoldlerView.question_tv.setText(mHashMap.get("quesiton").toString().trim());
		}else{
			mHoldlerView.question_tv.setText("quesiton");
		}


		// The name is set only when a head thumbnail exists. Otherwise the name and image are
		// cleared.
		if(mHashMap.get("thmb") !=null){
			mFdImageLoader.displayImage(mHashMap.get("thmb").toString().trim(), mHoldlerView.hot_head_iv);

			if(mHashMap.get("doctor_name") !=null){

				mHoldlerView.doc_mame_tv.setText(mHashMap.get("doctor_name").toString().trim());

				// The name color is only set on this path. Other paths change only the text.
				mHoldlerView.doc_mame_tv.setTextColor(Color.parseColor("#868686"));
			}else{
				mHoldlerView.doc_mame_tv.setText("");
			}

		}else{
			// Clearing the drawable keeps a recycled row from showing the previous doctor's head.
			mHoldlerView.hot_head_iv.setImageDrawable(null);
			mHoldlerView.doc_mame_tv.setText("");
		}


		if(mHashMap.get("position") !=null){
			mHoldlerView.doc_position_tv.setText(mHashMap.get("position").toString().trim());
		}else{
			mHoldlerView.doc_position_tv.setText("");
		}

		// Position 4 still shows the marker and position 5 hides it. Both branches are needed
		// because views are recycled.
		if(position >4){
			mHoldlerView.hot_iv.setVisibility(View.GONE);

		}else{
			mHoldlerView.hot_iv.setVisibility(View.VISIBLE);
		}




		return convertView;
	}



 public class HoldlerView{
	ImageView hot_iv,hot_head_iv;


	TextView guanzhu_tv,time_tv,question_tv,is_auth_tv,doc_mame_tv,doc_position_tv;
 }
}

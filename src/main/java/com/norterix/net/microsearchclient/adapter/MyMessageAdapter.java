/*
 * Binds a list of message maps to rows showing a doctor's name, message text, title, relative
 * time, head image and up to three picture thumbnails. Each row's views are looked up once and
 * kept in a holder stored as the row's tag, so recycled rows skip the lookups. Pictures are loaded
 * through BitmapUtils. Each visible thumbnail carries its picture map as a keyed tag. The shared
 * onclick listener reads that tag to open ShowWebImageActivity with that single picture's URL. The
 * picList field is reassigned on every getView call and only describes the row bound last.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.BitmapHelp;
import com.norterix.net.microsearchclient.view.ShowWebImageActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMessageAdapter extends BaseAdapter {
	Context context;
	ArrayList<HashMap<String,Object>> data;
	ArrayList<HashMap<String, Object>> picList ;
	/**
	 * Obtained with the application context, not the adapter's context, so the loader does not
	 * hold the hosting screen.
	 */
	private final BitmapUtils bitmapUtils;
	private final BitmapDisplayConfig bitmapDisplayConfig;
	LayoutInflater layoutInflater;

	public MyMessageAdapter(Context context, ArrayList<HashMap<String, Object>> data){
		this.context = context;
		// The caller's list is kept by reference, so changes to it show up after
		// notifyDataSetChanged without passing it again.
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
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
		// The id is just the position, so ids are not stable when items are inserted or removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldViewDoctor holdViewDoctor = null;
		// Starts each bind with an empty list, so a row whose map fails the cast below ends up
		// with no pictures.
		picList = new ArrayList<>();

		if (convertView == null) {
			holdViewDoctor = new HoldViewDoctor();
			convertView = layoutInflater.inflate(
					R.layout.item_mymessage_doctor, parent, false);
			holdViewDoctor.aTvName = (TextView) convertView.findViewById(R.id.tv_doctor_name);
			holdViewDoctor.aTvContent = (TextView) convertView.findViewById(R.id.tv_mymessage_doctor_content);
			holdViewDoctor.aTvTime = (TextView) convertView.findViewById(R.id.tv_mymessage_doctor_time);
			holdViewDoctor.aIvHead = (ImageView) convertView.findViewById(R.id.doctor_head_iv);
			holdViewDoctor.aTvTitle = (TextView) convertView.findViewById(R.id.tv_message_title);
			holdViewDoctor.aIvOne = (ImageView) convertView.findViewById(R.id.mess_one);
			holdViewDoctor.aIvTwo = (ImageView) convertView.findViewById(R.id.mess_two);
			holdViewDoctor.aIvThree = (ImageView) convertView.findViewById(R.id.mess_three);
			convertView.setTag(holdViewDoctor);
		} else {
			holdViewDoctor = (HoldViewDoctor) convertView.getTag();
		}
			HashMap<String,Object> hashMap = data.get(position);
			String msg = DataUtils.getString(hashMap,"message");
			String title = DataUtils.getString(hashMap,"title");
			String addTime = DataUtils.getString(hashMap,"add_time");
			String doc_name = DataUtils.getString(hashMap,"doc_name");
			String doc_head = DataUtils.getString(hashMap,"doc_head_thumbnail");
			String doc_id = DataUtils.getString(hashMap,"doc_id");
			String doc_type = DataUtils.getString(hashMap,"doc_type");
			// An absent "pics" key yields null. A value that is not an ArrayList throws
			// ClassCastException, which is caught and leaves the empty list from above.
			try {
				picList = (ArrayList<HashMap<String, Object>>) data.get(position).get("pics");
			}catch (Exception e){
				e.printStackTrace();
			}


		// All three slots are hidden first, so a recycled row never keeps thumbnails from the item
		// it showed before.
		ImageView[] ivMessPic={holdViewDoctor.aIvOne,holdViewDoctor.aIvTwo,holdViewDoctor.aIvThree};
		for (int i = 0; i <ivMessPic.length ; i++) {
			ivMessPic[i].setVisibility(View.GONE);
		}
		if (picList!= null && picList.size()>0){
			for (int i = 0; i < picList.size() ; i++) {
				// Only the first three pictures get a slot. With five pictures, indexes 0 to 2 are
				// shown and 3 and 4 are skipped.
				if (i < 3){
					ivMessPic[i].setVisibility(View.VISIBLE);
					bitmapUtils.display(ivMessPic[i] ,DataUtils.getString(picList.get(i),"pic").toString().trim() );
					// The picture map is stored under the R.id.action_settings key, so the one
					// shared listener can tell which picture was tapped.
					ivMessPic[i].setTag(R.id.action_settings,picList.get(i));
					ivMessPic[i].setOnClickListener(onclick);
				}
			}
		}

		holdViewDoctor.aTvName.setText(doc_name);
		holdViewDoctor.aTvContent.setText(msg);
		long lastTime1 = System.currentTimeMillis();
		if (!"".equals(addTime)){
			// A non-empty add_time is parsed as seconds and multiplied by 1000 on the next line.
			// For example, "120" becomes 120000 ms for getTimeAgo.
			lastTime1  = Long.parseLong(addTime);
		}
		holdViewDoctor.aTvTime.setText(AppDataUtil.getTimeAgo(System.currentTimeMillis(), 1000*lastTime1));
		holdViewDoctor.aTvTitle.setText(title);
			// A missing or empty head thumbnail URL falls back to the bundled default drawable.
			if (doc_head == null ||"".equals(doc_head)){
				holdViewDoctor.aIvHead.setImageResource(R.drawable.center_top_pic);
			}else{
				bitmapUtils.display(holdViewDoctor.aIvHead, doc_head);
			}
		holdViewDoctor.aIvHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});


		return convertView;
	}
	/**
	 * One listener instance is shared by every thumbnail. It rebuilds a one-element URL list from
	 * the tapped view's tagged map and passes it as the "image" extra.
	 */
	public View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				ArrayList<String> imageUrls= new ArrayList<>();
				Intent intent=new Intent(context,com.norterix.net.microsearchclient.view.ShowWebImageActivity.class);
				HashMap<String,Object> hashMap = (HashMap<String, Object>) v.getTag(R.id.action_settings);
				imageUrls.add(DataUtils.getString(hashMap,"pic").toString().trim());
				intent.putExtra("image", imageUrls);
				context.startActivity(intent);
		}
	};

	class HoldViewDoctor {
		TextView aTvName;
		TextView aTvContent;
		TextView aTvTime;
		TextView aTvTitle;
		ImageView aIvHead;
		ImageView aIvOne,aIvTwo,aIvThree;
	}
	class HoldViewClerk{
		TextView aTvName;
		TextView aTvContent;
		TextView aTvTime;
		ImageView aIvHead;
	}

	String getNull(Object str){
		return str == null?"":str.toString();
	}
}

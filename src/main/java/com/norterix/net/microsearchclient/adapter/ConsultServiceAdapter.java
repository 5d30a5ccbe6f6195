/*
 * Shows a list of consultation records, each pairing the member's question with the doctor's
 * reply, the date, the doctor's name and both avatars, in rows built from the item_tooth layout.
 * getView first copies one row's values into shared instance fields and then writes them into a
 * recycled row through a HoldView kept in the view's tag, so those fields only ever hold the row
 * bound last. Tapping the "more" label in a row starts UserWithServiceChat with that row's
 * hospital id and name. Both avatars load through one FDImageLoader that the constructor sets up.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.UserWithServiceChat;

import java.util.ArrayList;
import java.util.HashMap;

public class ConsultServiceAdapter extends BaseAdapter{
	/**
	 * Rows read by getView; each map must hold non-null "date", "ask" and "answer" values, since
	 * toString is called on each of them.
	 */
	ArrayList<HashMap<String, Object>> data;
	LayoutInflater layoutInflater;
	Context context;
	Intent intent;
	String date="";
	String ask="";
	String answer="";
	String doc_name="";
	String doc_head_thumbnail="";
	String doc_id="";
	String doc_type="";
	//图片加载
	FDImageLoader fdImageLoader;
	public ConsultServiceAdapter(Context c,
			ArrayList<HashMap<String, Object>> data) {
		this.context = c;
		this.data = data;
		
		layoutInflater = LayoutInflater.from(c);
		// The loader is configured once here, with its storage subdirectory, a 1000 pixel upper
		// limit and bitmap display turned on, before any getView call asks it for an avatar.
		fdImageLoader=FDImageLoader.getInstance(context);
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setImageUpperLimitPix(1000);
		fdImageLoader.setBitmapShow(true);
	}

	public int getCount() {
		return data.size();
	}

	public HashMap<String, Object> getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		date=data.get(position).get("date").toString().trim();
		ask=data.get(position).get("ask").toString().trim();
		answer=data.get(position).get("answer").toString().trim();
		// An empty reply is replaced with a notice that the doctor has not answered yet and that
		// the user can ask again, so the reply bubble is never blank.
		if("".equals(answer)||answer==null){
			answer="您咨询的医生尚没对您的问题进行回复，您可以再一次发起咨询。";
		}
		doc_name=(String)data.get(position).get("doc_name");
		doc_head_thumbnail=(String)data.get(position).get("doc_head_thumbnail");
		HoldView hold;
		if(view==null){
			view=layoutInflater.inflate(R.layout.item_tooth, null);
			hold=new HoldView();
			hold.layoutFrom=(RelativeLayout) view.findViewById(R.id.layout_doctor_from);
			hold.aTvToMes=(TextView) view.findViewById(R.id.tooth_to_mess_tv);
			hold.aTvFromMes=(TextView) view.findViewById(R.id.too_from_message_tv);
			hold.aTvFromName=(TextView) view.findViewById(R.id.tv_too_name);
			hold.aTvMore=(TextView) view.findViewById(R.id.tv_too_more);
			hold.aTvDate=(TextView) view.findViewById(R.id.da_time);
			hold.aIvHead=(ImageView) view.findViewById(R.id.too_doctor_head_iv);
			hold.iv_member_head=(ImageView) view.findViewById(R.id.iv_member_head);
			hold.too_from_message_iv=(ImageView) view.findViewById(R.id.too_from_message_iv);
			hold.tooth_to_mess_iv=(ImageView) view.findViewById(R.id.tooth_to_mess_iv);
			
			view.setTag(hold);
		}else{
			hold=(HoldView) view.getTag();
		}
		// A new listener is made on each bind so that it carries this row's position even after
		// the view has been recycled from another row.
		hold.aTvMore.setOnClickListener(new ClickListen(position));
		// Avatar taps also reach ClickListen, but only the tv_too_more id is handled there, so
		// tapping the avatar does nothing.
		hold.aIvHead.setOnClickListener(new ClickListen(position));
		// A question that starts with "http" and ends in ".jpg" shows the picture placeholder, and
		// one ending in ".mp3" the voice placeholder; the test is case-sensitive, so ".JPG" or
		// ".png" shows the raw text.
		if(ask.startsWith("http")&&ask.endsWith(".jpg")){
		    hold.aTvToMes.setText("[图片]");
		}else{
		    if(ask.startsWith("http")&&ask.endsWith(".mp3")){
                hold.aTvToMes.setText("[语音]");
            }else{
                hold.aTvToMes.setText(ask);
                
            }
		}
		hold.aTvDate.setText(date);
		// The member's own avatar is read from shared preferences on every bind; a missing or
		// empty value shows the default picture.
		String head=FDSharedPreferencesUtil.get(context, "CalreTo", "member_head_thumbnail");
		if(head==null||"".equals(head)){
			hold.iv_member_head.setImageResource(R.drawable.center_top_pic);
		}else{
			fdImageLoader.displayImage(head, hold.iv_member_head);
		}
		// The reply goes through the same picture and voice test as the question.
		if(answer.startsWith("http")&&answer.endsWith(".jpg")){
		    hold.aTvFromMes.setText("[图片]");
		}else{
		    if(answer.startsWith("http")&&answer.endsWith(".mp3")){
		        hold.aTvFromMes.setText("[语音]");
            }else{
                hold.aTvFromMes.setText(answer);
            }
		}
		hold.aTvFromName.setText(doc_name);
		// Without a doctor thumbnail the default picture is set, which also replaces any avatar
		// left on a recycled view.
		if(doc_head_thumbnail==null||"".equals(doc_head_thumbnail)){
			hold.aIvHead.setImageResource(R.drawable.center_top_pic);
		}else{
			fdImageLoader.displayImage(doc_head_thumbnail, hold.aIvHead);
		}
		return view;
	}
	
	class ClickListen implements View.OnClickListener{
		int position;
		public ClickListen(int position) {
			this.position=position;
		}
		public void onClick(View v) {
			// Dispatches on the clicked view's id; only the "more" label opens the chat.
			switch (v.getId()) {
			case R.id.tv_too_more:
			    intent=new Intent(context, UserWithServiceChat.class);
				// The hospital name extra is read from the "hospital" key, while the id comes from
				// "hospital_id".
				intent.putExtra("hospital_id",DataUtils.getString(data.get(position), "hospital_id"));
			    intent.putExtra("hospital_name", DataUtils.getString(data.get(position), "hospital"));
			    context.startActivity(intent);
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Holds a row's child views, saved as the row's tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	class HoldView{
		RelativeLayout layoutFrom;
		TextView aTvToMes;
		TextView aTvFromMes;
		TextView aTvFromName;
		TextView aTvMore;
		TextView aTvDate;
		ImageView aIvHead;
		ImageView iv_member_head;
		ImageView too_from_message_iv;
		ImageView tooth_to_mess_iv;
	}
}

/*
 * Shows a list of doctors, one map per row, with title, name, hospital, specialty, two counts, a
 * verified badge and a head image loaded by xUtils BitmapUtils. Both row buttons get a
 * TeamOnClick, which tells them apart by view id and checks a login flag in preferences. When the
 * user is logged in, one button opens OrderDoctorActivity and the other ChatWithDoctorActivity,
 * each with the row's doctor data; otherwise both open LoginActivity. getView writes each row's
 * values into shared scratch fields before putting them on screen.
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

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.finddoctor.OrderDoctorActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.BitmapHelp;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamDoctorAdapter extends BaseAdapter {

	/** 列表项控件容器 */
	HoldView holdView;
	/** 上下文 */
	Context context;
	/** 展示的集合数据 */
	ArrayList<HashMap<String, Object>> hashMaps;
	/** Xml解析器 */
	LayoutInflater layoutInflater;
	/** 需要获取的字段 */
	String positionString;
	/**
	 * Scratch values for the row being bound; each getView call overwrites them, so they only
	 * reflect the most recently bound row.
	 */
	String doc_id;
	int doc_type;
	String doc_name;
	String hospital;
	String good;
	String appointment_count;
	String answer_count;
	String is_au;

	String doc_head_thumbnail;
	/**
	 * Holds the intent built by the latest click; each click creates a new one before starting it.
	 */
	Intent intent;

	private final BitmapUtils bitmapUtils;
	private final BitmapDisplayConfig bitmapDisplayConfig;
	int star;

	public TeamDoctorAdapter(Context context,
			ArrayList<HashMap<String, Object>> hashMaps) {
		this.context = context;
		this.hashMaps = hashMaps;
		layoutInflater = LayoutInflater.from(this.context);
		// The bitmap utility is obtained with the application context rather than the adapter's
		// context.
		bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}

	/**
	 * 返回数据条数
	 */
	@Override
	public int getCount() {
		return hashMaps.size();
	}

	/**
	 * 通过一个index下标，获取数据项
	 */
	@Override
	public Object getItem(int position) {
		return hashMaps.get(position);
	}

	/**
	 * 默认指定
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 派出数据到页面显示
	 */
	@Override
	public View getView(final int position, View conVertview, ViewGroup arg2) {
		if (conVertview == null) {
			holdView = new HoldView();
			// Inflating against the parent without attaching keeps the layout parameters from the
			// XML and leaves the ListView to add the row.
			conVertview = layoutInflater.inflate(R.layout.activity_team_item,
					arg2, false);
			// 实例
			holdView.team_top_img = (ImageView) conVertview
					.findViewById(R.id.team_top_img);
			holdView.team_post = (TextView) conVertview
					.findViewById(R.id.team_post);
			holdView.team_name = (TextView) conVertview
					.findViewById(R.id.team_name);
			holdView.team_hospitoname = (TextView) conVertview
					.findViewById(R.id.team_hospitoname);
			holdView.team_adept = (TextView) conVertview
					.findViewById(R.id.team_adept);
			holdView.team_jieda = (TextView) conVertview
					.findViewById(R.id.team_jieda);
			holdView.team_yuyue = (TextView) conVertview
					.findViewById(R.id.team_yuyue);
			holdView.team_btn_yuyue = (TextView) conVertview
					.findViewById(R.id.team_btn_yuyue);
			holdView.team_btn_jieda = (TextView) conVertview
					.findViewById(R.id.team_btn_jieda);
			holdView.vsun_v = (TextView) conVertview.findViewById(R.id.vsun_v);
			// The holder is kept on the row's tag so a recycled row reuses its view lookups.
			conVertview.setTag(holdView);
		} else {
			holdView = (HoldView) conVertview.getTag();
		}

		// 职位
		positionString = DataUtils.getString(hashMaps.get(position), "position")
				.toString().trim();
		doc_id = DataUtils.getString(hashMaps.get(position), "doc_id")
				.toString().trim();
		doc_type = DataUtils.getInt(hashMaps.get(position), "doc_id");
		doc_name = DataUtils.getString(hashMaps.get(position), "doc_name")
				.toString().trim();
		hospital = DataUtils.getString(hashMaps.get(position), "hospital")
				.toString().trim();
		good = DataUtils.getString(hashMaps.get(position), "good").toString()
				.trim();
		appointment_count = DataUtils
				.getString(hashMaps.get(position), "appointment_count")
				.toString().trim();
		answer_count = DataUtils
				.getString(hashMaps.get(position), "answer_count").toString()
				.trim();

		holdView.team_post.setText(positionString);
		holdView.team_name.setText(doc_name);
		holdView.team_hospitoname.setText(hospital);
		holdView.team_adept.setText(good);
		// By the code, team_jieda carries the appointment count and team_yuyue the answer count,
		// each after a fixed label.
		holdView.team_jieda.setText("预约数：" + appointment_count);
		holdView.team_yuyue.setText("解答数：" + answer_count);
		// A fresh listener per bind captures this row's map, so a recycled button acts on the row
		// it now shows. Both buttons share one class and are told apart by id in onClick.
		holdView.team_btn_yuyue.setOnClickListener(new TeamOnClick(context,
				hashMaps.get(position), position));
		holdView.team_btn_jieda.setOnClickListener(new TeamOnClick(context,
				hashMaps.get(position), position));

		// The badge shows only when the string form of is_authen is exactly "1". A missing key or
		// any other value hides it, which also resets a recycled row.
		if (null != hashMaps.get(position).get("is_authen")) {
			if ("1".equals(hashMaps.get(position).get("is_authen").toString())) {
				holdView.vsun_v.setVisibility(View.VISIBLE);
			} else {
				holdView.vsun_v.setVisibility(View.GONE);
			}
		} else {
			holdView.vsun_v.setVisibility(View.GONE);
		}
		
		
		is_au = String.valueOf(hashMaps.get(position).get("is_authen"));
		doc_head_thumbnail = DataUtils
				.getString(hashMaps.get(position), "doc_head_thumbnail").toString().trim();
		// An empty URL falls back to center_top_pic so a recycled row does not keep the previous
		// doctor's head image.
		if ((doc_head_thumbnail != null) && (!"".equals(doc_head_thumbnail))) {
			bitmapUtils
					.display(holdView.team_top_img, doc_head_thumbnail);
		} else {
			holdView.team_top_img.setImageResource(R.drawable.center_top_pic);
		}
		return conVertview;
	}

	/**
	 * 列表项控件容器
	 * */
	static class HoldView {
		ImageView team_top_img;
		TextView team_post;
		TextView team_name;
		TextView team_hospitoname;
		TextView team_adept;
		TextView team_jieda;
		TextView team_yuyue;
		TextView vsun_v;
		TextView team_btn_yuyue;
		TextView team_btn_jieda;
	}

	/**
	 * Click handler bound to one row's map; the map and position are fixed when getView creates
	 * it.
	 */
	class TeamOnClick implements View.OnClickListener {
		// 上下文的引用
		Context context;
		// 记录点击位置的索引指针
		int position;
		// 往下传递的点击索引的对应的Map值
		HashMap<String, Object> map;

		/**
		 * 生成初始化使用的构造器
		 */
		public TeamOnClick(Context context, HashMap<String, Object> map,
				int position) {
			this.context = context;
			this.map = map;
			this.position = position;
		}

		/**
		 * 重写点击事件
		 */
		@Override
		public void onClick(View v) {
			// Views with ids other than the two buttons fall through the switch with no action.
			switch (v.getId()) {
			case R.id.team_btn_yuyue:
				// Login is stored as the string "true" under "loging" in the "CalreTo"
				// preferences. Any other value, including a missing one, opens LoginActivity.
				if ("true".equals(FDSharedPreferencesUtil.get(context,
						"CalreTo", "loging"))) {
					intent = new Intent(context, OrderDoctorActivity.class);
					intent.putExtra("from_type", "2");
					// String concatenation turns a missing map value into the text "null"; type_id
					// and doc_id both carry the doc_id value.
					intent.putExtra("type_id", "" + map.get("doc_id"));
					intent.putExtra("doc_id", "" + map.get("doc_id"));
					intent.putExtra("subject_id", "" + map.get("subject_id"));
					intent.putExtra("doc_name", "" + map.get("doc_name"));
				} else {
					intent = new Intent(context, LoginActivity.class);
				}
				context.startActivity(intent);
				break;
			case R.id.team_btn_jieda:
				if ("true".equals(FDSharedPreferencesUtil.get(context,
						"CalreTo", "loging")) ){
					intent = new Intent(context, ChatWithDoctorActivity.class);
					
					// The chat screen gets is_authen, doc_id and account as strings, plus a detail
					// value that AppDataUtil builds from the whole map.
					intent.putExtra("is_authen", DataUtils.getString(map, "is_authen"));
					intent.putExtra("detail", AppDataUtil.loadDetail(map));
					//添加doc_id和account
					intent.putExtra("doc_id", DataUtils.getString(map,"doc_id"));
					intent.putExtra("account", DataUtils.getString(map,"account"));
				}else{
					intent = new Intent(context,LoginActivity.class);
				}
				context.startActivity(intent);
				break;
			}
		}
	}

}

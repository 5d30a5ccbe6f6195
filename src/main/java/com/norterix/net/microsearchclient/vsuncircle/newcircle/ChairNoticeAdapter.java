/*
 * Binds each chairman-notice row of a list of server maps to a recycled item view, showing speech
 * times, names, title, summary and circle, and wiring two buttons. bindView inflates the layout
 * only when needed, then initVIew stores the row's child views in the adapter's fields and setData
 * fills those same fields, so the two must run in that order for each row. The follow button sends
 * a request through NetManagement whose reply reaches a Noticehandler made for that row; on
 * success it marks the button and the row's map as followed and refreshes the list. The look
 * button opens SpeechActivity with a map built from the row.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.speech.SpeechActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.TimeUtil;
import com.norterix.net.microsearchclient.util.Tools;

import java.util.HashMap;
import java.util.List;

/** 主席通知的Adapter */
public class ChairNoticeAdapter extends BaseListAdapter<HashMap<String, Object>> {

	private final Context context;
	/**
	 * Holds the row bound most recently; each setData call overwrites it.
	 */
	private HashMap<String, Object> map;

	/**
	 * These view fields point at the child views of the row currently being bound, not at any one
	 * row; every bindView call reassigns them.
	 */
	private LinearLayout has_data_ll;
	private TextView chair_date;
	private TextView chair_time;
	private TextView chair_master_name;
	private TextView chair_name;
	private TextView chair_describe;
	private TextView chair_introduce;

	private TextView tv_circle;

	private Button btn_attention_circle;
	private Button btn_look;

	/**
	 * Set to the bound row's group id by setData; the follow request takes its id from the clicked
	 * row instead.
	 */
	private String vsun_group_id = "";
	public ChairNoticeAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
		this.context = context;
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused as it is; only a null one is inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_chair_notice, parent, false);
		}
		initVIew(convertView);
		setData(position);
		return convertView;
	}

	private void setData(final int position) {
		map = list.get(position);
		// Appending "000" to the trimmed text multiplies it by 1000 before parsing, e.g. "1500"
		// becomes 1500000; an empty value gives "000", i.e. 0, and non-numeric text makes
		// Long.parseLong throw NumberFormatException.
		long start_time = Long.parseLong(DataUtils.getString(map, "speech_star_time").toString().trim()+"000");
		String speech_start_time = TimeUtil.getHourAndMin(start_time);
		long end_time = Long.parseLong(DataUtils.getString(map, "speech_end_time").toString().trim()+"000");
		String speech_end_time = TimeUtil.getHourAndMin(end_time);
		// The month-day label is taken from the end time, not the start time.
		String MMdd_time = TimeUtil.getMMdd(end_time);
		final String att = DataUtils.getString(map, "is_attention").toString().trim();
		chair_time.setText(speech_start_time+"-"+speech_end_time);
		chair_date.setText(MMdd_time);
		chair_master_name.setText(DataUtils.getString(map, "host_nickname").toString().trim());
		chair_name.setText(DataUtils.getString(map, "nickname").toString().trim());
		chair_describe.setText(DataUtils.getString(map, "speech_title").toString().trim());
		chair_introduce.setText(DataUtils.getString(map, "speech_summary").toString().trim());
		tv_circle.setText(DataUtils.getString(map, "vsun_group_name").toString().trim());
		vsun_group_id = DataUtils.getString(map, "vsun_group_id").toString().trim();
		// Only the exact value "0" counts as not followed; any other value, including an empty
		// one, takes the followed branch and disables clicks.
		if ("0".equals(att)) {// 未关注
			btn_attention_circle.setClickable(true);
			btn_attention_circle.setSelected(false);
			btn_attention_circle.setText("关注圈");
		} else {// 已关注
			btn_attention_circle.setClickable(false);
			btn_attention_circle.setText("已关注");
			btn_attention_circle.setSelected(true);
		}
		// 关注圈
		btn_attention_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured when the row is bound, so the click acts on the row index
				// current at bind time.
				setChairNoticeAttention(position, v);
			}
		});
		btn_look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is read again from list at click time, so the intent carries whatever
				// map sits at that index then.
				HashMap<String, Object> hasmap = list.get(position);
				Intent intent=new Intent(context,SpeechActivity.class);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("groupName", DataUtils.getString(hasmap, "vsun_group_name"));
				map.put("group_id", DataUtils.getString(hasmap, "vsun_group_id"));
				map.put("room_name", DataUtils.getString(hasmap, "group_jid"));
				map.put("groupAvatarUrl", DataUtils.getString(hasmap, "head_portrait_thumb"));
				intent.putExtra("data", map);
				context.startActivity(intent);
			}
		});
	}

	private void initVIew(View convertView) {
		has_data_ll = (LinearLayout) ViewHolder.get(convertView, R.id.has_data_ll);
		chair_time = (TextView) ViewHolder.get(convertView, R.id.chair_time);
		chair_date = (TextView) ViewHolder.get(convertView, R.id.chair_date);
		chair_master_name = (TextView) ViewHolder.get(convertView, R.id.chair_master_name);
		chair_name = (TextView) ViewHolder.get(convertView, R.id.chair_name);
		chair_describe = (TextView) ViewHolder.get(convertView, R.id.chair_describe);
		chair_introduce = (TextView) ViewHolder.get(convertView, R.id.chair_introduce);

		tv_circle = (TextView) ViewHolder.get(convertView, R.id.tv_circle);
		btn_attention_circle = (Button) ViewHolder.get(convertView, R.id.btn_attention_circle);
		btn_look = (Button) ViewHolder.get(convertView, R.id.btn_look);
	}

	/**
	 * Builds parallel key and value arrays matched by index, so both must keep the same order and
	 * length of six entries.
	 */
	private void setChairNoticeAttention(final int pos, View v) {
		// 使用被点击那一行的数据，而不是最后绑定的一行
		HashMap<String, Object> item = list.get(pos);
		String[] keys = { "client_key", "device_id", "token", "user_id", "vsun_group_id","source" };
		String[] velues = { "CLIENT_KEY_PLACEHOLDER", BaseApplication.device_id, BaseApplication.tokens, BaseApplication.member_id,
				DataUtils.getString(item, "vsun_group_id").toString().trim(),
				DataUtils.getString(item, "source").toString().trim() };
		// A new handler per click keeps this row's index and pressed button together, so replies
		// for different rows do not mix.
		NetManagement.getNetManagement(context).getJson(new Noticehandler(pos, v), keys, velues, Interfaces.setAttentionGroup, null);
	}

	class Noticehandler extends Handler {

		int pos;
		TextView v;

		public Noticehandler(int pos, View v) {
			this.pos = pos;
			// The view passed in is the follow Button, which extends TextView, so the cast holds.
			this.v = (TextView) v;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 2002 is handled as success and 2003 as failure; any other code is ignored.
				case 2002:
					v.setTag("已关注");
					v.setText("已关注");
					v.setClickable(false);
					v.setSelected(true);
					// 记录关注状态，刷新列表后按钮不会被还原
					if (pos >= 0 && pos < list.size()) {
						// The range check skips the write if the list shrank after the request was
						// sent.
						list.get(pos).put("is_attention", "1");
					}
					// Rebinding all rows makes setData read is_attention "1" for this row, so the
					// button stays in the followed state.
					notifyDataSetChanged();
					break;
				case 2003:
					Tools.showInfo(context, "关注失败，请重试！");
					break;
				default:
					break;
			}
		}
	}
}

/*
 * Collects a lecture application: one host chosen through InviteTeacherContactsActivity into
 * listmap, lecturers chosen through InviteFriendContactsActivity into listfriend, a start and end
 * time, a title, an intro and agreement to the speech statement. listfriend keeps a placeholder
 * entry with an empty user_id at its end. The grid shows that entry as the invite tile, and it is
 * left out when member ids are built. Both pickers report back through onActivityResult, which
 * merges the returned lists and restores the placeholder. btn_submit checks the host, lecturers,
 * text lengths, time span and agreement before submitRequstion posts the form, and the handler
 * closes the screen on message 2002.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.DateTimePickDialogUtil;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.TimeUtil;
import com.norterix.net.microsearchclient.util.Tools;
import com.norterix.net.microsearchclient.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ApplicantChairActivity extends Activity implements
		OnClickListener {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell the host
	 * picker (1) from the lecturer picker (2).
	 */
	private final int InviteTeacher = 1;
	private final int InviteFriend = 2;
	@ViewInject(R.id.add_master)
	private CircleImageView add_master;
	@ViewInject(R.id.applicant_head)
	private CircleImageView applicant_head;
	@ViewInject(R.id.master_sub)
	private TextView master_sub;
	@ViewInject(R.id.start_time)
	private EditText start_time;
	@ViewInject(R.id.end_time)
	private EditText end_time;
	@ViewInject(R.id.vsun_declare)
	private TextView vsun_declare;
	@ViewInject(R.id.checkbox_agree)
	private TextView checkbox_agree;
	@ViewInject(R.id.chair_title)
	private EditText chair_title;
	@ViewInject(R.id.chair_intro)
	private EditText chair_intro;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.expand_gridview)
	private GridView expand_gridview;
	@ViewInject(R.id.fragment)
	private RelativeLayout fragment;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	private ExpandGridViewAdapter expandAdapter;
	private String str_start_time;
	private String str_end_time;
	private long ss_time;
	private long se_time;
	/**
	 * All three flags start false: flag_time is set only by judgeChairTime, flag_str only by
	 * judgeStringLength, and flag_agree is toggled by checkbox_agree.
	 */
	private boolean flag_time;// 判断时间是否合法
	private boolean flag_str;// 判断字符串是否符合要求
	private boolean flag_agree;// 判断是否同意微寻演讲声明
	/**
	 * Both defaults are overwritten with the current time by initStartAndEndTime before init
	 * copies them into the time fields.
	 */
	private String initStartDateTime = "2013年9月3日14:44"; // 初始化开始时间
	private String initEndDateTime = "2014年8月23日 17:44"; // 初始化结束时间
	private String title;
	private String intro;
	/**
	 * Read from the launching Intent in init, so it is null if the extra is absent; it is passed
	 * on to both pickers and to the submit request.
	 */
	private String vsun_group_id = "";
	/**
	 * Filled by getToBeAddMembers just before each submit and sent as user_speech_ids and
	 * doctor_speech_ids.
	 */
	String members = "#";
	String doc_members = "";
	/**
	 * Receives the applyLectures response; only what 2002 is acted on, showing a success toast and
	 * closing the screen.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				Tools.showInfo(ApplicantChairActivity.this, "申请成功");
				finish();
				break;
			}
		}
	};
	/**
	 * Holds the chosen host; only index 0 is read, for host_id, host_source, host_nickname and the
	 * header picture and name.
	 */
	ArrayList<TeacherEntity> listmap = new ArrayList<TeacherEntity>();
	/** 邀请的好友集合 */
	private final ArrayList<TeacherEntity> listfriend = new ArrayList<TeacherEntity>();
	/** 再次邀请老师返回的集合 */
	private ArrayList<TeacherEntity> templist = new ArrayList<TeacherEntity>();
	/** 两个集合合并 */
	private final ArrayList<TeacherEntity> newfriend = new ArrayList<TeacherEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applicantchair_activity);
		ViewUtils.inject(this);
		setAdapter();
		initStartAndEndTime();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (listmap.size() == 0) {
			initMasterHeader();
		} else {
			master_sub.setVisibility(View.VISIBLE);
		}
		// The invite tile's listener can leave listfriend empty when there are no lecturers and no
		// host, and this puts the placeholder back so the grid keeps its invite tile.
		if (listfriend.size() == 0) {
			addListLast();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listfriend.clear();
		listmap.clear();
	}

	private void init() {
		start_time.setText(initStartDateTime);
		start_time.setFocusable(false);
		end_time.setText(initEndDateTime);
		end_time.setFocusable(false);
		checkbox_agree.setOnClickListener(this);
		vsun_group_id = getIntent().getStringExtra("vsun_group_id");
	}

	/** 初始化主持人的头像 */
	private void initMasterHeader() {
		applicant_head.setImageResource(R.drawable.center_top_pic);
		master_sub.setVisibility(View.GONE);
	}

	private void setAdapter() {
		expandAdapter = new ExpandGridViewAdapter();
		expand_gridview.setAdapter(expandAdapter);
	}

	/**
	 * 添加邀请老师的放在集合的最后一个
	 * */
	private void addListLast() {
		// Every field is set to an empty string, so getView and onActivityResult can recognise
		// this entry by its empty user_id.
		TeacherEntity friend = new TeacherEntity();
		friend.setHead_portrait_thumb("");
		friend.setLetter("");
		friend.setNickname("");
		friend.setPhone("");
		friend.setRegion_name("");
		friend.setUser_id("");
		listfriend.add(listfriend.size(), friend);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.mInstance.setPublicTitle(this, "我要开讲座");
		vsun_declare.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@OnClick({ R.id.add_master, R.id.end_time, R.id.start_time,
			R.id.checkbox_agree, R.id.vsun_declare, R.id.btn_submit })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_master:
			Intent intent = new Intent(this, InviteTeacherContactsActivity.class);
			// Passes the host together with newfriend in a copy, so listmap keeps only the host.
			ArrayList<TeacherEntity> selected = new ArrayList<TeacherEntity>(listmap);
			selected.addAll(newfriend);
			intent.putExtra("members", selected);
			intent.putExtra("vsun_group_id", vsun_group_id);
			startActivityForResult(intent, InviteTeacher);
			break;
		case R.id.start_time:
			DateTimePickDialogUtil startPicKDialog = new DateTimePickDialogUtil(
					ApplicantChairActivity.this, initStartDateTime);
			startPicKDialog.dateTimePicKDialog(start_time);
			break;
		case R.id.end_time:
			DateTimePickDialogUtil endPicKDialog = new DateTimePickDialogUtil(
					ApplicantChairActivity.this, initEndDateTime);
			endPicKDialog.dateTimePicKDialog(end_time);
			break;
		case R.id.checkbox_agree:
			// Flips the agreement flag and swaps the checkbox picture to match; the flag is not
			// saved, so a new instance starts unchecked.
			flag_agree = flag_agree == true ? false : true;
			changeBackGround(flag_agree);
			break;
		case R.id.vsun_declare:
			Intent intentagree = new Intent(this,
					ChairAgreementActivity.class);
			startActivity(intentagree);
			break;
		case R.id.btn_submit:
			// listfriend always holds the placeholder slot, so a lecturer is present only when
			// it holds more than one entry.
			if (listmap.size() > 0) {
				if (listfriend.size() > 1) {
					// judgeChairTime runs only after the title and intro pass, so a time message
					// can appear only once the text is valid.
					if (judgeStringLength()) {
						judgeChairTime();
					}
					// The agreement check runs apart from the others, so one tap can show both a
					// text or time message and this one.
					if (!flag_agree)
						Tools.showInfo(this, "您没有同意微寻演讲声明");
					// flag_str is cleared on each check, and flag_time is recomputed whenever
					// the text passes.
					if (flag_agree && flag_str && flag_time) {
						submitRequstion();
					}
				} else {
					Tools.showInfo(this, "请选择讲师");
				}
			} else {
				Tools.showInfo(this, "请选择主持人");
			}
			break;
		}
	}

	/**
	 * flag_agree选中改变背景
	 * 
	 * @param flag
	 */
	private void changeBackGround(boolean flag) {
		if (flag) {
			checkbox_agree.setBackgroundResource(R.drawable.dx_checkbox_on);
		} else {
			checkbox_agree.setBackgroundResource(R.drawable.dx_checkbox_off);
		}
	}

	private void submitRequstion() {
		// Rebuilds members and doc_members from the current lecturer list; the returned string is
		// not used here.
		getToBeAddMembers();
		// keys and velues are matched by position, so any new field must go at the same index in
		// both arrays.
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"vsun_group_id", "doctor_speech_ids", "user_speech_ids",
				"host_id", "host_source", "host_nickname", "speech_star_time",
				"speech_end_time", "speech_title", "speech_summary" };
		// The host fields come from listmap index 0, and the times are the values stored by the
		// last judgeChairTime; the response goes to handler.
		String[] velues = { "YOUR_CLIENT_KEY", BaseApplication.device_id,
				BaseApplication.tokens, BaseApplication.member_id,
				vsun_group_id, doc_members, members, listmap.get(0).getUser_id(), listmap.get(0).getSource(),
				listmap.get(0).getNickname(), ss_time + "", se_time + "",
				title, intro };
		NetManagement.getNetManagement(this).getJson(handler, keys, velues,
				Interfaces.applyLectures, null);
	}

	/** 得到主持人的昵称 */
	private String getHostAddMembers() {
		String username = listmap.get(0).getNickname();
		return username;
	}

	private String getToBeAddMembers() {
		members = "#";
		doc_members = "";
		// size() - 1 skips the last entry, the invite placeholder, and an empty list gives -1 so
		// the loop does not run. Example: [A source 2, B source 1, C source 2, placeholder] gives
		// members "A,C" and doc_members "B".
		int length = listfriend.size() - 1;
		for (int i = 0; i < length; i++) {
			String username = listfriend.get(i).getUser_id();
			String source = listfriend.get(i).getSource();
			// Source "2" goes into members, which starts as "#" to mean empty. Every other source
			// goes into doc_members, which starts as "". Both are rebuilt on each call.
			if ("2".equals(source)) {
				if (members.equals("#")) {
					members = username;
				} else {
					members = members + "," + username;
				}
			} else {
				if (doc_members.equals("")) {
					doc_members = username;
				} else {
					doc_members = doc_members + "," + username;
				}
			}
		}
		return members;
	}

	/** 初始化开始和结束时间 */
	private void initStartAndEndTime() {
		// Both defaults become the current minute in this pattern, so the pickers open at the
		// present time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		initStartDateTime = sdf.format(new Date());
		initEndDateTime = sdf.format(new Date());
	}

	@SuppressWarnings("static-access")
	private boolean judgeChairTime() {
		str_start_time = start_time.getText().toString();
		str_end_time = end_time.getText().toString();
		// Both field texts are parsed and divided by 1000, and the span must lie strictly between
		// 1800 and 6*3600 in those units. Example, if the parsed values are milliseconds: 14:00 to
		// 15:00 gives 3600 and passes, while a span of exactly 1800 fails.
		ss_time = TimeUtil.LongStrToLongTime(str_start_time) / 1000;
		se_time = TimeUtil.LongStrToLongTime(str_end_time) / 1000;
		long sub_time = se_time - ss_time;
		if (sub_time > 1800 && sub_time < 6l * 3600) {
			flag_time = true;
		} else {
			flag_time = false;
			Tools.showInfo(this, "时间段不少于半个小时，不能大于6个小时。并且必须是同一天");
		}

		return flag_time;
	}

	/**
	 * 判断讲座的标题和简介的的长度是否符合要求
	 * 
	 * @return
	 */
	private boolean judgeStringLength() {
		title = chair_title.getText().toString();
		intro = chair_intro.getText().toString();

		int title_length = title.length();
		int intro_length = intro.length();
		flag_str = false;
		// flag_str stays false unless every check passes. A title of length 0 stops validation.
		if (title_length > 15) {
			Tools.showInfo(this, "标题不能超过15个字符");
			return flag_str;
		} else {
			if (title_length == 0) {
				Tools.showInfo(this, "标题不能为空");
				return flag_str;
			}
		}
		// Intro lengths of 50 through 150 pass; 49 or 151 fail with the same message.
		if (intro_length < 50) {
			Tools.showInfo(this, "简介描述字符必须大于50小于150");
			return flag_str;
		} else if (intro_length > 150) {
			Tools.showInfo(this, "简介描述字符必须大于50小于150");
			return flag_str;
		}
		flag_str = true;
		return flag_str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == InviteTeacher) {
			// Replaces listmap with the picker's list; index 0 becomes the host whose picture and
			// nickname fill the header.
			listmap = (ArrayList<TeacherEntity>) data
					.getSerializableExtra("listmap");
			if (listmap.size() > 0) {
				fragment.setVisibility(View.VISIBLE);
			}
			String applicanthead = listmap.get(0).getHead_portrait_thumb();
			String user_name = listmap.get(0).getNickname();
			tv_name.setText(user_name);
			master_sub.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(applicanthead, applicant_head);
			Log.i("tag", "listfriend:=" + listfriend.toString());
			// The remove button drops the host and hides itself through initMasterHeader; onStart
			// shows it again only while listmap is not empty.
			master_sub.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listmap.remove(0);
					fragment.setVisibility(View.GONE);
					initMasterHeader();
				}
			});
			
			// removeAll compares with TeacherEntity.equals, taking the new host out of the
			// lecturer list so the host is not also sent as a lecturer.
			listfriend.removeAll(listmap);
		} else if (resultCode == RESULT_OK && requestCode == InviteFriend) {
			templist = (ArrayList<TeacherEntity>) data
					.getSerializableExtra("listfriend");
			// Merges the lecturers already present with the newly returned ones, minus the host
			// and any placeholder onStart put back into the emptied list, and then puts the
			// invite placeholder back at the end.
			listfriend.removeAll(listmap);
			if (listfriend.size() > 0 && "".equals(listfriend.get(listfriend.size() - 1).getUser_id())) {
				listfriend.remove(listfriend.size() - 1);
			}
			newfriend.clear();
			newfriend.addAll(listfriend);
			newfriend.addAll(templist);
			listfriend.clear();
			listfriend.addAll(newfriend);
			addListLast();
			friendReFresh();
		} else if (requestCode == InviteFriend) {
			// No selection came back: take the host out again and restore the placeholder, unless
			// onStart already put it back into the emptied list.
			listfriend.removeAll(listmap);
			if (listfriend.size() == 0 || !"".equals(listfriend.get(listfriend.size() - 1).getUser_id())) {
				addListLast();
			}
			friendReFresh();
		}
	}

	/** 好友刷新 */
	private void friendReFresh() {
		expandAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows each listfriend entry as a grid cell: a lecturer gets a name, picture and remove
	 * button, and the placeholder gets the invite tile.
	 */
	class ExpandGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listfriend.size();
		}

		@Override
		public Object getItem(int position) {
			return listfriend.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HoldlerView holdler = null;
			final TeacherEntity friender;
			if (convertView == null) {
				holdler = new HoldlerView();
				convertView = LayoutInflater.from(ApplicantChairActivity.this)
						.inflate(R.layout.item_chair_detail, null, false);
				holdler.iv_head = (ImageView) convertView.findViewById(R.id.app_chair_head);
				holdler.lecturer_name = (TextView) convertView.findViewById(R.id.lecturer_name);
				holdler.tv_subtract = (TextView) convertView.findViewById(R.id.tv_subtract);
				convertView.setTag(holdler);
			} else {
				holdler = (HoldlerView) convertView.getTag();
			}
			// A cell is filled only when position equals the parent's current child count;
			// otherwise the inflated or recycled view is returned unchanged.
			if (parent.getChildCount() == position) {
				friender = listfriend.get(position);
				String friendhead = friender.getHead_portrait_thumb();
				String friendname = friender.getNickname();
				String userId = friender.getUser_id();
				if (!"".equals(userId)) {
					holdler.lecturer_name.setText(friendname);
					// An empty picture URL falls back to the default drawable instead of going to
					// ImageLoader.
					if ("".equals(friendhead)) {
						holdler.iv_head
								.setImageResource(R.drawable.center_top_pic);
					} else {
						ImageLoader.getInstance().displayImage(friendhead,
								holdler.iv_head);
					}
					holdler.tv_subtract.setVisibility(View.VISIBLE);
					holdler.tv_subtract.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removes by the position captured when the cell was bound, then
							// redraws the grid.
							listfriend.remove(position);
							friendReFresh();
						}
					});
					// Turns off head clicks on lecturer cells, because a recycled view may still
					// carry the invite tile's listener.
					holdler.iv_head.setClickable(false);
				} else {
					holdler.iv_head.setImageResource(R.drawable.icon_add);
					holdler.lecturer_name.setText("邀请讲师");
					holdler.tv_subtract.setVisibility(View.INVISIBLE);
					holdler.iv_head.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ApplicantChairActivity.this, InviteFriendContactsActivity.class);
							// Before the lecturer picker opens, the placeholder is removed and the
							// host is appended, so the picker gets the current lecturers plus the
							// host as members; onActivityResult strips the host out again.
							listfriend.remove(position);
							listfriend.addAll(listmap);
							intent.putExtra("members", listfriend);
							intent.putExtra("vsun_group_id", vsun_group_id);
							ApplicantChairActivity.this.startActivityForResult(intent, InviteFriend);
						}
					});
				}
			}
			return convertView;
		}

	}

	/**
	 * Caches a cell's three child views in its tag so recycled cells skip findViewById.
	 */
	class HoldlerView {
		ImageView iv_head;
		TextView lecturer_name;
		TextView tv_subtract;
	}

}

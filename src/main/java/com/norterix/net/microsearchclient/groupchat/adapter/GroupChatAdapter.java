/*
 * Binds a list of group chat messages to row views, showing each message as either your own bubble
 * or another member's bubble, and as text, image or voice depending on msg_type. getView inflates
 * or reuses a row and caches its child views in a ViewHolder, then setItemData decides which side
 * to show by comparing the sender with the member id read from shared preferences. Voice playback
 * goes through MediaManager. It sets a single isPlay flag across the shared totals list and calls
 * notifyDataSetChanged so the rebound rows start or stop their animations. Tapping an unread
 * incoming voice message fills vList with the unread voice messages from that row onward, and
 * mVoiceRunnable and mHandler then play them one after another, marking each as read in the
 * database and in memory.
 */
package com.norterix.net.microsearchclient.groupchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.db.XutilsDB;
import com.norterix.net.microsearchclient.groupchat.entity.GroupMassegeEntity;
import com.norterix.net.microsearchclient.util.BitmapHelp;
import com.norterix.net.microsearchclient.util.DateUtils;
import com.norterix.net.microsearchclient.util.ImageUtils;
import com.norterix.net.microsearchclient.util.MediaManager;
import com.norterix.net.microsearchclient.util.TimeUtil;
import com.norterix.net.microsearchclient.util.VoiceUtil;
import com.norterix.net.microsearchclient.view.ShowWebImageActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupChatAdapter extends BaseAdapter implements VoiceUtil.OnPlayListener {

	Context context;
	/**
	 * The list passed to the constructor is kept as is, so items added to it by the caller appear
	 * after notifyDataSetChanged, and setPlay and setVoice_read calls here change the caller's
	 * entities.
	 */
	ArrayList<GroupMassegeEntity> totals;
	/**
	 * Queue of unread voice messages for sequential playback; rebuilt on each tap of an incoming
	 * voice bubble and indexed by p in mHandler.
	 */
	List<GroupMassegeEntity> vList;
	ImageView iv1;
	ImageView iv2;
	/**
	 * Only changed by refreshData, which decrements it; nothing else in the adapter reads it.
	 */
	private int playPosition;
	/**
	 * Holds the most recently started voice animation, so startOrStop can stop it later; each bind
	 * of a playing row overwrites it.
	 */
	private AnimationDrawable ad;
	private final VoiceUtil voiceUtil;
	private String currentMsgID;
	private final BitmapUtils bitmapUtils;
	private final BitmapDisplayConfig bitmapDisplayConfig;
	private final ImageUtils imageUtils;
	private final DbUtils db;
	 /**
	  * Voice bubble widths in pixels, taken as 50% and 15% of the screen width at construction and
	  * reused for every row.
	  */
	 private final int maxItemWidth;
     private final int minItemWidth;
	public GroupChatAdapter(ArrayList<GroupMassegeEntity> totals, Context context) {
		super();
		this.totals = totals;
		this.context = context;       
		imageUtils = new ImageUtils(context);
		vList=new ArrayList<>();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Example: on a 1080 px wide screen maxItemWidth is 540 and minItemWidth is 162.
		maxItemWidth = (int) (outMetrics.widthPixels * 0.5f);
        minItemWidth = (int) (outMetrics.widthPixels * 0.15f);
		bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
		bitmapDisplayConfig = new BitmapDisplayConfig();
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving chat image memory
		// at the cost of alpha.
		bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		voiceUtil = VoiceUtil.getInstance(context);
		db = XutilsDB.getInstance(context);
	}

	@Override
	public int getCount() {
		// One row per message in totals; there are no header or footer rows.
		return totals.size();
	}

	@Override
	public Object getItem(int position) {
		return totals.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}
	/**
	 * Loop flag for mVoiceRunnable: true asks it to post one more play message to mHandler, and
	 * false ends sequential playback.
	 */
	public boolean nextPlay;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			sender_id = totals.get(position).getSender_id();
			// member_id starts as an empty string and is refreshed from the CalreTo preferences
			// only when a row is inflated; setItemData compares every sender against it.
			member_id = FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");

				// Inflating with a null parent means the layout's root layout parameters are not
				// applied from a parent.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_group_chat, null);

				viewHolder.to_relativeLayout = (RelativeLayout) convertView.findViewById(R.id.member_send);

				viewHolder.to_message_tv = (TextView) convertView
						.findViewById(R.id.to_message_tv);
				// Your own text bubbles are made selectable once per inflated row, because the
				// setting persists on the reused view.
				setTextSelectable(viewHolder.to_message_tv);
				viewHolder.to_message_iv = (ImageView) convertView
						.findViewById(R.id.to_message_iv);
				// These listeners capture the position at inflation time; setItemData installs new
				// image listeners on each bind so recycled rows open the right picture.
				viewHolder.to_message_iv.setOnClickListener(new clickListen(position, viewHolder));
				viewHolder.re_send_btn = (Button) convertView.findViewById(R.id.re_send_btn);

				viewHolder.myHeader_iv = (ImageView) convertView
						.findViewById(R.id.myHeaderImage_iv);
				viewHolder.re_send_btn.setOnClickListener(new clickListen(position, viewHolder));
				viewHolder.to_iv_voice = (ImageView) convertView
						.findViewById(R.id.iv_to_voice);
				viewHolder.to_animation_voice = (ImageView) convertView
						.findViewById(R.id.animation_voice_to);
				viewHolder.from_message_ll = (LinearLayout) convertView.findViewById(R.id.from_message_ll);

				viewHolder.tv_from_sendTime = (TextView) convertView
						.findViewById(R.id.tv_from_sendTime);

				viewHolder.ll2_voice = (LinearLayout) convertView.findViewById(R.id.ll2_voice);
				viewHolder.voice_red2 = (ImageView) convertView.findViewById(R.id.voice_red2);
				viewHolder.voice_time2 = (TextView) convertView.findViewById(R.id.voice_time2);
				viewHolder.ll_from_voice_right = (LinearLayout) convertView.findViewById(R.id.ll_from_voice_right);
				viewHolder.ll_to_voice_left = (LinearLayout) convertView.findViewById(R.id.ll_to_voice_left);

				String sp_name = "CalreTo";
				String key = "member_head_thumbnail";
				try {
					// Your own avatar comes from preferences and is set once per inflated row; an
					// empty or missing value falls back to the default background drawable.
					String url_OR_filepath = FDSharedPreferencesUtil.get(context, sp_name, key);
					View myHeaderImage = viewHolder.myHeader_iv;
					if (url_OR_filepath != null && !"".equals(url_OR_filepath)){
						bitmapUtils.display(myHeaderImage, url_OR_filepath);
					}else {
						myHeaderImage.setBackgroundResource(R.drawable.center_top_pic);
					}
        } catch (Exception e) {
            e.printStackTrace();
        }

				viewHolder.from_relativeLayout = (RelativeLayout) convertView.findViewById(R.id.other_send);
				viewHolder.user_iv = (ImageView) convertView
						.findViewById(R.id.group_sender_head);
				viewHolder.user_name = (TextView) convertView
						.findViewById(R.id.sender_name_tv);
				viewHolder.from_message_tv = (TextView) convertView
						.findViewById(R.id.from_message_tv);
				viewHolder.from_message_iv = (ImageView) convertView
						.findViewById(R.id.from_message_iv);
				viewHolder.from_message_iv.setOnClickListener(new clickListen(position, viewHolder));
				viewHolder.iv_voice = (ImageView) convertView
						.findViewById(R.id.iv_from_voice);
				viewHolder.from_animation_voice = (ImageView) convertView
						.findViewById(R.id.animation_voice_from);
				viewHolder.to_message_ll = (LinearLayout) convertView
						.findViewById(R.id.to_message_ll);
				viewHolder.pd = (ProgressBar) convertView
						.findViewById(R.id.pd_img_loading);

				viewHolder.tv_other_sendTime = (TextView) convertView
						.findViewById(R.id.tv_other_sendTime);
				viewHolder.ll_voice = (LinearLayout) convertView.findViewById(R.id.ll_voice);
				viewHolder.voice_red = (ImageView) convertView.findViewById(R.id.voice_red);
				viewHolder.voice_time = (TextView) convertView.findViewById(R.id.voice_time);
				// The holder is stored on the row so the else branch can fetch it without
				// repeating findViewById.
				convertView.setTag(viewHolder);
			}

		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setItemData(viewHolder, position);
		return convertView;
	}
	/**
	 * Chooses the outgoing or incoming layout by sender id. The second condition is the negation
	 * of the first, so it covers every other sender. The time label is bound on the matching side
	 * only.
	 */
	public void setItemData(final ViewHolder viewHolder, final int index) {
		final GroupMassegeEntity groupMassege = totals.get(index);
		if (member_id.equals(groupMassege.getSender_id())) {
			// Replacing the listener here keeps the index current when a recycled row now shows a
			// different message.
			if (viewHolder.to_message_iv != null) {
				viewHolder.to_message_iv.setOnClickListener(new clickListen(index, viewHolder));
			}
			showTwoTime(viewHolder.tv_from_sendTime, index, totals);
			loadToMessage(viewHolder, groupMassege, index, totals);
		} else if (!groupMassege.getSender_id().equals(member_id)) {
			if (viewHolder.from_message_iv != null) {
				viewHolder.from_message_iv.setOnClickListener(new clickListen(index, viewHolder));
			}
			loadFromMessage(viewHolder, groupMassege, index, totals);
			showTwoTime(viewHolder.tv_other_sendTime, index, totals);
		}
	}
	/**
	 * Shows a timestamp above the first message and above any message whose add_time is not close
	 * enough to the previous one by DateUtils.isCloseEnough. add_time must be a numeric
	 * millisecond string, otherwise Long.parseLong throws.
	 */
	public  void showTwoTime(TextView tv, int position, List<GroupMassegeEntity> totals) {
		if (position == 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(DateUtils.getTimestampString(new Date(Long.parseLong(totals.get(position).getAdd_time()))));
		} else {
			long my_time = Long.parseLong(totals.get(position).getAdd_time());
			long last_time = Long.parseLong(totals.get(position - 1).getAdd_time());

			if (DateUtils.isCloseEnough(my_time, last_time)) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setText(DateUtils.getTimestampString(new Date(my_time)));
				tv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Variant that asks TimeUtil.compareChatTime for the label and hides it when that returns an
	 * empty string. An empty add_time counts as 0, and the first row never gets a label.
	 */
	public  void showTime(TextView tv, int position, List<GroupMassegeEntity> totals) {
		String time;
		long before=0, after=0;
		if (position > 0) {
			String beforeTime = totals.get(position - 1).getAdd_time();
			String afterTime = totals.get(position).getAdd_time();
			if (!"".equals(beforeTime)){
				before = Long.parseLong(beforeTime);
			}
			if (!"".equals(afterTime)){
				after = Long.parseLong(afterTime);
			}
			time = TimeUtil.compareChatTime(before, after);
			if ("".equals(time)) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setText(time);
			}
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	//发送方
	public  void loadToMessage(ViewHolder viewHolde, final GroupMassegeEntity groupMassege,
								final int index, final ArrayList<GroupMassegeEntity> totals) {
		// Shows the outgoing container and hides the incoming one. The branches below handle
		// msg_type "1" text, "2" image and "3" voice; any other value leaves the children as the
		// previous bind left them.
		viewHolde.from_relativeLayout.setVisibility(View.GONE);
		viewHolde.to_relativeLayout.setVisibility(View.VISIBLE);

		if ("1".equals(groupMassege.getMsg_type())) {
			viewHolde.ll_to_voice_left.setVisibility(View.GONE);
			viewHolde.to_message_tv.setVisibility(View.VISIBLE);
			viewHolde.to_message_iv.setVisibility(View.GONE);
			viewHolde.to_iv_voice.setVisibility(View.GONE);
			viewHolde.to_animation_voice.setVisibility(View.GONE);
			viewHolde.ll2_voice.setVisibility(View.GONE);
			viewHolde.to_message_tv.setText(groupMassege.getMessage());
			// Returning false leaves the long click unconsumed, so the TextView's own text
			// selection still handles it.
			viewHolde.to_message_tv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			// Text and image bubbles wrap their content, which undoes a fixed width a recycled row
			// may carry from an earlier voice bind.
			ViewGroup.LayoutParams lp = viewHolde.to_message_ll.getLayoutParams();
			lp.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if ("2".equals(groupMassege.getMsg_type())) {
			viewHolde.ll_to_voice_left.setVisibility(View.GONE);
			viewHolde.to_message_iv.setVisibility(View.VISIBLE);
			viewHolde.to_message_tv.setVisibility(View.GONE);
			viewHolde.to_iv_voice.setVisibility(View.GONE);
			viewHolde.to_animation_voice.setVisibility(View.GONE);
			viewHolde.ll2_voice.setVisibility(View.GONE);
			bitmapUtils.display(viewHolde.to_message_iv, groupMassege.getPic(),
					bitmapDisplayConfig);
			ViewGroup.LayoutParams lp = viewHolde.to_message_ll.getLayoutParams();
			lp.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if ("3".equals(groupMassege.getMsg_type())) {
			// Voice bubble: shows the duration with a '' suffix, a red dot while voice_read is
			// "0", and the animated drawable while isPlay is set.
			viewHolde.ll_to_voice_left.setVisibility(View.VISIBLE);
			viewHolde.ll2_voice.setVisibility(View.VISIBLE);
			viewHolde.to_iv_voice.setVisibility(View.VISIBLE);
			viewHolde.to_message_tv.setVisibility(View.GONE);
			viewHolde.to_message_iv.setVisibility(View.GONE);
			if (TextUtils.isEmpty(groupMassege.getVoice_time())) {
				viewHolde.voice_time2.setVisibility(View.GONE);
			} else {
				viewHolde.voice_time2.setText(groupMassege.getVoice_time() + "''");
				viewHolde.voice_time2.setVisibility(View.VISIBLE);
			}
			if(groupMassege.getVoice_read().equals("0")){
				viewHolde.voice_red2.setVisibility(View.VISIBLE);
			}else{
				viewHolde.voice_red2.setVisibility(View.GONE);
			}
			if (groupMassege.isPlay()) {
				viewHolde.to_iv_voice.setImageResource(R.drawable.animation_voice_to);
				// Casting assumes the animation_voice_to drawable is an animation-list, so
				// getDrawable returns an AnimationDrawable.
				ad = (AnimationDrawable) viewHolde.to_iv_voice.getDrawable();
				ad.start();
			} else {
				viewHolde.to_iv_voice.setImageResource(R.drawable.my_voice);
			}
			// The bubble width grows with duration, capped at 60. Example: maxItemWidth 540 gives
			// a step of 540/60 = 9, so a 10 second clip is 162 + 90 = 252 px and 60 or more is 162
			// + 540 = 702 px. Integer division truncates the step, so with maxItemWidth 500 the
			// step is 8. A non-numeric voice_time makes parseInt throw.
			int legth = TextUtils.isEmpty(groupMassege.getVoice_time()) ? 0 : Integer.parseInt(groupMassege.getVoice_time());
			if(legth >= 60) {
				legth = 60;
			}
			ViewGroup.LayoutParams lp = viewHolde.to_message_ll.getLayoutParams();
			lp.width = minItemWidth + (maxItemWidth / 60 * legth);

			viewHolde.to_message_ll.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v){
					String toPath = groupMassege.getVoice();
					// An empty voice path falls back to the pic field as the media source.
					if ("".equals(toPath)) {
						toPath = groupMassege.getPic();
					}
					final int _id = groupMassege.getId();
					try {
						// Any clip already playing is released first, so only one clip plays at a
						// time.
						MediaManager.release();
						MediaManager.playSound(toPath, new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								groupMassege.setPlay(false);
								notifyDataSetChanged();
							}
						});
						// Only the tapped row keeps isPlay, so after notifyDataSetChanged every
						// other voice row shows its static icon. The completion listener clears
						// the flag again.
						for (int i = 0; i < totals.size(); i++) {
							if (i == index) {
								totals.get(i).setPlay(true);
							} else {
								totals.get(i).setPlay(false);
							}
						}
						notifyDataSetChanged();
						//将语音标记为已读
						GroupMassegeEntity meEntity = (GroupMassegeEntity) db.findFirst(
								Selector.from(GroupMassegeEntity.class).where("id", "=", _id));
						// Marks the message read in the database row and then in every in-memory
						// entity with the same id, so the red dot disappears on the next bind. Any
						// failure in this block is caught below and shown as a playback failure.
						meEntity.setVoice_read("1");
						db.update(meEntity, "voice_read");
						setMessageState(_id, "1");
					} catch (Exception e) {
						e.printStackTrace();
						FDToastUtil.show(context, "播放失败！");
						groupMassege.setPlay(false);
						notifyDataSetChanged();
					}
				}
			});
		}
	}

	//接收方
	public  void loadFromMessage(final ViewHolder viewHolde, final GroupMassegeEntity groupMassege,
								 final int index, final ArrayList<GroupMassegeEntity> totals) {
		// Mirror of loadToMessage for other members' messages. It also binds the sender name and
		// avatar, and images get a progress bar driven by CustomBitmapLoadCallBack.
		viewHolde.to_relativeLayout.setVisibility(View.GONE);
		viewHolde.from_relativeLayout.setVisibility(View.VISIBLE);

		if ("1".equals(groupMassege.getMsg_type())) {
			viewHolde.from_message_tv.setVisibility(View.VISIBLE);
			viewHolde.from_message_iv.setVisibility(View.GONE);
			viewHolde.iv_voice.setVisibility(View.GONE);
			viewHolde.ll_voice.setVisibility(View.GONE);
			viewHolde.ll_from_voice_right.setVisibility(View.GONE);
			viewHolde.from_animation_voice.setVisibility(View.GONE);
			viewHolde.from_message_tv.setText(groupMassege.getMessage());
			viewHolde.from_message_tv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			// Text rows hide the image progress bar that a recycled image row may have left
			// visible.
			viewHolde.pd.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp = viewHolde.from_message_ll.getLayoutParams();
			lp.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if ("2".equals(groupMassege.getMsg_type())) {
			viewHolde.ll_from_voice_right.setVisibility(View.GONE);
			viewHolde.from_message_iv.setVisibility(View.VISIBLE);
			viewHolde.from_message_tv.setVisibility(View.GONE);
			viewHolde.iv_voice.setVisibility(View.GONE);
			viewHolde.ll_voice.setVisibility(View.GONE);
			viewHolde.from_animation_voice.setVisibility(View.GONE);
			// The progress bar is shown before loading starts; the type 2 callback hides it when
			// the bitmap arrives.
			viewHolde.pd.setVisibility(View.VISIBLE);
			bitmapUtils.display(viewHolde.from_message_iv, groupMassege.getPic(),
					bitmapDisplayConfig, new CustomBitmapLoadCallBack(viewHolde, 2));
			ViewGroup.LayoutParams lp = viewHolde.from_message_ll.getLayoutParams();
			lp.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;

		} else if ("3".equals(groupMassege.getMsg_type())) {
			viewHolde.ll_from_voice_right.setVisibility(View.VISIBLE);
			viewHolde.ll_voice.setVisibility(View.VISIBLE);
			viewHolde.iv_voice.setVisibility(View.VISIBLE);
			viewHolde.from_message_tv.setVisibility(View.GONE);
			viewHolde.from_message_iv.setVisibility(View.GONE);
			viewHolde.pd.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp = viewHolde.from_message_ll.getLayoutParams();
			// Same width rule as outgoing voice bubbles: minItemWidth plus maxItemWidth/60 per
			// unit of voice_time, capped at 60.
			int legth = TextUtils.isEmpty(groupMassege.getVoice_time()) ? 0 : Integer.parseInt(groupMassege.getVoice_time());
			if(legth >= 60) {
				legth = 60;
			}
			lp.width = minItemWidth + (maxItemWidth / 60 * legth);
			if (TextUtils.isEmpty(groupMassege.getVoice_time())) {
				viewHolde.voice_time.setVisibility(View.GONE);
			} else {
				viewHolde.voice_time.setText(groupMassege.getVoice_time() + "''");
				viewHolde.voice_time.setVisibility(View.VISIBLE);
			}
			if(groupMassege.getVoice_read().equals("0")){
				viewHolde.voice_red.setVisibility(View.VISIBLE);
			}else{
				viewHolde.voice_red.setVisibility(View.GONE);
			}
			if (groupMassege.isPlay()) {
				viewHolde.iv_voice.setImageResource(R.drawable.animation_voice_from);
				ad = (AnimationDrawable) viewHolde.iv_voice.getDrawable();
				ad.start();
			} else {
				viewHolde.iv_voice.setImageResource(R.drawable.other_voice);
			}
			viewHolde.from_message_ll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					final int _id = groupMassege.getId();
					String fromPath = groupMassege.getVoice();
					// Queues the unread voice messages from the tapped row to the end of the list,
					// storing each one's position in totals through setPos. Example: tapping row 1
					// when rows 1, 3 and 4 are unread voice messages gives vList [1, 3, 4].
					vList.clear();
					for (int i = 0; i < totals.size(); i++) {
						if(i >= index){
							if(totals.get(i).getVoice_read().equals("0") && totals.get(i).getMsg_type().equals("3")){
								totals.get(i).setPos(i);
								vList.add(totals.get(i));
							}
						}
					}
					// An unread tap starts sequential playback: p is reset to -1 because mHandler
					// increments it before reading, so the first message handled plays vList[0],
					// which is the tapped row.
					if(groupMassege.getVoice_read().equals("0")){
						p = -1;
						nextPlay = true;
						new Thread(mVoiceRunnable).start();
					}else{
						// A message already read plays alone, and nextPlay is cleared so the chain
						// does not continue.
						nextPlay = false;
						try {
							MediaManager.release();
							MediaManager.playSound(fromPath, new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									groupMassege.setPlay(false);
									notifyDataSetChanged();
								}
							});
							for (int i = 0; i < totals.size(); i++) {
								if (i == index) {
									totals.get(i).setPlay(true);
								} else {
									totals.get(i).setPlay(false);
								}
							}
							notifyDataSetChanged();

						} catch (Exception e) {
							e.printStackTrace();
							FDToastUtil.show(context, "播放失败！");
							groupMassege.setPlay(false);
							notifyDataSetChanged();
						}
					}
				}
			});
		}
		// Name and avatar are bound for every incoming type; an empty sender_head falls back to
		// the default drawable.
		viewHolde.user_name.setText(groupMassege.getSender_name());
		if (groupMassege.getSender_head() != null && !"".equals(groupMassege.getSender_head())){
			bitmapUtils.display(viewHolde.user_iv, groupMassege.getSender_head());
		}else {
			try {
				viewHolde.user_iv.setImageResource(R.drawable.center_top_pic);  //设置没有图片
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * API 11 added setTextIsSelectable; older versions emulate selection with focus, long click
	 * and an arrow key movement method.
	 */
	public static void setTextSelectable(TextView textView) {
		if (Build.VERSION.SDK_INT < 11) {
			setTextSelectableBase(textView);
		} else {
			setTextSelectableV11(textView);
		}
	}
	private static void setTextSelectableBase(TextView textView) {
		textView.setFocusableInTouchMode(true);
		textView.setFocusable(true);
		textView.setClickable(true);
		textView.setLongClickable(true);
		textView.setMovementMethod(ArrowKeyMovementMethod.getInstance());
		// Re-setting the text as SPANNABLE gives the movement method a buffer that can hold a
		// selection.
		textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
	}
	private static void setTextSelectableV11(TextView textView) {
		textView.setTextIsSelectable(true);
	}

	/**
	 * The VoiceUtil callbacks do nothing; row play state here is driven by the MediaManager
	 * completion listeners.
	 */
	@Override
	public void playStart(Object obj) {
	}

	@Override
	public void playCompletion(Object obj) {
	}

	@Override
	public void playFail(Object obj) {
	}

	/**
	 * Decrements playPosition and rebinds all visible rows.
	 */
	public void refreshData() {
		playPosition--;
		this.notifyDataSetChanged();
	}

	/**
	 * Updates every entity in totals whose id matches, so duplicate ids all change.
	 */
	public void setMessageState(int _id, String state){
		for (GroupMassegeEntity temp : totals){
			int id = temp.getId();
			if (_id == id) {
				temp.setVoice_read(state);
			}
		}
	}
	/**
	 * The ImageView tag must be a numeric string: 1 selects incoming drawables and any other value
	 * selects outgoing ones. Stopping only touches the last animation stored in ad.
	 */
	private void startOrStop(Object obj, Boolean isPlay) {
		ImageView imageView = (ImageView) obj;
		int type = Integer
				.valueOf(imageView.getTag().toString());
		if (isPlay) {
			if (type == 1) {
				imageView
						.setImageResource(R.drawable.animation_voice_from);
			} else {
				imageView
						.setImageResource(R.drawable.animation_voice_to);
			}
			ad = (AnimationDrawable) imageView.getDrawable();
			ad.start();
		} else {
			if (ad != null){
				if (ad.isRunning()) {
					ad.stop();
				}
			}
			if (type == 1) {
				imageView.setImageResource(R.drawable.other_voice);
			} else {
				imageView.setImageResource(R.drawable.my_voice);
			}
		}

	}


	/**
	 * Opens ShowWebImageActivity for a tapped image, passing a one-item list with that message's
	 * pic under the "image" extra. Both image views open the same screen.
	 */
	class clickListen implements View.OnClickListener{
		int index;
		ViewHolder viewHolder;

		public clickListen(int index,ViewHolder viewHolder){
			this.index = index;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
                case R.id.from_message_iv:
                    Intent intent1 = new Intent(context, ShowWebImageActivity.class);
                    ArrayList<String> list1=new ArrayList<String>();
                    list1.add(totals.get(index).getPic());
                    intent1.putExtra("image", list1);
                    context.startActivity(intent1);
                    break;
                case R.id.to_message_iv:
                    Intent intent = new Intent(context, ShowWebImageActivity.class);
                    ArrayList<String> list=new ArrayList<String>();
                    list.add(totals.get(index).getPic());
                    intent.putExtra("image", list);
                    context.startActivity(intent);
                    break;
            }
		}
	}
	/**
	 * sender_id is written in getView and not read afterward; member_id is the id that decides
	 * which side a row is drawn on.
	 */
	String sender_id = "",member_id = "";
	/**
	 * Each row holds views for both sides; loadToMessage and loadFromMessage show one side and
	 * hide the other.
	 */
	class  ViewHolder {
		//接受方
		RelativeLayout from_relativeLayout;
		ImageView user_iv;//头像
		TextView user_name;// 名字
		TextView tv_other_sendTime;//发送时间
		TextView from_message_tv;
		ImageView from_message_iv;
		LinearLayout from_message_ll;
		ImageView iv_voice;
		ImageView from_animation_voice;
		ProgressBar pd;
		LinearLayout ll_voice;
		TextView voice_time;
		ImageView voice_red;


		//发送方
        RelativeLayout to_relativeLayout;//自己发送
        ImageView myHeader_iv;//自己头像
        TextView tv_from_sendTime;//发送时间
        TextView to_message_tv;
		ImageView to_message_iv;
		LinearLayout to_message_ll;
		ImageView to_iv_voice;
		ImageView to_animation_voice;
		Button re_send_btn;
		LinearLayout ll2_voice;
		TextView voice_time2;
		ImageView voice_red2;
		LinearLayout ll_from_voice_right;
		LinearLayout ll_to_voice_left;

	}

	/**
	 * Load callback for incoming chat images that drives the row's progress bar from the download
	 * progress.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		private final ViewHolder holder;
		private final int type;

		public CustomBitmapLoadCallBack(ViewHolder holder, int type) {
			this.holder = holder;
			this.type = type;
		}
		@Override
		public void onLoading(ImageView container, String uri,
							  BitmapDisplayConfig config, long total, long current) {
			// The product is computed in long before the cast. Example: 512 of 2048 bytes gives
			// 100 * 512 / 2048 = 25.
			holder.pd.setProgress((int)(100 * current / total));
		}
		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
									BitmapDisplayConfig config, BitmapLoadFrom from) {
			// Calling the superclass keeps the default completion handling for the bitmap before
			// the progress bar is hidden.
			super.onLoadCompleted(container, uri, bitmap, config, from);
			if(type == Integer.valueOf(2)){
				holder.pd.setProgress(100);
				holder.pd.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Index into vList of the message being played in sequence; -1 before the first step.
	 */
	int p = 0;
	private final Runnable mVoiceRunnable = new Runnable() {
		public void run() {
			// Each run posts at most one play message, because nextPlay is cleared right after
			// sending. The next step is started again from the completion listener in mHandler.
			while(nextPlay) {
				try {
					Message message = Message.obtain();
					message.what = 1;
					mHandler.sendMessage(message);
					nextPlay = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Built with no Looper argument, so it handles messages on the thread that creates the
	 * adapter; playback and list updates happen there, not on the runnable's thread.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Advances to the next queued message; an index outside vList makes the message do
				// nothing.
				p = p + 1;
				int position = p;
				if (p >= 0 && p < vList.size()) {
					final GroupMassegeEntity groupMassege = vList.get(p);
					final int pos = vList.get(p).getPos();
					String fromPath = vList.get(p).getVoice();
					// As with outgoing clips, an empty voice path falls back to pic.
					if ("".equals(fromPath)) {
						fromPath = vList.get(p).getPic();
					}
					final int _id = vList.get(p).getId();
					try {
						MediaManager.release();
						MediaManager.playSound(fromPath, new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// After a clip ends, the chain continues only if p is not the last
								// index of vList. Example: with three queued items, p values 0 and
								// 1 start the runnable again and p 2 stops.
								if(p >= 0 && p < vList.size() - 1) {
									new Thread(mVoiceRunnable).start();
									nextPlay = true;
								}else{
									nextPlay = false;
								}
								groupMassege.setPlay(false);
								notifyDataSetChanged();
							}
						});
						// The playing flag goes to the message's position in totals, saved earlier
						// by setPos, not to its index in vList.
						for (int i = 0; i < totals.size(); i++) {
							if (i == pos) {
								totals.get(i).setPlay(true);
							} else {
								totals.get(i).setPlay(false);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						FDToastUtil.show(context, "播放失败！");
						// A failed clip is skipped with a toast, and the chain moves on to the
						// next queued item under the same rule as normal completion.
						if(p >= 0 && p < vList.size() - 1) {
							new Thread(mVoiceRunnable).start();
							nextPlay = true;
						}else{
							nextPlay = false;
						}
						groupMassege.setPlay(false);
						notifyDataSetChanged();
					}
					// The read mark is written whether or not playback started, so a skipped clip
					// also loses its red dot.
					try {
						GroupMassegeEntity meEntity = (GroupMassegeEntity) db.findFirst(
								Selector.from(GroupMassegeEntity.class).where("id", "=", _id));
						meEntity.setVoice_read("1");
						db.update(meEntity, "voice_read");
						setMessageState(_id, "1");
					} catch (DbException e) {
						e.printStackTrace();
					}
					notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

}

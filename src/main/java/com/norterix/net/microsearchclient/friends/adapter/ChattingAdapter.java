/*
 * Renders a chat conversation whose entries are maps. The "who" entry picks the incoming layout
 * ("1") or the outgoing layout (any other value), and "msg_type" picks text ("1"), image ("2") or
 * voice ("3") content. Comparing neighbouring timestamps decides whether a time header appears,
 * and on outgoing rows "state" shows a sending spinner or a resend button that reports to
 * ReferingAdapterListener. The adapter is also VoiceUtil's play listener, swapping the tapped
 * voice icon between an animation and a static image. Each row carries its HoldView in the plain
 * tag and its layout kind under the R.id.action_settings tag.
 */
package com.norterix.net.microsearchclient.friends.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.method.ArrowKeyMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.friends.FriendChattingActivity;
import com.norterix.net.microsearchclient.util.BitmapHelp;
import com.norterix.net.microsearchclient.util.CopyText;
import com.norterix.net.microsearchclient.util.OtherUtil;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.util.TimeUtil;
import com.norterix.net.microsearchclient.util.VoiceUtil;
import com.norterix.net.microsearchclient.view.ShowWebImageActivity;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class ChattingAdapter extends BaseAdapter implements
		VoiceUtil.OnPlayListener {
	ArrayList<HashMap<String, Object>> data;
	LayoutInflater layoutInflater;
	Context context;
	private final BitmapUtils bitmapUtils;
	private final BitmapDisplayConfig bitmapDisplayConfig;
	private final String doc_head;
	private final VoiceUtil voiceUtil;
	private ReferingAdapterListener referingAdapterListener;// 重发监听

	public ChattingAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
		bitmapDisplayConfig = new BitmapDisplayConfig();
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves the memory used
		// by chat images but drops transparency.
		bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		// The user's own avatar is read once, here. Every outgoing row shows it, and later changes
		// to the preference are not seen by this adapter.
		doc_head = FDSharedPreferencesUtil.get(context, "CalreTo", "member_head_thumbnail");
		voiceUtil = VoiceUtil.getInstance(context);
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
		return position;
	}

	/**
	 * The entry must contain a "who" value. Only the string "1" maps to 1 (incoming); any other
	 * value, such as "0" or "2", maps to 2 (outgoing).
	 */
	public int getItemType(int position) {
		String type = data.get(position).get("who").toString();
		if ("1".equals(type)) {
			// 对方发来的消息
			return 1;
		} else {
			// 自己发送的消息
			return 2;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int type = getItemType(position);
		// The returned view may come from a fresh inflate rather than convertView. Its HoldView
		// and layout kind therefore always match the type computed just above.
		final View view = loadItemView(type, convertView);
		final HoldView holdView = (HoldView) view.getTag();
		String msg_type = DataUtils.getString(data.get(position), "msg_type");
		if (msg_type.equals("1")) {
			if (holdView.imgView != null) {
				holdView.imgView.setVisibility(View.GONE);
			}
			holdView.textView.setText(DataUtils.getString(data.get(position), "message"));

			// Positions the CopyText popup above the bubble. x is the bubble's left edge minus
			// 10dp, plus half the text width, minus 25dp. y is the bubble's top minus 60dp. If
			// dp2px maps 1dp to 2px and the bubble sits at x=100 with width 400, then x = 100 - 20
			// + (200 - 50) = 230. The context must be a FriendChattingActivity for the cast to
			// work. Returning false leaves the long press unconsumed.
			holdView.textView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					int[] viewLocation = new int[2];
					v.getLocationOnScreen(viewLocation);

					int x = viewLocation[0];
					int y = viewLocation[1];
					int hight = PixelUtil.dp2px(60, context);
					int w = PixelUtil.dp2px(10, context);
					int textw = holdView.textView.getWidth() / 2;
					int popw = PixelUtil.dp2px(25, context);
					
					CopyText con = new CopyText(context, DataUtils.getString(data.get(position), "message"));
					con.showAtLocation(((FriendChattingActivity) context).getWindow().getDecorView(), 0, x-w+(textw - popw), y - hight);

					return false;
				}
			});
			
			holdView.textView.setVisibility(View.VISIBLE);
			// Text selection is turned on directly from SDK 11. Older versions get the same effect
			// from focus, a movement method and a spannable buffer.
			if(OtherUtil.sdkVersion > 10){
				holdView.textView.setTextIsSelectable(true);
			}else{
				holdView.textView.setFocusableInTouchMode(true);
				holdView.textView.setFocusable(true);
				holdView.textView.setClickable(true);
				holdView.textView.setLongClickable(true);
				holdView.textView.setMovementMethod(ArrowKeyMovementMethod.getInstance());
				 holdView.textView.setText(holdView.textView.getText(), TextView.BufferType.SPANNABLE);
			}
			holdView.imgView.setVisibility(View.GONE);
			holdView.iv_voice.setVisibility(View.GONE);
			holdView.animation_voice.setVisibility(View.GONE);
			if (holdView.pd != null) {
				holdView.pd.setVisibility(View.GONE);
			}
		} else if (msg_type.equals("2")) {
			// The progress bar exists only in incoming rows, since outgoing holders never set pd.
			// The callback updates it while the image loads.
			if (holdView.imgView != null) {
				holdView.imgView.setVisibility(View.VISIBLE);
				if (holdView.pd != null) {
					holdView.pd.setVisibility(View.VISIBLE);
				}
				bitmapUtils.display(holdView.imgView, DataUtils.getString(data.get(position), "message"),bitmapDisplayConfig,
								new CustomBitmapLoadCallBack(holdView, type));
				 // The URL is stored on the image view, so the click handler opens whatever this
				 // view currently shows and not the item it was first bound to.
				 holdView.imgView.setTag(DataUtils.getString(data.get(position), "message"));
				 	holdView.imgView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,ShowWebImageActivity.class);
							ArrayList<String> list = new ArrayList<String>();
							list.add(v.getTag().toString());
							intent.putExtra("image",list);
							context.startActivity(intent);
						}
					});
			}

			holdView.textView.setVisibility(View.GONE);
			holdView.iv_voice.setVisibility(View.GONE);
			holdView.animation_voice.setVisibility(View.GONE);
			
		} else if (msg_type.equals("3")) {
			if (holdView.iv_voice != null) {
				holdView.iv_voice.setVisibility(View.VISIBLE);
				holdView.iv_voice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// startOrStop reads this tag to choose incoming or outgoing voice
							// drawables, so it must be set before play can call back.
							v.setTag(type);
							String path = DataUtils.getString(data.get(position), "message");
							try {
								voiceUtil.play(path, ChattingAdapter.this, (ImageView) v);

								// Reached only when play returns without throwing. A failing play
								// shows the toast and leaves playPosition unchanged.
								playPosition = position;
							} catch (Exception e) {
								e.printStackTrace();
								FDToastUtil.show(context, "播放失败！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			holdView.textView.setVisibility(View.GONE);
			holdView.imgView.setVisibility(View.GONE);
			if (holdView.pd != null) {
				holdView.pd.setVisibility(View.GONE);
			}
		}
		
		// Each timestamp comes from "date_time", or from "add_time" when that key is absent. An
		// empty value stays 0. Values are read with Long.parseLong, so a non-empty string that is
		// not a whole number throws NumberFormatException. The first row never gets a time header.
		// An empty result from compareChatTime hides the header.
		long longBeforeData = 0L;
		long longNowData = 0L;
		if (position > 0) {
			String beforeData = "";
			String nowData = "";
			if (data.get(position - 1).containsKey("date_time")) {
				beforeData = DataUtils.getString(data.get(position - 1), "date_time");
			} else {
				beforeData = DataUtils.getString(data.get(position - 1), "add_time");
			}
			if (data.get(position).containsKey("date_time")) {
				nowData = DataUtils.getString(data.get(position), "date_time");
			} else {
				nowData = DataUtils.getString(data.get(position), "add_time");
			}

			if (!"".equals(beforeData)) {
				longBeforeData = Long.parseLong(beforeData);
			}
			if (!"".equals(nowData)) {
				longNowData = Long.parseLong(nowData);
			}

			String timeSpace = TimeUtil.compareChatTime(longBeforeData, longNowData);
			if (!"".equals(timeSpace)) {
				holdView.tv_sendTime.setText(timeSpace);
				holdView.tv_sendTime.setVisibility(View.VISIBLE);
			} else {
				holdView.tv_sendTime.setVisibility(View.GONE);
			}
		} else {
			holdView.tv_sendTime.setVisibility(View.GONE);
		}

		// Only the outgoing layout fills headImgView and only the incoming layout fills
		// member_head_iv. These null checks therefore pick the avatar that belongs to the row's
		// side.
		if (holdView.headImgView != null) {
			bitmapUtils.display(holdView.headImgView, doc_head);
		}

		if (holdView.member_head_iv != null) {
			String friend_head = DataUtils.getString(data.get(position), "sender_thumb").toString();
			bitmapUtils.display(holdView.member_head_iv,friend_head);
			// The placeholder is set after display is called, so an entry with no sender thumbnail
			// ends up showing center_top_pic.
			if (friend_head == null || "".equals(friend_head))
				holdView.member_head_iv
						.setImageResource(R.drawable.center_top_pic);
		}
		// Only outgoing rows have a delivery state. 4 shows the frame with its spinner, 3 shows
		// the frame with the resend icon, and any other value hides the frame. The views are
		// looked up on each bind because HoldView does not hold fl or pb.
		if (type == 2) {
			int state = DataUtils.getInt(data.get(position), "state");
			if (state == 4) {// 发送中
				view.findViewById(R.id.fl).setVisibility(View.VISIBLE);
				view.findViewById(R.id.pb).setVisibility(View.VISIBLE);
				view.findViewById(R.id.heavy_iv).setVisibility(View.GONE);
			} else if (state == 3) {// 发送失败
				view.findViewById(R.id.fl).setVisibility(View.VISIBLE);
				view.findViewById(R.id.pb).setVisibility(View.GONE);
				view.findViewById(R.id.heavy_iv).setVisibility(View.VISIBLE);
				// The listener receives the adapter position of the failed message. Nothing
				// happens if no listener has been set.
				view.findViewById(R.id.heavy_iv).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (referingAdapterListener != null) {
							referingAdapterListener.reSend(position);
						}
					}
				});
			} else {// 正常
				view.findViewById(R.id.fl).setVisibility(View.GONE);
			}
		}		


		return view;
	}

	/**
	 * A recycled view is reused only when its action_settings tag matches the requested kind. For
	 * example, a convertView tagged 1 offered for a type-2 row causes a new outgoing row to be
	 * inflated, because the two layouts have different child views.
	 */
	private View loadItemView(int type, View convertView) {
		View view = null;
		if (convertView == null) {
			view = loadItemView(type);
		} else {
			if (!convertView.getTag(R.id.action_settings).equals(type)) {
				view = loadItemView(type);
			} else {
				view = convertView;
			}
		}
		return view;
	}

	/**
	 * Valid only for types 1 and 2. Incoming holders fill pd and member_head_iv; outgoing holders
	 * fill headImgView and heavy_iv. getView relies on exactly this split when it checks for null.
	 */
	public View loadItemView(int type) {
		View convertView = null;
		HoldView holdView;
		HoldView holdView1;
		switch (type) {
		case 1:
			convertView = layoutInflater.inflate(
					R.layout.item_from_message1, null);
			holdView = new HoldView();
			holdView.textView = (TextView) convertView
					.findViewById(R.id.from_message_tv);
			holdView.tv_sendTime = (TextView) convertView.findViewById(R.id.tv_sendTime);
			holdView.imgView = (ImageView) convertView
					.findViewById(R.id.from_message_iv);
			holdView.member_head_iv = (ImageView) convertView
					.findViewById(R.id.member_head_iv);
			holdView.iv_voice = (ImageView) convertView
					.findViewById(R.id.iv_from_voice);
			holdView.animation_voice = (ImageView) convertView
					.findViewById(R.id.animation_voice_from);
			holdView.pd = (ProgressBar) convertView.findViewById(R.id.pd_img_loading);
			convertView.setTag(holdView);

			break;
		case 2:
			convertView = layoutInflater.inflate(
					R.layout.item_to_message1, null);
			holdView1 = new HoldView();
			holdView1.textView = (TextView) convertView
					.findViewById(R.id.to_message_tv);
			holdView1.tv_sendTime = (TextView) convertView
					.findViewById(R.id.tv_sendTime);
			holdView1.imgView = (ImageView) convertView
					.findViewById(R.id.to_message_iv);
			holdView1.headImgView = (ImageView) convertView
					.findViewById(R.id.doctor_head_iv);
			holdView1.iv_voice = (ImageView) convertView
					.findViewById(R.id.iv_to_voice);
			holdView1.animation_voice = (ImageView) convertView
					.findViewById(R.id.animation_voice_to);
			holdView1.heavy_iv = (ImageView) convertView.findViewById(R.id.heavy_iv);
			convertView.setTag(holdView1);
			break;
		default:
			break;
		}
		// The kind is stored under a resource-id key so it does not replace the HoldView kept in
		// the plain tag.
		convertView.setTag(R.id.action_settings, type);
		return convertView;
	}

	class HoldView {
		TextView textView;
		TextView tv_sendTime;
		ImageView member_head_iv;

		// 自己的头像
		ImageView headImgView;

		// 图片消息
		ImageView imgView;

		ImageView iv_voice;
		ImageView animation_voice;
		ImageView heavy_iv;

		ProgressBar pd;
	}

	/**
	 * Updates the image progress bar of the row that started the load. The holder and the row type
	 * are captured when display is called.
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		private final HoldView holder;

		private final int type;

		public CustomBitmapLoadCallBack(HoldView holder, int type) {
			this.holder = holder;
			this.type = type;
		}

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {

			if (holder.pd != null) {
				// The bar gets a percentage. For example, current 512 of total 2048 bytes gives
				// 512 * 100 / 2048 = 25.
				holder.pd.setProgress((int) (current * 100 / total));
			}
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			super.onLoadCompleted(container, uri, bitmap, config, from);
			// Only incoming rows hide their bar on completion; outgoing holders have no bar.
			if (holder.pd != null && type == 1) {
				holder.pd.setProgress(100);
				holder.pd.setVisibility(View.GONE);
			}
		}

	}

	public interface ReferingAdapterListener {
		void reSend(int postion);
	}

	public void setReferingAdapterListener(
			ReferingAdapterListener referingAdapterListener) {
		this.referingAdapterListener = referingAdapterListener;
	}

	private int playPosition;
	private AnimationDrawable ad;

	/**
	 * obj must be the voice ImageView, with its tag set to the row type by the click handler. For
	 * type 1 (incoming) it uses the "from" drawables, and for any other type it uses the "to"
	 * drawables. Playing switches to an animation drawable and starts it. Stopping puts back the
	 * static voice icon, which also stops the animation shown.
	 */
	private void startOrStop(Object obj, Boolean isPlay) {

		ImageView voiceView = (ImageView)obj;
		int type = Integer.valueOf(voiceView.getTag().toString());
		if (isPlay) {// 播放

			if (type == 1) {
				voiceView.setImageResource(R.drawable.animation_voice_from);
			} else {
				voiceView.setImageResource(R.drawable.animation_voice_to);
			}
			// Both animation_voice_* resources must be AnimationDrawables for this cast to
			// succeed.
			AnimationDrawable ad = (AnimationDrawable) voiceView.getDrawable();
			ad.start();
			
			
		} else {// 停止播放
			if (type == 1) {
				voiceView.setImageResource(R.drawable.other_voice);
			} else {
				voiceView.setImageResource(R.drawable.my_voice);
			}
		}
	}

	/**
	 * VoiceUtil calls back with the view passed to play, so the same icon that was tapped is
	 * animated and later reset.
	 */
	@Override
	public void playStart(Object obj) {
		startOrStop(obj, true);
		
	}

	@Override
	public void playCompletion(Object obj) {
		startOrStop(obj, false);
	}

	@Override
	public void playFail(Object obj) {
		startOrStop(obj, false);
	}

	/**
	 * Swaps in the new list by reference and notifies the list view, so every visible row is
	 * rebound. playPosition is lowered by one first.
	 */
	public void refresh(ArrayList<HashMap<String, Object>> data) {
		playPosition--;
		this.data = data;
		notifyDataSetChanged();
	}
}

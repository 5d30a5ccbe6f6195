/*
 * Shows a chat conversation as a list, choosing one of two row layouts per message from its "who"
 * value and then filling in text, an image or a voice button according to "msg_type". getView asks
 * loadItemView for a row, which reuses a recycled view only when the row type tagged on it
 * matches, and then binds content, the time separator, avatars and, for type 2 rows, the send
 * state. A voice click passes its ImageView to VoiceUtil with this adapter as the listener;
 * VoiceUtil's start, completion and fail callbacks then switch that view between an animation and
 * a static icon. Resend clicks are forwarded to a ReferingAdapterListener registered by the
 * caller.
 */
package com.norterix.net.microsearchclient.friends.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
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
import com.norterix.net.microsearchclient.util.BitmapHelp;
import com.norterix.net.microsearchclient.util.OtherUtil;
import com.norterix.net.microsearchclient.util.TimeUtil;
import com.norterix.net.microsearchclient.util.VoiceUtil;
import com.norterix.net.microsearchclient.view.RoundImageView;
import com.norterix.net.microsearchclient.view.ShowWebImageActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also serves as the VoiceUtil playback listener, so one adapter instance receives the callbacks
 * for every row's voice button.
 */
@SuppressLint("NewApi")
public class ServiceChattingAdapter extends BaseAdapter implements VoiceUtil.OnPlayListener {
	Context context;
	/**
	 * Each map is one message; the keys read here are "who", "msg_type", "message", "cache",
	 * "date_time", "hospital_logo" and "state".
	 */
	ArrayList<HashMap<String, Object>> data;
	LayoutInflater layoutInflater;
	private final BitmapUtils bitmapUtils;
	private final BitmapDisplayConfig bitmapDisplayConfig;
	/**
	 * Read once from shared preferences at construction, so a later change is not seen until a new
	 * adapter is built.
	 */
	private final String doc_head;
	private AnimationDrawable ad;
	private final VoiceUtil voiceUtil;
	/**
	 * Set to the index of the row whose clip last started without an exception, and decremented by
	 * refresh.
	 */
	private int playPosition;

	public ServiceChattingAdapter(Context context, ArrayList<HashMap<String, Object>> data,
			VoiceUtil voiceUtil) {
		this.context = context;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
		this.bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
		bitmapDisplayConfig = new BitmapDisplayConfig();
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving memory for chat
		// images at the cost of transparency.
		bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		this.doc_head = FDSharedPreferencesUtil.get(context, "CalreTo", "member_head_thumbnail");
		this.voiceUtil = voiceUtil;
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
	 * Returns 1 only when "who" is the string "1", and 2 for any other value; "who" must be
	 * present, because toString is called on it directly.
	 */
	public int getItemType(int position) {
		String type = data.get(position).get("who").toString();
		if ("1".equals(type)) {// from会话
			return 1;
		} else {
			return 2;// to会话
		}
	}

	/**
	 * Replaces the list reference rather than copying, so later edits to the caller's list show up
	 * on the next redraw.
	 */
	public void refresh(ArrayList<HashMap<String, Object>> data) {
		playPosition--;
		this.data = data;
		notifyDataSetChanged();
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int type = getItemType(position);
		
		//将不同消息型的布局抽取成独立的方法
		convertView = loadItemView(type, convertView);
		
		HoldView holdView = (HoldView) convertView.getTag();
		// "1" binds text, "2" an image and "3" a voice button; any other value skips content
		// binding.
		String msg_type = DataUtils.getString(data.get(position), "msg_type");
		if (msg_type.equals("1")) {

			if (holdView.imgView != null) {
				holdView.imgView.setVisibility(View.GONE);
			}
			holdView.textView.setText(DataUtils.getString(data.get(position), "message").toString().trim());
			holdView.textView.setVisibility(View.VISIBLE);
			// From SDK 11 selection is built in; older devices need focus, click flags, a movement
			// method and spannable text to allow selecting.
			if (OtherUtil.sdkVersion >= 11) {
				holdView.textView.setTextIsSelectable(true);
			} else {
				// 低版本下让TextView里的内容可以选择，并且支持点击链接
				holdView.textView.setFocusableInTouchMode(true);
				holdView.textView.setFocusable(true);
				holdView.textView.setClickable(true);
				holdView.textView.setLongClickable(true);
				holdView.textView.setMovementMethod(ArrowKeyMovementMethod.getInstance());
				// Setting the text again as SPANNABLE is needed because ArrowKeyMovementMethod
				// only selects within spannable text.
				holdView.textView.setText(holdView.textView.getText(),
						TextView.BufferType.SPANNABLE);
			}
			// 隐藏其他布局
			holdView.imgView.setVisibility(View.GONE);
			holdView.iv_voice.setVisibility(View.GONE);
			holdView.animation_voice.setVisibility(View.GONE);
			if (holdView.pd != null) {
				holdView.pd.setVisibility(View.GONE);
			}
		} else if (msg_type.equals("2")) {

			if (holdView.imgView != null) {
				holdView.imgView.setVisibility(View.VISIBLE);
				if (holdView.pd != null) {
					holdView.pd.setVisibility(View.VISIBLE);
				}
				// Loading is asynchronous; CustomBitmapLoadCallBack drives this row's progress bar
				// until the bitmap arrives.
				bitmapUtils.display(
						holdView.imgView,
						DataUtils.getString(data.get(position), "message"),
						bitmapDisplayConfig, new CustomBitmapLoadCallBack(
								holdView, type));
				// The URL is kept on the view so the click handler reads whichever message the
				// recycled view currently shows.
				holdView.imgView.setTag(DataUtils.getString(data.get(position),
						"message"));
				holdView.imgView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context,
								ShowWebImageActivity.class);
						ArrayList<String> list = new ArrayList<String>();
						list.add(v.getTag().toString());
						// ShowWebImageActivity receives a one-element list under "image".
						intent.putExtra("image", list);
						context.startActivity(intent);

					}
				});

			}
			// 隐藏其他布局
			holdView.textView.setVisibility(View.GONE);
			holdView.iv_voice.setVisibility(View.GONE);
			holdView.animation_voice.setVisibility(View.GONE);

		} else if (msg_type.equals("3")) {// 语音

			if (holdView.iv_voice != null) {
				holdView.iv_voice.setVisibility(View.VISIBLE);
				holdView.iv_voice.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row type stored here is what startOrStop later parses to pick the
						// incoming or outgoing animation.
						v.setTag(type);
						String path = "";
						// Type 1 rows play the local "cache" path; type 2 rows play the path
						// stored in "message".
						if(type == 1){
							path = DataUtils.getString(data.get(position), "cache");
						}else{
							path = DataUtils.getString(data.get(position), "message");
						}
						try {
							voiceUtil.play(path, ServiceChattingAdapter.this, (ImageView)v);
							// Reached only when play did not throw; a failure shows a toast and
							// leaves playPosition unchanged.
							playPosition = position;
						} catch (Exception e) {
							e.printStackTrace();
							FDToastUtil.show(context, "播放失败！");
						}
					}
				});

			}

			// 隐藏其他布局
			holdView.textView.setVisibility(View.GONE);
			holdView.imgView.setVisibility(View.GONE);
			if (holdView.pd != null) {
				holdView.pd.setVisibility(View.GONE);
			}

		}

		if (doc_head != null && !"".equals(doc_head)) {
			bitmapUtils.display(holdView.headImgView, doc_head);
		}

		// The first row never shows a time; row 5, for example, passes the "date_time" values of
		// rows 4 and 5 to TimeUtil and hides the label when it returns an empty string.
		if (position == 0) {
			holdView.tv_sendTime.setVisibility(View.GONE);
		} else {
			String time = TimeUtil.compareChatTime(
					DataUtils.getLong(data.get(position - 1), "date_time"),
					DataUtils.getLong(data.get(position), "date_time"));
			if (TextUtils.isEmpty(time)) {
				holdView.tv_sendTime.setVisibility(View.GONE);
			} else {
				holdView.tv_sendTime.setVisibility(View.VISIBLE);
				holdView.tv_sendTime.setText(time);
			}
		}

		// 头像
		if (holdView.member_head_iv != null) {
			// member_head_iv is only looked up in the type 1 layout, so only those rows load
			// "hospital_logo".
			String service_head = DataUtils.getString(data.get(position),
					"hospital_logo").toString().trim();
			if (service_head != null && !"".equals(service_head)) {
				bitmapUtils.display(holdView.member_head_iv, service_head);
				((RoundImageView) (holdView.member_head_iv))
						.setRectAdius(50);
			}
		}
		
		// Only the type 2 layout has the fl, pb and heavy_iv views: state 4 shows the spinner,
		// state 3 shows the resend button, and any other state hides the frame.
		if(type == 2){
			// 发送状态：3显示重发按钮；4显示进度圈
			int state = DataUtils.getInt(data.get(position), "state");
			if (state == 4) {
				convertView.findViewById(R.id.fl).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.pb).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.heavy_iv).setVisibility(View.GONE);
			} else if (state == 3) {
				convertView.findViewById(R.id.fl).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.pb).setVisibility(View.GONE);
				convertView.findViewById(R.id.heavy_iv).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.heavy_iv).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (referingAdapterListener != null) {
							// The position captured at bind time is passed back, so the listener
							// resends that list entry.
							referingAdapterListener.reSend(position);
						}
					}
				});
			} else {
				convertView.findViewById(R.id.fl).setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	/**
	 * A recycled view is reused only when the Integer type tagged under R.id.action_settings
	 * equals the requested type; otherwise a fresh row is inflated.
	 */
	private View loadItemView(int type, View convertView){
		if(convertView == null){
			convertView = loadItemView(type);
		}else if(!convertView.getTag(R.id.action_settings).equals(type)){
			convertView = loadItemView(type);
		}
		return convertView;
	}
			
			/**
			 * Each layout finds a different subset of views: type 1 rows leave headImgView and
			 * heavy_iv null, and type 2 rows leave pd and member_head_iv null, which is why
			 * getView checks several fields for null.
			 */
			public View loadItemView(int type) {
			    View convertView = null;
                HoldView holdView = null;
			    switch(type){
				case 1:
					convertView = layoutInflater.inflate(
							R.layout.item_from_message1, null);
					holdView = new HoldView();
					holdView.textView = (TextView) convertView
							.findViewById(R.id.from_message_tv);
					holdView.imgView = (ImageView) convertView
							.findViewById(R.id.from_message_iv);
					holdView.member_head_iv = (ImageView) convertView
							.findViewById(R.id.member_head_iv);
					holdView.iv_voice = (ImageView) convertView
							.findViewById(R.id.iv_from_voice);
					holdView.animation_voice = (ImageView) convertView
							.findViewById(R.id.animation_voice_from);
					holdView.pd = (ProgressBar) convertView
							.findViewById(R.id.pd_img_loading);

					holdView.tv_sendTime = (TextView) convertView
							.findViewById(R.id.tv_sendTime);

					convertView.setTag(holdView);
					break;

				case 2:

					convertView = layoutInflater.inflate(
							R.layout.item_to_message1, null);
					holdView = new HoldView();
					holdView.textView = (TextView) convertView
							.findViewById(R.id.to_message_tv);
					holdView.imgView = (ImageView) convertView
							.findViewById(R.id.to_message_iv);
					holdView.headImgView = (ImageView) convertView
							.findViewById(R.id.doctor_head_iv);
					holdView.iv_voice = (ImageView) convertView
							.findViewById(R.id.iv_to_voice);
					holdView.animation_voice = (ImageView) convertView
							.findViewById(R.id.animation_voice_to);
					
					holdView.heavy_iv = (ImageView) convertView.findViewById(R.id.heavy_iv);
					holdView.tv_sendTime = (TextView) convertView
							.findViewById(R.id.tv_sendTime);

					convertView.setTag(holdView);
					break;

				}
			// The autoboxed type stored here is what loadItemView(int, View) compares on
			// recycling; getItemType only yields 1 or 2, so convertView is never null at this
			// point.
			convertView.setTag(R.id.action_settings, type);
			
			return convertView;
		}

	/**
	 * Holds one row's child views so binding avoids repeated findViewById calls.
	 */
	class HoldView {
		TextView textView;// 文本输入消息
		ImageView imgView;// 图片输入消息
		ImageView headImgView;// 头像
		ImageView iv_voice;// 声音image
		ImageView animation_voice, heavy_iv;// 音频播放时的动画
		ProgressBar pd; // 图片加载的进度
		TextView tv_sendTime;// 发送时间的显示
		ImageView member_head_iv;// 用户的头像
	}

	/**
	 * Tied to a specific holder, so progress updates go to the bar of the row that started the
	 * load.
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
				// Computed in long arithmetic before the cast: 30000 of 120000 bytes gives 100 *
				// 30000 / 120000 = 25.
				holder.pd.setProgress((int) (100 * current / total));
			}

		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			super.onLoadCompleted(container, uri, bitmap, config, from);

			// Only type 1 rows finish by hiding their bar, and only those rows look up pd.
			if (holder.pd != null)
				if (type == 1) {
					holder.pd.setProgress(100);
					holder.pd.setVisibility(View.GONE);
				}

		}
	}


	/**
	 * Stays null until setReferingAdapterListener is called; until then resend clicks do nothing.
	 */
	private ReferingAdapterListener referingAdapterListener;
	
	public interface ReferingAdapterListener {
		/**
		 * 重发
		 */
		void reSend(int index);
	}

	/**
	 * 重发
	 * @param referingAdapterListener
	 */
	public void setReferingAdapterListener(ReferingAdapterListener referingAdapterListener) {
		this.referingAdapterListener = referingAdapterListener;
	}
	

	/**
	 * obj must be the ImageView given to voiceUtil.play, with the row type tagged on it by the
	 * click handler; playing swaps in the animation drawable and starts it, and stopping restores
	 * the static icon.
	 */
	private void startOrStop(Object obj, Boolean isPlay){
		ImageView imageView = (ImageView) obj;
		int type = Integer.valueOf(imageView.getTag().toString());
		if (isPlay) {
			if (type == 1) {
				imageView
				.setImageResource(R.drawable.animation_voice_from);
			}else{
				imageView
				.setImageResource(R.drawable.animation_voice_to);
			}
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView
					.getDrawable();
			animationDrawable.start();
		} else {
			if (type == 1) {
				imageView
				.setImageResource(R.drawable.other_voice);
			}else {
				imageView
				.setImageResource(R.drawable.my_voice);
			}
		}
	}
	/**
	 * Playback start switches the clicked icon to its animation.
	 */
	@Override
	public void playStart(Object obj) {
		startOrStop(obj, true);
	}

	/**
	 * Completion and failure both return the icon to its static image, so the button never stays
	 * animated after playback ends.
	 */
	@Override
	public void playCompletion(Object obj) {
		startOrStop(obj, false);
	}
	
	@Override
	public void playFail(Object obj) {
		startOrStop(obj, false);
	}
}

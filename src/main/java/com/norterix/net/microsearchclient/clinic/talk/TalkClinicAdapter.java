/*
 * Turns a list of clinic chat messages into list rows. Each message is drawn on the right when its
 * sender id matches a member id read from shared preferences, and on the left otherwise, as text,
 * picture or voice depending on its message type. getView inflates a row once and caches its views
 * in a ViewHolder, then setItemData sends every bind to loadToMessage or loadFromMessage, which
 * switch visibilities, size voice bubbles by duration and attach click handlers. Voice playback
 * goes through MediaManager, and a per-entry play flag in the shared totals list drives the row
 * animation on each notifyDataSetChanged. Tapping an unread incoming voice queues it and the later
 * unread voices in vList, and mVoiceRunnable with mHandler then plays them in order, marking each
 * one read in the database and in memory.
 */
package com.norterix.net.microsearchclient.clinic.talk;

import android.annotation.SuppressLint;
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
import com.norterix.net.microsearchclient.groupchat.entity.ClinicMessageEntity;
import com.norterix.net.microsearchclient.util.BitmapHelp;
import com.norterix.net.microsearchclient.util.DateUtils;
import com.norterix.net.microsearchclient.util.MediaManager;
import com.norterix.net.microsearchclient.util.TimeUtil;
import com.norterix.net.microsearchclient.util.VoiceUtil;
import com.norterix.net.microsearchclient.view.ShowWebImageActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天信息适配
 *
 */
public class TalkClinicAdapter extends BaseAdapter implements VoiceUtil.OnPlayListener {
    /**
     * Used to inflate rows, read preferences, show toasts and start the picture viewer activity.
     */
    Context context; //上下文
    /**
     * Backing list held by reference, so changes the caller makes are seen on the next
     * notifyDataSetChanged. The play and read flags shown by the rows are also written into these
     * same entries.
     */
    ArrayList<ClinicMessageEntity> totals;
    /**
     * Holds the most recently started voice animation and is overwritten each time a playing voice
     * row is bound.
     */
    private AnimationDrawable animationDrawable=null;//动画
    /**
     * 15% of the screen width, the bubble width of a zero-second voice message.
     */
    private final int minItemWidth;//条目最小的宽
    /**
     * 50% of the screen width, spread over 60 seconds in the voice bubble width formula.
     */
    private final int maxItemWidth;//条目最大的宽
    ImageView iv1;
    ImageView iv2;

    /**
     * Shared loader from BitmapHelp, used for avatars and message pictures.
     */
    private final BitmapUtils bitmapUtils;
    /**
     * Display settings applied to message pictures only. Avatars load with the loader's defaults.
     */
    private final BitmapDisplayConfig bitmapDisplayConfig;
    /**
     * Database handle used to persist the voice_read flag when a voice message is played.
     */
    private final DbUtils db;
    /**
     * Loop flag read by mVoiceRunnable. True asks the queue to advance to its next voice, and
     * false stops it.
     */
    public boolean nextPlay;
    /**
     * Queue of unread voice messages, rebuilt on each tap of an incoming voice bubble and consumed
     * in order by mHandler.
     */
    List<ClinicMessageEntity> vList;
    /**
     * Index in vList of the voice now playing. It is set to -1 before a queue starts because
     * mHandler increments it before use.
     */
    int playIndex = 0;
    String sender_id = "";
    /**
     * Id of the logged-in member, compared against each message's sender id to pick the row side.
     * It stays empty until getView inflates its first row.
     */
    String member_id = "";

    /**
     * Reads the screen width once to fix both bubble width bounds. For example, a 1080-pixel
     * screen gives maxItemWidth 540 and minItemWidth 162.
     */
    public TalkClinicAdapter(ArrayList<ClinicMessageEntity> totals, Context context) {
        this.totals = totals;
        this.context = context;
        vList = new ArrayList<ClinicMessageEntity>();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        maxItemWidth = (int) (dm.widthPixels * 0.50f);
        minItemWidth = (int) (dm.widthPixels * 0.15f);
        bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
        bitmapDisplayConfig = new BitmapDisplayConfig();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so chat pictures use half
        // the memory and give up alpha.
        bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
        db = XutilsDB.getInstance(context);
    }

    @Override
    public int getCount() {
        return totals.size();
    }

    @Override
    public Object getItem(int position) {
        return totals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are inserted before a row.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            sender_id = totals.get(position).getSender_id();
            // The member id is refreshed from preferences on each fresh inflation. Because the
            // first call always inflates, it is set before setItemData first compares against it.
            member_id = (String) FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_chat, null);
            viewHolder.to_relativeLayout = (RelativeLayout) convertView.findViewById(R.id.member_send);
            viewHolder.to_message_tv = (TextView) convertView.findViewById(R.id.to_message_tv);
            setTextSelectable(viewHolder.to_message_tv);
            viewHolder.to_message_iv = (ImageView) convertView.findViewById(R.id.to_message_iv);
            viewHolder.to_message_iv.setOnClickListener(new clickListen(position, viewHolder));
            viewHolder.re_send_btn = (Button) convertView.findViewById(R.id.re_send_btn);
            viewHolder.myHeader_iv = (ImageView) convertView.findViewById(R.id.myHeaderImage_iv);
            viewHolder.re_send_btn.setOnClickListener(new clickListen(position, viewHolder));
            viewHolder.to_iv_voice = (ImageView) convertView.findViewById(R.id.iv_to_voice);
            viewHolder.to_animation_voice = (ImageView) convertView.findViewById(R.id.animation_voice_to);
            viewHolder.from_message_ll = (LinearLayout) convertView.findViewById(R.id.from_message_ll);
            viewHolder.tv_from_sendTime = (TextView) convertView.findViewById(R.id.tv_from_sendTime);
            viewHolder.ll2_voice = (LinearLayout) convertView.findViewById(R.id.ll2_voice);
            viewHolder.voice_red2 = (ImageView) convertView.findViewById(R.id.voice_red2);
            viewHolder.voice_time2 = (TextView) convertView.findViewById(R.id.voice_time2);
            viewHolder.ll_from_voice_right = (LinearLayout) convertView.findViewById(R.id.ll_from_voice_right);
            viewHolder.ll_to_voice_left = (LinearLayout) convertView.findViewById(R.id.ll_to_voice_left);
            // Loads the member's own avatar thumbnail once per inflated row. An empty or absent
            // preference value falls back to a default drawable set as the background, and any
            // exception is only printed, so the row still builds.
            try {
                String url_OR_filepath = (String) FDSharedPreferencesUtil.get(context, "CalreTo", "member_head_thumbnail");
                View myHeaderImage = viewHolder.myHeader_iv;
                if (url_OR_filepath != null && !"".equals(url_OR_filepath)) {
                    bitmapUtils.display(myHeaderImage, url_OR_filepath);
                } else {
                    myHeaderImage.setBackgroundResource(R.drawable.center_top_pic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.from_relativeLayout = (RelativeLayout) convertView.findViewById(R.id.other_send);
            viewHolder.user_iv = (ImageView) convertView.findViewById(R.id.group_sender_head);
            viewHolder.user_name = (TextView) convertView.findViewById(R.id.sender_name_tv);
            viewHolder.from_message_tv = (TextView) convertView.findViewById(R.id.from_message_tv);
            viewHolder.from_message_iv = (ImageView) convertView.findViewById(R.id.from_message_iv);
            viewHolder.from_message_iv.setOnClickListener(new clickListen(position, viewHolder));
            viewHolder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_from_voice);
            viewHolder.from_animation_voice = (ImageView) convertView.findViewById(R.id.animation_voice_from);
            viewHolder.to_message_ll = (LinearLayout) convertView.findViewById(R.id.to_message_ll);
            viewHolder.pd = (ProgressBar) convertView.findViewById(R.id.pd_img_loading);
            viewHolder.tv_other_sendTime = (TextView) convertView.findViewById(R.id.tv_other_sendTime);
            viewHolder.ll_voice = (LinearLayout) convertView.findViewById(R.id.ll_voice);
            viewHolder.voice_red = (ImageView) convertView.findViewById(R.id.voice_red);
            viewHolder.voice_time = (TextView) convertView.findViewById(R.id.voice_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs for fresh and recycled rows alike, so every visibility and size choice in the load
        // methods has to be set explicitly to undo whatever the recycled row showed before.
        setItemData(viewHolder, position);
        return convertView;
    }

    /**
     * Chooses outgoing or incoming layout by sender id. It rebinds the picture click listener with
     * the current index because a recycled holder still carries the index it was inflated for.
     */
    public void setItemData(ViewHolder viewHolder, int index) {
        final ClinicMessageEntity groupMassege = totals.get(index);
        if (member_id.equals(groupMassege.getSender_id())) {//自己会员发出的
            if (viewHolder.to_message_iv != null)
                viewHolder.to_message_iv.setOnClickListener(new clickListen(index, viewHolder));
            // Outgoing rows use tv_from_sendTime, incoming rows use tv_other_sendTime, so each
            // side's header is set independently.
            showTwoTime(viewHolder.tv_from_sendTime, index, totals);
            loadToMessage(viewHolder, groupMassege, index, totals);
        } else if (!member_id.equals(groupMassege.getSender_id())) {
            if (viewHolder.from_message_iv != null)
                viewHolder.from_message_iv.setOnClickListener(new clickListen(index, viewHolder));
            loadFromMessage(viewHolder, groupMassege, index, totals);
            showTwoTime(viewHolder.tv_other_sendTime, index, totals);
        }
    }

    /**
     * 显示两个时间
     *
     * @param tv
     */
    public void showTwoTime(TextView tv, int position, List<ClinicMessageEntity> totals) {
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
     * 显示时间
     *
     * @param tv
     */
    public void showTime(TextView tv, int position, List<ClinicMessageEntity> totals) {
        //显示时间
        long before = 0;
        long after = 0;
        if (position > 0) {//与上一条记录比较时间
            String beforeTime = totals.get(position - 1).getAdd_time();
            String afterTime = totals.get(position).getAdd_time();
            if (!"".equals(beforeTime)) {
                before = Long.parseLong(beforeTime);
            }
            if (!"".equals(afterTime)) {
                after = Long.parseLong(afterTime);
            }
            // Both values are compared as epoch milliseconds. A zero from an empty add_time is
            // passed through unchanged.
            String time = TimeUtil.compareChatTime(before, after);
            if (!"".equals(time)) {
                tv.setText(time);
            } else {
                tv.setVisibility(View.GONE);
            }
        } else {
            tv.setVisibility(View.GONE);
        }
    }


    // 添加to_message信息
    public void loadToMessage(final ViewHolder viewHolder, final ClinicMessageEntity groupMassege, final int index, final ArrayList<ClinicMessageEntity> totals) {
        viewHolder.from_relativeLayout.setVisibility(View.GONE);
        viewHolder.to_relativeLayout.setVisibility(View.VISIBLE);
        if ("1".equals(groupMassege.getMessage_type())) {// 文本类型
            viewHolder.ll_to_voice_left.setVisibility(View.GONE);
            viewHolder.to_message_tv.setVisibility(View.VISIBLE);
            viewHolder.to_message_iv.setVisibility(View.GONE);
            viewHolder.to_iv_voice.setVisibility(View.GONE);
            viewHolder.to_animation_voice.setVisibility(View.GONE);
            viewHolder.ll2_voice.setVisibility(View.GONE);
            viewHolder.to_message_tv.setText(groupMassege.getMessage());
            // Returning false leaves the long press unconsumed, so the TextView's own long-press
            // handling, such as text selection, still runs.
            viewHolder.to_message_tv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
            // Width and height go back to wrap content because a recycled row may still carry the
            // fixed width a voice bubble set on the same layout params.
            ViewGroup.LayoutParams lp = viewHolder.to_message_ll.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if ("2".equals(groupMassege.getMessage_type())) {//图片类型
            viewHolder.ll_to_voice_left.setVisibility(View.GONE);
            viewHolder.to_message_iv.setVisibility(View.VISIBLE);
            viewHolder.to_message_tv.setVisibility(View.GONE);
            viewHolder.to_iv_voice.setVisibility(View.GONE);
            viewHolder.to_animation_voice.setVisibility(View.GONE);
            viewHolder.ll2_voice.setVisibility(View.GONE);
            bitmapUtils.display(viewHolder.to_message_iv, groupMassege.getPic(), bitmapDisplayConfig);
            ViewGroup.LayoutParams lp = viewHolder.to_message_ll.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if ("3".equals(groupMassege.getMessage_type())) {//语音类型
            viewHolder.ll_to_voice_left.setVisibility(View.VISIBLE);
            viewHolder.ll2_voice.setVisibility(View.VISIBLE);
            viewHolder.to_iv_voice.setVisibility(View.VISIBLE);
            viewHolder.to_message_tv.setVisibility(View.GONE);
            viewHolder.to_message_iv.setVisibility(View.GONE);

            if (TextUtils.isEmpty(groupMassege.getVoice_time())) {
                viewHolder.voice_time2.setVisibility(View.GONE);
            } else {
                viewHolder.voice_time2.setText(groupMassege.getVoice_time() + "''");
                viewHolder.voice_time2.setVisibility(View.VISIBLE);
            }
            // "0" marks an unheard voice and shows the red dot. Any other value hides it, and a
            // null voice_read would throw here.
            if (groupMassege.getVoice_read().equals("0")) {//显示红点
                viewHolder.voice_red2.setVisibility(ImageView.VISIBLE);
            } else {
                viewHolder.voice_red2.setVisibility(ImageView.GONE);
            }
            // The play flag picks the animated drawable and starts it. Otherwise the static icon
            // replaces the drawable, which also stops an animation left on a recycled row.
            if (groupMassege.isPlay()) {//播放动画
                viewHolder.to_iv_voice.setImageResource(R.drawable.animation_voice_to);
                animationDrawable = (AnimationDrawable) viewHolder.to_iv_voice.getDrawable();
                animationDrawable.start();
            } else {//默认停止
                viewHolder.to_iv_voice.setImageResource(R.drawable.my_voice);
            }
            // An empty voice_time counts as zero length, matching how the label above handles
            // the empty case.
            int length = TextUtils.isEmpty(groupMassege.getVoice_time()) ? 0 : Integer.parseInt(groupMassege.getVoice_time());
            if (length >= 60) length = 60;
            ViewGroup.LayoutParams lp = viewHolder.to_message_ll.getLayoutParams();
            // Integer division runs first. With maxItemWidth 540, 540/60 is 9, so a 10-second clip
            // is 162 + 90 = 252 pixels wide and a clip clamped at 60 is 162 + 540 = 702. With
            // maxItemWidth 500, 500/60 is 8 and the widest bubble is min + 480.
            lp.width = minItemWidth + maxItemWidth / 60 * length;
            //设置播放语音监听
            viewHolder.to_message_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String toPath = groupMassege.getVoice();
                    // An empty voice field falls back to the pic field as the audio path.
                    if ("".equals(toPath)) {
                        toPath = groupMassege.getPic();
                    }
                    final int msgId = groupMassege.get_id();
                    try {
                        // Releasing first keeps a single player alive, so a tap interrupts
                        // whatever was playing.
                        MediaManager.release();
                        MediaManager.playSound(toPath, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // On completion only this entry's flag is cleared, and the redraw
                                // swaps its animation back to the static icon.
                                groupMassege.setPlay(false);
                                notifyDataSetChanged();
                            }
                        });
                        // Exactly one entry, the tapped one, is flagged as playing, so every other
                        // row draws its static icon on the redraw.
                        for (int i = 0; i < totals.size(); i++) {
                            if (i == index)
                                totals.get(i).setPlay(true);
                            else
                                totals.get(i).setPlay(false);
                        }
                        notifyDataSetChanged();

                        // Persists voice_read "1" for this message id and then updates every
                        // in-memory entry with that id. Any exception here lands in the same catch
                        // as a playback failure.
                        ClinicMessageEntity meEntity = db.findFirst(Selector.from(ClinicMessageEntity.class).where("_id", "=", msgId));
                        meEntity.setVoice_read("1");
                        db.update(meEntity, "voice_read");
                        setMessageState(msgId, "1");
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

    /**
     * Opens ShowWebImageActivity for the picture of the entry at index. Both picture views do the
     * same thing, and taps on any other view id do nothing.
     */
    class clickListen implements View.OnClickListener {
        int index;
        ViewHolder viewHolder;

        public clickListen(int index, ViewHolder viewHolder) {
            super();
            this.index = index;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.to_message_iv:
                    //查看大图
                    Intent intent = new Intent(context, ShowWebImageActivity.class);
                    ArrayList<String> list = new ArrayList<String>();
                    // The viewer receives a one-element list holding this message's pic under the
                    // "image" extra.
                    list.add(totals.get(index).getPic());
                    intent.putExtra("image", list);
                    context.startActivity(intent);
                    break;
                case R.id.from_message_iv:
                    //查看大图
                    Intent intent1 = new Intent(context, ShowWebImageActivity.class);
                    ArrayList<String> list1 = new ArrayList<String>();
                    list1.add(totals.get(index).getPic());
                    intent1.putExtra("image", list1);
                    context.startActivity(intent1);
                    break;
                default:
                    break;
            }
        }
    }


    // 添加from_message的数据
    public void loadFromMessage(final ViewHolder viewHolder, final ClinicMessageEntity groupMassege, final int index, final ArrayList<ClinicMessageEntity> totals) {
        viewHolder.to_relativeLayout.setVisibility(View.GONE);
        viewHolder.from_relativeLayout.setVisibility(View.VISIBLE);
        if ("1".equals(groupMassege.getMessage_type())) {
            viewHolder.from_message_tv.setVisibility(View.VISIBLE);
            viewHolder.from_message_iv.setVisibility(View.GONE);
            viewHolder.iv_voice.setVisibility(View.GONE);
            viewHolder.ll_voice.setVisibility(View.GONE);
            viewHolder.ll_from_voice_right.setVisibility(View.GONE);
            viewHolder.from_animation_voice.setVisibility(View.GONE);
            viewHolder.from_message_tv.setText(groupMassege.getMessage());
            viewHolder.from_message_tv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
            // The progress bar is hidden for text because a recycled row may have left it showing
            // from a picture.
            viewHolder.pd.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = viewHolder.from_message_ll.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if ("2".equals(groupMassege.getMessage_type())) {
            viewHolder.ll_from_voice_right.setVisibility(View.GONE);
            viewHolder.from_message_iv.setVisibility(View.VISIBLE);
            viewHolder.from_message_tv.setVisibility(View.GONE);
            viewHolder.iv_voice.setVisibility(View.GONE);
            viewHolder.ll_voice.setVisibility(View.GONE);
            viewHolder.from_animation_voice.setVisibility(View.GONE);
            // The bar stays visible until CustomBitmapLoadCallBack, created with type 2, hides it
            // when the picture finishes loading.
            viewHolder.pd.setVisibility(View.VISIBLE);
            bitmapUtils.display(viewHolder.from_message_iv, groupMassege.getPic(), bitmapDisplayConfig, new CustomBitmapLoadCallBack(viewHolder, (2)));
            ViewGroup.LayoutParams lp = viewHolder.from_message_ll.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if ("3".equals(groupMassege.getMessage_type())) {
            viewHolder.ll_from_voice_right.setVisibility(View.VISIBLE);
            viewHolder.ll_voice.setVisibility(View.VISIBLE);
            viewHolder.iv_voice.setVisibility(View.VISIBLE);
            viewHolder.from_message_tv.setVisibility(View.GONE);
            viewHolder.from_message_iv.setVisibility(View.GONE);
            viewHolder.pd.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = viewHolder.from_message_ll.getLayoutParams();
            int length = TextUtils.isEmpty(groupMassege.getVoice_time()) ? 0 : Integer.parseInt(groupMassege.getVoice_time());
            if (length >= 60) length = 60;
            lp.width = minItemWidth + maxItemWidth / 60 * length;
            // 显示秒
            if (TextUtils.isEmpty(groupMassege.getVoice_time())) {
                viewHolder.voice_time.setVisibility(View.GONE);
            } else {
                viewHolder.voice_time.setText(groupMassege.getVoice_time() + "''");
                viewHolder.voice_time.setVisibility(View.VISIBLE);
            }
            if (groupMassege.getVoice_read().equals("0")) {//显示红点
                viewHolder.voice_red.setVisibility(ImageView.VISIBLE);
            } else {
                viewHolder.voice_red.setVisibility(ImageView.GONE);
            }
            if (groupMassege.isPlay()) {//播放动画
                viewHolder.iv_voice.setImageResource(R.drawable.animation_voice_from);
                animationDrawable = (AnimationDrawable) viewHolder.iv_voice.getDrawable();
                animationDrawable.start();
            } else {//停止动画
                viewHolder.iv_voice.setImageResource(R.drawable.other_voice);
            }
            viewHolder.from_message_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fromPath = groupMassege.getVoice();
                    // Collects the tapped entry and every later entry that is an unread voice,
                    // recording each one's index in totals with setPos so mHandler can flag the
                    // right row. Earlier entries are skipped even when unread.
                    vList.clear();
                    for (int i = 0; i < totals.size(); i++) {
                        if (i >= index && totals.get(i).getVoice_read().equals("0") && totals.get(i).getMessage_type().equals("3")) {
                            totals.get(i).setPos(i);
                            vList.add(totals.get(i));
                        }
                    }
                    // For an unread tap the tapped message is first in vList. playIndex starts at
                    // -1 so the handler's increment lands on 0, and the runnable posts the first
                    // step.
                    if (groupMassege.getVoice_read().equals("0")) {
                        playIndex = -1;
                        nextPlay = true;
                        new Thread(mVoiceRunnable).start();
                    } else {
                        // An already-read voice plays alone. Clearing nextPlay keeps a queue
                        // runnable whose loop has not run yet from posting another step.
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
                                if (i == index)
                                    totals.get(i).setPlay(true);
                                else
                                    totals.get(i).setPlay(false);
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

        //设置用户昵称
        viewHolder.user_name.setText(groupMassege.getSender_name());
        //设置用户头像
        if (groupMassege.getSender_head() != null && !"".equals(groupMassege.getSender_head())) {
            bitmapUtils.display(viewHolder.user_iv, groupMassege.getSender_head());
        } else {
            try {
                viewHolder.user_iv.setImageResource(R.drawable.center_top_pic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //处理文本
    public static void setTextSelectable(TextView textView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setTextSelectableBase(textView);
        } else {
            setTextSelectableV11(textView);
        }
    }

    private static void setTextSelectableBase(TextView textview) {
        textview.setFocusableInTouchMode(true);
        textview.setFocusable(true);
        textview.setClickable(true);
        textview.setLongClickable(true);
        textview.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        // Resetting the text as SPANNABLE lets the movement method attach the selection spans it
        // needs.
        textview.setText(textview.getText(), TextView.BufferType.SPANNABLE);
    }

    private static void setTextSelectableV11(TextView textview) {
        textview.setTextIsSelectable(true);
    }


    /**
     * Reports picture download progress on the row's progress bar. It hides the bar when type is
     * 2, which is the value loadFromMessage passes.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

        private final ViewHolder holder;
        private final int type;

        public CustomBitmapLoadCallBack(ViewHolder holder, int type) {
            this.holder = holder;
            this.type = type;
        }

        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
            ProgressBar bar = holder.pd;
            // Converts bytes to a percentage in long arithmetic before narrowing. For example,
            // current 512 of total 2048 gives 25.
            bar.setProgress((int) (100 * current / total));
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            // Calling super keeps the default behavior of putting the loaded bitmap into the view.
            super.onLoadCompleted(container, uri, bitmap, config, from);
            if (type == (2)) {
                ProgressBar bar = holder.pd;
                bar.setProgress(100);
                bar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the views of both sides of a row. Only one side is visible at a time, and the load
     * methods switch between them on each bind.
     */
    class ViewHolder {
        TextView tv_other_sendTime;//左侧发送时间
        TextView tv_from_sendTime;//右侧发送时间
        RelativeLayout to_relativeLayout;
        TextView to_message_tv;

        ImageView to_message_iv;
        Button re_send_btn;
        ImageView myHeader_iv;//自己头像

        LinearLayout ll_from_voice_right;//整个view选择是否显示
        LinearLayout ll_to_voice_left;

        LinearLayout ll_voice;
        ImageView voice_red;//语音未读小红点
        TextView voice_time;//语音时长

        LinearLayout ll2_voice;
        ImageView voice_red2;//语音未读小红点
        TextView voice_time2;//语音时长

        RelativeLayout from_relativeLayout;
        TextView from_message_tv;
        ProgressBar pd;
        ImageView from_message_iv;
        ImageView user_iv;
        TextView user_name;
        LinearLayout from_message_ll;
        LinearLayout to_message_ll;
        ImageView to_iv_voice;
        ImageView from_animation_voice;
        ImageView iv_voice;
        ImageView to_animation_voice;

        public ViewHolder() {
            super();
        }

    }

    /**
     * Listener callbacks are left empty, because playback here is driven through MediaManager
     * completion listeners instead.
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

    public void refreshData() {
        notifyDataSetChanged();
    }

    /**
     * Sets voice_read on every entry whose id matches, so duplicate ids are all updated and an
     * unknown id changes nothing. The caller must redraw to show the change.
     */
    public void setMessageState(int _id, String state) {
        for (ClinicMessageEntity temp : totals) {
            int id = temp.get_id();
            if (_id == id) {
                temp.setVoice_read(state);
            }
        }
    }

    /**
     * Runs on a new thread each time it is started. While nextPlay is true it posts one message
     * with what 1 to mHandler and clears the flag, so each run normally posts once and the
     * playback itself happens on the handler's thread.
     */
    private final Runnable mVoiceRunnable = new Runnable() {
        @Override
        public void run() {
            while (nextPlay) {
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
     * Created with the looper of the thread that builds the adapter, so steps posted from
     * mVoiceRunnable run there and can touch views and call notifyDataSetChanged.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Advances the queue before reading it, so -1 reaches 0 on the first step.
                    // Once it passes the last index, later steps do nothing.
                    playIndex++;
                    if (playIndex >= 0 && playIndex < vList.size()) {
                        final ClinicMessageEntity groupMassege = vList.get(playIndex);
                        final int pos = vList.get(playIndex).getPos();
                        String fromPath = vList.get(playIndex).getVoice();
                        if ("".equals(fromPath)) {
                            fromPath = vList.get(playIndex).getPic();
                        }
                        final int _id = vList.get(playIndex).get_id();

                        //按顺序播放
                        try {
                            MediaManager.release();
                            // Completion chains to the next step only while later items remain.
                            // With three queued voices, finishing index 0 or 1 starts another
                            // step, while finishing index 2 fails 2 < 2 and clears nextPlay.
                            MediaManager.playSound(fromPath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    if (playIndex >= 0 && playIndex < vList.size() - 1) {
                                        new Thread(mVoiceRunnable).start();
                                        nextPlay = true;
                                    } else {
                                        nextPlay = false;
                                    }
                                    groupMassege.setPlay(false);
                                    notifyDataSetChanged();
                                }
                            });
                            // Flags the row at the saved position as playing and clears all
                            // others. The redraw below starts its animation.
                            for (int i = 0; i < totals.size(); i++) {
                                if (i == pos)
                                    totals.get(i).setPlay(true);
                                else
                                    totals.get(i).setPlay(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FDToastUtil.show(context, "播放失败！");

                            // A failed clip still advances the queue under the same rule, so one
                            // bad file does not stop the remaining voices.
                            if (playIndex >= 0 && playIndex < vList.size() - 1) {
                                new Thread(mVoiceRunnable).start();
                                nextPlay = true;
                            } else {
                                nextPlay = false;
                            }
                            groupMassege.setPlay(false);
                            notifyDataSetChanged();
                        }

                        // Marks the queued message read in the database and in memory whether or
                        // not playback started, so its red dot clears on the redraw.
                        try {
                            ClinicMessageEntity meEntity = db.findFirst(Selector.from(ClinicMessageEntity.class).where("_id", "=", _id));
                            meEntity.setVoice_read("1");
                            db.update(meEntity, "voice_read");
                            setMessageState(_id, "1");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
}

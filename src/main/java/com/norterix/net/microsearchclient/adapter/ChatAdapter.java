/*
 * Shows a chat conversation in which each ChatBean's who field picks the row layout ("1" gives
 * item_to_message, anything else item_from_message) and its type picks text, image or voice
 * content. getView reuses a recycled row only when the who value stored on it matches the item;
 * otherwise loadItemLayout inflates a fresh row and tags it with a ViewHolder and the who value.
 * setItemData then rebinds the click listeners to the current index and fills the row through
 * loadToMessage or loadFromMessage. Voice taps go to VoiceUtil, which calls back playStart,
 * playCompletion or playFail. Those callbacks use the tapped icon's tag (1 incoming, 2 outgoing)
 * to switch between the animated and idle icons, keeping the running animation in ad.
 */
package com.norterix.net.microsearchclient.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.method.ArrowKeyMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.ChatBean;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.util.BitmapHelp;
import com.norterix.net.microsearchclient.util.CopyText;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.util.VoiceUtil;
import com.norterix.net.microsearchclient.view.DisplayImageActivity;

import java.util.ArrayList;

/**
 * Tells lint the class targets API 11, which covers the setTextIsSelectable call;
 * setTextSelectable still checks the SDK level at runtime before making that call.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChatAdapter extends BaseAdapter implements VoiceUtil.OnPlayListener {

    /**
     * Values of ChatBean.who; setItemData binds only "1" and "2", so a row with any other value is
     * inflated from the incoming layout but left unfilled.
     */
    public static final String TO_MESSAGE = "1";
    public static final String FROM_MESSAGE = "2";

    /**
     * Values of ChatBean.type; the loaders also treat "4" like an image and "5" as a voice
     * message.
     */
    public static final String TEXT_MESSAGE = "1";
    public static final String IMAGE_MESSAGE = "2";

    /**
     * Held by reference, not copied, and read by position on every call, so edits the caller makes
     * to this list change what the rows show.
     */
    ArrayList<ChatBean> totals;
    Context context;
    /**
     * Set through setOnResenndListen; a tap on re_send_btn calls resend(index) on it.
     */
    ResendClick resendClick;

    /**
     * Comes from BitmapHelp and is built with the application context. Message images use the
     * config below, while header avatars use the plain display call.
     */
    private final BitmapUtils bitmapUtils;
    /**
     * RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, so a 400x300 message image
     * decodes to about 240 KB instead of 480 KB, with no alpha channel.
     */
    private final BitmapDisplayConfig bitmapDisplayConfig; //xUtils

    /**
     * Every play call passes this adapter as the listener, so playback events come back through
     * the three callbacks near the end of the class.
     */
    private final VoiceUtil voiceUtil;

    // 当前播放语音的ID
    private String currentMsgID;

    /**
     * Set by setStr. Tapping the doctor avatar in an incoming row stamps this object with that
     * message's doc type and sends it as the "detail" extra.
     */
    private ReplyDetail mDetail;

    public ChatAdapter(ArrayList<ChatBean> totals, Context context) {
        this.totals = totals;
        this.context = context;
        bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
        bitmapDisplayConfig = new BitmapDisplayConfig();
        bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
        voiceUtil = VoiceUtil.getInstance(context);
    }

    @Override
    public int getCount() {
        return totals.size();
    }

    public void setStr(ReplyDetail hospital) {
        this.mDetail = hospital;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both layouts share one view type, so the list may hand back a row with the wrong layout.
        // Comparing the stored who tag catches that: an outgoing "1" row offered for an incoming
        // "2" item is dropped and a new row is inflated.
        if (convertView != null) {
            Object tagFirst = totals.get(position).who;
            Object tagSecond = convertView.getTag(R.id.action_settings);
            if (!tagFirst.equals(tagSecond)) {
                convertView = loadItemLayout(position);
            }
        } else {
            convertView = loadItemLayout(position);
        }

        // The default tag always holds the ViewHolder that loadItemLayout created along with this
        // row.
        setItemData((ViewHolder) convertView.getTag(), position);
        return convertView;

    }

    /**
     * Builds a row for the layout that the item's who value selects. ViewHolder fields the other
     * layout owns stay null, which is why setItemData null-checks the views before use. The
     * listeners attached here carry the index at inflation time.
     */
    public View loadItemLayout(int index) {
        ViewHolder viewHolder = new ViewHolder();
        View convertView = null;
        if (totals.get(index).who.equals(TO_MESSAGE)) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_to_message, null);

            viewHolder.to_message_tv = (TextView) convertView.findViewById(R.id.to_message_tv);
            setTextSelectable(viewHolder.to_message_tv);
            viewHolder.to_message_iv = (ImageView) convertView.findViewById(R.id.to_message_iv);
            viewHolder.to_message_iv.setOnClickListener(new clickListen(index, viewHolder));
            viewHolder.re_send_btn = (Button) convertView.findViewById(R.id.re_send_btn);
            viewHolder.myHeader_iv = (ImageView) convertView.findViewById(R.id.myHeaderImage_iv);
            viewHolder.re_send_btn.setOnClickListener(new clickListen(index, viewHolder));

            viewHolder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_to_voice);
            viewHolder.animation_voice = (ImageView) convertView.findViewById(R.id.animation_voice_to);
            viewHolder.iv_voice.setOnClickListener(new clickListen(index, viewHolder));

            viewHolder.pd = (ProgressBar) convertView.findViewById(R.id.pb);

            try {
                // Reads the user's own avatar from the shared preferences file "CalreTo" under
                // "member_head_thumbnail". A null or empty value falls back to the default
                // drawable. Any exception is printed and the row is still returned, without a
                // header image.
                String url_OR_filepath = FDSharedPreferencesUtil.get(context, "CalreTo", "member_head_thumbnail");
                ImageView myHeaderImage = viewHolder.myHeader_iv;

                if (url_OR_filepath != null && !"".equals(url_OR_filepath)) {
                    bitmapUtils.display(myHeaderImage, url_OR_filepath);
                } else {
                    myHeaderImage.setBackgroundResource(R.drawable.center_top_pic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_from_message, null);
            viewHolder.user_iv = (ImageView) convertView.findViewById(R.id.doctor_head_iv);
            // Captured for the avatar click, which reads this item's doc type when the doctor page
            // opens.
            final ChatBean chat = totals.get(index);
            viewHolder.user_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DoctorInformationActivity.class);
                    mDetail.setDocType(chat.getDoc_type());
                    intent.putExtra("detail", mDetail);
                    context.startActivity(intent);
                }
            });
            viewHolder.user_name = (TextView) convertView.findViewById(R.id.doctor_name_tv);
            viewHolder.from_message_tv = (TextView) convertView.findViewById(R.id.from_message_tv);
            viewHolder.from_message_iv = (ImageView) convertView.findViewById(R.id.from_message_iv);
            viewHolder.from_message_iv.setOnClickListener(new clickListen(index, viewHolder));

            viewHolder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_from_voice);
            viewHolder.animation_voice = (ImageView) convertView.findViewById(R.id.animation_voice_from);
            viewHolder.iv_voice.setOnClickListener(new clickListen(index, viewHolder));

            viewHolder.pd = (ProgressBar) convertView.findViewById(R.id.pd_img_loading);

        }
        // Two tags are kept: the ViewHolder as the default tag for binding, and the who value
        // under R.id.action_settings for the layout check in getView.
        convertView.setTag(viewHolder);
        convertView.setTag(R.id.action_settings, totals.get(index).who);
        return convertView;
    }

    /**
     * Runs on every getView. It replaces the click listeners so that a recycled row acts on its
     * new index rather than the one it was inflated for.
     */
    public void setItemData(ViewHolder viewHolder, int index) {
        ChatBean chatBean = totals.get(index);
        if (chatBean.who.equals(TO_MESSAGE)) {
            if (viewHolder.to_message_iv != null) {
                viewHolder.to_message_iv.setOnClickListener(new clickListen(index, viewHolder));
            }
            if (viewHolder.iv_voice != null) {
                viewHolder.iv_voice.setOnClickListener(new clickListen(index, viewHolder));
            }
            if (viewHolder.re_send_btn != null) {
                String state = chatBean.getState();
                // State "3" or "4" shows the resend button and every other state hides it. Both
                // branches set visibility because a recycled row keeps whatever the last item set.
                if ("4".equals(state) || "3".equals(state)) {
                    viewHolder.re_send_btn.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.re_send_btn.setVisibility(View.GONE);
                }
                viewHolder.re_send_btn.setOnClickListener(new clickListen(index, viewHolder));
            }
            // State "5" shows the progress bar for outgoing rows and every other state hides it.
            if ("5".equals(chatBean.getState())) {
                viewHolder.pd.setVisibility(View.VISIBLE);
            } else {
                viewHolder.pd.setVisibility(View.GONE);
            }
            loadToMessage(viewHolder, chatBean);
        } else {
            if (chatBean.who.equals(FROM_MESSAGE)) {
                if (viewHolder.from_message_iv != null) {
                    viewHolder.from_message_iv.setOnClickListener(new clickListen(index, viewHolder));
                }
                if (viewHolder.iv_voice != null) {
                    viewHolder.iv_voice.setOnClickListener(new clickListen(index, viewHolder));
                }
                loadFromMessage(viewHolder, chatBean);
            }
        }

    }

    /**
     * Each branch sets the visibility of all three content views so a recycled row shows no
     * leftovers from its last item. A type outside "1", "2", "4" and "5" changes nothing.
     */
    public void loadToMessage(final ViewHolder viewHolde, final ChatBean chatBean) {
        if (chatBean.type.equals(TEXT_MESSAGE)) {
            viewHolde.to_message_tv.setVisibility(View.VISIBLE);
            viewHolde.to_message_iv.setVisibility(View.GONE);
            viewHolde.iv_voice.setVisibility(View.GONE);
            viewHolde.to_message_tv.setText(chatBean.content);
            // A long press opens a CopyText popup for the message text above the bubble.
            viewHolde.to_message_tv.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    int locition[] = new int[2];
                    v.getLocationOnScreen(locition);
                    int x = locition[0];
                    int y = locition[1];

                    // Popup position: x = left - 10dp + (half the text width - 25dp), y = top -
                    // 60dp. At density 2, a view at (100, 500) that is 200px wide gives x = 100 -
                    // 20 + (100 - 50) = 130 and y = 500 - 120 = 380.
                    int hight = PixelUtil.dp2px(60, context);
                    int w = PixelUtil.dp2px(10, context);
                    int textw = viewHolde.to_message_tv.getWidth() / 2;
                    int popw = PixelUtil.dp2px(25, context);

                    CopyText copyText = new CopyText(context, chatBean.getContent());
                    // The cast requires the adapter's context to be a ChatWithDoctorActivity,
                    // since the popup is anchored to that window's decor view.
                    copyText.showAtLocation(((ChatWithDoctorActivity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, x
                            - w
                            + (textw - popw), y - hight);
                    // Returning false leaves the event unconsumed, so the view's own long-press
                    // handling, such as text selection, can still run.
                    return false;
                }
            });
        } else if (chatBean.type.equals(IMAGE_MESSAGE) || chatBean.type.equals("4")) {
            viewHolde.to_message_iv.setVisibility(View.VISIBLE);
            viewHolde.to_message_tv.setVisibility(View.GONE);
            viewHolde.iv_voice.setVisibility(View.GONE);

            // Outgoing images get no progress callback; their spinner is controlled only by the
            // state check in setItemData.
            bitmapUtils.display(viewHolde.to_message_iv, chatBean.getPic(), bitmapDisplayConfig);
        } else if (chatBean.type.equals("5")) {
            viewHolde.iv_voice.setVisibility(View.VISIBLE);
            viewHolde.to_message_tv.setVisibility(View.GONE);
            viewHolde.to_message_iv.setVisibility(View.GONE);
        }
    }

    /**
     * Same branch scheme as loadToMessage, but it also resets the voice animation and spinner. It
     * always refreshes the sender name and avatar, after the branch has run.
     */
    public void loadFromMessage(final ViewHolder viewHolde, final ChatBean chatBean) {
        if (chatBean.type.equals(TEXT_MESSAGE)) {
            viewHolde.from_message_tv.setVisibility(View.VISIBLE);
            viewHolde.from_message_iv.setVisibility(View.GONE);
            viewHolde.iv_voice.setVisibility(View.GONE);
            viewHolde.animation_voice.setVisibility(View.GONE);
            viewHolde.from_message_tv.setText(chatBean.content);
            viewHolde.from_message_tv.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    int locition[] = new int[2];
                    v.getLocationOnScreen(locition);
                    int x = locition[0];
                    int y = locition[1];

                    int hight = PixelUtil.dp2px(60, context);
                    int w = PixelUtil.dp2px(10, context);
                    int textw = viewHolde.from_message_tv.getWidth() / 2;
                    int popw = PixelUtil.dp2px(25, context);

                    CopyText copyText = new CopyText(context, chatBean.getContent());
                    copyText.showAtLocation(((ChatWithDoctorActivity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, x
                            - w
                            + (textw - popw), y - hight);
                    return false;
                }
            });
            viewHolde.pd.setVisibility(View.GONE);
        } else if (chatBean.type.equals(IMAGE_MESSAGE) || chatBean.type.equals("4")) {

            viewHolde.from_message_iv.setVisibility(View.VISIBLE);
            viewHolde.from_message_tv.setVisibility(View.GONE);
            viewHolde.iv_voice.setVisibility(View.GONE);
            viewHolde.animation_voice.setVisibility(View.GONE);
            // The spinner is shown before loading starts. CustomBitmapLoadCallBack then updates
            // its progress and hides it when loading completes; IMAGE_MESSAGE parses to 2, which
            // is the type the callback checks for.
            viewHolde.pd.setVisibility(View.VISIBLE);

            bitmapUtils.display(viewHolde.from_message_iv, chatBean.getPic(), bitmapDisplayConfig, new CustomBitmapLoadCallBack(viewHolde,
                    Integer.valueOf(IMAGE_MESSAGE)));
        } else if (chatBean.type.equals("5")) {
            viewHolde.iv_voice.setVisibility(View.VISIBLE);
            viewHolde.from_message_tv.setVisibility(View.GONE);
            viewHolde.from_message_iv.setVisibility(View.GONE);
            viewHolde.pd.setVisibility(View.GONE);
        }

        viewHolde.user_name.setText(chatBean.getName());
        // A null or empty user_head shows the default avatar, so a recycled row never keeps the
        // previous sender's picture.
        if (chatBean.user_head != null && !"".equals(chatBean.user_head)) {
            bitmapUtils.display(viewHolde.user_iv, chatBean.user_head);
        } else {
            viewHolde.user_iv.setImageResource(R.drawable.center_top_pic);
        }
    }

    public void setOnResenndListen(ResendClick r) {
        this.resendClick = r;
    }

    /**
     * Because it extends View.OnClickListener, implementations must also supply onClick, although
     * the adapter itself only calls resend.
     */
    public interface ResendClick extends View.OnClickListener {
        public void resend(int index);
    }

    /**
     * Holds the views of both layouts in one class; only the fields of the inflated layout are
     * filled.
     */
    class ViewHolder {
        TextView to_message_zero;
        TextView to_message_tv;
        ImageView to_message_iv;
        ProgressBar pd;
        Button re_send_btn;
        ImageView myHeader_iv;
        TextView from_message_tv;
        ImageView from_message_iv;
        ImageView iv_voice;
        ImageView animation_voice;
        ImageView user_iv;
        TextView user_name;
    }

    /**
     * One listener type serves all tappable views in a row. It branches on the view id and looks
     * up the item in totals by the stored index at tap time.
     */
    class clickListen implements View.OnClickListener {
        int index;
        ViewHolder viewHolder;

        public clickListen(int index, ViewHolder viewHolder) {
            this.index = index;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.from_message_iv:
                    Intent intent = new Intent(context, DisplayImageActivity.class);
                    intent.putExtra("uri", totals.get(index).getPic());
                    context.startActivity(intent);
                    break;

                case R.id.iv_from_voice:
                    String fromPath = totals.get(index).getVoice();
                    // currentMsgID is updated before playback starts, even if playback then fails.
                    currentMsgID = totals.get(index).getId();
                    try {
                        // The tag must be set before play, because startOrStop reads it when the
                        // playback callbacks fire: 1 selects the incoming drawables.
                        v.setTag(1);
                        voiceUtil.play(fromPath, ChatAdapter.this, (ImageView) v);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FDToastUtil.show(context, "播放失败！");
                    }
                    break;

                case R.id.re_send_btn:
                    resendClick.resend(index);
                    break;

                case R.id.to_message_iv:
                    Intent i = new Intent(context, DisplayImageActivity.class);
                    i.putExtra("uri", totals.get(index).getPic());
                    context.startActivity(i);
                    break;

                case R.id.iv_to_voice:
                    String toPath = totals.get(index).getVoice();
                    currentMsgID = totals.get(index).getId();
                    try {
                        // Tag 2 marks an outgoing voice icon; startOrStop treats any value other
                        // than 1 this way.
                        v.setTag(2);
                        voiceUtil.play(toPath, ChatAdapter.this, (ImageView) v);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FDToastUtil.show(context, "播放失败！");
                    }
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Holds only the most recently started animation, so stopping acts on that one regardless of
     * which icon the callback passes in.
     */
    private AnimationDrawable ad;

    /**
     * The tag is turned into a string and parsed, so the Integer 1 set in clickListen becomes "1"
     * and then 1. Playing loads an animation drawable and starts it; stopping restores the static
     * icon for that side.
     */
    private void startOrStop(Object obj, Boolean isPlay) {
        ImageView imageView = (ImageView) obj;
        String tag = imageView.getTag().toString();
        int type = Integer.valueOf(tag);
        if (isPlay) {
            if (type == 1) {
                imageView.setImageResource(R.drawable.animation_voice_from);
            } else {
                imageView.setImageResource(R.drawable.animation_voice_to);
            }
            ad = (AnimationDrawable) imageView.getDrawable();
            ad.start();
        } else {
            // The null check covers a stop callback that arrives before any animation has been
            // started.
            if (ad != null && ad.isRunning()) {
                ad.stop();
            }
            if (type == 1) {
                imageView.setImageResource(R.drawable.other_voice);
            } else {
                imageView.setImageResource(R.drawable.my_voice);
            }
        }
    }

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
     * Picks the selection method by platform level: TextView.setTextIsSelectable exists only from
     * API 11 (Honeycomb).
     */
    public static void setTextSelectable(TextView textView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setTextSelectableBase(textView);
        } else {
            setTextSelectableV11(textView);
        }
    }

    /**
     * Below API 11, this makes the text focusable and long-clickable with arrow-key movement. The
     * text is set again as SPANNABLE so that selection spans can be attached to it.
     */
    private static void setTextSelectableBase(TextView textView) {
        textView.setFocusableInTouchMode(true);
        textView.setFocusable(true);
        textView.setClickable(true);
        textView.setLongClickable(true);
        textView.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
    }

    private static void setTextSelectableV11(TextView textView) {
        textView.setTextIsSelectable(true);
    }

    /**
     * Drives the incoming-image spinner: it reports load progress on the holder's progress bar and
     * hides the bar when the image arrives.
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
            // Percent loaded, computed as a long before the cast so current * 100 cannot overflow
            // an int. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
            holder.pd.setProgress((int) (current * 100 / total));
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            // The superclass call is what actually puts the bitmap into the ImageView; the code
            // below only updates the spinner.
            super.onLoadCompleted(container, uri, bitmap, config, from);

            if (type == Integer.valueOf(IMAGE_MESSAGE)) {
                holder.pd.setProgress(100);

                holder.pd.setVisibility(View.GONE);
            }
        }
    }
}

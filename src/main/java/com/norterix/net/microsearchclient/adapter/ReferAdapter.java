/*
 * Adapts a list of ChatBean messages into chat rows, with one layout for outgoing messages (who
 * "1") and another for incoming ones (who "2"). getView reuses a recycled row only when it was
 * inflated for the same sender, and builds a new one through loadItemLayout otherwise. setItemData
 * then rebinds listeners and hands off to loadToMessage or loadFromMessage, which show text, image
 * or voice controls by message type. Voice taps go through VoiceUtil with the adapter as listener,
 * and its callbacks switch the tapped icon between animated and static drawables through
 * startOrStop. setOnResenndListen and setStr supply the resend handler and the doctor detail that
 * row clicks rely on.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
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
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.util.BitmapHelp;
import com.norterix.net.microsearchclient.util.VoiceUtil;
import com.norterix.net.microsearchclient.view.DisplayImageActivity;
import com.norterix.net.microsearchclient.view.RoundImageView;

import java.util.ArrayList;

public class ReferAdapter  extends BaseAdapter implements VoiceUtil.OnPlayListener{
    /**
     * FROM_MESSAGE and TO_MESSAGE are compared with ChatBean.who, while TEXT_MESSAGE and
     * IMAGE_MESSAGE are compared with ChatBean.type, so equal strings in the two pairs mean
     * different things; the voice type "3" is written as a literal where it is used.
     */
    public final static String FROM_MESSAGE  = "2";
    public final static String TO_MESSAGE    = "1";
    public final static String TEXT_MESSAGE  = "1";
    public final static String IMAGE_MESSAGE = "2";
    /**
     * Only the value "0" gives outgoing rows the bundled default avatar; any other value loads the
     * avatar stored in preferences.
     */
    String headFlag ;
    private final BitmapUtils bitmapUtils;
    /**
     * Used only for message images, which load as RGB_565; avatars are shown with the loader's
     * default config.
     */
    private final BitmapDisplayConfig bitmapDisplayConfig;
    /**
     * Holds the caller's list by reference, so later changes to that list show up on the next
     * getView.
     */
    ArrayList<ChatBean> totals ;
    Context context;
    ResendClick  resendClick;//重发器按钮
    private final VoiceUtil voiceUtil;
    /**
     * Holds the last animation started by startOrStop, so a stop callback stops this one whichever
     * icon it arrives for.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Set to the id of the message whose voice icon was tapped last.
     */
    private String currentMsgID;
    /**
     * Has to be called before a resend button can be tapped, because clickListen calls
     * resendClick.resend directly.
     */
    public void setOnResenndListen(ResendClick resendClick){
        this.resendClick = resendClick;
    }
    /**
     * The adapter calls only resend, passing the list position of the tapped row.
     */
    public interface ResendClick extends View.OnClickListener{
        public void resend(int index);
    }

    public ReferAdapter(ArrayList<ChatBean> chatLgs,Context context, String headFlag) {//构造器
        this.headFlag = headFlag;
        this.totals  = chatLgs;
        this.context = context;
        // The bitmap loader is obtained with the application context, so it is not tied to the
        // activity passed in.
        bitmapUtils  = BitmapHelp.getBitmapUtils(context.getApplicationContext());
        bitmapDisplayConfig  = new BitmapDisplayConfig();
        bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
        voiceUtil = VoiceUtil.getInstance(context);
    }

    @Override
    public int getCount() {
        return totals.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    /**
     *  此处包含优化
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row carries its sender value under the R.id.action_settings tag. For example, a
        // recycled row tagged "1" offered for a position whose who is "2" is thrown away and
        // reinflated, because the two layouts fill different ViewHolder fields.
        if(convertView != null){
           if(!totals.get(position).who.equals(convertView.getTag(R.id.action_settings))){
               convertView = loadItemLayout(position);
           }
        }else{
             convertView = loadItemLayout(position);
        }
        // The ViewHolder was stored as the default tag by loadItemLayout, either just now or when
        // the reused row was built.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        setItemData(viewHolder,position);
        return convertView;
    }
    /**
     * Sent as the "detail" extra when an incoming avatar is tapped, and its doc type is
     * overwritten on each tap, so setStr has to run before such a tap.
     */
    ReplyDetail mDetail ;
    public void setStr(ReplyDetail detail){
        this.mDetail = detail;
    }
    /**
     * Inflates without a parent and fills a fresh ViewHolder for the sender of the given position.
     * The click listeners made here carry that position, and setItemData replaces them on every
     * bind so reused rows point at their current position.
     */
    public View loadItemLayout(int position ){//引入布局 item的布局
        ViewHolder viewHolder = new ViewHolder();
        View convertView ;
        // Only "1" selects the outgoing layout; every other who value gets the incoming layout.
        if(totals.get(position).who.equals("1")){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_to_message,null);
            viewHolder.to_message_tv = (TextView)convertView.findViewById(R.id.to_message_tv);
            viewHolder.to_message_iv = (ImageView)convertView.findViewById(R.id.to_message_iv);
            viewHolder.to_message_iv.setOnClickListener(new clickListen(position,viewHolder));
            viewHolder.re_send_btn = (Button) convertView.findViewById(R.id.re_send_btn);
            viewHolder.myHeader_iv = (ImageView) convertView.findViewById(R.id.myHeaderImage_iv);
            viewHolder.re_send_btn.setOnClickListener(new clickListen(position,viewHolder));
            viewHolder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_to_voice);//播放语音的按钮
            viewHolder.animation_voice = (ImageView) convertView.findViewById(R.id.animation_voice_to);
            viewHolder.iv_voice.setOnClickListener(new clickListen(position,viewHolder));
            viewHolder.pd = (ProgressBar) convertView.findViewById(R.id.pb);
            // Avatar source is the member_head_thumbnail entry in the CalreTo preferences. Any
            // exception in this block is printed and the row keeps whatever image the layout
            // declared.
            try {
                //此处从SharedPreferences获取患者的头像地址
                String sp_name = "CalreTo";String key = "member_head_thumbnail";
                String url_OR_filepath = FDSharedPreferencesUtil.get(context, sp_name, key);
                ImageView myHeaderImage = viewHolder.myHeader_iv;
                if(headFlag.equals("0")){
                    myHeaderImage.setImageResource(R.drawable.center_top_pic);
                }else{
                    // The stored avatar path is displayed first, and an empty or null path then
                    // falls back to the default image.
                    bitmapUtils.display(myHeaderImage,url_OR_filepath);
                    if(url_OR_filepath == null||"".equals(url_OR_filepath)){
                        myHeaderImage.setImageResource(R.drawable.center_top_pic);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_from_message,null);
            viewHolder.user_iv = (ImageView)convertView.findViewById(R.id.doctor_head_iv);
            // The listener below reads mDetail at click time, so it sends whatever detail setStr
            // last supplied.
            final ChatBean chat  = totals.get(position);
            viewHolder.user_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DoctorInformationActivity.class);
                    mDetail.setDocType(chat.getDoc_type());
                    intent.putExtra("detail",mDetail);
                    context.startActivity(intent);
                }
            });
            viewHolder.user_name = (TextView) convertView.findViewById(R.id.doctor_name_tv);
            viewHolder.from_message_tv  = (TextView)convertView.findViewById(R.id.from_message_tv);
            viewHolder.from_message_iv  = (ImageView)convertView.findViewById(R.id.from_message_iv);
            viewHolder.from_message_iv.setOnClickListener(new clickListen(position,viewHolder));
            viewHolder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_from_voice);//播放音频的按钮
            viewHolder.animation_voice = (ImageView) convertView.findViewById(R.id.animation_voice_from);
            viewHolder.iv_voice.setOnClickListener(new clickListen(position,viewHolder));
            viewHolder.pd = (ProgressBar) convertView.findViewById(R.id.pd_img_loading);
         }
        // The default tag holds the ViewHolder, and the keyed tag holds the sender value that
        // getView checks before reuse.
        convertView.setTag(viewHolder);
        convertView.setTag(R.id.action_settings,totals.get(position).who);
            return convertView;
    }
    /**
     * Holds fields for both layouts. A row fills only those found in its own layout and leaves the
     * rest null, which is why setItemData checks them before use.
     */
    class ViewHolder{
        ImageView to_message_iv,from_message_iv;
        TextView to_message_tv,from_message_tv;
        TextView to_message_zero;
        ProgressBar pd;
        ImageView iv_voice,animation_voice;   //语音
        Button re_send_btn ;// 重新发送
        ImageView user_iv;  //from头像
        TextView user_name; // from名字
        ImageView myHeader_iv;//to头像;
    }

    /**
     * Rebinds every listener with the current position and sets the status widgets, then fills in
     * content. A who value that is neither "1" nor "2" gets nothing bound.
     */
    public void setItemData(ViewHolder viewHolder,int position){
        final ChatBean bean = totals.get(position);
        if(bean.who.equals(TO_MESSAGE)){//to消息的类型
            if(viewHolder.to_message_iv != null){
                viewHolder.to_message_iv.setOnClickListener(new clickListen(position,viewHolder));
            }
            if(viewHolder.iv_voice != null){
                viewHolder.iv_voice.setOnClickListener(new clickListen(position,viewHolder));
            }
            if(viewHolder.re_send_btn != null){
                String statu = bean.getState();
                // The resend button shows for state "3" or "4". For example, state "3" shows it,
                // while state "5" hides it and shows the progress bar on the next line instead.
                viewHolder.re_send_btn.setVisibility(("4".equals(statu)||"3".equals(statu))?View.VISIBLE:View.GONE);
                viewHolder.re_send_btn.setOnClickListener(new clickListen(position,viewHolder));
            }
            viewHolder.pd.setVisibility("5".equals(bean.getState()) ? View.VISIBLE : View.GONE);
            loadToMessage(viewHolder,bean);
        }else if(bean.who.equals(FROM_MESSAGE)){//from 消息类型
            if(viewHolder.from_message_iv != null){
                viewHolder.from_message_iv.setOnClickListener(new clickListen(position,viewHolder));
            }
            if(viewHolder.iv_voice != null){
                viewHolder.iv_voice.setOnClickListener(new clickListen(position,viewHolder));
            }
            loadFromMessage(viewHolder,bean);
        }
    }
    /**
     * Dispatches on the clicked view's id and reads the row from totals at click time using the
     * stored index.
     */
    class clickListen implements View.OnClickListener {
        int index ;
        ViewHolder viewHolder ;
        public clickListen(int index,ViewHolder viewHolder){
            this.index = index ;
            this.viewHolder = viewHolder;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.from_message_iv:
                    Intent intent = new Intent(context, DisplayImageActivity.class);
                    intent.putExtra("uri",totals.get(index).content);
                    context.startActivity(intent);
                    break;
                case R.id.to_message_iv:
                    Intent intent2 = new Intent(context, DisplayImageActivity.class);
                    intent2.putExtra("uri",totals.get(index).content);
                    context.startActivity(intent2);
                    break;
                case R.id.re_send_btn://重发
                    resendClick.resend(index);
                    break;
                case R.id.iv_to_voice://to音频(背景)
                    String toPath = totals.get(index).getVoice();
                    currentMsgID = totals.get(index).getId();
                    try {
                        // Tag 2 marks an outgoing icon. startOrStop reads it back to choose the
                        // "to" animation and the my_voice static image.
                        v.setTag(2);
                        voiceUtil.play(toPath, ReferAdapter.this, (ImageView) v);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FDToastUtil.show(context, "播放失败！");
                    }
                    break;
                case R.id.iv_from_voice://from音频(背景)
                    String fromPath = totals.get(index).getVoice();
                    currentMsgID = totals.get(index).getId();
                    try {

                        // Tag 1 marks an incoming icon, which selects the "from" animation and the
                        // other_voice static image.
                        v.setTag(1);
                        voiceUtil.play(fromPath, ReferAdapter.this, (ImageView) v);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FDToastUtil.show(context, "播放失败！");
                    }
                    break;
            }
        }
    };
    //来自TO的消息
    public void loadToMessage(ViewHolder viewHolder,ChatBean message){
        // Type "1" shows text, "2" shows the image, and "3" shows the voice icon. Any other type
        // leaves visibility as the row's previous bind set it.
        if(message.type.equals(TEXT_MESSAGE)){
            viewHolder.to_message_tv.setVisibility(View.VISIBLE);
            viewHolder.to_message_iv.setVisibility(View.GONE);
            viewHolder.iv_voice.setVisibility(View.GONE);
            viewHolder.to_message_tv.setText(message.content);
        }else if(message.type.equals(IMAGE_MESSAGE)||message.type.equals(IMAGE_MESSAGE)){
            viewHolder.to_message_iv.setVisibility(View.VISIBLE);
            viewHolder.to_message_tv.setVisibility(View.GONE);
            viewHolder.iv_voice.setVisibility(View.GONE);
            // No progress callback is passed here; for outgoing rows the progress bar follows the
            // message state set in setItemData.
            bitmapUtils.display(viewHolder.to_message_iv,message.content,bitmapDisplayConfig);
        }else if (message.type.equals("3")){
            viewHolder.iv_voice.setVisibility(View.VISIBLE);
            viewHolder.to_message_tv.setVisibility(View.GONE);
            viewHolder.to_message_iv.setVisibility(View.GONE);
        }
    }
    //来自from的消息
    public void loadFromMessage(ViewHolder viewHolder,ChatBean chat){
        if(chat.type.equals(TEXT_MESSAGE)){
            viewHolder.from_message_tv.setVisibility(View.VISIBLE);
            viewHolder.from_message_iv.setVisibility(View.GONE);
            viewHolder.iv_voice.setVisibility(View.GONE);
            viewHolder.animation_voice.setVisibility(View.GONE);
            viewHolder.from_message_tv.setText(chat.content);
            viewHolder.pd.setVisibility(View.GONE);
        }else if(chat.type.equals(IMAGE_MESSAGE)||chat.type.equals(IMAGE_MESSAGE)){
            viewHolder.from_message_iv.setVisibility(View.VISIBLE);
            viewHolder.from_message_tv.setVisibility(View.GONE);
            viewHolder.iv_voice.setVisibility(View.GONE);
            viewHolder.animation_voice.setVisibility(View.GONE);
            // The progress bar is shown before loading starts, and CustomBitmapLoadCallBack hides
            // it once the image arrives.
            viewHolder.pd.setVisibility(View.VISIBLE);
            bitmapUtils.display(viewHolder.from_message_iv,chat.content,bitmapDisplayConfig,new CustomBitmapLoadCallBack(viewHolder,Integer.valueOf(IMAGE_MESSAGE)));
        }else if (chat.type.equals("3")){
            viewHolder.iv_voice.setVisibility(View.VISIBLE);
            viewHolder.from_message_tv.setVisibility(View.GONE);
            viewHolder.from_message_iv.setVisibility(View.GONE);
            viewHolder.pd.setVisibility(View.GONE);
        }
        // The sender name and avatar are set on every bind, whatever the message type. The radius
        // call requires the doctor_head_iv view to be a RoundImageView.
        viewHolder.user_name.setText(chat.getName());
        bitmapUtils.display(viewHolder.user_iv,chat.user_head);
        RoundImageView head = (RoundImageView)viewHolder.user_iv;
        head.setRectAdius(50f);
    }

    /**
     * Parses the icon's tag set in clickListen, where 1 means incoming and anything else outgoing.
     * When flag is true it loads and starts the animation list, keeping it in animationDrawable.
     * When false it stops that animation if it is running and restores the static voice image.
     */
    private void startOrStop(Object o,Boolean flag) {
        ImageView imageView = (ImageView) o;
        int tag = Integer.valueOf(imageView.getTag().toString());
            if(flag){
                if(tag == 1){
                    imageView.setImageResource(R.drawable.animation_voice_from);
                }else{
                    imageView.setImageResource(R.drawable.animation_voice_to);
                }
                animationDrawable = (AnimationDrawable) imageView.getDrawable();
                animationDrawable.start();
            }else{
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                if(tag == 1){
                    imageView.setImageResource(R.drawable.other_voice);
                }else{
                    imageView.setImageResource(R.drawable.my_voice);
                }
            }
    }

    @Override
    public void playStart(Object o) {
        startOrStop(o,true);
    }

    @Override
    public void playCompletion(Object o) {
        startOrStop(o,false);
    }

    @Override
    public void playFail(Object o) {
        startOrStop(o,false);
    }

    /**
     * Reports load progress to the row's progress bar as a whole percentage. For example, 512 of
     * 2048 bytes gives 25.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
        private final ViewHolder holder;
        private final int type ;
        public CustomBitmapLoadCallBack(ViewHolder holder,int type) {
            this.holder = holder;
            this.type = type;
        }
        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
            this.holder.pd.setProgress((int) (current * 100 / total));
        }
        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            // The super call lets the default callback place the loaded bitmap into the view.
            super.onLoadCompleted(container, uri, bitmap, config, from);
            // Only a callback created with type 2 (image) completes the bar and hides it.
            if(type==Integer.valueOf(IMAGE_MESSAGE)){
                this.holder.pd.setProgress(100);
                this.holder.pd.setVisibility(View.GONE);
            }
        }
    }
}

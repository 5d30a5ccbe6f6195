/*
 * Binds product comment rows, each held as a HashMap, into an item layout. Each row shows the
 * nickname, the time, a star rating, the text, the approve count and an optional image grid.
 * Tapping an image opens ImagePagerActivity at that image. Tapping the praise label checks a
 * shared-preferences login flag. Logged-out users go to LoginActivity. Logged-in users start a
 * two-step request: Approvehandler receives the "is approved" query and, on success, calls
 * setApprove, whose reply goes to Priasehandler. Priasehandler updates the row's stored count and
 * redraws the list. The view fields and the map field are overwritten on each bind or request, so
 * they always describe the row touched last.
 */
package com.norterix.net.calreto.vsunshop;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.friends.img.ImagePagerActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.calreto.tools.DateUtil;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评价列表
 */
public class CommentAdapter extends BaseListAdapter<HashMap<String, Object>> {
    /**
     * These fields hold the subviews of the row currently being bound. They are reassigned by
     * initView on every bindView and are only meaningful during that call.
     */
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_review_content;
    private RatingBar rtb_review_rating;
    private GridView gv_review_img;
    /**
     * Shared by setData, judgeApprove, setApprove and Priasehandler. Each one reassigns it to its
     * own row before reading it.
     */
    private HashMap<String, Object> map;
    private String nickname;
    private String comment_time;
    private String comment_level;
    private String comment_content;
    private float starNum;
    // 所有的图片
    public List<Map<String, Object>> hashMaps = new ArrayList<Map<String, Object>>();
    private String comment_pic;
    private String cir_id;
    private TextView tv_praise;

    public CommentAdapter(Context context, List<HashMap<String, Object>> list) {
        super(context, list);
    }

    @Override
    public View bindView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.project_review_item1, parent, false);
        }
        // initView must run before setData, because setData writes into the fields that initView
        // fills.
        initView(convertView);
        setData(position);
        // This local map hides the field of the same name. It is the row for this position, used
        // only to feed the image grid.
        Map<String, Object> map = list.get(position);
        /** 传入评论图片显示数据  */
        setImgesToGridView(gv_review_img, mContext, map);
        return convertView;
    }

    private void initView(View convertView) {
        tv_name = ViewHolder.get(convertView, R.id.tv_name);
        tv_time = ViewHolder.get(convertView, R.id.tv_time);
        tv_review_content = ViewHolder.get(convertView, R.id.tv_review_content);
        rtb_review_rating = ViewHolder.get(convertView, R.id.rtb_review_rating);
        gv_review_img = ViewHolder.get(convertView, R.id.gv_review_img);
        tv_praise = ViewHolder.get(convertView, R.id.tv_praise);
    }

    private void setData(final int position) {
        map = list.get(position);
        nickname = DataUtils.getString(list.get(position), "nickname").toString().trim();
        comment_time = DataUtils.getString(list.get(position), "comment_time").toString().trim();
        comment_level = DataUtils.getString(list.get(position), "comment_level").toString().trim();
        // A missing, empty or literal "null" level becomes "0". This keeps Float.parseFloat below
        // from failing; for example "null" gives a 0-star rating.
        if (comment_level == null || "".equals(comment_level) || "null".equals(comment_level)) {
            comment_level = "0";
        }
        comment_content = DataUtils.getString(list.get(position), "comment_content").toString().trim();
        tv_name.setText(nickname);
        String commenTime = "";
        try {
            // comment_time is read as seconds and multiplied by 1000 before formatting, so
            // "1500000000" becomes 1500000000000 ms. A non-numeric value is only logged, and the
            // time label is set to "".
            long time = Long.parseLong(comment_time);
            commenTime = DateUtil.getMillon(1000 * time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        /** 设置点赞数量  */
        String count_approve = DataUtils.getString(map, "count_approve").toString().trim();
        // The label is rebuilt from the stored count on each bind. After Priasehandler raises
        // count_approve in the map and calls notifyDataSetChanged, the redraw shows the new
        // number.
        tv_praise.setText("赞评论（" + count_approve + "）");
        tv_time.setText(commenTime);
        tv_review_content.setText(comment_content);
        starNum = Float.parseFloat(comment_level);
        rtb_review_rating.setRating(starNum);
        // The listener is replaced on each bind. A recycled row view therefore acts on the
        // position it currently shows, not the one it was created for.
        tv_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 判断是否已经登录  */
                if (checkLogin()) {
                    judgeApprove(position, v);
                } else {
                    /** 未登录则跳转到登录页面  */
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * 设置商品评论图片显示
     *
     * @param imgesGridView
     * @param context
     * @param map
     */
    public void setImgesToGridView(GridView imgesGridView, final Context context, Map<String, Object> map) {
        try {
            // The cast is unchecked. A list_pic of another type throws here, and the catch at the
            // end only logs it. In that case the grid keeps the visibility and adapter from the
            // view's previous binding.
            final List<HashMap<String, Object>> imges = (List<HashMap<String, Object>>) map.get("list_pic");
            if (imges != null && imges.size() > 0) {
                imgesGridView.setVisibility(View.VISIBLE);
            } else {
                // No images means the grid is hidden and nothing else is set.
                imgesGridView.setVisibility(View.GONE);
                return;
            }
            // The URLs are copied into an array in grid order, so a clicked grid position is also
            // the start index for the image viewer.
            final String[] arr = new String[imges.size()];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = DataUtils.getString(imges.get(i), "comment_pic").toString().trim();
            }
            imgesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    imageBrower(position, arr);
                }
            });
            imgesGridView.setAdapter(new BaseAdapter() {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    HolderView holder;
                    // A holder on the view's tag avoids repeating findViewById when grid cells are
                    // recycled.
                    if (convertView == null) {
                        holder = new HolderView();
                        convertView = LayoutInflater.from(context).inflate(R.layout.product_item_publish_img_iv1, parent, false);
                        holder.imageView = (ImageView) convertView.findViewById(R.id.item_publish_img_iv);
                        convertView.setTag(holder);
                    } else {
                        holder = (HolderView) convertView.getTag();
                    }
                    Map<String, Object> map = imges.get(position);
                    String picString = DataUtils.getString(map, "comment_pic").toString().trim();
                    // A blank URL skips the display call, and the cell is returned as it is.
                    if (null == picString || "".equals(picString)) {
                        return convertView;
                    }
                    ImageLoader.getInstance().displayImage(picString, holder.imageView);
                    return convertView;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public HashMap<String, Object> getItem(int position) {
                    return imges.get(position);
                }

                @Override
                public int getCount() {
                    return imges.size();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开图片查看器
     *
     * @param position
     * @param urls
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        // The viewer receives every image URL of the comment plus the index of the tapped one.
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    private static class HolderView {
        public ImageView imageView;
    }

    /**
     * 判断是否已经登录
     *
     * @return
     */
    private boolean checkLogin() {
        // Only the exact string "yes" stored under key "login" in the "CalreTo" preferences counts
        // as logged in. Any other value sends the user to LoginActivity.
        return "yes".equals(FDSharedPreferencesUtil.get(mContext, "CalreTo", "login"));
    }

    /**
     * 判断是否已点赞
     */
    private void judgeApprove(int pos, View v) {
        map = list.get(pos);
        String cir_id = DataUtils.getString(map, "cir_id").toString().trim();
        // Keys and values are matched by index, so both arrays must keep the same order and
        // length. The same five pairs are sent by setApprove.
        String[] keys = new String[]{"client_key", "device_id", "token", "user_id", "cir_id",};
        String[] velues = new String[]{"CLIENT_KEY_PLACEHOLDER",
                BaseApplication.device_id,
                BaseApplication.tokens,
                BaseApplication.member_id,
                cir_id,};
        // The reply is delivered to an Approvehandler bound to this position and the tapped label.
        // That handler decides whether setApprove runs.
        NetManagement.getNetManagement(mContext).getJson(new Approvehandler(pos, v),
                keys, velues, Interfaces.mall_comment_is_approve, null);
    }

    /**
     * 评价点赞
     * client_key device_id token user_id	用户ID	 cir_id 评价ID
     */
    private void setApprove(int pos, View v) {
        // Called only from Approvehandler, after the "is approved" query returned state "10001".
        map = list.get(pos);
        String cir_id = DataUtils.getString(map, "cir_id").toString().trim();
        String[] keys = new String[]{"client_key", "device_id", "token", "user_id", "cir_id",};
        String[] velues = new String[]{"CLIENT_KEY_PLACEHOLDER",
                BaseApplication.device_id,
                BaseApplication.tokens,
                BaseApplication.member_id,
                cir_id,};
        NetManagement.getNetManagement(mContext).getJson(new Priasehandler(pos, v),
                keys, velues, Interfaces.mall_approve_comment, null);
    }

    /**
     * 赞评论
     * client_key
     * device_id
     * token
     * user_id
     * cir_id	评论ID
     * 返回 state 10001 为成功，approve_count 为点赞数
     */
    class Priasehandler extends Handler {
        int pos;
        TextView v;

        public Priasehandler(int pos, View v) {
            this.pos = pos;
            // The click listener is set only on tv_praise, a TextView, so this cast holds for
            // every view passed in from the shown code.
            this.v = (TextView) v;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                    if (DataUtils.getString(hashMap, "state").equals("10001")) {
                        map = list.get(pos);
                        String count = DataUtils.getString(map, "count_approve").toString().trim();
                        // The stored count is increased locally, for example "4" becomes 5 and is
                        // stored as "5". The server's approve_count is written to the label first.
                        // notifyDataSetChanged then rebinds visible rows, and setData rewrites the
                        // label from the stored count.
                        int count_approve = Integer.parseInt(count) + 1;
                        String num = hashMap.get("approve_count").toString();
                        v.setTag("赞评论");
                        v.setText("赞评论(" + num + ")");
                        map.put("count_approve", count_approve + "");
                        notifyDataSetChanged();
                    }

                    break;
                // 2003 is handled as a failed request and only shows a retry message. The stored
                // count is left unchanged.
                case 2003:
                    Tools.showInfo(mContext, "关注失败，请重试！");
                    break;
            }
        }
    }

    class Approvehandler extends Handler {
        int pos;
        TextView v;

        public Approvehandler(int pos, View v) {
            this.pos = pos;
            this.v = (TextView) v;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                    String state = DataUtils.getString(hashMap, "state");
                    // "10001" from the query leads to the actual approve request. "-10003" only
                    // shows the "already approved" toast. Any other state is ignored silently.
                    if (state.equals("10001")) {
                        setApprove(pos, v);
                    } else if ("-10003".equals(state)) {
                        FDToastUtil.show(mContext, "您已点赞");
                    }

                    break;
                case 2003:
                    Tools.showInfo(mContext, "关注失败，请重试！");
                    break;
            }
        }
    }

}

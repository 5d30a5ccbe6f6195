/*
 * Binds search results, each held in a HashMap, to question rows that show a follower count, time,
 * question text and an author block. Rows are reused through a HoldlerView stored as the view tag.
 * A missing count, time or question entry shows the key's own name as its text. The author block
 * depends on is_admin, thmb, doctor_name and position, and it sets or resets every view it touches
 * so reused rows don't keep stale values.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索提问适配器
 */
public class SearchQuestionAdapter extends BaseAdapter {
    /**
     * Kept by reference, and getItem returns the map itself rather than a copy.
     */
    private final ArrayList<HashMap<String, Object>> list;
    FDImageLoader mFdImageLoader;
    private final Context context;
    String ishot;
    public SearchQuestionAdapter(Context context, ArrayList<HashMap<String, Object>> list, String ishot) {
        this.context = context;
        this.list = list;
        this.ishot=ishot;

        // These settings are applied to the loader obtained from FDImageLoader.getInstance each
        // time an adapter is constructed.
        mFdImageLoader = FDImageLoader.getInstance(context);
        mFdImageLoader.setBitmapShow(true);//设置要不要有渐显效果，默认为有，false是没有，true是有
        mFdImageLoader.setImageUpperLimitPix(1000);//内存大小限制
        mFdImageLoader.setImageSubDirInSDCard("msd");//图片在SDCard中的地址
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, Object> map = list.get(position);
        HoldlerView mHoldlerView;
        if (convertView == null) {
            mHoldlerView = new HoldlerView();
            // Inflates without a parent, looks up each view once and stores the holder as the
            // row's tag for later reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.search_item, null);

            mHoldlerView.hot_iv = (ImageView) convertView.findViewById(R.id.hot_iv);
            mHoldlerView.hot_head_iv = (ImageView) convertView.findViewById(R.id.hot_head_iv);
            mHoldlerView.doc_mame_tv = (TextView) convertView.findViewById(R.id.doc_mame_tv);
            mHoldlerView.doc_position_tv = (TextView) convertView.findViewById(R.id.doc_position_tv);
            mHoldlerView.guanzhu_tv = (TextView) convertView.findViewById(R.id.guanzhu_tv);
            mHoldlerView.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            mHoldlerView.question_tv = (TextView) convertView.findViewById(R.id.question_tv);

            convertView.setTag(mHoldlerView);
        } else {
            mHoldlerView = (HoldlerView) convertView.getTag();
        }
        // For example, a map without "add_time" shows the text "add_time"; the question is looked
        // up under the key "quesiton" exactly as spelled.
        if(map.get("total_num")!=null){
            mHoldlerView.guanzhu_tv.setText(map.get("total_num").toString().trim());
        }else{
            mHoldlerView.guanzhu_tv.setText("total_num");
        }
        if(map.get("add_time")!=null){
            mHoldlerView.time_tv.setText(map.get("add_time").toString().trim());
        }else{
            mHoldlerView.time_tv.setText("add_time");
        }
        if(map.get("quesiton")!=null){
            mHoldlerView.question_tv.setText(map.get("quesiton").toString().trim());
        }else{
            mHoldlerView.question_tv.setText("quesiton");
        }
        // When is_admin is absent, the head, name and position fields are reset to empty.
        if(map.get("is_admin")!=null){//是否为微寻管理员
            // is_admin is compared after trimming, so " 1" also counts as admin; any other value,
            // such as "0", goes to the doctor branch.
            if("1".equals(map.get("is_admin").toString().trim())){
                mHoldlerView.hot_head_iv.setImageResource(R.drawable.empty_photo);
                mHoldlerView.doc_position_tv.setText("");
                // Admin rows show a fixed name in orange, and other rows reset the color to grey.
                // The reset happens when thmb is absent, or when both thmb and doctor_name are present.
                mHoldlerView.doc_mame_tv.setText("微寻宝典");
                mHoldlerView.doc_mame_tv.setTextColor(Color.parseColor("#ff4c07"));
            }else{
                // Without thmb, the head shows the empty photo and the name is left blank.
                if(map.get("thmb")!=null){//头像
                    // The head image loads through the shared loader and is then rounded with a
                    // radius of 50, which requires hot_head_iv to be a RoundImageView.
                    mFdImageLoader.displayImage(map.get("thmb").toString().trim(), mHoldlerView.hot_head_iv);
                    RoundImageView head = (RoundImageView) mHoldlerView.hot_head_iv;
                    head.setRectAdius(50);
                    if(map.get("doctor_name")!=null){//名字
                        mHoldlerView.doc_mame_tv.setText(map.get("doctor_name").toString().trim());
                        mHoldlerView.doc_mame_tv.setTextColor(Color.parseColor("#868686"));
                    }
                }else{
                    mHoldlerView.hot_head_iv.setImageResource(R.drawable.empty_photo);
                    mHoldlerView.doc_mame_tv.setText("");
                    mHoldlerView.doc_mame_tv.setTextColor(Color.parseColor("#868686"));
                }
                // The position text depends only on its own key, not on whether thmb is present.
                if(map.get("position")!=null){//职称
                    mHoldlerView.doc_position_tv.setText(map.get("position").toString().trim());
                }else{
                    mHoldlerView.doc_position_tv.setText("");
                }
            }
        }else{
            mHoldlerView.hot_head_iv.setImageResource(R.drawable.empty_photo);
            mHoldlerView.doc_mame_tv.setText("");
            mHoldlerView.doc_mame_tv.setTextColor(Color.parseColor("#868686"));
            mHoldlerView.doc_position_tv.setText("");
        }
        return convertView;
    }

    /**
     * Holds the row's views so getView looks them up only once per inflated row.
     */
    public class HoldlerView {
        ImageView hot_iv;
        TextView is_auth_tv;
        ImageView hot_head_iv;
        TextView doc_mame_tv;
        TextView doc_position_tv;
        TextView guanzhu_tv;
        TextView time_tv;
        TextView question_tv;



    }
}

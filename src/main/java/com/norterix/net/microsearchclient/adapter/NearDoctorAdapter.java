/*
 * Lists nearby doctors in rows of the activity_finddoctor_listview layout, each with a square
 * avatar sized from the width w passed to the constructor, the doctor's position and name, and a
 * badge shown only for authenticated doctors. Avatars load through an FDImageLoader that the
 * constructor fetches and configures. Row views are cached in a HoldView kept in each row's tag,
 * so the holdView field only holds the holder of the row bound last.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NearDoctorAdapter extends BaseAdapter {
    ArrayList<HashMap<String, Object>> hashMaps;
    LayoutInflater layoutInflater;
    HoldView holdView;
    FDImageLoader fdImageLoader;
    private String doc_head_thumbnail;
    Intent intent;
    Context context;
    /**
     * Width that getView uses to size each avatar; it must be above 240 for the computed side to
     * be positive.
     */
    int w;
    
    public NearDoctorAdapter(Context c,
            ArrayList<HashMap<String, Object>> hashMaps,int w) {
        this.context=c;
        this.hashMaps = hashMaps;
        this.w = w;
        layoutInflater = LayoutInflater.from(c); 
        // The loader is configured once, with its storage subdirectory and a 1000 pixel upper
        // limit, before any row asks it for an image.
        fdImageLoader = FDImageLoader.getInstance(context);
        fdImageLoader.setImageSubDirInSDCard("CalreTo");
        fdImageLoader.setImageUpperLimitPix(1000);
    }

    @Override
    public int getCount() {
        return hashMaps.size();
    }

    @Override
    public Object getItem(int position) {
        return hashMaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        // With no row to recycle, the layout is inflated against parent without attaching, and its
        // children are looked up once and stored in the tag.
        if (convertview == null) {
            holdView = new HoldView();
            convertview = layoutInflater.inflate(
                    R.layout.activity_finddoctor_listview, parent, false);
            holdView.isauth = (TextView) convertview.findViewById(R.id.vsun_v);
            holdView.finddoctor_post = (TextView) convertview
                    .findViewById(R.id.finddoctor_post);
            holdView.finddoctor_name = (TextView) convertview
                    .findViewById(R.id.finddoctor_name);
            holdView.fd_top_img = (ImageView) convertview
                    .findViewById(R.id.fd_top_img);
            convertview.setTag(holdView);
        } else {
            holdView = (HoldView) convertview.getTag();
        }
        doc_head_thumbnail = DataUtils.getString(hashMaps.get(position),
                "doc_head_thumbnail").toString().trim();

        // The cast holds only while fd_top_img sits directly inside a RelativeLayout in the row
        // layout.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holdView.fd_top_img
                .getLayoutParams();

        // The square's side is (w - 240) / 3 in integer division: w = 720 gives 160, and w = 1000
        // gives 253, with the remainder dropped.
        rl.width = (w - 240) / 3;
        rl.height = (w - 240) / 3;
        holdView.fd_top_img.setLayoutParams(rl);
        // FIT_XY stretches the avatar to the square, whatever its aspect ratio.
        holdView.fd_top_img.setScaleType(ImageView.ScaleType.FIT_XY);
        // A missing thumbnail shows the default picture, which also replaces an image left on a
        // recycled row.
        if(doc_head_thumbnail==null||"".equals(doc_head_thumbnail)){
            holdView.fd_top_img.setImageResource(R.drawable.center_top_pic);
        }else{
            fdImageLoader.displayImage(doc_head_thumbnail, holdView.fd_top_img);
        }
        // Only the String "1" shows the badge; a numeric 1 or any other value hides it, and a
        // missing key throws.
        if (hashMaps.get(position).get("is_authen").equals("1")) {
            holdView.isauth.setVisibility(View.VISIBLE);
        } else {
            holdView.isauth.setVisibility(View.GONE);
        }
        // Position and name are trimmed of surrounding whitespace before display.
        holdView.finddoctor_post.setText(DataUtils
                .getString(hashMaps.get(position), "position").toString()
                .trim());
        holdView.finddoctor_name.setText(DataUtils
                .getString(hashMaps.get(position), "doc_name").toString()
                .trim());
        return convertview;
    }

    static class HoldView {
        TextView isauth;
        TextView finddoctor_post;
        TextView finddoctor_name;
        ImageView fd_top_img;
    }

}

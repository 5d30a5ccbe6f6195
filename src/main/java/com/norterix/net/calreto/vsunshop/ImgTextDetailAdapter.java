/*
 * Lists images from each row's "pic" value and opens ImagePagerActivity when one is tapped.
 * getView binds rows through a view holder and loads each image with xUtils BitmapUtils. A tap
 * gathers the URLs of all rows so the pager can move through the whole set, starting at the tapped
 * image.
 */
package com.norterix.net.calreto.vsunshop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.friends.img.ImagePagerActivity;
import com.norterix.net.microsearchclient.util.BitmapHelp;

import java.util.ArrayList;
import java.util.HashMap;

public class ImgTextDetailAdapter extends BaseAdapter {

    Context cnt;
    ArrayList<HashMap<String, Object>> data;
    LayoutInflater inflater;
    BitmapUtils bitmapUtils;
    BitmapDisplayConfig bitmapDisplayConfig;

    private final FDImageLoader mFdImageLoader;

    public ImgTextDetailAdapter(ArrayList<HashMap<String, Object>> list,
                                Context context,int imgWidth,int imgHeight) {

        cnt = context;
        data = list;
        inflater = LayoutInflater.from(context);
        bitmapUtils = BitmapHelp.getBitmapUtils(cnt
                .getApplicationContext());
        // RGB_565 stores each pixel in 2 bytes with no alpha channel, which halves bitmap memory
        // compared with ARGB_8888.
        bitmapDisplayConfig = new BitmapDisplayConfig();
        bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);

        mFdImageLoader = FDImageLoader.getInstance(context);
        mFdImageLoader.setBitmapShow(true);
        mFdImageLoader.setImageSubDirInSDCard("msd");
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id names a row only as long as the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHoder holder;
        // A new row view is inflated only when there is none to recycle; otherwise the holder
        // stored in its tag gives the ImageView without another lookup.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.activity_imgtextdetail_item, null);
            holder = new ViewHoder();
            holder.iv = (ImageView) convertView
                    .findViewById(R.id.img_iv);
            convertView.setTag(holder);

        } else {
            holder = (ViewHoder) convertView.getTag();

        }
        String pic = DataUtils.getString(data.get(position), "pic");
        bitmapUtils.display(holder.iv, pic,
                bitmapDisplayConfig);
        // FIT_XY stretches the bitmap to fill both dimensions of the view, without keeping its
        // aspect ratio.
        holder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // A new listener is set on every bind, so a recycled view always opens the pager at its
        // current position and never at an older one.
        holder.iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL array is built when the tap happens from the current data. With three
                // rows and a tap on the second, the pager gets three URLs and index 1.
                int size = data.size();
                String[] urls =new String[size];
                for(int i=0;i <data.size();i++){
                    // The pager gets trimmed URLs, while the display call above uses the raw "pic"
                    // value.
                    urls[i] = DataUtils.getString(
                            data.get(i), "pic").toString()
                            .trim();
                }
                imageBrower(position,urls);

            }
        });

        return convertView;
    }

    static class ViewHoder {
        ImageView iv;
    }

    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(cnt, ImagePagerActivity.class);

        // The URL array and the start index travel as the extras "image_urls" and "image_index".
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        cnt.startActivity(intent);
    }

}

/*
 * Binds a list of picture rows, each a map whose "pic" entry is an image address, to image views
 * sized from a width given by the caller. The constructor configures the shared FDImageLoader
 * singleton, while getView loads each row's picture through the shared ImageLoader instance and
 * scales it to fill a box two thirds as tall as its inner width. Tapping any picture collects the
 * "pic" value of every row in the list and opens ImagePagerActivity at the tapped row's index, so
 * the viewer can page through all of them.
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

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.friends.img.ImagePagerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PicAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Row data is held by reference, so later changes to this list show up after the adapter is
     * told to refresh.
     */
    private final ArrayList<HashMap<String, Object>> list;

    FDImageLoader mFdImageLoader;
    int _height;
    int _width;

    /**
     * Stores the target width and height, then sets options on the FDImageLoader singleton: bitmap
     * display on, a 1000-pixel width limit, and the "msd" subdirectory.
     */
    public PicAdapter(Context context,
                      ArrayList<HashMap<String, Object>> list, int w, int h) {
        this.context = context;
        this.list = list;
        this._height = h;
        this._width = w;

        mFdImageLoader = FDImageLoader.getInstance(context); // 初始化并获得单例对象
        mFdImageLoader.setBitmapShow(true);
        mFdImageLoader.setImageUpperLimitPix(1000); // 设置最大图片宽度像素
        mFdImageLoader.setImageSubDirInSDCard("msd");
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
        return position;
    }

    String data;

    /**
     * Reuses the row view and its holder when the list hands one back, otherwise inflates
     * pic_list_item and stores the holder as its tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HashMap<String, Object> map = list.get(position);
        HoldlerView mHoldlerView = null;
        if (convertView == null) {
            mHoldlerView = new HoldlerView();
            convertView = LayoutInflater.from(context).inflate(R.layout.pic_list_item, null);

            mHoldlerView.pic_iv = (ImageView) convertView.findViewById(R.id.pic_img);
            convertView.setTag(mHoldlerView);
        }else {
            mHoldlerView = (HoldlerView) convertView.getTag();
        }

        RelativeLayout.LayoutParams rl=(RelativeLayout.LayoutParams)mHoldlerView.pic_iv.getLayoutParams();
        // The image is as wide as the given width, and its height is two thirds of that width less
        // 20 in integer maths: a width of 320 gives 300*2/3 = 200, and a width of 100 gives 160/3
        // = 53.
        rl.width=_width;
        rl.height=(_width-20)*2/3;
        mHoldlerView.pic_iv.setLayoutParams(rl);
        mHoldlerView.pic_iv.setScaleType(ImageView.ScaleType.FIT_XY);
        if (map.get("pic")!=null) {
            String imagePath = map.get("pic").toString().trim();
            if (imagePath!=null&&!"".endsWith(imagePath)) {
                if (mHoldlerView.pic_iv!=null) {
                    ImageLoader.getInstance().displayImage(imagePath, mHoldlerView.pic_iv);
                }

            }
        }
        // The listener is set again on every bind, so a recycled view opens the row it now shows
        // and not the row it was built for.
        mHoldlerView.pic_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = list.size();
                String[] imageBigUrlsA = new String[size];
                // Builds the address array from every row, not only the visible ones; the index
                // into it matches the adapter position.
                for (int i = 0; i < list.size(); i++) {
                    imageBigUrlsA[i] = (String) DataUtils.getString(list.get(i),"pic").toString().trim();
                }
                imageBrower(position, imageBigUrlsA);
            }
        });

        return convertView;
    }
    /**
     * 打开图片查看器
     */
    private void imageBrower(int position, String[] urls) {
        // The viewer receives the full address array as "image_urls" and the starting index as
        // "image_index".
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    public class HoldlerView {
        ImageView pic_iv;
    }

}

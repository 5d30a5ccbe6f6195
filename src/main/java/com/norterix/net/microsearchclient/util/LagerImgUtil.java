/*
 * Shows an image at full screen width in a dialog. The constructor requires an Activity, sets
 * FDImageLoader's size limit and SD card folder, and keeps the loader. showImage builds the
 * dialog, registers a listener, then asks the loader to display into the ImageView; when the
 * bitmap arrives, the listener resizes the view.
 */
package com.norterix.net.microsearchclient.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.listener.FDImageLoaderListener;
import com.norterix.net.microsearchclient.R;

/**
 * 查看大图
 */
public class LagerImgUtil {
    Context context;
    String imagePath;
    Activity activity;

    public LagerImgUtil(Context context, String imagePath) {
        this.context = context;
        this.imagePath = imagePath;
        // The cast fails with ClassCastException if the context is not an Activity; the Activity
        // is needed later to read the screen size.
        activity = (Activity) context;
        fdImageLoader = FDImageLoader.getInstance(context);
        //设置图片上线
        fdImageLoader.setImageUpperLimitPix(1000);
        //设置图片保存路径
        fdImageLoader.setImageSubDirInSDCard("CalreTo");
    }

    FDImageLoader fdImageLoader;

    public void showImage() {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image,
                null);
        ImageView imageView = (ImageView) view
                .findViewById(R.id.iv_dialog_image);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);

        // The listener is set before displayImage so that it is in place when this image's
        // callback arrives.
        fdImageLoader
                .setFDImageLoaderListener(new FDImageLoaderListener() {

                    @Override
                    public void bitmap(Bitmap image, View target) {
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay()
                                .getMetrics(outMetrics);
                        float width = outMetrics.widthPixels;
                        int w = image.getWidth();
                        int h = image.getHeight();
                        //计算缩放比
                        float scale = width / w;
                        ImageView im = ((ImageView) target);
                        ViewGroup.LayoutParams lp = im.getLayoutParams();
                        //设定现实图片的宽高
                        lp.height = (int) (h * scale);
                        im.setLayoutParams(lp);
                        im.setBackgroundDrawable(new BitmapDrawable(image));
                    }

                    @Override
                    public void bitmap(Bitmap image, String path) {

                    }
                });
        fdImageLoader.displayImage(imagePath, imageView);
        dialog.show();
    }

}

/*
 * Displays one image, taken from the intent's "imagePath" extra and scaled to the screen width,
 * and lets the user ask for it to be deleted. The loader caches images under the "CalreTo"
 * subdirectory, and its listener resizes the view once the bitmap arrives. Confirming the dialog
 * only finishes with RESULT_OK, so this activity deletes nothing itself.
 */
package com.norterix.net.microsearchclient.finddoctor;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.listener.FDImageLoaderListener;
import com.briveto.net.fastdevelop.utils.FDBitmapUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BActivity;

public class BigImageActivity extends BActivity {
	FDImageLoader fdImageLoader;
	int w;
	int h;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_image);
		fdImageLoader = FDImageLoader.getInstance(this);
		String SCparentathname = "CalreTo";
		fdImageLoader.setImageSubDirInSDCard(SCparentathname);
		// 设置缓存图片的最大尺寸
		fdImageLoader.setImageUpperLimitPix(1000);
		bigImage();
	}

	public void bigImage() {
		// The screen width is stored before the listener is registered because the callback reads
		// w to size the view.
		w = getWindowManager().getDefaultDisplay().getWidth();
		h = getWindowManager().getDefaultDisplay().getHeight();
		ImageView img = (ImageView) findViewById(R.id.big_image_iv);
		fdImageLoader
				.setFDImageLoaderListener(new FDImageLoaderListener() {

					@Override
					public void bitmap(Bitmap image, String path) {
					}

					@Override
					public void bitmap(Bitmap image, View view) {
						// 按屏幕宽度等比缩放图片
						float wImg, hImg, wBi;
						wImg = image.getWidth();
						hImg = image.getHeight();
						// wBi is height over width. Example: a 500×1000 image on a 1080-pixel-wide
						// screen gives wBi 2.0 and a 1080×2160 view, which keeps the image's
						// aspect ratio.
						wBi = hImg / wImg;
						ViewGroup.LayoutParams params = view.getLayoutParams();
						params.width = w;
						params.height = (int) (w * wBi);
						view.setLayoutParams(params);
						// The bitmap becomes the view's background, not its image source.
						view.setBackgroundDrawable(FDBitmapUtil
								.bitmap2drawable(image));
					}
				});
		Intent intent = getIntent();
		String imagePath = intent.getStringExtra("imagePath");
		fdImageLoader.displayImage(imagePath, img);
	}

	/* 关闭大图窗口 */
	public void big_image_back(View v) {
		finish();
	}

	/* 删除当前浏览的图片 */
	public void del_image(View v) {
		delYN();
	}

	/* 弹出删除该图片对话框 */
	public void delYN() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_delimage_show, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// The custom layout is set on the dialog only after show() has run.
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		view.findViewById(R.id.bigimage_qd_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent it = getIntent();
						// The launching intent is returned unchanged, so the caller gets back the
						// extras it sent, such as imagePath.
						setResult(RESULT_OK, it);
						finish();
					}
				});
		view.findViewById(R.id.bigimage_qx_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}
}

/*
 * Shows a hospital's introduction screen, titled with the hospital name. The hospital_detail extra
 * is loaded into a WebView as a URL, and a banner of the hospital picture sits above it, half as
 * high as the screen is wide.
 */
package com.norterix.net.microsearchclient.hospital;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.PixelUtil;

public class HospitalInt extends Activity {
	ImageView imageView;
	WebView webView;

	int SCREEN_WIDTH;

	String hos_name = "",pic = "",deta = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_int);
		BaseApplication.listActivity.add(HospitalInt.this);
		SCREEN_WIDTH = PixelUtil.screen_width_px(HospitalInt.this);
		hos_name = getIntent().getStringExtra("hos_name");
		pic = getIntent().getStringExtra("pic");
		deta = getIntent().getStringExtra("hospital_detail");
		imageView = (ImageView) findViewById(R.id.web_iv);
		webView = (WebView) findViewById(R.id.web_http);

		webView.loadUrl(deta);
		// Makes the WebView background fully transparent.
		webView.setBackgroundColor(Color.parseColor("#00000000"));
		imgWH(SCREEN_WIDTH, imageView);
		try {
			// A null or empty pic falls back to the bg_banner2x drawable, stretched to fill the
			// view.
			if(!"".equals(pic) && pic  != null) {
				ImageLoader.getInstance().displayImage(pic, imageView);
			}else {
				imageView.setImageResource(R.drawable.bg_banner2x);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}


	}

	@Override
	protected void onResume() {

		super.onResume();
		BaseApplication baseApplication = (BaseApplication) this.getApplication();
		baseApplication.setPublicTitle(this, hos_name);

	}

	@Override
	protected void onDestroy() {
		// Removes this screen from the shared activity list it joined in onCreate.
		BaseApplication.listActivity.remove(HospitalInt.this);
		super.onDestroy();
	}

	/**
	 * Sizes the image to w wide and half that high; for example, 1080 px gives 540. The view's
	 * layout params must be LinearLayout ones, or the cast throws.
	 */
	public void imgWH(int w, ImageView iv) {
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) iv
				.getLayoutParams();
		ll.width = w;
		ll.height = w * 1 / 2;
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(ll);
	}
}

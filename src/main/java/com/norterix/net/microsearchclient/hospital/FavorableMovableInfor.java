/*
 * Shows one hospital offer from the starting intent: an image from the "pic" url sized to the
 * screen width, the "content" text and the "hos_name" title. The button opens DoctorTeam for the
 * "id" extra. Tapping the image opens ShowWebImageActivity on that image's url.
 */
package com.norterix.net.microsearchclient.hospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.calreto.tools.BitmapUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.view.ShowWebImageActivity;

import java.util.ArrayList;

public class FavorableMovableInfor extends Activity implements View.OnClickListener {
	ImageView hospital_img;
	int width;
	int height;
	TextView content_tView;
	FDImageLoader fdImageLoader;
	String content;
	Intent intent;
	TextView nba_btn_jieda;

	private long id = 0;
	private String hos_name = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.favorablemovableinfor);

		intent = getIntent();

		// Defaults to 0 when the extra is missing; it is passed on to DoctorTeam as the hospital
		// id.
		id = intent.getLongExtra("id", 0);
		content = intent.getStringExtra("content");

		// 获取屏幕的宽度和高度
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		// The loader must be ready before initView, which uses it to display the image.
		fdImageLoader = FDImageLoader.getInstance(this);
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		initView();

	}

	public void initView() {
		intent = getIntent();
		String pic = intent.getStringExtra("pic");
		hos_name = intent.getStringExtra("hos_name");

		content_tView = (TextView) findViewById(R.id.content_tv);
		content_tView.setText(content);

		nba_btn_jieda = (TextView) findViewById(R.id.nba_btn_jieda);
		nba_btn_jieda.setOnClickListener(this);
		nba_btn_jieda.setBackgroundDrawable(BitmapUtil.newSelector(FavorableMovableInfor.this, nba_btn_jieda.getBackground()));

		hospital_img = (ImageView) findViewById(R.id.hospital_img);
		hospital_img.setOnClickListener(this);
		hospital_img.setTag(pic);
		fdImageLoader.displayImage(pic, hospital_img);
		// A 640 by 640 ratio makes the image square at full screen width.
		imgWH(640, 640, hospital_img);
	}

	// Scales the view to screen width, keeping the w:h aspect ratio
	public void imgWH(int w, int h, ImageView iv) {
		ViewGroup.LayoutParams params = iv.getLayoutParams();
		params.width = width;
		float s = w;
		// j is the width-to-height ratio, and the height is the screen width divided by it.
		// Example: w 640 and h 320 on a 1080 pixel wide screen give j 2 and a height of 540.
		float j = s / h;
		params.height = (int) (params.width / j);
		iv.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) getApplication();
		application.setPublicTitle(this, hos_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nba_btn_jieda:
			Intent intent = new Intent(FavorableMovableInfor.this, DoctorTeam.class);
			// DoctorTeam reads hospital_id as a string extra, so the long id is converted here.
			intent.putExtra("hospital_id", String.valueOf(id));
			intent.putExtra("hos_name", "选择医生");
			startActivity(intent);
			break;
		case R.id.hospital_img:
			Intent it = new Intent(FavorableMovableInfor.this, ShowWebImageActivity.class);
			ArrayList<String> list = new ArrayList<String>();
			// The image view carries its url as tag (set in initView).
			list.add(v.getTag().toString());
			// The url travels as a one-element ArrayList, passed as a Serializable extra under
			// "image".
			it.putExtra("image", list);
			startActivity(it);
			break;
		default:
			break;
		}
	}

}

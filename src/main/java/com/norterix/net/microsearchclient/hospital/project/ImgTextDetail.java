/*
 * Shows a grid of picture-and-text entries handed over in the "pic" extra, sized to the screen,
 * and sets its title on each resume. No request is sent here; the entries come only from the
 * starting intent.
 */
package com.norterix.net.microsearchclient.hospital.project;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ImgTextDetailAdapter;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.ArrayList;
import java.util.HashMap;

public class ImgTextDetail extends Activity {
	ImgTextDetailAdapter adapter;
	ArrayList<HashMap<String, Object>> data;
	GridView img_text_lv;

	String client_key, device_id, token, member_id, subject_id;
	int total_page;
	int page = 0;
	NetManagement mNetManagement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_imgtext_detail);
		initView();
	}

	public void initView() {
		// The extra is cast unchecked to a list of maps; a missing extra leaves null, which the
		// check below handles.
		data = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("pic");

		// A missing or empty list is replaced with a new empty one, so the adapter never gets
		// null, and a no-data toast is shown.
		if (data == null || "".equals(data) || data.size() == 0 || "[]".equals(data)) {
			data = new ArrayList<HashMap<String, Object>>();
			FDToastUtil.show(ImgTextDetail.this, R.string.no_data);
		}

		// Screen width and height in pixels are read once, when the view is built, and handed to
		// the adapter for sizing its cells.
		int SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		int SCREEN_HIGHT = getResources().getDisplayMetrics().heightPixels;
		adapter = new ImgTextDetailAdapter(data, this, SCREEN_WIDTH, SCREEN_HIGHT);
		img_text_lv = (GridView) findViewById(R.id.imglv);
		img_text_lv.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication m = (BaseApplication) getApplication();
		m.setPublicTitle(this, "图文详情");
	}

}

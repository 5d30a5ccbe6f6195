/*
 * Loads a product's picture-and-text detail items from the mall_product_pic_word endpoint and
 * shows them in a GridView. onCreate builds the adapter over the shared data list and then
 * requests the items through NetManagement, which reports back to mhandler. Message 2002 replaces
 * the list contents and refreshes the adapter, while 2003 only refreshes it.
 */
package com.norterix.net.calreto.vsunshop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.base.BaseActivity;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 项目图文详情
 */
public class ProductImgTextDetailActivity extends BaseActivity {

	private GridView img_text_lv;

	private ImgTextDetailAdapter adapter;

	/**
	 * Final list shared with the adapter. It is cleared and refilled in place rather than
	 * replaced, so the adapter always sees the current items.
	 */
	private final ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	private String product_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgtext_detail);

		initView();
		getProductImgTextData();
	}

	public void initView() {

		// product_id must be read before getProductImgTextData sends it, which onCreate ensures by
		// calling initView first.
		product_id = getIntent().getStringExtra("product_id");

		// Screen width and height in pixels are handed to the adapter.
		int SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		int SCREEN_HIGHT = getResources().getDisplayMetrics().heightPixels;
		adapter = new ImgTextDetailAdapter(data, this, SCREEN_WIDTH,
				SCREEN_HIGHT);

		img_text_lv = (GridView) findViewById(R.id.imglv);
		img_text_lv.setAdapter(adapter);
	}

	/**
	 * 获取商品图文详情
	 */
	private void getProductImgTextData() {
		String[] keys = { "client_key", "product_id" };
		String[] velues = { "YOUR_CLIENT_KEY", product_id };
		// The reply arrives later as a message on mhandler, not as a return value.
		NetManagement.getNetManagement(this).getJson(mhandler, keys, velues,
				Interfaces.mall_product_pic_word, "");
	}

	/**
	 * 处理返回数据，解析并显示
	 */
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:// 获取图文详情信息
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String stateStr = DataUtils.getString(hashMap,
						"state");
				// On "10001" the old items are cleared first, so a missing "list" leaves the grid
				// empty rather than stale.
				if (stateStr.equals("10001")) {
					data.clear();
					try {
						// A "list" value of another type throws here, and the catch still
						// refreshes the adapter over the cleared data.
						ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) hashMap
								.get("list");
						if (dataList != null) {
							data.addAll(dataList);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						adapter.notifyDataSetChanged();
					}

				} else if (stateStr.equals("-10002")) {
					FDToastUtil.show(ProductImgTextDetailActivity.this,
							R.string.relogin);
					startActivity(new Intent(ProductImgTextDetailActivity.this,
							LoginActivity.class));
				}
				break;

			// Refreshes the grid without changing the data.
			case 2003:
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication myApplication = ((BaseApplication) this.getApplication());
		myApplication.setPublicTitle(ProductImgTextDetailActivity.this,
				"图文详情");
	}
}

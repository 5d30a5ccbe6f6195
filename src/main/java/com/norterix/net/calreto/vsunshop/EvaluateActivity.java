/*
 * Collects a star rating and a text review for one order and posts them to the order comment
 * service. onCreate reads "order_id" and "product_pic1" from the launching intent. onClick checks
 * the input and sends the request. handler reacts to the reply by closing the screen, asking the
 * user to log in again, or showing an error.
 */
package com.norterix.net.calreto.vsunshop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.ImageUtils;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.HashMap;

/**
 * 订单评价：打分和评价内容提交到 mall_order_comment
 */
@SuppressLint("HandlerLeak")
public class EvaluateActivity extends Activity implements View.OnClickListener {
	RatingBar rtb_evaluate;
	EditText et_evaluate;
	String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		// The activity is added to BaseApplication.shopList as soon as it starts.
		BaseApplication.shopList.add(this);
		order_id = getIntent().getStringExtra("order_id");
		rtb_evaluate = (RatingBar) findViewById(R.id.rtb_evaluate);
		et_evaluate = (EditText) findViewById(R.id.et_evaluate);
		new ImageUtils(this).displayImage(getIntent().getStringExtra("product_pic1"),
				(ImageView) findViewById(R.id.product_pic));
		findViewById(R.id.btn_commit).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is set in onResume, so it is set again each time the screen comes back to the
		// front.
		BaseApplication.mInstance.setPublicTitle(this, "评价订单");
	}

	@Override
	public void onClick(View v) {
		String content = et_evaluate.getText().toString().trim();
		// The rating is cut to a whole number, so 3.5 stars is sent as 3 and 0.5 counts as no
		// rating.
		int level = (int) rtb_evaluate.getRating();
		if (level == 0) {
			FDToastUtil.show(this, "请给项目打分");
		} else if ("".equals(content)) {
			FDToastUtil.show(this, "评价不能为空");
		} else {
			String[] keys = { "client_key", "device_id", "token", "user_id", "order_id", "comment_level",
					"comment_content" };
			// The device id, token and member id are read on each submit from the UUID helper and
			// the "CalreTo" preferences, not from BaseApplication.
			String[] velues = { "YOUR_CLIENT_KEY", FDOtherUtil.getUUID(this),
					FDSharedPreferencesUtil.get(this, "CalreTo", "tokens"),
					FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"), order_id, level + "", content };
			NetManagement.getNetManagement(this).getJson(handler, keys, velues, Interfaces.mall_order_comment, "提交中。。。");
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2002) {
				@SuppressWarnings("unchecked")
				String state = DataUtils.getString((HashMap<String, Object>) msg.obj, "state");
				if ("10001".equals(state)) {
					FDToastUtil.show(EvaluateActivity.this, "评价成功");
					finish();
				} else if ("-10002".equals(state)) {
					FDToastUtil.show(EvaluateActivity.this, R.string.relogin);
					startActivity(new Intent(EvaluateActivity.this, LoginActivity.class));
				} else {
					FDToastUtil.show(EvaluateActivity.this, "评价失败");
				}
			} else if (msg.what == 2003) {
				FDToastUtil.show(EvaluateActivity.this, "网络请求服务器超时");
			}
		}
	};
}

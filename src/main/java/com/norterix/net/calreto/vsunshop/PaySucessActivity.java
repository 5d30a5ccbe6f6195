/*
 * Shows the result of a payment chosen by the "pay_flag" extra, where 0, 1 and 2 (success,
 * failure, cancel) each get their own title and message strings. The back and continue buttons
 * close the screen, and the third button calls BaseApplication.reBackShopFirst.
 */
package com.norterix.net.calreto.vsunshop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;

@ContentView(R.layout.activity_pay_sucessed)
public class PaySucessActivity extends Activity {
	@ViewInject(R.id.tv_back_public_title)
	TextView title;
	@ViewInject(R.id.tv_content)
	TextView tv_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		BaseApplication.shopList.add(this);
		// A missing extra gives -1, which matches no branch, so the layout's own texts remain.
		msg = getIntent().getIntExtra("pay_flag", -1);
		if(msg == 0){
			title.setText(R.string.shop_my_order_pay_sucess);
			tv_content.setText(R.string.shop_my_order_pay_sucess_alert);
		}else if(msg == 1){
			title.setText(R.string.shop_my_order_pay_fail);
			tv_content.setText(R.string.shop_my_order_pay_fail_alert);
		}else if(msg == 2){
			title.setText(R.string.shop_my_order_pay_cacel);
			tv_content.setText(R.string.shop_my_order_pay_cancel_alert);
		}
	}
	/**
	 * Although declared after onCreate, this initialiser runs at construction, so the value
	 * assigned in onCreate is the one that stands.
	 */
	int msg = 0;
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * iv_back_public_title and tv_continue_buy both just finish, returning to the screen beneath.
	 */
	@OnClick({R.id.iv_back_public_title,R.id.tv_continue_buy,R.id.tv_vsun_reback})
	public void onclick(View view){
		switch (view.getId()) {
		case R.id.iv_back_public_title:
			finish();
			break;
		case R.id.tv_continue_buy://继续逛逛
			finish();
			break;
		case R.id.tv_vsun_reback:
			BaseApplication.reBackShopFirst();
			break;
		default:
			break;
		}
	}

}

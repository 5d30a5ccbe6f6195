/*
 * Shows a fixed result message chosen by the integer "present_type" intent extra. The layout, the
 * view fields and the back-button click are wired through xUtils annotations in onCreate. Types 1
 * and 2 show an exchange-success message and type 3 a claim-success message. Any other value,
 * including the -1 used when the extra is absent, leaves the layout's own texts.
 */
package com.norterix.net.microsearchclient.wealthsystem;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.microsearchclient.R;

@ContentView(R.layout.activity_exchangeresult)
public class ExchangeResultActivity extends Activity {
	
    @ViewInject(R.id.tv_back_public_title)
    TextView tv_title;
    
    @ViewInject(R.id.tv_top)
    TextView tv_top;
    
    @ViewInject(R.id.tv_down)
    TextView tv_bottom;
    
    int present_type;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inject sets the content view from @ContentView and fills the annotated fields, so it
        // must come before init writes to them.
        ViewUtils.inject(this);
        init();
    }

    @OnClick({ R.id.iv_back_public_title})
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_public_title:
                finish();
                break;
            default:
                break;
        }
    }
    
    
    private void init() {
        present_type = getIntent().getIntExtra("present_type", -1);
        if (present_type == 1) {
            tv_title.setText("兑换结果");
            tv_top.setText("恭喜你！兑换成功");
            // Tells the user the coupon is valid only at the platform's partner hospitals.
            tv_bottom.setText("优惠卷仅限本平台合作的医院使用");
        } else if (present_type == 2) {
            tv_title.setText("兑换结果");
            tv_top.setText("恭喜你！兑换成功");
            // Tells the user that virtual gifts arrive within 1–3 working days rather than
            // instantly.
            tv_bottom.setText("虚拟礼品兑换不是即时到账\n是1-3个工作日之内到账");
        } else if (present_type == 3) {
            tv_title.setText("领取结果");
            tv_top.setText("恭喜你！领取成功");
            tv_bottom.setText("优惠卷仅限本平台合作的医院使用");
        }
    }
}

// Stand-in for the UnionPay SDK's PayActivity: shows nothing, pays nothing; returns pay_result "cancel"
// (or the value a test set through UPPayAssistEx.setNextResultForTest) to the activity that started it.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", UPPayAssistEx.takeResult()));
		finish();
	}
}

// Stand-in for the UnionPay SDK's UPPayAssistEx: no payment service. startPayByJAR starts the given pay
// activity for result (request code 10) with the order; that activity answers pay_result "cancel".
// Test hook: setNextResultForTest(String) makes the next payment answer that value instead ("success",
// "fail" or "cancel"); nothing in the app or its settings can set it.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
	private static String nextResult = "cancel";

	public static void startPayByJAR(Context context, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		Intent intent = new Intent(context, payActivity).putExtra("tn", orderInfo).putExtra("mode", mode);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 10);
		} else {
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/** The answer of the payment now being made; later payments answer "cancel" again. */
	public static synchronized String takeResult() {
		String result = nextResult;
		nextResult = "cancel";
		return result;
	}

	public static synchronized void setNextResultForTest(String result) {
		nextResult = result;
	}
}

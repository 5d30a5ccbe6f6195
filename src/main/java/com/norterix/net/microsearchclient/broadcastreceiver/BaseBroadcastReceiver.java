/*
 * Prints a console line for each received broadcast whose action contains one of three markers.
 * The checks are independent, so an action containing several markers prints several lines, and a
 * null intent is ignored.
 */
package com.norterix.net.microsearchclient.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseBroadcastReceiver extends BroadcastReceiver {

	public BaseBroadcastReceiver() {
	}
	public static interface BaseBroadcastReceiverListener{
		 void onReceive(Context context, Intent intent);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
	if (intent!=null) {
		if (intent.getAction().contains("br_action_update")) {
			System.out.println("00000消息通知");
		}
		if (intent.getAction().contains("action_new_answer")) {
			System.out.println("00000咨询通知");
		}
		if (intent.getAction().contains("action_doc_new_answer")) {
			System.out.println("00000提问通知");
		}
	}
	}
}

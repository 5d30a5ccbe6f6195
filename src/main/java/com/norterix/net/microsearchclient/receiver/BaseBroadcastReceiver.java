/*
 * Subclasses override onReceive; this base version returns on a null intent and otherwise prints
 * one console line for each of three substrings it finds in the action.
 */
package com.norterix.net.microsearchclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 有关广播接收的基类，如果要用广播接收，就创建Java文件去继承这个类<br>
 */
public class BaseBroadcastReceiver extends BroadcastReceiver {

	public interface BaseBroadcastReceiverListener {
		/**
		 * 接收广播
		 * 
		 * @param context
		 * @param intent
		 */
		public void onReceive(Context context, Intent intent);
	}

	public BaseBroadcastReceiver() {
		super();
	}

	/**
	 * 接收广播
	 * 
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Returning here keeps the getAction calls below from running on a null intent.
		if (intent == null) {
			return;
		}
		// These are separate checks on substrings, not equality tests, so an action that contains
		// more than one of the strings prints more than one line.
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

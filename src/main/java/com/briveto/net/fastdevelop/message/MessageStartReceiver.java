/*
 * Starts or refreshes MessageService on each broadcast it receives, passing along its public
 * messageConfig, and does nothing while that field is null.
 */
package com.briveto.net.fastdevelop.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briveto.net.fastdevelop.utils.Debug;

public class MessageStartReceiver extends BroadcastReceiver {
	
	public MessageConfig messageConfig ;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Debug.Log("onMessageReceiver---");
		if(messageConfig != null)
		MessageService.getMessageService(context ,messageConfig);
	}
}

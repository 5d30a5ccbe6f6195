/*
 * Every broadcast it receives, whatever its action, makes a new GroupChatBiz and calls joinGroup;
 * the intent contents are never read.
 */
package com.norterix.net.microsearchclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norterix.net.microsearchclient.groupchat.biz.GroupChatBiz;

/**
 * 加群的广播接收者
 *
 */
public class JoinGroupReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GroupChatBiz groupChatBiz=new GroupChatBiz();
        groupChatBiz.joinGroup();
    }
}

/*
 * Reads the task id from the broadcast's "taskId" extra and passes it, with the context, to a new
 * PostEveryDayTaskUtils to run the daily post task.
 */
package com.norterix.net.microsearchclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norterix.net.microsearchclient.wealthsystem.PostEveryDayTaskUtils;

public class PostEveryDayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without this extra, getStringExtra returns null, and that null is passed on as is.
        String taskId = intent.getStringExtra("taskId");
        PostEveryDayTaskUtils postEveryDayTaskUtils = new PostEveryDayTaskUtils(context);
        postEveryDayTaskUtils.postEveryDayTask(context, taskId);
    }

}

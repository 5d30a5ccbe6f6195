/*
 * Each intent runs on the IntentService worker thread, creates a PostEveryDayTaskUtils and posts
 * the daily task with the argument "9".
 */
package com.norterix.net.microsearchclient.service;

import android.app.IntentService;
import android.content.Intent;

import com.norterix.net.microsearchclient.wealthsystem.PostEveryDayTaskUtils;

public class EverdayTaskService extends IntentService {

    public EverdayTaskService() {
        super("EverdayTaskService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 钱包的半个小时任务执行
        PostEveryDayTaskUtils mPostEveryDayTaskUtils = new PostEveryDayTaskUtils(this);
        mPostEveryDayTaskUtils.postEveryDayTask(this, "9");
    }

}

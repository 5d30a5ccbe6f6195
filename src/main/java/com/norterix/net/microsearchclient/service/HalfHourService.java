/*
 * Schedules the daily task service to start thirty minutes later unless the stored time stamp
 * falls on today's date. Each intent reads the "isFinish" value from the "LoginHalfHour"
 * preferences as milliseconds, compares its calendar day with now, and on a different day arms an
 * RTC_WAKEUP alarm that starts EverdayTaskService. While it exists, the service listens for the
 * "HalfHourLoginOut" broadcast, which stops it; the receiver is registered in onCreate and removed
 * in onDestroy.
 */
package com.norterix.net.microsearchclient.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 后台服务类
 * 
 * @ClassName: HalfHourService
 */
public class HalfHourService extends IntentService {
    /**
     * 进行注销广播
     */
    private LoginOutReceiver loginOutReceiver = null;

    public HalfHourService() {
        super("HalfHourService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loginOutReceiver = new LoginOutReceiver();
        IntentFilter intentFilter = new IntentFilter("HalfHourLoginOut");
        registerReceiver(loginOutReceiver, intentFilter);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String loginhalfhour = (String) FDSharedPreferencesUtil.get(this, "LoginHalfHour", "isFinish");
        // A missing or empty value becomes 0, which is 1 January 1970 and never matches today, so
        // the alarm is set; a non-numeric value makes parseLong throw.
        if (loginhalfhour == null || "".equals(loginhalfhour)) {
            loginhalfhour = "0";
        }
        long time = Long.parseLong(loginhalfhour);
        Date date1 = new Date(time);
        Date date2 = new Date(System.currentTimeMillis());
        boolean booleanSate = isSameDate(date1, date2);
        if (booleanSate) {
            return;
        }else{
            // 半小时后启动每日任务服务
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent piIntent = new Intent(HalfHourService.this,EverdayTaskService.class);
            // Request code 0 with no extras yields the same PendingIntent each time, so
            // AlarmManager.set replaces a pending alarm rather than adding a second.
            PendingIntent pi = PendingIntent.getService(HalfHourService.this,0,piIntent,0);
            // 30 × 60 × 1000 = 1,800,000 ms ahead of now.
            long loginHalfHour = System.currentTimeMillis()+30*60*1000;
            alarmManager.set(AlarmManager.RTC_WAKEUP, loginHalfHour, pi);
        }
    }

    /**
     * Compares year, month and day in the default time zone; for example, 23:59 and 00:01 of the
     * next day differ.
     */
    private static boolean isSameDate(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        return isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    // 注销的广播接收者
    private class LoginOutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginOutReceiver);
    }
}

/*
 * Caches connectivity in two static flags. initState refreshes them on CONNECTIVITY_ACTION
 * broadcasts or when called directly. Other classes read the flags through static getters, for
 * example FoundReceiver before polling. Both flags stay false until initState has run at least
 * once.
 */
package com.norterix.net.microsearchclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 监听网络变化的广播接收者类
 */
public class NetWorkReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance and every caller sees the same values.
     */
    private static boolean isNetWorkConnect = false;
    private static boolean isWIFIConnect = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 接收网络变化的广播
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            initState(context);
        }
    }

    /**
     * Can be called without a broadcast to set the flags, for example at startup.
     */
    public static void initState(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
        // The network counts as connected only when an active NetworkInfo exists and reports
        // itself available; otherwise both flags are cleared.
        if (netInfo != null && netInfo.isAvailable()) {
            isNetWorkConnect = true;
            netInfo.getTypeName();
            // The WiFi flag is cleared before the type check, so switching from WiFi to another
            // network type leaves it false.
            isWIFIConnect = false;
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isWIFIConnect = true;
            } else if (netInfo.getType() != ConnectivityManager.TYPE_ETHERNET) {
                netInfo.getType();
            }
        } else {
            isNetWorkConnect = false;
            isWIFIConnect = false;
        }
        Log.d("", "network state is " + isNetWorkConnect + "," + isWIFIConnect);
    }

    public static boolean isNetWorkConnect() {
        return isNetWorkConnect;
    }

    public static boolean isWIFIConnect() {
        return isWIFIConnect;
    }
}

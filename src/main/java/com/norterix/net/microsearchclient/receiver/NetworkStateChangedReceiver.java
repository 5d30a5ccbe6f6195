/*
 * Each broadcast triggers a fresh ConnectivityManager query, and the resulting connection kind is
 * written into the static BaseApplication.networkType.
 */
package com.norterix.net.microsearchclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norterix.net.microsearchclient.util.BaseApplication;

public class NetworkStateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent arg1) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // A null active network means no connection at all, while a non-null but unavailable
            // one leaves networkType at its previous value.
            NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            if (ni == null) {
                BaseApplication.networkType = BaseApplication.NETWORKTYPE_NONE;
            } else if (ni.isAvailable()) {

                //网络可用

                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Wi-Fi is checked first, so it wins when both Wi-Fi and mobile report available.
                if (wifiNetworkInfo != null && wifiNetworkInfo.isAvailable()) {
                    BaseApplication.networkType = BaseApplication.NETWORKTYPE_WIFI;
                } else {
                    NetworkInfo gprsNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (gprsNetworkInfo != null && gprsNetworkInfo.isAvailable()) {
                        // When neither is available, networkType keeps whatever value it held
                        // before.
                        BaseApplication.networkType = BaseApplication.NETWORKTYPE_MOBILE;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and networkType keeps its earlier value, because each
            // assignment is the final step of its branch.
            e.printStackTrace();
        }
    }
}

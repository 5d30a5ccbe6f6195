/*
 * Each broadcast first goes through the base receiver. Then the chat service reconnects if the
 * stored "loging" flag is neither "false" nor empty and the shared XMPP connection is not
 * authenticated.
 */
package com.norterix.net.microsearchclient.receiver;

import android.content.Context;
import android.content.Intent;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.smack.SmackImpl;
import com.norterix.net.microsearchclient.util.BaseApplication;

public class ScreenStatusReceiver extends BaseBroadcastReceiver {
    @Override
    public void onReceive(Context arg0, Intent arg1) {
        super.onReceive(arg0, arg1);
        // Any exception from the preference read, the connection check or the reconnect is printed
        // and swallowed, so onReceive still returns normally.
        try {
            String loging = FDSharedPreferencesUtil.get(arg0, "CalreTo", "loging");
            if (!loging.equals("false") && !"".equals(loging) && !SmackImpl.mXMPPConnection.isAuthenticated()
                    && loging != null) {
                BaseApplication.mInstance.connectionChatService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

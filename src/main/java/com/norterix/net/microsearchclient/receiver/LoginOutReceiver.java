/*
 * Reloads the data of the NewVsunFragment returned by its static accessor, but only for the
 * login_out_action action; other actions are ignored.
 */
package com.norterix.net.microsearchclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norterix.net.microsearchclient.fragment.NewVsunFragment;

public class LoginOutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if("login_out_action".equals(intent.getAction()))
            NewVsunFragment.getNewVsunFragment().loadData();
    }
}

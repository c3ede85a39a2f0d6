/*
 * Renews the SIP registration when its broadcast arrives. If the device has a network and
 * SipProfile holds an account, it waits 2000 ms on a main-thread Handler and then calls
 * setRegistration(true) on that account.
 */
package com.taldarix.service.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalrotix.ethiopiacall.main.utils.Connectivity;
import com.dalrotix.ethiopiacall.sipcore.engine.SipProfile;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Connectivity.isConnected(context)) {
            try {
                if (SipProfile.getInstance().getAccount() == null) {
                    return;
                }

                // The account is read again when the delayed task runs; if it was cleared in the
                // meantime, the exception this raises is caught and printed.
                new Handler().postDelayed(() -> {
                    try {
                        SipProfile.getInstance().getAccount().setRegistration(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

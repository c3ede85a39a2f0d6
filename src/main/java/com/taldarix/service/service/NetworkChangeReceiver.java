/*
 * Reacts to a broadcast by either renewing the SIP registration or starting PjSipService. It does
 * nothing once the stored exited flag is set, or when the intent carries no extras. Otherwise it
 * checks whether PjSipService is among the running services: if it is, it renews the registration
 * through the SipProfile account, and if not, it starts the service.
 */
package com.taldarix.service.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrotix.ethiopiacall.main.utils.ZemSettings;
import com.dalrotix.ethiopiacall.sipcore.engine.SipProfile;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Compares the fully qualified class name against every running service the ActivityManager
     * reports, with no limit on the count.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(new ZemSettings(context).getIsExited()){
            return;
        }

        Log.e("NetworkChangeReceiver", "--fired--");

        if (intent == null || intent.getExtras() == null) {
            return;
        }

        if (isMyServiceRunning(PjSipService.class, context)) {

            try {
                SipProfile.getInstance().getAccount().setRegistration(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        context.startService(new Intent(context.getApplicationContext(), PjSipService.class));
    }
}

/*
 * Starts PjSipService on every broadcast it receives, whatever the action or extras. If the
 * service is already running, this only delivers another onStartCommand.
 */
package com.taldarix.service.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RestartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.e("RestartServiceReceiver", "RestartServiceReceiver receievd");
        context.startService(new Intent(context.getApplicationContext(), PjSipService.class));
    }
}

/*
 * Foreground service that runs while a call screen keeps it started. On creation it posts an
 * ongoing notification with id 1, whose tap brings CallActivity back to the front instead of
 * opening a new one. On destruction it leaves the foreground and removes that notification. It
 * can't be bound.
 */
package com.taldarix.service.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dalrotix.ethiopiacall.dialpad.CallActivity;
import com.dalrotix.g4max.R;

/** While a call screen is up: the ongoing-call notification, which brings the screen back. */
public class CallService extends Service {
    public static Intent createIntent(Context context) {
        return new Intent(context, CallService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Intent callScreen = new Intent(this, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this
        // activity intent and replaces its extras.
        startForeground(1, new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.call_ongoing))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, callScreen, PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Keeps the running Application in a static field for getInstance, and asks the system to start
 * PjSipService as soon as the process starts.
 */
package com.dalrotix.ethiopiacall.main;

import com.taldarix.service.service.PjSipService;

public class Application extends android.app.Application {
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startService(PjSipService.createIntent(this));
    }
}

/*
 * Tests the three paths that bring PjSipService back: the connectivity broadcast, the repeating
 * service alarm and the service's own destruction. Each test starts the service with type 3
 * through SipRun.start, which leaves one registration. A second entry in registrations therefore
 * marks a re-register.
 */
package com.taldarix.service.service;

import static com.taldarix.service.service.SipRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalrotix.ethiopiacall.main.utils.ZemSettings;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Returns the class name of the next queued service start, or null when none is queued.
     */
    static String nextStartedService() {
        Intent intent = shadowOf(context()).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void networkChangeStartsOrReregistersUnlessExited() {
        start(3);
        // Starts queued before this point are dropped, so only the receiver's starts are seen.
        shadowOf(context()).clearStartedServices();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        context().sendBroadcast(change);
        idle();
        // While the ActivityManager shadow lists no running service, the broadcast starts the
        // service.
        assertEquals(PjSipService.class.getName(), nextStartedService());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context(), PjSipService.class);
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        context().sendBroadcast(change);
        idle();
        // Once the service is listed as running, the same broadcast re-registers instead of
        // starting it.
        assertEquals(2, registrations.size());
        assertNull(nextStartedService());

        ZemSettings settings = settings();
        settings.setIsExited(true);
        settings.save();
        context().sendBroadcast(change);
        idle();
        // With isExited saved as true, the broadcast adds no registration.
        assertEquals(2, registrations.size());
    }

    @Test
    public void theServiceAlarmReregisters() throws Exception {
        start(3);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm repeats every 60000 ms.
        assertEquals(60000, alarm.interval);
        long received = System.nanoTime();
        alarm.operation.send();
        idle();
        // Handling the alarm on the main thread must take less than one second of wall time.
        assertTrue(System.nanoTime() - received < 1_000_000_000L);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The new registration is only counted after the looper has advanced two seconds.
        assertEquals(2, registrations.size());
    }

    @Test
    public void aDestroyedServiceIsStartedAgain() {
        ServiceController<PjSipService> service = start(3);
        shadowOf(context()).clearStartedServices();
        service.destroy();
        idle();
        assertEquals(PjSipService.class.getName(), nextStartedService());
    }
}

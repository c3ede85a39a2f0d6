package com.dalrotix.ethiopiacall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalrotix.ethiopiacall.main.Application;
import com.dalrotix.ethiopiacall.main.utils.ZemSettings;
import com.taldarix.service.service.PjSipService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its host (mvn test -Dtest=StartExample): stores a SIP account as the
 * missing login screen would, builds the PjSipService that the Application asked to start, and prints the
 * registration state that the stand-in registrar gives back. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        ZemSettings settings = new ZemSettings(app);
        settings.setSipUser("1001");
        settings.setSipPass("secret");
        settings.set_SipIp("127.0.0.1");
        settings.setConfigurationType(3);
        settings.save();
        PjSipService.setRegisterListener((code, reason, expiration, text) ->
                System.out.println("Registration state: " + code + " " + reason + ", expires in " + expiration + " s"));

        Intent asked = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PjSipService.class, asked).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Holds the helpers and the static state that the test classes here import: the registration log,
 * the HTTP answer and the last request path. These fields are static, so they outlive a single
 * test. start clears registrations, but body, status and lastPath keep their last values until a
 * test sets them.
 */
package com.taldarix.service.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrotix.ethiopiacall.main.utils.ZemSettings;
import com.dalrotix.ethiopiacall.sipcore.engine.SipProfile;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Does the host's part for the tests: stores the account as the login screen would, starts the service, serves HTTP. */
public class SipRun {
    /**
     * Each entry is "code expiration", for example "PJSIP_SC_OK 300".
     */
    public static final List<String> registrations = new ArrayList<>();
    public static String body = "";
    public static int status = 200;
    /**
     * Path and query of the latest request, for example "/balance?user=1001".
     */
    public static String lastPath;

    public static ZemSettings settings() {
        return new ZemSettings(RuntimeEnvironment.getApplication());
    }

    public static ServiceController<PjSipService> start(int configurationType) {
        // Clearing the static app and the profile's call keeps an earlier test's account or call
        // out of this run.
        PjSipService.app = null;
        SipProfile.getInstance().setCall(null);
        ZemSettings settings = settings();
        settings.setSipUser("1001");
        settings.setSipPass("secret");
        settings.set_SipIp("127.0.0.1");
        settings.setConfigurationType(configurationType);
        settings.save();
        registrations.clear();
        PjSipService.setRegisterListener((code, reason, expiration, text) -> registrations.add(code + " " + expiration));
        // Only create runs; onStartCommand is not called.
        ServiceController<PjSipService> service = Robolectric.buildService(PjSipService.class).create();
        idle();
        return service;
    }

    public static void idle() {
        // Runs the tasks that are due now without moving the looper clock; timed work needs
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, for answers that come from other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, for about five seconds in all. The assertion then
        // reports a condition that is still false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A local server answering every request with body and status; returns its address. */
    public static HttpServer serve() throws Exception {
        // Port 0 lets the system pick a free port, which address reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().toString();
            byte[] bytes = body.getBytes("UTF-8");
            // The length is counted in UTF-8 bytes. An empty body gives 0, which HttpServer takes
            // as chunked, and the response is still empty.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }
}

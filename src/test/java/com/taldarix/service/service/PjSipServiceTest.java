package com.taldarix.service.service;

import static com.taldarix.service.service.SipRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;

import com.dalrotix.ethiopiacall.dialpad.CallActivity;
import com.dalrotix.ethiopiacall.main.utils.ZemSettings;
import com.dalrotix.ethiopiacall.sipcore.engine.MyAccount;
import com.dalrotix.ethiopiacall.sipcore.engine.MyApp;
import com.dalrotix.ethiopiacall.sipcore.engine.SipProfile;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.pj_turn_tp_type;
import org.pjsip.pjsua2.pjmedia_srtp_use;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PjSipServiceTest {

    /**
     * Reads the cfg of whatever account SipProfile holds now, so call it after each restart rather
     * than keeping the result.
     */
    static AccountConfig config() {
        return SipProfile.getInstance().getAccount().cfg;
    }

    static void restart() {
        Message.obtain(PjSipService.handler, PjSipService.MSG_TYPE.RESTART).sendToTarget();
        idle();
    }

    @Test
    public void startRegistersTheStoredAccount() {
        // Before start is called, the application has already asked for PjSipService to be
        // started.
        Intent started = shadowOf(context()).getNextStartedService();
        assertEquals(PjSipService.class.getName(), started.getComponent().getClassName());

        start(3);

        assertEquals(Collections.singletonList("PJSIP_SC_OK 300"), registrations);
        assertEquals("1001<sip:1001@127.0.0.1>", config().idUri);
        assertEquals("sip:127.0.0.1", config().regConfig.registrarUri);
        assertEquals("1001", config().sipConfig.authCreds.get(0).username);
        assertEquals("secret", config().sipConfig.authCreds.get(0).data);
    }

    @Test
    public void messagesRestartReinitializeAndDeinitialize() {
        start(3);
        MyAccount first = SipProfile.getInstance().getAccount();

        restart();
        // A restart reports PROGRESS 100 between the old OK 300 and the new one, and it replaces
        // the account object.
        assertEquals(Arrays.asList("PJSIP_SC_OK 300", "PJSIP_SC_PROGRESS 100", "PJSIP_SC_OK 300"), registrations);
        assertNotSame(first, SipProfile.getInstance().getAccount());

        Message.obtain(PjSipService.handler, PjSipService.MSG_TYPE.REREGISTER).sendToTarget();
        idle();
        // REREGISTER adds a fourth answer but keeps a single account in the app's list.
        assertEquals(4, registrations.size());
        assertEquals(1, PjSipService.app.accList.size());

        Message.obtain(PjSipService.handler, PjSipService.MSG_TYPE.DEINIT_SIP).sendToTarget();
        idle();
        assertNull(SipProfile.getInstance().getAccount());
        assertTrue(PjSipService.app.accList.isEmpty());
        assertNull(MyApp.ep);
    }

    @Test
    public void configurationTypesSetProxyNatAndMediaTransport() {
        // The account is built at start with the old settings, so the values saved below only
        // count after the restart.
        start(1);
        ZemSettings settings = settings();
        settings.setEncryptionKey("abc");
        settings.setPpd("20");
        settings.setDdp("30");
        settings.set_sip_turn_ip("turn.test~proxy.test~k3y");
        settings.save();

        restart();
        assertEquals(Collections.singletonList("sip:127.0.0.1;lr;transport=tls"), config().sipConfig.proxies);
        assertEquals(pjmedia_srtp_use.PJMEDIA_SRTP_MANDATORY, config().mediaConfig.srtpUse);
        // Worked values for type 1 are: key enabled 0, key "abc", its length 3, isPpd 0, then ddp
        // "30" and ppd "20" as ints. SRTP is mandatory and TURN stays off.
        assertEquals(Arrays.<Object>asList(0, "abc", 3, 0, 30, 20), config().rtpKey);
        assertFalse(config().natConfig.turnEnabled);

        settings.setConfigurationType(2);
        settings.save();
        restart();
        // Type 2 splits "turn.test~proxy.test~k3y" on "~" into turn server, proxy and key. The
        // proxy is therefore proxy.test over TLS, and the TURN key is enabled with length 3.
        assertEquals(Collections.singletonList("sip:proxy.test;lr;transport=tls"), config().sipConfig.proxies);
        assertTrue(config().natConfig.iceEnabled && config().natConfig.turnEnabled);
        assertEquals("turn.test", config().natConfig.turnServer);
        assertEquals(pj_turn_tp_type.PJ_TURN_TP_TCP, config().natConfig.turnConnType);
        assertEquals(Arrays.<Object>asList(1, 3, "k3y"), config().turnKey);
        assertEquals(pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED, config().mediaConfig.srtpUse);

        settings.setConfigurationType(3);
        settings.setUDPProxy("udp.test");
        settings.save();
        restart();
        // Type 3 uses the saved UDP proxy over UDP and turns on both the SIP key and the RTP key's
        // isPpd flag.
        assertEquals(Collections.singletonList("sip:udp.test;lr;transport=udp"), config().sipConfig.proxies);
        assertEquals(Arrays.<Object>asList(1, "abc", 3), config().sipKey);
        assertEquals(Arrays.<Object>asList(1, "abc", 3, 1, 30, 20), config().rtpKey);

        // Type 0 with default config 1 gives the same TLS proxy at the SIP IP as type 1.
        settings.setConfigurationType(0);
        settings.setDefaultConfig(1);
        settings.save();
        restart();
        assertEquals(Collections.singletonList("sip:127.0.0.1;lr;transport=tls"), config().sipConfig.proxies);
    }

    @Test
    public void defaultConfigZeroAsksTheIpChecker() throws Exception {
        HttpServer server = serve();
        try {
            ZemSettings settings = settings();
            settings.setIpchekerLink(address(server) + "/json");
            settings.set_sip_turn_ip("turn.test~proxy.test~k3y");
            settings.setDefaultConfig(0);
            settings.save();
            String[][] answers = {
                    {"Emirates Integrated Telecommunications", "AE", "sip:proxy.test;lr;transport=tls"},
                    {"Etisalat", "AE", "sip:127.0.0.1;lr;transport=tls"},
                    {"STC", "SA", "sip:127.0.0.1;lr;transport=udp"}};
            start(0);
            for (String[] answer : answers) {
                body = "{\"status\":\"success\",\"org\":\"" + answer[0] + "\",\"countryCode\":\"" + answer[1] + "\"}";
                restart();
                // The checker's answer arrives on another thread, so await polls. The stub's
                // proxies list is the copy taken at create or modify.
                await(() -> SipProfile.getInstance().getAccount().proxies.contains(answer[2]));
            }
        } finally {
            server.stop(0);
        }
    }

    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void balanceIsLoadedAndReloadedOnMessage6() throws Exception {
        HttpServer server = serve();
        try {
            // The trailing CRLF is expected to be stripped, so the balance must read "12.50".
            body = "12.50\r\n";
            ZemSettings settings = settings();
            settings.setBalanceLink(address(server) + "/balance?user=##user##");
            settings.save();
            AtomicInteger updates = new AtomicInteger();
            PjSipService.setBalanceListener(updates::incrementAndGet);
            start(3);
            await(() -> "12.50".equals(SipProfile.getInstance().getBalance()));
            // ##user## in the link is replaced by the SIP user 1001, and the recorded path
            // includes the query string.
            assertEquals("/balance?user=1001", lastPath);

            long dispatchers = volleyThreads();
            body = "7.25";
            Message.obtain(PjSipService.handler, PjSipService.MSG_TYPE.BALANCE_UPDATE).sendToTarget();
            await(() -> "7.25".equals(SipProfile.getInstance().getBalance()));
            // The listener has to fire for the first load and again for the reload.
            assertTrue(updates.get() >= 2);
            // An unchanged thread count means the reload reuses the existing Volley dispatchers
            // instead of starting another request queue.
            assertEquals(dispatchers, volleyThreads());
        } finally {
            PjSipService.removeBalanceListener();
            server.stop(0);
        }
    }

    @Test
    public void incomingCallRingsOpensTheCallScreenAndABusyOneIsRefused() {
        start(3);
        SipProfile.getInstance().getAccount().farEndCalls("\"Bob\" <sip:5551234@127.0.0.1>");
        Call call = SipProfile.getInstance().getCall();
        // The service answers the new call only with 180 Ringing, and CallActivity is started for
        // it.
        assertEquals(Collections.singletonList(pjsip_status_code.PJSIP_SC_RINGING), call.codesSent);
        assertTrue(SipProfile.getInstance().isInComingCall());
        Intent screen = shadowOf(context()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), screen.getComponent().getClassName());

        // A second call that arrives while one is held is refused. The current call is unchanged,
        // the stub no longer finds the second id, and no second screen opens.
        int second = SipProfile.getInstance().getAccount().farEndCalls("sip:5559999@127.0.0.1");
        assertSame(call, SipProfile.getInstance().getCall());
        assertNull(Call.lookup(second));
        assertNull(shadowOf(context()).getNextStartedActivity());
    }

    @Test
    public void farEndHangupClearsTheCallAndStopsTheTimer() {
        start(3);
        SipProfile.getInstance().makeCall(context(), "5550100");
        Call call = SipProfile.getInstance().getCall();
        call.farEndAnswers();
        AtomicInteger ticks = new AtomicInteger();
        // The listener is set after the answer. Two seconds of main-looper time give exactly two
        // ticks, one per second.
        SipProfile.getInstance().setDurationListener(duration -> ticks.incrementAndGet());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(2, ticks.get());

        // After the far end's 200 hangup, two more seconds give no tick, so the timer has stopped.
        call.farEndHangsUp(pjsip_status_code.PJSIP_SC_OK);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(SipProfile.getInstance().getCall());
        assertEquals(2, ticks.get());
    }
}

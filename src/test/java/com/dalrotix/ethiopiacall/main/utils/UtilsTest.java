/*
 * Runs Robolectric tests of three utilities: loading the operator configuration through
 * OppCodeClass, the static paging switch of SplViewPager, and how the StringConverter Gson factory
 * handles null. Before each test a local server from SipRun is started and its /config address is
 * saved as the operator link. After each test the server is stopped. A test chooses the server's
 * answer by assigning SipRun's static body and status before it calls loadData.
 */
package com.dalrotix.ethiopiacall.main.utils;

import static com.taldarix.service.service.SipRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    HttpServer server;

    @Before
    public void serveOperatorConfig() throws Exception {
        // loadData gets only the context, so the link has to be in the saved settings before any
        // test calls it.
        server = serve();
        ZemSettings settings = settings();
        settings.setOperatorLink(address(server) + "/config");
        settings.save();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void operatorConfigIsStoredInTheSettings() throws Exception {
        // Tags that have no dedicated getter, such as hhh, ivv, ccc, ttt and show_add, are checked
        // below against the raw preference values.
        String xml = "<data><config><hhh>H1</hhh><fff>f</fff><rrr>sip.test</rrr><ppp>tls.test</ppp>"
                + "<bbb>http://balance.test/##user##</bbb><eee>key</eee><ttt>ptime</ttt><ddp>30</ddp><ppd>20</ppd>"
                + "<ccc>api.test</ccc><ivv>ivr</ivv><kat>k</kat><tst>2</tst><tIP>turn~proxy~k</tIP><tPort>udp.test</tPort>"
                + "<show_add>1</show_add><mf>m</mf><ipdetector>http://ip.test/json</ipdetector></config></data>";
        // The server sends the Base64 of the XML, so loadData is expected to decode the body
        // before it parses it.
        body = Base64.getEncoder().encodeToString(xml.getBytes("UTF-8"));
        status = 200;

        assertEquals("Success", OppCodeClass.loadData(context()).blockingFirst());
        ZemSettings settings = settings();
        assertEquals("sip.test", settings.get_SipIp());
        assertEquals("tls.test", settings.getTLSProxy());
        assertEquals("http://balance.test/##user##", settings.getBalanceLink());
        assertEquals("key", settings.getEncryptionKey());
        assertEquals("30", settings.getDdp());
        assertEquals("20", settings.getPpd());
        // The tst text "2" is expected back as the int 2.
        assertEquals(2, settings.getDefaultConfig());
        assertEquals("turn~proxy~k", settings.get_sip_turn_ip());
        assertEquals("udp.test", settings.getUDPProxy());
        assertEquals("http://ip.test/json", settings.getIpchekerLink());
        // The "ZemSettings" preference file must hold these values among its entries. show_add's
        // "1" has to be stored as the Integer 1, because containsAll compares with equals.
        assertTrue(context().getSharedPreferences("ZemSettings", Context.MODE_PRIVATE).getAll().values()
                .containsAll(Arrays.asList("H1", "ivr", "api.test", "ptime", 1)));
    }

    @Test
    public void operatorConfigErrors() {
        // A 200 answer whose body is "99" is read as a rejected operator code.
        body = "99";
        assertEquals("Incorrect Operator Code", OppCodeClass.loadData(context()).blockingFirst());
        body = "oops";
        // status stays 500 until the next step sets it back, because SipRun keeps it in a static
        // field.
        status = 500;
        assertEquals("not_success", OppCodeClass.loadData(context()).blockingFirst());
        body = Base64.getEncoder().encodeToString("<data><config>".getBytes());
        status = 200;
        assertEquals("not_success", OppCodeClass.loadData(context()).blockingFirst());
        // With the server stopped, the request cannot connect.
        server.stop(0);
        assertEquals("not_success", OppCodeClass.loadData(context()).blockingFirst());
        // Removing the active network in the Robolectric shadow makes loadData report that there
        // is no connection.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("No Internet Connection", OppCodeClass.loadData(context()).blockingFirst());
    }

    @Test
    public void viewPagerPagesOnlyWhenEnabled() {
        SplViewPager pager = new SplViewPager(context(), null);
        // An adapter with two pages gives the pager something to page through.
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 2; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);

        // The switch is static, so it holds for every SplViewPager until it is set again. The test
        // turns it back on at the end.
        SplViewPager.setPageingEnabled(false);
        // With paging off, both touch paths refuse the ACTION_DOWN at (10, 10).
        assertFalse(pager.onTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(down));
        SplViewPager.setPageingEnabled(true);
        assertTrue(pager.onTouchEvent(down));
    }

    static class Contact {
        String name;
        String phone;
    }

    @Test
    public void stringConverterReadsNullAsEmptyAndWritesStrings() {
        // The factory is registered so that String fields go through it.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringConverter<>()).create();
        // A JSON null for name comes back as the empty string, while phone keeps its value.
        Contact contact = gson.fromJson("{\"name\":null,\"phone\":\"5551234\"}", Contact.class);
        assertEquals("", contact.name);
        assertEquals("5551234", contact.phone);
        // Serialising writes the empty name as "" rather than dropping it.
        assertEquals("{\"name\":\"\",\"phone\":\"5551234\"}", gson.toJson(contact));
    }
}

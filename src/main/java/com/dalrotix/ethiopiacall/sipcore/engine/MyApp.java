/*
 * Owns the pjsua2 endpoint and the accounts created on it. init stores the observer that MyAccount
 * and MyCall report to, then creates, initialises and starts the library with one UDP and one TLS
 * transport in default configs. addAcc creates and keeps accounts, and deinit deletes them before
 * destroying the library. The endpoint and the observer are static, so every instance shares them.
 */
package com.dalrotix.ethiopiacall.sipcore.engine;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

import java.util.ArrayList;

/** The SIP stack: one endpoint with UDP and TLS transports, and the accounts added to it. */
public class MyApp {
    public static Endpoint ep;
    public static MyAppObserver observer;
    public ArrayList<MyAccount> accList = new ArrayList<>();

    public void init(MyAppObserver obs, String app_dir) {
        observer = obs;
        try {
            // The steps follow pjsua2's required order: libCreate, libInit, transports, then
            // libStart. A failure at any step is only logged, and the remaining steps are skipped.
            ep = new Endpoint();
            ep.libCreate();
            ep.libInit(new EpConfig());
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, new TransportConfig());
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, new TransportConfig());
            ep.libStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Creates the account, which then registers. Returns null when the stack refuses it. */
    public MyAccount addAcc(AccountConfig cfg) {
        MyAccount acc = new MyAccount(cfg);
        try {
            // Only an account the stack accepted joins accList, so deinit deletes only those.
            acc.create(cfg);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        accList.add(acc);
        return acc;
    }

    public void deinit() {
        for (MyAccount acc : accList) {
            // Accounts are deleted before libDestroy, so none is left attached to a library that
            // is gone.
            acc.delete();
        }
        accList.clear();
        try {
            ep.libDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ep.delete();
        ep = null;
    }
}

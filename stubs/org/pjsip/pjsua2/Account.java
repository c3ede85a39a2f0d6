// Stand-in for the pjsua2 binding (PJSIP), which no registry serves: see README.md.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

/** An account and its registrar, which accepts any credentials and refuses none given. */
public class Account {
    private AccountConfig config;
    private boolean deleted;
    /** The proxies as given at create or modify: pjsua keeps its own copy, so later changes to cfg do not reach it. */
    public List<String> proxies;

    public void create(AccountConfig cfg) throws Exception {
        if (!Endpoint.started) {
            throw new Exception("pjsua is not started");
        }
        config = cfg;
        proxies = new ArrayList<>(cfg.sipConfig.proxies);
        setRegistration(true);
    }

    /** Takes the new config and registers with it. */
    public void modify(AccountConfig cfg) throws Exception {
        create(cfg);
    }

    /** The registrar answers later: 200 for 300 s (0 s when unregistering), or 401 without credentials. */
    public void setRegistration(boolean renew) throws Exception {
        final OnRegStateParam answer = config.sipConfig.authCreds.isEmpty()
                ? new OnRegStateParam(pjsip_status_code.PJSIP_SC_UNAUTHORIZED, "Unauthorized", 0)
                : new OnRegStateParam(pjsip_status_code.PJSIP_SC_OK, "OK", renew ? 300 : 0);
        Endpoint.later(() -> {
            if (!deleted) {
                onRegState(answer);
            }
        });
    }

    public void delete() {
        deleted = true;
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    /** The far end: a call from remoteUri arrives on this account. Returns its id. */
    public int farEndCalls(String remoteUri) {
        int callId = Call.arrive(remoteUri);
        onIncomingCall(new OnIncomingCallParam(callId));
        return callId;
    }
}

package com.dalrotix.ethiopiacall.sipcore.engine;

import org.pjsip.pjsua2.pjsip_status_code;

/** Gets what the SIP stack reports, through MyApp's accounts and calls. */
public interface MyAppObserver {
    void notifyRegState(pjsip_status_code code, String reason, int expiration);

    void notifyIncomingCall(MyCall call);

    void notifyCallState(MyCall call);

    void notifyCallMediaState(MyCall call);

    void notifyBuddyState(MyBuddy buddy);
}

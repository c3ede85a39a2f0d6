/*
 * Binds a pjsua2 call to an account, and reports each call-state and media-state change to MyApp's
 * static observer, passing the call itself so the observer can read its current state.
 */
package com.dalrotix.ethiopiacall.sipcore.engine;

import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;

public class MyCall extends Call {
    public MyCall(MyAccount acc, int call_id) {
        super(acc, call_id);
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        MyApp.observer.notifyCallState(this);
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        MyApp.observer.notifyCallMediaState(this);
    }
}

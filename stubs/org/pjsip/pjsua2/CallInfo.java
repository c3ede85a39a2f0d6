// Stand-in for the pjsua2 binding (PJSIP), which no registry serves: see README.md.
package org.pjsip.pjsua2;

/** A snapshot of a call, as Call.getInfo() gives it. */
public class CallInfo {
    private final pjsip_inv_state state;
    private final pjsip_status_code lastStatusCode;
    private final String remoteUri;

    CallInfo(pjsip_inv_state state, pjsip_status_code lastStatusCode, String remoteUri) {
        this.state = state;
        this.lastStatusCode = lastStatusCode;
        this.remoteUri = remoteUri;
    }

    public pjsip_inv_state getState() { return state; }
    public pjsip_status_code getLastStatusCode() { return lastStatusCode; }
    public String getRemoteUri() { return remoteUri; }
}

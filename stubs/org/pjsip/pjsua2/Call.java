// Stand-in for the pjsua2 binding (PJSIP), which no registry serves: see README.md.
package org.pjsip.pjsua2;

import static org.pjsip.pjsua2.pjsip_inv_state.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A call and its far end. The app's own answer and hangup move the call through its states as pjsua2
 * does; what waits for the far end (the ACK, the answer to a BYE or CANCEL) comes later.
 */
public class Call {
    private static final Map<Integer, Call> calls = new HashMap<>();
    private static final Map<Integer, String> arriving = new HashMap<>();
    private static int nextId;

    private int id = -1;
    private boolean incoming;
    private pjsip_inv_state state;
    private pjsip_status_code lastStatusCode;
    private String remoteUri;
    /** What the app did, for a run to read back. */
    public final List<pjsip_status_code> codesSent = new ArrayList<>();
    public final StringBuilder dtmfDigits = new StringBuilder();
    public boolean held, deleted;

    public Call(Account acc, int callId) {
        if (callId >= 0) {
            id = callId;
            incoming = true;
            state = PJSIP_INV_STATE_INCOMING;
            remoteUri = arriving.remove(callId);
            calls.put(id, this);
        }
    }

    static int arrive(String remoteUri) {
        arriving.put(nextId, remoteUri);
        return nextId++;
    }

    public static Call lookup(int callId) {
        return calls.get(callId);
    }

    public int getId() {
        return id;
    }

    public CallInfo getInfo() throws Exception {
        return new CallInfo(state, lastStatusCode, remoteUri);
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        id = nextId++;
        remoteUri = dstUri;
        calls.put(id, this);
        move(PJSIP_INV_STATE_CALLING, null);
    }

    /** A provisional code leaves the call early; 200 connects it, and the far end's ACK confirms it. */
    public void answer(CallOpParam prm) throws Exception {
        codesSent.add(prm.statusCode);
        if (prm.statusCode != pjsip_status_code.PJSIP_SC_OK) {
            move(PJSIP_INV_STATE_EARLY, prm.statusCode);
            return;
        }
        move(PJSIP_INV_STATE_CONNECTING, prm.statusCode);
        Endpoint.later(() -> {
            move(PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK);
            mediaChanged();
        });
    }

    /** An unanswered incoming call ends with the final answer; others once the far end answers the BYE or CANCEL. */
    public void hangup(CallOpParam prm) throws Exception {
        final pjsip_status_code code = prm.statusCode;
        codesSent.add(code);
        if (incoming && (state == PJSIP_INV_STATE_INCOMING || state == PJSIP_INV_STATE_EARLY)) {
            move(PJSIP_INV_STATE_DISCONNECTED, code);
        } else {
            Endpoint.later(() -> move(PJSIP_INV_STATE_DISCONNECTED, code));
        }
    }

    public void setHold(CallOpParam prm) throws Exception {
        held = true;
        mediaChanged();
    }

    public void reinvite(CallOpParam prm) throws Exception {
        if ((prm.opt.flag & pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue()) != 0) {
            held = false;
        }
        mediaChanged();
    }

    public void dialDtmf(String digits) throws Exception {
        dtmfDigits.append(digits);
    }

    public void delete() {
        deleted = true;
        calls.remove(id);
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    /** The far end: its phone rings. */
    public void farEndRings() {
        move(PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING);
    }

    /** The far end answers with 200, and the app's ACK confirms the call. */
    public void farEndAnswers() {
        move(PJSIP_INV_STATE_CONNECTING, pjsip_status_code.PJSIP_SC_OK);
        move(PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK);
        mediaChanged();
    }

    /** The far end ends the call, or refuses it, with this code. */
    public void farEndHangsUp(pjsip_status_code code) {
        move(PJSIP_INV_STATE_DISCONNECTED, code);
    }

    private void move(pjsip_inv_state newState, pjsip_status_code code) {
        if (deleted) {
            return;
        }
        state = newState;
        lastStatusCode = code;
        if (newState == PJSIP_INV_STATE_DISCONNECTED) {
            calls.remove(id);
        }
        onCallState(new OnCallStateParam());
    }

    private void mediaChanged() {
        if (!deleted) {
            onCallMediaState(new OnCallMediaStateParam());
        }
    }
}

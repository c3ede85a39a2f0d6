// Stand-in for the pjsua2 binding (PJSIP), which no registry serves: see README.md.
package org.pjsip.pjsua2;

public enum pj_turn_tp_type {
    PJ_TURN_TP_TCP
}

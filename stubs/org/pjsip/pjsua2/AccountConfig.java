// Stand-in for the pjsua2 binding (PJSIP), which no registry serves: see README.md.
package org.pjsip.pjsua2;

import java.util.Arrays;
import java.util.List;

/** Keeps what the app sets in public fields, for a run to read back. */
public class AccountConfig {
    public String idUri;
    public final AccountRegConfig regConfig = new AccountRegConfig();
    public final AccountSipConfig sipConfig = new AccountSipConfig();
    public final AccountNatConfig natConfig = new AccountNatConfig();
    public final AccountMediaConfig mediaConfig = new AccountMediaConfig();
    /** The arguments of the app's own key methods, as last given. */
    public List<Object> sipKey, rtpKey, turnKey;

    /**
     * In this stub, setIdUri and the other setters only store into public fields. In pjsua2 these
     * fields are reached only through getters and setters backed by the native config.
     */
    public void setIdUri(String idUri) { this.idUri = idUri; }
    public AccountRegConfig getRegConfig() { return regConfig; }
    public AccountSipConfig getSipConfig() { return sipConfig; }
    public AccountNatConfig getNatConfig() { return natConfig; }
    public AccountMediaConfig getMediaConfig() { return mediaConfig; }

    public void SetSipKey(int enabled, String key, int length) {
        sipKey = Arrays.<Object>asList(enabled, key, length);
    }

    public void RtpSipKey(int enabled, String key, int length, int isPpd, int ddp, int ppd) {
        rtpKey = Arrays.<Object>asList(enabled, key, length, isPpd, ddp, ppd);
    }

    public void pjnathTurnPropertyChange(int enabled, int length, String key) {
        turnKey = Arrays.<Object>asList(enabled, length, key);
    }

    public static class AccountRegConfig {
        public String registrarUri;
        public int retryIntervalSec;

        public void setRegistrarUri(String registrarUri) { this.registrarUri = registrarUri; }
        public void setRetryIntervalSec(int retryIntervalSec) { this.retryIntervalSec = retryIntervalSec; }
    }

    public static class AccountSipConfig {
        public final AuthCredInfoVector authCreds = new AuthCredInfoVector();
        public final StringVector proxies = new StringVector();

        public AuthCredInfoVector getAuthCreds() { return authCreds; }
        public StringVector getProxies() { return proxies; }
    }

    public static class AccountNatConfig {
        public boolean iceEnabled, turnEnabled;
        public int iceMaxHostCands = -1;
        public String turnServer, turnUserName, turnPassword;
        public pj_turn_tp_type turnConnType;

        public void setIceEnabled(boolean iceEnabled) { this.iceEnabled = iceEnabled; }
        public void setIceMaxHostCands(int iceMaxHostCands) { this.iceMaxHostCands = iceMaxHostCands; }
        public void setTurnEnabled(boolean turnEnabled) { this.turnEnabled = turnEnabled; }
        public void setTurnServer(String turnServer) { this.turnServer = turnServer; }
        public void setTurnConnType(pj_turn_tp_type turnConnType) { this.turnConnType = turnConnType; }
        public void setTurnUserName(String turnUserName) { this.turnUserName = turnUserName; }
        public void setTurnPassword(String turnPassword) { this.turnPassword = turnPassword; }
    }

    public static class AccountMediaConfig {
        public pjmedia_srtp_use srtpUse = pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED;
        public int srtpSecureSignaling;

        public void setSrtpUse(pjmedia_srtp_use srtpUse) { this.srtpUse = srtpUse; }
        public void setSrtpSecureSignaling(int srtpSecureSignaling) { this.srtpSecureSignaling = srtpSecureSignaling; }
    }
}

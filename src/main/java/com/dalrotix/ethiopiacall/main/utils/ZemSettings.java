/*
 * Wraps one private SharedPreferences file with a typed getter and setter for each setting.
 * Getters read the stored preferences directly. Every setter only stages its value in a single
 * Editor created in the constructor, so getters keep returning the old value until save() applies
 * the editor. Each instance has its own editor, so values staged on one instance stay invisible to
 * others until that instance saves.
 */
package com.dalrotix.ethiopiacall.main.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings. Setters stage their values; save() writes them. String getters never return
 * null, and those that the code compares with "0" default to "0".
 */
public class ZemSettings {
    private final SharedPreferences preferences;
    /**
     * One editor reused for the object's whole life: staged values pile up across setter calls,
     * and each save applies everything staged since the previous save.
     */
    private final SharedPreferences.Editor editor;

    public ZemSettings(Context context) {
        // Every instance opens the same "ZemSettings" file; MODE_PRIVATE limits it to this app.
        preferences = context.getSharedPreferences("ZemSettings", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void save() {
        // apply updates the in-memory preferences at once and writes the file in the background,
        // without reporting whether the write succeeded.
        editor.apply();
    }

    /**
     * defaultValue comes back only when the key is absent; putString with a null value removes the
     * key, so a null read later falls back to the default.
     */
    private String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    private void set(String key, String value) {
        editor.putString(key, value);
    }

    /** Where OppCodeClass fetches the operator configuration. */
    public String getOperatorLink() { return get("operatorLink", "http://203.0.113.10/bl_1/b_1.php?b1=1211"); }
    public void setOperatorLink(String value) { set("operatorLink", value); }

    public String getSipUser() { return get("sipUser", ""); }
    public void setSipUser(String value) { set("sipUser", value); }

    public String getSipPass() { return get("sipPass", ""); }
    public void setSipPass(String value) { set("sipPass", value); }

    public int getConfigurationType() { return preferences.getInt("configurationType", 0); }
    public void setConfigurationType(int value) { editor.putInt("configurationType", value); }

    public int getDefaultConfig() { return preferences.getInt("defaultConfig", 0); }
    public void setDefaultConfig(int value) { editor.putInt("defaultConfig", value); }

    public boolean getIsExited() { return preferences.getBoolean("isExited", false); }
    public void setIsExited(boolean value) { editor.putBoolean("isExited", value); }

    public void setIsShowAds(int value) { editor.putInt("isShowAds", value); }

    public String get_SipIp() { return get("sipIp", ""); }
    public void set_SipIp(String value) { set("sipIp", value); }

    public String getTLSProxy() { return get("tlsProxy", "0"); }
    public void setTLSProxy(String value) { set("tlsProxy", value); }

    public String getUDPProxy() { return get("udpProxy", "0"); }
    public void setUDPProxy(String value) { set("udpProxy", value); }

    public String get_sip_turn_ip() { return get("sipTurnIp", ""); }
    public void set_sip_turn_ip(String value) { set("sipTurnIp", value); }

    public String getBalanceLink() { return get("balanceLink", ""); }
    public void setBalanceLink(String value) { set("balanceLink", value); }

    public String getIpchekerLink() { return get("ipchekerLink", ""); }
    public void setIpchekerLink(String value) { set("ipchekerLink", value); }

    public String getEncryptionKey() { return get("encryptionKey", "0"); }
    public void setEncryptionKey(String value) { set("encryptionKey", value); }

    public String getPpd() { return get("ppd", "0"); }
    public void setPpd(String value) { set("ppd", value); }

    public String getDdp() { return get("ddp", "0"); }
    public void setDdp(String value) { set("ddp", value); }

    public void setHeader(String value) { set("header", value); }

    public void setIvr(String value) { set("ivr", value); }

    public void set_api_ip(String value) { set("apiIp", value); }

    public void set_pTime(String value) { set("pTime", value); }
}

/*
 * Runs the SIP engine in the background. On creation it initializes a shared MyApp, builds an
 * AccountConfig from ZemSettings, picks one of three transport profiles (from stored settings or
 * from an IP lookup), registers the account and fetches the balance over HTTP. Engine callbacks
 * arrive through MyAppObserver and are forwarded to static listeners that other code sets and
 * clears, while handleMessage serves deinit, balance refresh, restart and re-register messages.
 * The app, accCfg and handler fields are static, so the process shares one engine, one account
 * configuration and one message target.
 */
package com.taldarix.service.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalrotix.ethiopiacall.main.Application;
import com.dalrotix.ethiopiacall.main.utils.Connectivity;
import com.dalrotix.ethiopiacall.main.utils.ZemSettings;
import com.dalrotix.ethiopiacall.sipcore.engine.MyApp;
import com.dalrotix.ethiopiacall.sipcore.engine.MyAppObserver;
import com.dalrotix.ethiopiacall.sipcore.engine.MyBuddy;
import com.dalrotix.ethiopiacall.sipcore.engine.MyCall;
import com.dalrotix.ethiopiacall.sipcore.engine.SipProfile;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.pj_turn_tp_type;
import org.pjsip.pjsua2.pjmedia_srtp_use;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

public class PjSipService extends Service implements Handler.Callback, MyAppObserver {
    /**
     * Created only when null, in initPjSip or registerAccount, and kept across later service
     * instances.
     */
    public static MyApp app;
    /**
     * The configure methods write into this config. registerAccount assigns it, either to a new
     * config or to the current account's config, before each configureAccount call.
     */
    public static AccountConfig accCfg;
    /**
     * Replaced in each onCreate with a Handler whose callback is the new instance, so messages
     * sent to it reach the newest service's handleMessage.
     */
    public static Handler handler;
    public interface OnSipAccountRegisterListener {
        void notifyRegistrationState(pjsip_status_code onlineStatus, String action, int expireTime, String text);
    }

    public static void removeRegisterListener() {
        registerListener = null;
    }
    public static void setRegisterListener(OnSipAccountRegisterListener listener) {
        registerListener = listener;
    }
    /**
     * Holds at most one listener, and setting a new one replaces the old. It receives every result
     * from notifyRegState and a progress notice when RESTART is handled.
     */
    static OnSipAccountRegisterListener registerListener;

    public interface OnBalanceUpdate {
        void onBalanceUpdate();
    }

    public static void removeBalanceListener() {
        balanceListener = null;
    }
    public static void setBalanceListener(OnBalanceUpdate listener) {
        balanceListener = listener;
    }
    /**
     * Called after each balance response, once the cleaned response has been stored in SipProfile.
     */
    static OnBalanceUpdate balanceListener;

    public static void removeCallListener() {
        callListener = null;
    }
    public static void setCallListener(CallListener listener) {
        callListener = listener;
    }
    /**
     * Gets state changes only for the call SipProfile holds. notifyCallState clears it when that
     * call disconnects, so it must be set again for the next call.
     */
    static CallListener callListener;

    public interface CallListener {
        void notifyCallState(CallInfo callInfo);
    }

    /**
     * The what codes for handler messages. handleMessage has branches for DEINIT_SIP,
     * BALANCE_UPDATE, RESTART, REREGISTER and 101, and returns false for any other code.
     */
    public class MSG_TYPE {
        public final static int DEINIT_SIP = 0;
        public final static int BUDDY_STATE = 4;
        public final static int BALANCE_UPDATE = 6;
        public final static int RESTART = 7;
        public final static int REREGISTER = 8;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, PjSipService.class);
    }

    /**
     * Returns true below API 23, when context or permissions is null, or when the list is empty.
     * Otherwise it returns false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Creates the engine once, using the app's files directory as its path. It then registers the
     * account, requests the balance and makes sure the request queue exists. REREGISTER also runs
     * this, and because app is set by then only the last three steps repeat.
     */
    private void initPjSip() {
        Log.e("initPjSip", "----initPjSip-------");

        if (app == null) {
            app = new MyApp();
            app.init(this, getFilesDir().getAbsolutePath());
        }

        registerAccount();
        loadBalance();
        initRequestQueue();

    }
    public Observable<Integer> loadData(Context context) {
        // Defers the lookup until subscription, so the blocking HTTP call runs on the scheduler
        // chosen by subscribeOn and not on the caller's thread.
        return Observable.defer(new Callable<ObservableSource<? extends Integer>>() {
            @Override
            public ObservableSource<? extends Integer> call() throws Exception {
                return Observable.just(loadIPDetails(context));

            }
        });
    }
    /**
     * The value loadIPDetails returns when it fails. configureAccount overwrites it with the
     * stored default when configurationType is 0, so on that path a failed lookup yields 0.
     */
    int defaultConfig = 1;

    /**
     * Maps the lookup's JSON to a profile number. On a success status, countryCode AE gives 2 or
     * 1, and any other country gives 3. A non-success status, no connectivity, or any exception
     * (network error, missing key) returns defaultConfig.
     */
    private int loadIPDetails(Context mContext) {
        if (Connectivity.isConnected(mContext)) {
            ZemSettings settings = new ZemSettings(mContext);
            String ipCheckerLink = settings.getIpchekerLink();

            HttpClient client = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(ipCheckerLink);
            String serverResponse = "";
            try {
                serverResponse = EntityUtils.toString(client.execute(httpget).getEntity());
                JSONObject jsonObject = new JSONObject(serverResponse);
                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                    String ispInfo = jsonObject.getString("org");
                    String countryCode = jsonObject.getString("countryCode");
                    if (countryCode.equalsIgnoreCase("AE")) {
                        // The org match ignores case: status success, countryCode AE and org
                        // "Integrated X" lowercase to contain integrated, so the result is 2.
                        if (ispInfo.toLowerCase().contains("integrated")) {
                            return 2;//du
                        }
                        return 1;
                    }

                    return 3;

                }
                return this.defaultConfig;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path through the try, including the early returns, so each lookup
                // shuts down its own client's connection manager.
                client.getConnectionManager().shutdown();
            }
        } else {
            return this.defaultConfig;
        }
        return this.defaultConfig;
    }

    ZemSettings settings;
    /**
     * Reads the user, password and server host, and clears the exited flag. It then fills in the
     * identity, registrar, retry interval and credentials before picking a transport profile. For
     * user u1 and host h the ID is u1<sip:u1@h> and the registrar is sip:h.
     */
    void configureAccount() {
        settings = new ZemSettings(Application.getInstance().getApplicationContext());

        String SipUser = settings.getSipUser();
        String SipPass = settings.getSipPass();
        String sipIP = settings.get_SipIp();

        Log.e("configureAccount", sipIP + "_" + SipUser);

        // With exited saved as false, NetworkChangeReceiver acts on its broadcasts again.
        settings.setIsExited(false);
        settings.save();

        String id = SipUser + "<sip:" + SipUser + "@" + sipIP + ">";
        String registrar = "sip:" + sipIP;

        accCfg.setIdUri(id);
        accCfg.getRegConfig().setRegistrarUri(registrar);
        accCfg.getRegConfig().setRetryIntervalSec(30);

        AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
        // Clearing first stops credentials from piling up in a reused config. An empty user leaves
        // no credentials, and realm * lets the entry answer a challenge from any realm.
        creds.clear();
        if (SipUser.length() != 0) {
            creds.add(new AuthCredInfo("Digest", "*", SipUser, 0, SipPass));
        }

        // 0 means choose automatically: use the stored default, or run the IP lookup if that
        // default is also 0. 1, 2 and 3 pick a profile directly. Any other value leaves accCfg's
        // proxy, NAT and media settings as they already are.
        int configurationType = settings.getConfigurationType();

        if (configurationType == 0) {
            defaultConfig = settings.getDefaultConfig();

            if (defaultConfig == 0) {
                // The result is handled on the main thread, but configureAccount returns at once.
                // The account is therefore added with whatever profile settings accCfg held
                // beforehand.
                loadData(this).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableObserver<Integer>() {
                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(Integer val) {
                                // A result of 0, or any value outside 1 to 3, applies no profile,
                                // but the current config is still passed to modify.
                                if (val == 1) {

                                    configureForEtisalat();

                                } else if (val == 2) {

                                    configureForDU();

                                } else if (val == 3) {
                                    configureForKSA();
                                }
                                // The account was added before this answer came: it takes the config now.
                                try {
                                    SipProfile.getInstance().getAccount().modify(accCfg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            } else {
                if (defaultConfig == 1) {

                    configureForEtisalat();

                } else if (defaultConfig == 2) {

                    configureForDU();

                } else if (defaultConfig == 3) {

                    configureForKSA();

                }
            }

        } else {
            if (configurationType == 1) {

                configureForEtisalat();

            } else if (configurationType == 2) {

                configureForDU();

            } else if (configurationType == 3) {

                configureForKSA();

            }
        }
        loadBalance();
    }

    /**
     * TLS profile: the proxy is the stored TLS proxy, or the SIP server host when that setting is
     * the string 0. ICE and TURN are off, and media uses transport 1.
     */
    void configureForEtisalat() {
        Log.e(getClass().getName(), "configureForEtisalat");
        String sipIP = settings.get_SipIp();
        String proxy;

        if (settings.getTLSProxy().equals("0")) {
            proxy = "sip:" + sipIP + ";lr;transport=tls";
        } else {
            proxy = "sip:" + settings.getTLSProxy() + ";lr;transport=tls";
        }

        StringVector strProxy = accCfg.getSipConfig().getProxies();
        // Clearing the list before adding leaves a single proxy even when accCfg comes from an
        // existing account.
        strProxy.clear();
        if (proxy.length() != 0) {
            strProxy.add(proxy);
        }

        accCfg.getNatConfig().setIceEnabled(false);
        accCfg.getNatConfig().setTurnEnabled(false);
        setMediaTransport(1);
    }

    /**
     * Splits the turn setting on ~ into a TURN server, a SIP proxy host and a key; fewer than
     * three parts throws IndexOutOfBoundsException. For a~b~c the TURN server is a, the proxy is
     * sip:b;lr;transport=tls and the key is c with length 1.
     */
    void configureForDU() {
        Log.e(getClass().getName(), "configureForDU");

        String du_stun = settings.get_sip_turn_ip();
        List<String> du_stun_list = Arrays.asList(du_stun.split("~"));

        String turn_ip = du_stun_list.get(0);
        String turn_sip_ip = du_stun_list.get(1);
        String sip_key = du_stun_list.get(2);

        String proxy = "sip:" + turn_sip_ip + ";lr;transport=tls";
        StringVector strProxy = accCfg.getSipConfig().getProxies();
        strProxy.clear();
        if (proxy.length() != 0) {
            strProxy.add(proxy);
        }

        // ICE with one host candidate plus TURN over TCP. The key is applied here with flag 1, and
        // setMediaTransport(2) does not call pjnathTurnPropertyChange afterwards.
        accCfg.getNatConfig().setIceEnabled(true);
        accCfg.getNatConfig().setIceMaxHostCands(1);
        accCfg.getNatConfig().setTurnServer(turn_ip);
        accCfg.getNatConfig().setTurnConnType(pj_turn_tp_type.PJ_TURN_TP_TCP);
        accCfg.getNatConfig().setTurnUserName("user");
        accCfg.getNatConfig().setTurnPassword("root");
        accCfg.getNatConfig().setTurnEnabled(true);
        accCfg.pjnathTurnPropertyChange(1, sip_key.length(), sip_key);

        setMediaTransport(2);
    }

    /**
     * UDP profile: chooses the proxy like the TLS profile, but with the stored UDP proxy and
     * transport=udp. ICE and TURN are off, and media uses transport 3.
     */
    void configureForKSA() {
        Log.e(getClass().getName(), "configureForKSA");
        String sipIP = settings.get_SipIp();
        String proxy = "";

        if (settings.getUDPProxy().equals("0")) {
            proxy = "sip:" + sipIP + ";lr;transport=udp";
        } else {
            proxy = "sip:" + settings.getUDPProxy() + ";lr;transport=udp";
        }

        StringVector strProxy = accCfg.getSipConfig().getProxies();
        strProxy.clear();
        if (proxy.length() != 0) {
            strProxy.add(proxy);
        }

        accCfg.getNatConfig().setIceEnabled(false);
        accCfg.getNatConfig().setTurnEnabled(false);

        setMediaTransport(3);
    }

    RequestQueue queue;

    /**
     * Substitutes the SIP user for ##user## in the stored balance URL and sends a GET through the
     * shared Volley queue. The response is stored as the balance with every CR and LF removed, so
     * 12.50 followed by CRLF is stored as 12.50.
     */
    void loadBalance() {
        if (!Connectivity.isConnected(this)) {
            return;
        }

        ZemSettings settings = new ZemSettings(this);
        String balanceUrl = settings.getBalanceLink().replace("##user##", settings.getSipUser());
        Log.e("BalanceLink", balanceUrl);
        initRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, balanceUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.contains("\r")) {
                    response = response.replace("\r", "");
                }
                if (response.contains("\n")) {
                    response = response.replace("\n", "");
                }
                try {
                    SipProfile.getInstance().setBalance(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (SipProfile.getInstance() == null) {
                    return;
                }
                if (balanceListener != null) {
                    balanceListener.onBalanceUpdate();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        queue.add(stringRequest);
    }

    /**
     * Created lazily and only while connected; onDestroy stops it if it exists.
     */
    void initRequestQueue() {
        if (!Connectivity.isConnected(this)) {
            return;
        }
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
    }

    @Override
    public boolean handleMessage(Message m) {
        // The profile's account is cleared before the engine is deinitialized. With no account
        // set, DEINIT_SIP matches no branch and handleMessage returns false.
        if (m.what == MSG_TYPE.DEINIT_SIP && SipProfile.getInstance().getAccount() != null) {
            try {
                SipProfile.getInstance().setAccount(null);
                app.deinit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        // message 101 is consumed without any action
        if (m.what == 101) {
            return true;
        }
        if (m.what == MSG_TYPE.BALANCE_UPDATE) {
            loadBalance();
            return true;
        }
        if (m.what == MSG_TYPE.RESTART) {
            try {
                if (registerListener != null) {
                    // Passes PJSIP_SC_PROGRESS with expireTime 100 to the register listener before
                    // registerAccount rebuilds the account.
                    registerListener.notifyRegistrationState(pjsip_status_code.PJSIP_SC_PROGRESS, "", 100, "");
                }
                registerAccount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (m.what == MSG_TYPE.REREGISTER) {
            try {
                // Re-initializes only when an account already exists.
                if (SipProfile.getInstance().getAccount() != null) {
                    initPjSip();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public void notifyBuddyState(MyBuddy buddy) {
        // Wraps the buddy in a BUDDY_STATE message and sends it to the static handler.
        Message m = Message.obtain(handler, MSG_TYPE.BUDDY_STATE, buddy);
        m.sendToTarget();
    }

    @Override
    public void notifyCallMediaState(MyCall call) {

    }

    @Override
    public void notifyCallState(MyCall call) {
        // Ignores callbacks for any call except the one SipProfile holds, matched by call ID.
        if (SipProfile.getInstance().getCall() == null) {
            return;
        }
        if (call.getId() != SipProfile.getInstance().getCall().getId()) {
            return;
        }
        // If getInfo throws, the listener still receives a null CallInfo and none of the state
        // handling below runs.
        CallInfo ci = null;
        try {
            ci = call.getInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callListener != null) {
            callListener.notifyCallState(ci);
        }
        // CONFIRMED starts the call timer. DISCONNECTED stops the timer, clears the current call
        // and the call listener, sends the local close broadcast and stops CallService if it is
        // running.
        if (ci != null && ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            Log.e(getClass().getName(), "PJSIP_INV_STATE_CONFIRMED");
            SipProfile.getInstance().startTimer();
        } else if (ci != null && ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            SipProfile.getInstance().stopTimer();
            SipProfile.getInstance().setCall(null);
            callListener = null;

            Intent intent = new Intent("com.durga.action.close");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            if (SipProfile.getInstance().isMyServiceRunning(this, CallService.class)) {
                stopService(CallService.createIntent(this));
            }

        }
    }

    @Override
    public void notifyIncomingCall(MyCall call) {
        Log.e(getClass().getName(), "notifyIncomingCall");
        CallOpParam prm = new CallOpParam();
        // One call at a time: an incoming call while another is held is rejected with 486 Busy
        // Here, and if hangup throws, the call object is deleted instead.
        if (SipProfile.getInstance().getCall() != null) {
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
            try {
                call.hangup(prm);
            } catch (Exception e) {
                call.delete();
                e.printStackTrace();
            }
            return;
        }
        // Otherwise the code replies 180 Ringing and has SipProfile show the incoming call. The
        // call is shown even if the ringing reply throws.
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
        try {
            call.answer(prm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SipProfile.getInstance().showIncomingCall(call, this);
    }

    @Override
    public void notifyRegState(pjsip_status_code code, String reason, int expiration) {

        // Forwards the registration result with empty text, only if a listener is set.
        if (registerListener != null) {
            registerListener.notifyRegistrationState(code, reason, expiration, "");
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initPjSip runs before handler is replaced, so during it handler holds the previous
        // instance's value or null.
        initPjSip();
        handler = new Handler(this);
        // AlarmReceiver renews the registration each minute.
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each onCreate,
        // so a recreated service replaces the earlier alarm instead of adding another. The first
        // alarm fires 60000 ms after creation.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000, 60000,
                PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue is null if the service never had connectivity when one was needed.
        if (queue != null) {
            queue.stop();
        }
        // Sends the IWillStartAuto broadcast when the service ends, as onTaskRemoved does when the
        // task is removed.
        sendBroadcast(new Intent("IWillStartAuto"));

        System.out.println("+++++++++ Service org.pjsip.pjsip destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("+++++++++ Service pjsip Started");
        // START_STICKY asks the system to recreate the service after it is killed. That reruns
        // onCreate and with it the whole SIP setup.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e("PjSipService", "onTaskRemoved");
        sendBroadcast(new Intent("IWillStartAuto"));
    }


    /**
     * With no account yet, builds a fresh config and adds it. Otherwise it takes the first
     * account's config, reconfigures it in place, deletes that account, empties the list and adds
     * a new account from the same config. Either way the engine ends with one freshly added
     * account.
     */
    public void registerAccount() {
        if (app == null) {
            app = new MyApp();
            app.init(this, getFilesDir().getAbsolutePath());
        }

        if (app.accList.size() == 0) {
            // accCfg must be assigned before configureAccount, which writes into this static
            // field.
            accCfg = new AccountConfig();

            //From here we need check the configuration
            configureAccount();

            SipProfile.getInstance().setAccount(app.addAcc(accCfg));
        } else {
            Log.e("register", "------------------------");
            SipProfile.getInstance().setAccount(app.accList.get(0));
            accCfg = SipProfile.getInstance().getAccount().cfg;
            configureAccount();
            try {
                if (SipProfile.getInstance().getAccount() != null) {
                    SipProfile.getInstance().getAccount().delete();
                }
                app.accList.clear();
                SipProfile.getInstance().setAccount(app.addAcc(accCfg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies key and SRTP settings for profile 1, 2 or 3; any other value changes nothing. A
     * stored key of 0 counts as no key. ppd and ddp are parsed only when both are set and not 0,
     * and a non-numeric value throws NumberFormatException.
     */
    public void setMediaTransport(int config) {

        int isSipKey = 0;
        int isRtpKey = 0;
        int isPpd = 0;
        int ppd = 0;
        int ddp = 0;

        ZemSettings settings = new ZemSettings(this);
        String encryptionKey = settings.getEncryptionKey();

        if (!encryptionKey.equals("0")) {
            isSipKey = 1;
            isRtpKey = 1;
        }

        int len = encryptionKey.length();

        if (!settings.getPpd().equals("0") && !settings.getDdp().equals("0") && !settings.getPpd().equals("") && !settings.getDdp().equals("")) {
            ddp = Integer.valueOf(settings.getDdp());
            ppd = Integer.valueOf(settings.getPpd());
            isPpd = 1;
        }

        // Profiles 1 and 2 pass flag 0 for the SIP and RTP keys, whatever key is stored; only
        // profile 3 uses the computed flags. For key k, ppd 5 and ddp 7, profile 3 gives
        // SetSipKey(1, k, 1) and RtpSipKey(1, k, 1, 1, 7, 5).
        if (config == 1) {
            accCfg.SetSipKey(0, encryptionKey, len);
            accCfg.RtpSipKey(0, encryptionKey, len, 0, ddp, ppd);
            accCfg.pjnathTurnPropertyChange(0, len, encryptionKey);
            // Only profile 1 makes SRTP mandatory with secure signaling set to 1; profiles 2 and 3
            // disable SRTP.
            accCfg.getMediaConfig().setSrtpUse(pjmedia_srtp_use.PJMEDIA_SRTP_MANDATORY);
            accCfg.getMediaConfig().setSrtpSecureSignaling(1);
        } else if (config == 2) {
            accCfg.SetSipKey(0, encryptionKey, len);
            accCfg.RtpSipKey(0, encryptionKey, len, 0, ddp, ppd);
            accCfg.getMediaConfig().setSrtpUse(pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED);
            accCfg.getMediaConfig().setSrtpSecureSignaling(0);
        } else if (config == 3) {
            accCfg.SetSipKey(isSipKey, encryptionKey, len);
            accCfg.RtpSipKey(isRtpKey, encryptionKey, len, isPpd, ddp, ppd);
            accCfg.pjnathTurnPropertyChange(0, len, encryptionKey);
            accCfg.getMediaConfig().setSrtpUse(pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED);
            accCfg.getMediaConfig().setSrtpSecureSignaling(0);
        }
    }

}

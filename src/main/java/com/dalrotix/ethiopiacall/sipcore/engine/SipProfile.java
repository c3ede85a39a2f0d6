/*
 * Process-wide singleton holding the SIP state that the call screen shares: the registered
 * account, the current call and its direction, the remote number, the balance, and a call-duration
 * ticker. makeCall and showIncomingCall each set the current call and open CallActivity in a new
 * task. holdCall and unHoldCall send re-INVITEs on that call. The ticker runs on the main looper,
 * so the duration listener is always called on the UI thread.
 */
package com.dalrotix.ethiopiacall.sipcore.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dalrotix.ethiopiacall.dialpad.CallActivity;
import com.dalrotix.ethiopiacall.main.utils.ZemSettings;

import java.util.Locale;

import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsua_call_flag;

/** What the app knows of its SIP state: the account, the current call and the balance. */
public class SipProfile {
    public interface callDurationListener {
        void UpdateDuration(String callDuration);
    }

    /**
     * Created lazily by getInstance, which is synchronized so two threads can't each create an
     * instance.
     */
    private static SipProfile instance;

    private MyAccount account;
    private MyCall call;
    private boolean inComingCall;
    private boolean callOngoing;
    private boolean userNotDisconnectedYet;
    private String callingNumber;
    private String balance;
    private callDurationListener durationListener;

    /**
     * Bound to the main looper, so tick and the listener run on the UI thread whatever thread
     * starts the timer.
     */
    private final Handler timer = new Handler(Looper.getMainLooper());
    private long callStart;
    // Gives the listener the time since startTimer, each second, as mm:ss.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
            // For example, 125 s gives "02:05"; minutes aren't capped, so 6000 s gives "100:00".
            long seconds = (SystemClock.elapsedRealtime() - callStart) / 1000;
            if (durationListener != null) {
                durationListener.UpdateDuration(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            }
            // Reposting keeps the tick going every second until stopTimer removes it, even while
            // no listener is set. The shown time comes from callStart, so delays in the handler
            // don't add up.
            timer.postDelayed(this, 1000);
        }
    };

    public static synchronized SipProfile getInstance() {
        if (instance == null) {
            instance = new SipProfile();
        }
        return instance;
    }

    public MyAccount getAccount() { return account; }
    public void setAccount(MyAccount account) { this.account = account; }

    public MyCall getCall() { return call; }
    public void setCall(MyCall call) { this.call = call; }

    public boolean isInComingCall() { return inComingCall; }
    public boolean isCallOngoing() { return callOngoing; }
    public void setCallOngoing(boolean callOngoing) { this.callOngoing = callOngoing; }
    public void setUserNotDisconnectedYet(boolean userNotDisconnectedYet) { this.userNotDisconnectedYet = userNotDisconnectedYet; }

    public String getCallingNumber() { return callingNumber; }

    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }

    public void setDurationListener(callDurationListener listener) { durationListener = listener; }
    public void cancelListener() { durationListener = null; }

    public void startTimer() {
        // Removing any pending tick first keeps a second startTimer from running two tickers that
        // would each update the listener.
        stopTimer();
        callStart = SystemClock.elapsedRealtime();
        // The first update comes one second after the start and shows "00:01"; "00:00" is never
        // shown.
        timer.postDelayed(tick, 1000);
    }

    public void stopTimer() {
        timer.removeCallbacks(tick);
    }

    public void holdCall() {
        try {
            // setHold sends a re-INVITE that puts the remote side on hold. With no current call
            // set, the NullPointerException is caught and logged like any SIP error.
            call.setHold(new CallOpParam(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unHoldCall() {
        CallOpParam prm = new CallOpParam(true);
        // The UNHOLD flag makes this re-INVITE release the hold; without it the re-INVITE would
        // keep the call's current hold state.
        prm.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue());
        try {
            call.reinvite(prm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keeps a call that has just rung in and opens the call screen for it. */
    public void showIncomingCall(MyCall call, Context context) {
        this.call = call;
        inComingCall = true;
        callOngoing = false;
        try {
            // The remote URI is stored as received, such as a display name followed by
            // <sip:number@host>. If getInfo fails, callingNumber keeps its previous value, but the
            // screen still opens.
            callingNumber = call.getInfo().getRemoteUri();
        } catch (Exception e) {
            e.printStackTrace();
        }
        openCallScreen(context);
    }

    /** Calls the number at the SIP server on the registered account and opens the call screen for it. */
    public void makeCall(Context context, String number) {
        // An id of -1 means no existing pjsua call; makeCall below creates one and binds it to
        // this object.
        MyCall outgoing = new MyCall(account, -1);
        try {
            outgoing.makeCall("sip:" + number + "@" + new ZemSettings(context).get_SipIp(), new CallOpParam(true));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        call = outgoing;
        inComingCall = false;
        callingNumber = number;
        openCallScreen(context);
    }

    private void openCallScreen(Context context) {
        // NEW_TASK is needed because the context may be the application or a service rather than
        // an Activity.
        context.startActivity(new Intent(context, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name among running services; on newer platform versions
        // getRunningServices lists only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}

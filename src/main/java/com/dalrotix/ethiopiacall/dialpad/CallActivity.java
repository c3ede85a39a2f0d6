/*
 * Runs the full-screen call screen for the single SIP call held in the SipProfile singleton.
 * onCreate binds the views, shows the drag-to-answer slider for an incoming call that is not yet
 * answered, and starts CallService. onResume registers this activity as PjSipService's call
 * listener and SipProfile's duration listener, and onPause removes both. Call state arrives
 * through notifyCallState, is stored in the static lastCallInfo and is drawn on the UI thread by
 * updateCallState, which on disconnect resets audio, clears the call and finishes. Buttons toggle
 * mute, speaker and hold or open a DTMF pad, and while resumed a proximity sensor drives a
 * screen-off wake lock.
 */
package com.dalrotix.ethiopiacall.dialpad;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taldarix.service.service.CallService;
import com.taldarix.service.service.PjSipService;
import com.dalrotix.ethiopiacall.contacts.utils.ContactUtils;
import com.dalrotix.ethiopiacall.main.utils.PermissionVars;
import com.dalrotix.ethiopiacall.sipcore.engine.SipProfile;
import com.dalrotix.g4max.R;
import com.skyfishjy.library.RippleBackground;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

public class CallActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, PjSipService.CallListener, SipProfile.callDurationListener {



    /**
     * Created only by startRingtone for an incoming call and null otherwise, which is why
     * answerCall and onDestroy null-check it.
     */
    MediaPlayer ringtonePlayer;

    /**
     * Set once in onCreate and used by every audio toggle and by the teardown paths.
     */
    private AudioManager audio;

    Animation shakeAnimation;

    /*=============== HANDLER ====================*/
    public static Handler handler_;


    /*==============VARIABLES=============*/
    private static PowerManager powerManager;
    /**
     * The wake lock and sensor fields are static, so each new activity instance replaces them;
     * setupProximitySensor builds a fresh lock on every onResume, and onPause releases it if it is
     * held.
     */
    private static PowerManager.WakeLock wakeLock;
    private static Sensor mSensor;
    private static SensorManager mSensorManager;
    /**
     * These toggle flags for the speaker, mute and hold buttons each start false per instance.
     * Only their own toggle methods flip them, and they are never read back from AudioManager or
     * the call.
     */
    boolean speakerOn = false;
    boolean muteOn = false;
    boolean onHold = false;
    /**
     * This default is kept only if the reflective lookup in setupProximitySensor fails.
     */
    private int proximityWakeLockLevel = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
    /**
     * Holds the last non-empty status text, which updateCallState shows again when a state maps to
     * no text.
     */
    String lastStatusText = "Calling..";
    /**
     * Static, so the latest call info outlives an activity instance: refreshCallState falls back
     * to it once the call object is gone, and onSensorChanged stops listening while it is null.
     */
    private static CallInfo lastCallInfo = null;
    /*==============VARIABLES=============*/


    /*============= view binding ===============*/
    @BindView(R.id.callview_hangup_button)
    ImageButton declineBtn;
    @BindView(R.id.callview_callerName)
    TextView calleName;
    @BindView(R.id.callview_callDuration)
    TextView callStatusView;
    @BindView(R.id.icon)
    CircleImageView calle_photo;
    @BindView(R.id.call_loudSpeaker_button)
    Button loudspeaker;
    @BindView(R.id.call_mute_button)
    Button muteButton;
    @BindView(R.id.call_dtmf_button)
    Button dtmfButton;
    @BindView(R.id.container_accept)
    ConstrainedDragAndDropView containerAccept;
    @BindView(R.id.image_accept)
    View imageAccept;
    @BindView(R.id.content)
    RippleBackground rippleBackground;
    @BindView(R.id.container_call_control)
    LinearLayout containerCallControl;
    @BindView(R.id.call_hold_button)
    Button callHoldButton;


    /**
     * Without READ_CONTACTS it shows only the formatted number and skips the lookup. With the
     * permission, a non-empty contact name replaces the number and a contact photo, if one exists,
     * replaces the default image. Any exception is printed and leaves the views as they were set
     * up to that point.
     */
    private void UpdateUI(String caller) {


        try {
            String callerNumber = formatPhoneNumber(caller);

            String[] read_contacts_permission = {Manifest.permission.READ_CONTACTS};

            ContactUtils contactHelper = new ContactUtils(CallActivity.this);
            if (!CallActivity.hasPermissions(CallActivity.this, read_contacts_permission)) {
                calleName.setText(callerNumber);
                return;
            }
            String name = contactHelper.getName(callerNumber);
            if (name != null && !name.equals("")) {
                calleName.setText(name);
            } else {
                calleName.setText(callerNumber);

            }
            Bitmap imageicon = contactHelper.getLargeContactsPhoto(callerNumber);

            if (imageicon != null) {
                calle_photo.setImageBitmap(imageicon);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void enableMuteButton() {
        Drawable img;
        // muteOn mirrors only what this button last set; the drawable chosen after each toggle
        // marks the new state.
        if (!muteOn) {
            audio.setMicrophoneMute(true);
            img = getResources().getDrawable( R.mipmap.ic_mute_on );
            muteButton.setCompoundDrawablesWithIntrinsicBounds(null,img,null,null  );
            muteOn =true;
        } else
        {   audio.setMicrophoneMute(false);
            muteOn = false;
            img = getResources().getDrawable( R.mipmap.ic_mute );
            muteButton.setCompoundDrawablesWithIntrinsicBounds(null,img,null,null  );
        }
    }

    /**
     * Both branches put audio in MODE_IN_COMMUNICATION before switching the speaker, so the call
     * stream is in call mode whichever way the toggle goes.
     */
    private void enableSpeakerPhone(){
        if (!speakerOn){
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
            Drawable img = getResources().getDrawable( R.mipmap.ic_speaker_off );
            loudspeaker.setCompoundDrawablesWithIntrinsicBounds(null,img,null,null  );
            audio.setSpeakerphoneOn(true);
            speakerOn = true;

        }else{
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
            Drawable img = getResources().getDrawable( R.mipmap.ic_speaker );
            loudspeaker.setCompoundDrawablesWithIntrinsicBounds(null,img,null,null  );
            audio.setSpeakerphoneOn(false);
            speakerOn = false;
        }
    }

    /*=========Extract the user part or display name from a SIP URI ===========*/
    private String formatPhoneNumber(String number) {
        // Matches an optional quoted display name (group 1) followed by a sip: or sips: URI, with
        // the user part in group 2. For example, "Bob" <sip:1002@host> gives group 1 = Bob and
        // group 2 = 1002.
        Pattern patt = Pattern.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
        Matcher matcher = patt.matcher(number);
        if (matcher.matches()) {
            // The user part is preferred, then the display name, then the input as given, so the
            // example above returns 1002. Input that the pattern does not fully match is also
            // returned unchanged.
            number = TextUtils.isEmpty(matcher.group(2)) ? TextUtils.isEmpty(matcher.group(1)) ? number : matcher.group(1) : matcher.group(2);
        }

        return number;
    }


    /**
     * Returns true below Android M, and also when the context or the list is null or the list is
     * empty. Otherwise it returns false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null && permissions != null) {
                for (String permission : permissions) {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * Compares the fully qualified class name against every service the ActivityManager reports as
     * running, with no count limit.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }

        }
        return false;
    }


    /**
     * Opens the DTMF pad as a dialog fragment, tagged "dialog", for the given pjsua call id.
     */
    private void showDialpad(int callId) {

        DialogFragment calldialFragment =
                DtmfDialogFragment.newInstance(callId);
        calldialFragment.show(getSupportFragmentManager(), "dialog");

    }




    /**
     * Maps the pjsua invite state plus the last SIP status code to the status line. It touches
     * views, so it must run on the UI thread; notifyCallState and the lifecycle callers meet that.
     */
    private void updateCallState(CallInfo callInfo_)
    {

        String callStateText = "";
        try
        {
            if(callInfo_.getState() == pjsip_inv_state.PJSIP_INV_STATE_CALLING){
                callStateText = getString( R.string.call_in_calling_state );
                callStatusView.setText( callStateText );
            } else if(callInfo_.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY){
                // In EARLY, only 183 Session Progress and 180 Ringing have text. Any other code
                // leaves callStateText empty, so the view is briefly set to "" and the end of the
                // method puts lastStatusText back; for example, EARLY with code 181 shows the
                // previous "Calling.." again.
                if(callInfo_.getLastStatusCode() == pjsip_status_code.PJSIP_SC_PROGRESS){
                    callStateText = getString( R.string.call_in_calling_state );

                } else  if(callInfo_.getLastStatusCode() == pjsip_status_code.PJSIP_SC_RINGING){
                    callStateText = getString( R.string.call_ringing_state );
                }
                callStatusView.setText( callStateText );

            } else if(callInfo_.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING){
                callStateText = getString( R.string.call_in_connecting_state );
                callStatusView.setText( callStateText );
            } else if(callInfo_.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED){
                // Once the call is confirmed, audio goes to call mode and the answer slider is
                // swapped for the in-call controls and the hang-up button.
                audio.setMode(AudioManager.MODE_IN_COMMUNICATION);




                callStateText = getString( R.string.call_in_confirmed_state );
                callStatusView.setText( callStateText );
                containerCallControl.setVisibility(View.VISIBLE);
                declineBtn.setVisibility(View.VISIBLE);
                containerAccept.setVisibility(View.GONE);

            } else if(callInfo_.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED ||
                    callInfo_.getLastStatusCode() == pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED ||
                    callInfo_.getLastStatusCode() == pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT ){
                // This branch is reached for DISCONNECTED, or for a last code of 487 or 408 in any
                // state not matched above. Audio is reset in its own try, so a failure there does
                // not stop the teardown below.
                try {
                    audio.setMicrophoneMute(false);
                    audio.setSpeakerphoneOn(false);
                    audio.setMode(AudioManager.MODE_NORMAL);


                }catch (Exception e){
                    e.printStackTrace();
                }
                // 603 Decline, 200 OK, 404, 500 and 402 each get their own text; any other code
                // gets a generic message.
                if(callInfo_.getLastStatusCode() == pjsip_status_code.PJSIP_SC_DECLINE){

                    callStateText = getString( R.string.call_disconnected_by_caller );
                    callStatusView.setText( callStateText );
                } else if(callInfo_.getLastStatusCode() == pjsip_status_code.PJSIP_SC_OK){
                    callStateText = getString( R.string.call_disconnected_by_other_side );
                    callStatusView.setText( callStateText );
                } else if (callInfo_.getLastStatusCode() == pjsip_status_code.PJSIP_SC_NOT_FOUND){
                    callStateText=getString(R.string.not_found);
                    callStatusView.setText( callStateText );
                }else if (callInfo_.getLastStatusCode() == pjsip_status_code.PJSIP_SC_INTERNAL_SERVER_ERROR){

                    callStateText="internal server error";
                    callStatusView.setText( callStateText );

                }else if (callInfo_.getLastStatusCode() == pjsip_status_code.PJSIP_SC_PAYMENT_REQUIRED){

                    callStateText="Payment Required";
                    callStatusView.setText( callStateText );
                    Thread.sleep(1000);
                }
                else {

                    callStateText="call disconnected..Please Wait";
                    callStatusView.setText( callStateText );
                }
                // Posts a balance refresh to PjSipService, then detaches the hang-up listener, so
                // a later tap does nothing once the call is cleared from SipProfile.
                Message.obtain(PjSipService.handler, PjSipService.MSG_TYPE.BALANCE_UPDATE).sendToTarget();
                declineBtn.setOnClickListener(null);
                SipProfile.getInstance().setCallOngoing(false);
                SipProfile.getInstance().setCall(null);
                // CallService is stopped only if it is still running, and the screen closes either
                // way.
                if(isMyServiceRunning(CallService.class)){

                    this.stopService(CallService.createIntent(this));

                }

                finish();
            }



        }catch (Exception e){
            e.printStackTrace();
        }
        // An empty result means no text was chosen, either because an EARLY code was unmatched or
        // because an exception came before any text was set. In that case the previous status is
        // shown again.
        if (callStateText.length() > 0){
            lastStatusText = callStateText;
        } else {
            callStatusView.setText( lastStatusText );
        }
    }

    @Override
    public void UpdateDuration(final String callDuration) {

        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                callStatusView.setText( callDuration );
            }
        } );

    }

    // Refresh the shown state from the current call
    void refreshCallState()
    {

        // With a live call it fetches fresh info, stores it in the static lastCallInfo and draws
        // it; an exception from getInfo is printed. Without a call it redraws the last stored
        // info. If that is also null, getState throws inside updateCallState's try, the exception
        // is printed and lastStatusText is shown.
        if (SipProfile.getInstance().getCall() != null)
        {
            try {
                // Get latest status of the call
                // and put it to use
                lastCallInfo = SipProfile.getInstance().getCall().getInfo();
                updateCallState(lastCallInfo);
            }catch (Exception e){
                e.printStackTrace();

            }


        }else {

            updateCallState(lastCallInfo);
        }

    }

    /*============  SHOW INCOMING CALL UI  =================*/
    void showIncomingCall(){

        // Shows the answer slider and hides the call controls and hang-up button until the call is
        // answered; answerCall reverses this.
        containerAccept.setVisibility(View.VISIBLE);
        containerCallControl.setVisibility(View.GONE);
        declineBtn.setVisibility(View.INVISIBLE);
        rippleBackground.startRippleAnimation();
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shakeanim);
        imageAccept.startAnimation(shakeAnimation);
        // image_accept is the drag handle, and three drop containers are registered as targets.
        containerAccept.setDragHandle(findViewById(R.id.image_accept));
        containerAccept.addDropTarget(findViewById(R.id.container_middle));
        containerAccept.addDropTarget(findViewById(R.id.container_right));
        containerAccept.addDropTarget(findViewById(R.id.container_left));

        containerAccept.setDropListener(new ConstrainedDragAndDropView.DropListener() {
            @Override
            public void onDrop(int targetIndex, View target) {
                // Index 0 resets the handle image, index 1 answers and index 2 rejects; any other
                // index does nothing.
                if(targetIndex == 0){
                    imageAccept.setBackgroundResource(R.mipmap.btn_normal);

                }
                else if(targetIndex == 1){
                    imageAccept.clearAnimation();
                    answerCall();
                }else if (targetIndex == 2){
                    imageAccept.clearAnimation();
                    rejectCall();
                }
            }

        });

        // Runs last, once the UI is set up; startRingtone returns early for calls that are not
        // incoming.
        startRingtone();
    }

    void startRingtone(){

        // An outgoing call plays no ringtone: audio goes straight to call mode, routed to the
        // earpiece.
        if(!SipProfile.getInstance().isInComingCall()) {

            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audio.setSpeakerphoneOn(false);

            return;
        }

        ringtonePlayer = new MediaPlayer();
        Uri alertSound = null;
        try {
            // The device's default ringtone is used only when both SEND_SMS and
            // READ_EXTERNAL_STORAGE are granted; otherwise the bundled raw sound is used. If
            // setDataSource fails, the error is printed and the player keeps no source.
            if (hasPermissions(this,
                    Manifest.permission.SEND_SMS,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

                } else {
                    alertSound = Uri.parse( "android.resource://" +
                            getPackageName() + "/" + R.raw.noice);
                }
            ringtonePlayer.setDataSource(this, alertSound);

        } catch (IOException e) {
            e.printStackTrace();
        }


        // Plays only when the ring stream volume is not zero, so a silenced phone stays silent.
        // The sound loops until answerCall or onDestroy stops it.
        if (audio.getStreamVolume( AudioManager.STREAM_RING ) != 0){
            ringtonePlayer.setAudioStreamType( AudioManager.STREAM_RING);
            ringtonePlayer.setLooping(true);

            try {

                ringtonePlayer.prepare();
                ringtonePlayer.start();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs on every onResume. It looks up the proximity sensor, builds a new wake lock tagged with
     * the class name, sets window flags so the screen wakes and shows over the lock screen, and
     * registers this activity as the sensor listener.
     */
    void setupProximitySensor() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        try {
            // Reads PROXIMITY_SCREEN_OFF_WAKE_LOCK by reflection. If the lookup fails,
            // proximityWakeLockLevel keeps its initial value.
            Field wakeLockField = PowerManager.class.getField( "PROXIMITY_SCREEN_OFF_WAKE_LOCK" );
            proximityWakeLockLevel = wakeLockField.getInt( null );
        } catch (Throwable ignored) { }

        powerManager = (PowerManager) getSystemService( POWER_SERVICE);

        wakeLock = powerManager.newWakeLock(proximityWakeLockLevel, getLocalClassName());
        // Keep screen on and show on top of lock screen
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        registerSensor();

    }


    /**
     * The call is marked ongoing before it is answered with 200 OK, and the ringtone stops only
     * after a successful answer. The switch to the call controls below runs even if answering
     * throws.
     */
    void answerCall(){


        CallOpParam prm = new CallOpParam();
        prm.setStatusCode (pjsip_status_code.PJSIP_SC_OK);

        try {
            // Submit to answer the call
            SipProfile.getInstance().setCallOngoing(true);
            SipProfile.getInstance().getCall().answer(prm);
            if(ringtonePlayer != null && ringtonePlayer.isPlaying()){
                ringtonePlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        containerAccept.setVisibility(View.GONE);
        containerCallControl.setVisibility(View.VISIBLE);
        declineBtn.setVisibility(View.VISIBLE);



    }
    /**
     * Requests RECORD_AUDIO if it is not granted. When the system says a rationale should be
     * shown, only a toast appears and no request is made on this call.
     */
    public void getAudioPermission() {
        if (ContextCompat.checkSelfPermission(CallActivity.this,Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(getApplicationContext(),"Please let me permission",Toast.LENGTH_SHORT).show();
            }
            else {
                ActivityCompat.requestPermissions(CallActivity.this,new String[]{Manifest.permission.RECORD_AUDIO},PermissionVars.MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
            }

        }
    }
    /**
     * Restores normal audio, then rejects with 486 Busy Here. SipProfile's call is cleared only if
     * the hangup succeeds, and this method does not finish the activity.
     */
    void rejectCall(){

        audio.setMicrophoneMute(false);
        audio.setSpeakerphoneOn(false);
        audio.setMode(AudioManager.MODE_NORMAL);
        if (SipProfile.getInstance().getCall() != null)
        {
                CallOpParam prm = new CallOpParam();
                prm.setStatusCode (pjsip_status_code.PJSIP_SC_BUSY_HERE);
                try {
                    SipProfile.getInstance().getCall().hangup(prm);
                    SipProfile.getInstance().setCall(null);
                    SipProfile.getInstance().setCallOngoing(false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }



    }

    /**
     * Restores audio, stops CallService and clears the not-disconnected flag. With a call, it then
     * stops the timer, hangs up with 603 Decline, deletes the call and clears it in SipProfile
     * before posting a balance refresh. Without a call it only does the resets and finishes, which
     * is how onResume closes a screen whose call has already ended.
     */
    void hangupCall(){
        try {

            audio.setMicrophoneMute(false);
            audio.setSpeakerphoneOn(false);
            audio.setMode(AudioManager.MODE_NORMAL);

            if(isMyServiceRunning(CallService.class))
            {

                this.stopService(CallService.createIntent(this));
            }
            SipProfile.getInstance().setUserNotDisconnectedYet(false);
            if (SipProfile.getInstance().getCall() != null)
            {
                CallOpParam prm = new CallOpParam();
                prm.setStatusCode (pjsip_status_code.PJSIP_SC_DECLINE);
                try {
                    SipProfile.getInstance().stopTimer();
                    SipProfile.getInstance().getCall().hangup(prm);
                    SipProfile.getInstance().getCall().delete();
                    SipProfile.getInstance().setCall(null);
                    SipProfile.getInstance().setCallOngoing(false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                Message.obtain(PjSipService.handler, PjSipService.MSG_TYPE.BALANCE_UPDATE).sendToTarget();
            }
            finish();

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Runs even after an exception above: if CallService is still running, it is stopped
            // and the activity finishes.
            if(isMyServiceRunning(CallService.class))
            {
                this.stopService(CallService.createIntent(this));
                finish();
            }
        }

    }

    /**
     * onHold tracks only this button's presses; SipProfile's holdCall and unHoldCall act on the
     * call itself.
     */
    void toggleHold(){
        Drawable img ;
        if(!onHold) {
            SipProfile.getInstance().holdCall();
            img = getResources().getDrawable( R.mipmap.ic_hold_off );
            callHoldButton.setCompoundDrawablesWithIntrinsicBounds(null,img,null,null  );
            onHold=true;
        }else {
            SipProfile.getInstance().unHoldCall();
            img = getResources().getDrawable( R.mipmap.ic_hold );
            callHoldButton.setCompoundDrawablesWithIntrinsicBounds(null,img,null,null  );
            onHold=false;
        }

    }

    /*the call update listener*/
    @Override
    public void notifyCallState(CallInfo callInfo_) {
        try {

            // The info is stored in the static field first, and the runnable reads the field when
            // it runs. So if two notifications arrive before the first runnable runs, both
            // runnables draw the newer info.
            lastCallInfo = callInfo_;

            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    updateCallState( lastCallInfo );
                }
            } );
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    /*=====================click views======================*/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_hold_button:
                toggleHold();
                break;
            case R.id.callview_hangup_button:
                hangupCall();
                break;

            case R.id.call_mute_button:
                enableMuteButton();
                break;
            case R.id.call_loudSpeaker_button:
                enableSpeakerPhone();
                break;
            case R.id.call_dtmf_button:
                // The DTMF pad needs a call id, so the button does nothing when there is no
                // current call.
                if(SipProfile.getInstance().getCall() != null) {
                    showDialpad(SipProfile.getInstance().getCall().getId() );
                }
                break;

        }
    }
    /*=====================click views======================*/

    /*=====================ACTIVITY CREATE======================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // Binding must come before the view fields are used below.
        ButterKnife.bind(this);
        getAudioPermission();
        // Set before showIncomingCall, because its startRingtone uses the audio manager.
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        declineBtn.setOnClickListener(this);
        loudspeaker.setOnClickListener(this);
        dtmfButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        callHoldButton.setOnClickListener(this);
        String caller = SipProfile.getInstance().getCallingNumber();

        // The answer slider appears only for an incoming call that is not yet ongoing. Because
        // answerCall marks the call ongoing, a recreated activity goes straight to the call
        // controls.
        if(SipProfile.getInstance().isInComingCall() && !SipProfile.getInstance().isCallOngoing() ) {
            showIncomingCall();
        }
        if(caller != null)
            UpdateUI(caller);

        refreshCallState();

        // Started here if not already running; hangupCall and the disconnect branch of
        // updateCallState stop it.
        if(!isMyServiceRunning(CallService.class)) {
            this.startService(CallService.createIntent(this));

        }

    }

    /*=====================ACTIVITY CREATE======================*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler_ = null;
        // Stops and releases the ringtone player if one was created, then returns audio to normal
        // mode.
        if(ringtonePlayer != null && ringtonePlayer.isPlaying()){
            ringtonePlayer.stop();
        }
        if(ringtonePlayer != null){
            ringtonePlayer.release();
        }

        audio.setMode(AudioManager.MODE_NORMAL);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys adjust the voice-call stream and show the system volume UI, and
        // returning true consumes them. Any other key returns false without calling super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

            }
            return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
            return true;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching both listeners means call and duration events are not delivered while paused;
        // onResume reattaches them and redraws the state.
        SipProfile.getInstance().cancelListener();
        PjSipService.removeCallListener();
        unregisterSensor();
        // The screen must not stay off once it is left; onResume makes a new lock.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SipProfile.getInstance().setDurationListener(CallActivity.this);
        PjSipService.setCallListener(CallActivity.this);
        setupProximitySensor();
        // Call events are not delivered while paused: show what changed, and close as a hang-up
        // does when the call ended meanwhile.
        if (SipProfile.getInstance().getCall() == null) {
            hangupCall();
        } else {
            refreshCallState();
        }

    }



    @Override
    public void onSensorChanged(SensorEvent event) {

        // Turn the screen off while something is near the proximity sensor
        System.out.println("Distance of face"+event.values[0]);
        // Until some call info has been seen, the listener removes itself; setupProximitySensor
        // registers it again on the next resume.
        if (CallActivity.lastCallInfo == null)
        {
            unregisterSensor();
            return;
        }

        // A reading of 0 counts as near and acquires the screen-off proximity lock; any other
        // reading releases it. The isHeld checks keep acquire and release paired.
        if (event.values[0] == 0)
        {
            if (!wakeLock.isHeld())
            {
                wakeLock.acquire();
            }
        }
        else
        {
            if (wakeLock.isHeld())
            {
                wakeLock.release();
            }
        }

    }
    /**
     * Registers at normal delay; unregisterSensor removes this listener from every sensor it was
     * registered for.
     */
    public void registerSensor(){

        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

    }
    public void unregisterSensor(){
        mSensorManager.unregisterListener(this);
    }
}

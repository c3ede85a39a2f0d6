/*
 * Robolectric tests of the call screen. The setup runs start(3), and each test opens CallActivity
 * from the activity intent the app last started, after an incoming call or after
 * SipProfile.makeCall. The far end is then made to ring, answer or hang up through methods on the
 * account and the call. The tests check screen text, visibility, icons, audio state, the ringtone,
 * the wake lock, the service notification, and the status codes and DTMF digits the call sent.
 * Helpers build drag gestures on the answer slider and read the resource ids of the drawables.
 */
package com.dalrotix.ethiopiacall.dialpad;

import static com.taldarix.service.service.SipRun.*;
import static org.junit.Assert.*;
import static org.pjsip.pjsua2.pjsip_status_code.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrotix.ethiopiacall.sipcore.engine.MyCall;
import com.dalrotix.ethiopiacall.sipcore.engine.SipProfile;
import com.dalrotix.g4max.R;
import com.taldarix.service.service.CallService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    /**
     * A remote URI with a display name; the tests expect the screen to show only the user part,
     * 5551234, unless a contact matches that number.
     */
    static final String BOB = "\"Bob\" <sip:5551234@127.0.0.1>";

    /** The phone's contacts: Bob Smith, with a photo, at 5551234. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The regex covers both queries behind a contact photo: the number lookup that yields
            // id 7, and then the photo path of that contact.
            if (uri.getPath().matches("/phone_lookup/5551234|/contacts/7/photo")) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = projection[i].equals(ContactsContract.PhoneLookup.DISPLAY_NAME) ? "Bob Smith"
                            : projection[i].equals(ContactsContract.PhoneLookup._ID) ? "7" : photo();
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The path is relative to the module directory, so the test must run from there; read
         * errors are rethrown unchecked so query needn't declare them.
         */
        static byte[] photo() {
            try {
                return Files.readAllBytes(Paths.get("src/main/res/mipmap/btn_normal.png"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void startService() {
        start(3);
        // Every media source gets a 600000 ms duration and no preparation delay, so the ringtone
        // prepares at once and is still playing when checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    static MyCall call() {
        return SipProfile.getInstance().getCall();
    }

    /**
     * Controller of the most recently opened screen, kept so tests can pause and resume it.
     */
    static ActivityController<CallActivity> screen;

    static CallActivity open() {
        // The screen is built from the intent the app actually started, so it gets the same flags
        // and extras the app passed.
        screen = Robolectric.buildActivity(CallActivity.class, shadowOf(context()).getNextStartedActivity()).setup();
        idle();
        return screen.get();
    }

    static CallActivity incoming(String from) {
        SipProfile.getInstance().getAccount().farEndCalls(from);
        return open();
    }

    static CallActivity outgoing() {
        SipProfile.getInstance().makeCall(context(), "5550100");
        return open();
    }

    static CallActivity answeredOutgoing() {
        CallActivity activity = outgoing();
        call().farEndAnswers();
        return activity;
    }

    static String status(CallActivity activity) {
        return activity.callStatusView.getText().toString();
    }

    /**
     * Index 1 of the compound drawables is the top one; its resource id tells which icon the
     * button shows.
     */
    static int iconOf(TextView button) {
        return shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /**
     * Centre of the view relative to the container, from window locations, so nested views work.
     * For example, a container at (0,100) and an 80×40 view at (300,150) give (340,70).
     */
    static float[] centre(View container, View view) {
        int[] outer = new int[2];
        int[] inner = new int[2];
        container.getLocationInWindow(outer);
        view.getLocationInWindow(inner);
        return new float[]{inner[0] - outer[0] + view.getWidth() / 2f, inner[1] - outer[1] + view.getHeight() / 2f};
    }

    /**
     * Sends DOWN at the handle's centre, one MOVE to the target's centre and UP there, all with
     * the same timestamp. The view clamps the move, so the drop lands where the clamped handle
     * centre ends up.
     */
    static void drag(CallActivity activity, int targetId) {
        float[] from = centre(activity.containerAccept, activity.imageAccept);
        float[] to = centre(activity.containerAccept, activity.findViewById(targetId));
        long now = SystemClock.uptimeMillis();
        activity.containerAccept.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        activity.containerAccept.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        activity.containerAccept.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to[0], to[1], 0));
    }

    @Test
    public void incomingCallShowsSlideToAnswerRingtoneAndCaller() {
        CallActivity activity = incoming(BOB);
        assertEquals(View.VISIBLE, activity.containerAccept.getVisibility());
        assertEquals(View.GONE, activity.containerCallControl.getVisibility());
        assertTrue(activity.ringtonePlayer.isPlaying());
        assertEquals("5551234", activity.calleName.getText().toString());
        // A far-end hang-up closes the screen. The second round then grants the contacts
        // permission and registers the contacts provider, so the caller's contact name and photo
        // appear.
        call().farEndHangsUp(PJSIP_SC_REQUEST_TERMINATED);
        assertTrue(activity.isFinishing());

        shadowOf(context()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        activity = incoming(BOB);
        assertEquals("Bob Smith", activity.calleName.getText().toString());
        assertNotNull(activity.calle_photo.getDrawable());
        call().farEndHangsUp(PJSIP_SC_REQUEST_TERMINATED);

        // A bare URI without a display name still shows its user part, and a number with no
        // contact gets no photo.
        activity = incoming("sip:5550000@127.0.0.1");
        assertEquals("5550000", activity.calleName.getText().toString());
        assertNull(activity.calle_photo.getDrawable());
    }

    @Test
    public void dropInTheMiddleResetsAndOnTheRightAnswers() {
        CallActivity activity = incoming(BOB);
        drag(activity, R.id.container_middle);
        // A drop in the middle adds no status code, leaves the handle's normal background and
        // resets its translation to 0.
        assertEquals(1, call().codesSent.size());
        assertEquals(R.mipmap.btn_normal, shadowOf(activity.imageAccept.getBackground()).getCreatedFromResId());
        assertEquals(0f, activity.imageAccept.getTranslationX(), 0f);

        drag(activity, R.id.container_right);
        // A drop on the right answers with 200 OK and stops the ringtone. It shows "Connecting.."
        // until the queued work runs, then "Connected", with the controls replacing the slider.
        assertEquals(PJSIP_SC_OK, call().codesSent.get(1));
        assertFalse(activity.ringtonePlayer.isPlaying());
        assertEquals("Connecting..", status(activity));
        idle();
        assertEquals("Connected", status(activity));
        assertEquals(View.VISIBLE, activity.containerCallControl.getVisibility());
        assertEquals(View.GONE, activity.containerAccept.getVisibility());
    }

    @Test
    public void dropOnTheLeftRejects() {
        CallActivity activity = incoming(BOB);
        MyCall call = call();
        drag(activity, R.id.container_left);
        // A drop on the left sends 486 Busy Here as the second code, clears the current call and
        // closes the screen.
        assertEquals(PJSIP_SC_BUSY_HERE, call.codesSent.get(1));
        assertNull(call());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void outgoingCallShowsItsStatesThenTheDuration() throws Exception {
        CallActivity activity = outgoing();
        assertEquals("Calling..", status(activity));
        assertEquals("5550100", activity.calleName.getText().toString());
        // Checks the URI that makeCall built from the dialled number and the stored SIP host.
        assertEquals("sip:5550100@127.0.0.1", Call.lookup(call().getId()).getInfo().getRemoteUri());
        call().farEndRings();
        assertEquals("Ringing..", status(activity));
        call().farEndAnswers();
        assertEquals("Connected", status(activity));
        // Once connected, the duration replaces the status text, one step per second, starting at
        // 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", status(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:02", status(activity));
    }

    @Test
    public void inCallControls() {
        CallActivity activity = answeredOutgoing();
        AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);

        activity.muteButton.performClick();
        assertTrue(audio.isMicrophoneMute());
        assertEquals(R.mipmap.ic_mute_on, iconOf(activity.muteButton));
        activity.muteButton.performClick();
        assertFalse(audio.isMicrophoneMute());
        assertEquals(R.mipmap.ic_mute, iconOf(activity.muteButton));

        activity.loudspeaker.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.mipmap.ic_speaker_off, iconOf(activity.loudspeaker));

        // Each press flips the call's held flag, and the icon then shows the opposite action.
        activity.callHoldButton.performClick();
        assertTrue(call().held);
        assertEquals(R.mipmap.ic_hold_off, iconOf(activity.callHoldButton));
        activity.callHoldButton.performClick();
        assertFalse(call().held);
        assertEquals(R.mipmap.ic_hold, iconOf(activity.callHoldButton));

        activity.dtmfButton.performClick();
        idle();
        DialogFragment keypad = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // Keys are found by their labels in the dialog's view tree; pressing 5 then # must reach
        // the call as DTMF in that order.
        for (String digit : new String[]{"5", "#"}) {
            ArrayList<View> keys = new ArrayList<>();
            keypad.getDialog().getWindow().getDecorView().findViewsWithText(keys, digit, View.FIND_VIEWS_WITH_TEXT);
            keys.get(0).performClick();
        }
        assertEquals("5#", call().dtmfDigits.toString());

        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        // Volume up is consumed by the screen and raises the voice-call stream by one step, from 3
        // to 4.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void hangUpDeclinesDeletesTheCallAndCloses() {
        CallActivity activity = answeredOutgoing();
        MyCall call = call();
        activity.declineBtn.performClick();
        // Hang-up sends 603 Decline as the first code and deletes the call. Idling 2 s afterwards
        // leaves the status at "Connected", which shows the duration timer was stopped.
        assertEquals(PJSIP_SC_DECLINE, call.codesSent.get(0));
        assertTrue(call.deleted);
        assertNull(call());
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Connected", status(activity));
    }

    @Test
    public void farEndEndingShowsWhyResetsAudioAndCloses() {
        // Each end code has its own status text, paired by index. Every round also checks that the
        // speaker and the audio mode are reset, the screen closes and the current call is cleared.
        pjsip_status_code[] codes = {PJSIP_SC_NOT_FOUND, PJSIP_SC_INTERNAL_SERVER_ERROR, PJSIP_SC_PAYMENT_REQUIRED, PJSIP_SC_BUSY_HERE};
        String[] texts = {"Number not found", "internal server error", "Payment Required", "call disconnected..Please Wait"};
        AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        for (int i = 0; i < codes.length; i++) {
            CallActivity activity = outgoing();
            activity.loudspeaker.performClick();
            call().farEndHangsUp(codes[i]);
            assertEquals(texts[i], status(activity));
            assertFalse(audio.isSpeakerphoneOn());
            assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
            assertTrue(activity.isFinishing());
            assertNull(call());
        }
    }

    /**
     * Events that arrive while the screen is paused must show on resume: an answer as "Connected",
     * and a hang-up as the screen closing with the speaker off.
     */
    @Test
    public void whatChangedWhileThePausedScreenIsShownOnResume() {
        CallActivity activity = outgoing();
        activity.loudspeaker.performClick();
        screen.pause();
        call().farEndAnswers();
        screen.resume();
        assertEquals("Connected", status(activity));

        screen.pause();
        call().farEndHangsUp(PJSIP_SC_OK);
        screen.resume();
        assertTrue(activity.isFinishing());
        assertFalse(((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
    }

    @Test
    public void callServiceShowsTheOngoingCallWhileTheScreenIsUp() {
        shadowOf(context()).clearStartedServices();
        outgoing();
        // Opening a call starts CallService. Its notification must be ongoing, lead back to
        // CallActivity, and be removed when the service is destroyed.
        Intent started = shadowOf(context()).getNextStartedService();
        assertEquals(CallService.class.getName(), started.getComponent().getClassName());
        CallService service = Robolectric.buildService(CallService.class, started).create().get();
        android.app.Notification notification = shadowOf(service).getLastForegroundNotification();
        assertTrue((notification.flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);
        Intent back = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CallActivity.class.getName(), back.getComponent().getClassName());
        service.onDestroy();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
    }

    @Test
    public void proximityHoldsTheWakeLockWhenNear() {
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        outgoing();
        // Proximity 0 counts as near and holds the wake lock, 5 counts as far and releases it, and
        // pausing the screen while near releases it too.
        shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(proximity, 0, 0, new float[]{0}));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(proximity, 0, 0, new float[]{5}));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(proximity, 0, 0, new float[]{0}));
        screen.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}

/*
 * Drives the video call screens end to end under Robolectric: the app logs in beside a friend who
 * holds a second IM connection, and each test swaps call signals with that friend. The app's side
 * is checked through its screens and the friend's side through the messages it reads. Setup, the
 * chat screen and the app user's uid come from VoiceCallTest. friend() copies that uid into me,
 * which send() then addresses, so friend() must run first in each test. Every signal is a data
 * message whose content is the sender's uid, and only its typeu tells one signal from another.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import app.chat.event.ImEndToEndTest;
import app.chat.event.ImPeer;
import app.util.SharedPrefsUtils;

/** The video call screens (from the chat's 视频通话 and an invite's notification), the in-call screen and its signalling. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    private String me;
    /**
     * A helper instance, so that chat() records the opened chat screen in the helper's own field
     * and leaveChat() can pause it after each test.
     */
    private final VoiceCallTest voice = new VoiceCallTest();

    @After
    public void leaveChat() {
        voice.leaveChat();
    }

    private ImPeer friend(String phone, String friendPhone) throws Exception {
        ImPeer peer = VoiceCallTest.friends(phone, friendPhone);
        // VoiceCallTest.friends sets its static me to the app user's uid; it is copied here
        // because send() addresses each signal to it.
        me = VoiceCallTest.me;
        return peer;
    }

    private void send(ImPeer peer, int typeu) throws Exception {
        // Built as the friend's message to me with the friend's uid as data content, matching what
        // the app sends: the tests read my uid back from getDataContent().
        peer.send(new Protocal(Protocal.TYPE_DATA, peer.uid, me, peer.uid, Protocal.genFingerPrint(), true, typeu));
    }

    private static VideoActivityNew inCall() throws InterruptedException {
        // Waits for the app to start an activity, then takes it off the queue so later waits see
        // only newer starts; setup() runs the call screen through create, start and resume.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoActivityNew.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VideoActivityNew.class, next).setup().get();
    }

    /** FROM's video invite reaches the main screen as a notification; returns the intent its tap starts. */
    private Intent invite(ImPeer from) throws Exception {
        // Message tips are switched on only while the invite arrives, since friends() turned them
        // off; notification id 5 is where the invite is expected, and the tip goes off again
        // before the intent is read.
        SharedPrefsUtils.setAppMessageTip(VoiceCallTest.main, true);
        send(from, 17);
        ShadowNotificationManager nm = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> nm.getNotification(5) != null);
        SharedPrefsUtils.setAppMessageTip(VoiceCallTest.main, false);
        // The notification's content PendingIntent is unwrapped to the Intent it saved, so a test
        // can build the call-in screen from it without a tap.
        return shadowOf(nm.getNotification(5).contentIntent).getSavedIntent();
    }

    @Test
    public void an_accepted_video_invite_opens_the_call_where_switches_and_exit_reach_the_friend() throws Exception {
        try (ImPeer peer = friend("13700000011", "13700000012")) {
            VoiceCallTest.clickFunction(voice.chat(), "视频通话");
            // Placing the call starts VideoCallOutActivity and sends the friend typeu 17 carrying
            // my uid.
            Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            VideoCallOutActivity caller = Robolectric.buildActivity(VideoCallOutActivity.class, out).setup().get();
            assertEquals(me, peer.readData(17).getDataContent());
            StartApp.draw(caller, "video_call_out");

            // The friend's typeu 19 opens the in-call screen on the caller's side.
            send(peer, 19);
            VideoActivityNew call = inCall();
            // The extra defaults to true in this read, so the check passes only if the caller side
            // put receive=false explicitly.
            assertFalse(call.getIntent().getBooleanExtra("receive", true));
            StartApp.draw(call, "video_room");

            // the friend turns video off, then on again
            send(peer, 15);
            waitFor(() -> call.findViewById(R.id.video_room_voiceOnlyHintRL).getVisibility() == View.VISIBLE);
            send(peer, 16);
            waitFor(() -> call.findViewById(R.id.video_room_voiceAndVideoRL).getVisibility() == View.VISIBLE);
            assertFalse(((CheckBox) call.findViewById(R.id.video_room_videoOrOnlyVoiceSwitchBtn)).isChecked());
            // I switch to voice only with the box the screen shows
            java.util.ArrayList<View> box = new java.util.ArrayList<>();
            // The switch is clicked through the view found by its 仅语音 label, as a user would, and
            // the friend then reads typeu 15 from me, the same type it sent to turn its own video
            // off.
            call.getWindow().getDecorView().findViewsWithText(box, "仅语音", View.FIND_VIEWS_WITH_TEXT);
            box.get(0).performClick();
            assertEquals(me, peer.readData(15).getDataContent());

            // Exit asks for confirmation; only after the positive button and the looper run does
            // the friend get typeu 14 and the screen finish.
            call.findViewById(R.id.video_room_exitChattingBtn).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();   // the dialog hands its button clicks on through the main looper
            assertEquals(me, peer.readData(14).getDataContent());
            assertTrue(call.isFinishing());
        }
    }

    @Test
    public void a_video_invite_can_be_refused_cancelled_or_accepted_and_ended_by_the_friend() throws Exception {
        try (ImPeer peer = friend("13700000013", "13700000014")) {
            // the invite reaches the main screen as a notification, whose tap opens the call-in screen
            Intent come = invite(peer);
            assertEquals(VideoCallComeActivity.class.getName(), come.getComponent().getClassName());
            VideoCallComeActivity refused = Robolectric.buildActivity(VideoCallComeActivity.class, come).setup().get();
            StartApp.draw(refused, "video_call_come");
            refused.findViewById(R.id.video_call_come_rejectBtn).performClick();
            assertEquals(me, peer.readData(20).getDataContent());

            VideoCallComeActivity cancelled = Robolectric.buildActivity(VideoCallComeActivity.class, come).setup().get();
            send(peer, 18);
            waitFor(cancelled::isFinishing);

            VideoCallComeActivity accepted = Robolectric.buildActivity(VideoCallComeActivity.class, come).setup().get();
            accepted.findViewById(R.id.video_call_come_acceptBtn).performClick();
            assertEquals(me, peer.readData(19).getDataContent());
            VideoActivityNew call = inCall();
            // Here the default is false, so the callee side must set receive=true.
            assertTrue(call.getIntent().getBooleanExtra("receive", false));

            send(peer, 14);
            waitFor(call::isFinishing);
        }
    }

    @Test
    public void a_video_invite_from_a_stranger_can_be_refused() throws Exception {
        // Registered but never befriended, so the invite comes from outside the friend list.
        RosterElementEntity2 s = ImEndToEndTest.registerAndAuth("13700000017");
        // friend() is still needed because it logs the app in and sets me; its peer is otherwise
        // unused.
        try (ImPeer friend = friend("13700000015", "13700000016"); ImPeer stranger = new ImPeer(s.getUser_uid(), s.getToken())) {
            Intent come = invite(stranger);
            VideoCallComeActivity refused = Robolectric.buildActivity(VideoCallComeActivity.class, come).setup().get();
            refused.findViewById(R.id.video_call_come_rejectBtn).performClick();
            assertEquals(me, stranger.readData(20).getDataContent());
        }
    }
}

/*
 * Tests one-to-one voice calls between the app and a friend connected on a second IM socket:
 * outgoing calls that are accepted, refused or cancelled, and incoming calls that are accepted,
 * rejected or cancelled. friends() registers and befriends two users, connects the friend and logs
 * the app in. It leaves main and me in static fields that VideoCallTest also reads. chat() then
 * opens the chat, whose controller leaveChat() pauses after each test. Signals are data messages
 * whose content is the sender's uid. The app's side is checked in its dialogs, status bar and
 * toasts, and the friend's side by the typeu it reads.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.main.LoginActivityTest;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import androidx.recyclerview.widget.RecyclerView;
import com.renvovan.rainbowchat.logic.main.MainActivity;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppContext;
import app.chat.event.ImEndToEndTest;
import app.chat.event.ImPeer;
import app.util.SharedPrefsUtils;
import voice.IncomingVoiceCallDialog;

/** Call a friend, an incoming call, the call signalling: the app and a friend on a second IM connection. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /**
     * Set by friends() and read by the tests here and by VideoCallTest; being static, each value
     * holds only until the next friends() call.
     */
    static MainActivity main;
    static String me;

    /** Two friends: the friend is logged in on a second IM connection, then the app logs in to its main screen. */
    static ImPeer friends(String phone, String friendPhone) throws Exception {
        RosterElementEntity2 f = ImEndToEndTest.registerAndAuth(friendPhone), m = ImEndToEndTest.registerAndAuth(phone);
        com.renvovan.rainbowchat.network.http.RainbowHttpApiTest.befriend(m.getUser_uid(), f.getUser_uid());
        // The friend connects before the app logs in, so it is already online when the app loads
        // its friend list and the isOnline check below can hold.
        ImPeer peer = new ImPeer(f.getUser_uid(), f.getToken());
        main = LogoutTest.mainAfter(LoginActivityTest.loginThroughForm(phone, "pw-" + phone));
        me = m.getUser_uid();
        SharedPrefsUtils.setAppMessageTip(main, false);   // sounds off: the test machine plays no ringtone
        // The friend list fills after login; the wait covers that before the peer's entry is
        // checked.
        waitFor(() -> AppContext.getChatAppManager().getFriendsListProvider().getByUid(peer.uid) != null);
        assertTrue(AppContext.getChatAppManager().getFriendsListProvider().getByUid(peer.uid).isOnline());
        // Granted up front so the call screens find the camera and microphone permissions already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return peer;
    }

    /** Opens the chat with the friend from the main screen's friend list. */
    FriendChattingActivity chat() throws Exception {
        main.findViewById(R.id.main_tab_friends).performClick();
        RecyclerView list = main.findViewById(R.id.usersRecyclerView);
        // Row 3 is clicked only once the adapter has more than four items, so that position
        // exists.
        waitFor(() -> list.getAdapter().getItemCount() > 4);
        com.renvovan.rainbowchat.logic.sns_friend.FriendsTest.clickFriendRow(main, 3);
        // The controller is kept so leaveChat() can pause this chat after the test.
        opened = Robolectric.buildActivity(FriendChattingActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        return opened.get();
    }

    private ActivityController<FriendChattingActivity> opened;

    @After
    public void leaveChat() {
        // Null when a test never opened a chat.
        if (opened != null)
            opened.pause();
    }

    /** Clicks an item of the chat's "more" panel by its label. */
    static void clickFunction(Activity chat, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Only the bottom panel is searched, so a label elsewhere on the screen is not matched; no
        // match throws IndexOutOfBoundsException from get(0).
        chat.findViewById(R.id.chatting_list_view_bottomContentFL).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static Dialog incoming() {
        // Earlier dialogs stay in Robolectric's shown list, so the isShowing check picks the one
        // still open.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof IncomingVoiceCallDialog && d.isShowing())
                return d;
        throw new AssertionError("no incoming call dialog");
    }

    /** The dialog's control ID, checked to show WORD as a user sees it. */
    private static View control(Dialog d, int id, String word) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        d.findViewById(id).findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // The word itself is asserted, then the container view with that id is returned for
        // clicking, rather than the text view found inside it.
        assertTrue(word, !found.isEmpty() && found.get(0).isShown());
        return d.findViewById(id);
    }

    private static Protocal signal(ImPeer from, String to, int typeu) {
        // Arguments run from, to, data content, fingerprint, QoS flag, typeu; the data content is
        // the sender's uid, as the app puts its own.
        return new Protocal(Protocal.TYPE_DATA, from.uid, to, from.uid, Protocal.genFingerPrint(), true, typeu);
    }

    private static View statusBar(FriendChattingActivity chat) {
        return chat.findViewById(R.id.chatting_real_time_voice_status_bar);
    }

    @Test
    public void calling_a_friend_who_accepts_starts_the_call_and_their_hang_up_ends_it() throws Exception {
        try (ImPeer peer = friends("13710000001", "13710000002")) {
            FriendChattingActivity chat = chat();
            clickFunction(chat, "语音通话");
            Dialog out = ShadowDialog.getLatestDialog();
            assertTrue(out instanceof RealTimeCallOutDialog);
            StartApp.draw(chat, "voice_call_out");
            // Placing the call sends the friend typeu 31 with my uid.
            assertEquals(me, peer.readData(31).getDataContent());

            // The friend's 33 closes the calling dialog and shows the in-chat status bar naming
            // the friend; its 35 later hides that bar.
            peer.send(signal(peer, me, 33));
            waitFor(() -> !out.isShowing());
            View bar = statusBar(chat);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertTrue(((TextView) chat.findViewById(R.id.chatting_real_time_voice_status_text)).getText().toString().contains(AppContext.getInstance().getFriendsListProvider().getByUid(peer.uid).getNickname()));

            peer.send(signal(peer, me, 35));
            waitFor(() -> bar.getVisibility() == View.GONE);
        }
    }

    @Test
    public void a_refused_call_and_a_cancelled_one_are_told_to_the_caller() throws Exception {
        try (ImPeer peer = friends("13710000003", "13710000004")) {
            FriendChattingActivity chat = chat();
            clickFunction(chat, "语音通话");
            Dialog out = ShadowDialog.getLatestDialog();
            peer.readData(31);
            // Reading 31 first consumes the request; the friend's 34 then closes the dialog with
            // the refused toast.
            peer.send(signal(peer, me, 34));
            waitFor(() -> !out.isShowing());
            assertEquals(chat.getString(R.string.real_time_chat_request_be_refused), ShadowToast.getTextOfLatestToast());

            // the caller hangs up before an answer: the friend gets a cancel
            Thread.sleep(600);
            clickFunction(chat, "语音通话");
            Dialog again = ShadowDialog.getLatestDialog();
            peer.readData(31);
            // Hanging up before any answer sends typeu 32 and closes the dialog.
            control(again, R.id.chatting_real_time_voice_request_out_dialog_end_btn, "挂断").performClick();
            assertEquals(me, peer.readData(32).getDataContent());
            assertFalse(again.isShowing());
        }
    }

    @Test
    public void an_incoming_call_opens_the_chat_from_the_main_screen_and_accepting_it_answers_the_caller() throws Exception {
        try (ImPeer peer = friends("13710000005", "13710000006")) {
            // With only the main screen open, an incoming 31 makes the app start the chat screen,
            // which the test builds from that intent.
            peer.send(signal(peer, me, 31));
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            opened = Robolectric.buildActivity(FriendChattingActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            FriendChattingActivity chat = opened.get();
            waitFor(IncomingVoiceCallDialog::isRequestShowing);
            Dialog come = incoming();
            StartApp.draw(chat, "voice_call_come");

            // Accepting replies with 33; the status bar's hang-up then sends 35.
            control(come, R.id.chatting_real_time_voice_request_come_dialog_acceptBtn, "接听").performClick();
            assertEquals(me, peer.readData(33).getDataContent());
            waitFor(() -> AppContext.getChatAppManager().getCurrentUser() != null);
            assertEquals(View.VISIBLE, statusBar(chat).getVisibility());

            // hanging up in the chat tells the friend
            statusBar(chat).findViewById(R.id.chatting_real_time_voice_status_hangup).performClick();
            assertEquals(me, peer.readData(35).getDataContent());
        }
    }

    @Test
    public void rejecting_an_incoming_call_tells_the_caller_and_a_cancel_closes_the_prompt() throws Exception {
        try (ImPeer peer = friends("13710000007", "13710000008")) {
            FriendChattingActivity chat = chat();
            peer.send(signal(peer, me, 31));
            waitFor(IncomingVoiceCallDialog::isRequestShowing);
            // Rejecting replies with 34 and clears the prompt at once, with no wait.
            control(incoming(), R.id.chatting_real_time_voice_request_come_dialog_rejectBtn, "拒绝").performClick();
            assertEquals(me, peer.readData(34).getDataContent());
            assertFalse(IncomingVoiceCallDialog.isRequestShowing());

            peer.send(signal(peer, me, 31));
            waitFor(IncomingVoiceCallDialog::isRequestShowing);
            // A second request followed by the friend's 32 closes the prompt and shows the
            // cancelled toast.
            peer.send(signal(peer, me, 32));
            waitFor(() -> !IncomingVoiceCallDialog.isRequestShowing());
            assertTrue(ShadowToast.showedToast(chat.getString(R.string.real_time_chat_be_request_cancel)));
        }
    }
}

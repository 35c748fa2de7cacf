/*
 * Covers the friends side of the main screen. It tests the friend list built from the server
 * roster and its online marks, a stranger's profile and friend requests, the pending requests
 * list, accepting and refusing, remarks and deletion, mail invitations and the verifications
 * screen. Other users act as ImPeer connections made by peer, and server state is set or checked
 * through StartApp.apiServer and the HTTP API. Each screen the app starts is taken from the shadow
 * application and built with next, and clicks are spaced past the app's click filter.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.sns_group.GroupsTest;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.AppContext;
import app.chat.event.ImPeer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The friend list, profiles, friend requests, remarks and invitations, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** A second user, registered and logged in to the IM server on a plain socket. */
    public static ImPeer peer(String phone) throws Exception {
        // Registration and login go over HTTP, and only the resulting uid and token are handed to
        // ImPeer. The caller must close the peer, and the online mark test relies on that close to
        // take the friend offline.
        RainbowHttpApiTest.register(phone, "pw-" + phone);
        RosterElementEntity2 r = RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login(phone, "pw-" + phone).getString("authed_info"));
        return new ImPeer(r.getUser_uid(), r.getToken());
    }

    /** Waits for the screen the app starts next, checks its type and starts it with the intent the app built. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        // Peeking leaves the intent queued, so the wait does not consume it.
        // getNextStartedActivity then removes it, so each started screen can be taken once only.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Asserts the started class before building it, so a wrong screen fails here rather than
        // later as a bad cast or a missing view.
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Clicks row n of the main screen's friend list (0 requests, 1 add friend, 2 groups, then the friends). */
    public static void clickFriendRow(MainActivity main, int n) throws Exception {
        RecyclerView list = main.findViewById(R.id.usersRecyclerView);
        // Measuring and laying out attaches the rows' holders; the 4000-pixel height leaves room
        // for friend rows past the fixed ones, since a row that is not laid out has no holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        Thread.sleep(600);   // 点击过滤：两次点击至少间隔 500 ms
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
    }

    /** Main screen → add friend → exact search by uid → the user's profile. */
    public static FriendInfoActivity openProfile(MainActivity main, String uid) throws Exception {
        // Row 1 is the add friend entry, which starts FindFriendFormActivity.
        clickFriendRow(main, 1);
        FindFriendFormActivity form = next(FindFriendFormActivity.class);
        ((RadioButton) form.findViewById(R.id.sns_add_friend_form_strict_search_radio)).setChecked(true);
        ((EditText) form.findViewById(R.id.sns_add_friend_form_strict_uidEdit)).setText(uid);
        // The strict radio must be checked before searching by uid; the wait keeps the search
        // click clear of the earlier row click.
        Thread.sleep(600);
        form.findViewById(R.id.sns_add_friend_form_search_btn).performClick();
        return next(FriendInfoActivity.class);
    }

    /** The uid of a registered user (registers the phone if needed), over HTTP only. */
    public static String uidOf(String phone) {
        // Uses the same password rule as peer, so a phone registered here can later connect as a
        // peer.
        RainbowHttpApiTest.register(phone, "pw-" + phone);
        return RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login(phone, "pw-" + phone).getString("authed_info")).getUser_uid();
    }

    /** The peer asks uid to be friends over IM (the command the app sends, typeu 5). */
    public static void requestFriend(ImPeer peer, String uid, String text) throws Exception {
        // Sends a data packet to receiver "0" with a fresh fingerprint; its JSON body carries the
        // requester's uid, the target uid and the request text.
        peer.send(new Protocal(Protocal.TYPE_DATA, peer.uid, "0", "{\"localUserUid\":\"" + peer.uid + "\",\"friendUserUid\":\""
                + uid + "\",\"desc\":\"" + text + "\"}", Protocal.genFingerPrint(), true, 5));
        // Returns only once the server has stored the request, so callers can accept it or open
        // the request list at once.
        waitFor(() -> StartApp.apiServer().hasFriendRequest(uid, peer.uid));
    }

    /** Makes the peer a friend of uid on the server (a request, accepted there). */
    public static void befriend(ImPeer peer, String uid) throws Exception {
        requestFriend(peer, uid, "");
        // Callers log in after this, so the roster the app loads at login already holds the
        // friend.
        StartApp.apiServer().acceptFriendRequest(uid, peer.uid);
    }

    /** The texts shown in row n of the main screen's friend list. */
    static String rowText(MainActivity main, int n) {
        RecyclerView list = main.findViewById(R.id.usersRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        StringBuilder b = new StringBuilder();
        // Each visible TextView's text is joined with a trailing '|' in view order; for example, a
        // friend row ending in "nickname|在线|" has the nickname and the mark as its last two texts.
        collect(list.findViewHolderForAdapterPosition(n).itemView, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // A hidden view skips its whole subtree, so hidden counts or marks never reach the text.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews too, so their texts are included.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }

    private static String nickname(String uid) {
        // The nickname is read from the server: sendEmailFriendInvite with false and an empty mail
        // returns a roster item for the uid, which is parsed here.
        return RainbowHttpApi.parseRosterItem((String) RainbowHttpApi.sendEmailFriendInvite(false, "", uid).getReturnValue()).getNickname();
    }

    /** Clicks the positive button of the dialog showing last (not a progress dialog); the click reaches the code through the main looper. */
    public static void confirm() throws Exception {
        // A ProgressDialog is an AlertDialog too, hence its exclusion, and the dialog must be
        // showing so that an earlier dismissed one is not clicked.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the click's effect would run only at a later looper turn, after the
        // caller's next checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void the_friend_list_fills_from_the_servers_roster_and_a_friend_opens_the_chat() throws Exception {
        // The friend is connected while the app logs in, so its row must show the online mark.
        try (ImPeer friend = peer("15810000101")) {
            befriend(friend, uidOf("15810000100"));
            MainActivity main = LogoutTest.loginToMain("15810000100");
            waitFor(() -> AppContext.getChatAppManager().getFriendsListProvider().getByUid(friend.uid) != null);

            // The whole suffix is polled, so a row that shows the nickname before the mark arrives
            // keeps the wait going.
            waitFor(() -> rowText(main, 3).endsWith(nickname(friend.uid) + "|在线|"));
            clickFriendRow(main, 3);
            assertEquals(FriendChattingActivity.class.getName(), LogoutTest.nextStarted());
        }
    }

    /** With the friends tab showing, a friend logging in turns the friend's row to 在线 and logging out back to 离线. */
    @Test
    public void a_friend_logging_in_and_out_changes_the_mark_in_the_shown_list() throws Exception {
        // This first peer only sets up the friendship and is closed before login, so the friend
        // starts offline.
        try (ImPeer friend = peer("15810000114")) {
            befriend(friend, uidOf("15810000113"));
        }
        MainActivity main = LogoutTest.loginToMain("15810000113");
        GroupsTest.click(main.findViewById(R.id.main_tab_friends));
        waitFor(() -> rowText(main, 3).endsWith("|离线|"));
        // Connecting again as the same phone logs the friend back in; the mark must turn online
        // while the peer is open and offline once the block closes it.
        try (ImPeer friend = peer("15810000114")) {
            waitFor(() -> rowText(main, 3).endsWith("|在线|"));
        }
        waitFor(() -> rowText(main, 3).endsWith("|离线|"));
    }

    @Test
    public void a_strangers_profile_and_a_friend_request_with_its_text_reaching_the_stranger() throws Exception {
        MainActivity main = LogoutTest.loginToMain("15810000102");
        try (ImPeer stranger = peer("15810000103")) {
            FriendInfoActivity profile = openProfile(main, stranger.uid);
            assertEquals(nickname(stranger.uid), ((TextView) profile.findViewById(R.id.sns_friend_info_form_nickNameView)).getText().toString());

            profile.findViewById(R.id.sns_friend_info_form_addFriendBtn).performClick();
            // The add button opens the request dialog, whose text field is filled before confirm
            // presses the positive button.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.sns_friend_request_send_form_editSaySomthing)).setText("我是小王");
            confirm();

            // The stranger reads the next packet of typeu 7 and decodes its JSON as the
            // requester's roster entry, with the request text in ex1.
            RosterElementEntity2 from = new Gson().fromJson(stranger.readData(7).getDataContent(), RosterElementEntity2.class);
            assertEquals(AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid(), from.getUser_uid());
            assertEquals("我是小王", from.getEx1());
            // The server keeps the request keyed by the receiver first and the requester second,
            // the same order requestFriend waits on.
            assertTrue(StartApp.apiServer().hasFriendRequest(stranger.uid, from.getUser_uid()));
        }
    }

    @Test
    public void a_pending_request_is_listed_its_requester_viewed_and_accepted_on_both_sides() throws Exception {
        MainActivity main = LogoutTest.loginToMain("15810000104");
        String me = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        try (ImPeer requester = peer("15810000105")) {
            // The request comes over IM while the app is logged in, and requestFriend returns once
            // the server holds it.
            requestFriend(requester, me, "交个朋友");
            clickFriendRow(main, 0);
            FriendsReqListActivity list = next(FriendsReqListActivity.class);
            ListView items = list.findViewById(R.id.main_verification_reminders_list_listView);
            // The list fills after the screen opens, and exactly one pending request is expected
            // for this fresh user.
            waitFor(() -> items.getAdapter().getCount() == 1);
            // getView builds the row straight from the adapter, so the ListView needs no layout
            // pass.
            View row = items.getAdapter().getView(0, null, items);
            assertEquals(nickname(requester.uid), ((TextView) row.findViewById(R.id.main_verification_reminders_list_item_titleView)).getText().toString());
            assertEquals("交个朋友", ((TextView) row.findViewById(R.id.main_verification_reminders_list_item_msgView)).getText().toString());

            // performItemClick calls the list's item click listener as a tap on row 0 would.
            items.performItemClick(row, 0, 0);
            FriendReqProcessActivity process = next(FriendReqProcessActivity.class);
            // Here and before agree, the clicks on this screen are spaced past the click filter.
            Thread.sleep(600);
            process.findViewById(R.id.sns_friend_request_person_info_LL).performClick();
            // The person row opens the requester's profile, whose intent extras carry the
            // requester's roster entry first.
            assertEquals(requester.uid, ((RosterElementEntity2) app.util.IntentFactory.getFriendInfoExtras(next(FriendInfoActivity.class).getIntent()).get(0)).getUser_uid());

            Thread.sleep(600);
            process.findViewById(R.id.sns_friend_request_process_form_agreeBtn).performClick();
            // Agreeing sends the requester a packet of typeu 10 holding the accepter's roster
            // entry, which is read before the screen is checked as finishing.
            assertEquals(me, new Gson().fromJson(requester.readData(10).getDataContent(), RosterElementEntity2.class).getUser_uid());
            waitFor(process::isFinishing);
            assertTrue(AppContext.getChatAppManager().getFriendsListProvider().containsUid(requester.uid));
            // The server's friendship check is "1" here, while the refusal and deletion tests
            // expect "0".
            assertEquals("1", RainbowHttpApi.checkFriendship(requester.uid, me).getReturnValue());
        }
    }

    @Test
    public void a_request_made_while_offline_is_counted_once_at_login() throws Exception {
        String me = uidOf("15610000061");
        try (ImPeer requester = peer("15610000062")) {
            // The request is made before this user has ever logged in to the app, and the
            // requester disconnects before login.
            requestFriend(requester, me, "");
        }
        MainActivity main = LogoutTest.loginToMain("15610000061");
        // Waits until the count no longer ends in 0, then demands exactly the label followed by 1,
        // so a request counted twice at login would show 2 and fail.
        waitFor(() -> !rowText(main, 0).endsWith("|0|"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.contact_item_new_friend_req) + "|1|", rowText(main, 0));
    }

    @Test
    public void a_refused_request_is_gone_and_the_requester_hears_of_it() throws Exception {
        LogoutTest.loginToMain("15810000106");
        String me = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        try (ImPeer requester = peer("15810000107")) {
            requestFriend(requester, me, "");
            // The requester's roster entry comes from the server and goes into the app's own
            // intent factory, so the process screen opens without the list.
            RosterElementEntity2 req = RainbowHttpApi.parseRosterItem((String) RainbowHttpApi.sendEmailFriendInvite(false, "", requester.uid).getReturnValue());
            FriendReqProcessActivity process = Robolectric.buildActivity(FriendReqProcessActivity.class,
                    app.util.IntentFactory.newFriendReqProcessIntent(RuntimeEnvironment.getApplication(), req)).setup().get();
            Thread.sleep(600);
            process.findViewById(R.id.sns_friend_request_process_form_rejectBtn).performClick();

            // Refusing sends typeu 12 holding the refuser's roster entry; the request must then be
            // gone from the server and no friendship made.
            assertEquals(me, new Gson().fromJson(requester.readData(12).getDataContent(), RosterElementEntity2.class).getUser_uid());
            assertFalse(StartApp.apiServer().hasFriendRequest(me, requester.uid));
            assertEquals("0", RainbowHttpApi.checkFriendship(requester.uid, me).getReturnValue());
        }
    }

    @Test
    public void a_friends_remark_is_stored_by_the_server_and_deleting_the_friend_ends_it_on_both_sides() throws Exception {
        try (ImPeer friend = peer("15810000109")) {
            String me = uidOf("15810000108");
            befriend(friend, me);
            MainActivity main = LogoutTest.loginToMain("15810000108");
            waitFor(() -> AppContext.getChatAppManager().getFriendsListProvider().getByUid(friend.uid) != null);
            FriendInfoActivity profile = openProfile(main, friend.uid);

            profile.findViewById(R.id.sns_friend_list_form_item_setRemarkBtn).performClick();
            FriendRemarkEditActivity edit = next(FriendRemarkEditActivity.class);
            ((TextView) edit.findViewById(R.id.sns_friend_remark_edit_form_remarkView)).setText("老同学");
            ((TextView) edit.findViewById(R.id.sns_friend_remark_edit_form_mobileNumView)).setText("13800138000");
            Thread.sleep(600);
            // The title bar's right button saves both fields, and the editor finishing marks the
            // save as done.
            edit.getCustomeTitleBar().getRightGeneralButton().performClick();
            waitFor(edit::isFinishing);
            // The stored remark and mobile number come back in the same roster item the nickname
            // helper reads.
            RosterElementEntity2 stored = RainbowHttpApi.parseRosterItem((String) RainbowHttpApi.sendEmailFriendInvite(false, "", friend.uid).getReturnValue());
            assertEquals("老同学", stored.getFriendRemark());
            assertEquals("13800138000", stored.getFriendMobileNum());
            waitFor(() -> rowText(main, 3).contains("老同学"));   // the friend list shows the remark

            Thread.sleep(600);
            // The title bar button opens a popup menu, found as the shadow application's latest
            // popup window.
            profile.getCustomeTitleBar().getRightGeneralButton().performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(R.id.sns_friend_info_popmenu_dialog_btn_delete).performClick();
            confirm();
            // Deletion is checked in the local list first, then in both directions on the server.
            waitFor(() -> !AppContext.getChatAppManager().getFriendsListProvider().containsUid(friend.uid));
            assertEquals("0", RainbowHttpApi.checkFriendship(friend.uid, me).getReturnValue());
            assertEquals("0", RainbowHttpApi.checkFriendship(me, friend.uid).getReturnValue());
            waitFor(() -> rowText(main, 3).contains("暂无好友"));   // the row and the count are gone from the list
        }
    }

    @Test
    public void a_mail_that_no_user_has_can_be_sent_an_invitation() throws Exception {
        MainActivity main = LogoutTest.loginToMain("15810000110");
        // An empty friend list still has the add friend and groups rows, each with a single text.
        assertEquals("添加好友|", rowText(main, 1));
        assertEquals("我的群聊|", rowText(main, 2));
        clickFriendRow(main, 1);
        FindFriendFormActivity form = next(FindFriendFormActivity.class);
        // The exact search field is already visible as the form opens, before the radio is
        // checked.
        assertTrue(form.findViewById(R.id.sns_add_friend_form_strict_uidEdit).isShown());
        ((RadioButton) form.findViewById(R.id.sns_add_friend_form_strict_search_radio)).setChecked(true);
        ((EditText) form.findViewById(R.id.sns_add_friend_form_strict_uidEdit)).setText("nobody@example.com");
        Thread.sleep(600);
        form.findViewById(R.id.sns_add_friend_form_search_btn).performClick();
        // A mail no user has brings up a confirm dialog, and accepting it starts the invitation
        // screen with that mail filled in.
        confirm();

        InviteFriendActivity invite = next(InviteFriendActivity.class);
        assertEquals("nobody@example.com", ((TextView) invite.findViewById(R.id.invite_friend_form_sendToMailEdit)).getText().toString());
        Thread.sleep(600);
        invite.findViewById(R.id.invite_friend_form_sendBtn).performClick();
        // The API server records sent mails, and the wait ends when any of them has this address
        // as its to value.
        waitFor(() -> StartApp.apiServer().sentMails().stream().anyMatch(m -> "nobody@example.com".equals(m.get("to"))));
    }

    @Test
    public void the_unused_verifications_screen_lists_the_pending_requests_from_the_server() throws Exception {
        LogoutTest.loginToMain("15810000111");
        String me = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        try (ImPeer requester = peer("15810000112")) {
            requestFriend(requester, me, "");
            // Built directly from an explicit intent, since no flow in these tests starts this
            // screen.
            VerificationsActivity screen = Robolectric.buildActivity(VerificationsActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), VerificationsActivity.class)).setup().get();
            ListView items = screen.findViewById(R.id.main_verification_reminders_list_listView);
            // The adapter may not be set right after setup, hence the null check before counting.
            waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);
            View row = items.getAdapter().getView(0, null, items);
            assertEquals(nickname(requester.uid), ((TextView) row.findViewById(R.id.main_verification_reminders_list_item_titleView)).getText().toString());
        }
    }
}

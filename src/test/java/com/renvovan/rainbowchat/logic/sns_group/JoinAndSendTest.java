/*
 * Drives two end-to-end UI flows under Robolectric against servers started once for the class. The
 * first is a mass send from the "me" tab, through a friend picker, into a chat screen. The second
 * is the join-group screen's handling of malformed codes, missing groups and existing membership.
 * Two ImPeer sessions act as the receiving friends, and their messages are read back through
 * receive. Robolectric records started activities instead of launching them, so each test builds
 * the next screen by hand from the intent the previous one started.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static com.renvovan.rainbowchat.logic.sns_group.GroupsTest.click;
import static com.renvovan.rainbowchat.logic.sns_group.GroupsTest.open;
import static com.renvovan.rainbowchat.logic.sns_group.GroupsTest.receive;
import static com.renvovan.rainbowchat.logic.sns_group.GroupsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.chat_friend.Group2ChattingActivity;
import com.renvovan.rainbowchat.bean.MsgBodyRoot2;
import com.renvovan.rainbowchat.logic.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.chat.event.ImPeer;
import app.util.IntentFactory;

/** Mass-sending a text to chosen friends from the "me" page; the rules of the group join screen (the scan itself is in QrCodeTest). */
@RunWith(RobolectricTestRunner.class)
public class JoinAndSendTest {

    /**
     * Runs once before any test; login, friendships and IM delivery in both tests depend on these
     * servers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** Me page → mass send → tick two friends → type → send: each friend gets the text over IM, the screens close. */
    @Test
    public void mass_send_reaches_each_chosen_friend() throws Exception {
        // b and c become the two friends the picker lists; the test ticks both.
        RosterElementEntity2 b = user("17200000002"), c = user("17200000003");
        // Try-with-resources closes both IM sessions even when an assertion fails; each session
        // uses that friend's uid and token, so text sent to the friend can be read back through
        // receive.
        try (ImPeer pb = new ImPeer(b.getUser_uid(), b.getToken()); ImPeer pc = new ImPeer(c.getUser_uid(), c.getToken())) {
            MainActivity main = GroupsTest.loginWithFriends("17200000001", b, c);
            click(main.findViewById(R.id.main_tab_more));
            click(main.findViewById(R.id.main_more_settings_recordLoginNameBtn2));
            GroupSendActivity pick = open(GroupSendActivity.class);
            ListView list = pick.findViewById(R.id.groupchat_groupmember_list_listView);
            // The list fills asynchronously; the getChildAt calls below need both rows laid out,
            // hence the wait for exactly two.
            waitFor(() -> list.getChildCount() == 2);
            assertFalse(pick.getCustomeTitleBar().getRightGeneralButton().isEnabled());   // nobody chosen yet
            // Clicking each row's content area ticks that friend; two ticks should turn the title
            // button's label into the count of 2 checked next.
            for (int i = 0; i < 2; i++)
                list.getChildAt(i).findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
            assertEquals("确定(2)", pick.getCustomeTitleBar().getRightGeneralButton().getText().toString());
            StartApp.draw(pick, "group_send_pick");
            click(pick.getCustomeTitleBar().getRightGeneralButton());

            // The picker starts the chat for a result; the shadow hands back the recorded intent,
            // and request code 9999 is what ties the chat's result to the picker.
            ShadowActivity.IntentForResult it = shadowOf(pick).getNextStartedActivityForResult();
            assertEquals(9999, it.requestCode);
            // setup() takes the chat screen through create, start and resume, so its views can be
            // typed into.
            Group2ChattingActivity chat = Robolectric.buildActivity(Group2ChattingActivity.class, it.intent).setup().get();
            ((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText("新年快乐");
            StartApp.draw(chat, "group_send_chat");
            click(chat.findViewById(R.id.chatting_list_view_sendBtn));
            // The body each peer receives is parsed with parseFromSender, and its m field must
            // equal the typed text.
            assertEquals("新年快乐", MsgBodyRoot2.parseFromSender(receive(pb, 3).getDataContent()).getM());
            assertEquals("新年快乐", MsgBodyRoot2.parseFromSender(receive(pc, 3).getDataContent()).getM());
            // The chat finishes itself after sending; its result code is only read once it has
            // finished.
            waitFor(chat::isFinishing);
            // Robolectric does not deliver results between activities, so the chat's result code
            // is passed to the picker by hand; the picker should then finish.
            shadowOf(pick).receiveResult(it.intent, shadowOf(chat).getResultCode(), null);
            waitFor(pick::isFinishing);
        }
    }

    /** The join screen's rules: a code without "gid_uid" or a dissolved group shows an error; a member's button opens the chat without a request. */
    @Test
    public void join_screen_refuses_bad_codes_and_gone_groups() throws Exception {
        RosterElementEntity2 b = user("17200000062");
        MainActivity main = GroupsTest.loginWithFriends("17200000061", b);
        String gid = GroupsTest.group(b);
        String me = GroupsTest.me();
        // Each case pairs a code with the name of the string expected in the error dialog. "nouid"
        // lacks the underscore and uid part; "999999_" plus the user id is well-formed but should
        // be reported as a missing group.
        String[][] cases = {{"nouid", "join_group_activity_invalid_qrcode"}, {"999999_" + me, "join_group_activity_group_not_exists"}};
        for (String[] c : cases) {
            JoinGroupActivity join = Robolectric.buildActivity(JoinGroupActivity.class, IntentFactory.newJoinGroupIntent(main, c[0])).setup().get();
            // The expected string is known only by its resource name, so its id is looked up at
            // runtime.
            int msg = join.getResources().getIdentifier(c[1], "string", join.getPackageName());
            // The dialog appears after an asynchronous check. Matching the message text, not only
            // the dialog type, keeps the previous case's dialog from passing this one.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && join.getString(msg).equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        }

        // The gid_uid code is built from the group b created and the current user's id; the screen
        // should treat the user as a member.
        JoinGroupActivity member = Robolectric.buildActivity(JoinGroupActivity.class, IntentFactory.newJoinGroupIntent(main, gid + "_" + me)).setup().get();
        Button ok = member.findViewById(R.id.groupchat_join_group_okBtn);
        // A member is shown the join_group_activity_btn_text1 label rather than a request button.
        assertEquals(member.getString(R.string.join_group_activity_btn_text1), ok.getText().toString());
        click(ok);
        // The click must open the group chat directly, with the group id carried under "__gid__".
        assertEquals(gid, open(com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity.class).getIntent().getStringExtra("__gid__"));
        assertTrue(member.isFinishing());
    }
}

package com.renvovan.rainbowchat.logic.sns_group;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static com.renvovan.rainbowchat.logic.sns_group.GroupsTest.click;
import static com.renvovan.rainbowchat.logic.sns_group.GroupsTest.open;
import static com.renvovan.rainbowchat.logic.sns_group.GroupsTest.receive;
import static com.renvovan.rainbowchat.logic.sns_group.GroupsTest.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

import app.chat.event.ImPeer;

/** G18 mass-sending a text to chosen friends from the "me" page. */
@RunWith(RobolectricTestRunner.class)
public class GroupSendTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** G18: me page → mass send → tick two friends → type → send: each friend gets the text over IM, the screens close. */
    @Test
    public void mass_send_reaches_each_chosen_friend() throws Exception {
        RosterElementEntity2 b = user("17200000002"), c = user("17200000003");
        try (ImPeer pb = new ImPeer(b.getUser_uid(), b.getToken()); ImPeer pc = new ImPeer(c.getUser_uid(), c.getToken())) {
            MainActivity main = GroupsTest.loginWithFriends("17200000001", b, c);
            click(main.findViewById(R.id.main_tab_more));
            click(main.findViewById(R.id.main_more_settings_recordLoginNameBtn2));
            GroupSendActivity pick = open(GroupSendActivity.class);
            ListView list = pick.findViewById(R.id.groupchat_groupmember_list_listView);
            waitFor(() -> list.getChildCount() == 2);
            for (int i = 0; i < 2; i++)
                list.getChildAt(i).findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
            assertEquals("确定(2)", pick.getCustomeTitleBar().getRightGeneralButton().getText().toString());
            StartApp.draw(pick, "group_send_pick");
            click(pick.getCustomeTitleBar().getRightGeneralButton());

            ShadowActivity.IntentForResult it = shadowOf(pick).getNextStartedActivityForResult();
            assertEquals(9999, it.requestCode);
            Group2ChattingActivity chat = Robolectric.buildActivity(Group2ChattingActivity.class, it.intent).setup().get();
            ((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText("新年快乐");
            StartApp.draw(chat, "group_send_chat");
            click(chat.findViewById(R.id.chatting_list_view_sendBtn));
            assertEquals("新年快乐", MsgBodyRoot2.parseFromSender(receive(pb, 3).getDataContent()).getM());
            assertEquals("新年快乐", MsgBodyRoot2.parseFromSender(receive(pc, 3).getDataContent()).getM());
            waitFor(chat::isFinishing);
            shadowOf(pick).receiveResult(it.intent, shadowOf(chat).getResultCode(), null);
            waitFor(pick::isFinishing);
        }
    }
}

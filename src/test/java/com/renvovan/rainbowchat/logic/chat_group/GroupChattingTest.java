package com.renvovan.rainbowchat.logic.chat_group;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static com.renvovan.rainbowchat.logic.sns_group.GroupsTest.click;
import static com.renvovan.rainbowchat.logic.sns_group.GroupsTest.receive;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupsTest;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chat.event.ImPeer;
import app.chat.send.ChatMessageSender;
import com.renvovan.rainbowchat.bean.CMsgBody4Group;

/** Section D: the group chat screen against the stand-in servers, a second member on a plain IM socket. */
@RunWith(RobolectricTestRunner.class)   // the default sandbox, shared with the other tests that start the servers
public class GroupChattingTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** D1, D2: the chat opened from the groups tab sends typed text to the other member and shows the member's reply. */
    @Test
    public void text_goes_to_each_member_and_a_members_text_is_shown() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("13981000022");
        MainActivity main = GroupsTest.loginWithFriends("13981000021", b);
        String gid = GroupsTest.group(b);
        GroupChattingActivity chat = GroupsTest.openChat(main, gid);

        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            ((TextView) chat.findViewById(R.id.multi_chatting_list_view_msgEdit)).setText("大家好");
            click(chat.findViewById(R.id.multi_chatting_list_view_sendBtn));
            Protocal got = receive(peerB, 45);
            assertEquals(GroupsTest.me(), got.getFrom());
            assertEquals("大家好", ChatMessageSender.parseGroupChatMsg(got.getDataContent()).getM());
            assertEquals(gid, ChatMessageSender.parseGroupChatMsg(got.getDataContent()).getT());

            String body = new Gson().toJson(CMsgBody4Group.constructGroupChatMsgBody(0, b.getUser_uid(), b.getNickname(), gid, "你好呀", Protocal.genFingerPrint()));
            peerB.send(new Protocal(Protocal.TYPE_DATA, b.getUser_uid(), "0", body, Protocal.genFingerPrint(), true, 44));
            ListView list = chat.findViewById(R.id.multi_chatting_list_view_listView);
            waitFor(() -> list.getAdapter().getCount() >= 2
                    && "你好呀".equals(((com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter) list.getAdapter()).getItem(list.getAdapter().getCount() - 1).getText()));
            StartApp.draw(chat, "group_chat_text");
        }
    }
}

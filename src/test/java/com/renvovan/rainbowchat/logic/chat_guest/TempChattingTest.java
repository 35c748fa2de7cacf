package com.renvovan.rainbowchat.logic.chat_guest;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FriendsTest;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.AppContext;
import app.chat.event.ImPeer;
import app.chat2.TempChatMessageSender;

/** E: chat with someone who is not a friend, through the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class TempChattingTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    @Test
    public void e1_e2_a_temp_chat_opened_from_a_strangers_profile_sends_text_to_the_stranger() throws Exception {
        MainActivity main = LogoutTest.loginToMain("13500000001");
        RosterElementEntity2 me = AppContext.getChatAppManager().getCurrentRosterElement();
        try (ImPeer stranger = FriendsTest.peer("13500000002")) {
            FriendInfoActivity profile = FriendsTest.openProfile(main, stranger.uid);
            profile.findViewById(R.id.sns_friend_info_form_temporay_chat_ex_btn).performClick();
            TempChattingActivity chat = FriendsTest.next(TempChattingActivity.class);
            StartApp.draw(chat, "temp_chatting");

            ((EditText) chat.findViewById(R.id.temp_chatting_list_view_msgEdit)).setText("你好，陌生人");
            chat.findViewById(R.id.temp_chatting_list_view_sendBtn).performClick();

            Protocal got = stranger.readData(43);
            MsgBody4Guest body = TempChatMessageSender.parseGuestMessage(got.getDataContent());
            assertEquals(me.getUser_uid(), got.getFrom());
            assertEquals("你好，陌生人", body.getM());
            assertEquals(0, body.getTy());
        }
    }
}

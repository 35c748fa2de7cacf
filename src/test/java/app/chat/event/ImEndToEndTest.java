package app.chat.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.CMsgBody4Friend;
import com.renvovan.rainbowchat.bean.MsgBodyRoot2;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.renvovan.rainbowchat.logic.main.LoginActivity;
import com.renvovan.rainbowchat.logic.main.LoginActivityTest;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppContext;
import app.chat3.OutgoingMessageHelper;

/**
 * Instant messaging end to end: the app, logged in through its form, and a second user on a plain socket,
 * both through the stand-in IM and HTTP servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ImEndToEndTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    private static RosterElementEntity2 registerAndAuth(String phone) {
        RainbowHttpApiTest.register(phone, "pw-" + phone);
        return RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login(phone, "pw-" + phone).getString("authed_info"));
    }

    @Test
    public void friends_made_over_both_servers_exchange_text() throws Exception {
        RosterElementEntity2 a = registerAndAuth("13600000001");
        RainbowHttpApiTest.register("13600000002", "pw-13600000002");
        LoginActivity app = LoginActivityTest.loginThroughForm("13600000002", "pw-13600000002");
        ChatAppManager manager = AppContext.getChatAppManager();
        String bUid = manager.getCurrentRosterElement().getUser_uid();

        try (ImPeer peerA = new ImPeer(a.getUser_uid(), a.getToken())) {
            // A asks over HTTP, the app accepts over IM, A is told, and the app's friend list holds A
            assertTrue(RainbowHttpApi.sendFriendRequest("", "13600000002", "", a.getUser_uid(), bUid).isSuccess());
            CMDBody4ProcessFriendRequest accept = new CMDBody4ProcessFriendRequest();
            accept.setSrcUserUid(a.getUser_uid());
            accept.setLocalUserUid(bUid);
            assertEquals(0, OutgoingMessageHelper.sendFriendRequestAccept(app, accept));
            assertEquals(bUid, new Gson().fromJson(peerA.readData(10).getDataContent(), RosterElementEntity2.class).getUser_uid());
            assertTrue(manager.getSettingsStore().loadRosterFromServer(app));
            assertNotNull(manager.getSettingsStore().getByUid(a.getUser_uid()));

            // A -> app: the receiver stores the text
            String body = new Gson().toJson(CMsgBody4Friend.constructFriendChatMsgBody(a.getUser_uid(), bUid, "你好B", 0));
            peerA.send(new Protocal(Protocal.TYPE_DATA, a.getUser_uid(), bUid, body, Protocal.genFingerPrint(), true, 3));
            LoginActivityTest.waitFor(() -> manager.getSessionState().getLastMessage(a.getUser_uid()) != null);
            assertEquals("你好B", manager.getSessionState().getLastMessage(a.getUser_uid()).getText());

            // app -> A through the app's own sender
            OutgoingMessageHelper.sendTextOrApplet(app, a.getUser_uid(), "你好A", null, null, false);
            Protocal got = peerA.readData(3);
            assertEquals(bUid, got.getFrom());
            assertEquals("你好A", MsgBodyRoot2.parseFromSender(got.getDataContent()).getM());
        }
    }
}

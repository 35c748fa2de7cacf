/*
 * End-to-end tests under Robolectric that exercise the app against the local IM and HTTP servers,
 * which are started once per class. Each test registers fresh phone numbers, logs the app in
 * through its login form, and plays the other user with an ImPeer socket. The tests cover a text
 * exchange both ways after befriending, a text sent while the app was logged out that appears
 * after the next login, and a QoS message reported lost when a server answers the login and then
 * stays silent.
 */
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.renvovan.rainbowchat.service.GeniusService;
import org.robolectric.RuntimeEnvironment;

import com.renvovan.rainbowchat.logic.main.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import net.x52im.mobileimsdk.android.conf.ConfigEntity;
import net.x52im.mobileimsdk.server.protocal.c.PLoginInfo;
import settings.AppSettings;

import app.AppContext;
import app.chat3.OutgoingMessageHelper;

/**
 * Instant messaging end to end: the app, logged in through its form, and a second user on a plain socket,
 * both through the stand-in IM and HTTP servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ImEndToEndTest {

    /**
     * The servers are shared by every test in the class, which is why each test uses its own phone
     * numbers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /**
     * The password is always "pw-" followed by the phone number. The login's authed_info is parsed
     * to get the uid and token ImPeer needs.
     */
    public static RosterElementEntity2 registerAndAuth(String phone) {
        RainbowHttpApiTest.register(phone, "pw-" + phone);
        return RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login(phone, "pw-" + phone).getString("authed_info"));
    }

    /** A asks over HTTP, the app accepts over IM, A is told, and the app's friend list from the server holds A. */
    private static void befriend(LoginActivity app, ImPeer peerA, String bUid) throws Exception {
        ChatAppManager manager = AppContext.getChatAppManager();
        // Sent as a QoS data packet of typeu 5 addressed to "0" (the server), carrying the request
        // JSON. The wait below lasts until the HTTP server has the request recorded.
        peerA.send(new Protocal(Protocal.TYPE_DATA, peerA.uid, "0", "{\"localUserUid\":\"" + peerA.uid
                + "\",\"friendUserUid\":\"" + bUid + "\"}", Protocal.genFingerPrint(), true, 5));   // 加好友请求
        LoginActivityTest.waitFor(() -> StartApp.apiServer().hasFriendRequest(bUid, peerA.uid));
        CMDBody4ProcessFriendRequest accept = new CMDBody4ProcessFriendRequest();
        accept.setSrcUserUid(peerA.uid);
        accept.setLocalUserUid(bUid);
        // The app accepts through its own sender, which returns 0 once the packet is handed over.
        assertEquals(0, OutgoingMessageHelper.sendFriendRequestAccept(app, accept));
        // A then receives a typeu 10 packet whose body parses as a roster entry for B.
        assertEquals(bUid, new Gson().fromJson(peerA.readData(10).getDataContent(), RosterElementEntity2.class).getUser_uid());
        // The roster is reloaded over HTTP, so A's presence is checked in what the server reports,
        // not only in what IM delivered.
        assertTrue(manager.getFriendsListProvider().loadRosterFromServer(app));
        assertNotNull(manager.getFriendsListProvider().getByUid(peerA.uid));
    }

    /**
     * Builds a QoS friend text of typeu 3 with message type 0.
     */
    private static Protocal text(String from, String to, String text) {
        String body = new Gson().toJson(CMsgBody4Friend.constructFriendChatMsgBody(from, to, text, 0));
        return new Protocal(Protocal.TYPE_DATA, from, to, body, Protocal.genFingerPrint(), true, 3);
    }

    @Test
    public void friends_made_over_both_servers_exchange_text() throws Exception {
        RosterElementEntity2 a = registerAndAuth("13600000001");
        RainbowHttpApiTest.register("13600000002", "pw-13600000002");
        LoginActivity app = LoginActivityTest.loginThroughForm("13600000002", "pw-13600000002");
        ChatAppManager manager = AppContext.getChatAppManager();
        String bUid = manager.getCurrentRosterElement().getUser_uid();

        // Closing the peer drains the socket until the server ends it, so the server gets every
        // packet the peer sent.
        try (ImPeer peerA = new ImPeer(a.getUser_uid(), a.getToken())) {
            befriend(app, peerA, bUid);

            // A -> app: the receiver stores the text
            peerA.send(text(a.getUser_uid(), bUid, "你好B"));
            LoginActivityTest.waitFor(() -> manager.getChatMessageCache().getLastMessage(a.getUser_uid()) != null);
            assertEquals("你好B", manager.getChatMessageCache().getLastMessage(a.getUser_uid()).getText());

            // app -> A through the app's own sender
            OutgoingMessageHelper.sendTextOrApplet(app, a.getUser_uid(), "你好A", null, null, false);
            // readData(3) skips other pushes and acknowledges QoS ones until it reaches a text.
            Protocal got = peerA.readData(3);
            assertEquals(bUid, got.getFrom());
            assertEquals("你好A", MsgBodyRoot2.parseFromSender(got.getDataContent()).getM());
        }
    }

    @Test
    public void text_sent_while_the_app_was_logged_out_arrives_with_the_offline_query_at_the_next_login() throws Exception {
        RosterElementEntity2 a = registerAndAuth("13600000003");
        RainbowHttpApiTest.register("13600000004", "pw-13600000004");
        LoginActivity app = LoginActivityTest.loginThroughForm("13600000004", "pw-13600000004");
        String bUid = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        try (ImPeer peerA = new ImPeer(a.getUser_uid(), a.getToken())) {
            befriend(app, peerA, bUid);
            // The logout wait makes sure the next text is sent while the app is disconnected.
            ChatAppManager.logout(app, null);
            LoginActivityTest.waitFor(() -> !AppSettings.getInstance().isConnectedToServer());

            peerA.send(text(a.getUser_uid(), bUid, "你不在时发的"));
            LoginActivity again = LoginActivityTest.loginThroughForm("13600000004", "pw-13600000004");
            ChatAppManager manager = AppContext.getChatAppManager();
            LoginActivityTest.waitFor(() -> manager.getFriendsListProvider().getByUid(a.getUser_uid()) != null);
            // GeniusService is registered for binding before MainActivity is built, so the
            // activity's bind gets a real service.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(again, GeniusService.class), Robolectric.setupService(GeniusService.class).onBind(null));
            Robolectric.buildActivity(MainActivity.class, new Intent(again, MainActivity.class)).setup();

            // the offline rows go to the local database, where the chat screen loads them from
            LoginActivityTest.waitFor(() -> !manager.getChatMessageCache().getOrLoadObservable(again, a.getUser_uid()).getDataList().isEmpty());
            // The assertion reads the first row of the list that the chat screen loads.
            assertEquals("你不在时发的", manager.getChatMessageCache().getOrLoadObservable(again, a.getUser_uid()).getDataList().get(0).getText());
        }
    }

    @Test
    public void a_qos_message_the_server_never_acknowledges_is_reported_lost() throws Exception {
        RainbowHttpApiTest.register("13600000005", "pw-13600000005");
        LoginActivity app = LoginActivityTest.loginThroughForm("13600000005", "pw-13600000005");
        List<Object> reported = new ArrayList<>();
        // Every report from the status provider is collected so the lost packet can be examined
        // later.
        AppContext.getChatAppManager().getMessageStatusProvider().setObserver((o, data) -> reported.add(data));
        // Port 0 picks a free local port.
        try (ServerSocket silent = new ServerSocket(0)) {
            // the connection now goes to a server that answers the login and then no packet at all
            new Thread(() -> {
                try (Socket s = silent.accept()) {
                    new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                    // The server answers the first line with a login result of code 0, then reads
                    // and discards everything. No ACK is ever sent back.
                    s.getOutputStream().write((new Protocal(Protocal.TYPE_LOGIN_RESULT, "0", "", "{\"code\":0}", "fp", false, 0).toLine() + "\n").getBytes());
                    s.getInputStream().transferTo(OutputStream.nullOutputStream());
                } catch (Exception e) {
                }
            }).start();
            // The IM port is pointed at the silent server. The finally block restores it from the
            // app.im.port system property.
            ConfigEntity.serverPort = silent.getLocalPort();
            AppSettings.getInstance().login(new PLoginInfo(AppSettings.getInstance().getUid(), "token", ""));
            LoginActivityTest.waitFor(() -> AppSettings.getInstance().isOnlineMode());

            String fp = Protocal.genFingerPrint();
            // QoS is on with a known fingerprint. The report's first entry is a list of Protocal
            // whose first packet carries that fingerprint.
            assertEquals(0, ChatSendRequester.sendChatMessage(app, "400000", "不会有应答", true, fp, 3));
            LoginActivityTest.waitFor(() -> !reported.isEmpty());
            assertEquals(fp, ((List<Protocal>) reported.get(0)).get(0).getFp());
        } finally {
            ConfigEntity.serverPort = Integer.getInteger("app.im.port");
        }
    }
}

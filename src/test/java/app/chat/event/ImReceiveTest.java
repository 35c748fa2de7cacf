/*
 * Robolectric tests checking that what the IM server pushes reaches the app's state. Each test
 * logs the app into its main screen, connects other users through ImPeer, and waits until the
 * effect appears. The effects checked are roster online flags, alarm rows in RoomDB, the chat and
 * group message caches, and notifications read by id through Robolectric shadows. The covered
 * pushes are a friend going online and offline, a text and its revocation, friend requests with a
 * refusal and an acceptance, and a world channel message.
 */
package app.chat.event;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.CMsgBody4Friend;
import com.renvovan.rainbowchat.bean.MsgBody4Group2;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.im.dto.RevokedMeta;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.main.MainScreenTest;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;
import com.renvovan.rainbowchat.room.RoomDB;
import com.renvovan.rainbowchat.room.entity.AlarmsHistory;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.AppContext;
import app.alarm.AlarmManager;

/** What the IM server pushes reaches the roster, the conversation list, the stored messages and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class ImReceiveTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /**
     * Registers with the password "pw-" plus the phone number and returns the parsed authed_info,
     * which holds the uid and token.
     */
    private static RosterElementEntity2 auth(String phone) {
        RainbowHttpApiTest.register(phone, "pw-" + phone);
        return RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login(phone, "pw-" + phone).getString("authed_info"));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Scans this user's stored alarm history and returns the row whose dataId matches, or null
     * when none matches.
     */
    private static AlarmsHistory storedAlarm(String me, String dataId) {
        for (AlarmsHistory h : RoomDB.INSTANCE.alarmHistoryDAO().listHistory(me))
            if (dataId.equals(h.getDataId())) return h;
        return null;
    }

    @Test
    public void a_friend_comes_online_sends_a_text_revokes_it_and_goes_offline() throws Exception {
        RosterElementEntity2 a = MainScreenTest.friendOf("13220000001", "13220000002");
        LogoutTest.loginToMain("13220000002");
        ChatAppManager m = AppContext.getChatAppManager();
        String me = m.getCurrentRosterElement().getUser_uid(), au = a.getUser_uid();
        waitFor(() -> m.getFriendsListProvider().getByUid(au) != null);
        // The friend is offline until the peer's socket logs in below.
        assertFalse(m.getFriendsListProvider().getByUid(au).isOnline());

        try (ImPeer peer = new ImPeer(au, a.getToken())) {
            waitFor(() -> m.getFriendsListProvider().getByUid(au).isOnline());   // 上线通知

            Protocal text = MainScreenTest.text(au, me, "说错了");
            peer.send(text);
            // The alarm for a friend's text is stored under the sender's uid.
            waitFor(() -> storedAlarm(me, au) != null);
            assertEquals("说错了", storedAlarm(me, au).getAlarmContent());
            // The looper is idled inside the wait because the cache entry is added on the main
            // thread.
            waitFor(() -> { org.robolectric.shadows.ShadowLooper.idleMainLooper(); return m.getChatMessageCache().getLastMessage(au) != null; });   // 消息缓存在主线程里加入
            assertEquals("说错了", m.getChatMessageCache().getLastMessage(au).getText());
            // Notification id 1 is the message notification. Its content intent names the sender
            // as the chat to open.
            Notification n = shadowOf(notifications()).getNotification(1);   // 不在该聊天界面：消息通知，点开是与A的聊天
            assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("说错了"));
            assertEquals(au, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("__selected$friend__"));

            // The revocation carries the original fingerprint and goes out as a typeu 3 text with
            // message type 91. The cached message with that fingerprint must change to type 91,
            // and the alarm must stop showing the original text.
            String revoke = RevokedMeta.toJSON(new RevokedMeta(text.getFp(), au, a.getNickname(), null, null));
            String body = new Gson().toJson(CMsgBody4Friend.constructFriendChatMsgBody(au, me, revoke, 91));
            peer.send(new Protocal(Protocal.TYPE_DATA, au, me, body, Protocal.genFingerPrint(), true, 3));
            waitFor(() -> m.getChatMessageCache().getMessageByFp(au, text.getFp()).getMsgType() == 91);
            assertFalse("说错了".equals(storedAlarm(me, au).getAlarmContent()));
        }
        // Closing the peer at the end of the try block makes the friend go offline.
        waitFor(() -> !m.getFriendsListProvider().getByUid(au).isOnline());     // 下线通知
    }

    @Test
    public void friend_requests_arrive_while_online_and_a_refusal_is_notified() throws Exception {
        RosterElementEntity2 c = auth("13220000003"), d = auth("13220000004");
        LogoutTest.loginToMain("13220000005");
        ChatAppManager m = AppContext.getChatAppManager();
        String me = m.getCurrentRosterElement().getUser_uid();

        // C 加我为好友：在线时经IM收到，记入会话列表
        try (ImPeer peerC = new ImPeer(c.getUser_uid(), c.getToken())) {
            // The request has an empty description. The peer is closed right after, so only the
            // app's side is checked.
            com.renvovan.rainbowchat.logic.sns_friend.FriendsTest.requestFriend(peerC, me, "");
        }
        waitFor(() -> m.getDataStore().getAlarm(AlarmManager.ALARM_TYPE_FRIEND_REQUEST, c.getUser_uid()) != null);
        // A flag of "1" means one unread request from C.
        assertEquals("1", m.getDataStore().getAlarm(AlarmManager.ALARM_TYPE_FRIEND_REQUEST, c.getUser_uid()).getFlagNum());
        // Notification id 2 is the friend request notification. Its intent carries C's roster
        // entry for the handling screen.
        Intent tap = shadowOf(shadowOf(notifications()).getNotification(2).contentIntent).getSavedIntent();   // 请求通知，点开是处理界面
        assertEquals(c.getUser_uid(), ((RosterElementEntity2) tap.getSerializableExtra("__friendInfo__")).getUser_uid());

        // 我加D，D拒绝：通知点开是D的资料
        StartApp.apiServer().onImCommand(me, 5, "{\"localUserUid\":\"" + me + "\",\"friendUserUid\":\"" + d.getUser_uid() + "\",\"desc\":\"\"}");
        try (ImPeer peerD = new ImPeer(d.getUser_uid(), d.getToken())) {
            String refuse = "{\"srcUserUid\":\"" + me + "\",\"localUserUid\":\"" + d.getUser_uid() + "\"}";
            // D's refusal is a typeu 9 packet to "0". It shows up as notification id 4, whose text
            // includes D's nickname.
            peerD.send(new Protocal(Protocal.TYPE_DATA, d.getUser_uid(), "0", refuse, Protocal.genFingerPrint(), true, 9));
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor(() -> shadowOf(nm).getNotification(4) != null);
            Notification n = shadowOf(nm).getNotification(4);
            assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(d.getNickname()));
        }
    }

    /** A later add-friend success notification does not turn the message notification into that friend's chat. */
    @Test
    public void a_message_notification_still_opens_its_senders_chat_after_an_add_friend_success() throws Exception {
        // A is already a friend, while B has only been registered, so B's acceptance makes B a new
        // friend.
        RosterElementEntity2 a = MainScreenTest.friendOf("13220000014", "13220000015"), b = auth("13220000016");
        LogoutTest.loginToMain("13220000015");
        String me = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        try (ImPeer peerA = new ImPeer(a.getUser_uid(), a.getToken()); ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            peerA.send(MainScreenTest.text(a.getUser_uid(), me, "在吗"));
            waitFor(() -> shadowOf(notifications()).getNotification(1) != null);
            StartApp.apiServer().onImCommand(me, 5, "{\"localUserUid\":\"" + me + "\",\"friendUserUid\":\"" + b.getUser_uid() + "\",\"desc\":\"\"}");
            String accept = "{\"srcUserUid\":\"" + me + "\",\"localUserUid\":\"" + b.getUser_uid() + "\"}";
            // B's acceptance is typeu 8 and produces notification id 3. Both notifications are
            // checked afterwards, so each intent still names its own friend.
            peerB.send(new Protocal(Protocal.TYPE_DATA, b.getUser_uid(), "0", accept, Protocal.genFingerPrint(), true, 8));
            waitFor(() -> shadowOf(notifications()).getNotification(3) != null);
        }
        assertEquals(b.getUser_uid(), shadowOf(shadowOf(notifications()).getNotification(3).contentIntent).getSavedIntent().getStringExtra("__selected$friend__"));
        assertEquals(a.getUser_uid(), shadowOf(shadowOf(notifications()).getNotification(1).contentIntent).getSavedIntent().getStringExtra("__selected$friend__"));
    }

    @Test
    public void a_world_channel_message_is_stored_under_the_channel() throws Exception {
        RosterElementEntity2 a = auth("13220000006");
        LogoutTest.loginToMain("13220000007");
        ChatAppManager m = AppContext.getChatAppManager();
        try (ImPeer peer = new ImPeer(a.getUser_uid(), a.getToken())) {
            // Group id "-1" is the world channel. The message goes to "0" as typeu 44 and must be
            // cached under "-1".
            String body = new Gson().toJson(MsgBody4Group2.constructGroupChatMsgBody(0, a.getUser_uid(), a.getNickname(), "-1", "大家好", null, null));
            peer.send(new Protocal(Protocal.TYPE_DATA, a.getUser_uid(), "0", body, Protocal.genFingerPrint(), true, 44));
            waitFor(() -> m.getGroupChatMessageCache().getLastMessage("-1") != null);
            assertEquals("大家好", m.getGroupChatMessageCache().getLastMessage("-1").getText());
        }
    }
}

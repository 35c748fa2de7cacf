/*
 * Drives the main screen after a real login against the test HTTP and IM servers, with other users
 * simulated as ImPeer clients. friendOf and text prepare a second user and their chat packets,
 * idle runs pending main-thread work, and waitFor polls until asynchronous IM and database results
 * reach the views. Two tests stop the IM server to drop the connection and restart it in a finally
 * block on the port read from the app.im.port system property. Each started screen is recorded by
 * Robolectric and has to be built from its intent to go further.
 */
package com.renvovan.rainbowchat.logic.main;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.CMsgBody4Friend;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;
import com.renvovan.rainbowchat.room.RoomDB;
import com.renvovan.rainbowchat.service.GeniusService;

import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;

import imserver.ImServer;
import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.AppContext;
import app.chat.event.ImPeer;
import app.util.IntentFactory;
import settings.AppSettings;

/** The main screen's pages, the conversation list and its unread counts, clear all, the banners, back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** Registers a user who has asked phone's user to be a friend; the server then makes them friends. */
    public static RosterElementEntity2 friendOf(String friendPhone, String phone) {
        // Both users are registered first, so each can log in over HTTP and have their uid read
        // from the returned authed_info.
        RainbowHttpApiTest.register(friendPhone, "pw-" + friendPhone);
        RainbowHttpApiTest.register(phone, "pw-" + phone);
        RosterElementEntity2 a = RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login(friendPhone, "pw-" + friendPhone).getString("authed_info"));
        String b = RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login(phone, "pw-" + phone).getString("authed_info")).getUser_uid();
        // The request goes from the first user to the second, and the first user's roster element
        // is returned because it carries the token an ImPeer needs to connect as that user.
        RainbowHttpApiTest.befriend(a.getUser_uid(), b);
        return a;
    }

    public static Protocal text(String from, String to, String text) {
        // Builds a friend text as a data packet carrying the JSON body and a fresh fingerprint,
        // for a peer to send over IM.
        String body = new Gson().toJson(CMsgBody4Friend.constructFriendChatMsgBody(from, to, text, 0));
        return new Protocal(Protocal.TYPE_DATA, from, to, body, Protocal.genFingerPrint(), true, 3);
    }

    private static void idle() {
        // Runs what is queued on the main looper, such as adapter and label updates posted from IM
        // threads.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void a_friends_text_shows_in_the_conversation_list_with_its_unread_count_until_clear_all() throws Exception {
        RosterElementEntity2 a = friendOf("13210000001", "13210000002");
        MainActivity main = LogoutTest.loginToMain("13210000002");
        String me = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        ListView list = main.findViewById(R.id.main_alarms_fragment_listView);
        TextView tab = main.findViewById(R.id.main_tab_alarms);
        // Before any message arrives, the messages tab carries no count.
        assertEquals("消息", tab.getText().toString());

        try (ImPeer peerA = new ImPeer(a.getUser_uid(), a.getToken())) {
            // The message is sent only once the logged-in client has the sender in its friend
            // list.
            waitFor(() -> AppContext.getChatAppManager().getFriendsListProvider().getByUid(a.getUser_uid()) != null);
            peerA.send(text(a.getUser_uid(), me, "在吗"));
            // idle runs inside the condition, so each poll gives the posted list update a chance
            // to land before the count is read.
            waitFor(() -> { idle(); return list.getAdapter().getCount() == 1; });
        }
        // Runs the looper once more after the peer closes, so the row and the tab label are read
        // in their settled state.
        idle();
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("在吗", ((TextView) row.findViewById(R.id.main_alarms_fragment_item_msgView)).getText().toString());
        // One unread message shows as "1" on the row, as "消息(1)" on the tab, and as flagNum "1" in
        // the stored alarm history for this user.
        assertEquals("1", ((TextView) row.findViewById(R.id.main_alarms_fragment_item_flagNumView)).getText().toString());
        assertEquals("消息(1)", tab.getText().toString());
        assertEquals("1", RoomDB.INSTANCE.alarmHistoryDAO().listHistory(me).get(0).getFlagNum());

        // 全部已读
        main.findViewById(R.id.main_alarms_fragment_clearAllBtn).performClick();
        // Clearing is asynchronous, so the test waits for the tab to lose its count; the stored
        // flagNum then reads "0".
        waitFor(() -> { idle(); return "消息".equals(tab.getText().toString()); });
        assertEquals("0", RoomDB.INSTANCE.alarmHistoryDAO().listHistory(me).get(0).getFlagNum());

        // 点会话进入与该好友的聊天
        list.performItemClick(row, 0, 0);
        // The row click is recorded on the main screen, and the friend's uid travels in the
        // "__selected$friend__" extra.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(a.getUser_uid(), chat.getStringExtra("__selected$friend__"));

        // 返回键：确认后退出登录并关闭App
        main.onBackPressed();
        // Back opens a confirm dialog; its positive button logs out, which completes
        // asynchronously, hence the wait for both the disconnect and finishing.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !AppSettings.getInstance().isConnectedToServer() && main.isFinishing());
    }

    @Test
    public void world_channel_row_opens_its_group_chat_and_a_lost_connection_shows_the_settings_banner() throws Exception {
        MainActivity main = LogoutTest.loginToMain("13210000003");
        View banner = main.findViewById(R.id.main_alarms_list_netFaildRL);
        // While connected, the banner stays hidden.
        assertEquals(View.GONE, banner.getVisibility());

        // 世界频道
        main.findViewById(R.id.main_alarms_bbs_layout).performClick();
        Intent world = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupChattingActivity.class.getName(), world.getComponent().getClassName());
        // The world channel is opened as a group chat whose gid extra is "-1".
        assertEquals("-1", world.getStringExtra("__gid__"));

        // 与IM服务器的连接断开：显示断网提示条，点击打开系统设置
        ImServer im = StartApp.imServer();
        // Stopping the IM server drops the client's connection, which is the condition the banner
        // reports.
        im.stop();
        try {
            waitFor(() -> { idle(); return banner.getVisibility() == View.VISIBLE; });
            // The wait keeps this click clear of the click filter, which drops clicks that follow
            // each other too closely.
            Thread.sleep(600);
            banner.performClick();
            // Banner clicks start the system settings screen by action rather than by component.
            assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        } finally {
            // The restart runs even when an assertion fails, so the class's other tests still find
            // an IM server.
            im.start(Integer.getInteger("app.im.port"));
        }
    }

    /** After a chat: a chat opened and closed from the friend list leaves the messages page told of a lost connection. */
    @Test
    public void after_a_chat_is_closed_a_lost_connection_still_shows_the_settings_banner() throws Exception {
        friendOf("15510000031", "15510000032");
        MainActivity main = LogoutTest.loginToMain("15510000032");
        main.findViewById(R.id.main_tab_friends).performClick();
        androidx.recyclerview.widget.RecyclerView friends = main.findViewById(R.id.usersRecyclerView);
        // Clicking waits until the adapter holds more than four items, so row index 3 is there for
        // the FriendsTest helper to click.
        waitFor(() -> friends.getAdapter().getItemCount() > 4);
        com.renvovan.rainbowchat.logic.sns_friend.FriendsTest.clickFriendRow(main, 3);
        // The chat started by the click is taken through its whole lifecycle to destroy before the
        // connection drops, so its teardown has already run.
        Robolectric.buildActivity(FriendChattingActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().pause().stop().destroy();
        main.findViewById(R.id.main_tab_alarms).performClick();
        View banner = main.findViewById(R.id.main_alarms_list_netFaildRL);
        ImServer im = StartApp.imServer();
        im.stop();
        try {
            // The banner must still appear on the messages page after the chat screen was
            // destroyed.
            waitFor(() -> { idle(); return banner.getVisibility() == View.VISIBLE; });
        } finally {
            // Restarting the IM server in finally keeps it available for later tests even when the
            // wait times out.
            im.start(Integer.getInteger("app.im.port"));
        }
    }

    @Test
    public void messages_sent_while_logged_out_fill_the_list_at_login_and_the_keep_alive_service_shows_the_user() throws Exception {
        RosterElementEntity2 a = friendOf("13210000004", "13210000005");
        // The peer sends while the receiving user has no IM session; closing it ends the sender's
        // session before the receiver logs in.
        try (ImPeer peerA = new ImPeer(a.getUser_uid(), a.getToken())) {
            // The receiver's uid comes from an HTTP login, which opens no IM connection.
            String b = RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login("13210000005", "pw-13210000005").getString("authed_info")).getUser_uid();
            peerA.send(text(a.getUser_uid(), b, "你不在时发的"));
        }
        // 登录后拉取离线消息：进会话列表，带未读数
        LoginActivity form = LoginActivityTest.loginThroughForm("13210000005", "pw-13210000005");
        waitFor(() -> AppContext.getChatAppManager().getFriendsListProvider().getByUid(a.getUser_uid()) != null);   // 只收好友列表里的人的离线消息
        // The service is built directly and kept, so its foreground notification can be read at
        // the end; its binder is then registered for the main screen's bind call.
        Intent bind = new Intent(form, GeniusService.class);
        GeniusService service = Robolectric.buildService(GeniusService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, IntentFactory.newMainIntent(form)).setup().get();
        ListView list = main.findViewById(R.id.main_alarms_fragment_listView);
        // The one conversation comes from the message sent while the user was logged out.
        waitFor(() -> { idle(); return list.getAdapter().getCount() == 1; });
        assertEquals("你不在时发的", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.main_alarms_fragment_item_msgView)).getText().toString());
        waitFor(() -> { idle(); return "消息(1)".equals(((TextView) main.findViewById(R.id.main_tab_alarms)).getText().toString()); });
        // The screen title stays "消息" even though the tab label carries the count.
        assertEquals("消息", main.getTitle().toString());

        // 主界面绑定的IM前台服务：通知栏显示当前用户，点击回到入口界面
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The notification title includes the current user's nickname, and its content
        // PendingIntent targets the splash.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains(AppContext.getChatAppManager().getCurrentRosterElement().getNickname()));
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

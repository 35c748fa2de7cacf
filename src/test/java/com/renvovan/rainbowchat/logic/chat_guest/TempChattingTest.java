/*
 * Drives temporary chat with a non-friend end to end. Most tests log in by phone, open an ImPeer
 * for another account, and reach TempChattingActivity through that account's profile. They then
 * send text, a photo, a file, a video, a location or a contact card, and decode what the peer
 * receives with parseGuestMessage. Other tests cover a friend request that turns the chat into a
 * friend chat, a history search started from chat info, and a notification for an incoming
 * message. Each test uses its own pair of phone numbers, and the servers are started once for the
 * class.
 */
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

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.search.SearchMsgsDetailActivity;
import com.renvovan.rainbowchat.logic.sns_friend.ChatInfoActivity;

import app.AppContext;
import app.chat.event.ImPeer;
import app.chat2.TempChatMessageSender;

/** Chat with someone who is not a friend, through the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TempChattingTest {

    /**
     * Login, profile lookup and message delivery all go through the servers, so they start once
     * before any test.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** Login, a stranger on IM, and the temp chat with the stranger opened from the stranger's profile. */
    public static TempChattingActivity openTempChat(String myPhone, ImPeer stranger) throws Exception {
        // Logs in first so that the profile lookup and the temp-chat button act for this account.
        MainActivity main = LogoutTest.loginToMain(myPhone);
        FriendInfoActivity profile = FriendsTest.openProfile(main, stranger.uid);
        profile.findViewById(R.id.sns_friend_info_form_temporay_chat_ex_btn).performClick();
        return FriendsTest.next(TempChattingActivity.class);
    }

    private static void send(TempChattingActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.temp_chatting_list_view_msgEdit)).setText(text);
        // Leaves a 600 ms gap between typing and tapping send, the same pause the other helpers
        // use before their taps.
        Thread.sleep(600);
        chat.findViewById(R.id.temp_chatting_list_view_sendBtn).performClick();
    }

    /** Opens the "+" panel and clicks function n (5 名片, 6 位置); returns the intent the code started for a result. */
    private static android.content.Intent function(TempChattingActivity chat, int n) throws Exception {
        // The "+" panel holds its buttons inside its first child; n is 1-based, so child n-1 is
        // clicked. The tests use 1 gallery, 2 camera, 3 file, 4 video, 5 card and 6 location. The
        // returned intent lets a test hand back a result with receiveResult.
        Thread.sleep(600);
        chat.findViewById(R.id.temp_chatting_list_view_plusBtn).performClick();
        android.view.ViewGroup panel = chat.findViewById(R.id.temp_chatting_list_view_bottomContentFL);
        ((android.view.ViewGroup) panel.getChildAt(0)).getChildAt(n - 1).performClick();
        return org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    /** The stranger's next temp-chat message. */
    private static MsgBody4Guest arrived(ImPeer stranger) throws Exception {
        // Reads the peer's next packet with readData(43) and decodes its content; callers assert
        // on getTy and getM.
        return TempChatMessageSender.parseGuestMessage(stranger.readData(43).getDataContent());
    }

    /** A gallery photo and a file handed back as the content Uris the system pickers give reach the stranger. */
    @Test
    public void a_gallery_photo_and_a_file_handed_back_as_content_uris_reach_the_stranger() throws Exception {
        // The peer is closed by try-with-resources when the test ends, even if an assertion fails.
        try (ImPeer stranger = FriendsTest.peer("15510000012")) {
            TempChattingActivity chat = openTempChat("15510000011", stranger);
            // A 40x30 PNG and a small UTF-8 text file are written to the cache dir so FileProvider
            // can serve them as content Uris.
            java.io.File photo = new java.io.File(chat.getCacheDir(), "相册.png"), doc = new java.io.File(chat.getCacheDir(), "合同.txt");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
                android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            java.nio.file.Files.write(doc.toPath(), "合同正文".getBytes("UTF-8"));
            android.content.Intent gallery = function(chat, 1);
            // The gallery launch also lands in the application's started-activity queue. It is
            // taken off here so it is not read in place of the screen opened next.
            org.robolectric.Shadows.shadowOf(chat.getApplication()).getNextStartedActivity();   // (the gallery, started for a result)
            // The photo comes back as a FileProvider content Uri under AppContext.provider(), the
            // form a system picker returns, not a plain path.
            org.robolectric.Shadows.shadowOf(chat).receiveResult(gallery, android.app.Activity.RESULT_OK,
                    new android.content.Intent().setData(androidx.core.content.FileProvider.getUriForFile(chat, AppContext.provider(), photo)));
            // A picked photo first opens a preview screen; it is only sent when that screen's save
            // button is tapped.
            FriendsTest.next(com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity.class).getSaveButton().performClick();
            assertEquals(1, arrived(stranger).getTy());

            // Function 3 is the file picker, and its result is also handed back as a content Uri.
            // The peer's body then has type 5 and names the file.
            org.robolectric.Shadows.shadowOf(chat).receiveResult(function(chat, 3), android.app.Activity.RESULT_OK,
                    new android.content.Intent().setData(androidx.core.content.FileProvider.getUriForFile(chat, AppContext.provider(), doc)));
            MsgBody4Guest got = arrived(stranger);
            assertEquals(5, got.getTy());
            assertTrue(got.getM().contains("合同.txt"));
        }
    }

    @Test
    public void a_location_and_a_contact_card_chosen_from_the_plus_panel_reach_the_stranger() throws Exception {
        try (ImPeer stranger = FriendsTest.peer("15810000008")) {
            TempChattingActivity chat = openTempChat("15810000007", stranger);
            // The location is built by hand and returned under "selected_location", as the
            // location picker would return it.
            com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta here = new com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta();
            here.setLocationTitle("人民广场");
            here.setLatitude(31.23);
            here.setLongitude(121.47);
            org.robolectric.Shadows.shadowOf(chat).receiveResult(function(chat, 6), android.app.Activity.RESULT_OK,
                    new android.content.Intent().putExtra("selected_location", here));
            // The location is sent without any confirmation step, so it is read straight away.
            MsgBody4Guest got = TempChatMessageSender.parseGuestMessage(stranger.readData(43).getDataContent());
            assertEquals(8, got.getTy());
            assertTrue(got.getM().contains("人民广场"));

            // A contact card comes back as a ContactMeta under "selected_user". Unlike the
            // location, it needs a confirm tap before it is sent.
            org.robolectric.Shadows.shadowOf(chat).receiveResult(function(chat, 5), android.app.Activity.RESULT_OK,
                    new android.content.Intent().putExtra("selected_user", new com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta("400999", "名片上的人")));
            FriendsTest.confirm();
            got = TempChatMessageSender.parseGuestMessage(stranger.readData(43).getDataContent());
            assertEquals(7, got.getTy());
            assertTrue(got.getM().contains("名片上的人"));
        }
    }

    @Test
    public void a_file_and_a_short_video_from_the_plus_panel_are_uploaded_and_reach_the_stranger() throws Exception {
        try (ImPeer stranger = FriendsTest.peer("15810000010")) {
            TempChattingActivity chat = openTempChat("15810000009", stranger);
            java.io.File file = new java.io.File(chat.getCacheDir(), "报告.txt");
            java.nio.file.Files.write(file.toPath(), "季度报告".getBytes("UTF-8"));
            // This time the file comes back as a "paths" string list holding a plain path, not as
            // a Uri, which covers the picker's other result form.
            org.robolectric.Shadows.shadowOf(chat).receiveResult(function(chat, 3), android.app.Activity.RESULT_OK,
                    new android.content.Intent().putStringArrayListExtra("paths", new java.util.ArrayList<>(java.util.Collections.singletonList(file.getPath()))));
            MsgBody4Guest got = arrived(stranger);
            assertEquals(5, got.getTy());
            assertTrue(got.getM().contains("报告.txt"));

            // The permissions are granted before the video result arrives. Both the older storage
            // names and the newer media-permission names are included.
            org.robolectric.Shadows.shadowOf(chat.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_VIDEO",
                    "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO");
            java.io.File video = new java.io.File(chat.getCacheDir(), "v.mp4");
            // The video file is 2048 bytes; its content is never inspected, only uploaded and
            // sent.
            java.nio.file.Files.write(video.toPath(), new byte[2048]);
            org.robolectric.Shadows.shadowOf(chat).receiveResult(function(chat, 4), android.app.Activity.RESULT_OK,
                    new android.content.Intent().putExtra("path", video.getPath()).putExtra("duration", 3000L));
            // The video also waits on a confirm tap before it goes out.
            FriendsTest.confirm();
            assertEquals(6, arrived(stranger).getTy());
        }
    }

    @Test
    public void the_stranger_accepts_a_request_from_the_temp_chat_and_sending_then_switches_to_the_friend_chat() throws Exception {
        try (ImPeer stranger = FriendsTest.peer("15810000004")) {
            TempChattingActivity chat = openTempChat("15810000003", stranger);
            // The current user's uid is needed both for the request check and for building the
            // acceptance packet.
            String me = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
            chat.findViewById(R.id.temp_chatting_list_view_hint_addFriendBtn).performClick();
            FriendsTest.confirm();
            // The comparison is me against me only when the packet's sender is "0"; any other
            // sender yields null and fails. So this asserts that the friend request reaches the
            // peer with "0" as its sender.
            assertEquals(me, stranger.readData(7).getFrom().equals("0") ? me : null);

            // The peer answers with a type-8 packet addressed to "0". It carries srcUserUid set to
            // the current user and localUserUid set to the peer, which the trailing comment marks
            // as acceptance.
            stranger.send(new Protocal(Protocal.TYPE_DATA, stranger.uid, "0", "{\"srcUserUid\":\"" + me + "\",\"localUserUid\":\""
                    + stranger.uid + "\"}", Protocal.genFingerPrint(), true, 8));   // 对方同意
            // The test waits until the local friends list holds the peer before sending, so the
            // temp chat sees the new friendship.
            waitFor(() -> AppContext.getChatAppManager().getFriendsListProvider().containsUid(stranger.uid));

            // Once the two are friends, sending from the temp chat needs a confirm tap. It then
            // starts FriendChattingActivity and finishes the temp chat.
            send(chat, "现在是好友了");
            FriendsTest.confirm();
            assertEquals(FriendChattingActivity.class.getName(), LogoutTest.nextStarted());
            assertTrue(chat.isFinishing());
        }
    }

    @Test
    public void chat_info_of_the_temp_chat_searches_its_history_and_a_result_opens_the_chat() throws Exception {
        try (ImPeer stranger = FriendsTest.peer("15810000006")) {
            TempChattingActivity chat = openTempChat("15810000005", stranger);
            send(chat, "明天一起吃午饭");
            // Consumes the peer's copy of the message so it does not linger for the peer.
            stranger.readData(43);

            Thread.sleep(600);
            chat.findViewById(R.id.temp_chatting_list_view_nickNameView).performClick();
            ChatInfoActivity info = FriendsTest.next(ChatInfoActivity.class);
            Thread.sleep(600);
            info.findViewById(R.id.sns_chat_info_activity_searhMsgHistoryBtn).performClick();
            SearchMsgsDetailActivity search = FriendsTest.next(SearchMsgsDetailActivity.class);
            ((com.selsatec.android.widget.SearchInputView) search.findViewById(R.id.search_input_toolbar_search_input_view)).getEditView().setText("午饭");

            RecyclerView results = search.findViewById(R.id.search_result_fragment_recyclerView);
            waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);
            StartApp.draw(search, "search_msgs_detail");
            // Manual measure and layout again, so that the result rows have view holders to click.
            results.measure(0, 0);
            results.layout(0, 0, 1000, 2000);
            RecyclerView.ViewHolder hit = null;
            // The loop scans positions for the first MsgDetailViewHolder, since the results list
            // may bind other holder types.
            for (int i = 0; hit == null && i < results.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder h = results.findViewHolderForAdapterPosition(i);
                if (h instanceof com.renvovan.rainbowchat.logic.search.viewholder.MsgDetailViewHolder) hit = h;
            }
            Thread.sleep(600);
            hit.itemView.performClick();
            // Tapping the hit reopens the temp chat, not a friend chat.
            assertEquals(TempChattingActivity.class.getName(), LogoutTest.nextStarted());
        }
    }

    @Test
    public void a_temp_chat_opened_from_a_strangers_profile_sends_and_resends_text_to_the_stranger() throws Exception {
        MainActivity main = LogoutTest.loginToMain("15810000001");
        RosterElementEntity2 me = AppContext.getChatAppManager().getCurrentRosterElement();
        try (ImPeer stranger = FriendsTest.peer("15810000002")) {
            FriendInfoActivity profile = FriendsTest.openProfile(main, stranger.uid);
            profile.findViewById(R.id.sns_friend_info_form_temporay_chat_ex_btn).performClick();
            TempChattingActivity chat = FriendsTest.next(TempChattingActivity.class);
            StartApp.draw(chat, "temp_chatting");

            ((EditText) chat.findViewById(R.id.temp_chatting_list_view_msgEdit)).setText("你好，陌生人");
            chat.findViewById(R.id.temp_chatting_list_view_sendBtn).performClick();

            Protocal got = stranger.readData(43);
            MsgBody4Guest body = TempChatMessageSender.parseGuestMessage(got.getDataContent());
            // The packet's sender must be the logged-in user's uid.
            assertEquals(me.getUser_uid(), got.getFrom());
            assertEquals("你好，陌生人", body.getM());
            assertEquals(0, body.getTy());

            // 重发一条（发送失败的）消息，对方再次收到
            java.util.List<com.renvovan.rainbowchat.bean.Message2> history = AppContext.getChatAppManager().getChatMessageCache().getOrLoadObservable(chat, stranger.uid).getDataList();
            waitFor(() -> history.size() == 1);
            // Resending the cached message delivers the same text to the peer a second time.
            app.chat2.MessageResender.resend(chat, history.get(0), stranger.uid, "用户0002");
            assertEquals("你好，陌生人", TempChatMessageSender.parseGuestMessage(stranger.readData(43).getDataContent()).getM());
        }
    }

    @Test
    public void a_photo_taken_in_the_temp_chat_is_previewed_uploaded_and_reaches_the_stranger() throws Exception {
        try (ImPeer stranger = FriendsTest.peer("17000000012")) {
            TempChattingActivity chat = openTempChat("17000000011", stranger);
            // Function 2 starts the camera for a result; the intent is kept so it can start
            // CameraActivity and later receive its result.
            android.content.Intent take = function(chat, 2);   // 拍照
            org.robolectric.Shadows.shadowOf(chat.getApplication()).getNextStartedActivity();   // (the camera, started for a result)
            com.renvovan.rainbowchat.logic.camera.CameraActivity camera =
                    org.robolectric.Robolectric.buildActivity(com.renvovan.rainbowchat.logic.camera.CameraActivity.class, take).setup().get();
            ((android.view.ViewGroup) camera.findViewById(R.id.flowCamera)).getChildAt(1).performClick();   // 拍摄
            // The camera's own result intent is passed back to the chat, which then opens the
            // preview screen.
            org.robolectric.Shadows.shadowOf(chat).receiveResult(take, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(camera).getResultIntent());
            com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity preview = FriendsTest.next(com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity.class);
            preview.getSaveButton().performClick();   // 发送
            MsgBody4Guest got = arrived(stranger);
            assertEquals(1, got.getTy());
            // The body's m must point at uploaded content that FriendChattingActivityTest.fetch
            // can download with a non-empty result.
            assertTrue(com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivityTest.fetch(got.getM()).length > 0);
        }
    }

    @Test
    public void a_strangers_message_on_the_main_screen_is_notified_and_its_tap_opens_the_temp_chat() throws Exception {
        LogoutTest.loginToMain("13410000001");
        String me = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        try (ImPeer stranger = FriendsTest.peer("13410000002")) {
            // The peer sends a guest-chat body of type 0 with the text "在吗" to the current user,
            // as a type-42 packet addressed to "0".
            String body = new com.google.gson.Gson().toJson(MsgBody4Guest.constructGuestChatMsgBody(0, stranger.uid, "路人", me, "在吗"));
            stranger.send(new Protocal(Protocal.TYPE_DATA, stranger.uid, "0", body, Protocal.genFingerPrint(), true, 42));
            android.app.NotificationManager nm = (android.app.NotificationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // The app posts the message as notification id 1; the test polls until it appears.
            waitFor(() -> shadowOf(nm).getNotification(1) != null);
            // The notification's PendingIntent is unwrapped to its saved intent, which must target
            // TempChattingActivity and carry the peer's uid under __fromUserUid__.
            android.content.Intent tap = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
            assertEquals(TempChattingActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(stranger.uid, tap.getStringExtra("__fromUserUid__"));
        }
    }
}

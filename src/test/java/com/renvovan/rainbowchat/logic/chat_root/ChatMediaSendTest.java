/*
 * Drives the friend, group and temp chat screens under Robolectric against locally started
 * servers, with the app as the sender and a separate IM peer connection receiving what is sent.
 * Voice tests wait, through reflection, for the screen's private recorder to start. They then
 * write known bytes at the recorder's path, hold past a second, and release or tap send. The
 * uploaded file is fetched back over HTTP and compared byte for byte. Face tests seed a collected
 * face on disk and on the server before opening the board, and gallery tests feed files into the
 * picture selector's shared selection before tapping its send button.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.MsgBodyRoot2;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivityTest;
import com.selsatec.android.VoiceRecorder;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.bean.MsgBody4Group2;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingTest;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupsTest;
import app.chat.event.ImPeer;
import app.chat.send.ChatMessageSender;
import android.Manifest;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import android.widget.EditText;
import android.widget.GridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;
import android.widget.ListView;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import app.chat2.TempChatMessageSender;
import com.renvovan.rainbowchat.logic.chat_guest.TempChattingActivity;
import com.renvovan.rainbowchat.logic.chat_guest.TempChattingTest;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceDialog;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceWrapper;
import com.renvovan.rainbowchat.logic.sns_friend.FriendsTest;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

/** Voice, gallery and face messages sent from the friend, group and temp chats to the other user. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaSendTest {

    /**
     * Runs once before any test in the class; every test relies on the HTTP and IM servers it
     * starts, including the download endpoint.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /**
     * Fixture for the friend-chat tests: its peer is what receives the messages checked there, and
     * it is closed after every test.
     */
    final FriendChattingActivityTest friend = new FriendChattingActivityTest();

    @After
    public void close() throws Exception {
        friend.close();
    }

    /**
     * TYPE must be the class that declares NAME, because getDeclaredField does not search
     * superclasses; that is why callers pass popup.getClass() or SendVoiceWrapper.class
     * explicitly.
     */
    static Object field(Object o, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        // Needed for private fields; without it get throws IllegalAccessException.
        f.setAccessible(true);
        return f.get(o);
    }

    /** Plays the microphone: once the recorder in OWNER's field runs, writes the sound at the path the code gave it and holds a second. */
    public static byte[] record(Object owner, Class<?> type, String name) throws Exception {
        // Polls until the recorder field is set and recording, so the path read next belongs to
        // this recording; reflection failures are rethrown unchecked so the condition stays a
        // plain boolean lambda.
        waitFor(() -> {
            try {
                VoiceRecorder r = (VoiceRecorder) field(owner, type, name);
                return r != null && r.isRecording();
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        // Reads the recorder again, then its filePath, looked up on VoiceRecorder.class where that
        // field is declared.
        String path = (String) field(field(owner, type, name), VoiceRecorder.class, "filePath");
        // Putting the path into the content makes each recording's bytes differ, so a byte match
        // after download shows that this file was the one uploaded.
        byte[] sound = ("#!AMR\n" + path).getBytes("UTF-8");
        // These bytes at the recorder's path are what the callers later expect the download to
        // return.
        Files.write(new File(path).toPath(), sound);
        Thread.sleep(1100);   // 不足1秒的语音不发送
        return sound;
    }

    /** Lifts the finger off the hold-to-talk view (inside the popup's button area). */
    static void release(View tapToVoice) {
        // getLocationOnScreen fills at[0] with x and at[1] with y of the view's top-left corner on
        // screen.
        int[] at = new int[2];
        tapToVoice.getLocationOnScreen(at);
        // A lone ACTION_UP with no matching DOWN: x is 10 and y is the view's vertical middle in
        // screen coordinates, e.g. a top at 800 and a height of 100 give y 850; down time, event
        // time and meta state are 0.
        tapToVoice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, at[1] + tapToVoice.getHeight() / 2, 0));
    }

    static byte[] download(String fileName) throws Exception {
        // The base URL comes from the app.http.base system property; if it is unset, the
        // concatenation starts with "null" and URL construction throws MalformedURLException.
        try (InputStream in = new URL(System.getProperty("app.http.base") + "BinaryDownloader?action=voice_d&file_name=" + fileName).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the whole body; an HTTP error status makes openStream throw instead of
            // returning a body.
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Voice button → hold to talk → the recording is uploaded and the friend gets a type 2 message naming the file. */
    @Test
    public void voice_recorded_in_the_friend_chat_is_uploaded_and_reaches_the_friend() throws Exception {
        // Logs in and opens the chat with the second account as the friend, whose messages arrive
        // on friend.peer.
        FriendChattingActivity chat = friend.openChat("17500000001", "17500000101");
        FriendChattingActivityTest.pause();
        // Switches the input bar to the hold-to-talk view, which is checked visible next.
        chat.findViewById(R.id.chatting_list_view_voiceRecordBtn).performClick();
        View tap = chat.findViewById(R.id.tap_to_voice);
        assertEquals(View.VISIBLE, tap.getVisibility());
        // The long click starts the recording popup; its recorder is then reached through the
        // activity's private voicePopup field.
        tap.performLongClick();
        Object popup = field(chat, FriendChattingActivity.class, "voicePopup");
        byte[] sound = record(popup, popup.getClass(), "voiceRecorder");
        // Released only after record has held for more than a second.
        release(tap);
        // Waits until the sender's own list shows the one sent message.
        FriendChattingActivityTest.rows(chat, 1);
        // The friend's received payload is parsed; its M field names the uploaded file, which is
        // downloaded and compared.
        MsgBodyRoot2 got = MsgBodyRoot2.parseFromSender(GroupsTest.receive(friend.peer, 3).getDataContent());
        assertEquals(2, got.getTy());
        assertArrayEquals(sound, download(got.getM()));
    }

    /** Group chat voice button → hold to talk → the other member gets a type 2 group message naming the uploaded file. */
    @Test
    public void voice_recorded_in_the_group_chat_reaches_the_other_member() throws Exception {
        // B's account is fetched by phone and handed to the login helper, then a group with B is
        // made and its id is kept to check the message's target.
        RosterElementEntity2 b = GroupsTest.user("17500000102");
        MainActivity main = GroupsTest.loginWithFriends("17500000002", b);
        String gid = GroupsTest.group(b);
        // Robolectric's grantPermissions makes the app's permission checks report the microphone
        // as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GroupChattingActivity chat = GroupsTest.openChat(main, gid);
        // B's own IM connection receives the group message and is closed when the block ends.
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            GroupsTest.click(chat.findViewById(R.id.multi_chatting_list_view_sendVoiceBtn));
            View tap = chat.findViewById(R.id.tap_to_voice);
            // Unlike the friend chat, no visibility check comes before the long click here.
            tap.performLongClick();
            Object popup = field(chat, GroupChattingActivity.class, "voicePopup");
            byte[] sound = record(popup, popup.getClass(), "voiceRecorder");
            release(tap);
            GroupChattingTest.rows(chat, 1);
            // The group message's T must be the group id and its M the uploaded file name.
            MsgBody4Group2 got = ChatMessageSender.parseGroupChatMsg(GroupsTest.receive(peerB, 45).getDataContent());
            assertEquals(2, got.getTy());
            assertEquals(gid, got.getT());
            assertArrayEquals(sound, download(got.getM()));
        }
    }

    /** Temp chat voice button → recording dialog → its send area → the stranger gets a type 2 message naming the uploaded file. */
    @Test
    public void voice_recorded_in_the_temp_chat_reaches_the_stranger() throws Exception {
        // The stranger's peer connection is closed with the try block.
        try (ImPeer stranger = FriendsTest.peer("17500000103")) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            TempChattingActivity chat = TempChattingTest.openTempChat("17500000003", stranger);
            GroupsTest.click(chat.findViewById(R.id.temp_chatting_list_view_sendVoiceBtn));
            // In the temp chat the voice button opens a dialog rather than a popup; it is read
            // from the activity's private field.
            SendVoiceDialog dialog = (SendVoiceDialog) field(chat, TempChattingActivity.class, "sendVoiceDialog");
            // The recorder sits two levels down: the dialog's sendVoiceWrapper field, then that
            // wrapper's voiceRecorderWrapper field.
            byte[] sound = record(field(dialog, SendVoiceDialog.class, "sendVoiceWrapper"), SendVoiceWrapper.class, "voiceRecorderWrapper");
            // Sending is a tap on the dialog's send area, not a finger lift.
            dialog.findViewById(R.id.chatting_list_view_record_frame_llSend).performClick();
            ListView lv = (ListView) field(chat, TempChattingActivity.class, "listView");
            // Waits until the list, passed through GroupChattingTest.lay, has exactly one child,
            // the sent voice message.
            waitFor(() -> GroupChattingTest.lay(lv).getChildCount() == 1);
            MsgBody4Guest got = TempChatMessageSender.parseGuestMessage(GroupsTest.receive(stranger, 43).getDataContent());
            assertEquals(2, got.getTy());
            assertArrayEquals(sound, download(got.getM()));
        }
    }

    /** A face collected earlier (its picture still in the app's picture folder); returns its key. */
    static String collect(android.content.Context ctx, String key) throws Exception {
        // The file is named exactly KEY inside that directory, whose path already ends with a
        // slash, so the two are joined without a separator.
        Files.write(new File(SendImageHelper.getSendPicSavedDirHasSlash(ctx) + key).toPath(), "PNG-face".getBytes("UTF-8"));
        // Stores the key on the server as a collected face of the logged-in user.
        RainbowHttpApi.saveEmote(GroupsTest.me(), key);
        return key;
    }

    /** Taps FACEBTN as a user does: the board's panel shows in the laid-out window; picks the first emoji of the page twice, then the collected faces' tab and its first face. */
    static EditText faces(android.app.Activity chat, int faceBtn, int edit) throws Exception {
        // Opens the face board; the panel appears after a delay, which is why the main looper is
        // idled next.
        GroupsTest.click(chat.findViewById(faceBtn));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);   // 面板在50毫秒后显示
        // isShown is true only when the panel and all its ancestors are visible.
        assertTrue(chat.findViewById(R.id.toolbox_layout_face).isShown());
        // Keeps the decor view so the wait below can lay it out again on each poll.
        View window = GroupChattingTest.lay(chat.getWindow().getDecorView());
        // The face pager's first page is a grid of emoji.
        GridView page = (GridView) ((ViewPager) chat.findViewById(R.id.frag_pager_face)).getChildAt(0);
        // Two clicks on the same first item put that emoji into the edit box twice, which callers
        // compare against two tokens.
        page.performItemClick(page.getChildAt(0), 0, 0);
        page.performItemClick(page.getChildAt(0), 0, 0);
        RecyclerView tabs = chat.findViewById(R.id.rv_emoji);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();   // 收藏的表情
        RecyclerView faces = chat.findViewById(R.id.rv_coll_data);
        // Waits for the collected list to hold two items; the face seeded by collect is the second
        // one, which is clicked next.
        waitFor(() -> GroupChattingTest.lay(window) != null && faces.getChildCount() == 2);
        // Clicking a collected face sends it at once as type 1, leaving the emoji text in the edit
        // box.
        faces.getChildAt(1).performClick();
        // Returned so that callers can read the text built by the emoji clicks.
        return chat.findViewById(edit);
    }

    /** Face button → the emoji page puts an emoji into the text; the collected faces' tab sends a collected face as type 1. */
    @Test
    public void emoji_goes_into_the_text_and_a_collected_face_reaches_the_friend() throws Exception {
        FriendChattingActivity chat = friend.openChat("17500000004", "17500000104");
        // Seeded before the board is opened, so the collected tab can list it.
        String key = collect(chat, "face_17500000004.png");
        // The emoji stay as text in the edit box and are not sent by this step.
        assertEquals("[微笑][微笑]", faces(chat, R.id.chatting_list_view_openFaceBtn, R.id.chatting_list_view_msgEdit).getText().toString());
        // The one row is the collected-face message.
        FriendChattingActivityTest.rows(chat, 1);
        MsgBodyRoot2 got = MsgBodyRoot2.parseFromSender(GroupsTest.receive(friend.peer, 3).getDataContent());
        assertEquals(1, got.getTy());
        // The face is sent by its key, not as picture bytes.
        assertEquals(key, got.getM());
    }

    /** The group chat's 表情 shows the board; the collected face goes to the other member as type 1, the two emoji as text; 表情 again hides the board. */
    @Test
    public void the_group_chat_face_button_shows_the_board_whose_faces_reach_the_other_member() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17500000105");
        MainActivity main = GroupsTest.loginWithFriends("17500000005", b);
        GroupChattingActivity chat = GroupsTest.openChat(main, GroupsTest.group(b));
        // Seeded after the group chat opens and before the board does.
        String key = collect(chat, "face_17500000005.png");
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            assertEquals("[微笑][微笑]", faces(chat, R.id.multi_chatting_list_view_openFaceBtn, R.id.multi_chatting_list_view_msgEdit).getText().toString());
            GroupChattingTest.rows(chat, 1);
            MsgBody4Group2 got = ChatMessageSender.parseGroupChatMsg(GroupsTest.receive(peerB, 45).getDataContent());
            assertEquals(1, got.getTy());
            assertEquals(key, got.getM());
            // Sending the edit box now delivers the two emoji as a type 0 text message.
            GroupsTest.click(chat.findViewById(R.id.multi_chatting_list_view_sendBtn));
            got = ChatMessageSender.parseGroupChatMsg(GroupsTest.receive(peerB, 45).getDataContent());
            assertEquals(0, got.getTy());
            assertEquals("[微笑][微笑]", got.getM());
            // A second tap on the face button toggles the board hidden.
            GroupsTest.click(chat.findViewById(R.id.multi_chatting_list_view_openFaceBtn));
            assertFalse(chat.findViewById(R.id.toolbox_layout_face).isShown());
        }
    }

    /** Plus panel (PLUS, PANEL) fn 1 → the gallery screen PictureSelector starts; the user picks PHOTOS photos and taps send. Gives the first. */
    static byte[] gallery(android.app.Activity chat, int plus, int panel, int photos) throws Exception {
        GroupsTest.click(chat.findViewById(plus));
        // The gallery function is the first child of the panel's first child.
        GroupsTest.click(((android.view.ViewGroup) ((android.view.ViewGroup) chat.findViewById(panel)).getChildAt(0)).getChildAt(0));
        // Robolectric records started intents; the next one is taken as the picker's, and building
        // the picker from it carries over its extras.
        android.content.Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PictureSelectorSupporterActivity picker = org.robolectric.Robolectric.buildActivity(PictureSelectorSupporterActivity.class, started).setup().get();
        byte[] first = null;
        for (int i = 0; i < photos; i++) {
            // nanoTime keeps file names unique across loop rounds and tests.
            File photo = new File(chat.getCacheDir(), "photo_" + System.nanoTime() + ".jpg");
            // The content includes the path, so each photo's bytes differ.
            Files.write(photo.toPath(), ("JPEG " + photo).getBytes("UTF-8"));
            // Adds the file straight into the selector's shared selection, in place of a user's
            // tick.
            SelectorProviders.getInstance().getSelectorConfig().getSelectedResult().add(LocalMedia.generateLocalMedia(chat, photo.getPath()));
            // Only the first photo's bytes are kept; with PHOTOS 0 the result stays null.
            first = first == null ? Files.readAllBytes(photo.toPath()) : first;
        }
        // The picker's send button uses the same id as the chat's send button.
        GroupsTest.click(picker.findViewById(R.id.chatting_list_view_sendBtn));
        return first;
    }

    /** The uploaded file a type 13 message names. */
    static String firstFile(String multi) throws Exception {
        // Takes files[0].fileName from the message JSON; a missing key or an empty array throws
        // JSONException.
        return new org.json.JSONObject(multi).getJSONArray("files").getJSONObject(0).getString("fileName");
    }

    /** Plus panel fn 1 → the gallery → both picked photos are uploaded, each upload's dialog closes, and the friend gets a type 13 message naming them. */
    @Test
    public void gallery_photos_from_the_friend_chat_are_uploaded_and_reach_the_friend() throws Exception {
        FriendChattingActivity chat = friend.openChat("17500000006", "17500000106");
        // Two photos are picked; the files array must list both, and the first must download to
        // the first photo's bytes.
        byte[] photo = gallery(chat, R.id.chatting_list_view_plusBtn, R.id.chatting_list_view_bottomContentFL, 2);
        MsgBodyRoot2 got = MsgBodyRoot2.parseFromSender(GroupsTest.receive(friend.peer, 3).getDataContent());
        assertEquals(13, got.getTy());
        assertEquals(2, new org.json.JSONObject(got.getM()).getJSONArray("files").length());
        assertArrayEquals(photo, download(firstFile(got.getM())));
        // Checks every dialog shown during the test: none may be a progress dialog that is still
        // showing.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            assertFalse(d instanceof com.selsatec.android.widget.AProgressDialog && d.isShowing());
    }

    /** The same in the group chat: the other member gets the type 13 group message. */
    @Test
    public void gallery_photo_from_the_group_chat_reaches_the_other_member() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17500000107");
        MainActivity main = GroupsTest.loginWithFriends("17500000007", b);
        GroupChattingActivity chat = GroupsTest.openChat(main, GroupsTest.group(b));
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            // One photo here; the type 13 group message must name its upload.
            byte[] photo = gallery(chat, R.id.multi_chatting_list_view_plusBtn, R.id.multi_chatting_list_view_bottomContentFL, 1);
            MsgBody4Group2 got = ChatMessageSender.parseGroupChatMsg(GroupsTest.receive(peerB, 45).getDataContent());
            assertEquals(13, got.getTy());
            assertArrayEquals(photo, download(firstFile(got.getM())));
        }
    }
}

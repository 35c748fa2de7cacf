/*
 * Tests what happens when a friend's media message is received and opened. A second IM user sends
 * messages of a given type over its own socket, the chat's row is tapped through its own listener,
 * and the intent that the tap started is built into the viewer or player under test. Bytes the
 * receiving side downloads are first PUT over HTTP under a key, as the sender's upload would leave
 * them. A FriendChattingActivityTest instance supplies login, friendship, the chat and the peer,
 * and closes them after each test.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.CMsgBody4Friend;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.ViewLocationActivity;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.BigFileViewerActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.ReceivedFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The viewers and players a received media message opens from the friend chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Started once for the class; every test logs in fresh phones against these servers.
        StartApp.startServers();
    }

    /**
     * Holds per-test state (the peer and the chat's controller), so it is closed after every test.
     */
    final FriendChattingActivityTest chats = new FriendChattingActivityTest();

    @After
    public void close() throws Exception {
        chats.close();
    }

    /** The peer sends a message of this type; its row in the chat is tapped through the row's own listener. */
    FriendChattingActivity tapReceived(String phone, int type, String... contents) throws Exception {
        // The peer sends every content first; only then does the tap happen.
        FriendChattingActivity chat = received(phone, type, contents);
        // Waits past the click filter's 500 ms window so the tap is not dropped.
        FriendChattingActivityTest.pause();
        // Waits for one row per content and taps the last one, which is the last content sent; the
        // picture test relies on this to expect page 1 of 2.
        FriendChattingActivityTest.rows(chat, contents.length).getChildAt(contents.length - 1).findViewById(R.id.mv_chatcontent_main_layout).performClick();
        return chat;
    }

    /** The peer sends a message of this type per content; the chat shows their rows. */
    FriendChattingActivity received(String phone, int type, String... contents) throws Exception {
        // The friend's phone is the user's with its prefix bumped: "17600000002" becomes
        // "17601000002". Phones outside both prefixes would make the friend the user's own number.
        FriendChattingActivity chat = chats.openChat(phone, phone.replace("17400", "17401").replace("17600", "17601"));
        String from = chats.peer.uid;
        for (String content : contents) {
            // The body is built by the same helper a sending app uses, so the type number decides
            // which row and which viewer the chat picks.
            String body = new Gson().toJson(CMsgBody4Friend.constructFriendChatMsgBody(from, FriendChattingActivityTest.me(), content, type));
            chats.peer.send(new Protocal(Protocal.TYPE_DATA, from, FriendChattingActivityTest.me(), body, Protocal.genFingerPrint(), true, 3));
        }
        int n = contents.length;
        // Waits until the adapter holds n rows.
        FriendChattingActivityTest.rows(chat, n);
        // The adapter can count the rows before the laid-out list shows them, so the test also
        // waits for n child views before any row is tapped.
        waitFor(() -> FriendChattingActivityTest.lay(chat).getChildCount() == n);
        return chat;
    }

    /** The sender's upload: the bytes stored in the file stand-in under this key. */
    static void put(String key, byte[] data) throws Exception {
        // The base address comes from the "app.file.base" system property, which the started
        // servers set; the key is appended after a slash, for example "message/o3clip".
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.file.base") + "/" + key).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) { out.write(data); }
        // A failed upload fails the test here rather than later as a download that never finishes.
        assertEquals(200, c.getResponseCode());
    }

    static Intent started() {
        // Each call takes the next started intent off the application's queue, so the order of
        // calls must follow the order in which screens were started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }


    /**
     * The recording screen as the chat opened it, on a device with a back camera: the preview surface comes up, the
     * control starts the recorder, the recorder writes its file, and a second tap (after the 1 s lock) stops it.
     */
    static com.selsatec.android.shortvideo.ShortVideoRecordActivity record(Intent record, boolean stop) throws Exception {
        // Registers a back-facing camera at id 0 and a 480p profile for it, so the recording
        // screen finds both when it sets up the recorder.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, android.media.CamcorderProfile.QUALITY_480P,
                org.robolectric.shadows.ShadowCamcorderProfile.createProfile(10, 4, 2, 2, 2500000, 30, 720, 480, 3, 96000, 44100, 1));
        com.selsatec.android.shortvideo.ShortVideoRecordActivity rec =
                Robolectric.buildActivity(com.selsatec.android.shortvideo.ShortVideoRecordActivity.class, record).setup().get();
        android.view.SurfaceView surface = rec.findViewById(R.id.common_short_video_record_ac_record_surfaceView);
        // The fake surface holder never creates a surface by itself; firing surfaceCreated on
        // every registered callback lets the preview and recorder start.
        for (android.view.SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(surface.getHolder());
        android.view.View control = rec.findViewById(R.id.common_short_video_record_ac_record_control);
        control.performClick();
        // The recorder is read from the screen's field to learn where it writes, so the test can
        // put bytes at that path as recording would.
        android.media.MediaRecorder recorder = org.robolectric.util.ReflectionHelpers.getField(rec, "mediaRecorder");
        Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), "ftypmp42-clip".getBytes("UTF-8"));
        Thread.sleep(1100);   // a clip of a second (the chat sends none shorter): the length is measured in wall time
        // Moves the looper clock past the screen's 1 s lock, so the second tap below is accepted
        // as a stop.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // With stop false the screen is left recording, which the discard test needs.
        if (stop) control.performClick();
        return rec;
    }

    @Test
    public void a_received_short_video_is_streamed_into_the_video_player() throws Exception {
        byte[] clip = "ftypmp42-o3".getBytes("UTF-8");
        // The key must equal the md5 field of the FileMeta below, because the player fetches by
        // that key.
        put("message/o3clip", clip);   // the sender uploads a short video under its md5 (SendShortVideoHelper.processShortVideoUpload)
        FriendChattingActivity chat = received("17600000002", 6, new Gson().toJson(new FileMeta("o3.mp4", "o3clip", clip.length, null)));
        // The player is built from the intent the app's helper makes, not from a row tap, so this
        // test covers streaming rather than the row's listener.
        org.robolectric.android.controller.ActivityController<com.selsatec.android.shortvideo.ShortVideoPlayerActivity> shown = Robolectric.buildActivity(
                com.selsatec.android.shortvideo.ShortVideoPlayerActivity.class, com.selsatec.android.IntentExtras.getVideoPlayIntent(chat, "o3clip", "o3.mp4", chats.peer.uid, null, null)).setup();
        com.selsatec.android.shortvideo.ShortVideoPlayerActivity player = shown.get();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) player.findViewById(R.id.vp)).getAdapter().getCount());
        // the player streams the clip from the file stand-in through its cache
        File cache = new File(player.getExternalCacheDir(), "exo-video-cache");
        // Done when some cached ".exo" file is exactly the clip's length, meaning the whole clip
        // came through. An IOException, such as the cache directory not existing yet, counts as
        // not yet.
        waitFor(() -> { try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(cache.toPath())) {
            return all.anyMatch(f -> f.toString().endsWith(".exo") && f.toFile().length() == clip.length);
        } catch (java.io.IOException e) { return false; } });
        StartApp.draw(player, "short_video_player");
        FriendChattingActivityTest.pause();
        player.findViewById(R.id.common_short_video_player_ac_closeBtn).performClick();
        assertTrue(player.isFinishing());
        // Taking the player through pause, stop and destroy lets it release before the next test.
        shown.pause().stop().destroy();   // the player is released
    }

    @Test
    public void a_short_video_is_recorded_and_handed_back_or_discarded_on_close() throws Exception {
        FriendChattingActivity chat = chats.openChat("17600000001", "17600000101");
        // The record intent comes back from the chat's "+" panel as a started-for-result activity.
        Intent open = FriendChattingActivityTest.pick(chat, "短视频");
        com.selsatec.android.shortvideo.ShortVideoRecordActivity rec = record(open, true);
        Intent got = shadowOf(rec).getResultIntent();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(rec).getResultCode());
        assertTrue(new File(got.getStringExtra("path")).getName().startsWith("shortvideo_"));
        // The 1.1 s sleep in record keeps the measured duration at or above 1000 ms.
        assertTrue(got.getLongExtra("duration", 0) >= 1000);
        assertTrue(rec.isFinishing());
        // closed while recording: asked first, then the recording is dropped with its file
        rec = record(open, false);
        StartApp.draw(rec, "short_video_record");
        // The output path is read before closing, because closing deletes the file.
        String path = shadowOf((android.media.MediaRecorder) org.robolectric.util.ReflectionHelpers.getField(rec, "mediaRecorder")).getOutputPath();
        rec.findViewById(R.id.common_short_video_record_ac_record_closeBtn).performClick();
        // The close button only asks first: the screen keeps running until the dialog is
        // confirmed.
        assertTrue(!rec.isFinishing());
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted finish and cleanup before the file and the result code are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(rec.isFinishing() && !new File(path).exists());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(rec).getResultCode());
    }

    @Test
    public void received_location_shows_on_the_map_and_navigation_opens_a_map_app() throws Exception {
        LocationMeta at = new LocationMeta();
        at.setLocationTitle("天安门");
        at.setLocationContent("北京市东城区");
        at.setLatitude(39.9087);
        at.setLongitude(116.3975);
        // Type 8 carries the location as JSON; the row tap starts the location viewer.
        tapReceived("17400000001", 8, new Gson().toJson(at));
        ViewLocationActivity view = Robolectric.buildActivity(ViewLocationActivity.class, started()).setup().get();
        assertEquals("天安门", ((TextView) view.findViewById(R.id.chatting_view_location_activity_tv_title)).getText().toString());
        StartApp.draw(view, "view_location");
        FriendChattingActivityTest.pause();
        view.findViewById(R.id.chatting_view_location_activity_ivNavigationTo).performClick();
        FriendChattingActivityTest.pause();
        // The navigation button opens a popup of map apps; the first of that popup's map-app
        // buttons is chosen here.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_gaode).performClick();
        Intent navi = started();
        // The map app's intent must carry the received latitude in its data.
        assertTrue(navi.getDataString(), navi.getDataString().contains("39.9087"));
    }

    @Test
    public void received_file_is_downloaded_then_opened() throws Exception {
        byte[] data = "合同内容".getBytes("UTF-8");
        put("message/md5-o8.txt", data);
        // The last FileMeta field is the sender's own path; the receiver saves under its own
        // directory instead, as the file checked below shows.
        tapReceived("17400000002", 5, new Gson().toJson(new FileMeta("合同.txt", "md5-o8.txt", data.length, "/sdcard/合同.txt")));
        BigFileViewerActivity viewer = Robolectric.buildActivity(BigFileViewerActivity.class, started()).setup().get();
        TextView opr = viewer.findViewById(R.id.big_file_viewer_activity_oprBtn);
        // Before downloading, the button offers the download; afterwards the same button opens the
        // file.
        assertEquals("下载文件", opr.getText().toString());
        opr.performClick();
        File got = new File(ReceivedFileHelper.getReceivedFileSavedDirHasSlash() + "合同.txt");
        // The label change marks the download's end, so the saved bytes are only read after it.
        waitFor(() -> "打开文件".equals(opr.getText().toString()));
        assertEquals("合同内容", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
        StartApp.draw(viewer, "big_file_viewer");
        FriendChattingActivityTest.pause();
        opr.performClick();
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The MIME type follows from the ".txt" name.
        assertEquals("text/plain", open.getType());
    }

    @Test
    public void received_voice_is_downloaded_and_played() throws Exception {
        put("message/v-o9.amr", new byte[]{1, 2, 3});
        File local = new File(SendVoiceHelper.getSendVoiceSavedDirHasSlash(RuntimeEnvironment.getApplication()) + "v-o9.amr");
        // Gives the player a 60 s duration for the downloaded local path, so it can prepare and
        // start instead of failing on unknown media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        FriendChattingActivity chat = tapReceived("17400000003", 2, "v-o9.amr");
        // The three PUT bytes reaching the local file mark the download's end.
        waitFor(() -> local.length() == 3);
        // playing: the row's voice icon turns into the playing animation
        waitFor(() -> ((android.widget.ImageView) FriendChattingActivityTest.lay(chat).getChildAt(0)
                .findViewById(R.id.ev_chatcontent_playStatus_for_voice)).getDrawable() instanceof android.graphics.drawable.AnimationDrawable);
    }

    @Test
    public void received_picture_opens_the_gallery_of_the_chat_pictures() throws Exception {
        // Two picture messages; the last one is tapped, so the gallery should open on its second
        // page.
        FriendChattingActivity chat = tapReceived("17400000004", 1, "o1a.jpg", "o1b.jpg");
        waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("ImageViewerDialogFragment") != null);
        androidx.fragment.app.Fragment gallery = chat.getSupportFragmentManager().findFragmentByTag("ImageViewerDialogFragment");
        waitFor(() -> gallery.getView() != null);
        androidx.viewpager2.widget.ViewPager2 pager = (androidx.viewpager2.widget.ViewPager2) ((android.view.ViewGroup) gallery.getView()).getChildAt(0);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());   // the tapped picture
    }

    @Test
    public void collected_faces_are_listed_from_the_emoji_page_and_added() throws Exception {
        FriendChattingActivity chat = chats.openChat("17400000006", "17401000006");
        String me = FriendChattingActivityTest.me();
        // The face is saved on the server before the emoji page loads it, so the manager's first
        // load already holds it.
        com.renvovan.rainbowchat.network.http.RainbowHttpApi.saveEmote(me, "face_o10a.png");
        androidx.fragment.app.Fragment page = chat.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.renvovan.rainbowchat.logic.chat_root.face.EmojiPageFragment).findFirst().get();
        page.getView().findViewById(R.id.iv_face_setting).performClick();
        com.renvovan.rainbowchat.logic.chat_root.ManagerFaceImgActivity manager = Robolectric.buildActivity(
                com.renvovan.rainbowchat.logic.chat_root.ManagerFaceImgActivity.class, started()).setup().get();
        androidx.recyclerview.widget.RecyclerView list = manager.findViewById(R.id.rv_coll_data);
        waitFor(() -> list.getAdapter().getItemCount() == 2);   // the add tile and my face
        // a picture picked and uploaded is told to the screen by its key: it is collected on the server
        org.greenrobot.eventbus.EventBus.getDefault().post("col_face2:face_o10b.png");
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The posted key must also reach the server's list of this user's faces, not only the
        // screen's list.
        assertTrue(((String) com.renvovan.rainbowchat.network.http.RainbowHttpApi.queryUserEmotes(me).getReturnValue()).contains("face_o10b.png"));
        StartApp.draw(manager, "manager_face_img");
    }
}

/*
 * Exercises profile media: an avatar picked from the gallery, a photo uploaded through the preview
 * screen, and a voice intro recorded, played and deleted. picked supplies gallery replies as real
 * PNG files. Results are read back from the server through ProfileTest.onServer or
 * PhotosViewActivity.queryResources. Each test logs in a different phone through
 * ProfileTest.profile, after servers has started the servers once for the class.
 */
package com.renvovan.rainbowchat.logic.more;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static com.renvovan.rainbowchat.logic.more.ProfileTest.onServer;
import static com.renvovan.rainbowchat.logic.more.ProfileTest.open;
import static com.renvovan.rainbowchat.logic.more.ProfileTest.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.renvovan.rainbowchat.logic.profile.photo.PreviewAndUploadActivity;
import com.renvovan.rainbowchat.logic.profile.voice.PVoiceViewActivity;
import com.renvovan.rainbowchat.logic.profile.voice.PVoiceTestAccess;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.AppContext;

/** Avatar, photos, voice intros: picked or recorded files reach the stand-in's storage, come back listed and play. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMediaTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** A picture as the gallery would hand it back. */
    static Intent picked() throws Exception {
        // Each call writes a new temp file holding a 40x30 ARGB bitmap compressed as PNG, so the
        // picked file decodes as a real image.
        File png = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the data Uri is set, which is what the screens read from a picker's reply here.
        return new Intent().setData(Uri.fromFile(png));
    }

    @Test
    public void avatar_is_uploaded_and_opens_in_the_viewer() throws Exception {
        UserActivity a = profile("13200005501");
        // A long press opens the avatar's option dialog, and the next line picks its second item.
        a.findViewById(R.id.main_more_settings_avatarView).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);   // 从相册选择
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked());
        // Waits until the server's avatar file name is set and matches the one stored locally, so
        // both sides have seen the upload.
        waitFor(() -> onServer("userAvatarFileName") != null
                && onServer("userAvatarFileName").equals(AppContext.getInstance().getLocalUserInfo().getUserAvatarFileName()));
        String name = onServer("userAvatarFileName");

        // The pause clears the click filter's 500 ms window, as ProfileTest.open does.
        Thread.sleep(600);
        a.findViewById(R.id.main_more_settings_avatarView).performClick();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.selsatec.android.widget.ImageViewActivity2", viewer.getComponent().getClassName());
        // A plain click opens the image viewer, whose intent URI must carry the uploaded file
        // name.
        assertTrue(viewer.toUri(0).contains(name));
    }

    @Test
    public void photo_is_uploaded_and_listed() throws Exception {
        PhotosViewActivity photos = open(profile("13200005502").findViewById(R.id.user_info_photosBtn), PhotosViewActivity.class);
        photos.findViewById(R.id.main_more_profile_photos_view_addBtn).performClick();
        // Answering the add button's picker with picked makes the screen start
        // PreviewAndUploadActivity for result; that activity is built from the intent on the next
        // lines.
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked());
        ShadowActivity.IntentForResult preview = shadowOf(photos).getNextStartedActivityForResult();
        PreviewAndUploadActivity up = Robolectric.buildActivity(PreviewAndUploadActivity.class, preview.intent).setup().get();
        up.findViewById(R.id.main_more_profile_photo_upload_submitBtn).performClick();
        waitFor(up::isFinishing);
        // Once the upload activity has finished, its RESULT_OK is handed back to the photo screen
        // by hand with no data, and the grid must then list one photo.
        shadowOf(photos).receiveResult(preview.intent, Activity.RESULT_OK, null);
        GridView grid = photos.findViewById(R.id.main_more_profile_photos_view_gridView);
        waitFor(() -> grid.getAdapter().getCount() == 1);
    }

    @Test
    public void voice_intro_is_uploaded_listed_and_deleted() throws Exception {
        PVoiceViewActivity voices = open(profile("13200005503").findViewById(R.id.user_info_profilevoicesBtn), PVoiceViewActivity.class);
        String uid = AppContext.getInstance().getLocalUserInfo().getUser_uid();
        PVoiceTestAccess.recorded(voices);   // 按住录音按钮一秒后松开
        ViewGroup list = voices.findViewById(R.id.main_more_profile_pvoice_gridview_id);
        // Ready only when the adapter holds one voice and the grid has laid out its one child,
        // because the next step clicks inside that child.
        waitFor(() -> ((GridView) list).getAdapter().getCount() == 1 && list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.main_more_profile_pvoice_gridview_item_voiceClickableMainFL).performClick();   // 播放：先下载
        // queryResources with type 1 returns JSON text; the poll waits until it ends with ,"1"]],
        // meaning the last value of the last record is "1".
        waitFor(() -> ((String) PhotosViewActivity.queryResources(uid, 1).getReturnValue()).endsWith(",\"1\"]]"));

        // The delete view asks for confirmation. The positive button removes the voice, after
        // which the adapter empties and the server lists "[]".
        list.getChildAt(0).findViewById(R.id.main_more_profile_pvoice_gridview_item_deleteView_RL).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((GridView) list).getAdapter().getCount() == 0);
        assertEquals("[]", (String) PhotosViewActivity.queryResources(uid, 1).getReturnValue());
    }
}

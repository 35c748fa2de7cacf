/*
 * Tests the "me" page of the main screen, reached through ProfileTest.me after a login: the id and
 * nickname labels, copying the id, the message-tone toggle, the update check, and the wallet link.
 * dialog waits for an asynchronous alert and skips progress dialogs, and the update test publishes
 * a release on the test API server and removes it in a finally block.
 */
package com.renvovan.rainbowchat.logic.more;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static com.renvovan.rainbowchat.logic.more.ProfileTest.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.AppContext;
import app.util.PreferenceStore;

/** The "me" page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /**
     * Read from AppContext each time, so it is always the user of the latest login.
     */
    static String uid() {
        return AppContext.getInstance().getLocalUserInfo().getUser_uid();
    }

    /** The latest dialog once it is no progress dialog. */
    static AlertDialog dialog() throws InterruptedException {
        // ProgressDialog extends AlertDialog, so the extra check is what skips the progress dialog
        // shown while a request is running.
        waitFor(() -> { Dialog d = ShadowDialog.getLatestDialog(); return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing(); });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void me_page_shows_me_and_copies_my_chat_id() throws Exception {
        MainActivity main = me("13200005201");
        // The id label is "ID: " followed by the uid, and the nickname label matches the local
        // user's nickname.
        assertEquals("ID: " + uid(), ((TextView) main.findViewById(R.id.main_more_settings_kchatIdView)).getText().toString());
        assertEquals(AppContext.getInstance().getLocalUserInfo().getNickname(),
                ((TextView) main.findViewById(R.id.main_more_settings_currentUserInfoView)).getText().toString());

        main.findViewById(R.id.iv_chat_id_copy).performClick();
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the uid as the first item of the primary clip.
        assertEquals(uid(), cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void message_tone_button_flips_the_setting() throws Exception {
        MainActivity main = me("13200005202");
        boolean before = PreferenceStore.isAppMessageTipEnabled(main);
        main.findViewById(R.id.main_more_settings_recordLoginNameBtn).performClick();
        assertEquals(!before, PreferenceStore.isAppMessageTipEnabled(main));
        // The toast depends on the earlier state: if tips were enabled, the click disables them
        // and shows the closed hint.
        assertEquals(main.getString(before ? R.string.main_more_msg_tone_closed_hint : R.string.main_more_msg_tone_opend_hint), ProfileTest.toast());
        // A second click flips the setting back, so the stored preference ends where it began.
        main.findViewById(R.id.main_more_settings_recordLoginNameBtn).performClick();
        assertEquals(before, PreferenceStore.isAppMessageTipEnabled(main));
    }

    @Test
    public void update_check_says_latest_then_downloads_a_newer_release() throws Exception {
        MainActivity main = me("13200005203");
        main.findViewById(R.id.main_more_settings_currentVersionBtn).performClick();
        // With no newer release published, the check answers that this version is the latest.
        assertEquals(main.getString(R.string.main_more_version_check_is_latest), shadowOf(dialog()).getMessage().toString());
        // Once dismissed, the dialog is no longer showing, so the next dialog() call waits for a
        // new one instead of returning this one.
        dialog().dismiss();

        byte[] apk = new byte[20000];
        // A release with version 2 and 20000 bytes is published, and the download is judged by its
        // size.
        StartApp.apiServer().publishRelease(2, apk);
        try {
            main.findViewById(R.id.main_more_settings_currentVersionBtn).performClick();
            AlertDialog d = dialog();
            assertEquals(main.getString(R.string.login_form_have_latest_version), shadowOf(d).getTitle().toString());
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The APK is saved under apk/ in the external cache, or in the internal cache when
            // there is none, named after the package and the version, here "_2.apk".
            File dir = main.getExternalCacheDir() != null ? main.getExternalCacheDir() : main.getCacheDir();
            File saved = new File(dir, "apk/" + main.getPackageName() + "_2.apk");
            // The download runs in the background, so the test polls until the file reaches the
            // published length of 20000 bytes.
            waitFor(() -> saved.length() == apk.length);
        } finally {
            // Runs even when an assertion fails, putting the API server's release back as the
            // finally step.
            StartApp.apiServer().publishRelease(0, null);
        }
    }

    @Test
    public void wallet_opens_my_wallet_page() throws Exception {
        MainActivity main = me("13200005204");
        main.findViewById(R.id.main_more_settings_my_wallet).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The wallet URL is the app.http.base property plus "h5/wallet.html?userId=", the uid and
        // "&", so more parameters follow.
        assertTrue(web.getStringExtra("__url__").startsWith(System.getProperty("app.http.base") + "h5/wallet.html?userId=" + uid() + "&"));
    }
}

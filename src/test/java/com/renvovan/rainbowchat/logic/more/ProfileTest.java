/*
 * Holds the profile tests and the helpers that other "more" tests import. me logs a phone in and
 * switches to the more tab, and open clicks a view and builds the activity that click started.
 * profile chains the two to reach UserActivity, while toast and onServer read results back from
 * the screen and the server. Edits follow one order: edit opens a field's dialog, the test fills
 * it, save presses OK and drains the main looper, then the screen or the server is polled. Each
 * test passes a different phone number.
 */
package com.renvovan.rainbowchat.logic.more;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.logic.qrcode.QRCodeGenerateActivity;
import com.renvovan.rainbowchat.network.http.ContactListParser;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.AppContext;

/** My profile screen from the "me" page, its edits reaching the server, my QR card. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Every helper and test logs in, so the servers are started once for the class before any test
     * runs.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** Clicks a view as a person would (after the click filter's 500 ms) and starts the screen it opened. */
    public static <T extends Activity> T open(View v, Class<T> type) throws Exception {
        Thread.sleep(600);
        v.performClick();
        // The started intent is asserted to target type and then reused to build and set up that
        // activity, which is returned ready to use.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Logs in and shows the "me" page. */
    public static MainActivity me(String phone) throws Exception {
        MainActivity main = LogoutTest.loginToMain(phone);
        // Switches the main activity to the more tab; callers look up the more-page buttons on the
        // returned MainActivity.
        main.findViewById(R.id.main_tab_more).performClick();
        return main;
    }

    public static UserActivity profile(String phone) throws Exception {
        // My profile screen is opened from the current-user row of the more tab.
        return open(me(phone).findViewById(R.id.main_more_settings_currentUserBtn), UserActivity.class);
    }

    /** Clicks a view of the profile screen, fills the dialog it shows and saves. */
    static AlertDialog edit(UserActivity a, int button, int... fieldsThenNothing) throws Exception {
        // Uses the same 600 ms gap as open. It returns whichever dialog showed last, so the click
        // is assumed to have opened an AlertDialog.
        Thread.sleep(600);
        a.findViewById(button).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void save(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();   // the dialog hands the click on through the main looper
    }

    /** The text of the latest toast, plain or with the app's own toast view. */
    public static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown.
        if (t == null) return null;
        // A toast without a custom view is read through ShadowToast's text.
        if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
        // Otherwise the text comes from the app's common_toast_text view, or null if that view is
        // absent.
        TextView v = t.getView().findViewById(R.id.common_toast_text);
        return v == null ? null : v.getText().toString();
    }

    static String onServer(String key) {
        String uid = AppContext.getInstance().getLocalUserInfo().getUser_uid();
        // Fetches the logged-in user's record from the server, not the local copy, and returns one
        // field as a string; onServer("nickname"), for example, gives the saved nickname.
        return JSON.parseObject((String) ContactListParser.queryUserInfo(uid).getReturnValue()).getString(key);
    }

    @Test
    public void profile_shows_me() throws Exception {
        UserActivity a = profile("13200005101");
        String uid = AppContext.getInstance().getLocalUserInfo().getUser_uid();
        assertEquals(uid, ((TextView) a.findViewById(R.id.user_info_uid_text)).getText().toString());
        // The profile must show the local uid and 男 as gender; the QR button must then open
        // QRCodeGenerateActivity.
        assertEquals("男", ((TextView) a.findViewById(R.id.user_info_sex_text)).getText().toString());
        Thread.sleep(600);
        a.findViewById(R.id.user_info_other_qrcodeBtn).performClick();   // 我的二维码
        assertEquals(QRCodeGenerateActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nickname_edit_reaches_the_server_and_the_screen() throws Exception {
        UserActivity a = profile("13200005102");
        AlertDialog d = edit(a, R.id.user_info_nick_nameBtn);
        ((EditText) d.findViewById(R.id.user_info_update_user_nicknameView)).setText("小明");
        save(d);
        // The screen is polled first because the update is asynchronous; the server value is
        // checked once the screen has changed.
        waitFor(() -> "小明".equals(((TextView) a.findViewById(R.id.user_info_name_text)).getText().toString()));
        assertEquals("小明", onServer("nickname"));
    }

    /** A blank nickname is refused with a toast and the server keeps the old one. */
    @Test
    public void blank_nickname_is_refused() throws Exception {
        UserActivity a = profile("13200005107");
        // The server's nickname is read first, so the refusal can be checked as leaving it
        // unchanged.
        String before = onServer("nickname");
        AlertDialog d = edit(a, R.id.user_info_nick_nameBtn);
        ((EditText) d.findViewById(R.id.user_info_update_user_nicknameView)).setText("   ");
        save(d);
        // Checked without polling: the toast must already be showing once save has drained the
        // main looper.
        assertEquals(a.getString(R.string.user_info_update_nick_name_validate), toast());
        assertEquals(before, onServer("nickname"));
    }

    @Test
    public void gender_edit_reaches_the_server() throws Exception {
        UserActivity a = profile("13200005103");
        AlertDialog d = edit(a, R.id.user_info_sexBtn);
        ((RadioButton) d.findViewById(R.id.user_info_update_gender_female)).setChecked(true);
        save(d);
        // Choosing female must show 女 on the screen and store user_sex "0" on the server.
        waitFor(() -> "女".equals(((TextView) a.findViewById(R.id.user_info_sex_text)).getText().toString()));
        assertEquals("0", onServer("user_sex"));
    }

    @Test
    public void signature_and_description_edits_reach_the_server() throws Exception {
        UserActivity a = profile("13200005104");
        AlertDialog d = edit(a, R.id.user_info_what_s_up_btn);
        ((EditText) d.findViewById(R.id.user_info_update_whatsupView)).setText("今天很开心");
        save(d);
        waitFor(() -> "今天很开心".equals(((TextView) a.findViewById(R.id.user_info_update_whatsup_text)).getText().toString()));
        assertEquals("今天很开心", onServer("whatsUp"));

        // d is reused for a second dialog. Each field has its own button, edit view, label and
        // server key: whatsUp for the signature and userDesc for the description.
        d = edit(a, R.id.user_info_other_captionBtn);
        ((EditText) d.findViewById(R.id.user_info_update_othercaptionView)).setText("喜欢旅行");
        save(d);
        waitFor(() -> "喜欢旅行".equals(((TextView) a.findViewById(R.id.user_info_update_othercaption_text)).getText().toString()));
        assertEquals("喜欢旅行", onServer("userDesc"));
    }

    @Test
    public void password_change_checks_the_old_one() throws Exception {
        UserActivity a = profile("13200005105");
        // The first try uses a wrong old password and must only produce the old-password-false
        // toast.
        AlertDialog d = edit(a, R.id.fl_update_pwd);
        ((EditText) d.findViewById(R.id.user_info_update_user_psw_old_psw)).setText("wrong-old");
        ((EditText) d.findViewById(R.id.user_info_update_user_psw_new_psw)).setText("newpsw1");
        ((EditText) d.findViewById(R.id.user_info_update_user_psw_repeat_new_psw)).setText("newpsw1");
        save(d);
        waitFor(() -> a.getString(R.string.user_info_update_user_psw_old_psw_false).equals(toast()));

        d = edit(a, R.id.fl_update_pwd);
        ((EditText) d.findViewById(R.id.user_info_update_user_psw_old_psw)).setText("pw-13200005105");
        ((EditText) d.findViewById(R.id.user_info_update_user_psw_new_psw)).setText("newpsw1");
        ((EditText) d.findViewById(R.id.user_info_update_user_psw_repeat_new_psw)).setText("newpsw1");
        save(d);
        waitFor(() -> a.getString(R.string.user_info_update_success).equals(toast()));
        // After the change, a login with the new password must return authed_info and a login with
        // the old one must not.
        assertNotNull(RainbowHttpApiTest.login("13200005105", "newpsw1").getString("authed_info"));
        assertNull(RainbowHttpApiTest.login("13200005105", "pw-13200005105").getString("authed_info"));
    }

    @Test
    public void password_input_rules_keep_the_dialog_open_and_send_nothing() throws Exception {
        UserActivity a = profile("13200005106");
        AlertDialog d = edit(a, R.id.fl_update_pwd);
        EditText old = d.findViewById(R.id.user_info_update_user_psw_old_psw), psw = d.findViewById(R.id.user_info_update_user_psw_new_psw),
                again = d.findViewById(R.id.user_info_update_user_psw_repeat_new_psw);
        // Each row is old, new and repeat, and the rows map in order to errors. The first row has
        // an empty old password, and in the second the repeat differs from the new password. In
        // the third the five-character new password fails the length rule, and in the fourth the
        // old password equals the new one.
        String[][] cases = { { "", "abcdef", "abcdef" }, { "old123", "abcdef", "abcdeg" }, { "old123", "abc12", "abc12" }, { "abcdef", "abcdef", "abcdef" } };
        int[] errors = { R.string.user_info_update_user_psw_invalid_hint1, R.string.user_info_update_user_psw_new_psw_not_equal,
                R.string.user_info_update_user_psw_length, R.string.user_info_update_user_psw_old_equal_new };
        for (int i = 0; i < cases.length; i++) {
            old.setText(cases[i][0]); psw.setText(cases[i][1]); again.setText(cases[i][2]);
            // Errors are cleared before each try, so an error left over from the previous row
            // cannot satisfy the assertion.
            old.setError(null); psw.setError(null);
            save(d);
            // Only the first case sets its error on the old-password field; the other three set it
            // on the new-password field.
            assertEquals(a.getString(errors[i]), String.valueOf((i == 0 ? old : psw).getError()));
        }
        // The original password still logs in after all four tries, so none of them changed it.
        assertNotNull(RainbowHttpApiTest.login("13200005106", "pw-13200005106").getString("authed_info"));
    }
}

package com.renvovan.rainbowchat.logic.register;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The other reset screen (nothing starts it, so it is started directly): code from the relay API, then the new password. */
@RunWith(RobolectricTestRunner.class)
public class NewForgetPasswordTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** Waits for a message dialog (not the request's progress dialog) other than the given one and clicks its button. */
    static AlertDialog answer(AlertDialog previous, int button) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(button).performClick();
        return d;
    }

    /** Starts the screen, asks for a code for the phone (OK on the "sent" notice), fills code and new password, submits. */
    static NewForgetPassWordActivity submit(String phone, String code, String psw) throws Exception {
        NewForgetPassWordActivity screen = Robolectric.buildActivity(NewForgetPassWordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewForgetPassWordActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.forget_password_new_user_phone)).setText(phone);
        screen.findViewById(R.id.forget_password_new_user_codeSend).performClick();
        answer(null, DialogInterface.BUTTON_POSITIVE);
        ((EditText) screen.findViewById(R.id.forget_password_new_user_codeEdit)).setText(code);
        ((EditText) screen.findViewById(R.id.forget_password_new_user_new_psw)).setText(psw);
        ((EditText) screen.findViewById(R.id.forget_password_new_user_repeat_new_psw)).setText(psw);
        screen.findViewById(R.id.forget_password_new_btn).performClick();
        return screen;
    }

    @Test
    public void code_from_the_relay_api_then_new_password_replaces_the_old_one() throws Exception {
        RainbowHttpApiTest.register("13200000021", "old-psw");
        NewForgetPassWordActivity screen = submit("13200000021", RainbowHttpApiTest.SMS_CODE, "New-Psw");
        answer((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);

        waitFor(screen::isFinishing);
        assertNotNull(RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login("13200000021", "New-Psw").getString("authed_info")));
        assertNull(RainbowHttpApiTest.login("13200000021", "old-psw").getString("authed_info"));
    }

    @Test
    public void wrong_code_keeps_the_old_password() throws Exception {
        RainbowHttpApiTest.register("13200000022", "old-psw");
        NewForgetPassWordActivity screen = submit("13200000022", "000000", "New-Psw");
        answer((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(!screen.isFinishing());
        assertNotNull(RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login("13200000022", "old-psw").getString("authed_info")));
    }

    /** An empty new password is refused on its field; nothing is sent and the old password still works. */
    @Test
    public void empty_new_password_keeps_the_old_password() throws Exception {
        RainbowHttpApiTest.register("13200000023", "old-psw");
        NewForgetPassWordActivity screen = submit("13200000023", RainbowHttpApiTest.SMS_CODE, "");
        assertNotNull(((EditText) screen.findViewById(R.id.forget_password_new_user_new_psw)).getError());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // only the "sent" notice, closed: no "密码修改成功"
        assertNotNull(RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login("13200000023", "old-psw").getString("authed_info")));
    }
}

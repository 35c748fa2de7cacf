package com.renvovan.rainbowchat.logic.register;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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

/** A10: the other reset screen (nothing starts it, so it is started directly): code from the relay API, then the new password. */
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

    @Test
    public void code_from_the_relay_api_then_new_password_replaces_the_old_one() throws Exception {
        RainbowHttpApiTest.register("13200000021", "old-psw");
        NewForgetPassWordActivity screen = Robolectric.buildActivity(NewForgetPassWordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewForgetPassWordActivity.class)).setup().get();

        ((EditText) screen.findViewById(R.id.forget_password_new_user_phone)).setText("13200000021");
        screen.findViewById(R.id.forget_password_new_user_codeSend).performClick();
        AlertDialog sent = answer(null, DialogInterface.BUTTON_POSITIVE);
        ((EditText) screen.findViewById(R.id.forget_password_new_user_codeEdit)).setText(RainbowHttpApiTest.SMS_CODE);
        ((EditText) screen.findViewById(R.id.forget_password_new_user_new_psw)).setText("New-Psw");
        ((EditText) screen.findViewById(R.id.forget_password_new_user_repeat_new_psw)).setText("New-Psw");
        screen.findViewById(R.id.forget_password_new_btn).performClick();
        answer(sent, DialogInterface.BUTTON_NEGATIVE);

        waitFor(screen::isFinishing);
        assertNotNull(RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login("13200000021", "New-Psw").getString("authed_info")));
        assertNull(RainbowHttpApiTest.login("13200000021", "old-psw").getString("authed_info"));
    }
}

/*
 * Robolectric tests of the password reset reached through the login form's "forgot password" link,
 * run against servers started once for the class. sendAndCheckCode does the shared first half:
 * open the screen, request an SMS code, wait for the countdown, type a code and go next. The
 * screen's step field tells the tests which half they are in: it stays 0 while the code is being
 * checked and is 1 once the new-password fields apply. Results are checked by logging in over HTTP
 * with the old and new passwords.
 */
package com.renvovan.rainbowchat.logic.register;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.main.LoginActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The login form's "forgot password" opens ForgetPassWordActivity: phone, SMS code, check, new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** Clicks as a user does: the app's click filter drops clicks closer than 500 ms apart. */
    static void click(View v) throws InterruptedException {
        // 600 ms keeps each click past the 500 ms filter, whatever the previous click was.
        Thread.sleep(600);
        v.performClick();
    }

    /** From the login form: "forgot password", fill the phone, send a code, type the code and click next. */
    static ForgetPassWordActivity sendAndCheckCode(String phone, String code) throws Exception {
        // StartApp.start returns the launch activity, which here is the login form.
        LoginActivity form = (LoginActivity) StartApp.start();
        click(form.findViewById(R.id.login_form_forgotPswBtn));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ForgetPassWordActivity.class.getName(), next.getComponent().getClassName());
        ForgetPassWordActivity screen = Robolectric.buildActivity(ForgetPassWordActivity.class, next).setup().get();

        ((TextView) screen.findViewById(R.id.register_form_emailEdit)).setText(phone);
        click(screen.findViewById(R.id.register_form_view_cms_code_send));
        // countdown is static on the screen class; a value above zero shows the send request has
        // come back, so the code is typed only after that.
        waitFor(() -> ForgetPassWordActivity.countdown > 0);
        ((TextView) screen.findViewById(R.id.forget_password_edit_text)).setText(code);
        click(screen.findViewById(R.id.forget_password_next_btn));
        // Returns right after the click; callers wait for the step change or for a dialog
        // themselves.
        return screen;
    }

    @Test
    public void code_then_new_password_replaces_the_old_one() throws Exception {
        RainbowHttpApiTest.register("13200000001", "old-psw");
        ForgetPassWordActivity screen = sendAndCheckCode("13200000001", RainbowHttpApiTest.SMS_CODE);
        // step becomes 1 only after the server has accepted the code.
        waitFor(() -> screen.step == 1);

        ((TextView) screen.findViewById(R.id.register_form_passwordEdit)).setText("new-psw");
        ((TextView) screen.findViewById(R.id.register_form_conformPswEdit)).setText("new-psw");
        click(screen.findViewById(R.id.forget_password_next_btn));
        waitFor(screen::isFinishing);

        assertNotNull(RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login("13200000001", "new-psw").getString("authed_info")));
        // The old password no longer logs in: the response has no authed_info.
        assertNull(RainbowHttpApiTest.login("13200000001", "old-psw").getString("authed_info"));
    }

    @Test
    public void wrong_code_is_refused_with_a_dialog() throws Exception {
        RainbowHttpApiTest.register("13200000002", "old-psw");
        ForgetPassWordActivity screen = sendAndCheckCode("13200000002", "000000");

        // A wrong code is answered with a dialog; the test waits until it is showing before
        // checking the state.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // step is still 0, so the screen never moved on to the new-password fields.
        assertEquals(0, screen.step);
        assertTrue(!screen.isFinishing());
    }
}

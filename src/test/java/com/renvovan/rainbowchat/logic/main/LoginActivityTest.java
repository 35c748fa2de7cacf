package com.renvovan.rainbowchat.logic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import settings.AppSettings;

/** The login form sends country code + phone and password through LoginHelper (HTTP, then IM) and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** Runs the main looper (and so the tasks' results), its clock going on with real time, until the condition holds or a minute passes. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the app (splash, then the login form), fills the form and clicks its submit button; returns the form. */
    public static LoginActivity submit(String phone, String psw) throws Exception {
        LoginActivity form = (LoginActivity) StartApp.start();
        ((EditText) form.findViewById(R.id.login_form_uidEdit)).setText(phone);
        ((EditText) form.findViewById(R.id.login_form_passwordEdit)).setText(psw);
        form.findViewById(R.id.login_form_submigBtn).performClick();
        return form;
    }

    /** Logs in through the form and waits for the main screen, as a user does. */
    public static LoginActivity loginThroughForm(String phone, String psw) throws Exception {
        LoginActivity form = submit(phone, psw);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return form;
    }

    @Test
    public void right_password_logs_in_to_both_servers_and_opens_the_main_screen() throws Exception {
        RainbowHttpApiTest.register("13700000001", "pass01");
        LoginActivity form = loginThroughForm("13700000001", "pass01");

        assertTrue(form.isFinishing());
        assertTrue(AppSettings.getInstance().isConnectedToServer());
    }

    @Test
    public void wrong_password_is_answered_on_the_form() throws Exception {
        RainbowHttpApiTest.register("13700000002", "pass02");
        Activity form = submit("13700000002", "bad");

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void empty_phone_is_refused_before_any_request() throws Exception {
        Activity form = submit("", "pass03");

        assertNotNull(((EditText) form.findViewById(R.id.login_form_uidEdit)).getError());
        assertNull(ShadowDialog.getLatestDialog());
    }
}

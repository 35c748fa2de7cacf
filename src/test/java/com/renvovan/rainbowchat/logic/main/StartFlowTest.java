/*
 * Starts the app through StartApp and checks that the manifest's Application is created and that
 * the launcher runs the splash and then the login form, whose three inputs are shown.
 */
package com.renvovan.rainbowchat.logic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The manifest's Application and launcher come up, the splash leads to the login form. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Test
    public void launcher_shows_splash_then_login_form() throws Exception {
        // StartApp.started is cleared first, so only this launch's screens are compared.
        StartApp.started.clear();
        Activity shown = StartApp.start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The list must match exactly: the splash, then the login form, with nothing in between.
        assertEquals(Arrays.asList(SplashActivity.class, LoginActivity.class), StartApp.started);
        assertTrue(shown.findViewById(R.id.login_form_uidEdit).isShown());
        assertTrue(shown.findViewById(R.id.login_form_passwordEdit).isShown());
        assertTrue(shown.findViewById(R.id.login_form_submigBtn).isShown());
    }
}

/*
 * Simulates a process restart in which Android recreates an inner screen before the splash has
 * run, and follows the relaunch chain one screen at a time. The recreated screen starts the main
 * screen, which finishes itself and starts the package's launcher intent, and the splash started
 * from that intent leads on to the login form. Robolectric only records started intents, so each
 * next screen is built by hand from the intent the previous one started.
 */
package com.renvovan.rainbowchat.logic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.register.ForgetPassWordActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After the process died, Android recreates the screen the user was on without the splash having run
 * (MyApplication.appHearthCheckFlag still -1): the screen hands over to the main screen, which relaunches the app's entry.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    @Test
    public void screen_restored_without_the_splash_relaunches_the_entry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the flag at -1 the app sees the state of a process whose splash never ran, which is
        // what makes the restored screen hand over instead of showing itself.
        MyApplication.appHearthCheckFlag = -1;
        Robolectric.buildActivity(ForgetPassWordActivity.class, new Intent(app, ForgetPassWordActivity.class)).setup();

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen must be built from the recorded intent itself, so it gets whatever
        // extras the restored screen put there.
        Activity mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup().get();

        assertTrue(mainScreen.isFinishing());
        Intent entry = shadowOf(app).getNextStartedActivity();
        // The expected component comes from the package manager's launch intent, so the check
        // follows whatever the manifest declares as launcher.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), entry.getComponent());
        Robolectric.buildActivity(SplashActivity.class, entry).setup();
        // nextStarted polls, because the splash may start the login form only after looper work
        // has run.
        assertEquals(LoginActivity.class.getName(), LogoutTest.nextStarted());
    }
}

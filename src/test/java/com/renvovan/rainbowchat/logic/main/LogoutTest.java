package com.renvovan.rainbowchat.logic.main;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;
import com.renvovan.rainbowchat.service.GeniusService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppContext;
import app.chat.event.ImPeer;
import app.util.IntentFactory;
import settings.AppSettings;

/** Log out from the "me" page and forced offline: both end on the login form with IM released. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /**
     * Logs in through the form and starts the main screen with the intent the form started, as Android would
     * (Android also creates the IM service the main screen binds to).
     */
    public static MainActivity loginToMain(String phone) throws Exception {
        RainbowHttpApiTest.register(phone, "pw-" + phone);
        return mainAfter(LoginActivityTest.loginThroughForm(phone, "pw-" + phone));
    }

    /** Starts the main screen that the logged-in form started, with the IM service it binds to. */
    public static MainActivity mainAfter(LoginActivity form) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, GeniusService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(GeniusService.class, bind).create().get().onBind(bind));
        return Robolectric.buildActivity(MainActivity.class, IntentFactory.newMainIntent(form)).setup().get();
    }

    /** Waits for the screen the app starts next and returns its class name. */
    public static String nextStarted() throws InterruptedException {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void exit_on_the_me_page_logs_out_of_both_servers_and_shows_the_login_form() throws Exception {
        MainActivity main = loginToMain("13200000011");
        RosterElementEntity2 me = AppContext.getChatAppManager().getCurrentRosterElement();
        String uid = me.getUser_uid(), token = me.getToken();
        assertTrue(StartApp.apiServer().checkToken(uid, token));

        main.findViewById(R.id.main_tab_more).performClick();
        Thread.sleep(600);   // the app's click filter drops clicks closer than 500 ms apart
        android.view.View exit = main.findViewById(R.id.main_more_settings_exitSystemBtn);
        assertTrue(exit.isShown() && exit.getHeight() > 0);
        exit.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(LoginActivity.class.getName(), nextStarted());
        waitFor(() -> !StartApp.apiServer().checkToken(uid, token));
        assertFalse(AppSettings.getInstance().isConnectedToServer());
        assertTrue(main.isFinishing());
    }

    @Test
    public void same_user_logging_in_elsewhere_forces_this_one_offline() throws Exception {
        loginToMain("13200000012");
        RosterElementEntity2 me = AppContext.getChatAppManager().getCurrentRosterElement();

        try (ImPeer elsewhere = new ImPeer(me.getUser_uid(), me.getToken())) {
            assertEquals(LoginActivity.class.getName(), nextStarted());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.another_device_login), ShadowToast.getTextOfLatestToast());
        }
    }
}

/*
 * Drives the app's push receivers through broadcasts sent only to the app's own package, then
 * checks what each leaves behind: the registration id that the next login carries to the API
 * server, the screen a custom message starts, and the receiver the manifest declares for the SDK's
 * own action. The servers start once for the class. The main looper is drained after each
 * broadcast, because Robolectric delivers broadcasts there.
 */
package com.renvovan.rainbowchat.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.main.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppContext;

/** Push broadcasts, the push SDK's receiver in the manifest, the registration id sent with the login. */
@RunWith(RobolectricTestRunner.class)
public class JpushCMsgReceiverTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Started once for the class, before any test logs in against them.
        StartApp.startServers();
    }

    private static void broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the intent to this package lets only the app's manifest receivers match; the
        // idle below runs the queued delivery before the test looks at any result.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void the_registration_id_from_the_push_sdk_goes_with_the_login() throws Exception {
        broadcast(new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", "1a0018970a8b"));
        LogoutTest.loginToMain("13810000001");
        String uid = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        assertEquals("1a0018970a8b", StartApp.apiServer().getPushId(uid));
    }

    @Test
    public void a_custom_message_opens_the_app_with_its_text_and_notifications_only_log() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED"));
        // A plain notification broadcast starts no screen at all.
        assertNull(shadowOf(app).getNextStartedActivity());

        broadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", "你有一条新消息")
                .putExtra("cn.jpush.android.EXTRA", "not json"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("你有一条新消息", opened.getStringExtra("cn.jpush.android.ALERT"));

        // the push SDK's own receiver is declared for the SDK's broadcasts
        assertEquals(JpushReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(
                new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
    }
}

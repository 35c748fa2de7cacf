/*
 * Checks the chat settings screen opened for a friend. Two users registered over HTTP are made
 * friends on the server, and the first logs in to the main screen. The settings screen is started
 * through the friend chat's helper and rebuilt from the intent that helper fired. Pressing the
 * mute switch must reach the API server and turn off the local message tip preference, and
 * pressing the pin switch must mark the friend as always on top in the local data store.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.PreferenceStore;

/** The chat settings of a friend, opened from the friend's chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatInfoTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /**
     * Registers the phone with a password derived from it, logs in over HTTP only, and takes the
     * uid from the authed_info of the login reply.
     */
    static String uidOf(String phone) {
        RainbowHttpApiTest.register(phone, "pw-" + phone);
        return RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login(phone, "pw-" + phone).getString("authed_info")).getUser_uid();
    }

    @Test
    public void friend_chat_settings_mute_and_pin_the_friend() throws Exception {
        String me = uidOf("13200005601"), friend = uidOf("13200005602");
        com.renvovan.rainbowchat.network.http.RainbowHttpApiTest.befriend(me, friend);
        MainActivity main = LogoutTest.loginToMain("13200005601");

        // The helper only starts the screen. Robolectric records started intents instead of
        // launching them, so the test takes the intent and builds the activity from it.
        FriendChattingActivity.startFriendInfoForResult(main, friend, "用户5602");
        ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("用户5602", ((TextView) info.findViewById(R.id.sns_chat_info_activity_nickNameView)).getText().toString());

        info.findViewById(R.id.sns_chat_info_activity_msgNoPromtBtn).performClick();
        // Muting is awaited on the server rather than asserted at once, and the local tip for the
        // same friend uid is then expected to be off.
        waitFor(() -> StartApp.apiServer().isMuted(me, friend));
        assertFalse(PreferenceStore.isGroupMessageTipEnabled(info, friend));

        // Keeps the mute and pin clicks further apart than the app's click filter requires.
        Thread.sleep(600);
        info.findViewById(R.id.sns_chat_info_activity_topBtn).performClick();
        // Asserted without waiting, so the pin must be written to the local data store during the
        // click itself.
        assertTrue(info.getChatAppManager().getDataStore().isAlwaysTop(4, friend));
    }
}

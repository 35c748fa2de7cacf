/*
 * Checks against running servers that a gift one user sends shows in the other user's gift
 * history, with the sender's nickname in its only row.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.main.LoginActivityTest;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.IntentFactory;

/**
 * A received gift shows in the gift history: DataLoadableActivity runs queryData off the main thread, then hands
 * the server's rows to refreshToView, which fills the list.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftsHistoryActivityTest {

    /**
     * Runs once before any test in the class, so every test shares the same started servers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /**
     * Registers with a fixed password, logs in, and parses the login reply's authed_info into the
     * roster entity the test uses.
     */
    private static RosterElementEntity2 user(String phone) {
        RainbowHttpApiTest.register(phone, "pw");
        return RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login(phone, "pw").getString("authed_info"));
    }

    @Test
    public void history_lists_a_received_gift_after_loading() throws Exception {
        RosterElementEntity2 from = user("13500000001"), to = user("13500000002");
        RainbowHttpApi.sendGiftRequest(from.getUser_uid(), to.getUser_uid(), "1");

        // A bare activity only supplies the context that the intent factory needs.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GiftsHistoryActivity history = Robolectric.buildActivity(GiftsHistoryActivity.class,
                IntentFactory.newGiftsHistoryIntent(caller, to.getUser_uid(), "1")).setup().get();
        ListView list = history.findViewById(R.id.chatting_gift_history_list_view);

        // Polls because the list fills only after loading off the main thread; reading the adapter
        // at once could find it empty.
        LoginActivityTest.waitFor(() -> list.getAdapter().getCount() == 1);
        // Passing null as the recycled view makes the adapter build a new row.
        TextView nickname = list.getAdapter().getView(0, null, list).findViewById(R.id.chatting_gift_history_list_item_nickname);
        assertEquals(from.getNickname(), nickname.getText().toString());
    }
}

package com.renvovan.rainbowchat.logic.sns_friend;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.event.ImPeer;

/** F: the friend list, profiles, friend requests, remarks and invitations, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** A second user, registered and logged in to the IM server on a plain socket. */
    public static ImPeer peer(String phone) throws Exception {
        RainbowHttpApiTest.register(phone, "pw-" + phone);
        RosterElementEntity2 r = RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login(phone, "pw-" + phone).getString("authed_info"));
        return new ImPeer(r.getUser_uid(), r.getToken());
    }

    /** Waits for the screen the app starts next, checks its type and starts it with the intent the app built. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Clicks row n of the main screen's friend list (0 requests, 1 add friend, 2 groups, then the friends). */
    public static void clickFriendRow(MainActivity main, int n) throws Exception {
        RecyclerView list = main.findViewById(R.id.usersRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        Thread.sleep(600);   // 点击过滤：两次点击至少间隔 500 ms
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
    }

    /** Main screen → add friend → exact search by uid → the user's profile. */
    public static FriendInfoActivity openProfile(MainActivity main, String uid) throws Exception {
        clickFriendRow(main, 1);
        FindFriendFormActivity form = next(FindFriendFormActivity.class);
        ((RadioButton) form.findViewById(R.id.sns_add_friend_form_strict_search_radio)).setChecked(true);
        ((EditText) form.findViewById(R.id.sns_add_friend_form_strict_uidEdit)).setText(uid);
        Thread.sleep(600);
        form.findViewById(R.id.sns_add_friend_form_search_btn).performClick();
        return next(FriendInfoActivity.class);
    }
}

/*
 * Drives the friend search screen from start to finish. A peer is made a friend of the logged-in
 * user over IM and the server. The screen is then built with the app's own search intent, the
 * friend's nickname is typed into the search field, and the single result row is clicked, which
 * must start the friend chat. The nickname is read from the app's friends list provider, so the
 * roster has to hold the friend first.
 */
package com.renvovan.rainbowchat.logic.search;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.sns_friend.FriendsTest;
import com.renvovan.rainbowchat.utils.ActivityIntents;
import com.selsatec.android.widget.SearchInputView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.AppContext;
import app.chat.event.ImPeer;

/** The friend search (only the old friends tab opens it) finds a friend by nickname and opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class SearchFriendsTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    @Test
    public void a_friend_found_by_nickname_opens_the_friend_chat() throws Exception {
        // The peer stays connected to the IM server for the whole test and is closed by
        // try-with-resources when the block ends.
        try (ImPeer friend = FriendsTest.peer("15810000201")) {
            FriendsTest.befriend(friend, FriendsTest.uidOf("15810000200"));
            LogoutTest.loginToMain("15810000200");
            // The roster arrives after login, so reading the nickname before this wait could get
            // null from getByUid.
            waitFor(() -> AppContext.getChatAppManager().getFriendsListProvider().getByUid(friend.uid) != null);
            String name = AppContext.getChatAppManager().getFriendsListProvider().getByUid(friend.uid).getNickname();

            SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class,
                    ActivityIntents.createSearchFriendIntent(org.robolectric.RuntimeEnvironment.getApplication())).setup().get();
            ((SearchInputView) search.findViewById(R.id.search_input_toolbar_search_input_view)).getEditView().setText(name);
            RecyclerView results = search.findViewById(R.id.search_result_fragment_recyclerView);
            // Typing the name starts the search, and exactly one row is expected, so the nickname
            // must match only this friend.
            waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);
            // A RecyclerView built off screen has no attached holders until it is measured and
            // laid out, and findViewHolderForAdapterPosition returns null for a row with no
            // holder.
            results.measure(0, 0);
            results.layout(0, 0, 1000, 2000);
            // Leaves a gap longer than the app's click filter before the row click, as
            // FriendsTest.clickFriendRow does.
            Thread.sleep(600);
            results.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals(FriendChattingActivity.class.getName(), LogoutTest.nextStarted());
        }
    }
}

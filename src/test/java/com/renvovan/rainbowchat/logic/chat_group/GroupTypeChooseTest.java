/*
 * Checks the group-type screen under Robolectric against servers started once for the class. The
 * test logs in and starts the screen directly with a member-picker intent. It waits for the
 * server's types to fill the list, taps the second row and confirms. It then checks that the
 * started member picker carries the chosen row's size.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.IntentFactory;

/** Choosing a group type before creating a group (unused: nothing starts the screen, so it is started directly). */
@RunWith(RobolectricTestRunner.class)
public class GroupTypeChooseTest {

    /**
     * Login and the type list both need the servers, so they start once before any test runs.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** The types come from the server; the confirm button waits for a choice, then opens the member picker with the type's size. */
    @Test
    public void chosen_type_opens_the_member_picker_with_its_size() throws Exception {
        LogoutTest.loginToMain("17200000031");
        GroupTypeChooseActivity choose = Robolectric.buildActivity(GroupTypeChooseActivity.class,
                IntentFactory.newGroupMemberIntent(RuntimeEnvironment.getApplication(), 0, null, true, null)).setup().get();
        RecyclerView list = choose.findViewById(R.id.group_type_choose_list_listView);
        // The test expects exactly three types; waitFor polls until the adapter reaches that
        // count.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The list is measured and laid out by hand in a 1000x2000 box so that rows get bound view
        // holders. Without this, findViewHolderForAdapterPosition(1) has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        Button ok = choose.getCustomeTitleBar().getRightGeneralButton();
        // Before any row is chosen, the confirm button must be disabled.
        assertFalse(ok.isEnabled());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        // The row's size text is read before the click so it can be compared with the extra the
        // picker receives.
        String size = ((TextView) row.itemView.findViewById(R.id.group_type_choose_list_item_idView)).getText().toString();
        row.itemView.findViewById(R.id.group_type_choose_list_item_contentLL).performClick();
        StartApp.draw(choose, "group_type_choose");
        GroupsTest.click(ok);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GroupMemberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("__usedFor__", -1));
        // The extra holds the size without the suffix, so a row reading N人群 must carry N.
        assertEquals(size, next.getStringExtra("__defaultSelectedUid__") + "人群");
    }
}

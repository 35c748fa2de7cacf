/*
 * Exercises finding a group by its id. A group owned by one user, with a second user as member, is
 * created over HTTP, then a third user logs in, types the id into the find form and reaches the
 * result list. The single row of that list must start the group chat for that id. The group info
 * screen is then built directly from the group fetched over HTTP, and its apply button must make
 * the server add the user. A last search for an id no group has must show the no-result alert.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.sns_group.GroupsTest;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding a group by its id and applying to join it (unused screens: the form is started directly). */
@RunWith(RobolectricTestRunner.class)
public class FindGroupTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /**
     * Builds the form activity directly, types the id and presses search. The result screen is
     * whatever activity the click started, taken through GroupsTest.open, which also asserts its
     * type.
     */
    private static FindGroupResultActivity search(String gid) throws Exception {
        FindGroupFormActivity form = Robolectric.buildActivity(FindGroupFormActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.sns_add_group_form_strict_uidEdit)).setText(gid);
        form.findViewById(R.id.sns_add_group_form_search_btn).performClick();
        return GroupsTest.open(FindGroupResultActivity.class);
    }

    /** Form → result list → the row opens the group's chat; the group's info screen applies and the server adds the user. */
    @Test
    public void found_group_opens_its_chat_and_an_application_joins_it() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17200000022");
        GroupsTest.loginWithFriends("17200000021", b);
        // group makes the group with the currently logged-in user, 17200000021, as owner, so it
        // has to run before the third user logs in.
        String gid = GroupsTest.group(b);
        LogoutTest.loginToMain("17200000023");
        // Read after the second login, so this is the uid of 17200000023, the applicant checked
        // against the member list at the end.
        String me = GroupsTest.me();

        FindGroupResultActivity result = search(gid);
        RecyclerView list = result.findViewById(R.id.sns_group_list_form_listView);
        // The result list fills after the search and must hold exactly the one group with this id.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        StartApp.draw(result, "find_group_result");
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sns_group_list_item_contentLL).performClick();
        // The row click only records the intent, so the chat is checked by its component class and
        // its __gid__ extra.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GroupChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gid, chat.getStringExtra("__gid__"));

        // The info screen takes a group entity from its __groupInfo__ extra, so one is fetched
        // from the server by id, with a null user uid, and parsed.
        GroupEntity group = RainbowHttpApi.parseGroupEntity((String) RainbowHttpApi.queryGroupInfo(gid, null).getReturnValue());
        GroupsInfoActivity info = Robolectric.buildActivity(GroupsInfoActivity.class,
                new Intent().putExtra("__groupInfo__", group)).setup().get();
        assertEquals(group.getG_name(), ((TextView) info.findViewById(R.id.sns_group_find_info_name)).getText().toString());
        StartApp.draw(info, "groups_info_apply");
        info.findViewById(R.id.sns_group_find_info_applyAdd).performClick();
        // Success shows as the screen finishing, after which both the latest toast and the
        // server's member list must show the join.
        waitFor(info::isFinishing);
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        assertTrue(StartApp.apiServer().getGroupMembers(gid).contains(me));

        // an id no group has: the result screen says nothing was found
        search("999999999");
        // The expected text comes from the app's string resource, so the check follows that
        // resource rather than a literal.
        String none = RuntimeEnvironment.getApplication().getString(R.string.fint_result_no_result);
        // The alert appears over the result screen that search returned, and only an AlertDialog
        // with exactly this message ends the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && none.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
    }
}

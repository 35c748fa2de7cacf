/*
 * Exercises group invite codes against the started servers: the owner sets a code on the setting
 * screen, a second user joins by typing it, and a third joins from a scanned invite string.
 * Screens are built directly with Robolectric, and each step is checked through its toast, its
 * finish state or the server's member list. Each loginToMain call makes a new current user, so
 * every later step acts as that user.
 */
package com.renvovan.rainbowchat.logic.invite;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.sns_group.GroupSettingInviteCodeActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.AppContext;

/**
 * The owner sets a group's invite code; another user joins the group by typing it; a third joins from a scanned
 * 4-part invite (inviter uid|nickname|group id|group name). The screens are unused: started directly.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /**
     * Logs in over HTTP with the password pattern used by the registrations, pw- plus the phone,
     * and returns that user's uid.
     */
    private static String uid(String phone) {
        return RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login(phone, "pw-" + phone).getString("authed_info")).getUser_uid();
    }

    @Test
    public void owner_sets_a_code_and_another_user_joins_by_typing_it() throws Exception {
        // Registered here so the uid helper can log them in; the owner's account is left to
        // loginToMain.
        RainbowHttpApiTest.register("13200170042", "pw-13200170042");
        RainbowHttpApiTest.register("13200170043", "pw-13200170043");
        LogoutTest.loginToMain("13200170041");
        GroupMemberEntity m = new GroupMemberEntity();
        m.setUser_uid(uid("13200170042"));
        ArrayList<GroupMemberEntity> members = new ArrayList<>();
        members.add(m);
        // The owner creates the group with 13200170042 as the one listed member; the group id is
        // read from g_id in the returned JSON.
        String gid = JSON.parseObject((String) RainbowHttpApi.createGroup(uid("13200170041"), "群主", members).getReturnValue()).getString("g_id");

        GroupSettingInviteCodeActivity set = Robolectric.buildActivity(GroupSettingInviteCodeActivity.class,
                new Intent().putExtra("group_id", gid)).setup().get();
        ((EditText) set.findViewById(R.id.et)).setText("abc");
        ((EditText) set.findViewById(R.id.et_confirm)).setText("abc");
        // abc is 3 characters, under the minimum of 6.
        set.findViewById(R.id.tv).performClick();
        assertEquals("输入6-10位数字或字母邀请码", ShadowToast.getTextOfLatestToast());   // too short: nothing sent
        ((EditText) set.findViewById(R.id.et)).setText("abc123");
        ((EditText) set.findViewById(R.id.et_confirm)).setText("abc123");
        // Waits past the app's click filter, which drops a second tap within 500 ms.
        Thread.sleep(600);
        set.findViewById(R.id.tv).performClick();
        waitFor(set::isFinishing);
        // A valid code of 6 letters and digits, typed the same in both fields, finishes the screen
        // with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

        LogoutTest.loginToMain("13200170043");
        String joiner = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        // The join screen is started with no extras.
        JoinGroupByInviteCodeActivity join = Robolectric.buildActivity(JoinGroupByInviteCodeActivity.class).setup().get();
        StartApp.draw(join, "join_by_invite_code");
        ((EditText) join.findViewById(R.id.et)).setText("zzz999");                           // no group has it
        // An unknown code brings up a dialog and leaves the screen open.
        join.findViewById(R.id.tv).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertFalse(join.isFinishing());
        ((EditText) join.findViewById(R.id.et)).setText("abc123");
        Thread.sleep(600);
        // The real code finishes the screen, and membership is then checked on the server rather
        // than in the app.
        join.findViewById(R.id.tv).performClick();
        waitFor(join::isFinishing);
        assertTrue(StartApp.apiServer().getGroupMembers(gid).contains(joiner));

        LogoutTest.loginToMain("13200170044");
        String scanned = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        // The scanned string holds inviter uid, nickname, group id and group name separated by
        // bars; the second user is the inviter here.
        InviteGroupInfoActivity info = Robolectric.buildActivity(InviteGroupInfoActivity.class,
                new Intent().putExtra("result_string", joiner + "|乙|" + gid + "|群主的群")).setup().get();
        // The screen shows the group name taken from the fourth part.
        assertEquals("群主的群", ((android.widget.TextView) info.findViewById(R.id.tv)).getText().toString());
        // Saving joins the group, confirmed by the toast and by the server's member list.
        info.findViewById(R.id.tv_save).performClick();
        waitFor(info::isFinishing);
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        assertTrue(StartApp.apiServer().getGroupMembers(gid).contains(scanned));
    }
}

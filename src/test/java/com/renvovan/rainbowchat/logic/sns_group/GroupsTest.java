package com.renvovan.rainbowchat.logic.sns_group;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import app.chat.send.ChatMessageSender;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.app.AlertDialog;
import android.content.DialogInterface;
import org.robolectric.shadows.ShadowDialog;
import net.x52im.mobileimsdk.server.protocal.Protocal;
import app.chat.event.ImPeer;
import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.selsatec.framework.dto.DataFromServer;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppContext;
import app.util.PreferenceStore;
import com.renvovan.rainbowchat.logic.main.LogoutTest;

/** The groups tab and the group info screen, from a real login against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)   // the default sandbox, shared with the other tests that start the servers
public class GroupsTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** Registers PHONE and logs it in over HTTP (its token is what an IM peer logs in with). */
    public static RosterElementEntity2 user(String phone) {
        RainbowHttpApiTest.register(phone, "pw-" + phone);
        return RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login(phone, "pw-" + phone).getString("authed_info"));
    }

    /** Logs PHONE in to the main screen after making it a friend of each of FRIENDS (request over HTTP, accepted on the server). */
    public static MainActivity loginWithFriends(String phone, RosterElementEntity2... friends) throws Exception {
        String me = user(phone).getUser_uid();
        for (RosterElementEntity2 f : friends) {
            com.renvovan.rainbowchat.network.http.RainbowHttpApiTest.befriend(f.getUser_uid(), me);
        }
        MainActivity main = LogoutTest.loginToMain(phone);
        waitFor(() -> AppContext.getChatAppManager().getFriendsListProvider().getRoster(main, false).getDataList().size() == friends.length);
        return main;
    }

    public static String me() { return AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid(); }

    static java.util.List<String> sorted(java.util.List<String> l) { l = new java.util.ArrayList<>(l); java.util.Collections.sort(l); return l; }

    /** Clicks a view after the app's click filter interval. */
    public static void click(View v) throws InterruptedException {
        Thread.sleep(600);
        v.performClick();
    }

    public static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Makes a group of the logged-in user (its owner) and MEMBERS over the HTTP API; returns its id. */
    public static String group(RosterElementEntity2... members) {
        java.util.ArrayList<GroupMemberEntity> list = new java.util.ArrayList<>();
        for (RosterElementEntity2 m : members) {
            GroupMemberEntity e = new GroupMemberEntity();
            e.setUser_uid(m.getUser_uid());
            list.add(e);
        }
        DataFromServer r = RainbowHttpApi.createGroup(me(), "", list);
        assertTrue(r.isSuccess());
        GroupEntity2 ge = RainbowHttpApi.parseGroupEntity((String) r.getReturnValue());
        AppContext.getChatAppManager().getGroupsProvider().addGroup(ge);   // as the app's own create task does
        return ge.getG_id();
    }

    /** Opens the groups tab and clicks the group's row; returns the chat screen it starts. */
    public static GroupChattingActivity openChat(MainActivity main, String gid) throws Exception {
        click(main.findViewById(R.id.main_tab_groups));
        main.getSupportFragmentManager().getFragments().get(1).onResume();
        RecyclerView groups = main.findViewById(R.id.groupchat_groups_list_listView);
        String name = AppContext.getChatAppManager().getGroupsProvider().findGroupById(gid).getG_name();
        waitFor(() -> groups.getChildCount() == 1   // the user's only group
                && name.contentEquals(((TextView) groups.getChildAt(0).findViewById(R.id.groupchat_groups_list_item_nameView)).getText()));
        click(groups.getChildAt(0));
        GroupChattingActivity chat = open(GroupChattingActivity.class);
        assertEquals(gid, chat.getIntent().getStringExtra("__gid__"));
        return chat;
    }

    /** The chat's group-info button opens the group info screen. */
    public static GroupInfoActivity openInfo(GroupChattingActivity chat) throws Exception {
        click(chat.findViewById(R.id.widget_title_right_viewGroupInfoBtn));
        GroupInfoActivity info = open(GroupInfoActivity.class);
        waitFor(() -> ((TextView) info.findViewById(R.id.groupchat_groupinfo_members_count)).getText().length() > 0);
        return info;
    }

    /** Opens the member screen with the info screen's BUTTON, ticks the row of UID and presses the title bar's button. */
    static GroupMemberActivity pick(GroupInfoActivity info, int button, String uid) throws Exception {
        click(info.findViewById(button));
        GroupMemberActivity members = open(GroupMemberActivity.class);
        ListView list = members.findViewById(R.id.groupchat_groupmember_list_listView);
        waitFor(() -> rowOf(list, uid) != null);
        rowOf(list, uid).performClick();
        click(members.getCustomeTitleBar().getRightGeneralButton());
        return members;
    }

    static View rowOf(ListView list, String uid) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.groupchat_groupmember_list_item_idView)).getText().toString().endsWith(uid))
                return list.getChildAt(i);
        return null;
    }

    /** Fills the latest dialog's edit field with TEXT and presses its positive button. */
    static void answer(int editId, String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(editId)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Reads PEER's next packet of TYPEU (ImPeer.readData runs the app's main looper meanwhile). */
    public static Protocal receive(ImPeer peer, int typeu) throws Exception {
        return peer.readData(typeu);
    }

    static GroupEntity2 onServer(String gid) {
        return RainbowHttpApi.parseGroupEntity((String) RainbowHttpApi.queryGroupInfo(gid, me()).getReturnValue());
    }

    /** A group made of a chosen friend opens its chat and is listed on the groups tab. */
    @Test
    public void create_a_group_from_a_friend_and_list_it() throws Exception {
        RosterElementEntity2 b = user("13981000002");
        MainActivity main = loginWithFriends("13981000001", b);

        click(main.findViewById(R.id.main_tab_groups));
        click(main.findViewById(R.id.groupchat_groups_list_view_addGroupLL));
        GroupMemberActivity choose = open(GroupMemberActivity.class);
        ListView list = choose.findViewById(R.id.groupchat_groupmember_list_listView);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        StartApp.draw(choose, "group_member_choose");
        click(choose.getCustomeTitleBar().getRightGeneralButton());

        GroupChattingActivity chat = open(GroupChattingActivity.class);
        String gid = chat.getIntent().getStringExtra("__gid__");
        assertEquals(java.util.Arrays.asList(b.getUser_uid(), me()), sorted(StartApp.apiServer().getGroupMembers(gid)));
        StartApp.draw(chat, "group_chatting");

        // Back on the groups tab the new group is listed
        main.getSupportFragmentManager().getFragments().get(1).onResume();
        RecyclerView groups = main.findViewById(R.id.groupchat_groups_list_listView);
        waitFor(() -> groups.getAdapter().getItemCount() == 1);
        StartApp.draw(main, "groups_tab");
    }

    /** From the chat the owner opens the group info, renames the group, sets a nickname and posts a notice to all. */
    @Test
    public void owner_edits_the_group_from_its_info_screen() throws Exception {
        RosterElementEntity2 b = user("13981000012");
        MainActivity main = loginWithFriends("13981000011", b);
        String gid = group(b);
        GroupInfoActivity info = openInfo(openChat(main, gid));
        assertEquals("共2人，1人在线", ((TextView) info.findViewById(R.id.groupchat_groupinfo_members_count)).getText().toString());   // b is not logged in to IM
        StartApp.draw(info, "group_info");

        click(info.findViewById(R.id.groupchat_groupinfo_groupNameBtn));
        answer(R.id.groupchat_groupinfo_edit_gnameView, "周末爬山");
        waitFor(() -> "周末爬山".equals(onServer(gid).getG_name()));
        waitFor(() -> "周末爬山".contentEquals(((TextView) info.findViewById(R.id.groupchat_groupinfo_groupName_text)).getText()));

        click(info.findViewById(R.id.groupchat_groupinfo_nickNameInGroupBtn));
        answer(R.id.groupchat_groupinfo_edit_nickname_in_groupView, "领队");
        waitFor(() -> "领队".equals(onServer(gid).getNickname_ingroup()));

        click(info.findViewById(R.id.groupchat_groupinfo_notice_LL));
        answer(R.id.groupchat_groupinfo_edit_noticeView, "早上八点集合");
        waitFor(() -> "早上八点集合".equals(onServer(gid).getG_notice()));
        // @all: the saved notice offers to tell every member; B gets it as an @ message
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            String ask = RuntimeEnvironment.getApplication().getString(R.string.text_notice_notify_all);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ask.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
            click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            assertTrue(ChatMessageSender.parseGroupChatMsg(receive(peerB, 45).getDataContent()).getM().contains("早上八点集合"));
        }
    }

    /** The owner-only rules: the owner invites C, removes B, hands the group to C and may then no longer dissolve it; B and C are told over IM. */
    @Test
    public void owner_invites_removes_and_hands_over_then_cannot_dissolve() throws Exception {
        RosterElementEntity2 b = user("13981000032"), c = user("13981000033");
        MainActivity main = loginWithFriends("13981000031", b, c);
        String gid = group(b);
        GroupInfoActivity info = openInfo(openChat(main, gid));
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken()); ImPeer peerC = new ImPeer(c.getUser_uid(), c.getToken())) {
            pick(info, R.id.groupchat_groupinfo_inviteBtn, c.getUser_uid());
            assertTrue(receive(peerC, 46).getDataContent().contains(gid));
            assertEquals(sorted(java.util.Arrays.asList(me(), b.getUser_uid(), c.getUser_uid())), sorted(StartApp.apiServer().getGroupMembers(gid)));

            pick(info, R.id.groupchat_groupinfo_membersBtn, b.getUser_uid());
            assertEquals(gid, ChatMessageSender.parseGroupChatMsg(receive(peerB, 49).getDataContent()).getT());
            assertEquals(sorted(java.util.Arrays.asList(me(), c.getUser_uid())), sorted(StartApp.apiServer().getGroupMembers(gid)));

            pick(info, R.id.groupchat_groupinfo_invite_transferBtn, c.getUser_uid());
            waitFor(() -> c.getUser_uid().equals(onServer(gid).getG_owner_user_uid()));

            // only the owner dissolves: the server refuses the former owner
            assertEquals("2", RainbowHttpApi.dissolveGroup(me(), "", gid).getReturnValue());
            assertEquals(2, StartApp.apiServer().getGroupMembers(gid).size());
        }
    }

    /** Invited over IM, the user opens the new group and leaves it; a group the user owns is dissolved and its member told. */
    @Test
    public void member_leaves_an_invited_group_and_owner_dissolves_another() throws Exception {
        RosterElementEntity2 b = user("13981000042");
        MainActivity main = loginWithFriends("13981000041", b);
        GroupMemberEntity meAsMember = new GroupMemberEntity();
        meAsMember.setUser_uid(me());
        String invited = RainbowHttpApi.parseGroupEntity((String) RainbowHttpApi.createGroup(b.getUser_uid(), "", new java.util.ArrayList<>(java.util.Collections.singletonList(meAsMember))).getReturnValue()).getG_id();
        waitFor(() -> AppContext.getChatAppManager().getGroupsProvider().findGroupById(invited) != null);

        GroupInfoActivity info = openInfo(openChat(main, invited));
        click(info.findViewById(R.id.groupchat_groupinfo_invite_exitGroupBtn));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(info::isFinishing);
        assertEquals(2002, shadowOf(info).getResultCode());
        assertEquals(java.util.Collections.singletonList(b.getUser_uid()), StartApp.apiServer().getGroupMembers(invited));

        String mine = group(b);
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            GroupInfoActivity own = openInfo(openChat(main, mine));
            click(own.findViewById(R.id.groupchat_groupinfo_invite_dismissBtn));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(mine, ChatMessageSender.parseGroupChatMsg(receive(peerB, 48).getDataContent()).getT());
            waitFor(own::isFinishing);
            assertEquals(2001, shadowOf(own).getResultCode());
            assertTrue(StartApp.apiServer().getGroupMembers(mine).isEmpty());
        }
    }

    /** The switches store their choice (the ban reaches the server), clearing empties the chat, the owner row opens the profile. */
    @Test
    public void switches_clear_history_and_owner_profile() throws Exception {
        RosterElementEntity2 b = user("13981000052");
        MainActivity main = loginWithFriends("13981000051", b);
        String gid = group(b);
        GroupChattingActivity chat = openChat(main, gid);
        ((TextView) chat.findViewById(R.id.multi_chatting_list_view_msgEdit)).setText("留个记录");
        click(chat.findViewById(R.id.multi_chatting_list_view_sendBtn));
        ListView history = chat.findViewById(R.id.multi_chatting_list_view_listView);
        waitFor(() -> history.getAdapter().getCount() > 0);
        GroupInfoActivity info = openInfo(chat);

        click(info.findViewById(R.id.groupchat_groupinfo_msgNoPromtBtn));
        waitFor(() -> !PreferenceStore.isGroupMessageTipEnabled(info, gid));
        click(info.findViewById(R.id.groupchat_groupinfo_msgforbid));
        waitFor(() -> "1".equals(onServer(gid).getForbid_status()));

        // On the owner's member screen B is made a manager
        click(info.findViewById(R.id.groupchat_groupinfo_membersBtn));
        GroupMemberActivity members = open(GroupMemberActivity.class);
        ListView list = members.findViewById(R.id.groupchat_groupmember_list_listView);
        waitFor(() -> rowOf(list, b.getUser_uid()) != null);
        rowOf(list, b.getUser_uid()).performClick();
        click(members.findViewById(R.id.register_form_set1));
        waitFor(() -> "1".equals(RainbowHttpApi.parseGroupMemberList((String) RainbowHttpApi.findGroupMemberByLoginName(gid, b.getUser_uid()).getReturnValue()).get(0).getManage_mark()));

        click(info.findViewById(R.id.groupchat_groupinfo_clearhHistoryBtn));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> AppContext.getChatAppManager().getGroupChatMessageCache().getOrLoadObservable(info, gid).getDataList().isEmpty());

        click(info.findViewById(R.id.groupchat_groupinfo_ownerBtn));
        assertTrue(LogoutTest.nextStarted().endsWith("UserActivity"));
    }
}

/*
 * Exercises the group chat screen under Robolectric, with the app as one member and another member
 * connected as an ImPeer on its own IM socket. Most tests log in through GroupsTest helpers, make
 * a group, open its chat, act on the screen and read what the member receives. Outgoing group
 * messages reach a member as typeu 45; got() parses the body and checks its ty field, which tells
 * text, mention, quote, card, file and the other kinds apart, while messages from the member go
 * out as typeu 44 addressed to "0". Screens opened for a result are never run through: each test
 * builds the result intent and hands it back with receiveResult. rows(), lay() and menu() lay the
 * list out so its rows exist as child views.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static com.renvovan.rainbowchat.logic.sns_group.GroupsTest.click;
import static com.renvovan.rainbowchat.logic.sns_group.GroupsTest.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivityTest;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupsTest;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.im.dto.RevokedMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ATMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ReplyMeta;
import com.renvovan.rainbowchat.bean.MsgBody4Group2;
import com.selsatec.android.shortvideo.ShortVideoRecordActivity;
import com.renvovan.rainbowchat.logic.camera.CameraActivity;
import app.chat.send.ChatMessageStore;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.logic.chat_root.ReRedPakActivity;
import com.renvovan.rainbowchat.logic.chat_root.TopMsgListActivity;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseActivity;
import com.renvovan.rainbowchat.logic.chat_root.config.GroupConfig;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.RedPakMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.GetLocationActivity;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import app.AppContext;
import app.chat3.OutgoingMessageHelper;
import app.util.IntentFactory;
import app.util.PreferenceStore;

import app.chat.event.ImPeer;
import app.chat.send.ChatMessageSender;
import com.renvovan.rainbowchat.bean.CMsgBody4Group;

/** The group chat screen against the stand-in servers, a second member on a plain IM socket. */
@RunWith(RobolectricTestRunner.class)   // the default sandbox, shared with the other tests that start the servers
public class GroupChattingTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** The chat opened from the groups tab sends typed text to the other member and shows the member's reply. */
    @Test
    public void text_goes_to_each_member_and_a_members_text_is_shown() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("13981000022");
        MainActivity main = GroupsTest.loginWithFriends("13981000021", b);
        String gid = GroupsTest.group(b);
        GroupChattingActivity chat = GroupsTest.openChat(main, gid);

        // The member's socket is opened once the group exists and is closed by try-with-resources
        // when the test ends.
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            ((TextView) chat.findViewById(R.id.multi_chatting_list_view_msgEdit)).setText("大家好");
            click(chat.findViewById(R.id.multi_chatting_list_view_sendBtn));
            // The app's message reaches the member as typeu 45; its from is my uid, and the parsed
            // body carries the text in m and the group id in t.
            Protocal got = receive(peerB, 45);
            assertEquals(GroupsTest.me(), got.getFrom());
            assertEquals("大家好", ChatMessageSender.parseGroupChatMsg(got.getDataContent()).getM());
            assertEquals(gid, ChatMessageSender.parseGroupChatMsg(got.getDataContent()).getT());

            // The member's reply is a ty 0 group body sent as typeu 44 to "0", which the chat
            // shows as its last row.
            String body = new Gson().toJson(CMsgBody4Group.constructGroupChatMsgBody(0, b.getUser_uid(), b.getNickname(), gid, "你好呀", Protocal.genFingerPrint()));
            peerB.send(new Protocal(Protocal.TYPE_DATA, b.getUser_uid(), "0", body, Protocal.genFingerPrint(), true, 44));
            ListView list = chat.findViewById(R.id.multi_chatting_list_view_listView);
            // At least my message and the reply must be listed, and the text check is made on the
            // last item.
            waitFor(() -> list.getAdapter().getCount() >= 2
                    && "你好呀".equals(((com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter) list.getAdapter()).getItem(list.getAdapter().getCount() - 1).getText()));
            StartApp.draw(chat, "group_chat_text");
        }
    }

    /** Logs PHONE in with B as friend, makes a group of the two and opens its chat from the groups tab. */
    static GroupChattingActivity chat(String phone, RosterElementEntity2 b) throws Exception {
        MainActivity main = GroupsTest.loginWithFriends(phone, b);
        return GroupsTest.openChat(main, GroupsTest.group(b));
    }

    /**
     * Waits until the adapter holds exactly n rows and a 360x600 layout yields n child views, so a
     * test must know every row the chat holds and n rows must fit in that height.
     */
    public static ListView rows(GroupChattingActivity chat, int n) throws Exception {
        ListView lv = chat.findViewById(R.id.multi_chatting_list_view_listView);
        waitFor(() -> lv.getAdapter().getCount() == n && lay(lv).getChildCount() == n);
        return lv;
    }

    /**
     * Child views of a list exist only after measure and layout, so this forces both at exactly
     * 360x600 before children are counted or clicked.
     */
    public static <V extends View> V lay(V v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 360, 600);
        return v;
    }

    /** Long-presses ROW through the list's own listener and clicks the menu item TITLE. */
    static void menu(ListView lv, int row, String title) throws Exception {
        Thread.sleep(600);
        FriendChattingActivityTest.longPress(lv, lv.getChildAt(row), row, title);
    }

    static void say(GroupChattingActivity chat, String text) throws Exception {
        ((TextView) chat.findViewById(R.id.multi_chatting_list_view_msgEdit)).setText(text);
        click(chat.findViewById(R.id.multi_chatting_list_view_sendBtn));
    }

    /**
     * Consumes the member's next typeu 45 message and fails unless the body's ty equals the
     * expected kind; the caller gets the parsed body, whose m holds the payload.
     */
    static MsgBody4Group2 got(ImPeer peer, int ty) throws Exception {
        MsgBody4Group2 m = ChatMessageSender.parseGroupChatMsg(receive(peer, 45).getDataContent());
        assertEquals(ty, m.getTy());
        return m;
    }

    /** "@" opens the member list, a pick completes the name and the message goes out as a mention (type 12); the next mention names only the member picked for it. */
    @Test
    public void at_picks_a_member_and_sends_a_mention() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17100000002"), c = GroupsTest.user("13310000003");
        GroupChattingActivity chat = GroupsTest.openChat(GroupsTest.loginWithFriends("17100000001", b, c), GroupsTest.group(b, c));
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            TextView edit = chat.findViewById(R.id.multi_chatting_list_view_msgEdit);
            RecyclerView at = chat.findViewById(R.id.rv_at_list);
            // the members load in the background after the chat opens; a user types @ once they are there
            waitFor(() -> !((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(chat, "groupMembers")).isEmpty());
            edit.setText("你好@");
            // Typing the trailing @ opens the member picker; lay() makes its rows exist before
            // they are counted.
            waitFor(() -> chat.findViewById(R.id.cl_at_root).getVisibility() == View.VISIBLE && lay(at).getChildCount() > 0);
            assertEquals(2, at.getChildCount());   // both members have a row
            View row = null;
            // The row is found by nickname rather than by position.
            for (int i = 0; i < at.getChildCount(); i++)
                if (b.getNickname().contentEquals(((TextView) at.getChildAt(i).findViewById(R.id.groupchat_groupmember_list_item_nameView)).getText())) row = at.getChildAt(i);
            row.performClick();
            // Picking appends the nickname right after the @, giving 你好@ followed by b's nickname.
            assertEquals("你好@" + b.getNickname(), edit.getText().toString());
            click(chat.findViewById(R.id.multi_chatting_list_view_sendBtn));
            // A mention goes out with ty 12; its m is ATMeta JSON whose select_obj lists the
            // picked members.
            ATMeta meta = ATMeta.fromJSON(got(peerB, 12).getM());
            assertEquals(b.getUser_uid(), meta.getSelect_obj().get(0).getUser_uid());
            StartApp.draw(chat, "group_chat_at");

            edit.setText("你好@");
            waitFor(() -> chat.findViewById(R.id.cl_at_root).getVisibility() == View.VISIBLE && lay(at).getChildCount() > 0);
            for (int i = 0; i < at.getChildCount(); i++)
                if (c.getNickname().contentEquals(((TextView) at.getChildAt(i).findViewById(R.id.groupchat_groupmember_list_item_nameView)).getText())) at.getChildAt(i).performClick();
            click(chat.findViewById(R.id.multi_chatting_list_view_sendBtn));
            // select_obj holds only c, so the earlier pick of b is not carried into this message.
            java.util.List<com.renvovan.rainbowchat.bean.GroupMemberEntity2> named = ATMeta.fromJSON(got(peerB, 12).getM()).getSelect_obj();
            assertEquals(1, named.size());
            assertEquals(c.getUser_uid(), named.get(0).getUser_uid());
        }
    }

    /** A member's mention holding a URL shows its text once. */
    @Test
    public void a_members_mention_with_a_url_shows_its_text_once() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17100000223");
        GroupChattingActivity chat = chat("17100000222", b);
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            // An ATMeta with text, group id and no picked members, wrapped as ty 12 and sent as
            // typeu 44.
            String at = new Gson().toJson(new ATMeta("@大家 看 http://a.b/c", chat.getGroupId(), new java.util.ArrayList<>()));
            String body = new Gson().toJson(CMsgBody4Group.constructGroupChatMsgBody(12, b.getUser_uid(), b.getNickname(), chat.getGroupId(), at, Protocal.genFingerPrint()));
            peerB.send(new Protocal(Protocal.TYPE_DATA, b.getUser_uid(), "0", body, Protocal.genFingerPrint(), true, 44));
            // rows(chat, 1) demands exactly one row, and that row's text must equal the mention
            // text exactly, so a duplicate row or repeated text fails.
            assertEquals("@大家 看 http://a.b/c", ((TextView) rows(chat, 1).getChildAt(0).findViewById(R.id.mv_chatcontent)).getText().toString());
        }
    }

    /** A member's message is quoted (type 11); my own is copied, revoked (type 91) and deleted. */
    @Test
    public void quote_copy_revoke_and_delete_from_the_long_press_menu() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17100000004");
        GroupChattingActivity chat = chat("17100000003", b);
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            String body = new Gson().toJson(CMsgBody4Group.constructGroupChatMsgBody(0, b.getUser_uid(), b.getNickname(), chat.getGroupId(), "明天开会", Protocal.genFingerPrint()));
            peerB.send(new Protocal(Protocal.TYPE_DATA, b.getUser_uid(), "0", body, Protocal.genFingerPrint(), true, 44));
            // The quoted row is the member's message, the only row so far.
            menu(rows(chat, 1), 0, "引用");
            waitFor(() -> chat.findViewById(R.id.ll_reply_ui).getVisibility() == View.VISIBLE);
            say(chat, "收到");
            // A quote goes out as ty 11; its ReplyMeta has the quoted text in from and the new
            // text in to.
            ReplyMeta reply = ReplyMeta.fromJSON(got(peerB, 11).getM());
            assertEquals("明天开会", reply.getFrom().getText());
            assertEquals("收到", reply.getTo().getText());

            // The plain ty 0 message is read off the socket so the next got() call starts at the
            // revoke.
            say(chat, "说错了");
            got(peerB, 0);
            // Three rows now: the member's message, my quote and my text at index 2.
            ListView lv = rows(chat, 3);
            menu(lv, 2, "复制");
            ClipboardManager cb = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("说错了", cb.getPrimaryClip().getItemAt(0).getText().toString());
            menu(lv, 2, "撤回");
            // The recall goes out as ty 91 naming the revoked message's fingerprint.
            RevokedMeta revoked = new Gson().fromJson(got(peerB, 91).getM(), RevokedMeta.class);
            assertTrue(revoked.getFpForMessage() != null);
            // acknowledged, the recall turns my own row and stored message into the revoked row
            waitFor(() -> ((com.renvovan.rainbowchat.logic.chat_root.model.Message) lv.getAdapter().getItem(2)).getMsgType() == 91);
            assertEquals("你撤回了一条消息", ((TextView) lay(lv).getChildAt(2).findViewById(R.id.mv_chatcontent)).getText().toString());
            // The stored copy, looked up by my uid and that fingerprint, also turns to type 91.
            assertEquals(91, com.renvovan.rainbowchat.room.service.DBService.INSTANCE.getGChatMsgDbByFp(AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid(), revoked.getFpForMessage()).getMsgType());
            // Deleting row 0, the member's message, asks for confirmation; after it the chat holds
            // two rows.
            menu(rows(chat, 3), 0, "删除");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            rows(chat, 2);
        }
    }

    /** Opens the "更多" panel with the plus button and clicks the function with this word. */
    static void function(GroupChattingActivity chat, String word) throws Exception {
        // The panel is the first child of bottomContentFL, and each of its children is read as a
        // TextView labelled with the function's word; a child of another type would throw
        // ClassCastException.
        click(chat.findViewById(R.id.multi_chatting_list_view_plusBtn));
        ViewGroup grid = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.multi_chatting_list_view_bottomContentFL)).getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (word.contentEquals(((TextView) grid.getChildAt(i)).getText())) {
                click(grid.getChildAt(i));
                return;
            }
        fail("no function " + word);
    }

    /** The intent the chat started for a result, checked for its screen and request code. */
    static Intent started(GroupChattingActivity chat, Class<?> type, int requestCode) {
        // Robolectric records a start for result without running the screen, so each test builds
        // that screen or its result itself and delivers it with receiveResult.
        ShadowActivity.IntentForResult r = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(type.getName(), r.intent.getComponent().getClassName());
        assertEquals(requestCode, r.requestCode);
        return r.intent;
    }

    /** The card function picks a friend on the choose screen and the confirm form sends the card (type 7). */
    @Test
    public void a_contact_card_picked_from_the_friends_goes_to_the_group() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17100000006");
        GroupChattingActivity chat = chat("17100000005", b);
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            function(chat, "名片");
            Intent request = started(chat, UserChooseActivity.class, 1011);
            UserChooseActivity choose = Robolectric.buildActivity(UserChooseActivity.class, request).setup().get();
            RecyclerView list = choose.findViewById(R.id.user_choose_list_listView);
            // Waits for the choose list to show a single row before ticking it.
            waitFor(() -> lay(list).getChildCount() == 1);
            click(list.getChildAt(0).findViewById(R.id.user_choose_list_item_contentLL));
            // The title bar's right button confirms the choice and finishes the screen with its
            // result intent.
            click(choose.getCustomeTitleBar().getRightGeneralButton());
            assertTrue(choose.isFinishing());
            // That result intent is handed to the chat by hand; the chat's confirm dialog must
            // then be accepted before the card goes out as ty 7 with b's uid.
            shadowOf(chat).receiveResult(request, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ContactMeta card = new Gson().fromJson(got(peerB, 7).getM(), ContactMeta.class);
            assertEquals(b.getUser_uid(), card.getUid());
        }
    }

    /** The location function opens the map screen; the place it hands back goes to the group (type 8). */
    @Test
    public void a_picked_location_goes_to_the_group() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17100000008");
        GroupChattingActivity chat = chat("17100000007", b);
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            function(chat, "位置");
            Intent request = started(chat, GetLocationActivity.class, 1013);
            LocationMeta place = new LocationMeta();   // what the map screen hands back for a picked place
            place.setLocationTitle("天安门"); place.setLocationContent("北京市东城区"); place.setLatitude(39.9); place.setLongitude(116.4);
            // Only the selected_location extra is set, and the chat sends that place as ty 8.
            shadowOf(chat).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("selected_location", place));
            JSONObject body = new JSONObject(receive(peerB, 45).getDataContent());   // the group parser shows type 8 as unsupported
            assertEquals(8, body.getInt("ty"));
            LocationMeta sent = LocationMeta.fromJSON(body.getString("m"));
            assertEquals("天安门", sent.getLocationTitle());
            assertEquals(116.4, sent.getLongitude(), 0.001);
        }
    }

    /** The red-packet function opens the H5 screen; the packet it hands back is looked up and sent (type 10). */
    @Test
    public void a_red_packet_handed_back_goes_to_the_group() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17100000010");
        GroupChattingActivity chat = chat("17100000009", b);
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            function(chat, "红包");
            Intent request = started(chat, ReRedPakActivity.class, 1099);
            // The H5 screen is only created, not driven; the packet itself is made on the API
            // server directly.
            Robolectric.buildActivity(ReRedPakActivity.class, request).setup();
            String walletId = StartApp.apiServer().createRedPak(GroupsTest.me(), chat.getGroupId(), 20, 2, "恭喜发财", "0");
            // The result carries just walletId and dbAmountPool, so the description 恭喜发财 checked
            // below can only come from looking the packet up by walletId.
            shadowOf(chat).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("walletId", walletId).putExtra("dbAmountPool", "20"));
            RedPakMeta sent = new Gson().fromJson(got(peerB, 10).getM(), RedPakMeta.class);
            assertEquals(walletId, sent.getWalletId());
            assertEquals("恭喜发财", sent.getDescription());
        }
    }

    /** A message pinned from the long-press menu shows in the chat's pinned bar and on the pinned list. */
    @Test
    public void a_pinned_message_shows_in_the_bar_and_the_pinned_list() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17100000012");
        GroupChattingActivity chat = chat("17100000011", b);
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {   // online, so the message is relayed, not kept offline
            say(chat, "重要通知");
            receive(peerB, 45);
        }
        // The pin comes after the member has closed its socket; rows(chat, 1) counts my one
        // message.
        menu(rows(chat, 1), 0, "置顶消息");
        waitFor(() -> chat.findViewById(R.id.multi_chatting_list_view_top_msg).getVisibility() == View.VISIBLE);
        assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
        // The bar's pin icon opens the pinned list for this group, passed as gidFromIntent.
        click(chat.findViewById(R.id.iv_pin_top_msg));
        TopMsgListActivity pinned = GroupsTest.open(TopMsgListActivity.class);
        assertEquals(chat.getGroupId(), pinned.getIntent().getStringExtra("gidFromIntent"));
        assertEquals("重要通知", ((TextView) chat.findViewById(R.id.tv_top_msg_content)).getText().toString());
        ListView list = pinned.findViewById(R.id.multi_chatting_list_view_listView);
        // The adapter is set only after the list loads, hence the null check before the count of
        // one pinned message.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        StartApp.draw(chat, "group_chat_pinned");
    }

    /** The owner's ban-all on the info screen (IM typeu 60) mutes the other member, who is told over IM. */
    @Test
    public void the_owners_ban_all_mutes_the_members() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17100000014");
        GroupChattingActivity chat = chat("17100000013", b);
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            GroupInfoActivity info = GroupsTest.openInfo(chat);
            // Clicking ban-all sends the member typeu 101 with groupId and forbidStatus "2",
            // followed by a ty 90 group notice.
            click(info.findViewById(R.id.groupchat_groupinfo_msgforbid));
            JSONObject say = new JSONObject(receive(peerB, 101).getDataContent());
            assertEquals(chat.getGroupId(), say.getString("groupId"));
            assertEquals("2", say.getString("forbidStatus"));
            assertEquals("群已被禁言", got(peerB, 90).getM());
            // The server then reports status "2" for the member and "1" for me, the owner, so the
            // ban reaches only the others.
            assertEquals("2", RainbowHttpApi.queryGroupMemberStatus(b.getUser_uid(), chat.getGroupId()).getReturnValue());
            assertEquals("1", RainbowHttpApi.queryGroupMemberStatus(GroupsTest.me(), chat.getGroupId()).getReturnValue());
        }
    }

    /** A banned member's chat closes its input and blocks the panel; a member's own ban command is ignored. */
    @Test
    public void a_muted_member_cannot_send() throws Exception {
        RosterElementEntity2 owner = GroupsTest.user("17100000016");
        MainActivity main = GroupsTest.loginWithFriends("17100000015", owner);
        // Here the other user owns the group: it is created over HTTP with me as the only listed
        // member.
        java.util.ArrayList<GroupMemberEntity> members = new java.util.ArrayList<>();
        GroupMemberEntity me = new GroupMemberEntity();
        me.setUser_uid(GroupsTest.me());
        members.add(me);
        String gid = RainbowHttpApi.parseGroupEntity((String) RainbowHttpApi.createGroup(owner.getUser_uid(), "", members).getReturnValue()).getG_id();
        waitFor(() -> AppContext.getChatAppManager().getGroupsProvider().findGroupById(gid) != null);   // told over IM (typeu 46)
        GroupChattingActivity chat = GroupsTest.openChat(main, gid);
        try (ImPeer peerO = new ImPeer(owner.getUser_uid(), owner.getToken())) {
            OutgoingMessageHelper.sendForbid(chat, gid, "1");   // not a manager: the server ignores it
            Thread.sleep(500);
            // My status is still "1" after the ignored command.
            assertEquals("1", RainbowHttpApi.queryGroupMemberStatus(GroupsTest.me(), gid).getReturnValue());
            // The owner's own typeu 60 with forbidStatus "1" is what mutes me; the chat then marks
            // me no-say and shows the forbid bar over the input.
            peerO.send(new Protocal(Protocal.TYPE_DATA, owner.getUser_uid(), "0", "{\"groupId\":\"" + gid + "\",\"forbidStatus\":\"1\"}", Protocal.genFingerPrint(), true, 60));
            waitFor(() -> GroupConfig.isUserInGroupNoSay(gid) && chat.findViewById(R.id.rl_bottom_forbid).getVisibility() == View.VISIBLE);
            // With the bar shown, the panel's 拍照 answers with the muted toast.
            function(chat, "拍照");
            assertEquals("你已被禁言，无法发送消息", ShadowToast.getTextOfLatestToast());
            StartApp.draw(chat, "group_chat_muted");
        }
    }

    /** The world channel's silence switch keeps the preference. */
    @Test
    public void the_world_channel_silence_is_kept() throws Exception {
        MainActivity main = LogoutTest.loginToMain("17100000017");
        // The world channel is opened straight from an intent with group id "-1", so no group or
        // member is needed.
        GroupChattingActivity world = Robolectric.buildActivity(GroupChattingActivity.class, IntentFactory.newGroupChattingIntent(main, "-1", "世界频道")).setup().get();
        // Each click flips the group's message tip preference: off after the first, on again after
        // the second.
        click(world.findViewById(R.id.multi_chatting_list_view_silenceBtn));
        assertTrue(!PreferenceStore.isGroupMessageTipEnabled(main, "-1"));
        click(world.findViewById(R.id.multi_chatting_list_view_silenceBtn));
        assertTrue(PreferenceStore.isGroupMessageTipEnabled(main, "-1"));
    }

    /** A message left unacknowledged (failed) is sent again, with its fingerprint, from the row's failed icon. */
    @Test
    public void a_failed_message_is_resent_from_its_row() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17100000019");
        GroupChattingActivity chat = chat("17100000018", b);
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            String fp = Protocal.genFingerPrint();
            // An outgoing text with a known fingerprint and send status 2 is stored directly in
            // the chat, so nothing is sent before the resend.
            Message2 failed = MessageExt.createChatMsgEntity_OUTGO_TEXT("再发一次", fp);
            failed.setSendStatus(2);   // as the QoS timeout leaves a message the server never acknowledged
            ChatMessageStore.addChatMessage(chat, chat.getGroupId(), failed);
            View icon = rows(chat, 1).getChildAt(0).findViewById(R.id.mv_chat_send_faild);
            assertEquals(View.VISIBLE, icon.getVisibility());
            // The failed icon asks for confirmation; the resend reaches the member with the same
            // fingerprint and text.
            click(icon);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Protocal again = receive(peerB, 45);
            assertEquals(fp, again.getFp());
            assertEquals("再发一次", ChatMessageSender.parseGroupChatMsg(again.getDataContent()).getM());
        }
    }

    /** The chat shows the group's red-packet notice; it opens the ranking page and closes. */
    @Test
    public void the_red_packet_notice_opens_the_ranking_and_closes() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17100000021");
        MainActivity main = GroupsTest.loginWithFriends("17100000020", b);
        String gid = GroupsTest.group(b);
        // A packet of 30 in one share; b binds it before the chat opens, so the notice already has
        // a taker.
        String walletId = StartApp.apiServer().createRedPak(GroupsTest.me(), gid, 30, 1, "锦鲤", "0");
        RainbowHttpApi.bindWalletCard(walletId, b.getUser_uid(), b.getNickname(), gid, Protocal.genFingerPrint(), "");   // b takes it
        GroupChattingActivity chat = GroupsTest.openChat(main, gid);
        View box = chat.findViewById(R.id.group_red_pak_notice_box);
        waitFor(() -> box.getVisibility() == View.VISIBLE);
        StartApp.draw(chat, "group_chat_red_pak_notice");
        click(box);
        String extras = String.valueOf(shadowOf(chat).getNextStartedActivity().getExtras());
        // The ranking URL is cut out of the extras' string form, from the first "http" through the
        // end of claimRecorderDetails.html, whose 25 characters the + 25 covers.
        String page = extras.substring(extras.indexOf("http"), extras.indexOf("claimRecorderDetails.html") + 25);
        // The page is fetched over HTTP and must list b's claim as 30积分, the amount the packet was
        // created with.
        String html = new String(new java.net.URL(page).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<li>" + b.getNickname() + " 30积分</li>"));
        // Closing the notice hides the whole box.
        click(chat.findViewById(R.id.red_pak_pool_notice_close));
        assertEquals(View.GONE, box.getVisibility());
    }

    /** The last share of a group red packet taken, the open chat marks the packet complete and its notice bar names it. */
    @Test
    public void a_taken_up_red_packet_is_marked_complete_and_shown_in_the_notice_bar() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("15610000052");
        GroupChattingActivity chat = chat("15610000051", b);
        String gid = chat.getGroupId(), nick = AppContext.getChatAppManager().getCurrentRosterElement().getNickname();
        waitFor(() -> String.valueOf(com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationSPUtils.getString(chat, app.remote.GroupRedPakNoticeTask.prefKey)).contains("\"" + gid + "\""));   // the chat's own notice query is in
        // 37 in two shares; my bind and then b's take it all.
        String walletId = StartApp.apiServer().createRedPak(GroupsTest.me(), gid, 37, 2, "锦鲤", "0");
        RainbowHttpApi.bindWalletCard(walletId, GroupsTest.me(), nick, gid, Protocal.genFingerPrint(), "");
        RainbowHttpApi.bindWalletCard(walletId, b.getUser_uid(), b.getNickname(), gid, Protocal.genFingerPrint(), "");   // the last share
        android.widget.TextSwitcher notice = chat.findViewById(R.id.red_pak_pool_notice_tvs);
        // Completion is kept as a preference keyed red_pak_complete_ plus the wallet id, whose
        // value is that id; the bar's text shows 37 as 0.37元 together with my nickname.
        waitFor(() -> walletId.equals(PreferenceStore.getStringPref(AppContext.getContext(), "red_pak_complete_" + walletId, ""))
                && ("用户" + nick + "，获得0.37元锦鲤红包大奖").contentEquals(((TextView) notice.getCurrentView()).getText()));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.group_red_pak_notice_box).getVisibility());
    }

    /** A file picked with the system picker is copied, uploaded to the file server and sent (type 5). */
    @Test
    public void a_picked_file_is_uploaded_and_sent() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17100000023");
        GroupChattingActivity chat = chat("17100000022", b);
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            function(chat, "文件");
            // The file function starts the system document picker with request code 1004 rather
            // than an app screen, hence the action check instead of started().
            ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
            assertEquals(1004, picker.requestCode);
            Uri uri = Uri.parse("content://docs/report.txt");   // what the system picker hands back
            // The cursor answers one row with DISPLAY_NAME at column 0 and SIZE at column 1; every
            // string reads report.txt and every long reads 5.
            shadowOf(chat.getContentResolver()).setCursor(uri, new org.robolectric.fakes.BaseCursor() {
                @Override public boolean moveToFirst() { return true; }
                @Override public int getColumnIndex(String c) { return OpenableColumns.DISPLAY_NAME.equals(c) ? 0 : OpenableColumns.SIZE.equals(c) ? 1 : -1; }
                @Override public String getString(int i) { return "report.txt"; }
                @Override public long getLong(int i) { return 5; }
                @Override public boolean isNull(int i) { return false; }
                @Override public void close() { }
            });
            // The stream holds hello, five bytes, agreeing with the SIZE of 5 the cursor reports.
            shadowOf(chat.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream("hello".getBytes()));
            shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
            // The sent ty 5 body names the file and gives its length, 5.
            JSONObject file = new JSONObject(got(peerB, 5).getM());
            assertEquals("report.txt", file.getString("fileName"));
            assertEquals(5, file.getLong("fileLength"));
        }
    }

    /** The camera function records a short video; the recorded file is confirmed, uploaded and sent (type 6). */
    @Test
    public void a_recorded_short_video_is_uploaded_and_sent() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17100000025");
        GroupChattingActivity chat = chat("17100000024", b);
        // Camera permission is granted before the function is clicked, so the recorder screen can
        // be started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            function(chat, "拍摄");
            Intent request = started(chat, ShortVideoRecordActivity.class, 1006);
            java.io.File video = new java.io.File(request.getStringExtra("__saveDir__"), "rec.mp4");   // what the recorder leaves
            video.getParentFile().mkdirs();
            // Eight bytes are written, so the uploaded file's fileLength is 8.
            java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            // The result names the recorded path and a 3000 duration; a confirm dialog then stands
            // between it and the ty 6 send.
            shadowOf(chat).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("path", video.getPath()).putExtra("duration", 3000L));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            JSONObject sent = new JSONObject(got(peerB, 6).getM());
            assertEquals(8, sent.getLong("fileLength"));
        }
    }

    /** A photo from the camera screen goes out as a picture message (type 13); a video picked from the gallery as a short video (type 6). */
    @Test
    public void a_taken_photo_and_a_picked_video_are_uploaded_and_sent() throws Exception {
        RosterElementEntity2 b = GroupsTest.user("17100000027");
        GroupChattingActivity chat = chat("17100000026", b);
        try (ImPeer peerB = new ImPeer(b.getUser_uid(), b.getToken())) {
            function(chat, "拍照");
            Intent camera = started(chat, CameraActivity.class, 1002);
            Robolectric.buildActivity(CameraActivity.class, camera).setup();
            java.io.File photo = new java.io.File(chat.getCacheDir(), "shot.png");   // what the camera screen leaves
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
                // A 4x3 PNG, so the sent picture's first file has w 4.
                android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            // The extras give the kind image, the path, the name and the size in bytes of the
            // saved photo.
            shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("_TAG", "image")
                    .putExtra("_file_path", photo.getPath()).putExtra("_file_name", "shot.png").putExtra("_file_size", (int) photo.length()));
            assertEquals(4, new JSONObject(got(peerB, 13).getM()).getJSONArray("files").getJSONObject(0).getInt("w"));

            function(chat, "视频");
            // The video function starts an ACTION_PICK; the uri handed back is answered by the
            // cursor below.
            ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            java.io.File video = new java.io.File(chat.getCacheDir(), "clip.mp4");
            java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's'});
            Uri uri = Uri.parse("content://gallery/video/7");   // the gallery app's row for it
            shadowOf(chat.getContentResolver()).setCursor(uri, new org.robolectric.fakes.BaseCursor() {
                // DATA, DURATION, DISPLAY_NAME and SIZE map to indexes 0 to 3 through indexOf and
                // any other column to -1; getLong parses the string, so SIZE reads 10.
                final String[] row = {video.getPath(), "2000", "clip.mp4", "10"};
                final java.util.List<String> cols = java.util.Arrays.asList(MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE);
                @Override public boolean moveToFirst() { return true; }
                @Override public int getColumnIndex(String c) { return cols.indexOf(c); }
                @Override public String getString(int i) { return row[i]; }
                @Override public long getLong(int i) { return Long.parseLong(row[i]); }
                @Override public void close() { }
            });
            shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
            // Ten bytes were written and the cursor's SIZE is 10, so the sent ty 6 length is 10.
            assertEquals(10, new JSONObject(got(peerB, 6).getM()).getLong("fileLength"));
        }
    }
}

package com.renvovan.rainbowchat.logic.chat_friend;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.CMsgBody4Friend;
import com.renvovan.rainbowchat.bean.MsgBodyRoot2;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.main.LoginActivityTest;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.logic.main.MainActivity;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.android.controller.ActivityController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;
import menu.FloatMenuItem;

import app.AppContext;
import com.renvovan.rainbowchat.logic.chat_root.model.CMessage;
import com.renvovan.rainbowchat.logic.chat_root.model.ReplyMeta;
import org.robolectric.shadows.ShadowToast;
import android.Manifest;
import android.app.Activity;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseActivity;
import com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta;
import app.util.AppletListHolder;
import com.renvovan.rainbowchat.logic.chat_root.model.AppletMeta;
import com.selsatec.android.widget.CommonWebActivity2;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import app.util.DeviceInfo;
import com.renvovan.rainbowchat.logic.chat_root.ReRedPakActivity;
import com.renvovan.rainbowchat.logic.chat_root.RedPakTest;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.RedPakMeta;
import com.renvovan.rainbowchat.logic.chat_root.TopMsgListActivity;
import app.chat.event.ImEndToEndTest;
import app.chat.event.ImPeer;
import android.net.Uri;
import android.text.Spanned;
import java.io.File;
import java.nio.file.Files;
import app.util.AppletLinkSpan;
import com.selsatec.android.shortvideo.ShortVideoRecordActivity;
import com.renvovan.rainbowchat.logic.camera.CameraActivity;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.MultiTypeMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.GetLocationActivity;
import static org.junit.Assert.assertArrayEquals;
import android.graphics.Bitmap;
import android.graphics.Color;
import com.amap.api.location.AMapLocation;
import org.robolectric.util.ReflectionHelpers;
import com.amap.api.location.AMapLocationListener;
import android.content.Context;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.SearchLocationActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Chat with a friend, opened from the main screen's friend list, the friend a second IM user. */
@RunWith(RobolectricTestRunner.class)
public class FriendChattingActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    public ImPeer peer;
    public MainActivity main;
    ActivityController<FriendChattingActivity> controller;

    /** Closes the chat (its observers go with it) and the friend's connection, so later tests start clean. */
    @After
    public void close() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        if (peer != null) peer.close();
    }

    /** Logs in as phone, makes a friend (the peer, logged in on its own socket) and opens the chat from the friend list. */
    public FriendChattingActivity openChat(String phone, String peerPhone) throws Exception {
        RosterElementEntity2 a = ImEndToEndTest.registerAndAuth(peerPhone), me = ImEndToEndTest.registerAndAuth(phone);
        com.renvovan.rainbowchat.network.http.RainbowHttpApiTest.befriend(me.getUser_uid(), a.getUser_uid());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        main = LogoutTest.mainAfter(LoginActivityTest.loginThroughForm(phone, "pw-" + phone));
        peer = new ImPeer(a.getUser_uid(), a.getToken());
        main.findViewById(R.id.main_tab_friends).performClick();
        RecyclerView list = main.findViewById(R.id.usersRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 4);
        com.renvovan.rainbowchat.logic.sns_friend.FriendsTest.clickFriendRow(main, 3);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(FriendChattingActivity.class, started).setup();
        return controller.get();
    }

    static String me() {
        return AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
    }

    /** Waits until the chat list holds n rows and lays them out. */
    public static ListView rows(FriendChattingActivity chat, int n) throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                waitFor(() -> chat.listView.getAdapter().getCount() == n);
                return lay(chat);
            } catch (IllegalStateException e) {
                // a layout that sees the adapter's count change before the list is told throws; the
                // notice follows
                if (tries > 3) throw e;
            }
        }
    }

    static ListView lay(FriendChattingActivity chat) {
        chat.listView.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        chat.listView.layout(0, 0, 360, 500);
        return chat.listView;
    }

    /** Long-presses a row through the list's own listener and clicks the menu item with this title. */
    static void menu(FriendChattingActivity chat, int row, String title) throws Exception {
        waitFor(() -> lay(chat).getChildCount() > row);
        ListView lv = chat.listView;
        longPress(lv, lv.getChildAt(row - lv.getFirstVisiblePosition()), row, title);
    }

    /** Long-presses a row view through the list's own listener and clicks the float menu's item with this title. */
    public static void longPress(ListView lv, View rowView, int row, String title) {
        lv.getOnItemLongClickListener().onItemLongClick(lv, rowView, row, row);
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.chat_float_gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (title.equals(((FloatMenuItem) grid.getAdapter().getItem(i)).getTitle())) {
                grid.performItemClick(null, i, i);
                return;
            }
        fail("no menu item " + title);
    }

    /** The click filters drop clicks closer than 500 ms apart, on the real and on the looper's clock. */
    public static void pause() throws Exception {
        Thread.sleep(600);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    static MsgBodyRoot2 received(ImPeer peer) throws Exception {
        return MsgBodyRoot2.parseFromSender(peer.readData(3).getDataContent());
    }

    static void send(FriendChattingActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText(text);
        Thread.sleep(600);   // the click filter drops clicks closer than 500 ms apart
        chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
    }

    /** Clicks the function of the chat's "更多" panel that carries this word. */
    public static void function(FriendChattingActivity chat, String word) throws Exception {
        pause();
        ViewGroup grid = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.chatting_list_view_bottomContentFL)).getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (word.equals(((TextView) grid.getChildAt(i)).getText().toString())) {
                grid.getChildAt(i).performClick();
                return;
            }
        fail("no function " + word);
    }

    /** Opens the "+" panel, clicks a function that starts a screen for a result, and returns its intent. */
    static Intent pick(FriendChattingActivity chat, String word) throws Exception {
        pause();
        chat.findViewById(R.id.chatting_list_view_plusBtn).performClick();
        function(chat, word);
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    /** The bytes the file storage serves under message/name (as the receiving side fetches them). */
    public static byte[] fetch(String name) throws Exception {
        try (java.io.InputStream in = new java.net.URL(SendImageHelper.getListImageDownloadURL(name, true)).openStream()) {
            return in.readAllBytes();
        }
    }

    static Protocal text(String from, String to, String text) {
        String body = new Gson().toJson(CMsgBody4Friend.constructFriendChatMsgBody(from, to, text, 0));
        return new Protocal(Protocal.TYPE_DATA, from, to, body, Protocal.genFingerPrint(), true, 3);
    }

    @Test
    public void chat_opens_from_the_friend_list_text_goes_both_ways_and_is_marked_read() throws Exception {
        FriendChattingActivity chat = openChat("13800000001", "13800000101");
        assertEquals(peer.uid, chat.friendUid);
        send(chat, "你好");
        Protocal sent = peer.readData(3);
        assertEquals("你好", MsgBodyRoot2.parseFromSender(sent.getDataContent()).getM());

        peer.send(text(peer.uid, me(), "你好呀"));
        rows(chat, 2);
        peer.send(text(peer.uid, me(), "在吗"));
        ListView lv = rows(chat, 3);
        assertEquals("你好", ((TextView) lv.getChildAt(0).findViewById(R.id.mv_chatcontent)).getText().toString());
        // the app tells the peer it has read up to the newest message
        JSONObject receipt = new JSONObject(peer.readData(84).getDataContent());
        assertEquals(me(), receipt.getString("userId"));
        assertEquals(peer.uid, receipt.getString("targetId"));

        // the peer's receipt marks the app's own message read
        receipt.put("userId", peer.uid).put("targetId", me()).put("time", String.valueOf(System.currentTimeMillis()));
        peer.send(new Protocal(Protocal.TYPE_DATA, peer.uid, "0", receipt.toString(), Protocal.genFingerPrint(), true, 84));
        waitFor(() -> lay(chat).getChildAt(0).findViewById(R.id.mv_chat_send_is_read_state).getVisibility() == View.VISIBLE);
    }

    @Test
    public void reply_to_a_message_revoke_it_and_delete_another() throws Exception {
        FriendChattingActivity chat = openChat("13800000002", "13800000102");
        peer.send(text(peer.uid, me(), "原消息"));
        rows(chat, 1);
        menu(chat, 0, "引用");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_reply_ui).getVisibility());
        send(chat, "回复内容");
        MsgBodyRoot2 reply = received(peer);
        assertEquals(11, reply.getTy());
        assertTrue(reply.getM().contains("原消息") && reply.getM().contains("回复内容"));

        menu(chat, 1, "撤回");
        assertEquals(91, received(peer).getTy());
        // acknowledged, the recall turns my own row and stored message into the revoked row
        Message revoked = (Message) chat.listView.getAdapter().getItem(1);
        waitFor(() -> revoked.getMsgType() == 91);
        assertEquals("你撤回了一条消息", ((TextView) lay(chat).getChildAt(1).findViewById(R.id.mv_chatcontent)).getText().toString());
        assertEquals(91, AppContext.getChatAppManager().getChatMessageCache().loadMessageFromDb(peer.uid, revoked.getFingerPrintOfProtocal()).getMsgType());

        menu(chat, 0, "删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rows(chat, 1);
    }


    /** A text the friend got is marked sent (its row's sending icon goes) when the server's ack arrives. */
    @Test
    public void a_sent_text_is_marked_sent_by_its_ack() throws Exception {
        FriendChattingActivity chat = openChat("15510000001", "15510000101");
        send(chat, "收到请回");
        assertEquals("收到请回", received(peer).getM());
        waitFor(() -> lay(chat).getChildCount() == 1 && lay(chat).getChildAt(0).findViewById(R.id.mv_chat_send_faild).getVisibility() == View.GONE);
    }

    /** Texts the friend sends back to back show in their order, and the conversation row shows the newest. */
    @Test
    public void texts_sent_back_to_back_show_in_order_and_the_conversation_row_shows_the_newest() throws Exception {
        FriendChattingActivity chat = openChat("15510000002", "15510000102");
        String[] texts = {"一", "二", "三", "四", "五"};
        for (String t : texts) peer.send(text(peer.uid, me(), t));
        rows(chat, texts.length);
        for (int i = 0; i < texts.length; i++)
            assertEquals(texts[i], ((Message) chat.listView.getAdapter().getItem(i)).getText());
        main.findViewById(R.id.main_tab_alarms).performClick();
        ListView alarms = main.findViewById(R.id.main_alarms_fragment_listView);
        waitFor(() -> alarms.getAdapter().getCount() > 0   // the newest conversation comes first
                && "五".equals(((TextView) alarms.getAdapter().getView(0, null, alarms).findViewById(R.id.main_alarms_fragment_item_msgView)).getText().toString()));
    }

    @Test
    public void pin_a_message_shows_it_on_top_and_opens_the_pinned_list() throws Exception {
        FriendChattingActivity chat = openChat("13800000003", "13800000103");
        peer.send(text(peer.uid, me(), "要置顶的"));
        rows(chat, 1);
        menu(chat, 0, "置顶消息");
        waitFor(() -> chat.findViewById(R.id.multi_chatting_list_view_top_msg).getVisibility() == View.VISIBLE);
        assertEquals("要置顶的", ((TextView) chat.findViewById(R.id.tv_top_msg_content)).getText().toString());
        pause();
        chat.findViewById(R.id.iv_pin_top_msg).performClick();
        assertEquals(TopMsgListActivity.class.getName(), LogoutTest.nextStarted());
    }

    @Test
    public void device_info_and_red_packet_from_the_chat() throws Exception {
        FriendChattingActivity chat = openChat("13800000004", "13800000104");
        pause();
        chat.findViewById(R.id.chatting_list_view_plusBtn).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatting_list_view_bottomContentFL).getVisibility());
        function(chat, "设备信息");
        assertEquals(DeviceInfo.getDeviceInfoText(), received(peer).getM());

        // The red packet made on the page goes to the friend as type 10
        pause();
        chat.findViewById(R.id.chatting_list_view_red_pak_Btn).performClick();
        ShadowActivity.IntentForResult page = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(1099, page.requestCode);
        ReRedPakActivity made = Robolectric.buildActivity(ReRedPakActivity.class, page.intent).setup().get();
        String url = shadowOf((android.webkit.WebView) made.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("numPeo=1"));
        String given = RedPakTest.http(url.substring(0, url.indexOf('?')), "userId=" + me() + "&amount=20&num=1&description=hi");
        ((ReRedPakActivity.H5ToNativeInterface) shadowOf((android.webkit.WebView) made.findViewById(R.id.webview)).getJavascriptInterface("android")).openSelect(given);
        shadowOf(chat).receiveResult(page.intent, shadowOf(made).getResultCode(), shadowOf(made).getResultIntent());
        MsgBodyRoot2 pak = received(peer);
        assertEquals(10, pak.getTy());
        assertEquals(new JSONObject(given).getString("data"), new Gson().fromJson(pak.getM(), RedPakMeta.class).getWalletId());
    }

    @Test
    public void applet_sent_by_name_applet_tapped_and_avatars_tapped() throws Exception {
        FriendChattingActivity chat = openChat("13800000005", "13800000105");
        waitFor(() -> !AppletListHolder.getApplets().isEmpty());
        send(chat, "app:201");
        MsgBodyRoot2 applet = received(peer);
        assertEquals(9, applet.getTy());
        assertEquals("201", AppletMeta.fromJSON(applet.getM()).getAppletId());

        // the peer's applet: a tap adds it to my applets and opens it
        String body = new Gson().toJson(CMsgBody4Friend.constructFriendChatMsgBody(peer.uid, me(),
                new Gson().toJson(new AppletMeta(me(), "202", "优惠券", "领取优惠券", "applet/202.png", "/applet/202.html")), 9));
        peer.send(new Protocal(Protocal.TYPE_DATA, peer.uid, me(), body, Protocal.genFingerPrint(), true, 3));
        ListView lv = rows(chat, 2);
        waitFor(() -> lay(chat).getChildCount() == 2);
        lv.getChildAt(1).findViewById(R.id.mv_chatcontent_main_layout).performClick();
        assertEquals(CommonWebActivity2.class.getName(), LogoutTest.nextStarted());
        waitFor(() -> RainbowHttpApi.queryUserAppletList(me()).getReturnValue().toString().contains("202"));

        // avatars: the peer's opens its profile, mine my own page
        pause();
        lv.getChildAt(1).findViewById(R.id.mv_userhead).performClick();
        assertEquals(FriendInfoActivity.class.getName(), LogoutTest.nextStarted());
        pause();
        lv.getChildAt(0).findViewById(R.id.mv_userhead).performClick();
        assertEquals(UserActivity.class.getName(), LogoutTest.nextStarted());
    }

    @Test
    public void contact_card_chosen_confirmed_and_sent_video_call_item_sends_nothing() throws Exception {
        FriendChattingActivity chat = openChat("13800000006", "13800000106");
        pause();
        chat.findViewById(R.id.chatting_list_view_plusBtn).performClick();
        function(chat, "视频通话");   // the menu item sends nothing (the friend's next packet is the card)
        function(chat, "名片");
        Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(UserChooseActivity.class.getName(), choose.getComponent().getClassName());
        Robolectric.buildActivity(UserChooseActivity.class, choose).setup();

        // the chooser hands back the chosen user; the chat asks to confirm, then sends the card and the words
        Intent chosen = new Intent().putExtra("selected_user", new ContactMeta("400999", "某人"));
        shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, chosen);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.chatting_send_contact_confirm_form_toSayEdit)).setText("推荐给你");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pause();
        MsgBodyRoot2 card = received(peer);
        assertEquals(7, card.getTy());
        assertTrue(card.getM().contains("400999"));
        assertEquals("推荐给你", received(peer).getM());
    }

    /** The friend answers "我说的" of mine with "回你" (type 11). */
    void replyFromPeer() throws Exception {
        CMessage mine = new CMessage(), words = new CMessage();
        mine.setText("我说的");
        mine.setUid(me());
        words.setText("回你");
        String body = new Gson().toJson(CMsgBody4Friend.constructFriendChatMsgBody(peer.uid, me(), new Gson().toJson(new ReplyMeta(mine, words, "")), 11));
        peer.send(new Protocal(Protocal.TYPE_DATA, peer.uid, me(), body, Protocal.genFingerPrint(), true, 3));
    }

    @Test
    public void reply_to_me_is_counted_and_jumped_to_voice_call_refused_while_offline() throws Exception {
        FriendChattingActivity chat = openChat("13800000007", "13800000107");
        replyFromPeer();
        waitFor(() -> chat.findViewById(R.id.fl_at_count).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) chat.findViewById(R.id.tv_at_count)).getText().toString());
        pause();
        chat.findViewById(R.id.fl_at_count).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.fl_at_count).getVisibility());

        // the friend goes offline (the server tells the app), so a voice call is refused with a notice
        peer.close();
        waitFor(() -> !AppContext.getChatAppManager().getFriendsListProvider().getByUid(peer.uid).isOnline());
        pause();
        chat.findViewById(R.id.chatting_list_view_plusBtn).performClick();
        function(chat, "语音通话");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains(chat.nickNameView.getText()));
    }

    /** Opens a new pair's chat once the applet list has loaded; the friend sends WORDS; returns the row's text view. */
    private TextView appletMessage(String phone, String friendPhone, String words) throws Exception {
        FriendChattingActivity chat = openChat(phone, friendPhone);
        waitFor(() -> !app.util.AppletListHolder.getApplets().isEmpty());
        peer.send(text(peer.uid, me(), words));
        return rows(chat, 1).getChildAt(0).findViewById(R.id.mv_chatcontent);
    }

    /** The applet list the chat loads turns "minapp:ID" in a message into a link; tapped, it asks, then opens the coupon page of the service's H5 base. */
    @Test
    public void applet_named_in_a_message_opens_through_the_service_coupon_page() throws Exception {
        TextView tv = appletMessage("17300000005", "17300000105", "看看 minapp:201");
        assertEquals("看看 [在线客服-小程序]", tv.getText().toString());
        pause();
        ((Spanned) tv.getText()).getSpans(0, tv.length(), AppletLinkSpan.class)[0].onClick(tv);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String applet = app.util.AppletListHolder.getApplets().get(0).appletUrl;
        assertEquals(System.getProperty("app.http.base") + "h5/coupon/smallProgram.html?url=" + java.net.URLEncoder.encode(applet, "UTF-8") + "&appId=201", view.getDataString());
    }

    /** A message with both an applet code and a URL keeps both links, and its text shows once. */
    @Test
    public void applet_and_url_in_one_message_are_both_links() throws Exception {
        TextView tv = appletMessage("17300000022", "17300000122", "看看 minapp:201 http://a.b/c");
        assertEquals("看看 [在线客服-小程序] http://a.b/c", tv.getText().toString());
        assertEquals(1, ((Spanned) tv.getText()).getSpans(0, tv.length(), AppletLinkSpan.class).length);
        assertEquals(1, ((Spanned) tv.getText()).getSpans(0, tv.length(), app.util.UrlLinkSpan.class).length);
    }

    /** "now." in a message stays text; "www.a.b" is the message's one link. */
    @Test
    public void a_word_ending_in_w_before_a_period_is_no_link() throws Exception {
        TextView tv = appletMessage("17300000023", "17300000123", "see you now. www.a.b");
        Spanned text = (Spanned) tv.getText();
        app.util.UrlLinkSpan[] links = text.getSpans(0, tv.length(), app.util.UrlLinkSpan.class);
        assertEquals(1, links.length);
        assertEquals("www.a.b", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
    }

    /** A reply from the friend shows in the conversation row as "[回复消息]" and its words. */
    @Test
    public void a_reply_from_the_friend_shows_in_the_conversation_row_as_a_reply() throws Exception {
        FriendChattingActivity chat = openChat("15510000022", "15510000122");
        replyFromPeer();
        rows(chat, 1);
        main.findViewById(R.id.main_tab_alarms).performClick();
        ListView alarms = main.findViewById(R.id.main_alarms_fragment_listView);
        waitFor(() -> alarms.getAdapter().getCount() > 0
                && "[回复消息]回你".equals(((TextView) alarms.getAdapter().getView(0, null, alarms).findViewById(R.id.main_alarms_fragment_item_msgView)).getText().toString()));
    }

    @Test
    public void a_photo_taken_with_the_camera_is_uploaded_and_reaches_the_friend() throws Exception {
        FriendChattingActivity chat = openChat("17000000001", "17000000101");
        Intent take = pick(chat, "拍照");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, take).setup().get();
        StartApp.draw(camera, "camera");
        ViewGroup flow = camera.findViewById(R.id.flowCamera);
        flow.getChildAt(1).performClick();   // 拍摄
        shadowOf(chat).receiveResult(take, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        MsgBodyRoot2 photo = received(peer);
        assertEquals(13, photo.getTy());
        MultiTypeMeta.MIVTFileItem item = MultiTypeMeta.fromJSON(photo.getM()).getFiles().get(0);
        byte[] taken = Files.readAllBytes(new File(take.getStringExtra(android.provider.MediaStore.EXTRA_OUTPUT)).toPath());
        assertEquals(taken.length, item.getFileLength());
        assertArrayEquals(taken, fetch(item.getFileName()));
        rows(chat, 1);
        StartApp.draw(chat, "chat_photo");
    }

    @Test
    public void a_chosen_file_is_uploaded_and_the_friend_can_fetch_it() throws Exception {
        FriendChattingActivity chat = openChat("17000000002", "17000000102");
        Intent choose = pick(chat, "文件");
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        File doc = new File(chat.getCacheDir(), "报告.txt");
        Files.write(doc.toPath(), "季度报告".getBytes("UTF-8"));
        // the picker hands back a content Uri of the chosen file (the app's own file provider serves it here)
        Uri picked = androidx.core.content.FileProvider.getUriForFile(chat, AppContext.provider(), doc);
        shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(picked));
        MsgBodyRoot2 file = received(peer);
        assertEquals(5, file.getTy());
        FileMeta meta = new Gson().fromJson(file.getM(), FileMeta.class);
        assertEquals("报告.txt", meta.getFileName());
        assertEquals("季度报告", new String(fetch(meta.getFileMd5()), "UTF-8"));
    }

    /**
     * 位置 opens the map screen. The test plays what is not there on the JVM (shadows below): the device's
     * location fix, AMap's search server (the search SDK answers nothing without its key) and the map's renderer,
     * each through the listener the screen handed the SDK.
     */
    @Test
    public void a_place_found_on_the_map_screen_is_sent_with_its_map_preview() throws Exception {
        FriendChattingActivity chat = openChat("17000000003", "17000000103");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent where = pick(chat, "位置");
        GetLocationActivity map = Robolectric.buildActivity(GetLocationActivity.class, where).setup().get();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setCity("上海市");
        fix.setAddress("上海市黄浦区人民大道200号");
        // (AMapLocationClient's classes do not take Robolectric's instrumentation: the fix goes to the screen's listener)
        AMapLocationListener device = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "getMyselfLocationWrapper"), "mAMapLocationListener");
        AMapLocation failed = new AMapLocation("gps");
        failed.setErrorCode(12);   // no location permission on the device
        device.onLocationChanged(failed);
        assertEquals(LocationUtils.getLocationErrorDesc(12), ((TextView) map.findViewById(R.id.chatting_get_location_activity_nodata_hintView)).getText().toString());
        map.findViewById(R.id.chatting_get_location_activity_iv_back_myself_location).performClick();   // locates again
        device.onLocationChanged(fix);
        places("人民广场", "南京东路");
        RecyclerView list = map.findViewById(R.id.chatting_get_location_activity_data_recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());   // my place first, then the places around it
        assertTrue(map.findViewById(R.id.widget_title_right_generalBtn).isEnabled());
        // the map settles on my place, then the user drags it: the address at the centre pin heads the list
        MapFrames.camera.onCameraChangeFinish(new CameraPosition(new LatLng(31.2304, 121.4737), 14, 0, 0));
        MapFrames.camera.onCameraChangeFinish(new CameraPosition(new LatLng(31.2397, 121.4998), 16, 0, 0));
        RegeocodeAddress centre = new RegeocodeAddress();
        centre.setFormatAddress("上海市黄浦区中山东一路");
        centre.setPois(java.util.Arrays.asList(poi("外滩观景台", 31.2400, 121.4905)));
        AddressSearch.listener.onRegeocodeSearched(new RegeocodeResult(AddressSearch.query, centre), 1000);
        assertEquals(2, list.getAdapter().getItemCount());
        // the search screen: a typed name is searched, the chosen place comes back and the places around it are listed
        pause();
        map.findViewById(R.id.widget_title_left_generalBtn).performClick();
        ShadowActivity.IntentForResult search = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(1012, search.requestCode);
        SearchLocationActivity finder = Robolectric.buildActivity(SearchLocationActivity.class, search.intent).setup().get();
        ((EditText) finder.findViewById(R.id.chatting_location_search_activity_et_search)).setText("东方明珠");
        places("东方明珠广播电视塔");
        RecyclerView found = finder.findViewById(R.id.chatting_location_search_activity_recyclerview);
        found.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        found.layout(0, 0, 360, 500);
        found.getChildAt(0).performClick();
        shadowOf(map).receiveResult(search.intent, shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());
        places("陆家嘴");
        StartApp.draw(map, "get_location");
        // OK: the map's next frame is saved as the preview and uploaded, the chosen place goes back to the chat
        pause();
        map.findViewById(R.id.widget_title_right_generalBtn).performClick();
        Bitmap frame = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(90, 160, 220));
        MapFrames.shot.onMapScreenShot(frame, 1);
        assertTrue(map.isFinishing());
        LocationMeta picked = (LocationMeta) shadowOf(map).getResultIntent().getSerializableExtra("selected_location");
        assertEquals("东方明珠广播电视塔", picked.getLocationTitle());
        File preview = new File(LocationUtils.getLocationPreviewImgSavedDirHasSlash() + picked.getPrewviewImgFileName());
        waitFor(() -> { try { return java.util.Arrays.equals(Files.readAllBytes(preview.toPath()), fetch(preview.getName())); } catch (Exception e) { return false; } });
        shadowOf(chat).receiveResult(where, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        // (the receiving app's parser shows type 8 as unsupported: MsgBodyRoot2.parseFromSender)
        JSONObject loc = new JSONObject(new JSONObject(peer.readData(3).getDataContent()).getString("m"));
        assertEquals("东方明珠广播电视塔", loc.getString("locationTitle"));
        assertEquals(preview.getName(), loc.getString("prewviewImgFileName"));
    }

    static PoiItem poi(String title, double lat, double lon) {
        return new PoiItem(title, new LatLonPoint(lat, lon), title, "上海市");
    }

    /** AMap's search server answers the latest query with these places. */
    static void places(String... titles) {
        java.util.ArrayList<PoiItem> pois = new java.util.ArrayList<>();
        for (int i = 0; i < titles.length; i++) pois.add(poi(titles[i], 31.2397 + i / 1000.0, 121.4998));
        PlaceSearch.listener.onPoiSearched(PoiResult.createPagedResult(PlaceSearch.query, null, null, null, 30, 1, pois), 1000);
    }

    /** AMap's search server for places: keeps the query and the listener the SDK was handed. */
    @Implements(value = PoiSearch.class, isInAndroidSdk = false)
    public static class PlaceSearch {
        static PoiSearch.Query query;
        static PoiSearch.OnPoiSearchListener listener;

        @Implementation
        protected void __constructor__(Context context, PoiSearch.Query query) {
            PlaceSearch.query = query;
        }

        @Implementation
        protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener listener) {
            PlaceSearch.listener = listener;
        }

        @Implementation
        protected void setBound(PoiSearch.SearchBound bound) {
        }

        @Implementation
        protected void searchPOIAsyn() {
        }
    }

    /** AMap's search server for the address at a point. */
    @Implements(value = GeocodeSearch.class, isInAndroidSdk = false)
    public static class AddressSearch {
        static RegeocodeQuery query;
        static GeocodeSearch.OnGeocodeSearchListener listener;

        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected void getFromLocationAsyn(RegeocodeQuery query) {
            AddressSearch.query = query;
        }

        @Implementation
        protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
            AddressSearch.listener = listener;
        }
    }

    /** The map's renderer: AMap draws with a native engine that the JVM does not load; this keeps what the screen hands it. */
    @Implements(value = AMap.class, isInAndroidSdk = false)
    public static class MapFrames {
        static AMap.OnCameraChangeListener camera;
        static AMap.OnMapScreenShotListener shot;

        @Implementation
        protected void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
            camera = listener;
        }

        @Implementation
        protected void getMapScreenShot(AMap.OnMapScreenShotListener listener) {
            shot = listener;
        }
    }

    /** A message the server never acknowledged shows the failed icon; tapped and confirmed, it goes out again. */
    @Test
    public void a_failed_message_is_resent_from_its_row() throws Exception {
        FriendChattingActivity chat = openChat("17000000006", "17000000106");
        com.renvovan.rainbowchat.bean.Message2 failed =
                com.renvovan.rainbowchat.logic.chat_root.model.MessageExt.createChatMsgEntity_OUTGO_TEXT("再发一次", Protocal.genFingerPrint());
        failed.setSendStatus(2);   // as the QoS timeout leaves it
        AppContext.getChatAppManager().getChatMessageCache().sendMessage(chat, peer.uid, failed);
        View icon = rows(chat, 1).getChildAt(0).findViewById(R.id.mv_chat_send_faild);
        assertEquals(View.VISIBLE, icon.getVisibility());
        pause();
        icon.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("再发一次", received(peer).getM());
    }

    @Test
    public void a_recorded_short_video_is_uploaded_once_confirmed_and_reaches_the_friend() throws Exception {
        FriendChattingActivity chat = openChat("17000000005", "17000000105");
        Intent record = pick(chat, "短视频");
        ShortVideoRecordActivity rec = ChatMediaTest.record(record, true);
        shadowOf(chat).receiveResult(record, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MsgBodyRoot2 video = received(peer);
        assertEquals(6, video.getTy());
        assertEquals("ftypmp42-clip", new String(fetch(new Gson().fromJson(video.getM(), FileMeta.class).getFileMd5()), "UTF-8"));
    }
}

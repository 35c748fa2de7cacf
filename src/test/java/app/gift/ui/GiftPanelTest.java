/*
 * Drives the gift popup end to end under Robolectric against locally started HTTP and IM servers.
 * Each test registers two users, makes them friends on the server and logs the app in as the
 * second one. The first user is kept as an ImPeer on a raw IM socket, so the test can read
 * messages the app sends and inject messages to the app. The panel is reached either through the
 * friend chat's function panel (openPanel) or built directly over the main screen (showPanel).
 * Both helpers wait until the score shows 100 and the send tab's grid holds three gifts.
 * Assertions then check the score view, toasts, dialogs, started activities, the peer's received
 * message body and the server's gift history.
 */
package app.gift.ui;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.CMsgBody4Friend;
import com.renvovan.rainbowchat.bean.MsgBodyRoot2;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsHistoryActivity;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.mall.logic.score.RechargeActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import androidx.recyclerview.widget.RecyclerView;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivityTest;
import com.renvovan.rainbowchat.logic.sns_friend.FriendsTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppContext;
import app.chat.event.ImPeer;
import app.chat.event.ImEndToEndTest;
import com.renvovan.rainbowchat.logic.main.LoginActivityTest;

/** The gift panel opened from a friend chat (or made as the chat makes it, over the main screen), its send / ask / package tabs, exchange, and a gift received over IM. */
@RunWith(RobolectricTestRunner.class)
public class GiftPanelTest {

    /**
     * Runs once before this class; startServers returns at once when the servers already exist, so
     * classes sharing the JVM start them only once.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /**
     * The first user's IM connection, set by befriend; tests read the app's outgoing data from it
     * and close it at their end.
     */
    private ImPeer peer;
    /**
     * The logged-in app user's uid, taken from the app's own current roster entry after login; it
     * receives the gift in the package test and is the account whose gift history is queried.
     */
    private String me;
    /**
     * Content view of the popup under test; text() and grid() search inside it, so openPanel or
     * showPanel must have run first.
     */
    private View panel;

    /** Logs the app in to its main screen as a friend of a second user (on a plain IM socket). */
    private MainActivity befriend(String phone) throws Exception {
        // The first user only registers over HTTP; its login returns the authed_info JSON, which
        // is parsed into a roster entry whose uid and token later open the ImPeer.
        RainbowHttpApiTest.register(phone + "1", "pw");
        RosterElementEntity2 a = RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login(phone + "1", "pw").getString("authed_info"));
        // registerAndAuth creates the second user, and befriend links the two on the server before
        // the app logs in, so the app's friend list already holds the first user.
        RainbowHttpApiTest.befriend(a.getUser_uid(), ImEndToEndTest.registerAndAuth(phone + "2").getUser_uid());
        // The app logs in through its form as the second user, with the password "pw-" plus that
        // user's phone.
        MainActivity main = LogoutTest.mainAfter(LoginActivityTest.loginThroughForm(phone + "2", "pw-" + phone + "2"));
        me = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        peer = new ImPeer(a.getUser_uid(), a.getToken());
        return main;
    }

    /**
     * Controller for the chat screen opened by openPanel; it stays null in tests that use
     * showPanel, so closeChat skips it.
     */
    private ActivityController<FriendChattingActivity> chat;

    @After
    public void closeChat() {
        // Takes the chat activity through pause, stop and destroy after each test, so it does not
        // outlive the test that built it.
        if (chat != null) chat.pause().stop().destroy();
    }

    /** Opens the friend's chat from the friend list and the panel from its "+" panel (礼物), as the app does. */
    private void openPanel(String phone) throws Exception {
        MainActivity main = befriend(phone);
        main.findViewById(R.id.main_tab_friends).performClick();
        RecyclerView list = main.findViewById(R.id.usersRecyclerView);
        // The adapter fills asynchronously; waiting for more than four items ensures that row
        // index 3 exists before it is clicked.
        waitFor(() -> list.getAdapter().getItemCount() > 4);
        FriendsTest.clickFriendRow(main, 3);
        // Robolectric records the intent started by the row click instead of launching it, so the
        // chat is built from that queued intent with whatever extras the app put there.
        chat = Robolectric.buildActivity(FriendChattingActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        click(chat.get().findViewById(R.id.chatting_list_view_plusBtn));
        FriendChattingActivityTest.function(chat.get(), "礼物");
        // The latest PopupWindow shadowed on the application is the one the gift item just showed;
        // its content view becomes panel.
        panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The panel loads its data asynchronously; waiting for a score of 100 and a three-item
        // send grid means later item clicks hit loaded gifts.
        waitFor(() -> "100".equals(text(R.id.chatting_gift_main_popup_scoreView)) && grid(0) != null && grid(0).getCount() == 3);
    }

    /** Opens the gift panel toward the friend over the main screen (a gift received there fills its package). */
    private void showPanel(MainActivity main) throws Exception {

        // the friend chat's "礼物" item (FriendChattingActivity.showFunctionPanel) makes the panel this way; that screen is FriendChattingActivityTest's
        GiftPopupWindow popup = new GiftPopupWindow(false, main, peer.uid);
        // The observer is registered, then the data refreshed, then the popup shown, following the
        // chat's construction order noted above.
        popup.registerObserver();
        popup.refreshData();
        // Anchored to the main screen's decor view at the bottom centre with no offset.
        popup.showAtLocation(main.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        panel = popup.getContentView();
        // Same readiness wait as openPanel: score 100 and three gifts on the send tab.
        waitFor(() -> "100".equals(text(R.id.chatting_gift_main_popup_scoreView)) && grid(0) != null && grid(0).getCount() == 3);
    }

    private static void click(View v) throws InterruptedException {
        Thread.sleep(600);   // the app's click filter drops clicks closer than 500 ms apart
        v.performClick();
    }

    private String text(int id) {
        // Casts without a check; the id must name a TextView inside panel, otherwise a
        // ClassCastException or NullPointerException is thrown.
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    /** The first grid of the panel's tab (0 send, 1 ask, 2 package). */
    private GridView grid(int tab) {
        // The bottom frame holds one SimpleViewPager per tab, and the tab index picks the child,
        // so the order 0 send, 1 ask, 2 package must match the layout.
        FrameLayout content = panel.findViewById(R.id.chatting_gift_main_popup_bottomContentFL);
        java.util.List<View> pages = ((com.selsatec.android.widget.SimpleViewPager) content.getChildAt(tab)).getViews();
        // Returns null while the tab's pager has no pages yet, so the readiness waits can poll
        // without throwing.
        return pages.isEmpty() ? null : gridIn(pages.get(0));
    }

    private static GridView gridIn(View v) {
        // Depth-first search. The loop runs only while v is a ViewGroup that is not itself a
        // GridView, and it returns the first child subtree that contains a grid. For example, a
        // page LinearLayout whose second child is the grid returns that child's result.
        for (int i = 0; !(v instanceof GridView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (gridIn(((ViewGroup) v).getChildAt(i)) != null) return gridIn(((ViewGroup) v).getChildAt(i));
        // Reached for a GridView itself, for a non-group view, or for a group with no grid below
        // it; only the first case yields a non-null result.
        return v instanceof GridView ? (GridView) v : null;
    }

    /**
     * Presses the positive button of the most recent dialog, which must be an AlertDialog or the
     * cast fails.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void a_gift_sent_from_the_panel_costs_its_price_and_reaches_the_friend() throws Exception {
        openPanel("1376000001");
        // Item clicks pass a null view with position and id 0; per the inline note, position 0 on
        // the send tab is the gift priced 10.
        grid(0).performItemClick(null, 0, 0);   // 鲜花, 10
        confirm();

        // 100 minus the price of 10 gives 90 once the panel reloads the score after the send.
        waitFor(() -> "90".equals(text(R.id.chatting_gift_main_popup_scoreView)));
        assertEquals("礼物“鲜花”已送出", ShadowToast.getTextOfLatestToast());
        // The friend's socket must receive the gift as a data message; body type 3 with content
        // "1" identifies the gift sent from position 0.
        MsgBodyRoot2 body = MsgBodyRoot2.parseFromSender(peer.readData(3).getDataContent());
        assertEquals(3, body.getTy());
        assertEquals("1", body.getM());
        // The server's history query also returns 90, so the debit is recorded on the server and
        // not only in the view.
        assertEquals("90", RainbowHttpApi.queryUserGiftHistory(me).getReturnValue());
        peer.close();
    }

    @Test
    public void a_received_gift_fills_the_package_which_opens_its_history_and_exchanges_for_score() throws Exception {
        MainActivity main = befriend("1376000003");
        // The gift with id "2" is first sent over HTTP from the friend to me, so the server holds
        // it in my package.
        assertTrue(RainbowHttpApi.sendGiftRequest(peer.uid, me, "2").isSuccess());
        String body = new Gson().toJson(CMsgBody4Friend.constructFriendChatMsgBody(peer.uid, me, "2", 3));
        // The matching IM data message, type 3 with content "2", is then pushed from the peer with
        // a fresh fingerprint so the app learns of the gift.
        peer.send(new Protocal(Protocal.TYPE_DATA, peer.uid, me, body, Protocal.genFingerPrint(), true, 3));
        waitFor(() -> "收到礼物“蛋糕”，价值20积分".equals(ShadowToast.getTextOfLatestToast()));   // the main screen's friend list tells

        showPanel(main);
        // The package count reads 1 once the panel has loaded the single received gift.
        waitFor(() -> "1".equals(text(R.id.chatting_gift_main_popup_countView)));

        // radio2 selects the package tab; the exchange button is expected to be visible only
        // there.
        click(panel.findViewById(R.id.radio2));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.chatting_gift_main_popup_duihuanBtn).getVisibility());
        // On the package tab an item click starts the gift history screen rather than a send.
        grid(2).performItemClick(null, 0, 0);
        assertEquals(GiftsHistoryActivity.class.getName(), LogoutTest.nextStarted());

        click(panel.findViewById(R.id.chatting_gift_main_popup_duihuanBtn));
        confirm();
        // Exchanging the one gift worth 20 raises the score from 100 to 120.
        waitFor(() -> "120".equals(text(R.id.chatting_gift_main_popup_scoreView)));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // the package is empty now: exchanging again is refused on the spot
        click(panel.findViewById(R.id.chatting_gift_main_popup_duihuanBtn));
        assertEquals("背包是空的，没有可兑换的礼物", ShadowToast.getTextOfLatestToast());
        peer.close();
    }

    @Test
    public void asking_for_a_gift_sends_the_friend_an_ask_message() throws Exception {
        openPanel("1376000005");
        // radio1 switches to the ask tab.
        click(panel.findViewById(R.id.radio1));
        // Asking needs no confirm dialog; position 2 is the third gift.
        grid(1).performItemClick(null, 2, 2);   // 跑车
        MsgBodyRoot2 body = MsgBodyRoot2.parseFromSender(peer.readData(3).getDataContent());
        // An ask arrives as body type 4, and its content "3" names the gift at position 2.
        assertEquals(4, body.getTy());
        assertEquals("3", body.getM());
        peer.close();
    }

    @Test
    public void without_enough_score_a_gift_is_not_sent_and_recharge_is_offered() throws Exception {
        openPanel("1376000007");
        // Sending the 100-point gift first drains the score from 100 to 0, so the next send has
        // nothing to spend.
        grid(0).performItemClick(null, 2, 2);   // 跑车, 100
        confirm();
        waitFor(() -> "0".equals(text(R.id.chatting_gift_main_popup_scoreView)));
        grid(0).performItemClick(null, 0, 0);   // 鲜花, 10: the server refuses
        confirm();
        // The refusal comes back asynchronously as an AlertDialog; the wait matches it by its
        // insufficient-score message before pressing its positive button.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && "积分不足，无法赠送".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        confirm();
        // Confirming the refusal dialog starts the recharge screen.
        assertEquals(RechargeActivity.class.getName(), LogoutTest.nextStarted());
        // The server still reports 0, so the refused gift cost nothing.
        assertEquals("0", RainbowHttpApi.queryUserGiftHistory(me).getReturnValue());
        peer.close();
    }
}

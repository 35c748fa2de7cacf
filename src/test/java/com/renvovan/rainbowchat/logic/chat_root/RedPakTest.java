/*
 * Covers the red-packet flows against the started servers: making a packet on the H5 page loaded
 * in a WebView, opening one, and receiving the notice that a packet is used up. Pages are fetched
 * directly over HTTP with the helper, so their HTML and JSON can be checked, and the page's
 * JavaScript bridge is called by hand with the server's answer. Results reach the app through
 * activity results, started intents, saved preferences and the score balance the server reports.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.chat_root.model.RedPakMeta;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.selsatec.android.widget.CommonWebActivity2;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import app.AppContext;
import app.chat.event.ImPeer;
import app.util.PreferenceStore;

/** A red packet made on the server's H5 page and handed back to the app; opening one; the taken-up notice; the wallet pages. */
@RunWith(RobolectricTestRunner.class)
public class RedPakTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /**
     * A null POST sends a GET; a body sets doOutput, which makes HttpURLConnection send a POST
     * with the body written as UTF-8.
     */
    public static String http(String url, String post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(post.getBytes(StandardCharsets.UTF_8)); }
        }
        // The response is read as UTF-8; an error status makes getInputStream throw.
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    @Test
    public void a_red_packet_made_on_the_h5_page_comes_back_with_its_wallet_id() throws Exception {
        // Logs in and opens the main screen as the packet's giver.
        MainActivity main = LogoutTest.loginToMain("13700000201");
        String me = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        // what the group chat's red-packet action starts (for result 1099)
        ReRedPakActivity page = Robolectric.buildActivity(ReRedPakActivity.class,
                new Intent(main, ReRedPakActivity.class).putExtra("numPeo", "3")).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The WebView is loaded during setup, and its URL carries the user id and the head count
        // from the numPeo extra.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("givRedEnv.html?userId=" + me + "&pfont=43px&numPeo=3"));

        // the page: its form posts back to it, then it hands the answer to android.openSelect
        String html = http(url, null);
        // A plain GET of the page confirms that its script calls the android bridge.
        assertTrue(html.contains("android.openSelect"));
        // Posts the form to the page's path without its query: 30 points in 3 shares.
        String given = http(url.substring(0, url.indexOf('?')), "userId=" + me + "&amount=30&num=3&description=%E6%81%AD%E5%96%9C");
        JSONObject answer = new JSONObject(given);
        ((ReRedPakActivity.H5ToNativeInterface) shadowOf(web).getJavascriptInterface("android")).openSelect(given);

        // Passing the answer to openSelect finishes the page with RESULT_OK, the answer's data as
        // walletId and 30 as the pool amount.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(answer.getString("data"), shadowOf(page).getResultIntent().getStringExtra("walletId"));
        assertEquals("30", shadowOf(page).getResultIntent().getStringExtra("dbAmountPool"));
        // After the 30 is spent, the gift history reports 70 for the giver.
        assertEquals("70", RainbowHttpApi.queryUserGiftHistory(me).getReturnValue());
        // more than the score holds: the page shows why and hands nothing back
        assertEquals(-1, new JSONObject(http(url.substring(0, url.indexOf('?')), "userId=" + me + "&amount=500&num=1")).getInt("type"));
    }

    @Test
    public void opening_a_red_packet_claims_a_share_once_and_shows_the_details() throws Exception {
        // The giver is registered and logged in over HTTP only, to get a uid.
        RainbowHttpApiTest.register("13700000202", "pw");
        String from = RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login("13700000202", "pw").getString("authed_info")).getUser_uid();
        // The server creates a 20-point packet in 2 shares directly and returns its wallet id.
        String walletId = StartApp.apiServer().createRedPak(from, null, 20, 2, "恭喜发财", "0");
        // The claimer logs in through the app.
        MainActivity main = LogoutTest.loginToMain("13700000203");
        String me = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();

        // what a tap on the red-packet message starts
        RedPakMeta meta = new RedPakMeta(walletId, from, "20", "0", "2", "恭喜发财", "发红包的人", null, "20");
        // Built as a tap on the message would build it, with the meta carrying the wallet id, the
        // giver and the amounts.
        GetRedPakActivity open = Robolectric.buildActivity(GetRedPakActivity.class,
                new Intent(main, GetRedPakActivity.class).putExtra("redPakData", meta)).setup().get();
        open.findViewById(R.id.iv_open_red_pak).performClick();

        // The claim finishes the activity when it is done.
        waitFor(open::isFinishing);
        // The claim is saved under red_pak_get_ plus the wallet id, with the id itself as the
        // value.
        assertEquals(walletId, PreferenceStore.getStringPref(AppContext.getContext(), "red_pak_get_" + walletId, ""));
        Intent detail = shadowOf(open).getNextStartedActivity();
        // The next started intent opens the claim details page, and the URL with the wallet id
        // travels in its extras.
        assertTrue(detail.getDataString() + detail.getExtras(), String.valueOf(detail.getExtras()).contains("claimDetails-2.html?walletId=" + walletId));
        // 20 points in 2 shares is 10 per share, and the claimer's balance reads 110.
        assertEquals("110", RainbowHttpApi.queryUserGiftHistory(me).getReturnValue());
        // The detail page's title bar leads to the wallet and the red-packet records
        CommonWebActivity2 web = Robolectric.buildActivity(CommonWebActivity2.class, detail).setup().get();
        WebView page = web.findViewById(R.id.common_web_view2_webview);
        Thread.sleep(600);   // the app's click filter drops clicks closer than 500 ms apart
        // The left button loads the wallet page, whose fetched HTML shows a balance of 110.
        web.getCustomeTitleBar().getLeftGeneralButton().performClick();
        assertTrue(http(shadowOf(page).getLastLoadedUrl(), null).contains("积分余额：<b id='balance'>110</b>"));
        Thread.sleep(600);
        // The right button loads the records page, which lists the 10-point claim.
        web.getCustomeTitleBar().getRightGeneralButton().performClick();
        assertTrue(http(shadowOf(page).getLastLoadedUrl(), null).contains("领到 10积分"));

        // a second tap on the same packet is refused by the server with its reason
        GetRedPakActivity again = Robolectric.buildActivity(GetRedPakActivity.class,
                new Intent(main, GetRedPakActivity.class).putExtra("redPakData", meta)).setup().get();
        // Same meta in a new activity: the server refuses, the activity still finishes, and the
        // reason appears as a toast.
        again.findViewById(R.id.iv_open_red_pak).performClick();
        waitFor(again::isFinishing);
        assertEquals("你已经领过这个红包了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void a_red_packet_taken_up_notice_marks_it_complete() throws Exception {
        // The other user is registered and logged in over HTTP to get a uid and token for a raw IM
        // connection.
        RainbowHttpApiTest.register("13700000204", "pw");
        RosterElementEntity2 other = RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login("13700000204", "pw").getString("authed_info"));
        LogoutTest.loginToMain("13700000205");
        String me = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        try (ImPeer peer = new ImPeer(other.getUser_uid(), other.getToken())) {
            // A data packet from the other user to the logged-in user carrying only a wallet id,
            // with a fresh fingerprint from genFingerPrint.
            peer.send(new Protocal(Protocal.TYPE_DATA, other.getUser_uid(), me, "{\"walletId\":\"77\"}", Protocal.genFingerPrint(), false, 87));
            // The notice counts as handled once the preference red_pak_complete_77 holds 77.
            waitFor(() -> "77".equals(PreferenceStore.getStringPref(AppContext.getContext(), "red_pak_complete_77", "")));
        }
    }
}

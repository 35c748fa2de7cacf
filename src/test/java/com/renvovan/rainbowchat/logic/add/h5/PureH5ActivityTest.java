/*
 * Opens the H5 activity with the intent the app's web helper builds and plays the page's side of
 * the JS bridge by calling the injected native object directly. Each handler's effect is then
 * checked: a callback script, a started activity or a shown dialog. A second test drives the web
 * view client with a payment scheme and opens the title bar's menu. Every bridge call is followed
 * by idling the main looper, because responses and screen changes are posted there.
 */
package com.renvovan.rainbowchat.logic.add.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.utils.ActivityIntents;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import app.AppContext;

/** The H5 page with the native JS bridge (nothing in the app starts it): the page asks for the user and opens a link. */
@RunWith(RobolectricTestRunner.class)
public class PureH5ActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    @Test
    public void page_gets_the_user_through_the_bridge_and_opens_a_link_in_a_new_page() throws Exception {
        MainActivity main = LogoutTest.loginToMain("17300000004");
        String uid = AppContext.getInstance().getLocalUserInfo().getUser_uid();
        // The page address is the help base plus the logged-in user's uid; the check a few lines
        // down expects the web view to have loaded exactly this string.
        String url = UrlConfig.getHelpBaseUrl() + "wallet.html?userId=" + uid;
        PureH5Activity h5 = Robolectric.buildActivity(PureH5Activity.class,
                ActivityIntents.createCommonWebActivityIntent(main, url, "钱包", true)).setup().get();
        BridgeWebView web = h5.findViewById(R.id.mbd);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        StartApp.draw(h5, "pure_h5");

        // 页面脚本经桥调用本地处理器（桥注入页面的对象）
        Object bridge = shadowOf(web).getJavascriptInterface("_jsBridgeNative");
        // The object's class is only known at runtime, so send is looked up by its three String
        // parameters: handler name, data and callback id. The callback id is what comes back as
        // responseId.
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, "userToken", "", "js_1");
        ShadowLooper.idleMainLooper();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The evaluated script must answer callback js_1 and carry both the uid and the nickname
        // of the logged-in user.
        assertTrue(js, js.contains("\"responseId\":\"js_1\"") && js.contains(uid)
                && js.contains(AppContext.getInstance().getLocalUserInfo().getNickname()));

        // With an empty callback id, openWx answers by starting a new PureH5Activity whose
        // "__url__" extra holds the url from the JSON data.
        send.invoke(bridge, "openWx", "{\"url\":\"" + UrlConfig.getHelpBaseUrl() + "redPacketRecord.html\"}", "");
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PureH5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(UrlConfig.getHelpBaseUrl() + "redPacketRecord.html", next.getStringExtra("__url__"));

        // the page's share asks to send an article: the share dialog shows it
        send.invoke(bridge, "registerTransfer", "{\"title\":\"周报\",\"content\":\"本周要点\"}", "");
        ShadowLooper.idleMainLooper();
        // The dialog is found by its fragment tag, so it must already be shown by the time the
        // idle above returns.
        DialogFragment share = (DialogFragment) h5.getSupportFragmentManager().findFragmentByTag("ShareArticleShortDialog");
        assertEquals("周报", ((TextView) share.getDialog().findViewById(R.id.tv_article_title)).getText().toString());

        // a page off the app's server and the white domain gets no user
        web.loadUrl("http://pages.other.example/wallet.html");
        send.invoke(bridge, "userToken", "", "js_2");
        ShadowLooper.idleMainLooper();
        // After the page moves to a foreign host, no script mentioning js_2 is evaluated.
        assertFalse(shadowOf(web).getLastEvaluatedJavascript().contains("js_2"));
    }

    /** A payment link whose app is missing only shows the hint; a page that may transfer offers transfer in its menu. */
    @Test
    public void payment_link_without_its_app_shows_a_hint_and_a_transfer_page_offers_transfer() throws Exception {
        MainActivity main = LogoutTest.loginToMain("17300000005");
        PureH5Activity h5 = Robolectric.buildActivity(PureH5Activity.class,
                ActivityIntents.createCommonWebActivityIntent(main, "http://read.article.example/a.html", "文章", true)).setup().get();
        BridgeWebView web = h5.findViewById(R.id.mbd);
        // With activity checking on, starting an intent that nothing resolves throws, which is
        // what the payment link meets when its app is not installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // True means the web view does not try to load the scheme itself; the toast is the only
        // visible result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?appId=1"));
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());

        h5.getCustomeTitleBar().getRightGeneralButton().performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.common_web_activity_more_dialog_btn_pick_transfer).getVisibility());
    }
}

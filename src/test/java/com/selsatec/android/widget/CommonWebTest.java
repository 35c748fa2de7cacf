/*
 * Exercises the in-app browser CommonWebActivity2 on a fixed 360x640 mdpi screen in three flows.
 * The wallet page is opened from the "me" tab and its URL copied through the title bar menu. Two
 * applets are marked down on the server, so that one falls back to its backup page and the other's
 * backup failure gets reported. An applet is minimized into a floating menu and reopened with the
 * same WebView. next builds each activity from the latest recorded intent, page fetches its
 * WebView, and 600 ms sleeps space out the clicks.
 */
package com.selsatec.android.widget;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.logic.more.AppletTest;
import com.renvovan.rainbowchat.logic.more.MyAppletListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.AppContext;
import httpserver.ApiServer;

/** A page of the settings' web base in the in-app browser (the wallet of the me page); its "more" menu copies the URL;
 *  an applet's backup address and failure report; an applet minimized to the floating menu and reopened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CommonWebTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    @Test
    public void wallet_page_opens_in_the_browser_and_its_url_is_copied_from_the_menu() throws Exception {
        MainActivity main = LogoutTest.loginToMain("13200170031");
        main.findViewById(R.id.main_tab_more).performClick();
        Thread.sleep(600);   // past the click filter
        main.findViewById(R.id.main_more_settings_my_wallet).performClick();
        // The wallet click starts its activity, and the started intent is read from the
        // application's shadow.
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CommonWebActivity2 web = Robolectric.buildActivity(CommonWebActivity2.class, it).setup().get();

        String uid = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        String url = shadowOf((WebView) web.findViewById(R.id.common_web_view2_webview)).getLastLoadedUrl();
        // The URL must begin with the app.http.base system property and contain wallet.html with
        // the current uid as userId followed by more parameters; the URL itself is the failure
        // message.
        assertTrue(url, url.startsWith(System.getProperty("app.http.base")) && url.contains("wallet.html?userId=" + uid + "&"));
        StartApp.draw(web, "common_web");

        Thread.sleep(600);
        web.getCustomeTitleBar().getRightGeneralButton().performClick();
        // The "more" menu is a PopupWindow, so the copy button is found in the latest popup's
        // content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.common_web_activity_more_dialog_btn_pick_copy).performClick();
        assertEquals(web.getString(R.string.common_web_activity_more_choice_copy_ok_hint), ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Consumes the next recorded started intent, so successive calls walk through the starts in
     * order. It fails if that intent targets another class, then takes the new activity through
     * create, start and resume.
     */
    static <T extends android.app.Activity> ActivityController<T> next(Class<T> type) {
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(type, it).setup();
    }

    static WebView page(android.app.Activity web) {
        return web.findViewById(R.id.common_web_view2_webview);
    }

    @Test
    public void applet_page_that_fails_opens_its_backup_address_and_a_failed_backup_is_reported() throws Exception {
        ApiServer api = StartApp.apiServer();
        // Both applets are marked down, and only 202 gets true as the third flag. The loop expects
        // 201 to end on its backup page and 202 to produce a failure report.
        api.setAppletDown("201", true, false);
        api.setAppletDown("202", true, true);
        try {
            MainActivity main = AppletTest.meWithApplets("17300000001");
            RecyclerView row = AppletTest.list(main, R.id.rv_my_applet);
            String uid = AppContext.getInstance().getLocalUserInfo().getUser_uid();
            // The order of applets in the row is not assumed; each opened page is told apart by
            // its "__app_id__" extra.
            for (int i = 0; i < 2; i++) {
                Thread.sleep(600);
                row.getChildAt(i).performClick();
                CommonWebActivity2 web = next(CommonWebActivity2.class).get();
                if ("201".equals(web.getIntent().getStringExtra("__app_id__")))
                    waitFor(() -> String.valueOf(shadowOf(page(web)).getLastLoadedUrl()).endsWith("/h5/applet-bak/201.html"));
                else
                    waitFor(() -> api.getAppletReports().stream().anyMatch(r -> uid.equals(r.get("userId"))));
            }
            // Exactly one report for this user: 201's backup loaded, so only 202 is reported.
            // Filtering by uid keeps out reports left by other tests on the shared server.
            assertEquals(1, api.getAppletReports().stream().filter(r -> uid.equals(r.get("userId"))).count());
            Map<String, Object> r = api.getAppletReports().stream().filter(x -> uid.equals(x.get("userId"))).findFirst().get();
            // The three fields are joined so a single assertion shows all of them on failure.
            assertEquals("202 404 Android", r.get("appId") + " " + r.get("state") + " " + r.get("type"));
            assertTrue(String.valueOf(r.get("urlLink")), String.valueOf(r.get("urlLink")).endsWith("/h5/applet-bak/202.html"));
        } finally {
            api.setAppletDown("201", false, false);
            api.setAppletDown("202", false, false);
        }
    }

    @Test
    public void applet_minimized_to_the_float_menu_reopens_with_its_page() throws Exception {
        MainActivity main = AppletTest.meWithApplets("17300000002");
        Thread.sleep(600);
        main.findViewById(R.id.tv_all_applet).performClick();
        ActivityController<MyAppletListActivity> all = next(MyAppletListActivity.class);
        RecyclerView rv = AppletTest.list(all.get(), R.id.rv_applet_data);
        rv.getChildAt(0).performClick();
        CommonWebActivity2 web = next(CommonWebActivity2.class).get();
        WebView page = page(web);
        // The URL is loaded asynchronously; minimizing before it is set would leave nothing to
        // check.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        StartApp.draw(web, "applet_web");

        Thread.sleep(600);
        // Minimizing finishes the browser activity, but its WebView is expected to live on in the
        // floating menu.
        web.findViewById(R.id.iv_min).performClick();
        assertTrue(web.isFinishing());
        // The list screen is paused and resumed so that it can show the floating menu the
        // assertions below look for.
        all.pause().resume();
        WebviewFloatMenuLayout menu = all.get().findViewById(R.id.webview_float_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The very same WebView instance must sit in the menu's box, meaning the page was kept
        // rather than reloaded.
        assertSame(page, ((android.view.ViewGroup) menu.findViewById(R.id.webview_layout_box)).getChildAt(0));
        StartApp.draw(all.get(), "applet_float_menu");

        androidx.viewpager.widget.ViewPager pager = menu.findViewById(R.id.viewPager);
        waitFor(() -> pager.getChildCount() > 0);
        // The pager fills asynchronously; tapping its first page should reopen the minimized
        // applet.
        pager.getChildAt(0).performClick();
        CommonWebActivity2 again = next(CommonWebActivity2.class).get();
        assertEquals(web.getIntent().getStringExtra("__app_id__"), again.getIntent().getStringExtra("__app_id__"));
        // The reopened activity must reuse the cached WebView instead of building a new one.
        assertSame(page, page(again));

        // 关闭浮窗：最小化的小程序都关掉
        Thread.sleep(600);
        // Closing the floating menu hides it and must drop every minimized applet from the cache.
        menu.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertTrue(com.renvovan.rainbowchat.MyApplication.getAppletCache().isEmpty());
    }
}

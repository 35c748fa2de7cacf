/*
 * Opens CommonWebActivity2 directly with a wallet URL built from the help base URL and the
 * logged-in user's id. It then drives the activity's WebViewClient by hand to show the error view,
 * reload the page and hide the error again. Login through LogoutTest.loginToMain must come first,
 * because the URL needs the local user's uid and the intent is built from the main activity.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

import app.AppContext;

/** The simple web page of the old generation (opened by the old "more" tab, which the start never reaches): load, error hint, reload. */
@RunWith(RobolectricTestRunner.class)
public class OldWebPageTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    @Test
    public void page_loads_and_its_error_hint_reloads_it() throws Exception {
        MainActivity main = LogoutTest.loginToMain("17300000003");
        // A uid of 42, for example, gives the help base URL followed by wallet.html?userId=42.
        String url = UrlConfig.getHelpBaseUrl() + "wallet.html?userId=" + AppContext.getInstance().getLocalUserInfo().getUser_uid();
        CommonWebActivity2 web = Robolectric.buildActivity(CommonWebActivity2.class,
                ActivityIntents.createWebViewIntent(main, url, "我的钱包", true)).setup().get();
        WebView page = web.findViewById(R.id.common_web_view2_webview);
        // The WebView shadow records loads rather than fetching them, so the intent's URL is
        // checked as the last loaded one.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals("我的钱包", web.getCustomeTitleBar().getTitleView().getText().toString());

        WebViewClient client = shadowOf(page).getWebViewClient();
        View error = web.findViewById(R.id.common_web_view_activity_errorLL);
        // Calls the activity's own client with a connection error, as if the load had failed; the
        // error layout must become visible.
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
        assertEquals(View.VISIBLE, error.getVisibility());
        StartApp.draw(web, "old_web_error");
        error.performClick();
        // Tapping the error view must reload the page exactly once, and the next onPageStarted
        // must hide the view again.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        client.onPageStarted(page, url, null);
        assertEquals(View.GONE, error.getVisibility());
    }
}

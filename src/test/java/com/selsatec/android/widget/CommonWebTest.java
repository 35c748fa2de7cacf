package com.selsatec.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.AppContext;

/** N1 a page of the settings' web base in the in-app browser (the wallet of the me page); N4 its "more" menu copies the URL. */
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
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CommonWebActivity2 web = Robolectric.buildActivity(CommonWebActivity2.class, it).setup().get();

        String uid = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        String url = shadowOf((WebView) web.findViewById(R.id.common_web_view2_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(System.getProperty("app.http.base")) && url.contains("wallet.html?userId=" + uid + "&"));
        StartApp.draw(web, "common_web");

        Thread.sleep(600);
        web.getCustomeTitleBar().getRightGeneralButton().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.common_web_activity_more_dialog_btn_pick_copy).performClick();
        assertEquals(web.getString(R.string.common_web_activity_more_choice_copy_ok_hint), ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}

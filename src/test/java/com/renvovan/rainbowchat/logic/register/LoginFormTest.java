/*
 * Robolectric tests of two login-form behaviours, against servers started once for the class. One
 * logs in through the form and starts the app again to see the form refilled with the saved phone
 * and password. The other follows the privacy-policy link to the web page activity, checks the URL
 * its WebView loaded, and fetches that URL to see it serves HTML.
 */
package com.renvovan.rainbowchat.logic.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.logic.main.LoginActivity;
import com.renvovan.rainbowchat.logic.main.LoginActivityTest;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;
import com.selsatec.android.widget.CommonWebActivity2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login form's jobs around registering: the form is prefilled from the saved login; its privacy-policy link. */
@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    @Test
    public void next_start_fills_the_form_with_the_last_login() throws Exception {
        RainbowHttpApiTest.register("13100000004", "saved-psw");
        // Logging in through the form saves the login, which the next start reads back.
        LoginActivityTest.loginThroughForm("13100000004", "saved-psw");

        // A fresh start of the app, so the fields can only come from the saved login.
        LoginActivity again = (LoginActivity) StartApp.start();
        assertEquals("13100000004", ((EditText) again.findViewById(R.id.login_form_uidEdit)).getText().toString());
        assertEquals("saved-psw", ((EditText) again.findViewById(R.id.login_form_passwordEdit)).getText().toString());
    }

    @Test
    public void privacy_link_opens_the_privacy_policy_page() throws Exception {
        LoginActivity form = (LoginActivity) StartApp.start();
        // A single click on a new form, so no pause for the click filter is needed.
        form.findViewById(R.id.tv_private_url).performClick();

        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebActivity2.class.getName(), web.getComponent().getClassName());
        CommonWebActivity2 page = Robolectric.buildActivity(CommonWebActivity2.class, web).setup().get();
        // The WebView's shadow records the last URL it was asked to load; it must be the app's
        // privacy URL.
        assertEquals(UrlConfig.getPrivacyPolicyUrl(), shadowOf((WebView) page.findViewById(R.id.common_web_view2_webview)).getLastLoadedUrl());
        // Fetches the URL for real and looks for a closing h1 tag, so the test fails if the page
        // is not served as HTML.
        assertTrue(new String(new java.net.URL(UrlConfig.getPrivacyPolicyUrl()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("</h1>"));
    }
}

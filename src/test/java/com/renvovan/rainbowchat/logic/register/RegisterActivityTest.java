/*
 * Robolectric tests of registering with a phone and SMS code, reached from the login form's
 * register link, run against servers started once for the class. openRegister follows the link;
 * fillAndSubmit types the phone, requests a code, runs the countdown out, fills code and
 * passwords, agrees and submits. The success test feeds the register screen's result back to the
 * form to see it refilled; the failure tests read the message of the first showing dialog that is
 * not a progress dialog. The clause test follows the agreement link to its web page.
 */
package com.renvovan.rainbowchat.logic.register;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.logic.main.LoginActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;
import com.selsatec.android.widget.CommonWebActivity2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Register with phone + SMS code from the login form's register link (and the form is refilled); the clause. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** Opens the register screen from the login form's register link, as the code navigates. */
    private static RegisterActivity openRegister(LoginActivity form) {
        // The link starts RegisterActivity from the form; its intent is read from the
        // application's list of started activities.
        form.findViewById(R.id.tv_register).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    /** Types the phone, taps "send code" (the countdown runs out), fills code and passwords, agrees and submits. */
    private static void fillAndSubmit(RegisterActivity reg, String phone, String code, String psw) throws Exception {
        // Set before each send click; the tests typing SMS_CODE expect it to pass and 000000 to
        // fail.
        System.setProperty("app.sms.code", RainbowHttpApiTest.SMS_CODE);
        ((EditText) reg.findViewById(R.id.register_form_emailEdit)).setText(phone);
        TextView send = reg.findViewById(R.id.register_form_view_cms_code_send);
        send.performClick();
        // The button shows "58" once the code request has come back and the countdown has started.
        waitFor(() -> "58".contentEquals(send.getText()));               // the code request came back: countdown
        // Runs 60 seconds of main-looper time at once, so the countdown ends without waiting in
        // real time.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // With the countdown over, the button shows its label again.
        assertEquals(reg.getString(R.string.register_form_view_cms_code_send), send.getText().toString());
        ((EditText) reg.findViewById(R.id.register_form_cmdcode)).setText(code);
        ((EditText) reg.findViewById(R.id.register_form_passwordEdit)).setText(psw);
        ((EditText) reg.findViewById(R.id.register_form_conformPswEdit)).setText(psw);
        // A click toggles the box; on a fresh screen that checks it, which submitting requires.
        reg.findViewById(R.id.register_form_agreeLisenseCb).performClick();
        reg.findViewById(R.id.register_form_submitBtn).performClick();
    }

    /**
     * Waits for a showing dialog that is not the request's progress dialog and returns the text of
     * its message view.
     */
    private static String errorDialogText(Activity reg) throws Exception {
        waitFor(() -> { Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog); });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void registering_returns_to_the_login_form_filled_and_the_account_logs_in() throws Exception {
        LoginActivity form = (LoginActivity) StartApp.start();
        RegisterActivity reg = openRegister(form);
        fillAndSubmit(reg, "13100000001", RainbowHttpApiTest.SMS_CODE, "reg-psw1");

        waitFor(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // The form looks its request up by this intent, so it must match the one the form started
        // RegisterActivity with; the register screen's own result intent carries phone and
        // password.
        shadowOf(form).receiveResult(new Intent(form, RegisterActivity.class), Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        assertEquals("13100000001", ((EditText) form.findViewById(R.id.login_form_uidEdit)).getText().toString());
        assertEquals("reg-psw1", ((EditText) form.findViewById(R.id.login_form_passwordEdit)).getText().toString());
        // containsKey is enough: a login that fails returns no authed_info key.
        assertTrue(RainbowHttpApiTest.login("13100000001", "reg-psw1").containsKey("authed_info"));
    }

    @Test
    public void wrong_sms_code_is_shown_and_nothing_is_registered() throws Exception {
        RegisterActivity reg = openRegister((LoginActivity) StartApp.start());
        fillAndSubmit(reg, "13100000002", "000000", "reg-psw2");

        // The server's answer to a wrong code, shown as is in the dialog.
        assertEquals("验证码错误或已过期", errorDialogText(reg));
        assertFalse(reg.isFinishing());
        // No account was made: the password does not log in.
        assertFalse(RainbowHttpApiTest.login("13100000002", "reg-psw2").containsKey("authed_info"));
    }

    @Test
    public void a_phone_already_registered_is_refused() throws Exception {
        RainbowHttpApiTest.register("13100000003", "first");
        RegisterActivity reg = openRegister((LoginActivity) StartApp.start());
        fillAndSubmit(reg, "13100000003", RainbowHttpApiTest.SMS_CODE, "second");

        // The phone was registered over HTTP first, so the second registration is refused with
        // this message.
        assertEquals("该手机号已被注册", errorDialogText(reg));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void clause_link_opens_the_agreement_page() throws Exception {
        RegisterActivity reg = openRegister((LoginActivity) StartApp.start());
        reg.findViewById(R.id.register_form_to_clause).performClick();

        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebActivity2.class.getName(), web.getComponent().getClassName());
        // The agreement URL is passed to the web page in the "__url__" extra.
        assertEquals(UrlConfig.getAgreementUrl(), web.getStringExtra("__url__"));
        CommonWebActivity2 page = Robolectric.buildActivity(CommonWebActivity2.class, web).setup().get();
        assertEquals(UrlConfig.getAgreementUrl(), shadowOf((android.webkit.WebView) page.findViewById(R.id.common_web_view2_webview)).getLastLoadedUrl());
        // Fetches the URL for real and looks for a closing h1 tag, so the page must be served as
        // HTML.
        assertTrue(new String(new java.net.URL(UrlConfig.getAgreementUrl()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("</h1>"));
    }
}

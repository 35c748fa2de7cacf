/*
 * Reaches the older MoreActivity by registering a phone, logging in through the old LoginActivity
 * form and then building MoreActivity directly, and checks its web links and its gift claim.
 * oldMore is the entry point both tests share, and it needs the servers started in servers.
 * dialogText reads whichever AlertDialog Robolectric saw last, and the gift test polls it until
 * the server's reply appears.
 */
package com.renvovan.rainbowchat.logic.more;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;
import com.renvovan.rainbowchat.utils.ActivityIntents;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.AppContext;

/** The old "more" tab, reached as the old login reaches it (the login stores the app config, then opens the old tab host). */
@RunWith(RobolectricTestRunner.class)
public class OldMoreTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** Logs PHONE in through the old login form and starts the "more" tab of the tab host it opens. */
    static MoreActivity oldMore(String phone) throws Exception {
        // The password is derived from the phone: 15610000071, for example, registers and signs in
        // with pw-15610000071.
        RainbowHttpApiTest.register(phone, "pw-" + phone);
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, ActivityIntents.createLoginIntent(RuntimeEnvironment.getApplication())).setup().get();
        ((EditText) form.findViewById(R.id.login_form_uidEdit)).setText(phone);
        ((EditText) form.findViewById(R.id.login_form_passwordEdit)).setText("pw-" + phone);
        form.findViewById(R.id.login_form_submigBtn).performClick();
        // The login must start PortalActivity next. The more tab is then built directly with the
        // form as context rather than through the tab host.
        assertEquals(PortalActivity.class.getName(), LogoutTest.nextStarted());
        return Robolectric.buildActivity(MoreActivity.class, new Intent(form, MoreActivity.class)).setup().get();
    }

    @Test
    public void the_sign_in_and_points_pages_open_from_the_configs_address() throws Exception {
        MoreActivity more = oldMore("15610000071");
        // Each of the four views must open a CommonWebActivity2. parseCommonWebActivity2Intent
        // gives a list whose element 0 is the URL to fetch and whose element 1 is a string the
        // fetched page must contain; the HTML is printed if the check fails.
        for (int id : new int[] { R.id.hot_more_new_settings_iv, R.id.main_more_level_avatarView_qiandao, R.id.main_more_new_level_avatarView, R.id.main_more_settings_kchatIdView_jifen }) {
            more.findViewById(id).performClick();
            ArrayList<Object> web = ActivityIntents.parseCommonWebActivity2Intent(shadowOf(more).getNextStartedActivity());
            String html = new String(new URL((String) web.get(0)).openStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains((String) web.get(1)));
        }
    }

    /** The message of the alert dialog showing last ("" when none). */
    static String dialogText() {
        // instanceof is false for null as well as for other dialog types, so no separate null
        // check is needed. A dismissed dialog yields "", so polling never matches stale text.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()) : "";
    }

    @Test
    public void a_gift_is_claimed_once_and_its_points_reach_the_account() throws Exception {
        MoreActivity more = oldMore("15610000072");
        more.findViewById(R.id.user_main_more_red_gift_tequan).performClick();
        // The claim's result arrives asynchronously, so the message is polled until it mentions
        // the gift.
        waitFor(() -> dialogText().contains("礼包"));
        assertEquals("领取成功：特权礼包，积分+20", dialogText());
        // After this claim, the value the server returns for the user's gift history must read
        // "120".
        assertEquals("120", RainbowHttpApi.queryUserGiftHistory(AppContext.getInstance().getLocalUserInfo().getUser_uid()).getReturnValue());
        // After dismissing, dialogText returns "" until the second claim's dialog shows, so the
        // next wait cannot match the first message.
        ShadowDialog.getLatestDialog().dismiss();
        more.findViewById(R.id.user_main_more_red_gift_tequan).performClick();
        waitFor(() -> dialogText().contains("礼包"));
        assertEquals("你已经领取过特权礼包了", dialogText());
    }
}

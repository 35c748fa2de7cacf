/*
 * Logs in through the form, opens the real-name form with an explicit intent, fills phone, name
 * and ID number and submits it. Success is checked in two places: the form starts the main screen,
 * and the user's record on the server has is_realname set to 1.
 */
package com.renvovan.rainbowchat.logic.more;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.main.LoginActivityTest;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.network.http.ContactListParser;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppContext;

/** The real-name form (nothing starts it, so it is started directly) sends the identity to the relay API and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class IdentificationFormTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    @Test
    public void submitted_identity_reaches_the_server_and_opens_the_main_screen() throws Exception {
        RainbowHttpApiTest.register("13200000031", "pw31");
        // A user has to be logged in first; the uid read afterwards names whose server record is
        // checked.
        LoginActivityTest.loginThroughForm("13200000031", "pw31");
        String uid = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();

        IdentificationFormActivity form = Robolectric.buildActivity(IdentificationFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IdentificationFormActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.user_info_update_user_indetity_phone)).setText("13200000031");
        ((EditText) form.findViewById(R.id.user_info_update_user_indetity_realname)).setText("张三");
        ((EditText) form.findViewById(R.id.user_info_update_user_indetity_idcard)).setText("110101199001011234");
        form.findViewById(R.id.user_info_update_user_indetity_btn).performClick();

        // The submit request is asynchronous, so the test polls until some screen has been
        // started.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The record is read from the server through ContactListParser, not from local state, so
        // the flag must have actually been stored there.
        String info = (String) ContactListParser.queryUserInfo(uid).getReturnValue();
        assertEquals(1, JSON.parseObject(info).getIntValue("is_realname"));
    }
}

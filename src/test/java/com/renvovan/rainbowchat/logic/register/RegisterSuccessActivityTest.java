/*
 * Robolectric test of the page shown after registering, started directly with a
 * UserRegisterDTO_New in its "__UserRegisterDTO__" extra. It checks the page shows the uid and the
 * country code joined to the phone, then clicks "go" and reads the result the page finishes with:
 * RESULT_OK and login extras of uid, password and phone.
 */
package com.renvovan.rainbowchat.logic.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.UserRegisterDTO_New;
import app.util.IntentFactory;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nothing starts the register-success page, so it is started directly; "go" returns the login data (uid, password, phone) as its result. */
@RunWith(RobolectricTestRunner.class)
public class RegisterSuccessActivityTest {

    @Test
    public void go_returns_the_new_account_as_login_data() throws Exception {
        UserRegisterDTO_New dto = new UserRegisterDTO_New();
        dto.setUser_uid("400001");
        dto.setCountryCode("+86");
        dto.setPhone("13100000005");
        dto.setUser_psw("ok-psw5");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterSuccessActivity.class).putExtra("__UserRegisterDTO__", dto);
        RegisterSuccessActivity page = Robolectric.buildActivity(RegisterSuccessActivity.class, intent).setup().get();
        assertEquals("400001", ((TextView) page.findViewById(R.id.register_sucess_uid_text)).getText().toString());
        // The country code is put in front of the phone with no separator: "+86" and "13100000005"
        // give "+8613100000005".
        assertEquals("+8613100000005", ((TextView) page.findViewById(R.id.register_sucess_email_text)).getText().toString());

        page.findViewById(R.id.register_success_go_btn).performClick();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // getLoginExtras returns uid, password and phone in that order; the country code is not
        // part of the result.
        assertEquals(Arrays.asList("400001", "ok-psw5", "13100000005"), IntentFactory.getLoginExtras(shadowOf(page).getResultIntent()));
    }
}

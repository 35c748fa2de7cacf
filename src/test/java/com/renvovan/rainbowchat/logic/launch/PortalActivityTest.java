package com.renvovan.rainbowchat.logic.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.sns_friend.FriendsTest;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;
import com.renvovan.rainbowchat.service.GeniusService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old launch generation (nothing in the manifest's start reaches it): its login form opens the tab host. */
@RunWith(RobolectricTestRunner.class)
public class PortalActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    @Test
    public void the_old_login_opens_the_portal_with_its_four_tabs() throws Exception {
        RainbowHttpApiTest.register("13310000001", "pw-13310000001");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent bind = new Intent(app, GeniusService.class);   // the IM service the portal binds to, as Android creates it
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(GeniusService.class, bind).create().get().onBind(bind));
        Robolectric.buildActivity(AppStart.class).setup();   // the old start: with no saved login it opens the portal
        assertEquals(PortalActivity.class.getName(), LogoutTest.nextStarted());

        LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();   // as the "more" tab's exit opens it
        ((EditText) form.findViewById(R.id.login_form_uidEdit)).setText("13310000001");
        ((EditText) form.findViewById(R.id.login_form_passwordEdit)).setText("pw-13310000001");
        form.findViewById(R.id.login_form_submigBtn).performClick();
        TabHost tabs = FriendsTest.next(PortalActivity.class).getTabHost();
        for (String tab : new String[]{"消息", "通讯录", "群聊", "我的"}) {   // Robolectric's tab host keeps the tabs but starts no screen: each starts as Android's would
            Intent screen = shadowOf(shadowOf(tabs).getSpecByTag(tab)).getContentAsIntent();
            Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup();
        }
    }
}

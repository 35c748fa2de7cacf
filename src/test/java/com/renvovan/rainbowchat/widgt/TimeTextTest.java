package com.renvovan.rainbowchat.widgt;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resource step: an own view inflates its layout and shows one of the app's strings. */
@RunWith(RobolectricTestRunner.class)
public class TimeTextTest {
    @Test
    public void inflatesItsLayoutAndShowsAnAppString() {
        Application app = RuntimeEnvironment.getApplication();
        TimeText timeText = new TimeText(app, null);
        String text = app.getString(R.string.another_device_login);
        timeText.setText(text);
        TextView shown = timeText.findViewById(R.id.mv_chatcontent);
        assertEquals("您的账号已在其他设备登录", shown.getText().toString());
    }
}

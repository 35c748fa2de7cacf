package com.renvovan.rainbowchat.logic.profile.voice;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

/** Stands in for the person holding the record button: adds a voice intro the way the recording dialog hands it over. */
public class PVoiceTestAccess {
    public static void recorded(PVoiceViewActivity a, String voiceFile) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(a.getPackageManager()
                .getPackageInfo(a.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        a.getCustomeTitleBar().getRightGeneralButton().performClick();
        waitFor(() -> a.uploadDialog != null && a.uploadDialog.isShowing());
        a.uploadDialog.onVoiceRecorded(voiceFile);
    }
}

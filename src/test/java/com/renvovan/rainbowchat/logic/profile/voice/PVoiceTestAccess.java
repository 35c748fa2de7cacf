/*
 * Simulates recording a voice intro on PVoiceViewActivity. It grants every permission the package
 * requests, opens the recording dialog from the title bar's right button, presses the record
 * button, lets ChatMediaSendTest.record drive the dialog's recorder, and then releases the button.
 */
package com.renvovan.rainbowchat.logic.profile.voice;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.ChatMediaSendTest;

import org.robolectric.RuntimeEnvironment;

import voice.HttpRequestExecutor;

/** The person holding the record button: opens the recording dialog, holds the button a second and lets go. */
public class PVoiceTestAccess {
    public static void recorded(PVoiceViewActivity a) throws Exception {
        // Every requested permission is granted before recording starts, so no permission check
        // stands in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(a.getPackageManager()
                .getPackageInfo(a.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        a.getCustomeTitleBar().getRightGeneralButton().performClick();
        // uploadDialog is polled until it is set and showing, because the record button is looked
        // up inside it next.
        waitFor(() -> a.uploadDialog != null && a.uploadDialog.isShowing());
        View button = a.uploadDialog.findViewById(R.id.main_more_profile_pvoice_recording_popup_recordBtn);
        // DOWN and UP are sent at the same point (10,10) with zero times, and the recorder is
        // driven between them as the press is held.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ChatMediaSendTest.record(a.uploadDialog.recorder, HttpRequestExecutor.class, "recorder");
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}

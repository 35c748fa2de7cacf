/*
 * Handles taps on the photos entry of UserActivity. onClick builds an AspectJ join point and
 * passes it to onClickThrottled, which ignores taps within the shared click interval and otherwise
 * calls openPhotos. That method opens the photo view for the user's uid, clears the "new" marker
 * for photos, and redraws the markers. The photo count comes back through the activity's
 * onActivityResult.
 */
package com.renvovan.rainbowchat.logic.more;

import android.view.View;

import app.util.IntentFactory;
import app.util.PreferenceStore;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class PhotosClickListener implements View.OnClickListener {

    private static void openPhotos(PhotosClickListener listener, View view, JoinPoint joinPoint) {
        if (listener.activity.user != null) {
            // Request code 1 is the code that onActivityResult treats as the photos result,
            // reading the count from the returned extras.
            listener.activity.startActivityForResult(IntentFactory.newPhotosViewIntent(listener.activity, listener.activity.user.getUser_uid(), true), 1);
        }
        // Runs even with no user, so the marker is cleared although nothing opened. This is the
        // same key that refreshNewFlags reads.
        PreferenceStore.putBooleanPref(listener.activity, "__my_profile_photo_new__", false);
        // Redraws the markers at once so the photos flag hides without waiting for a reload.
        listener.activity.refreshNewFlags();
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(PhotosClickListener.joinPoint, this, this, v);
        // Each tap becomes a join point and goes through the shared throttle.
        PhotosClickListener.onClickThrottled(this, v, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }

    private static final void onClickThrottled(PhotosClickListener listener, View v, JoinPoint joinPoint, ClickFilterHook filterHook, ProceedingJoinPoint proceedingJoinPoint) {
        long currentClickTime = System.currentTimeMillis();
        // A tap inside the interval since the last accepted profile tap is ignored.
        if (currentClickTime - ClickFilterHook.getLastClickTime() < ClickFilterHook.getClickIntervalMs()) {
            return;
        }

        ClickFilterHook.setLastClickTime(currentClickTime);
        try {
            PhotosClickListener.openPhotos(listener, v, proceedingJoinPoint);
        } catch (Throwable throwable) {
        }
    }

    static {
        // Class loading builds joinPoint before the first tap.
        PhotosClickListener.initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory $jp = new Factory("UserActivity.java", PhotosClickListener.class);
        PhotosClickListener.joinPoint = $jp.makeSJP(
                "method-execution",
                $jp.makeMethodSig(
                        "1",
                        "onClick",
                        "com.renvovan.rainbowchat.logic.more.UserActivity$8",
                        "android.view.View",
                        "v",
                        "",
                        "void"),
                400);
    }

    private static JoinPoint.StaticPart joinPoint;

    final UserActivity activity;

    PhotosClickListener(UserActivity activity) {
        this.activity = activity;
    }
}

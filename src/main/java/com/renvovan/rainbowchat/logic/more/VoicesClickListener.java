/*
 * Handles taps on the voice introduction entry of UserActivity. onClick builds an AspectJ join
 * point and passes it to onClickThrottled. That method ignores taps within the click interval
 * shared through ClickFilterHook, and otherwise calls openProfileVoices. That opens the voice view
 * for the user's uid, clears the "new" voice marker and redraws the markers, and the voice count
 * comes back through onActivityResult.
 */
package com.renvovan.rainbowchat.logic.more;

import android.view.View;

import app.util.IntentFactory;
import app.util.PreferenceStore;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class VoicesClickListener implements View.OnClickListener {

    private static void openProfileVoices(VoicesClickListener listener, View view, JoinPoint joinPoint) {
        if (listener.activity.user != null) {
            // Request code 2 is the code that onActivityResult reads as the voices result.
            listener.activity.startActivityForResult(IntentFactory.newVoiceViewIntent(listener.activity, listener.activity.user.getUser_uid(), true), 2);
        }
        // Runs even without a user, so the marker clears although nothing opened. This is the key
        // that refreshNewFlags reads.
        PreferenceStore.putBooleanPref(listener.activity, "__my_profile_voice_new__", false);
        // Redraws at once so the voices flag hides straight away.
        listener.activity.refreshNewFlags();
    }

    @Override
    public void onClick(View v) {
        // Pairs the static part with this listener and the tapped view.
        JoinPoint joinPoint = Factory.makeJP(VoicesClickListener.joinPoint, this, this, v);
        VoicesClickListener.onClickThrottled(this, v, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }

    private static final void onClickThrottled(VoicesClickListener listener, View v, JoinPoint joinPoint, ClickFilterHook filterHook, ProceedingJoinPoint proceedingJoinPoint) {
        long currentClickTime = System.currentTimeMillis();
        // For example, with an interval of 500 ms, a tap at 1400 after an accepted profile tap at
        // 1000 is ignored.
        if (currentClickTime - ClickFilterHook.getLastClickTime() < ClickFilterHook.getClickIntervalMs()) {
            return;
        }

        // Stamped before the view opens, so a throw still starts the interval.
        ClickFilterHook.setLastClickTime(currentClickTime);
        try {
            VoicesClickListener.openProfileVoices(listener, v, proceedingJoinPoint);
        } catch (Throwable throwable) {
        }
    }

    static {
        // Class loading sets joinPoint before any tap.
        VoicesClickListener.initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory $jp = new Factory("UserActivity.java", VoicesClickListener.class);
        VoicesClickListener.joinPoint = $jp.makeSJP(
                "method-execution",
                $jp.makeMethodSig(
                        "1",
                        "onClick",
                        "com.renvovan.rainbowchat.logic.more.UserActivity$9",
                        "android.view.View",
                        "v",
                        "",
                        "void"),
                411);
    }

    private static JoinPoint.StaticPart joinPoint;

    final UserActivity activity;

    VoicesClickListener(UserActivity activity) {
        this.activity = activity;
    }
}

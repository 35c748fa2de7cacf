/*
 * Handles taps on the avatar image of UserActivity by opening the avatar viewer for the logged-in
 * user. onClick builds an AspectJ join point and passes it to onClickThrottled. That method
 * ignores taps within the shared click interval and otherwise calls openAvatarViewer.
 */
package com.renvovan.rainbowchat.logic.more;

import android.util.Log;
import android.view.View;

import app.avatar.AvatarCache;

import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class NicknameClickListener implements View.OnClickListener {

    private static void openAvatarViewer(NicknameClickListener listener, View view, JoinPoint joinPoint) {
        // Nothing opens when no user is logged in.
        RosterElementEntity user = app.AppContext.getInstance().getLocalUserInfo();
        if (user != null) {
            // Passes the uid and the avatar file name, with null as the last argument.
            AvatarCache.openAvatarViewer(listener.activity.self(), user.getUser_uid(), user.getUserAvatarFileName(), null);
        }
    }

    @Override
    public void onClick(View v) {
        // Builds the runtime join point from the static part, with this listener as this and
        // target and the view as the argument.
        JoinPoint joinPoint = Factory.makeJP(NicknameClickListener.joinPoint, this, this, v);
        NicknameClickListener.onClickThrottled(this, v, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }

    /**
     * The last-click time is static on ClickFilterHook and shared by every listener here, so a
     * click anywhere within the interval is ignored. Anything thrown by the handler is logged.
     */
    private static final void onClickThrottled(NicknameClickListener listener, View v, JoinPoint joinPoint, ClickFilterHook filterHook, ProceedingJoinPoint proceedingJoinPoint) {
        long currentClickTime = System.currentTimeMillis();
        // For example, with an interval of 500 ms, a tap at 1300 after one at 1000 gives 300 < 500
        // and returns without opening anything.
        if (currentClickTime - ClickFilterHook.getLastClickTime() < ClickFilterHook.getClickIntervalMs()) {
            return;
        }

        // The stamp is set before the viewer opens, so a failed open still blocks taps for one
        // interval.
        ClickFilterHook.setLastClickTime(currentClickTime);
        try {
            NicknameClickListener.openAvatarViewer(listener, v, proceedingJoinPoint);
        } catch (Throwable throwable) {
            Log.e("NicknameClickListener", "Opening the avatar viewer failed", throwable);
        }
    }

    static {
        // Sets joinPoint when the class loads, before any tap can arrive.
        NicknameClickListener.initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory $jp = new Factory("UserActivity.java", NicknameClickListener.class);
        NicknameClickListener.joinPoint = $jp.makeSJP(
                "method-execution",
                $jp.makeMethodSig(
                        "1",
                        "onClick",
                        "com.renvovan.rainbowchat.logic.more.UserActivity$1",
                        "android.view.View",
                        "v",
                        "",
                        "void"),
                212);
    }

    private static JoinPoint.StaticPart joinPoint;

    final UserActivity activity;

    NicknameClickListener(UserActivity activity) {
        this.activity = activity;
    }
}

/*
 * Handles taps on the QR code entry of UserActivity by starting the activity that IntentFactory
 * builds for adding a user by QR code. onClick builds an AspectJ join point and passes it to
 * onClickThrottled. That method ignores taps within the click interval shared through
 * ClickFilterHook, and otherwise calls openQrCode.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.view.View;

import app.util.IntentFactory;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class QrCodeClickListener implements View.OnClickListener {

    private static void openQrCode(QrCodeClickListener listener, View view, JoinPoint joinPoint) {
        Intent intent = IntentFactory.newAddUserQrIntent(listener.activity.self());
        // A null intent from the factory means nothing is started and the tap has no visible
        // effect.
        if (null != intent) {
            listener.activity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Pairs the static part with this listener and the tapped view.
        JoinPoint joinPoint = Factory.makeJP(QrCodeClickListener.joinPoint, this, this, v);
        QrCodeClickListener.onClickThrottled(this, v, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }

    private static final void onClickThrottled(QrCodeClickListener listener, View v, JoinPoint joinPoint, ClickFilterHook filterHook, ProceedingJoinPoint proceedingJoinPoint) {
        long currentClickTime = System.currentTimeMillis();
        // For example, with an interval of 500 ms, a tap 100 ms after any accepted profile tap is
        // ignored.
        if (currentClickTime - ClickFilterHook.getLastClickTime() < ClickFilterHook.getClickIntervalMs()) {
            return;
        }

        // Stamped before the intent is built, so a throw still starts the interval.
        ClickFilterHook.setLastClickTime(currentClickTime);
        try {
            QrCodeClickListener.openQrCode(listener, v, proceedingJoinPoint);
        } catch (Throwable throwable) {
        }
    }

    static {
        // Class loading fills joinPoint before any onClick.
        QrCodeClickListener.initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory $jp = new Factory("UserActivity.java", QrCodeClickListener.class);
        QrCodeClickListener.joinPoint = $jp.makeSJP(
                "method-execution",
                $jp.makeMethodSig(
                        "1",
                        "onClick",
                        "com.renvovan.rainbowchat.logic.more.UserActivity$2",
                        "android.view.View",
                        "v",
                        "",
                        "void"),
                222);
    }

    private static JoinPoint.StaticPart joinPoint;

    final UserActivity activity;

    QrCodeClickListener(UserActivity activity) {
        this.activity = activity;
    }
}

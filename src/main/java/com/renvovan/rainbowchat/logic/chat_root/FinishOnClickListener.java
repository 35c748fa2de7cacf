/*
 * Closes the red-packet screen when its empty area is clicked, but ignores clicks that come sooner
 * than ClickFilterHook's interval after the last accepted one. The static join-point part is built
 * once, when the class loads. Each onClick wraps the view in a join point and passes it to the
 * filter. The filter records the accepted click time in ClickFilterHook's shared static state and
 * then finishes the activity.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.runtime.reflect.Factory;

class FinishOnClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoints();
    }

    final ReRedPakActivity activity;

    FinishOnClickListener(ReRedPakActivity activity) {
        this.activity = activity;
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ReRedPakActivity.java", FinishOnClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_root.ReRedPakActivity$1", "android.view.View", "v", "", "void"), 49);
    }

    private static final void performFinish(FinishOnClickListener listener, View view, JoinPoint joinPoint) {
        listener.activity.finish();
    }

    // 防重复点击：距上次点击不足间隔时忽略本次点击
    private static final void filterAndPerformClick(FinishOnClickListener listener, View view, JoinPoint joinPoint, ClickFilterHook clickFilter, ProceedingJoinPoint proceedingJoinPoint) {
        // Example: with a 500 ms interval and a last accepted click at 10000 ms, a click at 10300
        // ms is dropped and one at 10600 ms is accepted. The time is stored before finishing, and
        // any Throwable from finish is swallowed.
        long now = System.currentTimeMillis();
        if (now - ClickFilterHook.getLastClickTime() < ClickFilterHook.getClickIntervalMs()) {
        } else {
            ClickFilterHook.setLastClickTime(now);

            try {
                performFinish(listener, view, proceedingJoinPoint);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
        filterAndPerformClick(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }
}

/*
 * Handles clicks on the title bar's close button by finishing the hosting activity, but only after
 * the debounce interval has passed. onClick builds an AspectJ join point from a static part that
 * the class initializer prepares once, then calls aroundClose. aroundClose checks and updates the
 * click time stored statically in ClickFilterHook, which BackClickListener uses too, so close and
 * back clicks hold each other off.
 */
package com.selsatec.android.widget;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class CloseClickListener implements View.OnClickListener {
    final CustomeTitleBar titleBar;

    CloseClickListener(CustomeTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        // Uses clickPointcut, which the static block below has already set when any instance
        // exists.
        JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, v);
        aroundClose(this, v, joinPoint, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    private static JoinPoint.StaticPart clickPointcut = null;

    private static void initAspect() {
        Factory factory = new Factory("CustomeTitleBar.java", CloseClickListener.class);
        // Describes a public onClick(View v) returning void, as a method-execution join point.
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.selsatec.android.widget.CustomeTitleBar$2", "android.view.View", "v", "", "void"), 202);
    }

    static {
        initAspect();
    }

    private static final void invokeClose(CloseClickListener clickListener, View v,
                                         JoinPoint aj) {
        clickListener.titleBar.finishActivity();
    }

    // 点击防抖：距上次点击未超过间隔时忽略本次点击
    private static final void aroundClose(CloseClickListener clickListener, View v, JoinPoint ajb,
                                         ClickFilterHook hook, ProceedingJoinPoint pjp) {
        long now = System.currentTimeMillis();
        // If the interval were 500 ms and the last accepted click was at 2000, a click at 2300 is
        // ignored and a click at 2500 finishes the activity.
        if (now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
            // Recorded before finishing, so a failed finish still blocks clicks for one interval.
            // Throwables below are swallowed.
            ClickFilterHook.setLastClickTime(now);
            try {
                invokeClose(clickListener, v, pjp);
            } catch (Throwable ignore) {
            }
        }
    }
}

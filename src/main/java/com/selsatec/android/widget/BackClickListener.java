/*
 * Handles clicks on the title bar's back button by finishing the hosting activity, but only when
 * enough time has passed since the last accepted click. onClick builds an AspectJ join point from
 * a static part that the class initializer prepares once, then passes control to aroundBack.
 * aroundBack reads and updates the click time held in ClickFilterHook's static state, which
 * CloseClickListener shares, so a close click can also hold off a back click.
 */
package com.selsatec.android.widget;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class BackClickListener implements View.OnClickListener {

    final CustomeTitleBar titleBar;

    BackClickListener(CustomeTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        // The join point wraps this listener and the clicked view. It depends on clickPointcut,
        // which the static block below has already set by the time any instance exists.
        JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, v);
        aroundBack(this, v, joinPoint, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    private static JoinPoint.StaticPart clickPointcut = null;


    private static void initAspect() {
        Factory factory = new Factory("CustomeTitleBar.java", BackClickListener.class);
        // Describes a public onClick method that takes one View named v and returns void, as a
        // method-execution join point.
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.selsatec.android.widget.CustomeTitleBar$1", "android.view.View", "v", "", "void"), 196);
    }

    static {
        initAspect();
    }


    private static final void invokeBack(BackClickListener clickListener, View v,
                                         JoinPoint aj) {
        clickListener.titleBar.finishActivity();
    }

    // 点击防抖：距上次点击未超过间隔时忽略本次点击
    private static final void aroundBack(BackClickListener clickListener, View v, JoinPoint ajb,
                                     ClickFilterHook hook, ProceedingJoinPoint pjp) {
        long now = System.currentTimeMillis();
        // If the interval were 500 ms and the last accepted click was at 1000, a click at 1400 is
        // dropped and a click at 1500 goes through.
        if (now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
            // The time is stored before the back action runs, so a click still counts as accepted
            // even if finishing the activity throws.
            ClickFilterHook.setLastClickTime(now);
            try {
                // Any Throwable from finishing the activity is swallowed here, so it never reaches
                // the click dispatch.
                invokeBack(clickListener, v, pjp);
            } catch (Throwable ignore) {
            }
        }
    }

}

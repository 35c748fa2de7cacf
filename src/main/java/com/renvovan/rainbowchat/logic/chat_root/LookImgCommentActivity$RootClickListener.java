package com.renvovan.rainbowchat.logic.chat_root;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

import com.renvovan.rainbowchat.ClickFilterHook;

/**
 * Click handler for fl_root. A tap on the root area closes the activity, subject to the shared
 * click interval.
 */
class LookImgCommentActivity$RootClickListener implements View.OnClickListener {
    final LookImgCommentActivity activity;

    private static JoinPoint.StaticPart clickJoinPoint;

    /**
     * Builds the static join-point description once, when the class loads, before any onClick can
     * run.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory(
                "LookImgCommentActivity.java",
                LookImgCommentActivity$RootClickListener.class);
        clickJoinPoint = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "1",
                        "onClick",
                        "com.renvovan.rainbowchat.logic.chat_root.LookImgCommentActivity$RootClickListener",
                        "android.view.View",
                        "v",
                        "",
                        "void"),
                166);
    }

    static {
        initJoinPoints();
    }


    LookImgCommentActivity$RootClickListener(LookImgCommentActivity activity) {
        this.activity = activity;
    }

    private static final void performOnClick(
            LookImgCommentActivity$RootClickListener o,
            View v,
            JoinPoint joinPoint) {
        // Closes the comment screen, the same as the close icon.
        o.activity.finish();
    }

    // Ignores clicks that come within the configured interval of the previous one.
    private static final void performOnClickWithFilter(
            LookImgCommentActivity$RootClickListener o,
            View v,
            JoinPoint joinPoint,
            ClickFilterHook clickFilterHook,
            ProceedingJoinPoint proceedingJoinPoint) {

        // The last-click time is read and written through static ClickFilterHook calls, so a click
        // on any listener using it within the interval also suppresses this one.
        final long currentTimeMillis = System.currentTimeMillis();
        if ((currentTimeMillis - ClickFilterHook.getLastClickTime()) >= ClickFilterHook.getClickIntervalMs()) {
            ClickFilterHook.setLastClickTime(currentTimeMillis);
            // Any Throwable from the click action is swallowed here.
            try {
                performOnClick(o, v, proceedingJoinPoint);
            } catch (Throwable t) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        ProceedingJoinPoint linkClosureAndJoinPoint = (ProceedingJoinPoint) joinPoint;
        performOnClickWithFilter(this, v, joinPoint, ClickFilterHook.getInstance(), linkClosureAndJoinPoint);
    }
}

package com.renvovan.rainbowchat.logic.chat_root;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

import com.renvovan.rainbowchat.ClickFilterHook;

/**
 * Click handler for btnRelease. It sends the typed comment or reply, subject to the shared click
 * interval.
 */
class LookImgCommentActivity$ReleaseClickListener implements View.OnClickListener {
    final LookImgCommentActivity activity;

    private static JoinPoint.StaticPart clickJoinPoint;

    /**
     * Builds the static join-point description once, when the class loads, before any onClick can
     * run.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory(
                "LookImgCommentActivity.java",
                LookImgCommentActivity$ReleaseClickListener.class);
        clickJoinPoint = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "1",
                        "onClick",
                        "com.renvovan.rainbowchat.logic.chat_root.LookImgCommentActivity$ReleaseClickListener",
                        "android.view.View",
                        "v",
                        "",
                        "void"),
                159);
    }

    static {
        initJoinPoints();
    }


    LookImgCommentActivity$ReleaseClickListener(LookImgCommentActivity activity) {
        this.activity = activity;
    }

    private static final void performOnClick(
            LookImgCommentActivity$ReleaseClickListener o,
            View v,
            JoinPoint joinPoint) {
        // releaseComment itself decides between a top-level comment and a reply.
        o.activity.releaseComment();
    }

    // Ignores clicks that come within the configured interval of the previous one.
    private static final void performOnClickWithFilter(
            LookImgCommentActivity$ReleaseClickListener o,
            View v,
            JoinPoint joinPoint,
            ClickFilterHook clickFilterHook,
            ProceedingJoinPoint proceedingJoinPoint) {

        // The last-click time is read and written through static ClickFilterHook calls, so a quick
        // second tap cannot send the same text twice within the interval.
        final long currentTimeMillis = System.currentTimeMillis();
        if ((currentTimeMillis - ClickFilterHook.getLastClickTime()) >= ClickFilterHook.getClickIntervalMs()) {
            ClickFilterHook.setLastClickTime(currentTimeMillis);
            // Any Throwable from sending is swallowed here.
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

package com.renvovan.rainbowchat.logic.chat_root;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener for the close button; it only finishes the activity.
 */
class SendMultiImgActivity$CloseClickListener implements View.OnClickListener {

    final SendMultiImgActivity activity;

    SendMultiImgActivity$CloseClickListener(SendMultiImgActivity activity) {
        this.activity = activity;
    }

    /**
     * Describes this onClick for the click filter. It is built once, when the class initialises.
     */
    private static JoinPoint.StaticPart tjp0 = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SendMultiImgActivity.java", SendMultiImgActivity$CloseClickListener.class);
        tjp0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_root.SendMultiImgActivity$CloseClickListener", "android.view.View", "view", "", "void"),
                188);
    }

    /**
     * The actual close action, reached only when the filter lets a click through.
     */
    private static final void finishOnClick(SendMultiImgActivity$CloseClickListener __self, View view, JoinPoint joinPoint) {
        __self.activity.finish();
    }

    // 距上次点击不足规定间隔时忽略本次点击
    private static final void onClickWithFilter(SendMultiImgActivity$CloseClickListener __self, View view, JoinPoint joinPoint, com.renvovan.rainbowchat.ClickFilterHook clickFilterHook, ProceedingJoinPoint pjp) {
        long currentTimeMillis = System.currentTimeMillis();
        // A click passes when the time since the last recorded click is at least the interval. The
        // last click time is kept by ClickFilterHook through static methods, so clicks on other
        // filtered views count against it too. Exceptions from the action are swallowed.
        if (currentTimeMillis - com.renvovan.rainbowchat.ClickFilterHook.getLastClickTime() >= com.renvovan.rainbowchat.ClickFilterHook.getClickIntervalMs()) {
            com.renvovan.rainbowchat.ClickFilterHook.setLastClickTime(currentTimeMillis);
            try {
                finishOnClick(__self, view, pjp);
            } catch (Throwable throwable) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every click goes through the filter before the action runs.
        JoinPoint joinPoint = Factory.makeJP(tjp0, this, this, view);
        onClickWithFilter(this, view, joinPoint,
                com.renvovan.rainbowchat.ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }
}

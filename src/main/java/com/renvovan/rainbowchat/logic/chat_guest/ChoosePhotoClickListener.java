/*
 * Handles taps on the album button of the temporary chat screen. onClick builds a join point from
 * the static part prepared once in the class initializer and hands it to onClickFiltered, which
 * runs onClickBody only if the shared click interval from ClickFilterHook has passed. onClickBody
 * opens the photo chooser through the activity's sendImageWrapper and then hides the
 * more-functions panel.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

/**
 * “相册”按钮的点击事件监听器（点击经过防重复点击过滤）。
 */
class ChoosePhotoClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart staticPart = null;
    final TempChattingActivity activity;

    static {
        initStaticPart();
    }

    ChoosePhotoClickListener(TempChattingActivity activity) {
        this.activity = activity;
    }

    private static void initStaticPart() {
        Factory factory = new Factory("TempChattingActivity.java", ChoosePhotoClickListener.class);
        staticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_guest.TempChattingActivity$4",
                        "android.view.View", "v", "", "void"), 420);
    }

    private static final void onClickBody(ChoosePhotoClickListener listener, View v, JoinPoint joinPoint) {
        // sendImageWrapper is assigned in initViews before initFaceBoard creates this listener, so
        // it is set by the time a click arrives.
        listener.activity.sendImageWrapper.doChoosePhoto();
        if(listener.activity.moreUIWrapper != null)
            listener.activity.moreUIWrapper.hide();
    }

    // 距上次点击未超过间隔时间的点击会被忽略
    private static final void onClickFiltered(ChoosePhotoClickListener listener, View v, JoinPoint joinPoint,
            ClickFilterHook aspect, ProceedingJoinPoint proceedingJoinPoint) {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: with the last accepted click at time t and an interval of d, a click at t+d
        // runs the body and one at t+d-1 is dropped.
        if (currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickInterval()) {
            ClickFilterHook.setLastClickTime(currentTimeMillis);
            // The last-click time is stored before the body runs, and any Throwable from the body
            // is discarded, so a failed click still starts a new interval.
            try {
                onClickBody(listener, v, proceedingJoinPoint);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
        onClickFiltered(this, v, joinPoint, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }
}

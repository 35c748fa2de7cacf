/*
 * Gives the back button of the group-send chat screen a click handler that closes the screen, but
 * only when enough time has passed since the last accepted click. A click builds an AspectJ join
 * point from a static part prepared once per class. It then runs the interval check, which calls
 * the close action only when the click is accepted.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class BackClickListener implements View.OnClickListener {
    /**
     * Static description of the onClick(View) execution, built once in the static initializer and
     * reused by every click.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final Group2ChattingActivity activity;

    static {
        $ajc$preClinit();
    }

    BackClickListener(Group2ChattingActivity activity ) {
        this.activity = activity;
    }

    private static void $ajc$preClinit() {
        Factory factory = new Factory("Group2ChattingActivity.java", BackClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_friend.Group2ChattingActivity$2", "android.view.View", "v", "", "void"), 283);
    }

    /**
     * The guarded action: closes the owning activity by calling its finish().
     */
    private static final void aop$advice(BackClickListener backClickListener, View v, JoinPoint joinPoint) {
        backClickListener.activity.finish();
    }

    // 两次点击间隔过短时忽略本次点击
    private static final void clickFilterAdvice(BackClickListener backClickListener, View v, JoinPoint joinPoint,
            ClickFilterHook aspect, ProceedingJoinPoint proceedingJoinPoint) {
        // The last accepted time is read and written only through ClickFilterHook's static
        // methods, so one value is shared with every other listener that uses them. For example,
        // with an interval of 500 ms and a last click at 1000, a click at 1300 is dropped and 1000
        // stays stored, while a click at 1600 passes and stores 1600.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
            ClickFilterHook.setLastClickTime(currentTimeMillis);
            try {
                aop$advice(backClickListener, v, proceedingJoinPoint);
            } catch (Throwable th) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
        clickFilterAdvice(this, v, joinPoint, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }
}

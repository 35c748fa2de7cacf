/*
 * Gives the send button of the group-send chat screen a click handler that starts the sequential
 * send, but only when enough time has passed since the last accepted click. A click builds an
 * AspectJ join point from a static part prepared once per class. It then runs the interval check,
 * which calls startSending on the owning activity only when the click is accepted.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class SendClickListener implements View.OnClickListener {
    /**
     * Static description of the onClick(View) execution, built once in the static initializer and
     * reused by every click.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final Group2ChattingActivity activity;

    static {
        $ajc$preClinit();
    }

    SendClickListener(Group2ChattingActivity activity ) {
        this.activity = activity;
    }

    private static void $ajc$preClinit() {
        Factory factory = new Factory("Group2ChattingActivity.java", SendClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_friend.Group2ChattingActivity$1", "android.view.View", "v", "", "void"), 275);
    }

    /**
     * The guarded action: starts sending to the first group member with a progress dialog.
     */
    private static final void aop$advice(SendClickListener sendClickListener, View v, JoinPoint joinPoint) {
        sendClickListener.activity.startSending();
    }

    // 两次点击间隔过短时忽略本次点击
    private static final void clickFilterAdvice(SendClickListener sendClickListener, View v, JoinPoint joinPoint,
            ClickFilterHook aspect, ProceedingJoinPoint proceedingJoinPoint) {
        // The last accepted time lives behind ClickFilterHook's static accessors and is shared
        // with the back button listener. A tap on back just before send can therefore block the
        // send tap. With a 500 ms interval, a back tap at 1000 and a send tap at 1200 means the
        // send is dropped.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
            ClickFilterHook.setLastClickTime(currentTimeMillis);
            try {
                aop$advice(sendClickListener, v, proceedingJoinPoint);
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

/*
 * Click handler for the close icon that finishes ATSelectActivity. It runs behind a time filter
 * that drops any tap arriving sooner than ClickFilterHook's interval after the last accepted
 * click.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class ATSelectCloseClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart;
    final  ATSelectActivity activity;

    static {
        initStaticParts();
    }

    ATSelectCloseClickListener(ATSelectActivity activity) {
        this.activity = activity;
    }

    private static void initStaticParts() {
        Factory factory;
        // Built once in the static initializer. This static part describes the onClick execution,
        // and each click builds its join point from it.
        onClickStaticPart = (factory = new Factory("ATSelectActivity.java", ATSelectCloseClickListener.class)).makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_root.ATSelectActivity$1", "android.view.View", "v", "", "void"), 112);
    }

    private static final void doClick(ATSelectCloseClickListener listener, View view, JoinPoint joinPoint) {
        listener.activity.finish();
    }

    private static final void doClickWithFilter(ATSelectCloseClickListener listener, View view, JoinPoint joinPoint, ClickFilterHook clickFilterHook, ProceedingJoinPoint joinPointWithFilter) {
        long curClickTime = System.currentTimeMillis();
        // For example, with a 500 ms interval and a last accepted click at 1000, a tap at 1300 is
        // dropped (300 < 500). A tap at 1600 passes and becomes the new last click time.
        if (curClickTime - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
            // The last click time is static state in ClickFilterHook and is also used by the
            // confirm handler. So a close tap can suppress a confirm tap that follows quickly, and
            // the reverse.
            ClickFilterHook.setLastClickTime(curClickTime);
            try {
                doClick(listener, view, joinPointWithFilter);
                return;
            } catch (Throwable th) {
                return;
            }
        }
        return;
    }

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
        doClickWithFilter(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }
}

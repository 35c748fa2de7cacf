package com.renvovan.rainbowchat.logic.register;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class ForgetPassWordActivity$BackClickListener implements android.view.View.OnClickListener {

    static {
        initPointcut();
    }

    final ForgetPassWordActivity activity;

    ForgetPassWordActivity$BackClickListener(ForgetPassWordActivity activity) {
        this.activity = activity;
    }

    private static void initPointcut() {
        Factory factory = new Factory(
                "ForgetPassWordActivity.java",
                ForgetPassWordActivity$BackClickListener.class);

        pointcut = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.renvovan.rainbowchat.logic.register.ForgetPassWordActivity$2",
                        "android.view.View", "v", "", "void"), 158);
    }

    private static void handleBackClick(ForgetPassWordActivity$BackClickListener listener,
                                        View v, JoinPoint jp) {
        if (listener.activity.step == 0) listener.activity.finish();
        else {
            listener.activity.step = 0;
            listener.activity.refreshStep();
        }
    }

    private static final void debounceClick(ForgetPassWordActivity$BackClickListener listener,
                                            View v, JoinPoint jp,
                                            ClickFilterHook clickFilterHook,
                                            ProceedingJoinPoint pjp) {
        long nowTimeMillis = System.currentTimeMillis();
        long lastTime = ClickFilterHook.getLastClickTime();
        long intervalMs = ClickFilterHook.getClickIntervalMs();
        if (nowTimeMillis - lastTime < intervalMs) {
            // 已处于防重复点击的时段内，被过滤掉本次点击
            return;
        }

        // 标识当前点击后的时间戳
        ClickFilterHook.setLastClickTime(nowTimeMillis);

        try {
            handleBackClick(listener, v, pjp);
        } catch (Throwable ignored) {

        }
    }

    private static JoinPoint.StaticPart pointcut;

    @Override
    public void onClick(View v) {
        JoinPoint jp = Factory.makeJP(pointcut, this, this, v);
        // 开始拦截处理
        debounceClick(this, v, jp,
                ClickFilterHook.getInstance(), (ProceedingJoinPoint) jp);
    }
}

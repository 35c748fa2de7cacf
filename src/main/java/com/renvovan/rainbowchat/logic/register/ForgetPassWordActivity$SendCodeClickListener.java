package com.renvovan.rainbowchat.logic.register;

import app.AppContext;

import android.text.TextUtils;
import android.view.View;

import com.luck.picture.lib.utils.ToastUtils;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class ForgetPassWordActivity$SendCodeClickListener implements android.view.View.OnClickListener {

    static {
        initPointcut();
    }

    final ForgetPassWordActivity activity;

    ForgetPassWordActivity$SendCodeClickListener(ForgetPassWordActivity activity) {
        this.activity = activity;
    }

    private static void initPointcut() {
        Factory factory = new Factory(
                "ForgetPassWordActivity.java",
                ForgetPassWordActivity$SendCodeClickListener.class);

        pointcut = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.renvovan.rainbowchat.logic.register.ForgetPassWordActivity$4",
                        "android.view.View", "v", "", "void"), 205);
    }

    private static void handleSendCodeClick(ForgetPassWordActivity$SendCodeClickListener listener,
                                            View v, JoinPoint jp) {
        boolean isTextMessage = true;
        String email = listener.activity.emailEdit.getText().toString();
        if (TextUtils.isEmpty(email)) {
            isTextMessage = false;
            ToastUtils.showToast(listener.activity, AppContext.getInstance()
                    .getString(R.string.sns_friend_remark_edit_mobinum_hint));
            listener.activity.sendCodeButton.setEnabled(true);
        }
        if (isTextMessage) {
            if (ForgetPassWordActivity.countdown == 0)
                listener.activity.sendCmsCode();
        }
    }

    private static final void debounceClick(ForgetPassWordActivity$SendCodeClickListener listener, View v, JoinPoint jp,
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
            handleSendCodeClick(listener, v, pjp);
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

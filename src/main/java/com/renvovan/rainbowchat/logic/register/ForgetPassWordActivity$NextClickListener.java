package com.renvovan.rainbowchat.logic.register;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class ForgetPassWordActivity$NextClickListener implements android.view.View.OnClickListener {

    static {
        initPointcut();
    }

    final ForgetPassWordActivity activity;

    ForgetPassWordActivity$NextClickListener(ForgetPassWordActivity activity) {
        this.activity = activity;
    }

    private static void initPointcut() {
        Factory factory = new Factory(
                "ForgetPassWordActivity.java",
                ForgetPassWordActivity$NextClickListener.class);

        pointcut = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.renvovan.rainbowchat.logic.register.ForgetPassWordActivity$3",
                        "android.view.View", "v", "", "void"), 170);
    }

    private static void handleNextClick(ForgetPassWordActivity$NextClickListener listener,
                                        View v, JoinPoint jp) {
        if (listener.activity.step == 0) {
            if (String.valueOf(listener.activity.emailEdit.getText()).trim().length() <= 0) {
                listener.activity.emailEdit.setError(listener.activity.$$(R.string.forget_password_mail_address));
                return;
            }

            if (String.valueOf(listener.activity.codeEdit.getText()).trim().length() <= 0) {
                listener.activity.codeEdit.setError(listener.activity.$$(R.string.forget_password_mail_address));
                return;
            }
            listener.activity.new VerifyCodeTask().execute();
        } else {
            if (String.valueOf(listener.activity.passwordEdit.getText()).trim().length() <= 0) {
                listener.activity.passwordEdit.setError(listener.activity.$$(R.string.register_form_valid_psw));
                return;
            }

            if (!String.valueOf(listener.activity.passwordEdit.getText())
                    .equals(String.valueOf(listener.activity.confirmPasswordEdit.getText()))) {
                listener.activity.confirmPasswordEdit.setError(listener.activity.$$(R.string.register_form_valid_psw_not_same));
                return;
            }

            listener.activity.new ResetPasswordTask().execute();
        }
    }

    private static final void debounceClick(ForgetPassWordActivity$NextClickListener listener,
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
            handleNextClick(listener, v, pjp);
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

package com.renvovan.rainbowchat.logic.chat_root;

import android.view.View;

import com.selsatec.android.widget.AProgressDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import executor.BackgroundExecutor;

import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener for the send button, wrapped in the same interval filter as close.
 */
class SendMultiImgActivity$SendClickListener implements View.OnClickListener {

    final SendMultiImgActivity activity;

    SendMultiImgActivity$SendClickListener(SendMultiImgActivity activity) {
        this.activity = activity;
    }

    private static JoinPoint.StaticPart tjp0 = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SendMultiImgActivity.java", SendMultiImgActivity$SendClickListener.class);
        tjp0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_root.SendMultiImgActivity$SendClickListener", "android.view.View", "view", "", "void"),
                194);
    }

    /**
     * Does nothing when no image is selected. Otherwise send is disabled to block repeat sends,
     * one progress dialog is reused across attempts, and the upload runs on a background executor.
     */
    private static final void sendClick(SendMultiImgActivity$SendClickListener __self, View view, JoinPoint joinPoint) {
        __self.activity.etMsgEdit.getText().toString();
        if (__self.activity.selectImgs != null && __self.activity.selectImgs.size() != 0) {
            // Send stays disabled until an upload failure re-enables it or the activity finishes.
            __self.activity.btnSend.setEnabled(false);
            if (__self.activity.pd == null) {
                __self.activity.pd = new AProgressDialog(__self.activity, "发送中...");
            }
            if (!__self.activity.pd.isShowing()) __self.activity.pd.show();
            BackgroundExecutor.execute(new SendMultiImgActivity$SendClickListener$UploadRunnable(__self));
        }
    }

    // 距上次点击不足规定间隔时忽略本次点击
    private static final void onClickWithFilter(SendMultiImgActivity$SendClickListener __self, View view, JoinPoint joinPoint, com.renvovan.rainbowchat.ClickFilterHook clickFilterHook, ProceedingJoinPoint pjp) {
        long currentTimeMillis = System.currentTimeMillis();
        // A click passes only when at least the shared interval has gone by since the last
        // accepted click. Exceptions from sendClick are swallowed.
        if (currentTimeMillis - com.renvovan.rainbowchat.ClickFilterHook.getLastClickTime() >= com.renvovan.rainbowchat.ClickFilterHook.getClickIntervalMs()) {
            com.renvovan.rainbowchat.ClickFilterHook.setLastClickTime(currentTimeMillis);
            try {
                sendClick(__self, view, pjp);
            } catch (Throwable throwable) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(tjp0, this, this, view);
        onClickWithFilter(this, view, joinPoint,
                com.renvovan.rainbowchat.ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }
}

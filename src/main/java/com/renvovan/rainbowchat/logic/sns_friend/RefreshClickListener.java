/*
 * Handles a tap on the result screen's refresh button. Once the click-interval check passes, it
 * shows a confirmation dialog whose OK button reloads the list through RefreshDialogListener and
 * whose cancel button has no listener. onClick builds a join point from the static part made at
 * class load and passes it to showRefreshConfirm_aroundBody, which holds the time check and logs
 * any failure.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.util.Log;
import android.view.View;

import org.aspectj.runtime.reflect.Factory;

import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 刷新按钮的点击事件监听器（经点击限流切面处理），点击后弹出二次确认框。
 */
class RefreshClickListener implements View.OnClickListener {
    /**
     * Supplies the dialog's context and strings, and RefreshDialogListener calls loadData on it.
     */
    final FindFriendResultActivity2 activity;

    RefreshClickListener(FindFriendResultActivity2 _activity){
        this.activity = _activity;
    }

    @Override
    public void onClick(View view) {
        // 经点击限流处理后再执行
        JoinPoint jp = Factory.makeJP(joinPoint, this, this, view);
        showRefreshConfirm_aroundBody(this, view, jp, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) jp);
    }


    /**
     * Set by the static initializer; it must exist before onClick calls Factory.makeJP.
     */
    private static JoinPoint.StaticPart joinPoint = null;

    /** 类加载时创建切点的静态信息 */
    static {
        createJoinPoint();
    }

    private static void createJoinPoint() {
        Factory factory;
        joinPoint = (factory = new Factory("FindFriendResultActivity2.java", RefreshClickListener.class))
                .makeSJP("method-execution"
                        , factory.makeMethodSig("1", "onClick",
                                "com.renvovan.rainbowchat.logic.sns_friend.FindFriendResultActivity2$2",
                                "android.view.View", "v", "", "void")
                        , 166);
    }

    /**
     * Nothing is reloaded here; only the OK button's RefreshDialogListener starts a load.
     */
    private final static void showRefreshConfirm(final RefreshClickListener _this, View view, JoinPoint joinPoint){
        // 弹出二次刷新确认框
        new AlertDialogBuilder(_this.activity)
                .setTitle(_this.activity.$$(R.string.general_prompt)
                	).setMessage(_this.activity.$$(R.string.find_result_refresh)
                	).setPositiveButton(_this.activity.$$(R.string.general_ok), new RefreshDialogListener(_this))
                .setNegativeButton(_this.activity.$$(R.string.general_cancel), null)
                .show();
    }

    /**
     * Shares the ClickFilterHook last-click time with the other listeners. The time is saved
     * before the dialog is built, and any Throwable is logged and dropped, so a failed attempt
     * still blocks taps for one interval.
     */
    private static final void showRefreshConfirm_aroundBody(final RefreshClickListener _this, View view, JoinPoint joinPoint, ClickFilterHook aspect, ProceedingJoinPoint proceedingJoinPoint) {
        long currentTimeMillis = System.currentTimeMillis();
        // 距上次点击的时间未达到限定间隔时忽略本次点击
        if (currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickInterval()) {
            ClickFilterHook.setLastClickTime(currentTimeMillis);
            try {
                showRefreshConfirm(_this, view, proceedingJoinPoint);
            } catch (Throwable e) {
                Log.e("RefreshClickListener", "showRefreshConfirm failed", e);
            }
        }
    }
}

/*
 * Opens a chat with one fixed customer-service account when the add-friend screen's button is
 * tapped, unless the tap comes too soon after the last accepted click. onClick builds an AspectJ
 * join point from the static part made at class load and passes it to
 * openCustomerService_aroundBody, which runs the time check through ClickFilterHook and only then
 * calls openCustomerService.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.util.Log;
import android.view.View;

import org.aspectj.runtime.reflect.Factory;

import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.logic.alarm.AlarmsFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

/**
 * “客服”按钮的点击事件监听器（经点击限流切面处理）。
 */
class CustomerServiceClickListener implements View.OnClickListener {
    final FindFriendFormActivity activity;

    CustomerServiceClickListener(FindFriendFormActivity _activity){
        this.activity = _activity;
    }

    @Override
    public void onClick(View view) {
        // 经点击限流处理后再执行
        JoinPoint jp = Factory.makeJP(joinPoint, this, this, view);
        openCustomerService_aroundBody(this, view, jp, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) jp);
    }


    /**
     * Set by the static initializer below; onClick passes it to Factory.makeJP on every tap.
     */
    private static JoinPoint.StaticPart joinPoint = null;

    /** 类加载时创建切点的静态信息 */
    static {
        createJoinPoint();
    }

    private static void createJoinPoint() {
        Factory factory;
        joinPoint = (factory = new Factory("FindFriendFormActivity.java", CustomerServiceClickListener.class))
                .makeSJP("method-execution"
                        , factory.makeMethodSig("1", "onClick",
                                "com.renvovan.rainbowchat.logic.sns_friend.FindFriendFormActivity$1",
                                "android.view.View", "v", "", "void")
                        , 158);
    }

    /** 打开与官方客服的聊天 */
    private final static void openCustomerService(final CustomerServiceClickListener _this, View view, JoinPoint joinPoint){
        AlarmsFragment.openChat(_this.activity, "401462", "示例官方客服", "");
    }

    private static final void openCustomerService_aroundBody(final CustomerServiceClickListener _this, View view, JoinPoint joinPoint, ClickFilterHook aspect, ProceedingJoinPoint proceedingJoinPoint) {
        // The other click listeners in this package read and write the same static last-click
        // time. With a 500 ms interval and a last accepted click at 1000, a tap at 1300 gives 300
        // and is dropped, while one at 1600 gives 600 and goes through.
        long currentTimeMillis = System.currentTimeMillis();
        // 距上次点击的时间未达到限定间隔时忽略本次点击
        if (currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickInterval()) {
            // Stored before the chat opens, so an attempt that throws still starts a new interval;
            // the Throwable is logged and not rethrown.
            ClickFilterHook.setLastClickTime(currentTimeMillis);
            try {
                openCustomerService(_this, view, proceedingJoinPoint);
            } catch (Throwable e) {
                Log.e("CustomerServiceClick", "Failed to open customer service chat", e);
            }
        }
    }
}

/*
 * Handles taps on the add-group entry of the groups list. onClick packs the click into an AspectJ
 * join point and passes it to handleClickEvent. handleClickEvent drops the tap if it comes too
 * soon after the last accepted click; otherwise doClick opens the member picker through
 * GroupsFragment.startGroupSelection. The last-click time is read and written through static
 * ClickFilterHook methods, so it is state held outside this listener.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.util.Log;
import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

/**
 * 添加群聊按钮的点击处理（带防重复点击过滤）.
 */
class AddGroupClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart = null;

    final GroupsFragment fragment;

    static {
        initStaticPart();
    }

    AddGroupClickListener(GroupsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs once, from the static block when the class loads, and builds the static part describing
     * execution of an onClick(View) method; every onClick reuses it to make its join point.
     */
    private static void initStaticPart() {
        Factory factory;
        onClickStaticPart = (factory = new Factory("GroupsFragment.java", AddGroupClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.sns_group.GroupsFragment$1", "android.view.View", "v",
                "", "void"), 191);
    }

    private static final void doClick(AddGroupClickListener listener, View v, JoinPoint joinPoint) {
        GroupsFragment.startGroupSelection(listener.fragment.getActivity(), null);
    }

    // 距上次点击不足间隔时间的点击将被忽略
    private static final void handleClickEvent(AddGroupClickListener listener, View v, JoinPoint joinPoint,
            ClickFilterHook clickFilterHook, ProceedingJoinPoint proceedingJoinPoint) {
        long currentClickTime = System.currentTimeMillis();
        // Example: with an interval of 500 ms and the last accepted click at t=1000, a click at
        // 1300 is dropped and a click at 1500 runs. Only accepted clicks move the last-click time,
        // so ignored taps do not extend the window.
        if (currentClickTime - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
            ClickFilterHook.setLastClickTime(currentClickTime);
            try {
                doClick(listener, v, proceedingJoinPoint);
            } catch (Throwable throwable) {
                Log.e("AddGroupClickListener", "Failed to start group selection", throwable);
            }
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        handleClickEvent(this, v, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }
}

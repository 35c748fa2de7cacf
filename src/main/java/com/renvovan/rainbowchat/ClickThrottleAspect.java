/*
 * Keeps a static last accepted click time and a fixed 500 ms window. Listeners compare and set the
 * time themselves, since nothing here does it.
 */
package com.renvovan.rainbowchat;

/**
 * 点击节流切面（普通类版）：保存上次有效点击时间和点击间隔，
 * 监听器自己比较时间，间隔内的第二次点击被丢掉。
 */
public class ClickThrottleAspect {

    /** 两次有效点击之间的最小间隔（毫秒） */
    private static final long CLICK_INTERVAL = 500;

    private static final ClickThrottleAspect INSTANCE = new ClickThrottleAspect();

    /**
     * This class has its own static value, not shared with the other click classes.
     */
    private static volatile long lastClickTime = 0;

    private ClickThrottleAspect() {
    }

    public static ClickThrottleAspect aspectOf() {
        return INSTANCE;
    }

    public static long getLastClickTime() {
        return lastClickTime;
    }

    public static void setLastClickTime(long time) {
        lastClickTime = time;
    }

    public static long getClickInterval() {
        return CLICK_INTERVAL;
    }
}

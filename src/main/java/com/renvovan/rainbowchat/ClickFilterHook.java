/*
 * Offers one shared instance, a static last accepted click time and a 500 ms interval for click
 * listeners to read and update.
 */
package com.renvovan.rainbowchat;

/**
 * 防快速重复点击的切面（不做织入，按织入后的样子写成普通类）。
 * <p>
 * 各点击监听器在 onClick 里拿当前时间和这里保存的上次有效点击时间比较：
 * 间隔不小于 {@link #getClickIntervalMs()} 才记下新时间并执行原来的处理，否则丢掉这次点击。
 * 上次点击时间是静态的，所有用到本类的按钮共用同一个时间窗口。
 */
public class ClickFilterHook {

    /** 两次有效点击之间的最小间隔（毫秒） */
    private static final long CLICK_INTERVAL_MS = 500;

    private static final ClickFilterHook INSTANCE = new ClickFilterHook();

    /** 上次被放行的点击时间 */
    private static volatile long lastClickTime = 0;

    private ClickFilterHook() {
    }

    /** 切面实例（织入代码里的 aspectOf()） */
    public static ClickFilterHook aspectOf() {
        return INSTANCE;
    }

    /**
     * Returns the same single instance as aspectOf().
     */
    public static ClickFilterHook getInstance() {
        return INSTANCE;
    }

    /**
     * Starts at 0, so the first click passes once the clock reads 500 or more.
     */
    public static long getLastClickTime() {
        return lastClickTime;
    }

    public static void setLastClickTime(long time) {
        lastClickTime = time;
    }

    /**
     * getClickIntervalMs(), getClickInterval(), getFilterInterval() and getMinClickInterval() all
     * return the same 500 ms, so any of them gives the window.
     */
    public static long getClickIntervalMs() {
        return CLICK_INTERVAL_MS;
    }

    public static long getClickInterval() {
        return CLICK_INTERVAL_MS;
    }

    public static long getFilterInterval() {
        return CLICK_INTERVAL_MS;
    }

    public static long getMinClickInterval() {
        return CLICK_INTERVAL_MS;
    }
}

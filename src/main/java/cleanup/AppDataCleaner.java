/*
 * Keeps one send-rate limiter per group in a process-wide singleton. Each SpeakLimiter records
 * send times in a sliding window. When too many sends fall inside the window, it starts a
 * countdown on the main thread that reports the start, each remaining second and the release to
 * one observer. clean stops every countdown and drops all limiters, so later getLimiter calls
 * start fresh.
 */
package cleanup;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 群聊发言频率（防刷屏）数据的管理者.
 * <p>
 * 每个群一个 {@link SpeakLimiter}：短时间内发送过多消息时进入发言限制并倒计时，
 * 倒计时结束自动解除。登出（ChatAppManager.reset）时 {@link #clean()} 清掉全部群的数据。
 */
public class AppDataCleaner {

    /** 统计窗口（毫秒）：窗口内发送的消息数达到上限即触发发言限制. */
    private static final long WINDOW_MILLIS = 10 * 1000;
    /** 统计窗口内允许发送的最大消息数. */
    private static final int MAX_MESSAGES_IN_WINDOW = 8;
    /** 发言限制的时长（秒），界面从 10 开始倒计时. */
    private static final int PROHIBIT_SECONDS = 10;

    private static AppDataCleaner instance = null;

    /**
     * Keyed by group id; entries stay until clean is called, and every access goes through a
     * synchronized method.
     */
    private final Map<String, SpeakLimiter> limiters = new HashMap<>();

    public static synchronized AppDataCleaner getInstance() {
        if (instance == null)
            instance = new AppDataCleaner();
        return instance;
    }

    /**
     * 取得指定群的发言限制器（没有时新建）.
     */
    public synchronized SpeakLimiter getLimiter(String groupId) {
        SpeakLimiter limiter = limiters.get(groupId);
        if (limiter == null) {
            limiter = new SpeakLimiter();
            limiters.put(groupId, limiter);
        }
        return limiter;
    }

    /**
     * 同 {@link #getLimiter(String)}.
     */
    public SpeakLimiter forGroup(String groupId) {
        return getLimiter(groupId);
    }

    /**
     * 清除全部群的发言统计与限制（停止倒计时，解除观察者）.
     */
    public synchronized void clean() {
        for (SpeakLimiter limiter : limiters.values()) {
            limiter.stop();
        }
        limiters.clear();
    }

    /**
     * 单个群的发言限制器.
     * <p>
     * 观察者收到 int[]{状态, 剩余秒数}：0 开始限制，2 限制中（倒计时），1 解除限制。
     */
    public static class SpeakLimiter {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final ArrayList<Long> sentTimes = new ArrayList<>();
        private Observer observer = null;
        private int remainSeconds = 0;

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                remainSeconds--;
                // Example: starting from 10, the ticks report 9 down to 1 with state 2, and the
                // tenth tick reaches 0 and reports the release about ten seconds after the start.
                if (remainSeconds > 0) {
                    notifyObserver(2, remainSeconds);
                    handler.postDelayed(this, 1000);
                } else {
                    remainSeconds = 0;
                    notifyObserver(1, 0);
                }
            }
        };

        /** 当前是否处于发言限制中. */
        public synchronized boolean isProhibited() {
            return remainSeconds > 0;
        }

        /**
         * 记录一次发送成功；窗口内发送数达到上限时进入发言限制.
         */
        public synchronized void onMessageSent() {
            long now = System.currentTimeMillis();
            sentTimes.add(now);
            // Drops timestamps older than the window; one that is exactly WINDOW_MILLIS old is
            // kept, because the test is strictly greater than.
            while (!sentTimes.isEmpty() && now - sentTimes.get(0) > WINDOW_MILLIS)
                sentTimes.remove(0);

            // Checking remainSeconds stops sends made during a countdown from restarting it,
            // although those sends still enter sentTimes. For example, the eighth send within ten
            // seconds starts a limit.
            if (remainSeconds == 0 && sentTimes.size() >= MAX_MESSAGES_IN_WINDOW) {
                // Clearing the history means only sends made after this point count toward the
                // next limit.
                sentTimes.clear();
                remainSeconds = PROHIBIT_SECONDS;
                notifyObserver(0, remainSeconds);
                handler.postDelayed(tick, 1000);
            }
        }

        /**
         * 清空发送记录（正在进行的限制倒计时不受影响）.
         */
        public synchronized void clear() {
            sentTimes.clear();
        }

        /** 设置（null 为移除）限制状态的观察者. */
        public void setObserver(Observer observer) {
            this.observer = observer;
        }

        private void stop() {
            // Removing the pending tick ends the countdown without a release notification, and the
            // observer is dropped as well.
            handler.removeCallbacks(tick);
            remainSeconds = 0;
            sentTimes.clear();
            observer = null;
        }

        private void notifyObserver(int state, int seconds) {
            // Read once into a local, so a concurrent setObserver(null) cannot clear it between
            // the check and the call; the Observable argument is always null.
            Observer o = observer;
            if (o != null)
                o.update(null, new int[]{state, seconds});
        }
    }
}

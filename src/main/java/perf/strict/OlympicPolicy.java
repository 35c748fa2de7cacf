/*
 * Keeps one process-wide flag set that decides which monitoring plugins start and how reported
 * violations are handled. setPolicy stores the flags and runs each plugin whose bit is set. Every
 * report method goes through dispatchEvent, which always notifies ViolationSubject, then,
 * depending on further bits, logs, asks the window service to show the strict-mode violation, or
 * throws. Policy is immutable, and its Builder only ORs in bits 1, 4, 8, 16, 32 and 128.
 */
package perf.strict;

import android.util.Log;

import com.taobao.monitor.olympic.plugins.bitmap.OverBitmapPluginImpl;
import com.taobao.monitor.olympic.plugins.block.MainBlockedPluginImpl;
import com.taobao.monitor.olympic.plugins.memleak.ActivityLeakedPluginImpl;
import com.taobao.monitor.olympic.plugins.memleak.MultiReceiverPluginImpl;
import com.taobao.monitor.olympic.plugins.memleak.MultiServicePluginImpl;
import com.taobao.monitor.olympic.plugins.preferences.SharedPreferencesPluginImpl;

import app.violation.ViolationSubject;

import reflect.ReflectWrapper;

public class OlympicPolicy {
    /**
     * Starts with no bits set, so every check returns false and no plugin runs until setPolicy is
     * called.
     */
    private static Policy currentPolicy = Policy.DEFAULT;

    public static boolean isActivityLeakEnabled() {
        return hasFlag(4);
    }

    public static boolean isFlag128Enabled() {
        return hasFlag(128);
    }

    public static boolean isSharedPreferencesEnabled() {
        return hasFlag(64);
    }

    public static boolean isMainBlockedEnabled() {
        return hasFlag(32);
    }

    public static boolean isMultiServiceEnabled() {
        return hasFlag(16);
    }

    public static boolean isMultiReceiverEnabled() {
        return hasFlag(8);
    }

    public static boolean isOverBitmapEnabled() {
        return hasFlag(1);
    }

    /**
     * True when any bit of aFlag is present; callers pass single bits, e.g. flags 5 (1|4)
     * satisfies hasFlag(4) but not hasFlag(8).
     */
    private static boolean hasFlag(int aFlag) {
        return ((aFlag & currentPolicy.flags) != 0);
    }

    public static void reportFrameEvent(ViolationInfo aViolationInfo) {
        dispatchEvent(aViolationInfo);
    }

    public static void reportBlockEvent(ViolationInfo aViolationInfo) {
        dispatchEvent(aViolationInfo);
    }

    public static void reportMemoryEvent(ViolationInfo aViolationInfo) {
        dispatchEvent(aViolationInfo);
    }

    public static void reportIoEvent(ViolationInfo aViolationInfo) {
        dispatchEvent(aViolationInfo);
    }

    public static void reportThreadEvent(ViolationInfo aViolationInfo) {
        dispatchEvent(aViolationInfo);
    }

    public static void reportVmEvent(ViolationInfo aViolationInfo) {
        dispatchEvent(aViolationInfo);
    }

    public static void reportPolicyEvent(ViolationInfo aViolationInfo) {
        dispatchEvent(aViolationInfo);
    }

    public static void setPolicy(Policy aPolicy) {
        // A null policy is rejected before any state changes.
        if (aPolicy == null) {
            throw new IllegalArgumentException("Policy must not null");
        }

        // The new flags are stored first so the hasFlag checks below read them.
        currentPolicy = aPolicy;

        // A new plugin instance is created and executed on every call, so applying the same bit
        // twice runs its plugin twice.
        synchronized (OlympicPolicy.class) {
            if (hasFlag(1)) {
                new OverBitmapPluginImpl().execute();
            }
            if (hasFlag(2)) {
                new com.taobao.monitor.olympic.plugins.bitmap.LargeBitmapPluginImpl().execute();
            }
            if (hasFlag(64)) {
                new SharedPreferencesPluginImpl().execute();
            }

            if (hasFlag(4)) {
                new ActivityLeakedPluginImpl().execute();
            }

            if (hasFlag(8)) {
                new MultiReceiverPluginImpl().execute();
            }
            if (hasFlag(16)) {
                new MultiServicePluginImpl().execute();
            }
            if (hasFlag(32)) {
                new MainBlockedPluginImpl().execute();
            }
        }
    }

    /**
     * Subscribers are always notified first and the throw comes last, so logging and the window
     * notification still happen when the event ends in an exception.
     */
    private static void dispatchEvent(ViolationInfo aViolationInfo) {
        ViolationSubject.getInstance().notifyViolation(aViolationInfo);
        if (hasFlag(0x10000)) {
            logEvent(aViolationInfo);
        }
        if (hasFlag(0x100000)) {
            notifyStrictModeViolation();
        }
        if (hasFlag(0x40000)) {
            throwViolation(aViolationInfo);
        }
    }


    private static void logEvent(ViolationInfo aViolationInfo) {
        Log.d("OlympicPerformanceMode", aViolationInfo.toString());
    }


    /**
     * The exception propagates to whichever thread reported the event; a stored throwable becomes
     * the cause, otherwise the message becomes the exception text.
     */
    private static void throwViolation(ViolationInfo aViolationInfo) {
        Throwable lThrowable = aViolationInfo.getThrowable();
        if (lThrowable == null) {
            throw new RuntimeException(aViolationInfo.getMessage());
        } else {
            throw new RuntimeException(lThrowable);
        }
    }

    /**
     * Does nothing when the window service lookup failed, and any exception from the reflective
     * call is swallowed.
     */
    private static void notifyStrictModeViolation() {
        try {
            if (WindowServiceHolder.windowService != null) {
                WindowServiceHolder.windowService.call("showStrictModeViolation", true);
            }

        } catch (Exception aS) {
        }
    }

    public static class Policy {
        private static final Policy DEFAULT = new Policy(0);
        private final int flags;

        private Policy(int aFlags) {
            this.flags = aFlags;
        }

        public static class Builder {
            private int flags = 0;
            public Policy build() {
                return new Policy(this.flags);
            }
            /**
             * OR keeps bits idempotent; e.g. enableOverBitmap then enableActivityLeak gives 1|4 =
             * 5, and enabling either again leaves 5.
             */
            private Builder addFlag(int aFlag) {
                this.flags |= aFlag;
                return this;
            }
            public Builder enableActivityLeak() {
                return this.addFlag(4);
            }
            public Builder enableFlag128() {
                return this.addFlag(128);
            }

            public Builder enableMainBlocked() {
                return this.addFlag(32);
            }

            public Builder enableMultiService() {
                return this.addFlag(16);
            }

            public Builder enableMultiReceiver() {
                return this.addFlag(8);
            }

            public Builder enableOverBitmap() {
                return this.addFlag(1);
            }
        }
    }

    /**
     * A holder class whose static initializer runs only on first access, i.e. the first time
     * notifyStrictModeViolation reads windowService. It looks up the window service reflectively
     * through ServiceManager.getSystemService, and leaves the field null if that fails.
     */
    private static class WindowServiceHolder {
        private static ReflectWrapper windowService;
        static {
            ReflectWrapper lWindowService = null;
            try {
                lWindowService = ReflectWrapper.on(Class.forName("android.os.ServiceManager"))
                        .call("getSystemService", "window");
            } catch (Exception lError) {
                lError.printStackTrace();
            }
            windowService = lWindowService;
        }
    }

}

/*
 * Relays violation reports to one listener through a lazily created singleton. notifyViolation
 * passes an already built ViolationInfo, while parseAndNotify first converts a raw object with
 * VersionedConverter. Both hand the listener call to dispatch, which uses the executor when one is
 * set and otherwise runs the call on the caller's thread.
 */
package app.violation;

import app.strictmode.VersionedConverter;

import logging.Logger2;

import java.util.concurrent.Executor;

import perf.strict.ViolationInfo;

public class ViolationSubject {

    public interface ViolationListener {
        void onViolation(ViolationInfo info);
    }

    /**
     * The holder class is initialized on the first getInstance call, which the JVM makes
     * thread-safe.
     */
    private static class SingletonHolder {
        private static ViolationSubject INSTANCE = new ViolationSubject();
    }

    private ViolationListener listener;
    private final VersionedConverter parser = new VersionedConverter();
    private Executor executor;

    private void dispatch(Runnable runnable) {
        Executor currentExecutor = executor;
        if (currentExecutor == null) {
            runnable.run();
        } else {
            currentExecutor.execute(runnable);
        }
    }


    private ViolationSubject() {
    }

    public static ViolationSubject getInstance() {
        return SingletonHolder.INSTANCE;

    }

    /**
     * Direct notify.
     *
     * @param info ViolationInfo
     */
    public void notifyViolation(final ViolationInfo info) {
        Logger2.debug("ViolationSubject", info);
        // The listener is read once, so a concurrent setListener cannot change which listener this
        // report reaches; the info is logged even when it is null.
        final ViolationListener currentListener = listener;
        if (info != null && currentListener != null) {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    currentListener.onViolation(info);
                }
            });
        }
    }

    /**
     * Parse, then notify.
     *
     * @param object violation java object
     */
    public void parseAndNotify(final Object object) {
        final ViolationListener currentListener = listener;
        if (currentListener != null) {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    // Conversion happens inside the dispatched task, so it runs on the executor
                    // when one is set, and a null result is dropped.
                    ViolationInfo info = parser.convert(object);
                    Logger2.debug("ViolationSubject", info);
                    if (info != null) {
                        currentListener.onViolation(info);
                    }
                }
            });
        }
    }

    public void setListener(ViolationListener listener) {
        this.listener = listener;
    }
}

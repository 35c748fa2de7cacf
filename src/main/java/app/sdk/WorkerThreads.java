/*
 * A lazily created singleton that owns two HandlerThread workers, each with a Handler on its
 * looper, and post queues work on the primary one. release quits both loopers and drops the
 * singleton, so the next getInstance starts a fresh pair.
 */
package app.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import sdkutil.StringDecoder;

public class WorkerThreads {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile WorkerThreads instance;
    private static final byte[] primaryTag = {};
    private static final byte[] secondaryTag = {};

    private Handler primaryHandler = null;
    private Handler secondaryHandler = null;

    private List<HandlerThread> threads = new ArrayList<>();

    private WorkerThreads() {
        primaryHandler = createHandler(StringDecoder.decode(primaryTag));
        secondaryHandler = createHandler(StringDecoder.decode(secondaryTag));
    }

    private Handler createHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        // The thread must be started before getLooper, which returns its looper once it is
        // prepared.
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        threads.add(thread);
        return handler;
    }

    public static WorkerThreads getInstance() {
        if (instance == null) {
            synchronized (WorkerThreads.class) {
                if (instance == null) {
                    instance = new WorkerThreads();
                }
            }
        }
        return instance;
    }

    public void post(Runnable task) {
        primaryHandler.post(task);
    }

    public boolean isThreadAlive() {
        for (HandlerThread thread : threads) {
            // Alive status comes from the first thread whose name matches the primary tag ignoring
            // case, and no match gives false.
            if (thread.getName().equalsIgnoreCase(StringDecoder.decode(primaryTag))) {
                return thread.isAlive();
            }
        }
        return false;
    }

    public Looper getSecondaryLooper() {
        return secondaryHandler.getLooper();
    }

    public Looper getPrimaryLooper() {
        return primaryHandler.getLooper();
    }

    /**
     * The handlers are nulled here, so after release, post and the looper getters must be called
     * on a new instance from getInstance.
     */
    public void release() {
        if (primaryHandler != null) {
            primaryHandler.getLooper().quit();
            primaryHandler = null;
        }
        if (secondaryHandler != null) {
            secondaryHandler.getLooper().quit();
            secondaryHandler = null;
        }
        if (instance != null) {
            instance = null;
        }
    }
}

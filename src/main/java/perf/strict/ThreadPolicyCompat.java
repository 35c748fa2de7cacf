/*
 * Builds StrictMode thread policies across API levels. ThreadPolicyBuilder picks the most specific
 * delegate for the running SDK. Each enable call either forwards to
 * StrictMode.ThreadPolicy.Builder or only logs that the check is unsupported. build adds the
 * penalty: on API 28+, a listener that converts each violation with ThrowableViolationParser and
 * notifies ViolationSubject on a shared executor; below 28, a DropBox penalty. setThreadPolicy
 * then installs the result for the calling thread only.
 */
package perf.strict;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;
import android.os.strictmode.Violation;
import android.util.Log;

import androidx.annotation.NonNull;

import app.strictmode.ThrowableViolationParser;
import app.violation.ViolationSubject;

import concurrent.ExecutorHolder;
import logging.Logger2;

import java.util.Locale;

public final class ThreadPolicyCompat {

    /**
     * Only logs at debug level, so an unsupported check is left out of the policy without any
     * error.
     */
    private static void logUnsupported(@NonNull String aType, @NonNull String aPolicy) {
        Log.d("OlympicThreadCompat", String.format(Locale.US, "%s:%s is not supported", aType, aPolicy));
    }

    public static void setThreadPolicy(@NonNull ThreadPolicyWrapper aThreadPolicyWrapper) {
        StrictMode.setThreadPolicy(aThreadPolicyWrapper.policy);
    }

    /**
     * Adds real resource-mismatch detection; unbuffered IO is still only logged.
     */
    @TargetApi(23)
    private static class ThreadApi23Builder extends ThreadBaseBuilder {
        ThreadApi23Builder() {
        }

        @Override
        public void detectResourceMismatches() {
            this.builder.detectResourceMismatches();
        }
    }

    /**
     * Adds unbuffered-IO detection and inherits resource mismatches from the API 23 tier, so all
     * four checks take effect here.
     */
    @TargetApi(26)
    private static class ThreadApi26Builder extends ThreadApi23Builder {
        ThreadApi26Builder() {
        }

        @Override
        public void detectUnbufferedIo() {
            this.builder.detectUnbufferedIo();
        }
    }

    private interface ThreadBuilderDelegate {
        void detectCustomSlowCalls();

        void detectUnbufferedIo();

        void detectNetwork();

        ThreadPolicyCompat.ThreadPolicyWrapper build();

        void detectResourceMismatches();
    }

    /**
     * Custom slow calls and network access are forwarded at every level; resource mismatches and
     * unbuffered IO only log unless a subclass overrides them.
     */
    private static class ThreadBaseBuilder implements ThreadBuilderDelegate {
        /**
         * A single StrictMode builder collects every enable call and the penalty, so the order of
         * enable calls does not matter before build.
         */
        @NonNull
        final StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder();

        ThreadBaseBuilder() {
        }

        @Override
        public void detectResourceMismatches() {
            logUnsupported("ThreadPolicy", "Resource mismatches");
        }

        @Override
        public void detectCustomSlowCalls() {
            this.builder.detectCustomSlowCalls();
        }

        @Override
        public void detectUnbufferedIo() {
            logUnsupported("ThreadPolicy", "Unbuffered IO");
        }

        @Override
        public void detectNetwork() {
            this.builder.detectNetwork();
        }

        public ThreadPolicyCompat.ThreadPolicyWrapper build() {

            if (Build.VERSION.SDK_INT >= 28) {
                try {
                    StrictMode.OnThreadViolationListener listener = new StrictMode.OnThreadViolationListener() {
                        ThrowableViolationParser parser = new ThrowableViolationParser();

                        @Override
                        public void onThreadViolation(Violation v) {
                            ViolationSubject.getInstance().notifyViolation(parser.convert(v));
                        }
                    };
                    this.builder.penaltyListener(ExecutorHolder.getInstance().getExecutor(), listener);
                } catch (Throwable e) {
                    Logger2.logError(e);
                }
            } else {
                this.builder.penaltyDropBox();
            }

            return new ThreadPolicyCompat.ThreadPolicyWrapper(this.builder.build());
        }
    }

    public static final class ThreadPolicyWrapper {
        private final StrictMode.ThreadPolicy policy;

        private ThreadPolicyWrapper(StrictMode.ThreadPolicy aPolicy) {
            this.policy = aPolicy;
        }

        public static final class ThreadPolicyBuilder {
            @NonNull
            private final ThreadBuilderDelegate delegate;

            /**
             * The tier follows the SDK; e.g. on SDK 24 ThreadApi23Builder is chosen, so
             * enableUnbufferedIo only logs while enableResourceMismatches takes effect.
             */
            public ThreadPolicyBuilder() {
                if (Build.VERSION.SDK_INT >= 26) {
                    this.delegate = new ThreadApi26Builder();
                } else if (Build.VERSION.SDK_INT >= 23) {
                    this.delegate = new ThreadApi23Builder();
                } else {
                    this.delegate = new ThreadBaseBuilder();
                }

            }

            public ThreadPolicyCompat.ThreadPolicyWrapper build() {
                return this.delegate.build();
            }
            /**
             * The enable methods return this for chaining and take effect only once build is
             * called.
             */
            public ThreadPolicyCompat.ThreadPolicyWrapper.ThreadPolicyBuilder enableCustomSlowCalls() {
                this.delegate.detectCustomSlowCalls();
                return this;
            }

            public ThreadPolicyCompat.ThreadPolicyWrapper.ThreadPolicyBuilder enableNetwork() {
                this.delegate.detectNetwork();
                return this;
            }
            public ThreadPolicyCompat.ThreadPolicyWrapper.ThreadPolicyBuilder enableResourceMismatches() {
                this.delegate.detectResourceMismatches();
                return this;
            }

            public ThreadPolicyCompat.ThreadPolicyWrapper.ThreadPolicyBuilder enableUnbufferedIo() {
                this.delegate.detectUnbufferedIo();
                return this;
            }
        }
    }
}

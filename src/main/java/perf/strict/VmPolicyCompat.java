/*
 * Builds StrictMode VM policies across API levels. VmPolicyBuilder picks a delegate tier for the
 * running SDK, and each enable call either forwards to StrictMode.VmPolicy.Builder or only logs
 * that the check is unsupported. The tiers for 18, 23, 24 and 29 add nothing to their parents. In
 * practice, registration leaks take effect from 16 and content-URI checks from 26, and the non-SDK
 * check depends on a runtime check for 28. build attaches the same listener-or-DropBox penalty as
 * the thread variant. setVmPolicy installs the result for the whole process.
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

public final class VmPolicyCompat {

    /**
     * Logging only: an unsupported check is dropped from the policy without any error.
     */
    private static void logUnsupported(@NonNull String aType, @NonNull String aPolicy) {
        Log.d("OlympicThreadCompat", String.format(Locale.US, "%s:%s is not supported", aType, aPolicy));
    }

    /**
     * Replaces any VM policy installed earlier, since StrictMode holds one VM policy per process.
     */
    public static void setVmPolicy(@NonNull VmPolicyWrapper aVmPolicyWrapper) {
        StrictMode.setVmPolicy(aVmPolicyWrapper.policy);
    }

    /**
     * From API 16 on, leaked registration objects are really detected instead of only logged.
     */
    @TargetApi(16)
    private static class VmApi16Builder extends VmBaseBuilder {
        VmApi16Builder() {
        }

        @Override
        public void detectLeakedRegistrationObjects() {
            this.builder.detectLeakedRegistrationObjects();
        }
    }

    /**
     * Adds no overrides, so it behaves exactly like VmApi16Builder.
     */
    @TargetApi(18)
    private static class VmApi18Builder extends VmApi16Builder {
        VmApi18Builder() {
        }
    }

    /**
     * Adds no overrides; behaves like VmApi18Builder.
     */
    @TargetApi(23)
    private static class VmApi23Builder extends VmApi18Builder {
        VmApi23Builder() {
        }

    }

    /**
     * Adds no overrides; behaves like VmApi23Builder.
     */
    @TargetApi(24)
    private static class VmApi24Builder extends VmApi23Builder {
        VmApi24Builder() {
        }

    }

    /**
     * Adds real content-URI-without-permission detection; registration leaks come from
     * VmApi16Builder.
     */
    @TargetApi(26)
    private static class VmApi26Builder extends VmApi24Builder {
        VmApi26Builder() {
        }

        @Override
        public void detectContentUriWithoutPermission() {
            this.builder.detectContentUriWithoutPermission();
        }
    }

    /**
     * Adds no overrides, so SDK 29 and above behave like VmApi26Builder.
     */
    @TargetApi(29)
    private static class VmApi29Builder extends VmApi26Builder {
        VmApi29Builder() {
        }

    }

    /**
     * Unlike the thread delegate, build returns the raw VmPolicy; VmPolicyBuilder.build wraps it.
     */
    private interface VmBuilderDelegate {

        void detectLeakedClosableObjects();

        void detectContentUriWithoutPermission();

        StrictMode.VmPolicy build();

        void detectNonSdkApiUsage();

        void detectLeakedSqlLiteObjects();

        void detectLeakedRegistrationObjects();
    }

    /**
     * At the base level, the closable and SQLite leak checks call through, as does the non-SDK API
     * check from API 28. The other checks only log that they are unsupported.
     */
    private static class VmBaseBuilder implements VmBuilderDelegate {
        @NonNull
        final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

        VmBaseBuilder() {
        }

        @Override
        public void detectLeakedRegistrationObjects() {
            logUnsupported("VmPolicy", "Leaked registration objects");
        }

        @Override
        public void detectLeakedClosableObjects() {
            this.builder.detectLeakedClosableObjects();
        }

        @Override
        public void detectContentUriWithoutPermission() {
            logUnsupported("VmPolicy", "Content uri without permission");
        }

        public StrictMode.VmPolicy build() {

            // On API 28+ violations go to ViolationSubject through a listener on a shared
            // executor; below 28 they go to DropBox.
            if (Build.VERSION.SDK_INT >= 28) {
                try {
                    StrictMode.OnVmViolationListener listener = new StrictMode.OnVmViolationListener() {
                        ThrowableViolationParser parser = new ThrowableViolationParser();

                        @Override
                        public void onVmViolation(Violation v) {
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

            return this.builder.build();

        }

        @Override
        public void detectNonSdkApiUsage() {
            // There is no API 28 tier, so this runtime check is what enables the non-SDK check for
            // every delegate on 28 and above.
            if (Build.VERSION.SDK_INT >= 28) {
                this.builder.detectNonSdkApiUsage();
            } else {
                logUnsupported("VmPolicy", "Non SDK api usage");
            }
        }

        @Override
        public void detectLeakedSqlLiteObjects() {
            this.builder.detectLeakedSqlLiteObjects();
        }
    }

    public static final class VmPolicyWrapper {
        private final StrictMode.VmPolicy policy;

        private VmPolicyWrapper(StrictMode.VmPolicy aPolicy) {
            this.policy = aPolicy;
        }

        public static final class VmPolicyBuilder {
            @NonNull
            private final VmBuilderDelegate delegate;

            /**
             * E.g. on SDK 27 VmApi26Builder is chosen: content-URI and registration checks take
             * effect, but the non-SDK check only logs because 27 < 28.
             */
            public VmPolicyBuilder() {
                if (Build.VERSION.SDK_INT >= 29) {
                    this.delegate = new VmApi29Builder();
                } else if (Build.VERSION.SDK_INT >= 26) {
                    this.delegate = new VmApi26Builder();
                } else if (Build.VERSION.SDK_INT >= 24) {
                    this.delegate = new VmApi24Builder();
                } else if (Build.VERSION.SDK_INT >= 23) {
                    this.delegate = new VmApi23Builder();
                } else if (Build.VERSION.SDK_INT >= 18) {
                    this.delegate = new VmApi18Builder();
                } else if (Build.VERSION.SDK_INT >= 16) {
                    this.delegate = new VmApi16Builder();
                } else {
                    this.delegate = new VmBaseBuilder();
                }
            }

            /**
             * Each call runs delegate.build on the same StrictMode builder, so every enable call
             * made so far is included.
             */
            public VmPolicyCompat.VmPolicyWrapper build() {
                return new VmPolicyCompat.VmPolicyWrapper(this.delegate.build());
            }

            /**
             * The enable methods return this for chaining; checks not supported on the running SDK
             * only produce a log line.
             */
            public VmPolicyCompat.VmPolicyWrapper.VmPolicyBuilder enableContentUriCheck() {
                this.delegate.detectContentUriWithoutPermission();
                return this;
            }

            public VmPolicyCompat.VmPolicyWrapper.VmPolicyBuilder enableLeakedClosableCheck() {
                this.delegate.detectLeakedClosableObjects();
                return this;
            }

            public VmPolicyCompat.VmPolicyWrapper.VmPolicyBuilder enableLeakedRegistrationCheck() {
                this.delegate.detectLeakedRegistrationObjects();
                return this;
            }

            public VmPolicyCompat.VmPolicyWrapper.VmPolicyBuilder enableLeakedSqlLiteCheck() {
                this.delegate.detectLeakedSqlLiteObjects();
                return this;
            }

            public VmPolicyCompat.VmPolicyWrapper.VmPolicyBuilder enableNonSdkApiCheck() {
                this.delegate.detectNonSdkApiUsage();
                return this;
            }
        }
    }
}

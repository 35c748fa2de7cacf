/*
 * Immutable record of one reported violation, created only through ViolationInfoBuilder. Only the
 * tag is required, when the builder is constructed. Fields that are never set stay null, or 0 for
 * the policy. OlympicPolicy logs the toString form and builds its thrown exception from the
 * throwable or the message.
 */
package perf.strict;

public class ViolationInfo {

    private final String tag;
    /**
     * Has no getter; it is exposed only through toString.
     */
    private final int policy;
    private final String message;
    private final String stackTrace;
    private final String exceptionMessage;
    private final Throwable throwable;

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public String getMessage() {
        return message;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        // The tag is not included here, and unset fields print as "null".
        return "ViolationError{" +
                "mPolicy=" + policy +
                ", mMessage='" + message + '\'' +
                ", mStackTrace='" + stackTrace + '\'' +
                ", mExceptionMessage='" + exceptionMessage + '\'' +
                ", mThrowable=" + throwable +
                '}';
    }

    /**
     * Copies the builder's values at build time, so later setter calls on the builder do not
     * change instances already built.
     */
    private ViolationInfo(ViolationInfoBuilder builder) {
        tag = builder.tag;
        policy = builder.policy;
        message = builder.message;
        stackTrace = builder.stackTrace;
        exceptionMessage = builder.exceptionMessage;
        throwable = builder.throwable;
    }


    /**
     * Setters overwrite earlier values and return the builder, so one builder can produce several
     * instances with differing fields.
     */
    public static class ViolationInfoBuilder {

        private final String tag;
        private int policy;
        private String message;
        private String stackTrace;
        private String exceptionMessage;
        private Throwable throwable;

        public ViolationInfoBuilder(String tag) {
            this.tag = tag;
        }

        public ViolationInfo build() {
            return new ViolationInfo(this);
        }

        public ViolationInfoBuilder setExceptionMessage(String aExceptionMessage) {
            this.exceptionMessage = aExceptionMessage;
            return this;
        }

        public ViolationInfoBuilder setMessage(String aMessage) {
            this.message = aMessage;
            return this;
        }

        public ViolationInfoBuilder setPolicy(int aPolicy) {
            this.policy = aPolicy;
            return this;
        }

        public ViolationInfoBuilder setStackTrace(String aStackTrace) {
            this.stackTrace = aStackTrace;
            return this;
        }

        public ViolationInfoBuilder setThrowable(Throwable aThrowable) {
            this.throwable = aThrowable;
            return this;
        }
    }

}

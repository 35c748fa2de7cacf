/*
 * Turns a platform StrictMode violation-info object, read through reflection, into a
 * ViolationInfo. VersionedConverter uses it from Android M up to P. convert reads
 * crashInfo.stackTrace and masks the UID number in cleartext-traffic traces. It then sorts the
 * trace into a category, using the exception class at its start or the frames it contains. Finally
 * it copies the policy, message, trace and masked exception message into the builder.
 */
package app.strictmode;

import android.annotation.TargetApi;
import android.text.TextUtils;

import convert.Converter;
import logging.Logger2;
import reflect.ReflectWrapper;
import perf.strict.ViolationInfo;

@TargetApi(23)
public class LegacyViolationParser implements Converter<Object, ViolationInfo> {

    /**
     * Replaces the UID number with XXXXX. For "...traffic from UID 10123 to x", the prefix ends
     * before the space that precedes "UID". The scan starts 4 characters after "U" and skips the
     * digits 10123, which gives "...traffic from UID XXXXX  to x". If "UID" is at index 0,
     * substring(0, -1) throws; the error is logged and the text is returned unchanged.
     */
    private String maskUid(String exceptionMsg){
        int uidStartIndex = exceptionMsg.indexOf("UID");
        if (uidStartIndex != -1) {
            try {
                String prefix = exceptionMsg.substring(0, uidStartIndex - 1);
                // skips "UID", the following space and the uid digits
                int uidEndIndex = uidStartIndex + 4;
                while (uidEndIndex < exceptionMsg.length() && Character.isDigit(exceptionMsg.charAt(uidEndIndex))) {
                    uidEndIndex++;
                }
                String suffix = exceptionMsg.substring(uidEndIndex);
                exceptionMsg = prefix + " UID XXXXX " + suffix;
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        return exceptionMsg;
    }
    /**
     * Keeps the part before the first colon, so "java.lang.Throwable: Detected..." becomes
     * "java.lang.Throwable". Text with no colon is returned whole.
     */
    private String stripAfterColon(String str){
        int index = str.indexOf(":");
        if (index != -1){
            return str.substring(0, index);
        }else {
            return str;
        }
    }

    /**
     * An empty or null trace gives UNKNOWN. startsWith checks use the class name before the colon,
     * while contains checks scan the whole trace for frames. A trace that matches nothing also
     * gives HA_SECURITY_GUARD, the same as the last named group.
     */
    private String classifyViolation(String stackTrace){
        if (TextUtils.isEmpty(stackTrace)){
            return "UNKNOWN";
        }

        String strippedTrace = stripAfterColon(stackTrace);

        // The full, already masked trace is logged at debug level.
        Logger2.logDebug("Transfer", stackTrace);

        if (strippedTrace.startsWith("android.os.StrictMode$StrictModeCustomViolation") ||
                strippedTrace.startsWith("android.os.StrictMode$StrictModeDiskReadViolation") ||
                strippedTrace.startsWith("android.os.StrictMode$StrictModeDiskWriteViolation")||
                strippedTrace.startsWith("android.os.StrictMode$StrictModeNetworkViolation") ||
                strippedTrace.startsWith("android.os.StrictMode$LogStackTrace") ||
                strippedTrace.startsWith("android.os.StrictMode$StrictModeUnbufferedIOViolation")
        ){
            return "HA_MAIN_THREAD_IO";
        } else if (strippedTrace.startsWith("android.app.ServiceConnectionLeaked") ||
                strippedTrace.startsWith("android.app.IntentReceiverLeaked") ||
                strippedTrace.startsWith("android.os.StrictMode$InstanceCountViolation")) {
            return "HA_MEM_LEAK";
        }else if (stackTrace.contains("dalvik.system.CloseGuard.open") ||
                strippedTrace.startsWith("android.database.sqlite.DatabaseObjectNotClosedException")){
            return "HA_RESOURCE_LEAK";
        }else if (stackTrace.contains("android.os.StrictMode.onFileUriExposed") ||
                stackTrace.contains("android.os.StrictMode.onCleartextNetworkDetected") ||
                stackTrace.contains("android.os.StrictMode.onContentUriWithoutPermission") ||
                strippedTrace.startsWith("android.os.StrictMode$StrictModeResourceMismatchViolation") ||
                stackTrace.contains("android.os.StrictMode.onUntaggedSocket")
                ){
            return "HA_SECURITY_GUARD";
        }
        return "HA_SECURITY_GUARD";
    }
    @Override
    public ViolationInfo convert(Object value) {
        ReflectWrapper violationInfoWrapper = ReflectWrapper.wrap(value);
        ReflectWrapper crashInfoWrapper = violationInfoWrapper.field("crashInfo");
        ReflectWrapper stackTraceWrapper = crashInfoWrapper.field("stackTrace");
        // stackTrace must not be null here, because startsWith is called on it before any empty
        // check.
        final String stackTrace = (String) stackTraceWrapper.get();

        String processedStackTrace = stackTrace;
        // Only traces that start with this exact cleartext prefix are masked. The UID number in
        // any other trace is left as it is.
        if (processedStackTrace.startsWith("java.lang.Throwable: " +
                "Detected cleartext network traffic from UID ")){
            processedStackTrace = maskUid(processedStackTrace);
        }

        ViolationInfo.ViolationInfoBuilder builder = new ViolationInfo.ViolationInfoBuilder(classifyViolation(processedStackTrace));

        // The policy field is cast to Integer. A null would reach the builder as null.
        builder.setPolicy((Integer) violationInfoWrapper.field("policy").get());

        builder.setMessage((String) violationInfoWrapper.field("message").get());

        builder.setStackTrace(processedStackTrace);

        String exceptionMessage = (String) crashInfoWrapper.field("exceptionMessage").get();
        // Only a non-empty message that starts with the cleartext phrase is masked. Any other
        // message, including null, is passed through unchanged.
        builder.setExceptionMessage( !TextUtils.isEmpty(exceptionMessage) && exceptionMessage.startsWith("Detected cleartext network traffic from") ?
                maskUid(exceptionMessage) : exceptionMessage
                );

        return builder.build();
    }
}

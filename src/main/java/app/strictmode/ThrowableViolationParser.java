/*
 * Builds a ViolationInfo directly from a StrictMode Violation throwable instead of the platform
 * wrapper object. It sorts the throwable into a category with the same subclass mapping as
 * ModernViolationParser. For a CleartextNetworkViolation it masks the UID number in the message,
 * then writes the masked text back into the throwable's detailMessage field by reflection. The
 * stored throwable therefore carries the masked message.
 */
package app.strictmode;

import android.annotation.TargetApi;
import android.os.strictmode.CleartextNetworkViolation;
import android.os.strictmode.ContentUriWithoutPermissionViolation;
import android.os.strictmode.CustomViolation;
import android.os.strictmode.DiskReadViolation;
import android.os.strictmode.DiskWriteViolation;
import android.os.strictmode.FileUriExposedViolation;
import android.os.strictmode.InstanceCountViolation;
import android.os.strictmode.IntentReceiverLeakedViolation;
import android.os.strictmode.LeakedClosableViolation;
import android.os.strictmode.NetworkViolation;
import android.os.strictmode.NonSdkApiUsedViolation;
import android.os.strictmode.ResourceMismatchViolation;
import android.os.strictmode.ServiceConnectionLeakedViolation;
import android.os.strictmode.SqliteObjectLeakedViolation;
import android.os.strictmode.UnbufferedIoViolation;
import android.os.strictmode.UntaggedSocketViolation;
import android.os.strictmode.WebViewMethodCalledOnWrongThreadViolation;

import convert.Converter;
import logging.Logger2;
import reflect.ReflectWrapper;
import perf.strict.ViolationInfo;

@TargetApi(28)
public class ThrowableViolationParser implements Converter<Throwable, ViolationInfo> {
    /**
     * The same grouping as ModernViolationParser. An unlisted Violation subclass falls through to
     * HA_SECURITY_GUARD.
     */
    private String classify(Throwable throwable){
        if (throwable instanceof CustomViolation ||
                throwable instanceof DiskWriteViolation ||
                throwable instanceof DiskReadViolation ||
                throwable instanceof NetworkViolation ||
                throwable instanceof UnbufferedIoViolation){
            return "HA_MAIN_THREAD_IO";
        }else if (throwable instanceof IntentReceiverLeakedViolation ||
                throwable instanceof ServiceConnectionLeakedViolation ||
                throwable instanceof InstanceCountViolation){
            return "HA_MEM_LEAK";
        }else if (throwable instanceof LeakedClosableViolation ||
                throwable instanceof SqliteObjectLeakedViolation) {
            return "HA_RESOURCE_LEAK";
        }else if (throwable instanceof FileUriExposedViolation ||
                throwable instanceof CleartextNetworkViolation ||
                throwable instanceof ContentUriWithoutPermissionViolation ||
                throwable instanceof NonSdkApiUsedViolation ||
                throwable instanceof ResourceMismatchViolation ||
                throwable instanceof UntaggedSocketViolation||
                throwable instanceof WebViewMethodCalledOnWrongThreadViolation){
            return "HA_SECURITY_GUARD";
        }
        return "HA_SECURITY_GUARD";
    }

    @Override
    public ViolationInfo convert(Throwable value) {
        ViolationInfo.ViolationInfoBuilder builder = new ViolationInfo.ViolationInfoBuilder(classify(value));
        // The throwable passed in is changed in place, so the caller's own reference also sees the
        // masked message afterwards.
        if (value instanceof CleartextNetworkViolation){
            String exceptionMsg = value.getMessage();
            int uidStartIndex = exceptionMsg.indexOf("UID");
            if (uidStartIndex != -1) {
                try {
                    // "...from UID 10123 to x" becomes "...from UID XXXXX  to x". If "UID" is at
                    // index 0, substring(0, -1) throws; the error is logged and the message is
                    // written back unchanged.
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
            ReflectWrapper wrapper = ReflectWrapper.wrap(value);
            // detailMessage is the Throwable field that getMessage() returns, so later reads of
            // the message see the masked text.
            wrapper.set("detailMessage", exceptionMsg);
        }
        builder.setThrowable(value);
        return builder.build();
    }
}

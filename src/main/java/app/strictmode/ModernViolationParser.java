/*
 * Converts an Android P and later violation-info object, read through reflection, into a
 * ViolationInfo. It reads the private mViolation throwable and sorts it into a category by its
 * Violation subclass. It takes the policy from mPolicy and the stack trace from mStackTrace, or
 * from getStackTrace() when that field is empty. The class implements the raw Converter type, and
 * VersionedConverter stores it as Converter<Object, ViolationInfo>.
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
import android.text.TextUtils;

import convert.Converter;
import reflect.ReflectWrapper;
import perf.strict.ViolationInfo;

@TargetApi(28)
public class ModernViolationParser implements Converter {
    /**
     * Checks the subclasses group by group, so DiskReadViolation gives HA_MAIN_THREAD_IO and
     * LeakedClosableViolation gives HA_RESOURCE_LEAK. A Violation subclass not listed here, or a
     * null, falls through to HA_SECURITY_GUARD.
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
    public ViolationInfo convert(Object value) {
        ReflectWrapper violationInfoWrapper = ReflectWrapper.wrap(value);
        // The platform object keeps the violation as a Throwable in its private mViolation field.
        Throwable violation = (Throwable) violationInfoWrapper.field("mViolation").get();

        ViolationInfo.ViolationInfoBuilder builder = new ViolationInfo.ViolationInfoBuilder(classify(violation));
        builder.setPolicy(
                (Integer) violationInfoWrapper.field("mPolicy").get()
        );
        String stackTrace = (String) violationInfoWrapper.field("mStackTrace").get();
        // If the cached trace field is null or empty, the text comes from calling getStackTrace()
        // by reflection instead.
        if (TextUtils.isEmpty(stackTrace)){
            stackTrace = (String) violationInfoWrapper.method("getStackTrace").get();
            builder.setStackTrace(stackTrace);
        }else {
            builder.setStackTrace(stackTrace);
        }
        // The throwable is stored as well, so later code can inspect the concrete violation type.
        builder.setThrowable(violation);
        return builder.build();
    }
}

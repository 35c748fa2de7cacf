/*
 * Picks a violation parser once, when the class loads, based on the SDK level:
 * ModernViolationParser on P and above, LegacyViolationParser from M up to P, and EmptyConverter
 * below M. Every convert call is passed on to that parser.
 */
package app.strictmode;

import android.os.Build;

import convert.Converter;
import perf.strict.ViolationInfo;

public class VersionedConverter implements Converter {

    private static Converter<Object, ViolationInfo> converter;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            converter = new ModernViolationParser();
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            converter = new LegacyViolationParser();
        }else {
            converter = new EmptyConverter();
        }
    }
    @Override
    public ViolationInfo convert(Object value) {
        return converter.convert(value);
    }
}

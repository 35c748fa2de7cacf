/*
 * Returns null for every input. VersionedConverter chooses it below Android M.
 */
package app.strictmode;

import convert.Converter;
import perf.strict.ViolationInfo;

public class EmptyConverter implements Converter<Object, ViolationInfo> {
    @Override
    public ViolationInfo convert(Object value) {
        return null;
    }
}

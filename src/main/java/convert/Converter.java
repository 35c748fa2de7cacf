/*
 * A generic single-method mapping from a T value to an R result, which the violation parsers
 * implement.
 */
package convert;

public interface Converter<T, R> {
    R convert(T value);
}

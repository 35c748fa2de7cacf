/*
 * Null-safe string equality, with two nulls counted as equal.
 */
package textutil;

/**
 * 字符串小工具.
 */
public class StringHelper {

    /** 两个字符串内容相同时返回true；两者都为null也算相同. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

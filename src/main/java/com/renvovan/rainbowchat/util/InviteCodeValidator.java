/*
 * Checks that a group invite code is one or more ASCII digits or letters.
 */
package com.renvovan.rainbowchat.util;

import java.util.regex.Pattern;

/**
 * 群邀请码的字符规则：只能由数字和英文字母组成（长度由调用方另行检查）.
 */
public class InviteCodeValidator {

    /**
     * For example, "ab12" passes, while "ab-12" and "" fail. Letters outside ASCII, such as
     * accented ones, do not match either.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("^[0-9A-Za-z]+$");

    /**
     * @return true 表示邀请码只含数字和字母；null 或空串返回 false
     */
    public static boolean isValid(String code) {
        return code != null && CODE_PATTERN.matcher(code).matches();
    }
}

package com.quameren.icdr.core.common.utils;

import java.util.regex.Pattern;

/**
 * Validates user input: mobile numbers and passwords.
 */
public class VerifyUtil {

    /**
     * A mainland China mobile number: 11 digits starting with 1, e.g. "13800138000". Null is
     * invalid.
     */
    public static boolean validateMobileNum(String mobile) {
        return mobile != null && Pattern.matches("1\\d{10}", mobile);
    }

    /**
     * The whole password must match regex, e.g. "\\w{6,16}" accepts "abc_12" but not "abc12" or
     * "abc 12x". Null is invalid.
     */
    public static boolean validatePassword(String pw, String regex) {
        return pw != null && Pattern.matches(regex, pw);
    }
}

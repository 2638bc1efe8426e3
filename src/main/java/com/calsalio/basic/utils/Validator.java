/*
 * Whole-string regex checks for mobile numbers and email addresses; null input gives false.
 */
package com.calsalio.basic.utils;

import java.util.regex.Pattern;

/**
 * 手机号、邮箱校验；手机号规则可由应用替换
 */
public class Validator {
    /**
     * Eleven digits starting with 1 and then 3 to 9, for example 13812345678; the field is not
     * final, so it can be reassigned.
     */
    public static String REGEX_MOBILE = "^1[3-9]\\d{9}$";
    public static final String REGEX_EMAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

    public static boolean isMobile(String mobile) {
        return mobile != null && Pattern.matches(REGEX_MOBILE, mobile);
    }

    public static boolean isEmail(String email) {
        return email != null && Pattern.matches(REGEX_EMAIL, email);
    }
}

/*
 * Holds regular expressions for user input and checks strings or EditText contents against them;
 * String.matches requires the whole string to match, not just a part of it.
 */
package com.ralrovel.spzs.util;

import android.widget.EditText;

/**
 * 输入校验
 */
public class ValidateUtil {

    // 字母开头，4到16位字母、数字或下划线
    public static final String USERNAME_PATTERN = "^[A-Za-z][A-Za-z0-9_]{3,15}$";
    /**
     * Eleven digits in total: a 1, then a digit from 3 to 9, then nine more digits.
     */
    public static final String PHONE_PATTERN = "^1[3-9]\\d{9}$";
    public static final String EMAIL_PATTERN = "^[\\w.-]+@[\\w-]+(\\.[\\w-]+)+$";
    // 手机或固定电话
    public static final String PHONE_REGEX = "^(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})$";

    public static boolean matches(String input, String regex) {
        return input != null && input.matches(regex);
    }

    /**
     * Trims first, so leading or trailing spaces do not cause a mismatch.
     */
    public static boolean isValid(String input, String pattern) {
        return matches(input.trim(), pattern);
    }

    public static boolean isValid(EditText input, String pattern) {
        return isValid(input.getText().toString(), pattern);
    }
}

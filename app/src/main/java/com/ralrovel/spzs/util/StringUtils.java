/*
 * Treats null, empty and whitespace-only strings as empty, so "  " gives false.
 */
package com.ralrovel.spzs.util;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && str.trim().length() > 0;
    }
}

/*
 * Formats the current date in the device's default time zone, with no zero padding on the month or
 * the day.
 */
package com.ralrovel.spzs.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 今天的日期，格式与日期选择结果一致，如 2024-3-5
     */
    public static String getToday() {
        return new SimpleDateFormat("yyyy-M-d").format(new Date());
    }
}

/*
 * Formats the current moment with a caller-given SimpleDateFormat pattern, in the default locale
 * and time zone.
 */
package com.renvivel.mgutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /*
     * @Name:按格式输出当前时间（本地时区）
     * @param pattern a SimpleDateFormat pattern
     **/
    public static String formatTime(String pattern) {
        // Each call builds its own formatter, so no formatter instance is shared between threads.
        // An invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}

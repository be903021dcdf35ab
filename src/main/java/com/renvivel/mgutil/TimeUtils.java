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
     * @param pattern a SimpleDateFormat pattern; null or invalid uses DEFAULT_PATTERN
     **/
    public static String formatTime(String pattern) {
        SimpleDateFormat format;
        try {
            format = new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.getDefault());
        } catch (IllegalArgumentException e) {
            format = new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault());
        }
        return format.format(new Date());
    }
}

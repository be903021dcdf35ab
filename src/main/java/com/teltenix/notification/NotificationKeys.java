/*
 * Intent extra keys read by NotificationTempActivity: the destination URL and two optional
 * click-report URLs.
 */
package com.teltenix.notification;

public class NotificationKeys {
    public static final String KEY_CLICK_URL = "notification_click_url";
    public static final String KEY_CLICK_REPORT_URL1 = "notification_click_report_url1";
    public static final String KEY_CLICK_REPORT_URL2 = "notification_click_report_url2";
}

package com.renvivel.mgutil;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 链接工具
 */
public class UrlUtils {

    public static final Pattern SCHEME = Pattern.compile("^(?:(?i:tel):|[a-zA-Z][a-zA-Z0-9+.-]*:(?!\\d))");

    /*
     * @Name:整理要用ACTION_VIEW打开的链接
     * @Description Trims the url; a url without a scheme ("www.a.com/x", "a.com:8080/x") gets
     * "http://", one with a scheme (http, a deeplink, "tel:") stays. Null gives "", so Uri.parse
     * never gets null.
     * @param url
     **/
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String trimmed = url.trim();
        // A scheme is letters, digits, "+", "-" or "." before ":"; a digit after ":" is a port, except after "tel:".
        if (trimmed.length() > 0 && !SCHEME.matcher(trimmed).find()) {
            return "http://" + trimmed;
        }
        return trimmed;
    }
}

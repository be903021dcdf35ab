/*
 * Static entry points that pass monitoring URLs to the Tracker singleton for impression, view,
 * typed-view and click tracking. Every Tracker call sits in a catch of Throwable that only prints
 * the stack trace, so a tracking failure never reaches the caller. Single-URL methods return early
 * on a null or empty URL, and list methods on a null or empty list. All tracking methods except
 * click and clickList first pass each URL through appendSuffix.
 */
package com.teltenix.reporter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import java.util.Iterator;
import java.util.List;

import unnamed.Tracker;

/**
 * 配置sdk对应的监测上报
 */

public final class ReportUrlSender {

    /**
     * 调试开关
     */
    public static final boolean TRACK_FLAG = false;

    public static final String TAG = "MMASDKWrapper";

    public static final String SSP_CONFIG_URL = "https://config.adsdk.example/mmasdk_ssp.xml";

    /**
     * Debug logging follows TRACK_FLAG, then the tracker is configured from SSP_CONFIG_URL; a
     * failure is printed and not retried.
     */
    public static void init(Context context) {
        Tracker tracker = Tracker.getInstance();
        try {
            // 设置调试开关
            tracker.setLogEnabled(TRACK_FLAG);
            // 使用配置地址初始化
            tracker.init(context, SSP_CONFIG_URL);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void track(String url, boolean isMGMI) {
        if (url != null && !TextUtils.isEmpty(url)) {
            Tracker tracker = Tracker.getInstance();
            try {
                tracker.track(appendSuffix(url, isMGMI));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When isMGMI is true a fixed suffix is appended directly with no separator, so it lands after
     * any query string already present; otherwise the URL is returned as is.
     */
    public static String appendSuffix(String url, boolean isMGMI) {
        if (!isMGMI) {
            return url;
        }
        // A null url here makes the StringBuilder constructor throw; every caller invokes
        // appendSuffix inside its try block.
        return new StringBuilder(url)
                .append("trackmkmgtv")
                .toString();
    }

    /**
     * Unlike the single-URL methods, list methods do not skip null or empty entries; each entry is
     * tried on its own, and a failure moves on to the next.
     */
    public static void trackList(List<String> list, boolean isMGMI) {

        if (list == null || list.isEmpty()) {
            return;
        }

        Tracker tracker = Tracker.getInstance();
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String url = iterator.next();
            try {
                tracker.track(appendSuffix(url, isMGMI));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Click URLs are passed unchanged; no suffix is added.
     */
    public static void click(String url) {
        if (url == null || TextUtils.isEmpty(url)) {
            return;
        }

        Tracker tracker = Tracker.getInstance();
        try {
            tracker.click(url);
        } catch (Throwable e) {
            // ignore exception
            e.printStackTrace();
        }
    }

    public static void clickList(List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        Tracker tracker = Tracker.getInstance();
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String url = iterator.next();
            try {
                tracker.click(url);
            } catch (Throwable e) {
                // ignore exception
                e.printStackTrace();
            }
        }
    }

    /**
     * The view may be null; it is handed to trackView as is, once per URL.
     */
    public static void trackViewList(List<String> list, @Nullable View view, boolean isMGMI) {
        if (list == null || list.isEmpty()) {
            return;
        }

        Tracker tracker = Tracker.getInstance();
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String url = iterator.next();
            try {
                tracker.trackView(appendSuffix(url, isMGMI), view);
            } catch (Throwable e) {
                // ignore exception
                e.printStackTrace();
            }
        }
    }

    public static void trackView(String url, @Nullable View view, boolean isMGMI) {
        if (url == null || TextUtils.isEmpty(url)) {
            return;
        }

        Tracker tracker = Tracker.getInstance();
        try {
            tracker.trackView(appendSuffix(url, isMGMI), view);
        } catch (Throwable e) {
            // ignore exception
            e.printStackTrace();
        }
    }

    /**
     * Same checks and suffix handling as trackView, but no view is passed to the tracker.
     */
    public static void trackNoView(String url, boolean isMGMI) {
        if (url == null || TextUtils.isEmpty(url)) {
            return;
        }

        Tracker tracker = Tracker.getInstance();
        try {
            tracker.trackWithoutView(appendSuffix(url, isMGMI));
        } catch (Throwable e) {
            // ignore exception
            e.printStackTrace();
        }
    }

    /**
     * The viewless counterpart of trackViewList; entries are tried one at a time with the same
     * per-entry catch.
     */
    public static void trackListNoView(List<String> list, boolean isMGMI) {
        if (list == null || list.isEmpty()) {
            return;
        }

        Tracker tracker = Tracker.getInstance();
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String url = iterator.next();
            try {
                tracker.trackWithoutView(appendSuffix(url, isMGMI));
            } catch (Throwable e) {
                // ignore exception
                e.printStackTrace();
            }
        }

    }

    /**
     * type is forwarded unchanged to trackViewWithType; this class attaches no meaning to it.
     */
    public static void trackViewType(String url, View view, int type, boolean isMGMI) {

        if (url == null || TextUtils.isEmpty(url)) {
            return;
        }

        Tracker tracker = Tracker.getInstance();
        try {
            tracker.trackViewWithType(appendSuffix(url, isMGMI), view, type);
        } catch (Throwable e) {
            // ignore exception
            e.printStackTrace();
        }
    }

    /**
     * Each entry is tracked with the same view and type.
     */
    public static void trackViewListType(List<String> list, View view, int type, boolean isMGMI) {
        if (list == null || list.isEmpty()) {
            return;
        }

        Tracker tracker = Tracker.getInstance();
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String url = iterator.next();
            try {
                tracker.trackViewWithType(appendSuffix(url, isMGMI), view, type);
            } catch (Throwable e) {
                // ignore exception
                e.printStackTrace();
            }
        }
    }
}

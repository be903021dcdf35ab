/*
 * Holds a VAST-style click element: a click-through URL, a custom click URL, a click count, and a
 * map from tracking type to lists of tracking URLs. All map access goes through getOrCreateList.
 * It treats a null or empty type as DEFAULT_KEY and creates an empty list on first lookup, so
 * reads as well as writes can add keys.
 */
package com.teltenix.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoClicks {

    public static final String DEFAULT_KEY = "[DEFAULT]";

    /** ClickThrough URL */
    public String clickThrough;

    /** ClickTracking URL */
    public final Map<String, List<String>> trackingMap = new HashMap<>();

    public String getCustomClick() {
        return customClick;
    }

    /** CustomClick URL */
    public String customClick;

    /** clickCount */
    public int clickCount;

    public String getClickThrough() {
        return clickThrough;
    }

    public int getClickCount() {
        return clickCount;
    }

    /**
     * Passing null makes getOrCreateList use DEFAULT_KEY, so this returns the default list and
     * creates it if it is missing.
     */
    public List<String> getDefaultTracking() {
        return getTrackingList(null);
    }

    /**
     * Lookups create empty lists, so the map can hold keys with nothing in them. This therefore
     * looks for at least one non-empty list. Example: right after getDefaultTracking(), the map
     * has one empty entry and this returns false.
     */
    public boolean hasTracking() {
        if (trackingMap.isEmpty()) {
            return false;
        }

        for (List<String> values : trackingMap.values()) {
            if (values != null && !values.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return "VideoClicks [clickThrough=" + clickThrough + "]";
    }

    public void setCustomClick(String customClick) {
        this.customClick = customClick;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    /**
     * Returns the live list, never null, because the map field is always set.
     */
    public List<String> getTrackingList(String type) {
        return getOrCreateList(trackingMap, type);
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    /**
     * 新增一个统计回调事件
     *
     * @param type 事件类型
     * @param url  触发回调的 URL
     */
    public void addTracking(String type, String url) {

        // Null or empty URLs are ignored. Within one type, duplicates are skipped through
        // contains, so adding "u" twice under "click" stores it once. The same URL can still
        // appear under two different types.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        List<String> urls = getOrCreateList(trackingMap, type);
        if (urls != null && !urls.contains(url)) {
            urls.add(url);
        }
    }

    /**
     * 获取或者创建指定键的字符串列表
     *
     * @param type 键值, 为空时使用默认键
     * @return 字符串列表, 如果 trackingMap 为空, 则返回 null
     */
    private List<String> getOrCreateList(Map<String, List<String>> trackingMap, String type) {
        // The map field is final and initialized, so this branch only applies if a null map is
        // passed in explicitly.
        if (trackingMap == null) {
            return null;
        }

        if (TextUtils.isEmpty(type)) {
            type = DEFAULT_KEY;
        }

        List<String> urls = trackingMap.get(type);

        if (null != urls) {
            return urls;
        }

        urls = new ArrayList<String>();
        trackingMap.put(type, urls);

        return urls;
    }

}

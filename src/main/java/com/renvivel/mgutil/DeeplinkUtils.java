package com.renvivel.mgutil;

import java.util.List;

/**
 * 深度链接工具（记录跳转）
 */
public class DeeplinkUtils {

    public static final String TAG = "DeeplinkUtils";

    /*
     * @Name:记录一次广告跳转（写入日志）
     * @param targetUrl the url jumped to, may be null
     * @param impressionUrls the ad's impression urls, may be null
     **/
    public static void recordJump(String targetUrl, List<String> impressionUrls) {
        int count = impressionUrls == null ? 0 : impressionUrls.size();
        SourceKitLogger.logDebug(TAG, "jump to " + targetUrl + ", impression urls: " + count);
    }
}

package com.renvivel.mgutil;

/**
 * 跳转记录（记录schema跳转的链接和广告id）
 */
public class SchemaRecorder {

    public static final String TAG = "SchemaRecorder";

    /*
     * @Name:记录一次schema跳转（写入日志）
     * @param url the click url, may be null
     * @param adId
     **/
    public static void record(String url, String adId) {
        SourceKitLogger.logDebug(TAG, "ad " + adId + " jumped to " + url);
    }
}

package com.renvivel.mgutil;

import android.text.TextUtils;

/**
 * 下载工具（网页下载是否需要确认）
 */
public class DownloadUtils {

    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /*
     * @Name:网页发起的下载是否为apk下载（需要用户确认后下载）
     * @param url the download url
     * @param info the mimetype the page gives for it, may be null
     **/
    public static boolean shouldConfirm(String url, String info) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return StringUtils.isApkUrl(url) || APK_MIME_TYPE.equalsIgnoreCase(info);
    }
}

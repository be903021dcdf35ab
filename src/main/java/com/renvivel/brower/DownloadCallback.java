package com.renvivel.brower;

/**
 * Told when a page of a {@link MyWebView} starts a download instead of a page load.
 */
public interface DownloadCallback {

    /**
     * @param url  the address of the file
     * @param info the mime type the server gave for it
     */
    void onDownload(String url, String info);
}

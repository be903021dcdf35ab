/*
 * Holds one download's persisted record: source, destination, progress counters, state and
 * creation time.
 */
package com.renvivel.filedownd;

public class DownloadInfo {

    public String key;
    public String url;
    public long taskId;
    public long totalSize; //file total length
    public long downloadedSize;
    public String state;
    public long createTime;
    //文件存放位置
    public String filePath;

}

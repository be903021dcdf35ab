/*
 * Carries a download's progress or outcome from RangeDownloadTask to FileDownloader's handler.
 * setUrl and setPercent return this, so a progress message can be built in one chained expression.
 */
package com.renvivel.filedownd;

import com.renvivel.task.TaskResponse;

public class DownloadProgress extends TaskResponse<String> {

    public String name;
    /**
     * Whole-number percentage as computed by RangeDownloadTask.
     */
    public int percent;
    public String url;

    //file downloaded absolutely path
    public String path;

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public int getPercent() {
        return percent;
    }

    public DownloadProgress setUrl(String url) {
        this.url = url;
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DownloadProgress setPercent(int percent) {
        this.percent = percent;
        return this;
    }
}

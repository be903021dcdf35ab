/*
 * Wraps one DownloadInfo as a task parameter. It also carries the TaskKey that FileDownloader uses
 * to submit and cancel that task.
 */
package com.renvivel.filedownd;

import android.support.annotation.NonNull;

import com.renvivel.task.TaskKey;
import com.renvivel.task.TaskParam;

public class DownloadEntry extends TaskParam {

    /**
     * Null for entries rebuilt by restoreTasks; startDownload sets it before submitting.
     */
    public TaskKey call;
    public DownloadInfo info;

    public DownloadEntry(@NonNull DownloadInfo info) {
        this.info = info;
    }

    public TaskKey getCall() {
        return call;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public void setCall(TaskKey call) {
        this.call = call;
    }
}

/*
 * Handles two download-notification broadcasts, keyed by the action string, the EXTRA_TYPE int and
 * the EXTRA_URL download URL. A delete action for either known type drops that URL's dynamic view
 * and task from the FileDownloader singleton. A click action only acts for TYPE_SECOND, where it
 * opens the finished file.
 */
package com.teltenix.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvivel.filedownd.FileDownloader;

public class NotificationReceiver extends BroadcastReceiver {
    // 记录notification状态
    public static final String EXTRA_ID = "fznotificationID";
    public static final String EXTRA_TYPE = "notificationType";
    public static final String EXTRA_UUID = "notificationUUID";
    public static final String EXTRA_URL = "notificationURL";

    public static final int TYPE_NONE = -1;
    public static final int TYPE_FIRST = 100;
    public static final int TYPE_SECOND = 101;

    // Notification BroadCastReceiver
    public static final String ACTION_DOWNLOAD_CLICK = "notification.apk.download.click";

    public static final String ACTION_DOWNLOAD_DELETE = "notification.apk.download.delete";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing type extra yields TYPE_NONE, which neither branch accepts, so such a broadcast
        // does nothing.
        int type = intent.getIntExtra(EXTRA_TYPE, TYPE_NONE);
        String url = intent.getStringExtra(EXTRA_URL);

        if (ACTION_DOWNLOAD_DELETE.equals(action)) {
            if (type == TYPE_FIRST || type == TYPE_SECOND) {
                FileDownloader.getInstance(context).removeDynamicView(url);
                FileDownloader.getInstance(context).removeTaskByUrl(url);
            }
        } else if (ACTION_DOWNLOAD_CLICK.equals(action) && type == TYPE_SECOND) {
            // 第二投放点击时打开已下载的文件
            FileDownloader downloader = FileDownloader.getInstance(context);
            // The view is fetched and cancelled before removeDynamicView drops its URL entry, and
            // the completed file is opened last.
            downloader.getDynamicView(url).cancel();
            downloader.removeDynamicView(url);
            downloader.openCompletedFile(url);
        }
    }

}

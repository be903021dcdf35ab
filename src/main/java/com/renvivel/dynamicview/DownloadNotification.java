/*
 * Builds and posts one download progress notification under the id given to the constructor. The
 * constructor registers the two notification channels, guarded by a static flag, and fetches the
 * NotificationManager. showCachingNotification creates the builder and posts an ongoing
 * notification. showDownloadProgress reuses that builder, adds delete and tap broadcasts, a
 * progress bar and texts, and posts it again. builder is created only in buildNotification, so
 * showCachingNotification must run before showDownloadProgress or setAutoCancelOngoing.
 */
package com.renvivel.dynamicview;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.teltenix.R;
import com.teltenix.notification.NotificationReceiver;

import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class DownloadNotification {

    public static final int DEFAULT_ID = 5;
    public Context context;
    public Notification notification;
    public NotificationCompat.Builder builder;
    public NotificationManager notificationManager;
    public final static String KEY_NOTIFICATION_TYPE = "notification_type";
    // 通知渠道id
    public static final String CHANNEL_TOOLBAR = "1";
    public static final String CHANNEL_MESSAGE = "2";
    public int notificationId;
    /**
     * Request code for both PendingIntents; it stays 0 unless a caller sets it, and the two
     * intents still differ because their actions differ.
     */
    public int requestCode;
    /**
     * Static, so the check spans all instances; it turns true only after both channels are created
     * without an exception, so a failed attempt is retried by the next instance.
     */
    public static boolean channelsCreated = false;

    /**
     * @param context      通知触发的上下文
     * @param notificationId 通知id
     */
    public DownloadNotification(Context context, int notificationId) {
        createChannels(context);
        this.context = context;
        this.notificationId = notificationId;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // create channel
    public static void createChannels(Context context) {
        try {
            // Channels exist only from API 26 (Android O) on; on older versions nothing is
            // registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channelsCreated) {
                // create manager instance
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // create channel
                NotificationChannel toolbarChannel = new NotificationChannel(CHANNEL_TOOLBAR,
                        "通知栏工具", NotificationManager.IMPORTANCE_LOW);
                NotificationChannel messageChannel = new NotificationChannel(CHANNEL_MESSAGE,
                        "消息通知", NotificationManager.IMPORTANCE_DEFAULT);
                // Lights, light colour and badge are set only on the toolbar channel; the message
                // channel keeps the defaults.
                toolbarChannel.enableLights(true);
                toolbarChannel.setLightColor(Color.RED);
                toolbarChannel.setShowBadge(true);

                notificationManager.createNotificationChannel(toolbarChannel);
                notificationManager.createNotificationChannel(messageChannel);
                channelsCreated = true;
            }
        } catch (Exception e) {
        }
    }


    public void show() {
        try {
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        try {
            notificationManager.cancel(notificationId);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void setAutoCancelOngoing(boolean autoCancel, boolean ongoing) {
        builder.setAutoCancel(autoCancel);
        builder.setOngoing(ongoing);
    }

    /**
     * Sets only title, icon, text and the current timestamp, and keeps both the builder and the
     * built notification for later calls.
     */
    private void buildNotification(String title, String contentText, String channelID) {
        builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_ssp_icon)
                .setContentText(contentText)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setChannelId(channelID);
            }
        } catch (Exception e) {
        }
        notification = builder.build();
    }

    private void setChannelId(String channelID) {
        try {
            // Calls setChannelId through reflection; if the builder class does not declare the
            // method, the exception is logged and the notification has no channel.
            Method method = builder.getClass().getDeclaredMethod("setChannelId", String.class);
            method.setAccessible(true);
            if (method != null) {
                method.invoke(builder, channelID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //启动下载通知
    public void showCachingNotification() {
        String contentTitle = context.getString(R.string.download_is_caching);
        String contentText = "";
        buildNotification(contentTitle, contentText, CHANNEL_TOOLBAR);
        // Assigns the flag instead of OR-ing it, so any flags the builder set are replaced by
        // FLAG_ONGOING_EVENT alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        show();
    }

    //更新下载进度通知
    public void showDownloadProgress(String uuidString, String url, @Nullable String title, @Nullable String contentText, int percent) {
        Intent slienceIntent = new Intent(context, NotificationReceiver.class);
        slienceIntent.setAction("notification.apk.download.delete");
        // The notificationType extra is 101 when percent is exactly 100 and 100 for any other
        // value.
        if(percent == 100) {
            slienceIntent.putExtra("notificationType", 101);
        } else {
            slienceIntent.putExtra("notificationType", 100);
        }
        slienceIntent.putExtra("notificationURL", url);
        slienceIntent.putExtra("notificationUUID", uuidString);
        slienceIntent.putExtra("fznotificationID", notificationId);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so each
        // update carries the latest URL, UUID and type.
        PendingIntent deleteIntent =
                PendingIntent.getBroadcast(context, requestCode, slienceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setDeleteIntent(deleteIntent);

        // Same extras as the delete intent but a different action, which makes it a separate
        // PendingIntent even with the same request code.
        Intent updateClick = new Intent(context, NotificationReceiver.class);
        updateClick.setAction("notification.apk.download.click");
        if(percent == 100) {
            updateClick.putExtra("notificationType", 101);
        } else {
            updateClick.putExtra("notificationType", 100);
        }
        updateClick.putExtra("notificationURL", url);
        updateClick.putExtra("notificationUUID", uuidString);
        updateClick.putExtra("fznotificationID", notificationId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, updateClick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        // If contentText is empty, percent 42 gives the downloading string plus "·42%". An empty
        // title falls back to the finish title at 100 percent and to the caching title below it.
        String scheduleTitle = TextUtils.isEmpty(title) ? context.getString(percent == 100 ? R.string.apk_download_finish_title : R.string.download_is_caching) : title;
        String scheduleText = TextUtils.isEmpty(contentText) ? context.getString(R.string.str_downloading) + "·" + percent + "%" : contentText;
        // The maximum is 100, so percent is used directly as the bar value; false keeps the bar
        // determinate.
        builder.setProgress(100, percent, false)
                .setContentTitle(scheduleTitle)
                .setContentText(scheduleText);
        // Rebuilds from the shared builder, so the delete and content intents set above stay on
        // later updates.
        notification = builder.build();

        show();
    }


}

/*
 * Runs a single process-wide download manager. startDownload stores a DownloadInfo in the
 * in-memory entries map under the caller's key, then submits a RangeDownloadTask through
 * TaskManager. The task's callbacks post MSG_PROGRESS and MSG_COMPLETE messages to
 * DownloadHandler, which drives one DownloadNotification per URL; on success it also reports
 * completion and opens the file. DownloadInfoDao persists the records, so the constructor can
 * rebuild unfinished entries after a restart. The remove methods cancel the task, delete the
 * record and file, and drop the map entry, while the lookup methods scan the same map by key, URL
 * or numeric id.
 */
package com.renvivel.filedownd;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvivel.dynamicview.DownloadNotification;
import com.renvivel.filedownd.database.DownloadInfoDao;
import com.renvivel.mgutil.ExecutorManager;
import com.renvivel.mgutil.FileOpener;
import com.renvivel.mgutil.FileUtils;
import com.renvivel.mgutil.StorageUtils;
import com.renvivel.task.TaskCallback;
import com.renvivel.task.TaskKey;
import com.renvivel.task.TaskManager;
import com.renvivel.task.TaskSpec;
import com.teltenix.R;
import com.teltenix.reporter.ConvertionManager;
import com.teltenix.reporter.ConvertionType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FileDownloader {

    public static final String TAG = "FzFiledownd";

    /**
     * Static so the handler and callbacks can reach it through getContext; it is set by the
     * constructor, which getInstance runs once.
     */
    public static Context context;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile FileDownloader instance;

    /**
     * Message codes that DownloadHandler switches on; a progress message carries a
     * DownloadProgress holding only a percent and a URL.
     */
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_COMPLETE = 2;
    /**
     * Three days in milliseconds: 3*24*60*60*1000 = 259,200,000, which fits in int before it is
     * widened to long.
     */
    public static final long CACHE_EXPIRE_MS = 3 * 24 * 60 * 60 * 1000;

    /**
     * Public Downloads directory on external storage; startDownload builds every new file path
     * under it.
     */
    public File downloadDir;
    public DownloadInfoDao dbHelper;
    public TaskManager taskExecutor;
    public DownloadHandler handler;

    /**
     * Keyed by the caller's key, or by a millisecond timestamp string when startDownload gets
     * none; removeById and getFilePathById look up String.valueOf(id) in this same map.
     */
    public Map<String, DownloadEntry> entries = new HashMap<>();
    /**
     * One notification per URL, created lazily by getDynamicView and reused for every later
     * message about that download.
     */
    public Map<String, DownloadNotification> dynamicViews = new HashMap<>();

    /**
     * Creates the executor, DAO and handler before calling restoreTasks, which needs dbHelper and
     * entries. The no-argument Handler binds to the constructing thread's Looper, so messages are
     * handled on that thread.
     */
    public FileDownloader(Context context) {
        this.downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        FileDownloader.context = context;
        taskExecutor = new TaskManager(ExecutorManager.getInstance().getFixedPool());
        dbHelper = new DownloadInfoDao(context);
        handler = new DownloadHandler(this);
        restoreTasks();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * restore uncompleted tasks when app restart
     */
    private void restoreTasks() {
        try {
            // Read once, so every record is judged against the same instant.
            long now = System.currentTimeMillis();

            List<DownloadInfo> infos = dbHelper.queryAll();
            if (infos != null && infos.size() > 0) {
                for (DownloadInfo info : infos) {
                    if (info == null) {
                        continue;
                    }
                    //if exceed expire day,cache must be deleted
                    if (now - info.createTime > CACHE_EXPIRE_MS) {
                        // Example: a record created four days ago exceeds 259,200,000 ms, so both
                        // its file and its row are deleted.
                        FileUtils.deleteFile(info.filePath);
                        dbHelper.deleteDownloadInfo(info);
                    } else if (info.downloadedSize >= info.totalSize) {
                        dbHelper.deleteDownloadInfo(info);
                    } else {
                        // Anything else stays as an unfinished entry with no TaskKey; it is not
                        // resubmitted here.
                        DownloadEntry entry = new DownloadEntry(info);
                        entries.put(info.key, entry);
                    }
                }
            }
        } catch (Exception e) {
            // An exception midway keeps the entries restored so far and skips the rest.
            e.printStackTrace();
        }
    }

    /**
     * cancel download task by url
     */
    private void cancelByUrl(String url) {
        // Delegates to removeByUrl, so cancelling also deletes the stored record and the partial
        // file.
        removeByUrl(url);
    }

    private void cancelIfPresent(String key) {
        if (!entries.containsKey(key)) {
            return;
        }
        removeByKey(key);
    }

    /**
     * Takes the text after the last slash, so a URL with no slash yields an empty name. A name
     * containing .apk is cut at its last dot and given .apk again; for example, app.apk?v=2
     * becomes app.apk.
     */
    private String extractFileName(@NonNull String url) {
        String fileName = url.contains("/") ? url.substring(url.lastIndexOf("/") + 1) : "";

        if (!TextUtils.isEmpty(fileName) && fileName.toLowerCase().contains(".apk")) {
            fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".apk";
        }

        return fileName;
    }

    /**
     * Finds the first entry whose info.key matches, cancels its task and deletes its row and file.
     * It removes the entry through the iterator, so the map is not changed under the loop. Returns
     * false for an empty key or when nothing matches.
     */
    public boolean removeByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        Iterator<Map.Entry<String, DownloadEntry>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, DownloadEntry> entityEntry = it.next();
            if (entityEntry == null) {
                continue;
            }

            DownloadEntry entry = entityEntry.getValue();
            if (entry == null) {
                continue;
            }

            DownloadInfo info = entry.getInfo();
            if (info != null && TextUtils.equals(key, info.key)) {
                if (entry.getCall() != null) {
                    // Cancel and cleanup are guarded separately, so a failed cancel still deletes
                    // the record and the file.
                    try {
                        taskExecutor.cancel(entry.getCall());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    dbHelper.deleteDownloadInfo(info);
                    FileUtils.deleteFile(info.filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                it.remove();
                return true;
            }
        }

        return false;
    }

    @Nullable
    public String getFilePathByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Iterator<Map.Entry<String, DownloadEntry>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, DownloadEntry> entityEntry = it.next();
            if (entityEntry == null) {
                continue;
            }

            DownloadEntry entry = entityEntry.getValue();
            if (entry == null) {
                continue;
            }

            DownloadInfo info = entry.getInfo();
            if (info != null && TextUtils.equals(url, info.url)) {
                return info.filePath;
            }
        }

        return null;
    }

    @Nullable
    public DownloadInfo getInfoByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Iterator<Map.Entry<String, DownloadEntry>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, DownloadEntry> entityEntry = it.next();
            if (entityEntry == null) {
                continue;
            }

            DownloadEntry entry = entityEntry.getValue();
            if (entry == null) {
                continue;
            }

            DownloadInfo info = entry.getInfo();
            if (info != null && TextUtils.equals(url, info.url)) {
                return info;
            }
        }

        return null;
    }

    @Nullable
    public DownloadInfo getCompletedInfo(String key) {
        DownloadEntry entry = entries.get(key);

        if (entry == null) {
            return null;
        }

        DownloadInfo info = entry.getInfo();
        if (info == null) {
            return null;
        }

        if (DownloadInfoDao.STATUS_COMPLETED.equals(info.state)) {
            return info;
        }

        return null;
    }

    /**
     * The argument is matched against info.url through getInfoByUrl; DownloadHandler passes the
     * download URL. Nothing happens when no entry matches, and an empty path shows a toast instead
     * of opening the file.
     */
    public void openCompletedFile(String key) {
        DownloadInfo info = getInfoByUrl(key);
        if (info != null) {
            String filePath = info.filePath;
            if (!TextUtils.isEmpty(filePath)) {
                FileOpener.openFile(context, filePath);
            } else {
                Toast.makeText(context, R.string.file_not_exists, 2000).show();
            }
        }
    }

    @NonNull
    public DownloadNotification getDynamicView(@NonNull String key) {
        if (dynamicViews.containsKey(key)) {
            return dynamicViews.get(key);
        }

        // A random value in the range 0 to 9999.
        int requestCode = new Random().nextInt(10000);
        DownloadNotification downloadNotification = new DownloadNotification(context, new Random().nextInt(10000));
        downloadNotification.requestCode = requestCode;
        downloadNotification.showCachingNotification();
        dynamicViews.put(key, downloadNotification);
        return downloadNotification;
    }

    /**
     * Only drops the cache entry; nothing here dismisses the notification itself.
     */
    public void removeDynamicView(@Nullable String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        dynamicViews.remove(key);
    }

    @Nullable
    public String getApkPackageName(@NonNull String absPath) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageArchiveInfo(absPath, 0);
            if (packageInfo != null) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                if (applicationInfo != null) {
                    return applicationInfo.packageName;
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static FileDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Every download starts from byte zero, because any existing entry for the same URL is
     * cancelled and its file deleted first. The key, taken from the clock when empty, is returned
     * even when permission is missing; in that case the entry stays in the map but nothing is
     * submitted.
     */
    public String startDownload(@Nullable String key, @NonNull final String url) {
        String filePath = downloadDir.getAbsolutePath();

        if (TextUtils.isEmpty(key)) {
            key = Long.toString(System.currentTimeMillis());
        }

        //start from 0 everytime
        cancelByUrl(url);

        final DownloadInfo info = new DownloadInfo();
        info.key = key;
        info.url = url;
        if (TextUtils.isEmpty(filePath)) {
            filePath = downloadDir.getAbsolutePath();
        }
        // Ensures one separator between the directory and the file name; for example,
        // /sdcard/Download plus app.apk gives /sdcard/Download/app.apk.
        filePath = filePath.endsWith(File.separator) ? filePath : filePath + File.separator;
        filePath += extractFileName(url);
        info.filePath = filePath;
        info.downloadedSize = 0;
        info.totalSize = 0;
        info.createTime = System.currentTimeMillis();
        info.state = DownloadInfoDao.STATUS_INIT;

        DownloadEntry entry = new DownloadEntry(info);
        // A fresh TaskKey is attached before the entry is stored, so the remove methods can cancel
        // this task.
        entry.setCall(new TaskKey());
        entries.put(key, entry);

        // The callbacks post to the handler instead of touching notifications directly, so
        // notification updates run on the handler's Looper thread whatever thread the task reports
        // from.
        TaskSpec taskSpec = new TaskSpec(new RangeDownloadTask(dbHelper), entry,
                new TaskCallback<DownloadProgress>() {
                    @Override
                    public void onProgress(Integer... progress) {
                        // progress[0] becomes the percent; the captured url lets the handler find
                        // this download's notification.
                        FileDownloader.getHandler(FileDownloader.this)
                                .sendMessage(FileDownloader
                                        .getHandler(FileDownloader.this).obtainMessage(MSG_PROGRESS,
                                                new DownloadProgress().setPercent(progress[0]).setUrl(url)));
                    }

                    @Override
                    public void onSuccess(DownloadProgress result) {
                        // The task's DownloadProgress already carries the URL, the key as its
                        // name, the file path and any failure text.
                        FileDownloader.getHandler(FileDownloader.this)
                                .sendMessage(FileDownloader
                                        .getHandler(FileDownloader.this).obtainMessage(MSG_COMPLETE, result));
                    }

                    @Override
                    public void onStart() {
                        // Reports the start with the key and the target path.
                        ConvertionManager.getInstance().dispatchConvertion(FileDownloader.getContext(),
                                info.key, ConvertionType.CONVERTION_TYPE_DOWNLOAD_START, null, info.filePath);
                    }
                });

        if (!checkStoragePermission(context)) {
            return key;
        }


        taskExecutor.submitSingle(taskSpec, entry.getCall());
        return key;
    }


    /**
     * Shows a toast in both branches: a no-permission message when it returns false, or a starting
     * message when it returns true.
     */
    private boolean checkStoragePermission(Context context) {

        if (!StorageUtils.hasStoragePermission(getContext())) {
            Toast.makeText(context, context.getString(R.string.mgmi_apk_download_no_permission_title), Toast.LENGTH_SHORT).show();
            return false;
        }
        else
        {
            Toast.makeText(context, context.getString(R.string.mgmi_str_start_download), Toast.LENGTH_SHORT).show();
            return true;
        }
    }



    /**
     * Same scan as removeByKey, but matched on info.url; here an exception from cancel propagates
     * to the caller.
     */
    public boolean removeByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Iterator<Map.Entry<String, DownloadEntry>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, DownloadEntry> entityEntry = it.next();
            if (entityEntry == null) {
                continue;
            }

            DownloadEntry entry = entityEntry.getValue();
            if (entry == null) {
                continue;
            }

            DownloadInfo info = entry.getInfo();
            if (info != null && TextUtils.equals(url, info.url)) {
                if (entry.getCall() != null) {
                    taskExecutor.cancel(entry.getCall());
                }
                try {
                    dbHelper.deleteDownloadInfo(info);
                    FileUtils.deleteFile(info.filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                it.remove();
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the id's decimal string as the map key, so 42 looks up "42". Returns true whenever an
     * entry existed, even if cleanup threw.
     */
    public boolean removeById(long id) {
        DownloadEntry entry = entries.get(String.valueOf(id));

        if (entry == null) {
            return false;
        }

        if (entry.getCall() != null) {
            try {
                taskExecutor.cancel(entry.getCall());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DownloadInfo info = entry.getInfo();
        if (info != null) {
            try {
                dbHelper.deleteDownloadInfo(info);
                FileUtils.deleteFile(info.filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        entries.remove(String.valueOf(id));

        return true;
    }

    @Nullable
    public String getFilePathById(long id) {
        // Same String.valueOf(id) lookup as removeById.
        DownloadEntry entry = entries.get(String.valueOf(id));

        if (entry == null) {
            return null;
        }

        DownloadInfo info = entry.getInfo();
        if (info == null) {
            return null;
        }

        return info.filePath;
    }

    /**
     * Performs the same steps as removeByUrl.
     */
    public boolean removeTaskByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Iterator<Map.Entry<String, DownloadEntry>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, DownloadEntry> entityEntry = it.next();
            if (entityEntry == null) {
                continue;
            }

            DownloadEntry entry = entityEntry.getValue();
            if (entry == null) {
                continue;
            }

            DownloadInfo info = entry.getInfo();
            if (info != null && TextUtils.equals(url, info.url)) {
                if (entry.getCall() != null) {
                    taskExecutor.cancel(entry.getCall());
                }
                try {
                    dbHelper.deleteDownloadInfo(info);
                    FileUtils.deleteFile(info.filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                it.remove();
                return true;
            }
        }

        return false;
    }

    private void updateState(DownloadInfo info, String state) {

        try {
            // The state changes in memory even if the database update then throws.
            info.state = state;
            dbHelper.updateDownloadInfo(info);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static accessor the anonymous callbacks use to reach the handler.
     */
    public static DownloadHandler getHandler(FileDownloader fileDownloader) {
        return fileDownloader.handler;
    }

    /**
     * Holds the downloader weakly, so a pending message does not keep it reachable; messages that
     * arrive after it is collected are dropped.
     */
    private static class DownloadHandler extends Handler {
        public WeakReference<FileDownloader> owner;

        public DownloadHandler(FileDownloader downloader) {
            owner = new WeakReference<>(downloader);
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner == null) {
                return;
            }

            FileDownloader downloader = owner.get();
            if (downloader == null) {
                return;
            }

            switch (msg.what) {
                case MSG_PROGRESS:
                    DownloadProgress result = (DownloadProgress) msg.obj;
                    if (result == null) {
                        break;
                    }

                    String url = result.getUrl();

                    DownloadNotification view = downloader.getDynamicView(url);
                    // Null for progress messages, which carry only a percent and a URL.
                    String name = result.getName();
                    view.setAutoCancelOngoing(false, true);
                    view.showDownloadProgress(name, url, null, null, result.getPercent());

                    break;
                case MSG_COMPLETE:
                    DownloadProgress completeProgress = (DownloadProgress) msg.obj;
                    if (completeProgress == null) {
                        break;
                    }

                    String actionUrl = completeProgress.getUrl();
                    DownloadNotification localView = downloader.getDynamicView(actionUrl);
                    String completeName = completeProgress.getName();
                    localView.setAutoCancelOngoing(false, true);
                    // RangeDownloadTask sets result text or an error only on failure paths. Its
                    // text is shown when present; otherwise a generic failure text is shown.
                    if (completeProgress.getError() != null || completeProgress.getResult() != null) {
                        if (completeProgress.getResult() != null) {
                            localView.showDownloadProgress(completeName, actionUrl, null, completeProgress.getResult(), completeProgress.getPercent());
                        } else {
                            localView.showDownloadProgress(completeName, actionUrl, null, "下载失败", completeProgress.getPercent());
                        }
                    } else {
                        // On success the bar is forced to 100. Completion is reported with the
                        // APK's package name when the name, which is the download key, is set, and
                        // then the file is opened by URL.
                        localView.showDownloadProgress(completeName, actionUrl, null, "下载完成", 100);
                        if (!TextUtils.isEmpty(completeProgress.name) ) {
                            String absPath = completeProgress.path;
                            String packageName = downloader.getApkPackageName(absPath);
                            ConvertionManager.getInstance().dispatchConvertion(FileDownloader.getContext(),
                                    completeProgress.name, ConvertionType.CONVERTION_TYPE_DOWNLOAD_COMPLETE, packageName, completeProgress.path);
                        }

                        downloader.openCompletedFile(actionUrl);
                    }

                    break;
                default:
                    break;
            }
        }
    }
}

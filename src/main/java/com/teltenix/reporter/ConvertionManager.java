/*
 * Stores conversion-tracking records and sends their report URLs as a download and install move
 * through their stages. saveRecord stores a report template under a tracking id with a two-day
 * expiry and, on first use, registers a package-added receiver. dispatchConvertion finds records
 * by id for download events or by package name for install events. It fills [CLICK_STATUS] with a
 * stage code and sends the request; install completion, raised by that receiver, also deletes the
 * record. Within this class packageName is only set by DOWNLOAD_COMPLETE, so install events find a
 * record only after that call.
 */
package com.teltenix.reporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvivel.netlib.request.RequestUtils;
import com.teltenix.boot.SdkHelper;
import com.teltenix.net.request.HttpRequestBuilder;

import java.util.Iterator;
import java.util.List;

/**
 * 保存和分发带转化id的上报url
 */

public class ConvertionManager {

    /**
     * Two days in milliseconds: 2 × 24 × 60 × 60 × 1000 = 172,800,000.
     */
    public static final long EXPIRE_MILLIS = 2L * 24 * 60 * 60 * 1000;

    public DownloadInfoDao downloadDao = new DownloadInfoDao(SdkHelper.getAppContext());

    public static ConvertionManager instance;

    /**
     * Flips to true on the first valid saveRecord call, which is the only place the receiver is
     * registered.
     */
    public boolean receiverRegistered = false;

    public static ConvertionManager getInstance() {
        if (instance == null) {
            synchronized(ConvertionManager.class) {
                if (instance == null) {
                    instance = new ConvertionManager();
                }
            }
        }

        return instance;
    }

    public void saveRecord(Context context, String id, String url) {
        // Without a context or a non-empty id nothing is stored and the receiver is not
        // registered.
        if(null == context || TextUtils.isEmpty(id)) {
            return;
        }

        if (!receiverRegistered) {
            receiverRegistered = true;
            registerPackageReceiver(context.getApplicationContext());
        }

        TrackRecord trackRecord = new TrackRecord();
        trackRecord.trackId = id;
        trackRecord.trackData = url;
        // The expiry is stored as a decimal string of epoch milliseconds; with a current time of
        // 1,000,000 ms it becomes "173800000".
        trackRecord.expireTime = String.valueOf(System.currentTimeMillis() + EXPIRE_MILLIS);

        try {
            downloadDao.insert(trackRecord);
        } catch (Exception e) {
            // ignore exception
            e.printStackTrace();
        }
    }

    public void purgeExpired(Context context) {
        try {
            // Records whose stored expiry is earlier than now are deleted; an expiry string that
            // fails to parse throws, which ends the whole pass with the remaining records
            // untouched.
            List<TrackRecord> records = downloadDao.queryAll();
            if (records != null && !records.isEmpty()) {
                Iterator<TrackRecord> itr = records.iterator();
                long currentTime = System.currentTimeMillis();
                while(itr.hasNext()) {
                    TrackRecord record = itr.next();
                    if (record != null) {
                        long expireTime = Long.valueOf(record.expireTime);
                        if (currentTime > expireTime) {
                            deleteInfo(record);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore exception
        }
    }

    private void registerPackageReceiver(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so the filter needs this data scheme or it
        // would match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(packageReceiver, filter);
    }

    /**
     *
     * @param packageName : 下载完成、开始安装、安装完成时使用的包名
     * @param url : 下载开始时更新到记录中的下载地址
     */
    public void dispatchConvertion(Context context, String id, ConvertionType type, String packageName, String url){
        // Types outside the six handled here send nothing; any exception from a lookup or a send
        // is printed and stops the remaining records.
        try {
            if (type == ConvertionType.CONVERTION_TYPE_DOWNLOAD_START
                    || type == ConvertionType.CONVERTION_TYPE_USER_CANCEL_DOWNLOAD
                    || type == ConvertionType.CONVERTION_TYPE_USER_PAUSE_DOWNLOAD) {
                // 1.下载开始、用户取消或暂停下载，按id查找记录，url不为空时更新记录中的下载地址，再发送上报
                List<TrackRecord> records = downloadDao.queryByKey(id);
                if (records != null && !records.isEmpty()) {
                    Iterator<TrackRecord> iterator = records.iterator();
                    while(iterator.hasNext()) {
                        TrackRecord record = iterator.next();
                        // A non-empty url is saved into trackPath before reporting; the report
                        // itself still uses trackData, which this does not change.
                        if (!TextUtils.isEmpty(url)) {
                            // 动态修改url
                            updateStartUrl(record, url);
                        }
                        sendReport(context, record, type);
                    }
                }

            } else if (type == ConvertionType.CONVERTION_TYPE_START_INSTALL) {
                // 2. 安装开始，按包名查找记录并发送上报，不删除记录
                if (!TextUtils.isEmpty(packageName)) {
                    // Reached only for a non-empty package name; records are reported but kept, so
                    // install completion can still find them.
                    List<TrackRecord> records = downloadDao.queryByPackage(packageName);
                    if (records != null && !records.isEmpty()) {
                        Iterator<TrackRecord> iterator = records.iterator();
                        while (iterator.hasNext()) {
                            TrackRecord record = iterator.next();
                            sendReport(context, record, type);
                        }
                    }
                }
            } else if (type == ConvertionType.CONVERTION_TYPE_DOWNLOAD_COMPLETE) {
                // 3.下载完成，如果packageName不为空，会把包名更新到数据库中的记录.
                List<TrackRecord> records = downloadDao.queryByKey(id);
                if (records != null && !records.isEmpty()) {
                    Iterator<TrackRecord> iterator = records.iterator();
                    while (iterator.hasNext()) {
                        TrackRecord record = iterator.next();
                        // Storing the package name here is what lets later START_INSTALL and
                        // INSTALL_COMPLETE lookups by package find this record.
                        if (!TextUtils.isEmpty(packageName)) {
                            // 动态修改包名
                            updateCompleteUrl(record, packageName);
                        }
                        sendReport(context, record, type);
                    }
                }

            } else if(type == ConvertionType.CONVERTION_TYPE_INSTALL_COMPLETE) {
                // 4.安装完成, 发送安装完成的上报并删除对应数据
                if (!TextUtils.isEmpty(packageName)) {
                    List<TrackRecord> records = downloadDao.queryByPackage(packageName);
                    if (records != null && !records.isEmpty()) {
                        Iterator<TrackRecord> iterator = records.iterator();
                        while(iterator.hasNext()) {
                            TrackRecord record = iterator.next();
                            sendReport(context, record, type);

                            // Deleting after reporting makes each record report install completion
                            // once; a repeat package-added broadcast for the same package finds
                            // nothing.
                            deleteInfo(record);
                        }
                    }
                }
            }
        } catch ( Exception e) {
            // ignore exception
            e.printStackTrace();
        }
    }

    /**
     * insertInfo and deleteInfo share the manager's lock, so their individual DAO calls never run
     * at the same time as each other.
     */
    private synchronized void insertInfo(@NonNull TrackRecord trackRecord) {
        try {
            downloadDao.insert(trackRecord);
        } catch (Exception e) {
            e.printStackTrace();
            // ignore exception
        }
    }

    private synchronized void deleteInfo(@NonNull TrackRecord trackRecord) {
        try {
            downloadDao.delete(trackRecord);
        } catch (Exception e) {
            e.printStackTrace();
            // ignore exception
        }

    }

    private void updateStartUrl(TrackRecord record, String url) {
        // The DAO here offers no update, so the edit is made by deleting every row with this
        // trackId and inserting the changed record.
        deleteInfo(record);
        record.trackPath = url;
        insertInfo(record);
    }

    private void updateCompleteUrl(TrackRecord record, String url) {
        deleteInfo(record);
        record.packageName = url;
        insertInfo(record);
    }


    private void sendReport(Context context, TrackRecord record, ConvertionType convertionType) {
        // The template comes from trackData; an empty template, or a null result from
        // replaceStatus, sends nothing.
        String report_url = replaceStatus(record.trackData, convertionType);

        if (!TextUtils.isEmpty(report_url)) {
            RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(report_url), null);
        }
    }

    private String replaceStatus(String url, ConvertionType convertionType) {

        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // A null or empty template was returned unchanged above; one without the placeholder
        // returns null, so no report is sent for either.
        if (!url.contains("[CLICK_STATUS]")) {
            return null;
        }

        // Stage codes: cancel 2, start 1, pause 6, download complete 3, start install 4, install
        // complete 5. For DOWNLOAD_COMPLETE a template ending in s=[CLICK_STATUS] becomes s=3, and
        // every occurrence is replaced.
        if (convertionType == ConvertionType.CONVERTION_TYPE_USER_CANCEL_DOWNLOAD) {
            return url.replace("[CLICK_STATUS]", "2");

        } else if (convertionType == ConvertionType.CONVERTION_TYPE_DOWNLOAD_START) {
            return url.replace("[CLICK_STATUS]","1");

        } else if (convertionType == ConvertionType.CONVERTION_TYPE_USER_PAUSE_DOWNLOAD) {
            return url.replace("[CLICK_STATUS]","6");

        } else if (convertionType == ConvertionType.CONVERTION_TYPE_DOWNLOAD_COMPLETE)  {
            return url.replace("[CLICK_STATUS]","3");

        } else if (convertionType == ConvertionType.CONVERTION_TYPE_INSTALL_COMPLETE) {
            return url.replace("[CLICK_STATUS]", "5");

        } else if (convertionType == ConvertionType.CONVERTION_TYPE_START_INSTALL) {
            return url.replace("[CLICK_STATUS]", "4");
        }
        return url;
    }

    public final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                Uri data = intent.getData();
                // The scheme-specific part of a package: URI is the package name; it is dispatched
                // as install complete with empty id and url, which that branch does not use.
                String packageName = data.getSchemeSpecificPart();
                if (!TextUtils.isEmpty(packageName)) {
                    ConvertionManager.this.dispatchConvertion(context, "", ConvertionType.CONVERTION_TYPE_INSTALL_COMPLETE, packageName, "");
                }
            }
        }
    };

}

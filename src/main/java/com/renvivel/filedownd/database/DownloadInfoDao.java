/*
 * Stores and reads download task records in the first table that DbManager names. It converts
 * between DownloadInfo objects and rows of strings laid out by DownloadDbSchema. Writes go through
 * toRowValues, which turns each field into a string in column order. Reads walk a cursor and parse
 * the size and time columns back to long, using 0 for empty text. Each method catches its
 * exceptions and only logs them, so callers get null, a partial result or no change instead of an
 * error.
 */
package com.renvivel.filedownd.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renvivel.database.DbManager;
import com.renvivel.filedownd.DownloadInfo;
import com.renvivel.mgutil.SourceKitLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * description: 这个dao将搜索下载job data从数据库
 */

public class DownloadInfoDao {
    public static final String TAG = "b" ;

    /**
     * 初始化状态
     */
    public static final String STATUS_INIT = "0";

    /**
     * 下载失败
     */
    public static final String STATUS_FAILED = "1";

    /**
     * 下载完成
     */
    public static final String STATUS_COMPLETED = "2";

    /**
     * 正在下载
     */
    public static final String STATUS_DOWNLOADING = "3";

    public Context context;

    public DownloadInfoDao(Context appContext) {
        this.context = appContext ;
    }

    /**
     * 根据url 查询本地文件是否已经下载过了, 和她当前的 状态
     * 当前url作为有条件的
     */
    public DownloadInfo queryByUrl(String downloadUrl) {

        // Passes the url column name and downloadUrl as the match. The row is then read by column
        // position, which assumes the cursor returns columns in COLUMN_NAMES order.
        Cursor cursor = getDbManager().query(DbManager.TABLE_NAMES[0],
                DownloadDbSchema.COLUMN_NAMES[DownloadDbSchema.URL_INDEX], new String[] {downloadUrl}) ;
        DownloadInfo downloadInfo = null ;

        try {
            if (cursor != null && !cursor.isClosed()) {

                // Only the first matching row is read; any other rows with the same url are
                // ignored.
                if (cursor.moveToFirst()) {
                    downloadInfo = new DownloadInfo() ;
                    downloadInfo.taskId = cursor.getInt(DownloadDbSchema.ID_INDEX) ;

                    // Empty or null size text becomes 0. Non-numeric text throws
                    // NumberFormatException, which the catch below logs, and the partly filled
                    // downloadInfo is still returned at the end.
                    long downSize = 0 ;
                    String strSize = cursor.getString(DownloadDbSchema.DOWNLOAD_SIZE_INDEX) ;
                    if (!TextUtils.isEmpty(strSize)) {
                        downSize = Long.valueOf(strSize) ;
                    }
                    downloadInfo.downloadedSize = downSize ;

                    long totalSize = 0 ;
                    String strTotal = cursor.getString(DownloadDbSchema.TOTAL_SIZE_INDEX);
                    if (!TextUtils.isEmpty(strTotal)) {
                        totalSize = Long.valueOf(strTotal) ;
                    }
                    downloadInfo.totalSize = totalSize ;
                    downloadInfo.filePath = cursor.getString(DownloadDbSchema.FILE_PATH_INDEX) ;
                    downloadInfo.url = cursor.getString(DownloadDbSchema.URL_INDEX) ;
                    downloadInfo.state = cursor.getString(DownloadDbSchema.DOWNLOAD_STATUS_INDEX) ;
                    downloadInfo.key = cursor.getString(DownloadDbSchema.DOWNLOAD_ID_INDEX) ;

                    long createTime = 0 ;
                    String strTime = cursor.getString(DownloadDbSchema.CREATE_TIME_INDEX) ;
                    if (!TextUtils.isEmpty(strTime)) {
                        createTime = Long.valueOf(strTime);
                    }
                    downloadInfo.createTime = createTime ;

                    // Returning from inside try still runs the finally block, so the cursor is
                    // closed on this path too.
                    return downloadInfo;
                }
            }
        }catch (Exception e) {
            SourceKitLogger.logInfo(TAG,"queryDownInfo:"+ e.getMessage()) ;
            // finally runs after this, and its isClosed check keeps the cursor from being closed
            // twice.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }finally {
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        // Null when no row matches or the cursor is null or closed.
        return downloadInfo;
    }

    /**
     * 添加任务下载数据库
     */
    public void insertDownloadInfo(DownloadInfo downloadInfo) {

        try {
            // Column names and values are paired by position, which toRowValues keeps.
            String[] rs = toRowValues(downloadInfo) ;
            getDbManager().insert(DbManager.TABLE_NAMES[0],
                    DownloadDbSchema.COLUMN_NAMES, rs , 1);
        } catch (Exception e) {
            SourceKitLogger.logDebug(TAG,"insertDownloadInfoForDB error"+e.getMessage());
        }
    }

    /**
     * DownloadInfo转换成String数组
     */
    private String[] toRowValues(DownloadInfo downloadInfo) {

        // The array order mirrors COLUMN_NAMES so insert and update can pair names and values by
        // position. Numbers become decimal text: totalSize 1048576 is stored as "1048576" and
        // parsed back by Long.valueOf on read.
        return new String[] {
                String.valueOf(downloadInfo.taskId),
                downloadInfo.url,
                String.valueOf(downloadInfo.totalSize),
                downloadInfo.key,
                String.valueOf(downloadInfo.downloadedSize),
                downloadInfo.state,
                String.valueOf(downloadInfo.createTime),
                downloadInfo.filePath
        } ;
    }

    /**
     * 删除某一信息
     */
    public void deleteDownloadInfo(DownloadInfo downloadInfo) {
        try {
            // Matches on the download_id column; a null key becomes the text "null" through
            // String.valueOf.
            getDbManager().delete(DbManager.TABLE_NAMES[0],
                    DownloadDbSchema.COLUMN_NAMES[DownloadDbSchema.DOWNLOAD_ID_INDEX],
                    String.valueOf(downloadInfo.key)) ;
        } catch (Exception e) {
            SourceKitLogger.logDebug(TAG,"delete error"+e.getMessage());
        }
    }

    /**
     * Asks DbManager to delete records whose status column holds STATUS_DOWNLOADING ("3").
     */
    public void deleteDownloadingInfo() {

        try {
            getDbManager().delete(DbManager.TABLE_NAMES[0],
                    DownloadDbSchema.COLUMN_NAMES[DownloadDbSchema.DOWNLOAD_STATUS_INDEX],
                    STATUS_DOWNLOADING) ;

        } catch (Exception e) {
            SourceKitLogger.logDebug(TAG,"deleteDownloadingInfo error"+e.getMessage());
        }
    }
    private DbManager getDbManager() {
        return DbManager.getInstance(context) ;
    }

    /**
     * 查询全部下载数据
     */
    public List<DownloadInfo> queryAll() {
        Cursor cursor = getDbManager().queryAll(DbManager.TABLE_NAMES[0]) ;
        // Stays null when the cursor is null or closed, so callers must tell that apart from an
        // empty list.
        List<DownloadInfo> downloadInfoList = null ;

        try {
            if (cursor != null && !cursor.isClosed()) {
                downloadInfoList = new ArrayList<DownloadInfo>() ;

                // moveToNext from the starting position visits rows from the first onward; with no
                // rows the list stays empty.
                while (cursor.moveToNext()) {
                    DownloadInfo downloadInfo = new DownloadInfo() ;
                    downloadInfo.taskId = cursor.getInt(DownloadDbSchema.ID_INDEX) ;

                    String strSize = cursor.getString(DownloadDbSchema.DOWNLOAD_SIZE_INDEX) ;
                    long downSize = TextUtils.isEmpty(strSize)?0:Long.valueOf(strSize) ;
                    downloadInfo.downloadedSize = downSize ;

                    strSize = cursor.getString(DownloadDbSchema.TOTAL_SIZE_INDEX);
                    long totalSize = TextUtils.isEmpty(strSize)?0:Long.valueOf(strSize) ;

                    downloadInfo.totalSize = totalSize ;
                    downloadInfo.filePath = cursor.getString(DownloadDbSchema.FILE_PATH_INDEX) ;
                    downloadInfo.url = cursor.getString(DownloadDbSchema.URL_INDEX) ;
                    downloadInfo.state = cursor.getString(DownloadDbSchema.DOWNLOAD_STATUS_INDEX) ;
                    downloadInfo.key = cursor.getString(DownloadDbSchema.DOWNLOAD_ID_INDEX) ;

                    strSize = cursor.getString(DownloadDbSchema.CREATE_TIME_INDEX) ;
                    long createTime = TextUtils.isEmpty(strSize)?0:Long.valueOf(strSize) ;

                    downloadInfo.createTime = createTime ;
                    // A row is added only after all its fields parse. A parse failure drops that
                    // row, ends the loop and leaves the rows read so far in the list.
                    downloadInfoList.add(downloadInfo) ;
                }
            }
        } catch (Exception e) {
            SourceKitLogger.logInfo(TAG,"queryDownInfo:"+ e.getMessage()) ;
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }finally {
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return downloadInfoList;
    }

    /**
     *  更新任务状态,根据url
     */
    public void updateDownloadInfo(DownloadInfo downloadInfo) {

        try {
             // Rewrites every column, id included, in rows whose url column equals
             // downloadInfo.url. Changing the url on the object therefore targets other rows
             // instead of renaming this one.
             String[] rs = toRowValues(downloadInfo) ;
                        getDbManager().update(DbManager.TABLE_NAMES[0],
                    DownloadDbSchema.COLUMN_NAMES,
                    rs,
                    DownloadDbSchema.COLUMN_NAMES[DownloadDbSchema.URL_INDEX],
                    downloadInfo.url, 1);

        } catch (Exception e) {
            SourceKitLogger.logDebug(TAG,"updateDownloadInfoForDB error"+e.getMessage());
        }
    }

    /**
     * With source retention the compiler discards this annotation, so it never reaches class files
     * or reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnlyMarker {}
}

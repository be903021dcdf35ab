/*
 * Defines the column layout of the download record table: each index constant gives a column's
 * position in COLUMN_NAMES, and buildCreateTableSql turns those names into a CREATE TABLE
 * statement. Row readers and writers rely on the same positions, so the index constants, the name
 * array and the statement must stay in step.
 */
package com.renvivel.filedownd.database;

import com.renvivel.mgutil.SourceKitLogger;

/**
 * description:下载数据库表
 */

public class DownloadDbSchema {
    /**
     * id
     */
    public static final int ID_INDEX = 0 ;

    /**
     * 下载地址
     */
    public static final int URL_INDEX = 1 ;

    /**
     * 文件总大小
     */

    public static final int TOTAL_SIZE_INDEX = 2;

    /**
     * 下载任务Id
     */
    public static final int DOWNLOAD_ID_INDEX = 3 ;

    /**
     * 下载成功大小
     */

    public static final int DOWNLOAD_SIZE_INDEX = 4 ;

    /**
     * 下载状态
     */
    public static final int DOWNLOAD_STATUS_INDEX = 5 ;

    /**
     *创建时间
     */

    public static final int CREATE_TIME_INDEX = 6 ;

    /**
     * 文件路径
     */
    public static final int FILE_PATH_INDEX = 7 ;

    /**
     * The order must match the index constants; for example COLUMN_NAMES[URL_INDEX] is "url"
     * because URL_INDEX is 1.
     */
    public static final String[] COLUMN_NAMES = new String[] {
            "id",
            "url",
            "total_size",
            "download_id",
            "download_size",
            "download_status",
            "create_time",
            "file_path"
    } ;

    /**
     * 构建创建数据库SQL语句
     */
    public static String buildCreateTableSql(String tableName) {

        StringBuilder builder = new StringBuilder() ;

        // IF NOT EXISTS makes repeated calls harmless once the table exists.
        builder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(");

        builder.append(COLUMN_NAMES[ID_INDEX]).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

        builder.append(COLUMN_NAMES[URL_INDEX]).append(" TEXT NOT NULL,");

        // Sizes, ids, status and time are all stored as TEXT, so readers must parse numbers back
        // from strings.
        builder.append(COLUMN_NAMES[TOTAL_SIZE_INDEX]).append(" TEXT NOT NULL,");

        builder.append(COLUMN_NAMES[DOWNLOAD_ID_INDEX]).append(" TEXT NOT NULL,");

        builder.append(COLUMN_NAMES[DOWNLOAD_SIZE_INDEX]).append(" TEXT NOT NULL,");

        builder.append(COLUMN_NAMES[DOWNLOAD_STATUS_INDEX]).append(" TEXT NOT NULL,");

        builder.append(COLUMN_NAMES[CREATE_TIME_INDEX]).append(" TEXT NOT NULL,");

        // Only the last column closes the parenthesis, so a new column goes before it with its own
        // trailing comma.
        builder.append(COLUMN_NAMES[FILE_PATH_INDEX]).append(" TEXT NOT NULL)");

        SourceKitLogger.logDebug("FzDbConstant"," createSQL = "+builder.toString());
        return builder.toString() ;
    }
}

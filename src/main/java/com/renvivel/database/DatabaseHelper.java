/*
 * Opens the SDK's SQLite file and creates its two tables, named by DbManager.TABLE_NAMES; creating
 * and upgrading run the same statements.
 */
package com.renvivel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvivel.filedownd.database.DownloadDbSchema;
import com.teltenix.reporter.DbSchema;

/**
 * SDK数据库的打开帮助类：创建下载表（DownloadDbSchema）和转化追踪表（reporter DbSchema）
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "mgmi_sdk.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which only re-runs the
     * create statements.
     */
    public static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists; both statements are CREATE TABLE IF NOT EXISTS.
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL(DownloadDbSchema.buildCreateTableSql(DbManager.TABLE_NAMES[0]));
        db.execSQL(DbSchema.createTableSql(DbManager.TABLE_NAMES[1]));
    }
}

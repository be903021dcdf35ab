package com.renvivel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 数据库管理（单例）：按表名和列名读写SDK的两张表，建立在SafeDatabase上
 * Values go in as parameters. Failures answer null or -1 as SafeDatabase does, except a column and
 * value count that differ, which throws IllegalArgumentException.
 */
public class DbManager {

    /**
     * [0] the downloads (DownloadDbSchema), [1] the reporter's tracking records (DbSchema).
     */
    public static final String[] TABLE_NAMES = new String[]{
            "mgmi_download_info",
            "mgmi_track_record"
    };

    public static volatile DbManager instance;//单例

    public SafeDatabase database;

    /*
     * @Name:获取单例对象
     **/
    public static DbManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    instance = new DbManager(appContext != null ? appContext : context);
                }
            }
        }
        return instance;
    }

    public DbManager(Context context) {
        database = new SafeDatabase(new DatabaseHelper(context));
    }

    /*
     * @Name:查询某列等于给定值的行（全部列，按建表顺序）
     * @param table
     * @param column
     * @param args args[0] is the value
     **/
    public Cursor query(String table, String column, String[] args) {
        return database.query(table, null, column + "=?", args, null);
    }

    /*
     * @Name:查询全部行（全部列，按建表顺序）
     **/
    public Cursor queryAll(String table) {
        return database.query(table, null, null, null, null);
    }

    /*
     * @Name:删除某列等于给定值的行
     * @return the number of rows deleted, -1 on failure
     **/
    public int delete(String table, String column, String value) {
        return database.delete(table, column + "=?", new String[]{value});
    }

    /*
     * @Name:插入一行
     * @param columns
     * @param values values[i] goes into columns[i]
     * @param from the first index written; 1 skips the id, which the table assigns
     * @return the new row id, -1 on failure
     **/
    public long insert(String table, String[] columns, String[] values, int from) {
        return database.insert(table, toContentValues(columns, values, from));
    }

    /*
     * @Name:更新某列等于给定值的行
     * @param from the first index written; 1 keeps the id
     * @return 0 on success, -1 on failure
     **/
    public int update(String table, String[] columns, String[] values, String whereColumn,
                      String whereValue, int from) {
        return database.update(table, toContentValues(columns, values, from), whereColumn + "=?",
                new String[]{whereValue});
    }

    private static ContentValues toContentValues(String[] columns, String[] values, int from) {
        if (columns.length != values.length) {
            throw new IllegalArgumentException(columns.length + " columns but " + values.length + " values");
        }
        ContentValues contentValues = new ContentValues();
        for (int i = from; i < columns.length; i++) {
            contentValues.put(columns[i], values[i]);
        }
        return contentValues;
    }
}

/*
 * Wraps one writable SQLiteDatabase from a DatabaseHelper so callers get fallback values instead
 * of most exceptions. The constructor opens the database once and keeps it in the database field,
 * which every later method uses. If opening fails the field stays null: queries return null,
 * insert, update and delete return -1, and execSQL does nothing. Transactions follow the usual
 * order of beginTransaction, setTransactionSuccessful, then endTransaction on that same field.
 */
package com.renvivel.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.mgutil.SourceKitLogger;

public class SafeDatabase {

    public static final String TAG = "FzDbMethod";

    public DatabaseHelper helper;
    public SQLiteDatabase database;

    /**
     * Opening here means a helper failure is printed rather than thrown, leaving database null.
     */
    public SafeDatabase(DatabaseHelper helper) {
        this.helper = helper;
        try {
            initDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            // Closing the helper closes the database it handed out, but the database field still
            // holds the old reference.
            helper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SQLiteDatabase openDatabase() throws Exception {
        try {
            // Stores the result in the shared field so the other methods use it; any failure is
            // wrapped in a plain checked Exception.
            database = helper.getWritableDatabase();
            return database;
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public void initDatabase() {
        try {
            openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void beginTransaction() {
        try {
            if (database != null) {
                database.beginTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches only IllegalStateException, such as when no transaction is current; other runtime
     * exceptions reach the caller.
     */
    public void setTransactionSuccessful() {
        try {
            if (database != null) {
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public boolean isOpen() {
        boolean isopen = true;
        try {
            if (database != null) {
                isopen = database.isOpen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isopen;
    }

    /**
     * Commits if setTransactionSuccessful ran since beginTransaction and rolls back otherwise;
     * errors are printed and swallowed.
     */
    public void endTransaction() {
        try {
            if (database != null) {
                database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when database is null or the query throws, so callers must check the result
     * before reading the cursor.
     */
    public Cursor queryRaw(String sql, String[] args) {
        Cursor cursor = null;
        try {
            if (database != null) {
                cursor = database.rawQuery(sql, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * @throws android.database.SQLException
     */
    public void execSQL(String sql) throws SQLException {
        // SQLException is printed and rethrown so callers can react to bad SQL. Any other
        // exception is swallowed, and a null database makes this a no-op.
        try {
            if (database != null) {
                database.execSQL(sql);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据SQL语句查询
     */
    public Cursor queryRawNoArgs(String sql) {
        Cursor cursor = null;
        try {
            if (database != null) {
                cursor = database.rawQuery(sql, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor queryDistinct(boolean distinct, String table, String[] columns,
                                String selection, String[] selectionArgs, String groupBy,
                                String having, String orderBy, String limit) {
        Cursor cursor = null;
        try {
            // There is no null check here: a null database throws NullPointerException inside the
            // try, so the result is null, as for a failed query.
            cursor = database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        try {
            if (database != null) {
                // groupBy, having and limit are passed as null, so this form cannot group or limit
                // rows.
                cursor = database.query(table, columns, selection, selectionArgs, null,
                        null, orderBy, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public long insert(String table, ContentValues values) {
        // Stays -1 when the call throws, which matches what SQLiteDatabase.insert itself returns
        // on error; otherwise it becomes the new row ID.
        long l = -1;
        try {
            l = database.insert(table, null, values);
        } catch (Exception e) {
            SourceKitLogger.logDebug(TAG, "excepton = " + e.getMessage());
        }
        return l;
    }

    public int update(String table, ContentValues values, String whereClause,
                      String[] whereArgs) {
        try {
            // The affected row count is discarded: success returns 0 even when no row matched, and
            // failure returns -1.
            database.update(table, values, whereClause, whereArgs);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        // Holds the number of rows deleted on success and stays -1 when the call throws.
        int l = -1;
        try {
            l = database.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            l = -1;
        }
        return l;
    }

}

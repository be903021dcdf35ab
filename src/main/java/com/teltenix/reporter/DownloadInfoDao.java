/*
 * Maps TrackRecord objects to rows of the table DbManager.TABLE_NAMES[1] and back. Each row holds
 * six values in one fixed order: id, trackId, packageName, trackPath, trackData, expireTime.
 * toValues writes that order, and each query reads cursor columns 0 to 5 the same way, so adding a
 * field means changing both sides. Writes log and swallow their exceptions. Queries return null
 * when no open cursor is obtained and otherwise a list, possibly empty.
 */
package com.teltenix.reporter;

import android.content.Context;
import android.database.Cursor;

import com.renvivel.database.DbManager;
import com.renvivel.mgutil.SourceKitLogger;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfoDao {

    public static final String TAG = "b";

    /**
     * The DbManager instance is fetched from this context on every call rather than held.
     */
    public Context context;

    public DownloadInfoDao(Context context) {
        this.context = context;
    }

    private DbManager getDatabase() {
        return DbManager.getInstance(context);
    }

    private String[] toValues(TrackRecord record) {
        // The numeric id is written as its decimal string, like every other column value here.
        String[] values = new String[]{
                String.valueOf(record.id),
                record.trackId,
                record.packageName,
                record.trackPath,
                record.trackData,
                record.expireTime
        };
        return values;
    }

    /**
     * 插入数据
     */
    public void insert(TrackRecord record) {
        try {
            // Exceptions are logged at debug level and dropped, so callers cannot tell whether the
            // row was stored.
            getDatabase().insert(DbManager.TABLE_NAMES[1], DbSchema.COLUMNS, toValues(record), 1);
        } catch (Exception e) {
            SourceKitLogger.logDebug(TAG, "insertDownloadInfoForDB error" + e.getMessage());
        }
    }

    /**
     * 按trackId删除数据
     */
    public void delete(TrackRecord record) {
        try {
            // Matches on the column at index 1, the trackId slot, so every row with this record's
            // trackId is removed, not just this record's row.
            getDatabase().delete(DbManager.TABLE_NAMES[1], DbSchema.COLUMNS[1], record.trackId);
        } catch (Exception e) {
            SourceKitLogger.logDebug(TAG, "delete error" + e.getMessage());
        }
    }

    /**
     * 读取所有数据
     */
    public List<TrackRecord> queryAll() {
        List<TrackRecord> list = null;
        // The cursor is obtained before the try, so an exception from getDatabase or queryAll
        // reaches the caller instead of being logged.
        Cursor c = getDatabase().queryAll(DbManager.TABLE_NAMES[1]);
        try {
            // A null or already closed cursor leaves the result null rather than an empty list.
            if (c != null && !c.isClosed()) {
                list = new ArrayList<>();
                while (c.moveToNext()) {
                    TrackRecord info = new TrackRecord();
                    info.id = c.getInt(0);
                    info.trackId = c.getString(1);
                    info.packageName = c.getString(2);
                    info.trackPath = c.getString(3);
                    info.trackData = c.getString(4);
                    info.expireTime = c.getString(5);
                    list.add(info);
                }
            }
        } catch (Exception e) {
            // If reading a row throws, the rows read so far are still returned.
            SourceKitLogger.logInfo(TAG, "queryDownInfo:" + e.getMessage());
        } finally {
            // The cursor is closed on every path that left it open.
            if (c != null && !c.isClosed())
                c.close();
        }
        return list;
    }

    /**
     * 按包名读取数据
     */
    public List<TrackRecord> queryByPackage(String packageName) {
        List<TrackRecord> list = null;
        // Filters on the column at index 2, the packageName slot, with the name as the sole
        // selection argument.
        Cursor c = getDatabase().query(DbManager.TABLE_NAMES[1], DbSchema.COLUMNS[2], new String[]{packageName});
        try {
            if (c != null && !c.isClosed()) {
                list = new ArrayList<>();
                while (c.moveToNext()) {
                    TrackRecord info = new TrackRecord();
                    info.id = c.getInt(0);
                    info.trackId = c.getString(1);
                    info.packageName = c.getString(2);
                    info.trackPath = c.getString(3);
                    info.trackData = c.getString(4);
                    info.expireTime = c.getString(5);
                    list.add(info);
                }
            }
        } catch (Exception e) {
            SourceKitLogger.logInfo(TAG, "queryDownInfo:" + e.getMessage());
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return list;
    }

    /**
     * 按trackId读取数据
     */
    public List<TrackRecord> queryByKey(String key) {
        List<TrackRecord> list = null;
        // Filters on index 1, the trackId slot; an id stored by several inserts yields one entry
        // per row.
        Cursor c = getDatabase().query(DbManager.TABLE_NAMES[1], DbSchema.COLUMNS[1], new String[]{key});
        try {
            if (c != null && !c.isClosed()) {
                list = new ArrayList<>();
                while (c.moveToNext()) {
                    TrackRecord info = new TrackRecord();
                    info.id = c.getInt(0);
                    info.trackId = c.getString(1);
                    info.packageName = c.getString(2);
                    info.trackPath = c.getString(3);
                    info.trackData = c.getString(4);
                    info.expireTime = c.getString(5);
                    list.add(info);
                }
            }
        } catch (Exception e) {
            SourceKitLogger.logInfo(TAG, "queryDownInfo:" + e.getMessage());
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return list;
    }

}

/*
 * Describes a six-column table for track records and builds its CREATE TABLE statement. Each
 * *_INDEX constant is a position in COLUMNS, and createTableSql looks up every column name through
 * those constants.
 */
package com.teltenix.reporter;

import com.renvivel.mgutil.SourceKitLogger;

public class DbSchema {
    public static final int ID_INDEX = 0;
    public static final int TRACK_ID_INDEX = 1;
    public static final int PACKAGE_NAME_INDEX = 2;
    public static final int TRACK_PATH_INDEX = 3;
    public static final int TRACK_DATA_INDEX = 4;
    public static final int EXPIRE_TIME_INDEX = 5;

    /**
     * Kept in the same order as the index constants, from id at 0 to expire_time at 5. Adding a
     * column in the middle would shift every later index.
     */
    public static final String[] COLUMNS = {
            "id",
            "track_id",
            "package_name",
            "track_path",
            "track_data",
            "expire_time"
    };

    /**
     * The table name is appended as is. IF NOT EXISTS leaves a table that already exists
     * untouched, so column changes made here never reach it.
     */
    public static String createTableSql(String tableName) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(tableName);
        sb.append("(");
        sb.append(COLUMNS[ID_INDEX] + " INTEGER PRIMARY KEY AUTOINCREMENT");
        sb.append(",");
        sb.append(COLUMNS[TRACK_ID_INDEX] + " TEXT NOT NULL");
        sb.append(",");
        sb.append(COLUMNS[PACKAGE_NAME_INDEX] + " TEXT");
        sb.append(",");
        sb.append(COLUMNS[TRACK_PATH_INDEX] + " TEXT");
        sb.append(",");
        sb.append(COLUMNS[TRACK_DATA_INDEX] + " TEXT");
        sb.append(",");
        sb.append(COLUMNS[EXPIRE_TIME_INDEX] + " TEXT NOT NULL");
        sb.append(")");
        String createSQL = sb.toString();
        SourceKitLogger.logDebug("FzDbConstant", " createSQL = " + createSQL);
        return createSQL;
    }
}

/*
 * Holds one table row, with one public field per DbSchema column.
 */
package com.teltenix.reporter;

public class TrackRecord {
    public long id;
    public String trackId;
    public String packageName;
    public String trackPath;
    public String trackData;
    public String expireTime;
}

/*
 * Exercises DbManager through the two DownloadInfoDao classes against Robolectric's SQLite. It
 * covers a download row's insert, update, query and delete, track records looked up by package
 * name, and DbManager.insert refusing a row with a missing required value or the wrong value
 * count. Each test clears DbManager.instance first, so getInstance builds a manager for that
 * test's application.
 */
package com.renvivel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.renvivel.filedownd.DownloadInfo;
import com.renvivel.filedownd.database.DownloadInfoDao;
import com.teltenix.reporter.DbSchema;
import com.teltenix.reporter.TrackRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The singleton outlives one test's application and its database files.
        DbManager.instance = null;
    }

    @Test
    public void downloadRowIsWrittenUpdatedReadAndDeleted() {
        DownloadInfoDao dao = new DownloadInfoDao(context);
        DownloadInfo info = new DownloadInfo();
        info.key = "k1";
        info.url = "http://127.0.0.1/a.apk";
        info.totalSize = 100;
        info.downloadedSize = 10;
        info.state = DownloadInfoDao.STATUS_DOWNLOADING;
        info.createTime = 5;
        info.filePath = "/sdcard/Download/a.apk";
        dao.insertDownloadInfo(info);
        info.downloadedSize = 60;
        // The update raises downloadedSize from 10 to 60 on the row already written.
        dao.updateDownloadInfo(info);

        DownloadInfo read = dao.queryByUrl(info.url);
        assertNotNull(read);
        assertEquals("k1", read.key);
        assertEquals(60, read.downloadedSize);
        assertEquals(100, read.totalSize);
        assertEquals(info.filePath, read.filePath);
        // A single row shows that the update rewrote the inserted row rather than adding a second
        // one.
        assertEquals(1, dao.queryAll().size());

        dao.deleteDownloadInfo(info);
        assertNull(dao.queryByUrl(info.url));
        assertEquals(0, dao.queryAll().size());
    }

    @Test
    public void trackRecordsAreQueriedByTheirColumnWithValuesAsParameters() {
        com.teltenix.reporter.DownloadInfoDao dao = new com.teltenix.reporter.DownloadInfoDao(context);
        TrackRecord record = new TrackRecord();
        record.trackId = "t1";
        // The quote marks must be matched as literal characters. They only match when the value is
        // bound as a parameter, so the plain prefix below finds no rows.
        record.packageName = "com.example.x' OR '1'='1";
        record.expireTime = "99";
        dao.insert(record);

        List<TrackRecord> byPackage = dao.queryByPackage(record.packageName);
        assertEquals(1, byPackage.size());
        assertEquals("t1", byPackage.get(0).trackId);
        assertEquals(0, dao.queryByPackage("com.example.x").size());

        dao.delete(record);
        assertEquals(0, dao.queryAll().size());
    }

    @Test
    public void badRowsAreRefusedWithoutWritingAnything() {
        DbManager db = DbManager.getInstance(context);
        // This is the table at index 1, used with DbSchema.COLUMNS, which the error text below
        // shows has six columns.
        String table = DbManager.TABLE_NAMES[1];
        // track_id is NOT NULL
        assertEquals(-1, db.insert(table, DbSchema.COLUMNS, new String[]{"0", null, "p", null, null, "1"}, 1));
        // Two values for six columns throw IllegalArgumentException instead of returning -1.
        try {
            db.insert(table, DbSchema.COLUMNS, new String[]{"0", "t"}, 1);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("6 columns but 2 values"));
        }
        // Neither refused call left a row behind.
        assertEquals(0, db.queryAll(table).getCount());
    }
}

/*
 * Robolectric tests of FileDownloader against a local JDK HttpServer, which serves a 150 KiB body
 * at one path and a 404 at another. Progress and results show up as notifications posted on the
 * main looper. runUntilShown runs main tasks one at a time and collects every title and text it
 * sees, so short-lived progress states are kept. setUp clears the FileDownloader and DbManager
 * singletons, so each test gets a new downloader and database for this test's application. The
 * tests cover the written bytes, toasts, the installer intent, the notification's content and
 * delete intents, the failed state in the database, a denied permission, and a row inserted
 * straight into the database.
 */
package com.renvivel.filedownd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.renvivel.database.DbManager;
import com.renvivel.filedownd.database.DownloadInfoDao;
import com.sun.net.httpserver.HttpServer;
import com.teltenix.R;
import com.teltenix.boot.SdkHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    /**
     * 150 KiB, filled below with the byte pattern i * 31, so a shifted, truncated or padded copy
     * would not compare equal.
     */
    private final byte[] apk = new byte[150 * 1024];
    private Application app;
    private HttpServer server;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK helper is given the application before any downloader call.
        SdkHelper.init(app);
        // on a device the public Download folder lies under the external storage root that
        // CustomFileProvider serves; Robolectric keeps the two apart unless told
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // The shadow of this manager lists every notification posted.
        notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port; url reads it back from the server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/demo.apk", exchange -> {
            // The exact Content-Length is sent before the body.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.createContext("/files/gone.apk", exchange -> {
            // -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // Without this reset, getInstance would hand back the previous test's downloader, bound to
        // an older application and database.
        FileDownloader.instance = null;
        DbManager.instance = null;
    }

    @After
    public void tearDown() {
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
        FileDownloader.instance = null;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private File downloadFile(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /**
     * Formats a notification as "title|text", the form the assertions compare against.
     */
    private static String show(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT);
    }

    /** Runs main-thread tasks one at a time until a notification reads {@code last}; returns all that were shown. */
    private Set<String> runUntilShown(String last) throws InterruptedException {
        // LinkedHashSet keeps the first-seen order and drops the repeats that come from repeated
        // progress updates.
        Set<String> shown = new LinkedHashSet<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!shown.contains(last) && System.currentTimeMillis() < end) {
            // When the main looper is idle, a 5 ms sleep gives the download thread time to post
            // more work. Otherwise exactly one task runs, and the notifications are scanned after
            // it, so an update that a later one replaces is still recorded.
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                shown.add(show(n));
            }
        }
        return shown;
    }

    @Test
    public void downloadWritesTheFileNotifiesAndOpensItFromTheNotification() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File target = downloadFile("demo.apk");
        // stale bytes of an earlier, longer file must not survive the new download
        try (FileOutputStream out = new FileOutputStream(target)) {
            // The old file is 1000 bytes longer than the download. The byte comparison below
            // passes only if the file is cut back to the new length.
            out.write(new byte[apk.length + 1000]);
        }
        String url = url("/files/demo.apk");
        FileDownloader downloader = FileDownloader.getInstance(app);

        downloader.startDownload("ad-1", url);
        assertEquals(app.getString(R.string.mgmi_str_start_download), ShadowToast.getTextOfLatestToast());
        // The finished notification pairs the finish title with a fixed done text.
        String finished = app.getString(R.string.apk_download_finish_title) + "|下载完成";
        Set<String> shown = runUntilShown(finished);

        assertTrue(shown.toString(), shown.contains(finished));
        // At least one progress notification must show a percentage below 100 after the "·", e.g.
        // "·42%", so the download was seen in progress and not only when done.
        String progress = app.getString(R.string.download_is_caching) + "|" + app.getString(R.string.str_downloading) + "·";
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith(progress) && !s.endsWith("·100%")));
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        // the finished download is handed to the installer at once
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.teltenix.fileprovider", install.getData().getAuthority());

        // a click on the finished notification opens the file again and clears the notification
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        // Sends the content intent; idling the main looper lets the resulting work run before the
        // checks.
        done.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(0, shadowOf(notifications).size());

        // a delete removes the job, its file and its row
        done.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        assertNull(downloader.getInfoByUrl(url));
        assertFalse(target.exists());
    }

    @Test
    public void failedDownloadSaysSoAndOpensNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = url("/files/gone.apk");
        FileDownloader.getInstance(app).startDownload("ad-2", url);

        // A 404 ends in the caching title paired with a fixed failure text.
        String failed = app.getString(R.string.download_is_caching) + "|下载失败";
        assertTrue(runUntilShown(failed).contains(failed));
        // A failed download never reaches the installer, so no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(DownloadInfoDao.STATUS_FAILED, new DownloadInfoDao(app).queryByUrl(url).state);
    }

    @Test
    public void withoutStoragePermissionOnlyItsMessageShows() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileDownloader.getInstance(app).startDownload("ad-3", url("/files/demo.apk"));
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.mgmi_apk_download_no_permission_title), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(downloadFile("demo.apk").exists());
    }

    @Test
    public void unfinishedRowComesBackUnderItsKeyAndGoesById() {
        // The row is written straight through the DAO. The downloader must read it back by URL and
        // treat the numeric form of its string key as the id for lookup and removal.
        DownloadInfoDao dao = new DownloadInfoDao(app);
        DownloadInfo info = new DownloadInfo();
        info.key = "1700000000000";
        info.url = url("/files/demo.apk");
        info.totalSize = 10;
        info.downloadedSize = 4;
        info.state = DownloadInfoDao.STATUS_DOWNLOADING;
        info.createTime = System.currentTimeMillis();
        info.filePath = downloadFile("demo.apk").getPath();
        dao.insertDownloadInfo(info);

        FileDownloader downloader = FileDownloader.getInstance(app);
        assertEquals("1700000000000", downloader.getInfoByUrl(info.url).key);
        assertEquals(info.filePath, downloader.getFilePathById(1700000000000L));
        // removeById returns true and deletes the row, so neither the downloader nor the DAO finds
        // the URL afterwards.
        assertTrue(downloader.removeById(1700000000000L));
        assertNull(downloader.getInfoByUrl(info.url));
        assertNull(dao.queryByUrl(info.url));
    }
}

/*
 * Robolectric tests of FileOpener.openFile. An APK in the external storage Download folder is
 * opened with ACTION_VIEW on a content URI under the app's fileprovider authority, with the APK
 * MIME type, a read grant and a new-task flag. A missing file, a null path, or a file outside the
 * provider's roots starts nothing. Before and after each test, reflection empties FileProvider's
 * static root cache so each test's storage folder is used.
 */
package com.renvivel.mgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.junit.After;
import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileOpenerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // FileProvider keeps each authority's roots in a static cache, but every test has its own
    // external storage folder, so the cache is cleared around each test.
    @Before
    @After
    public void clearFileProviderRoots() throws Exception {
        // sCache is a private static field of FileProvider, so it is reached through reflection
        // with setAccessible.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void apkIsHandedToTheInstallerThroughTheFileProvider() throws Exception {
        // mkdirs runs only when the folder does not exist yet; the assertion fails if it cannot be
        // created.
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File apk = new File(dir, "game.apk");
        assertTrue(apk.createNewFile());

        FileOpener.openFile(app, apk.getPath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The authority is the package name plus ".fileprovider", and the Download folder appears
        // as the "download" path segment, followed by the file name.
        assertEquals("content://" + app.getPackageName() + ".fileprovider/download/game.apk",
                intent.getData().toString());
        assertEquals(DownloadUtils.APK_MIME_TYPE, intent.getType());
        // The read grant lets the installer open the content URI; the new-task flag is needed
        // because the start comes from the application context.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void missingFilesAndPathsOutsideTheProviderOpenNothing() throws Exception {
        // This file was never created, so there is nothing to open.
        FileOpener.openFile(app, new File(app.getCacheDir(), "none.apk").getPath());
        FileOpener.openFile(app, null);
        File outside = new File(app.getCacheDir(), "cached.apk");
        assertTrue(outside.createNewFile());
        // This file exists, but the cache folder is outside the provider's roots, so no content
        // URI is made for it.
        FileOpener.openFile(app, outside.getPath());
        // No activity was started by any of the three calls.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

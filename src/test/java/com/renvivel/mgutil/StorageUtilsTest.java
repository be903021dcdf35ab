/*
 * Checks StorageUtils' choice of cache directory, its recursive size and delete, and its megabyte
 * conversions, all on Robolectric's app file system. The cache test depends on order: the internal
 * cache dir is expected first, because the write permission is granted only afterwards.
 */
package com.renvivel.mgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void defaultCacheDirIsExternalOnlyWithPermission() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage alone is not enough: without WRITE_EXTERNAL_STORAGE the internal cache
        // dir is returned.
        assertEquals(app.getCacheDir(), StorageUtils.getDefaultCacheDir(app));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = StorageUtils.getDefaultCacheDir(app);
        assertTrue(dir.getPath().endsWith("Android/data/" + app.getPackageName() + "/cache"));
        // Once the permission is granted, the external per-package cache dir is used and a
        // .nomedia file is created inside it.
        assertTrue(new File(dir, ".nomedia").exists());
    }

    @Test
    public void folderSizeCountsNestedFilesAndDeleteKeepsTheFolders() throws Exception {
        File root = new File(app.getCacheDir(), "sizes");
        File sub = new File(root, "sub");
        assertTrue(sub.mkdirs());
        write(new File(root, "a"), 3);
        write(new File(sub, "b"), 5);
        // 3 bytes at the root plus 5 bytes in sub gives 8, so files in nested folders are counted.
        // A missing path counts as 0.
        assertEquals(8, StorageUtils.getFolderSize(root));
        assertEquals(0, StorageUtils.getFolderSize(new File(root, "missing")));

        // deleteRecursively removes the files but keeps the folders, so sub is still a directory
        // and both sizes drop to 0.
        StorageUtils.deleteRecursively(root);
        assertTrue(sub.isDirectory());
        assertEquals(0, StorageUtils.getFolderSize(root));
        assertEquals(0, StorageUtils.getFolderSize(sub)); // an empty folder
        assertTrue(FileUtils.deleteFile(sub.getPath()));
        // deleteFile(null) returns false instead of throwing.
        assertEquals(false, FileUtils.deleteFile(null));
    }

    @Test
    public void megabyteConversionsKeepFractions() {
        // 3*512*1024 bytes is 1.5 MB, so the result is not cut down to whole megabytes. Going the
        // other way, 0.5 MB maps back to 524288 bytes.
        assertEquals(1.5, StorageUtils.bytesToMegabytes(3 * 512 * 1024), 1e-9);
        assertEquals(512 * 1024, StorageUtils.megabytesToBytes(0.5));
    }

    private static void write(File file, int length) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[length]);
        out.close();
    }
}

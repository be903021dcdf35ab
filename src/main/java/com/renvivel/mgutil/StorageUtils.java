/*
 * Finds the device's storage volumes and reports their paths, labels, total and free space, and
 * also picks cache, log and external directories with fallbacks. getStorageInfos is the entry
 * point: it resets the shared static counters, then uses scanMountedVolumes below API 14 and
 * findStorageVolumes otherwise. It falls back to getExternalStorages, then fills in free space and
 * formatted sizes and sorts by free space. The scanners increment externalCount and internalCount
 * as they accept volumes, and those totals decide whether labels get numeric suffixes, so the
 * counters must be zeroed before a scan. The remaining methods are independent helpers for sizes,
 * formatting and directory selection.
 */
package com.renvivel.mgutil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * 存储设备工具类
 **/
public class StorageUtils {
    /**
     * These are base labels; when more than one volume of a kind is found, a 1-based index is
     * appended, so the second removable volume becomes externalLabel + "2".
     */
    public static final String externalLabel = "外置存储";//sd卡默认名称
    public static final String internalLabel = "内置存储";//内置存储默认名称
    /**
     * The counters are shared across calls and reset only by getStorageInfos, so calling a scanner
     * directly adds to whatever counts earlier scans left.
     */
    public static int externalCount;//sd卡数量
    public static int internalCount;//内置存储数量
    /**
     * Set at class load and refreshed by getStorageInfos; getTotalBytes and scanMountedVolumes
     * branch on this cached value rather than reading Build again.
     */
    public static int sdkVersion;//sdk版本

    static {
        sdkVersion = Build.VERSION.SDK_INT;
    }

    /*
     * @Name:设置sd卡数量
     * @param count
     **/
    public static void setExternalCount(int count) {
        externalCount = count;
    }

    /*
     * @Name:设置内置存储数量
     * @param count
     **/
    public static void setInternalCount(int count) {
        internalCount = count;
    }

    /*
     * @Name:获取sd卡名称
     **/
    public static List<StorageVolumeInfo> getExternalStorages() {
        // Returns null rather than an empty list when external storage isn't mounted, and
        // getStorageInfos treats both the same way.
        boolean isExternalMounted = isExternalMounted();
        if (!isExternalMounted) return null;

        final List<StorageVolumeInfo> volumeInfos = new ArrayList<>();
        StorageVolumeInfo volumeInfo = new StorageVolumeInfo();
        // The primary external directory is reported as removable without consulting
        // isNonRemovable, and it bumps externalCount so labelling sees it.
        String path = Environment.getExternalStorageDirectory().toString();
        volumeInfo.removable = true;
        volumeInfo.path = path;
        volumeInfo.totalSpace = getTotalBytes(path);
        volumeInfo.label = externalLabel;
        volumeInfos.add(volumeInfo);
        externalCount++;
        return volumeInfos;
    }


    /*
     * @Name:通过/proc/mounts和/system/etc/vold.fstab遍历挂载点
     **/
    public static List<StorageVolumeInfo> scanMountedVolumes() throws IOException {
        final List<StorageVolumeInfo> mVolumes = new ArrayList<>();
        final List<String> mountPoints = new ArrayList<>();
        final List<String> removePoints = new ArrayList<>();

        // The default card path for this SDK level is seeded into both lists, so it survives the
        // intersection below; the parsers skip both default paths to avoid duplicates.
        if (sdkVersion < 16) {
            mountPoints.add("/mnt/sdcard");
            removePoints.add("/mnt/sdcard");
        } else {
            mountPoints.add("/storage/sdcard0");
            removePoints.add("/storage/sdcard0");
        }

        File mount = new File("/proc/mounts");
        if (mount.exists()) {
            Scanner scanner = new Scanner(mount);
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                // Only vold-managed block devices are taken, and the second space-separated field
                // of such a line is its mount point.
                if (line.startsWith("/dev/block/vold/")) {
                    String[] lineElements = line.split(" ");
                    if (lineElements != null && lineElements.length > 1) {
                        String element = lineElements[1];
                        if (!element.equals("/mnt/sdcard") &&
                                !element.equals("/storage/sdcard0")) {
                            mountPoints.add(element);
                        }
                    }
                }
            }
            scanner.close();
        }

        File vold = new File("/system/etc/vold.fstab");
        if (vold.exists()) {
            Scanner scanner = new Scanner(vold);
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                // For dev_mount lines the third field is the mount point, and everything from its
                // first ':' on is dropped, so "/mnt/ext:auto" becomes "/mnt/ext".
                if (line.startsWith("dev_mount")) {
                    String[] lineElements = line.split(" ");
                    if (lineElements != null && lineElements.length > 2) {
                        String element = lineElements[2];
                        if (element.contains(":")) {
                            element = element.substring(0, element.indexOf(":"));
                        }
                        if (!element.equals("/mnt/sdcard") &&
                                !element.equals("/storage/sdcard0")) {
                            removePoints.add(element);
                        }
                    }
                }
            }
            scanner.close();
        }
        //移除无效的路径,（好几个文件表都有内置存储和sd卡的涵盖，如果两个文件表同时涵盖，则路径有效。只有一个的，无效删除）
        Iterator<String> it = mountPoints.iterator();
        while (it.hasNext()) {
            String mountPoint = it.next();
            // An empty entry is left in place here rather than removed; the canonical-path check
            // below decides whether it stays.
            if (!TextUtils.isEmpty(mountPoint)) {
                if (!removePoints.contains(mountPoint)) {
                    it.remove();
                }
            }
        }
        removePoints.clear();

        //只保留规范路径与自身一致的路径（排除符号链接）
        List<String> mounts = new ArrayList<>();
        for (String mountPoint : mountPoints) {
            File tmp = new File(mountPoint);
            // An IOException from getCanonicalPath is not caught and propagates to the caller.
            if (mountPoint.equals(tmp.getCanonicalPath())) {
                mounts.add(mountPoint);
            }
        }
        mountPoints.clear();

        // In every branch below, a volume is kept and counted only when getTotalBytes returns more
        // than 0, which also excludes paths StatFs can't read.
        int size = mounts.size();
        for (int i = 0; i < size; i++) {
            String mountPoint = mounts.get(i);
            //当只有一个位置时，可以根据是否可移动的，来判断是内置还是sd卡
            if (size == 1) {
                StorageVolumeInfo info = new StorageVolumeInfo();
                if (isNonRemovable()) {
                    info.path = mountPoint;
                    info.totalSpace = getTotalBytes(mountPoint);
                    info.removable = false;
                    if (info.totalSpace > 0) {
                        mVolumes.add(info);
                        internalCount++;
                    }
                } else {
                    info.path = mountPoint;
                    info.removable = true;
                    info.totalSpace = getTotalBytes(mountPoint);
                    if (info.totalSpace > 0) {
                        mVolumes.add(info);
                        externalCount++;
                    }
                }
            } //超出一个存储时，第一个为内置存储，从第二个开始为sd卡
            else {
                StorageVolumeInfo info = new StorageVolumeInfo();
                if (i == 0) {
                    info.path = mountPoint;
                    info.removable = false;
                    info.totalSpace = getTotalBytes(mountPoint);
                    if (info.totalSpace > 0) {
                        mVolumes.add(info);
                        internalCount++;
                    }
                } else {
                    info.path = mountPoint;
                    info.removable = true;
                    info.totalSpace = getTotalBytes(mountPoint);
                    if (info.totalSpace > 0) {
                        mVolumes.add(info);
                        externalCount++;
                    }
                }
            }
        }

        //重新进行命名
        int internalIndex = 1;
        int externalIndex = 1;
        for (StorageVolumeInfo item : mVolumes) {
            if (item.removable) {
                if (externalCount == 1) {
                    item.label = externalLabel;
                } else {
                    item.label = externalLabel + externalIndex++;
                }
            } else {
                if (internalCount == 1) {
                    item.label = internalLabel;
                } else {
                    item.label = internalLabel + internalIndex++;
                }
            }
        }
        return mVolumes;
    }

    /**
     * 通过StorageVolumeLister列出存储设备，过滤掉不存在或不可用的目录并重新命名
     */
    public static List<StorageVolumeInfo> findStorageVolumes(final Context context) throws NoSuchMethodException,
            IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException {
        List<StorageVolumeInfo> results = new ArrayList<>();
        // The reflection exceptions declared above propagate out of listVolumes unchanged, and a
        // null list from it makes this method return null.
        StorageVolumeLister getterUtil = new StorageVolumeLister(context);
        List<StorageVolumeInfo> list = getterUtil.listVolumes();
        if (list == null) return null;

        int size = list.size();
        for (int i = 0; i < size; i++) {
            StorageVolumeInfo info = list.get(i);
            String path = info.path;
            File root = new File(path);
            // From API 23 an existing directory is accepted without the canWrite check; on older
            // levels it must also be writable. Each accepted volume gets totalSpace filled and
            // bumps the counter for its kind.
            if (sdkVersion >= 23) {
                if (root.exists() && root.isDirectory()) {
                    info.totalSpace = getTotalBytes(path);
                    results.add(info);
                    if (info.removable) {
                        externalCount++;
                    } else {
                        internalCount++;
                    }
                }
            } else {
                if (root.exists() && root.isDirectory() && root.canWrite()) {
                    info.totalSpace = getTotalBytes(path);
                    results.add(info);
                    if (info.removable) {
                        externalCount++;
                    } else {
                        internalCount++;
                    }
                }
            }
        }

        //重命名
        int internalIndex = 1;
        int externalIndex = 1;
        for (StorageVolumeInfo item : results) {
            if (item.removable) {
                if (externalCount == 1) {
                    item.label = externalLabel;
                } else {
                    item.label = externalLabel + externalIndex++;
                }
            } else {
                if (internalCount == 1) {
                    item.label = internalLabel;
                } else {
                    item.label = internalLabel + internalIndex++;
                }
            }
        }
        return results;
    }

    /**
     * 获取外部存储中应用的缓存目录，首次创建时写入.nomedia文件
     **/
    public static File getAppExternalCacheDir(Context context) {
        // Builds <external root>/Android/data/<package>/cache. The .nomedia file is written only
        // when the directory is newly created. If that write fails, the error is printed and the
        // directory is still returned; a failed mkdirs returns null.
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                return null;
            }
            try {
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return appCacheDir;
    }

    /*
     * @Name:判断是否拥有存储权限
     * @param context
     **/
    public static boolean hasStoragePermission(Context context) {
        // Checks WRITE_EXTERNAL_STORAGE for the calling process or this app; read permission is
        // not checked separately.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /*
     * @Name:读取内置存储数量
     **/
    public static int getInternalCount() {
        return internalCount;
    }

    /*
     * @Name:读取可用存储容量
     * @param storageDirectory
     **/
    @SuppressLint("NewApi")
    public static long getAvailableBytes(String storageDirectory) {
        // A null path or any StatFs failure yields 0. Block values are stored in longs before
        // multiplying, so 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000 without
        // int overflow.
        if (storageDirectory == null) return 0L;

        long availableSpace = 0L;
        try {
            StatFs stat = new StatFs(storageDirectory);
            if (Build.VERSION.SDK_INT >= 18) {
                long blockSize = stat.getBlockSizeLong();
                long availableBlocks = stat.getAvailableBlocksLong();
                availableSpace = availableBlocks * blockSize;
            } else {
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                availableSpace = availableBlocks * blockSize;
            }

        } catch (Exception e) {
        }
        return availableSpace;
    }

    /*
     * @Name:枚举设备路径
     * @Description 按可用空间从大到小排列；没有可用设备时返回null
     * @param context
     **/
    public static List<StorageVolumeInfo> getStorageInfos(Context context) {
        // The counters are zeroed first because the scanners only increment them, and labelling
        // reads their totals.
        externalCount = 0;
        internalCount = 0;
        sdkVersion = Build.VERSION.SDK_INT;
        List<StorageVolumeInfo> mVolumes = null;
        if (sdkVersion < 14) {
            try {
                mVolumes = scanMountedVolumes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mVolumes = StorageUtils.findStorageVolumes(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A failed scan (its exception is printed and swallowed) or an empty scan falls back to
        // the primary external volume, or stays null if that isn't mounted.
        if (mVolumes == null || mVolumes.isEmpty()) {
            mVolumes = getExternalStorages();
        }
        if (mVolumes != null && !mVolumes.isEmpty()) {
            int size = mVolumes.size();
            // Walks backwards so that removing index i doesn't shift entries not yet visited; null
            // entries and entries without a path are dropped.
            for (int i = size - 1; i >= 0; i--) {
                StorageVolumeInfo info = mVolumes.get(i);
                if (info == null) {
                    mVolumes.remove(i);
                    continue;
                }
                String path = info.path;
                if (TextUtils.isEmpty(path)) {
                    mVolumes.remove(i);
                } else {
                    if (TextUtils.isEmpty(info.label)) {
                        info.label = "UNKNOWN";
                    }
                    // state receives the formatted free space and fileSystemType the formatted
                    // total, so 1610612736 free bytes give "1.50G".
                    info.freeSpace = StorageUtils.getAvailableBytes(path);
                    info.state = formatSize(info.freeSpace);
                    info.fileSystemType = formatSize(info.totalSpace);
                }
            }
            if (mVolumes.size() > 1) {
                sortByAvailable(mVolumes);
            }
            return mVolumes;
        }
        // Returns null, not an empty list, when no usable volume remains.
        return null;
    }

    /**
     * 判断外部存储是否已经mounted
     **/
    public static boolean isExternalMounted() {
        boolean isMounted = false;
        isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        return isMounted;
    }

    /*
     * @Name:获取日志路径
     **/
    public static String getLogDir(Context context) {
        File dir;
        // Uses the app's external files directory when storage is mounted, otherwise the internal
        // files directory. Returns a string path ending in "/Log/" and ignores a failed mkdirs.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalFilesDir(null);
        } else {
            dir = context.getFilesDir();
        }
        if (dir == null) {
            return null;
        }

        String dirName = dir.getAbsolutePath() + "/Log/";
        File cacheDir = new File(dirName);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return dirName;
    }

    /*
     * @Name:获取缓存路径(先取外置存储路径(有权限的情况下)，再加入内置存储路径；如果内置存储为空直接写入固定路径)
     * 可用于存储缓存数据
     **/
    @NonNull
    public static List<File> getCacheDirs(Context context) {
        // The external app cache comes first only when storage is mounted, permission is granted
        // and the directory can be created. The internal cache, or a literal /data/data path when
        // getCacheDir returns null, is always appended, so the list is never empty.
        List<File> dirs = new ArrayList<>();
        //选择已挂载且有权限的外置存储
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (hasStoragePermission(context)) {
                File f = StorageUtils.getAppExternalCacheDir(context);
                if (f != null) {
                    dirs.add(f);
                }
            }
        }

        File appCacheDir = context.getCacheDir();
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            dirs.add(new File(cacheDirPath));
        } else {
            dirs.add(appCacheDir);
        }
        return dirs;
    }

    /*
     * @Name:获取外部存储指定路径，不可用时返回应用缓存目录
     * @param context
     * @param relativePath
     **/
    public static File getExternalDir(Context context, String relativePath) {
        boolean canWrite = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (hasStoragePermission(context)) {
                canWrite = true;
            }
        }

        // Falls back to getCacheDir when storage isn't mounted, permission is missing, or mkdirs
        // fails; a path that already exists is returned as is.
        File dir = canWrite ? new File(Environment.getExternalStorageDirectory(), relativePath) : null;
        if (dir == null) {
            dir = context.getCacheDir();
        } else if (!dir.exists()) {
            if (!dir.mkdirs()) {
                dir = context.getCacheDir();
            }
        }
        return dir;
    }

    /*
     * @Name:确保路径以分隔符结尾
     * @param dirPath
     **/
    @NonNull
    public static String withTrailingSeparator(@Nullable final String dirPath) {
        // Null or empty gives "", not a lone separator; "a/b" becomes "a/b/", and "a/b/" is
        // unchanged.
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        return !dirPath.endsWith(File.separator) ? dirPath + File.separator : dirPath;
    }

    /*
     * @Name:获取文件夹大小
     * @param file
     **/
    public static long getFolderSize(final File file) {
        // A null or missing file counts as 0, a plain file gives its own length, and a directory
        // with an empty listing gives 0.
        if (file == null || !file.exists())
            return 0;

        long size = 0;
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (ArrayUtils.isEmpty(fileList)) {
                return 0;
            }
            for (File f : fileList) {
                if (f == null || !f.exists()) continue;
                // Subdirectories recurse, so the total covers the whole tree, while directory
                // entries themselves add no size.
                size += (f.isDirectory() ? getFolderSize(f) : f.length());
            }
        } else {
            size = file.length();
        }

        return size;
    }

    /*
     * @Name:获得存储总字节
     * @param storageDirectory
     **/
    @SuppressLint("NewApi")
    public static long getTotalBytes(String storageDirectory) {
        // Works like getAvailableBytes but uses the total block count and branches on the cached
        // sdkVersion. Any failure returns 0, which the scanners treat as an unusable volume.
        if (storageDirectory == null) return 0;

        long totalBytes = 0;
        try {
            StatFs stat = new StatFs(storageDirectory);
            if (sdkVersion >= 18) {
                long blockSize = stat.getBlockSizeLong();
                long blockCount = stat.getBlockCountLong();
                totalBytes = blockCount * blockSize;
            } else {
                long blockSize = stat.getBlockSize();
                long blockCount = stat.getBlockCount();
                totalBytes = blockCount * blockSize;
            }
        } catch (Exception e2) {
        }

        return totalBytes;
    }

    /*
     * @Name:判断外部存储是否不可移除
     **/
    public static boolean isNonRemovable() {
        // Below API 9 this reports removable, so a lone mount in scanMountedVolumes is classed as
        // external.
        if (Build.VERSION.SDK_INT < 9) return false;
        return !Environment.isExternalStorageRemovable();
    }

    /**
     * 格式化文件大小
     *
     * @param size
     * @return
     */
    public static String formatSize(long size) {
        // Picks the largest 1024-based unit the size reaches and formats it with two decimals: 500
        // gives "500.00B", 1536 gives "1.50K" and 1048576 gives "1.00M", while zero or negative
        // gives "0B".
        String text = "";
        DecimalFormat formater = new DecimalFormat("#.00");
        if (size < 1024) {
            if (size <= 0) {
                text = "0B";
            } else {
                text = formater.format((double) size) + "B";
            }
        } else if (size < 1024 * 1024) {
            double kbSize = (double) size / 1024;
            text = formater.format(kbSize) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            double mbSize = (double) size / (1024 * 1024);
            text = formater.format(mbSize) + "M";
        } else {
            double gbSize = (double) size / (1024 * 1024 * 1024);
            text = formater.format(gbSize) + "G";
        }
        // The "#.00" pattern drops the leading zero for values under 1, so a result starting with
        // '.' gets a "0" prefixed.
        if (text.charAt(0) == '.') {
            text = "0" + text;
        }
        return text;
    }

    /**
     * 获取除指定路径以外可用空间最大的存储路径
     *
     * @param context
     * @param exceptpath
     * @return
     */
    public static String getAlternatePath(Context context, String exceptpath) {
        // getStorageInfos has already filled freeSpace. The loop returns the volume with the most
        // free space whose path differs from exceptpath, ignoring case. A null exceptpath never
        // matches, so the top volume is returned.
        List<StorageVolumeInfo> storageList = StorageUtils.getStorageInfos(context);
        if (CollectionUtils.isEmpty(storageList)) {
            return null;
        }
        sortByAvailable(storageList);
        for (StorageVolumeInfo storage : storageList) {
            if (storage == null) {
                continue;
            }
            String pn = storage.path;
            if (!TextUtils.isEmpty(pn) && !pn.equalsIgnoreCase(exceptpath)) {
                return pn;
            }
        }
        return null;
    }

    /*
     * @Name:按可用空间从大到小排序
     * @param list
     **/
    public static void sortByAvailable(List<StorageVolumeInfo> list) {
        if (list == null || list.isEmpty()) return;

        // Sorts descending by freeSpace: free sizes 2G, 8G, 5G become 8G, 5G, 2G. Equal values
        // compare as 0, and Collections.sort keeps their existing order.
        Collections.sort(list, new Comparator() {
            public int compareByAvailable(StorageVolumeInfo info1, StorageVolumeInfo info2) {
                long avail1 = info1.freeSpace;
                long avail2 = info2.freeSpace;
                int ret = 0;
                if (avail1 > avail2) {
                    ret = -1;
                } else {
                    if (avail1 == avail2) {
                        ret = 0;
                    } else {
                        ret = 1;
                    }
                }
                return ret;
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByAvailable((StorageVolumeInfo) lhs, (StorageVolumeInfo) rhs);
            }
        });
    }

    /*
     * @Name:字节转化成百万字节
     * @param bytes
     **/
    public static double bytesToMegabytes(long bytes) {
        // Divides in floating point by 1048576, so 1572864 bytes gives 1.5.
        return bytes / (1024.0 * 1024);
    }

    /*
     * @Name:按优先级获取缓存路径，有权限使用的外部应用缓存目录，其次是内部应用缓存路径，最后是固定路径。
     * @param context
     * @param isExternal
     **/
    public static File getCacheDirOrFallback(Context context, boolean isExternal) {
        boolean canWrite = false;
        // With isExternal false the external cache is never tried.
        if (isExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (hasStoragePermission(context)) {
                canWrite = true;
            }
        }

        //是否能使用sd卡路径
        File dir = canWrite ? StorageUtils.getAppExternalCacheDir(context) : null;
        if (dir == null) {
            dir = context.getCacheDir();
        }

        //如果还是为空，直接写入路径
        if (dir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            dir = new File(cacheDirPath);
        }
        return dir;
    }

    /*
     * @Name:删除文件夹内的文件
     * @Description 只删除文件，目录本身保留。删除后应当检查相关业务的正确性，防止因为找不到文件而报错。
     * @param file
     **/
    public static void deleteRecursively(final File file) {
        // Recurses into subdirectories but deletes only regular files, so the directory tree stays
        // in place; delete results are ignored.
        if (file == null || !file.exists())
            return;

        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (ArrayUtils.isEmpty(fileList)) {
                return;
            }
            for (File f : fileList) {
                if (f == null || !f.exists()) continue;
                deleteRecursively(f);
            }
        } else {
            file.delete();
        }
    }

    /*
     * @Name:获取默认缓存路径（优先外部存储）
     * @param context
     **/
    public static File getDefaultCacheDir(Context context) {
        // Asks for the external cache first, then falls back the way getCacheDirOrFallback does.
        final boolean isExternal = true;
        return getCacheDirOrFallback(context, isExternal);
    }

    /*
     * @Name:百万字节转化成字节
     * @param megabytes
     **/
    public static long megabytesToBytes(double megabytes) {
        // Multiplies by 1048576 and truncates toward zero: 1.5 gives 1572864, and 0.0000001 gives
        // 0.
        return (long) (megabytes * (1024L * 1024L));
    }

}

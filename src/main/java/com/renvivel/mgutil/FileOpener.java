package com.renvivel.mgutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 文件打开工具（下载完成的apk交给安装器）
 */
public class FileOpener {

    public static final String TAG = "FileOpener";
    public static final String AUTHORITY_SUFFIX = ".fileprovider";//CustomFileProvider的authority后缀

    /*
     * @Name:打开文件
     * @Description From API 24 the file is handed out as a content uri of CustomFileProvider
     * (authority package name + ".fileprovider"), before as a file uri. Does nothing for a null
     * context, an empty path or a missing file.
     * @param context
     * @param path
     **/
    public static void openFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.isFile()) {
            SourceKitLogger.logError(TAG, "file not found: " + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
        } catch (IllegalArgumentException e) {
            // The provider is missing or its paths do not cover the file.
            SourceKitLogger.logError(TAG, "no file provider for " + path + ": " + e);
            return;
        }
        intent.setDataAndType(uri, getMimeType(path));
        ActivityUtils.startActivityIntent(context, intent);
    }

    private static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        if ("apk".equalsIgnoreCase(extension)) {
            return DownloadUtils.APK_MIME_TYPE;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return mimeType != null ? mimeType : "*/*";
    }
}

/*
 * Stand-in for the "doman" core SDK's Downloader (com.doman.core.manager.download), which no
 * registry serves. Only the members that unnamed.DownloadTask uses.
 */
package com.doman.core.manager.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files (APKs) into one folder.
 */
public class Downloader {

    /**
     * Told the outcome of one download.
     */
    public interface DownloadCallback {
        /**
         * @param filePath the saved file's absolute path, or null when the download failed
         */
        void onDownloadFinished(String filePath);
    }

    /**
     * The download folder, set by the constructor.
     */
    public static File path;

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Downloads go to the app's external files "download" folder (internal files where there is
     * no external storage).
     */
    public Downloader(Context context) {
        File base = context.getExternalFilesDir(null);
        path = new File(base != null ? base : context.getFilesDir(), "download");
    }

    public static String getTag() {
        return "Downloader";
    }

    /**
     * Fetches url into dirPath/fileName on the calling thread; returns the file's path, or null on
     * a non-2xx reply or an I/O error (no partial file is left).
     */
    public static String download(Downloader downloader, String url, String dirPath, String fileName) {
        File dir = new File(dirPath);
        File file = new File(dir, fileName);
        Request request = new Request.Builder().url(url).build();
        try (Response response = downloader.client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }
}

/*
 * Refreshes an image cache. run first deletes the cached files of URLs that are no longer wanted,
 * then starts a download for each wanted URL and records the resulting file path in ImageCache on
 * success.
 */
package com.renvivel.filedownd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvivel.Imagework.FileCallback;
import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.mgutil.FileUtils;
import com.renvivel.mgutil.SourceKitLogger;
import com.teltenix.cache.ImageCache;

import java.io.File;
import java.util.List;

public class ImageDownloadTask implements Runnable {
    public static final String TAG = "ImageDownTask";
    public List<String> urls;
    public List<String> cacheUrls;
    public int count;
    public Context context;

    public ImageDownloadTask(Context context, @NonNull List<String> urls, @Nullable List<String> cacheUrls) {
        this.urls = urls;
        this.cacheUrls = cacheUrls;
        // count is fixed here, so URLs added to the list later are not downloaded.
        count = urls.size();
        this.context = context;
    }

    private void removeStaleCache() {
        // Nothing is deleted when urls is empty, so an empty list never clears the cache; null
        // entries in cacheUrls are skipped.
        if (cacheUrls != null && !urls.isEmpty()) {
            for (String cacheUrl : cacheUrls) {
                if (cacheUrl != null && !urls.contains(cacheUrl)) {
                    //delete cache
                    String cacheFilePath = ImageCache.getInstance().getPath(cacheUrl);
                    FileUtils.deleteFile(cacheFilePath);
                }
            }
        }
    }

    private void cacheImages() {
        for (int i = 0; i < count; ++i) {

            final String url = urls.get(i);
            if (!TextUtils.isEmpty(url)) {
                // Each result arrives through the callback; a failure is ignored and leaves that
                // URL without a cached path.
                ImageLoaderFacade.downloadFile(context, url, new FileCallback() {
                    @Override
                    public void onSuccess(File file) {
                        ImageCache.getInstance().putPath(url, file.getAbsolutePath());
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }
    }

    @Override
    public void run() {
        SourceKitLogger.logDebug(TAG, "run ImageDownTask");
        this.removeStaleCache();
        this.cacheImages();
    }
}

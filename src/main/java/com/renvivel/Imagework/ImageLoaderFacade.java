/*
 * Static entry point that forwards each call to the loader currently supplied by
 * ImageLoaderHolder. It holds no state of its own, so every call asks the holder afresh. That may
 * create a new loader instance if the previous one was garbage collected. The holder returns null
 * when the configured class cannot be instantiated.
 */
package com.renvivel.Imagework;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

public class ImageLoaderFacade {

    public static void load(ImageView imageView, String url) {
        // The call is skipped when the holder returns null, for example when newInstance threw.
        // The other methods here call through without that check.
        ImageLoader loader = ImageLoaderHolder.getLoader();
        if (loader != null) {
            loader.loadUrl(imageView, url);
        }
    }

    public static void loadWithPlaceholder(ImageView imageView, String url, int res) {
        ImageLoaderHolder.getLoader().loadUrlWithPlaceholder(imageView, url, res);
    }

    public static void loadWithOptions(ImageView imageView, String url, ImageOptions options, LoadListener listener) {
        ImageLoaderHolder.getLoader().loadUrlWithOptions(imageView, url, options, listener);
    }

    public static void loadFile(ImageView imageView, File file, ImageOptions options, LoadListener listener) {
        ImageLoaderHolder.getLoader().loadFile(imageView, file, options, listener);
    }

    public static void loadResource(ImageView imageView, Integer resId, ImageOptions options, LoadListener listener) {
        ImageLoaderHolder.getLoader().loadResource(imageView, resId, options, listener);
    }

    public static void loadUri(ImageView imageView, Uri uri, ImageOptions options, LoadListener listener) {
        ImageLoaderHolder.getLoader().loadUri(imageView, uri, options, listener);
    }

    public static void downloadFile(Context context, String url, FileCallback callback) {
        ImageLoaderHolder.getLoader().downloadFile(context, url, callback);
    }

    public static void clearMemoryCache(Context context) {
        ImageLoaderHolder.getLoader().clearMemoryCache(context);
    }

    public static void clearDiskCache(Context context) {
        ImageLoaderHolder.getLoader().clearDiskCache(context);
    }
}

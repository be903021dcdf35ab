/*
 * Sets the contract that every image back end implements. ImageLoaderHolder creates an instance of
 * the chosen subclass reflectively through newInstance, so each subclass needs an accessible
 * no-argument constructor. Load methods report through LoadListener, downloads through
 * FileCallback, and init must be called before the other methods.
 */
package com.renvivel.Imagework;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

public abstract class ImageLoader {

    public abstract void init(Context context);

    public abstract void downloadFile(Context context, String url, FileCallback callback);

    public abstract void loadUri(ImageView imageView, Uri uri, ImageOptions options, LoadListener listener);

    public abstract void loadFile(ImageView imageView, File file, ImageOptions options, LoadListener listener);

    public abstract void loadResource(ImageView imageView, Integer resId, ImageOptions options, LoadListener listener);

    public abstract void loadUrl(ImageView imageView, String url);

    public abstract void loadUrlWithPlaceholder(ImageView imageView, String url, int res);

    public abstract void loadUrlWithOptions(ImageView imageView, String url, ImageOptions options, LoadListener listener);

    public abstract void clearDiskCache(Context context);

    public abstract void clearMemoryCache(Context context);
}

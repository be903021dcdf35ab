package com.teltenix.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltenix.boot.SdkHelper;

/**
 * Maps an image URL to the local file that holds it (the image loader's disk cache file). The
 * entries live in the SDK's SharedPreferences, so they outlast the process.
 */
public class ImageCache {

    public static final String PREFS_NAME = "mgmi_image_cache";

    public static volatile ImageCache instance;

    public SharedPreferences preferences;

    public static ImageCache getInstance() {
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache();
                }
            }
        }
        return instance;
    }

    public ImageCache() {
        preferences = SdkHelper.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the local path stored for the url, or null when there is none.
     */
    public String getPath(String url) {
        if (url == null) {
            return null;
        }
        return preferences.getString(url, null);
    }

    public void putPath(String url, String path) {
        if (url == null) {
            return;
        }
        preferences.edit().putString(url, path).apply();
    }
}

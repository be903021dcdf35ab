/*
 * Chooses which ImageLoader subclass is used and caches one instance behind a weak reference. Once
 * the instance is collected, the next getLoader call creates a new one.
 */
package com.renvivel.Imagework;

import java.lang.ref.WeakReference;

public class ImageLoaderHolder {

    public static Class<? extends ImageLoader> loaderClass;
    public static WeakReference<ImageLoader> loaderRef;

    public static void setLoaderClass(Class<? extends ImageLoader> clazz) {
        // The first class set wins; later calls are ignored, including any made after
        // getLoaderClass has already installed the Fresco default.
        if (loaderClass == null) {
            loaderClass = clazz;
        }
    }
    public static Class<? extends ImageLoader> getLoaderClass() {
        if (loaderClass == null) {
            initDefaultLoader();
        }
        return loaderClass;
    }

    /**
     * Any reflection failure is swallowed, and the method then returns null.
     */
    public static ImageLoader getLoader(){
        ImageLoader loader = null;
        try {
            if (loaderRef == null) {
                loader = getLoaderClass().newInstance();
                loaderRef = new WeakReference<>(loader);
            } else {
                loader = loaderRef.get();
                if (loader == null && getLoaderClass() != null) {
                    loader = getLoaderClass().newInstance();
                    loaderRef = new WeakReference<>(loader);
                }
            }
        } catch (Exception ignored) {}
        return loader;
    }

    public static void initDefaultLoader() {
        if (loaderClass == null) {
            loaderClass = FrescoImageLoader.class;
        }
    }
}

/*
 * Base renderer that turns a list of ads into a single view, places it in a container and loads
 * the first ad's companion image into it. render validates the first companion's click URL, caches
 * the view from createView and wires its click to the callback; loadImage then tries a file cached
 * in ImageCache before downloading. Downloads are cached by URL and re-posted to the container's
 * thread, and both paths end in loadLocalImage, which can reject a wrong aspect ratio before
 * binding the image and reporting success or an error code to the render listener. The lifecycle
 * hooks are empty so subclasses can override them.
 */
package com.teltenix.ads.api.render;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvivel.Imagework.FileCallback;
import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.Imagework.ImageOptions;
import com.renvivel.Imagework.LoadListener;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.boot.SdkHelper;
import com.teltenix.cache.ImageCache;
import com.teltenix.model.AdInfo2;

import java.io.File;
import java.util.List;

/**
 * Description：广告渲染者
 */

public abstract class AdsRender<T extends AdInfo2, B extends BaseAdView> {
    public static final String TAG = "AdsRender";
    /**
     * Set by render and used by removeView, refreshView and the download callback; null until
     * render passes validation.
     */
    public ViewGroup container;

    public interface AdsRenderListener<T extends AdInfo2> {
        void onAdClick(PlaybackTime playBackTime);

        void onRenderSuccess(String url, T adInfo);

        void onRenderError(String url, T adInfo, int code);
    }

    public View renderedView;

    public AdsListener listener;

    public void setListener(AdsListener listener) {
        this.listener = listener;
    }

    public Context context;

    public B adsView;

    public BaseAdView.AdEventCallback clickListener;

    public AdsRender(@NonNull Context mContext) {
        super();
        this.context = mContext;
    }

    public abstract View createView(List<T> data, Context context);


    public void onPause() {

    }

    public void onResume() {

    }

    public void onShow() {

    }

    public void onHide() {

    }

    public void onDestroy() {

    }

    public void onClose() {

    }

    public void removeView() {
        // Clears renderedView so the next obtainView or render builds a new view with createView.
        ViewUtils.removeView(container, renderedView);
        renderedView = null;
    }

    public void refreshView() {
        if (renderedView != null) {
            // Detaches the view from whatever parent it has and re-adds it to container, so it
            // ends up in the current container.
            ViewUtils.removeView((ViewGroup) renderedView.getParent(), renderedView);
            ViewUtils.addView(container, renderedView);
        }
    }

    public int getMaxSide() {
        int screenWidth = SdkHelper.getScreenWidth(SdkHelper.getAppContext());
        int screenHeight = SdkHelper.getScreenHeight(SdkHelper.getAppContext());

        // Larger of the app context's screen width and height, e.g. 2340 for a 1080x2340 screen,
        // where the two min-side methods give 1080.
        return screenWidth > screenHeight ? screenWidth : screenHeight;
    }

    public int getMinSide() {
        int screenWidth = SdkHelper.getScreenWidth(SdkHelper.getAppContext());
        int screenHeight = SdkHelper.getScreenHeight(SdkHelper.getAppContext());

        return screenWidth > screenHeight ? screenHeight : screenWidth;
    }

    public int getScreenMinSide() {
        int screenWidth = SdkHelper.getScreenWidth(SdkHelper.getAppContext());
        int screenHeight = SdkHelper.getScreenHeight(SdkHelper.getAppContext());
        return screenWidth > screenHeight ? screenHeight : screenWidth;
    }

    public void setAdsView(B adsView) {
        this.adsView = adsView;
    }

    public boolean hasValidUrl(List<T> mList) {
        // Only the first ad is inspected; the check fails for an empty list, or when the first
        // companion is missing or has a null or empty click URL.
        if (mList.isEmpty() || mList.get(0).getCurrentCompanion() == null ||
                mList.get(0).getCurrentCompanion().getClickUrl() == null ||
                TextUtils.isEmpty(mList.get(0).getCurrentCompanion().getClickUrl())) {
            SourceKitLogger.logDebug(TAG, "AdsRender invalid url");
            return false;
        }
        return true;
    }

    @MainThread
    public View obtainView(List<T> data, Context context) {
        // Built once and reused until removeView clears it, even if different data is passed
        // later.
        if (renderedView == null) {
            renderedView = createView(data, context);
        }
        return renderedView;
    }

    public abstract ImageView getImageView();

    public void render(ViewGroup container, @NonNull final List<T> list, AdsRenderListener listener, BaseAdView.AdEventCallback callback) {
        // An invalid list leaves container and clickListener unchanged, and no render listener
        // callback is made.
        if (!hasValidUrl(list)) {
            return;
        }
        this.container = container;
        // A null callback keeps any clickListener set by an earlier render.
        if (callback != null) {
            this.clickListener = callback;
        }
        if (renderedView == null) {
            renderedView = createView(list, container.getContext());
        }
        // Replaced on every render; a click forwards the first ad to the callback's onAdShow.
        renderedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAdShow(list.get(0), null);
                }
            }
        });
        // Ratio checking is always on for this path.
        loadImage(getImageView(), list.get(0), listener, true);
    }

    public void loadImage(ImageView imageView, final T adInfo, final AdsRenderListener renderListener, boolean isCheckRatio) {
        // The companion click URL is the cache key, the same key loadNetworkImage stores under
        // after a download.
        String path = ImageCache.getInstance().getPath(adInfo.getCurrentCompanion().getClickUrl());
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // A cached path whose file has been deleted falls through to a new download.
            if (file.exists()) {
                SourceKitLogger.logDebug(TAG, "AdsRender exists exists");
                loadLocalImage(adInfo, imageView, file, renderListener, isCheckRatio);
                return;
            }
        }
        loadNetworkImage(SdkHelper.getAppContext(), adInfo, imageView, renderListener, isCheckRatio);
    }

    public void loadNetworkImage(Context context, final T adInfo, final ImageView imageView, final AdsRenderListener renderListener, final boolean isCheckRatio) {
        // With no context, the load ends here without calling the render listener.
        if (context == null) {
            return;
        }
        ImageLoaderFacade.downloadFile(null, adInfo.getCurrentCompanion().getClickUrl(),
                new FileCallback() {
                    @Override
                    public void onSuccess(final File file) {
                        ImageCache.getInstance().putPath(adInfo.getCurrentCompanion().getClickUrl(), file.getAbsolutePath());
                        // Decoding and binding are posted to the container's thread; if container
                        // is null, the file is cached but nothing is shown and no listener is
                        // called.
                        if (container != null) {
                            container.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadLocalImage(adInfo, imageView, file, renderListener, isCheckRatio);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (renderListener != null) {
                            renderListener.onRenderError(adInfo.getCurrentCompanion().getClickUrl(), adInfo, 301007);
                        }
                    }
                });
    }

    public boolean isAspectRatioMatch(final T adInfo, int width, int height) {
        // Zero or negative sizes never match, including the -1 that BitmapFactory reports when
        // decoding the bounds fails.
        if (width <= 0 || height <= 0) {
            return false;
        }
        float ratio;
        if (adInfo.getCurrentCompanion().getHeight() > 0 && adInfo.getCurrentCompanion().getWidth() > 0) {
            ratio = (float) adInfo.getCurrentCompanion().getWidth() / adInfo.getCurrentCompanion().getHeight();
        } else {
            // default ratio when the companion has no size
            ratio = 3.5825243F;
        }
        float viewRatio = (float) width / height;
        // Absolute tolerance of 0.1 on width/height: a 640x160 companion gives 4.0, so a 600x150
        // file (4.0) matches while a 600x200 file (3.0) is rejected.
        if (Math.abs(ratio - viewRatio) > 0.1) {
            return false;
        }
        return true;
    }

    public void loadLocalImage(final T adInfo, ImageView imageView, File file, final AdsRenderListener renderListener, boolean isCheckRatio) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        String filePath = file.getAbsolutePath();
        // Reads only the image header to fill outWidth and outHeight without allocating the
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        SourceKitLogger.logDebug(TAG, "loadLocalFile file width" + options.outWidth + "height=" + options.outHeight);
        // On a ratio mismatch, the view is not refreshed and the image is not loaded; the listener
        // gets code 301004.
        if (isCheckRatio && !isAspectRatioMatch(adInfo, options.outWidth, options.outHeight)) {
            if (renderListener != null) {
                renderListener.onRenderError(adInfo.getCurrentCompanion().getClickUrl(), adInfo, 301004);
            }
            return;
        }
        // Re-attaches the rendered view to the container before the image load starts.
        refreshView();

        ImageLoaderFacade.loadFile(imageView, file,
                ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).build(),
                new LoadListener() {
                    @Override
                    public void onSuccess() {
                        if (renderListener != null) {
                            renderListener.onRenderSuccess(adInfo.getCurrentCompanion().getClickUrl(), adInfo);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (renderListener != null) {
                            renderListener.onRenderError(adInfo.getCurrentCompanion().getClickUrl(), adInfo, 301005);
                        }
                    }
                });
    }
}

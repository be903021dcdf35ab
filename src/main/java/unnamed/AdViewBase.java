/*
 * Shows an ad inside a parent view group and reports its exposure and clicks. bindAd adds a
 * full-size container unless in scroll mode, stores the data and calls startLoad. startLoad
 * fetches the first image URL; on success it posts to the parent to add an ImageView, check
 * exposure, call renderView and bind touch and click handlers. Exposure is counted once, when the
 * parent is visible enough, and the scroll and layout listeners are then removed. Clicks are
 * reported only after exposure, and listener callbacks are posted through MainThreadExecutor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.ImageResponse;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AdViewBase {

    public AdData adData;
    public ViewGroup parent;
    public AdListener listener;
    public RelativeLayout container;
    public WeakReference<Context> contextRef;
    /**
     * Set once by onExposed; it blocks a second exposure report and gates click reporting in
     * onDetach.
     */
    public boolean exposed;
    /**
     * When true, bindAd adds no container and startLoad loads no image; it only registers the
     * exposure listeners and binds clicks.
     */
    public boolean scrollMode = false;

    /**
     * Both listeners are kept in fields because ViewTreeObserver removes a listener by identity,
     * so onExposed must pass these same instances; a fresh method reference would not match.
     */
    public ViewTreeObserver.OnScrollChangedListener scrollListener = this::onExposed;

    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::onExposed;

    public AdViewBase(Context context, ViewGroup parent, AdListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.parent = parent;
        this.listener = listener;
    }

    public void bindAd(@NonNull AdData adData) {
        // A cleared context makes bindAd return without any error callback.
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        if (!scrollMode) {
            container = new RelativeLayout(contextRef.get());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parent.addView(container, params);
        }
        setAdData(adData);
        startLoad();
    }


    /**
     * 校验视图与广告内容，开始加载图片或监听曝光
     */
    public final void startLoad() {
        // Any exception thrown here is only logged; the listener gets no error for it.
        try {
            if (parent == null) {
                reportError(1001, "广告视图不存在");
                return;
            }
            if (adData == null) {
                reportError(1005, "广告内容不存在");
                return;
            }
            if (scrollMode) {
                parent.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                parent.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                bindClick();
                return;
            }

            List<String> source = adData.getImageUrls();
            // Only the first URL is used, so a list like ["", "b"] still ends with error 1002.
            if (source == null || source.size() == 0 || TextUtils.isEmpty(source.get(0))) {
                reportError(1002, "广告资源错误");
                return;
            }

            loadImage(source.get(0));
        } catch (Exception e) {
            AdLogger.error("NxAd", "exception = " + e.toString());
        }
    }

    @Nullable
    public Context getContext() {
        if (contextRef != null) {
            return contextRef.get();
        }
        return null;
    }

    /**
     * 加载广告资源
     */
    public final void loadImage(String url) {
        ImageLoader.load(url, "", response -> onImageLoaded(response));
    }

    /**
     * 显示广告
     */
    private void onImageLoaded(ImageResponse response) {
        if (ImageResponse.Status.OK == response.getStatus()) {
            // View work is posted to parent's thread; a status other than OK is error 1003.
            parent.post(() -> onImageReady(response));
        } else {
            reportError(1003, "广告资源图片加载失败");
        }
    }

    /**
     * Runs on the parent's thread. Exposure is checked after the ImageView is added; if the parent
     * is not visible enough yet, the scroll and layout listeners keep calling onExposed until it
     * succeeds.
     */
    private void onImageReady(ImageResponse response) {
        showImage(response);
        onExposed();
        if (!exposed) {
            // Not visible yet: keep checking on scroll and layout, as in scroll mode.
            parent.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            parent.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        renderView();
        bindClick();
    }

    public final void showImage(ImageResponse response) {
        try {
            byte[] bytes = response.getBytes();
            // Catching Throwable also turns an OutOfMemoryError from a large bitmap into error
            // 1003.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            container.addView(imageView, params);
        } catch (Throwable e) {
            AdLogger.log("NxAd", "加载图片错误", e);
            reportError(1003, "广告资源图片加载失败");
        }

    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    /**
     * 可见时上报曝光并移除监听
     */
    public final void onExposed() {
        // Calls from scroll and layout events do nothing once exposed is true, so each instance
        // reports exposure at most once.
        if (!isVisible(parent) || exposed) {
            return;
        }
        exposed = true;
        reportExposure();

        if (listener != null) {
            MainThreadExecutor.getInstance().post(this::notifyExposed);
        }

        parent.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        parent.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 发送点击上报
     */
    public final void reportClick() {
        if (adData != null) {
            AdReporter.getInstance().reportClick(adData.getAdId(), adData.getTrackData());
        }
    }

    /**
     * 发送曝光上报
     */
    public final void reportExposure() {
        if (adData != null) {
            AdReporter.getInstance().reportExposure(adData.getAdId(), adData.getTrackData());
        }
    }

    /**
     * 已曝光的广告被点击时上报并通知
     */
    public final void onDetach() {
        // A click before exposure is neither reported nor passed to the listener.
        if (!exposed) {
            return;
        }

        reportClick();

        if (listener != null) {
            MainThreadExecutor.getInstance().post(this::notifyClicked);
        }
    }

    /**
     * 增加点击监听
     */
    public final void bindClick() {
        if (parent != null) {
            TouchListener listener = new TouchListener();
            TouchTracker.getInstance()
                    .track(adData.getAdId(), adData.getTrackData())
                    .bind(listener);
            // Replaces any touch or click listener already on the parent; the TouchListener is
            // first handed to TouchTracker with the ad id and track data.
            parent.setOnTouchListener(listener);
            parent.setOnClickListener(this::onViewClicked);
        }
    }

    private void notifyClicked() {
        listener.onAdClicked();
    }

    private void notifyExposed() {
        listener.onAdExposed();
    }

    /**
     * 广告视图被点击
     */
    private void onViewClicked(View v) {
        onDetach();
        // ExposureTracker.track runs on every click, even when onDetach returned early because the
        // ad was not yet exposed.
        ExposureTracker.getInstance().track(getContext(), this.adData);
    }

    public final void reportError(int code, String msg) {
        if (listener != null) {
            MainThreadExecutor.getInstance().post(() -> notifyError(code, msg));
        }
    }

    private void notifyError(int code, String msg) {
        listener.onAdError(code, msg);
    }

    /**
     * 返回広告view 是否可见
     */
    public final boolean isVisible(View view) {
        // Needs the whole measured width and at least half the measured height on screen. For
        // example, measured 300x201 with a visible rect of 300x100 passes, because 201/2 is 100 in
        // integer division; a visible rect 299 wide fails.
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect)
                && rect.width() >= view.getMeasuredWidth()
                && rect.height() >= view.getMeasuredHeight() / 2;
    }

    /**
     * Subclass hook, run on the parent's thread after the image is added and exposure is checked,
     * and before clicks are bound; the scroll-mode path never calls it.
     */
    public abstract void renderView();

}

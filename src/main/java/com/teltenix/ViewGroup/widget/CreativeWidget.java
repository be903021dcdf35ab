/*
 * Base for a timed overlay that a subclass builds as a view and this class attaches to a
 * container, tracks through idle, ready, running and paused states, and reports to a
 * CreativeStateListener. A java.util.Timer task calls tick about once a second. Each tick counts
 * toward the params' duration and posts MSG_TICK so WidgetHandler runs processTick on the main
 * thread; the tick that reaches duration calls finish instead. Attaching and removing also go
 * through that handler. When getImageView returns a view, showing loads the params' URL into it
 * from the file cache or a download, and onShow waits until the image loads.
 */
package com.teltenix.ViewGroup.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.CallSuper;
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
import com.teltenix.cache.ImageCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * CreativeWidget
 * 动态Widget抽象类
 */



public abstract class CreativeWidget<T extends WidgetParams> {
    public static final String TAG = "CreativeWidget";
    /**
     * Non-null only between scheduleTimer and the next cancelTimer, stopTimer or scheduleTimer
     * call; the synchronized timer methods guard it because finish can clear it from the Timer
     * thread.
     */
    public Timer timer = null;
    /**
     * Bound to the main looper, so every message case runs on the UI thread; it reaches the widget
     * only through a weak reference.
     */
    public Handler handler = new WidgetHandler(Looper.getMainLooper(), this);

    /**
     * Distinct what codes dispatched by WidgetHandler; MSG_IDLE has no case there and falls to the
     * default branch.
     */
    public static final int MSG_IDLE = 45830;
    public static final int MSG_TICK = 45831;
    public static final int MSG_REMOVE = 45832;
    public static final int MSG_UPDATE = 45833;
    public static final int MSG_SHOW = 45840;


    /**
     * Values of state: start and resume set RUNNING, pause sets PAUSED, reset sets IDLE, and
     * markReady sets READY only from IDLE or READY.
     */
    public final static int STATE_IDLE = 0;
    public final static int STATE_PAUSED = 1;
    public final static int STATE_READY = 2;
    public final static int STATE_RUNNING = 3;

    public int state = STATE_IDLE;
    /**
     * Set by refreshView from createView and by showAllView from createViewWithLayout;
     * removeWidgetView detaches it but leaves the field set, so it can be attached again.
     */
    public View widgetView;
    public CreativeStateListener stateListener;
    public ViewGroup container;
    public ViewGroup.LayoutParams layoutParams;
    public Context context;
    public T params;

    /**
     * Receives the result of loading the params' URL into getImageView; the instance built in
     * bindParams turns a load into onShow and a failure into onUpdate on stateListener.
     */
    protected interface ImageLoadListener {
        void onImageLoaded(String url);

        void onImageFailed(String url);
    }

    public ImageLoadListener imageListener;

    public CreativeWidget(Context context, ViewGroup container, T wParams) {
        this.container = container;
        this.context = context;
        this.params = wParams;

        // Copies duration and layout params out of wParams and creates imageListener; with a null
        // wParams duration stays 0, so the first tick already finishes the widget.
        bindParams(wParams);
    }

    /**
     * Ticks since the last reset or bind; tick compares it with duration, so duration counts ticks
     * of roughly one second.
     */
    public int elapsed = 0;
    public int duration = 0;

    /**
     * Runs on the Timer thread. Example: with duration 3 and start at time 0, the ticks near 0.5 s
     * and 1.5 s post MSG_TICK, and the one near 2.5 s makes elapsed 3 and calls finish, so that
     * last tick never reaches processTick.
     */
    private void tick() {
        elapsed += 1;

        if (elapsed >= duration) {
            finish();
        } else {
            scheduleTick();
        }
    }

    /**
     * Hands the tick to the main thread; any exception from sending is swallowed.
     */
    private void scheduleTick() {
        if (null != handler) {
            try {
                handler.sendEmptyMessage(MSG_TICK);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Holds the widget weakly so the timer does not keep it reachable; once it has been collected
     * each run does nothing, while the timer keeps firing until cancelled.
     */
    private static class TickTask extends TimerTask {
        public WeakReference<CreativeWidget> creativeRef;

        public TickTask(CreativeWidget widget) {
            creativeRef = new WeakReference<CreativeWidget>(widget);
        }

        @Override
        public void run() {
            if (null == creativeRef) {
                return;
            }
            CreativeWidget widget = creativeRef.get();
            if (null != widget) {
                widget.tick();
            }
        }
    }


    /**
     * Called from the constructor and from updateData; elapsed, duration and layoutParams change
     * only when params is non-null.
     */
    private void bindParams(T params) {
        if (null != params) {
            elapsed = 0;
            duration = params.getDuration();
            layoutParams = params.getLayoutParams();

        }
        // Built only once; its callbacks read CreativeWidget.this.params when they fire, so they
        // report whatever params updateData last installed.
        if (null == imageListener) {
            imageListener = new ImageLoadListener() {
                @Override
                public void onImageLoaded(String url) {
                    if (getListener(CreativeWidget.this) != null) {
                        getListener(CreativeWidget.this).onShow(CreativeWidget.this.params);
                    }

                }

                @Override
                public void onImageFailed(String url) {
                    if (getListener(CreativeWidget.this) != null) {
                        getListener(CreativeWidget.this).onUpdate(CreativeWidget.this.params);
                    }
                }
            };
        }
    }

    /**
     * Returns the widget's stateListener, which may be null.
     */
    public static CreativeWidget.CreativeStateListener getListener(CreativeWidget widget) {
        return widget.stateListener;
    }

    /**
     * Every callback is an empty default, so a listener overrides only what it needs; each
     * receives the widget's current params, which may be null.
     */
    public static class CreativeStateListener<T extends WidgetParams> {
        public void onShow(T params) {
        }

        public void onClose(T params) {
        }

        public void onClick(T params) {
        }

        public void onUpdate(T params) {

        }

        public void onEnd(T params) {
        }

        public void onReady(T params) {
        }


    }

    public void setStateListener(CreativeStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Each notify method passes the current params to stateListener, does nothing when none is
     * set, and runs on the caller's thread.
     */
    public void notifyClick() {
        if (null != stateListener) {
            stateListener.onClick(params);
        }
    }

    public void notifyClose() {
        if (null != stateListener) {
            stateListener.onClose(params);
        }
    }

    public void notifyEnd() {
        if (null != stateListener) {
            stateListener.onEnd(params);
        }
    }

    public void notifyReady() {
        if (null != stateListener) {
            stateListener.onReady(params);
        }
    }

    public void notifyUpdate() {
        if (null != stateListener) {
            stateListener.onUpdate(params);
        }
    }

    public void notifyShow() {
        if (null != stateListener) {
            stateListener.onShow(params);
        }
    }


    /**
     * Throws NullPointerException when params is null.
     */
    public int getDuration() {
        return params.getDelay();
    }

    /**
     * Runs on the main thread when reached through MSG_REMOVE; does nothing until a view has been
     * built and a container given.
     */
    public void removeWidgetView() {
        if (null != widgetView && null != container) {
            ViewUtils.removeView(container, widgetView);
        }
    }

    /*显示View  可以通过方法创建一些UI 必须和showWidget搭配使用 */
    public abstract View createView(T params);

    /*显示方法*/
    public View createViewWithLayout(T params, ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        // Returns null here, so showAllView leaves widgetView null unless a subclass overrides
        // this.
        return null;
    }

    /*更新View 更新数据时候用到   必须和updateWidget搭配使用*/
    public View createUpdateView(T params) {
        // Returns null here; updateWidget hands back whatever a subclass builds.
        SourceKitLogger.logDebug(TAG, "updateWidget");
        return null;
    }

    /**
     * Posts MSG_REMOVE so the view is detached on the main thread even when called from another
     * thread.
     */
    public void sendRemoveMessage() {
        if (null != handler) {
            try {
                handler.sendEmptyMessage(MSG_REMOVE);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Restarts ticking without clearing elapsed, so a second start keeps the count; reset and
     * updateData clear it.
     */
    public void start() {
        scheduleTimer();

        state = STATE_RUNNING;

    }

    /**
     * Cancelling the previous timer first keeps one TickTask per widget; the first tick comes
     * after 500 ms and then every 1000 ms.
     */
    public synchronized void scheduleTimer() {
        if (null != timer) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timer = new Timer("mgmiad");
        TickTask task = new TickTask(CreativeWidget.this);
        timer.schedule(task, 500, 1000);
    }

    /**
     * Called by reset; stopTimer does the same work and is the one pause uses.
     */
    public synchronized void cancelTimer() {
        if (null != timer) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public synchronized void stopTimer() {
        if (null != timer) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

    }

    /**
     * Hook run on the main thread for every tick except the finishing one; VideoWidget overrides
     * it to move its progress bar.
     */
    public void processTick() {
        SourceKitLogger.logDebug(TAG, "tickProcess");
    }

    /**
     * MSG_UPDATE leads to markReady and then showWidget on the main thread.
     */
    public void sendUpdateMessage() {
        if (null != handler) {
            try {
                handler.sendEmptyMessage(MSG_UPDATE);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Stops ticking but keeps elapsed, so resume continues the count toward duration.
     */
    @CallSuper
    public void pause() {
        SourceKitLogger.logDebug(TAG, "pauseCreative");
        state = STATE_PAUSED;
        stopTimer();
    }

    /**
     * Sets RUNNING even from IDLE, and the new timer's first tick follows after 500 ms.
     */
    @CallSuper
    public void resume() {
        SourceKitLogger.logDebug(TAG, "resumeCreative");
        state = STATE_RUNNING;
        scheduleTimer();
    }

    /**
     * Asks the subclass for its view; the subclasses in this package return the same instance on
     * every call after the first, or null without params or context.
     */
    public View obtainView() {
        SourceKitLogger.logDebug(TAG, "showAllView");
        return createView(params);
    }

    /**
     * Reached through MSG_SHOW after markReady.
     */
    public void showAllView() {
        SourceKitLogger.logDebug(TAG, "showAllView");

        widgetView = createViewWithLayout(this.params, container, this.layoutParams);
    }

    /**
     * Leaves params, views and listener in place; only timing and state return to their starting
     * values.
     */
    public void reset() {
        SourceKitLogger.logDebug(TAG, "reset");
        cancelTimer();
        elapsed = 0;
        state = STATE_IDLE;

    }

    public View updateWidget() {
        SourceKitLogger.logDebug(TAG, "updateWidget");
        return createUpdateView(this.params);
    }

    public void onLandScape() {
        SourceKitLogger.logDebug(TAG, "onLandScape");
    }

    public void onPortrait() {
        SourceKitLogger.logDebug(TAG, "onPort");

    }

    /**
     * Builds or fetches the view on the calling thread and leaves attaching to MSG_UPDATE on the
     * main thread.
     */
    public void refreshView() {
        widgetView = obtainView();
        sendUpdateMessage();
    }

    /**
     * MSG_SHOW marks the widget ready and then calls showAllView.
     */
    public void sendShowMessage() {
        if (null != handler) {
            try {
                handler.sendEmptyMessage(MSG_SHOW);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Without an image view, the widget view is attached at once and onShow fires even if
     * widgetView or container is null; with one, the image path attaches the view and onShow waits
     * for the image.
     */
    public void showWidget() {
        if (null == getImageView()) {

            if (null != widgetView && null != container) {
                // Removing first keeps a repeated show from adding the same view twice; the layout
                // params bound from params are used when present.
                ViewUtils.removeView(container, widgetView);
                if (null != layoutParams) {
                    ViewUtils.addView(this.container, widgetView, layoutParams);
                } else {
                    ViewUtils.addView(this.container, widgetView);
                }

            }

            if (null != stateListener) {

                stateListener.onShow(params);
            }
        } else {
            loadCachedImage(getImageView(), params.getUrl());
        }

    }

    public boolean isRunning() {
        return state == STATE_RUNNING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    /**
     * True in every state except IDLE.
     */
    public boolean isActive() {
        return state == STATE_RUNNING || state == STATE_PAUSED || state == STATE_READY;
    }

    /**
     * A non-null result switches showWidget to loading the params' URL into that view.
     */
    public abstract ImageView getImageView();

    /**
     * A cached path counts only when its file still exists; otherwise the URL is downloaded and
     * the cache entry is written again on success.
     */
    private void loadCachedImage(ImageView imageView, final String url) {
        String filePath = ImageCache.getInstance().getPath(url);

        boolean cached = false;
        File cacheFile = null;
        if (!TextUtils.isEmpty(filePath)) {
            cacheFile = new File(filePath);
            cached = cacheFile.exists();
        }

        if (cached) {
            showImageFile(url, imageView, cacheFile, imageListener);
        } else {
            loadImage(context.getApplicationContext(), url, imageView, imageListener);
        }

    }

    /**
     * Returns without loading when context is null. Both outcomes are posted to container so
     * showImageFile and the failure callback run on the UI thread; with no container neither runs,
     * though a downloaded path is still cached.
     */
    public void loadImage(@NonNull Context context, final String url, final ImageView imageView, final ImageLoadListener l) {
        if (null == context) {
            return;
        }
        ImageLoaderFacade.downloadFile(null, url, new FileCallback() {
            @Override
            public void onSuccess(final File file) {
                ImageCache.getInstance().putPath(url, file.getAbsolutePath());
                if (null != container) {
                    container.post(new Runnable() {
                        @Override
                        public void run() {

                            showImageFile(url, imageView, file, l);
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                if (null != container) {
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != l) {
                                l.onImageFailed(url);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Drops pending tick messages, posts view removal, stops the timer and clears state before
     * telling the listener; reached from tick, it runs on the Timer thread, so onEnd is called
     * there.
     */
    public void finish() {
        if (null != handler) {
            handler.removeMessages(MSG_TICK);
        }
        if (null != handler) {
            try {
                handler.sendEmptyMessage(MSG_REMOVE);
            } catch (Exception e) {
            }
        }
        reset();

        notifyEnd();
    }

    /**
     * A null params keeps the old params and binding. Either way ticking stops until start or
     * resume, and the view is rebuilt and reshown, leaving state READY.
     */
    public void updateData(T params) {
        reset();
        if (null != params) {
            this.params = params;
            bindParams(params);
        }

        refreshView();
    }

    /**
     * onReady is called before state changes, so the listener still sees the previous state; a
     * running or paused widget keeps its state.
     */
    public void markReady() {
        if (null != stateListener) {
            stateListener.onReady(params);
        }
        if (state != STATE_RUNNING && state != STATE_PAUSED) {
            state = STATE_READY;
        }
    }

    /**
     * Messages that arrive after the widget has been collected are dropped.
     */
    private static class WidgetHandler<T extends CreativeWidget> extends Handler {
        public WeakReference<T> creativeRef;

        public WidgetHandler(Looper looper, T t) {
            super(looper);
            creativeRef = new WeakReference<>(t);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == creativeRef || null == creativeRef.get()) {
                return;
            }
            switch (msg.what) {
                case MSG_TICK:
                    CreativeWidget widget = creativeRef.get();
                    if (null != widget) {
                        widget.processTick();
                    }
                    break;
                case MSG_REMOVE:
                    CreativeWidget wi = creativeRef.get();
                    if (wi != null) {
                        wi.removeWidgetView();
                    }
                    break;
                // MSG_UPDATE attaches through showWidget and MSG_SHOW through showAllView; both
                // mark the widget ready first.
                case MSG_UPDATE:
                    CreativeWidget creativeWidget = creativeRef.get();
                    if (creativeWidget != null) {
                        creativeWidget.markReady();
                        creativeWidget.showWidget();

                    }
                    break;
                case MSG_SHOW:
                    CreativeWidget creative = creativeRef.get();
                    if (null != creative) {
                        creative.markReady();
                        creative.showAllView();
                    }
                    break;
                default:
                    SourceKitLogger.logDebug(TAG, "where CreativeWidget message?");
                    break;
            }
        }
    }

    /**
     * Attaches widgetView the same way showWidget does, then loads the file into imageView with
     * default options; the result goes to l, which for imageListener becomes onShow or onUpdate.
     */
    public void showImageFile(final String url, final ImageView imageView, File file, final ImageLoadListener l) {
        if (null != widgetView && null != container) {
            ViewUtils.removeView(container, widgetView);
            if (null != layoutParams) {
                ViewUtils.addView(this.container, widgetView, layoutParams);
            } else {
                ViewUtils.addView(this.container, widgetView);
            }

        }
        ImageLoaderFacade.loadFile(imageView, file, ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).build(),
                new LoadListener() {
                    @Override
                    public void onSuccess() {
                        if (l != null) {
                            l.onImageLoaded(url);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (l != null) {
                            l.onImageFailed(url);
                        }
                    }
                });
    }


}

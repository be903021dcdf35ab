/*
 * Abstract countdown overlay whose subclass supplies onFinish; context must be an Activity because
 * UI work goes through runOnUiThread. start(duration) adds the inflated prepare view to the
 * container's top-right corner and schedules a CountDownTask on a Timer thread every 1000 ms after
 * a 500 ms delay. Each tick checks remainingSeconds on the timer thread. Above zero, it posts
 * MSG_COUNTDOWN to a main-looper handler that shows the number and decrements it; at zero or
 * below, it cancels the timer, removes the view on the UI thread and calls onFinish. For start(3)
 * the text reads 3, 2, 1 at about 0.5, 1.5 and 2.5 s, and onFinish runs at about 3.5 s.
 */
package com.teltenix.ads.api.adview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivel.mgutil.DimenUtils;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.boot.MgAdSdk;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @des CountDownView
 */
public abstract class CountDownView {

    public static final int MSG_COUNTDOWN = 301;

    /**
     * Guards start against re-entry; cleared by stop and when the count reaches zero, but not by
     * cancelTimer.
     */
    public boolean countingDown = false;

    public ViewGroup container;

    public Timer timer;

    /**
     * Decremented on the main thread by the handler and read on the timer thread by
     * finishCountDown.
     */
    public long remainingSeconds = 0;
    /**
     * When false, ticks still decrement but the text is not updated, and the view is neither added
     * by start nor removed at finish.
     */
    public boolean visible = false;

    public TextView countdownText;
    public Context context;

    public AdsListener listener;
    /**
     * Bound to the main looper so text updates triggered by timer ticks run on the UI thread.
     */
    public Handler handler = new CountDownHandler(Looper.getMainLooper(), this);
    public View prepareView;

    /**
     * Locale is forced before inflating so the layout's resources resolve in it.
     */
    public CountDownView(Context context, ViewGroup container) {
        this.container = container;
        this.context = context;
        applyLocale();
        prepareView = LayoutInflater.from(context).inflate(R.layout.mgmi_ad_prepare_layout, null);
        countdownText = (TextView) prepareView.findViewById(R.id.prepare_ad_countdown);
        countingDown = false;
        visible = true;
    }

    /**
     * 传递listener告诉cdv监听回调
     */
    public void setListener(AdsListener listener) {
        this.listener = listener;
    }


    /**
     * 返回是否处于倒计时状态
     */
    public boolean isCountingDown() {
        return countingDown;
    }

    /**
     * stop cdv,释放资源
     */
    public void stop() {
        // Unlike cancelTimer, stop also clears countingDown so start can run again; neither method
        // removes the prepare view from the container.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        countingDown = false;
        handler.removeMessages(MSG_COUNTDOWN);
    }


    /**
     * 取消倒计时
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        handler.removeMessages(MSG_COUNTDOWN);
    }

    public void startTimer(){
        // Any existing timer is cancelled first so only one timer thread is active.
        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timer = new Timer("mgmiad");
        TimerTask checkTimerTask = new TimerTask() {

            @Override
            public void run() {
            }
        };
        timer.schedule(checkTimerTask, 500, 1000);
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    private void updateCountDownText() {
        // Shows the current value before decrementing, so the text reads the duration down to 1,
        // never 0.
        if (visible) {
            String text = context.getResources().getString(R.string.mgmi_ad_mid_wait);
            countdownText.setText(String.format((Locale) null, "%d" , remainingSeconds));
        }
        remainingSeconds--;
    }

    /**
     * 开始倒计时
     *
     * @param duration 总时长
     */
    public void start(final int duration) {
        //如果正在倒计时，则不启动
        if (countingDown) {
            return;
        }
        SourceKitLogger.logDebug("MidVideoCountDownView", "MidVideoCountDownView start");
        countingDown = true;
        remainingSeconds = duration;
        // place the countdown at the top right corner of the container
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        // Top and right margins both use 10 dp converted to pixels for this context's density.
        params.topMargin = DimenUtils.dpToPx(context, 10f);
        params.rightMargin =params.topMargin;

        //set text default value
        countdownText.setText(String.format((Locale) null, "%d" , remainingSeconds));

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisible(CountDownView.this)) {
                    // Removing first means a repeated add does not attach the same view twice.
                    ViewUtils.removeView(getContainer(CountDownView.this), getPrepareView(CountDownView.this));
                    ViewUtils.addView(getContainer(CountDownView.this), getPrepareView(CountDownView.this), params);
                }
            }
        });

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timer = new Timer("mgmiad");
        // The task holds the view only weakly, so a running timer does not keep the view alive.
        TimerTask checkTimerTask = new CountDownTask(CountDownView.this);
        timer.schedule(checkTimerTask, 500, 1000);

        // notify listener
        if (listener != null) {
            // The listener hears AD_COUNTDOWN_NOTIFY once per accepted start, right after the
            // timer is scheduled.
            listener.onAdListener(AdsListener.AdsEventType.AD_COUNTDOWN_NOTIFY, (AdInfo) null);
        }
    }


    /**
     * 任务结束
     */
    public abstract void onFinish();

    /**
     * handler静态内部类，减少handler引起的内存泄露
     */
    private static class CountDownHandler extends Handler {

        public WeakReference<CountDownView> viewRef;

        public CountDownHandler(Looper looper, CountDownView view) {
            super(looper);
            viewRef = new WeakReference<CountDownView>(view);
        }

        /**
         * Messages that arrive after the view has been garbage collected are dropped.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewRef == null || viewRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    tickCountDown(viewRef.get());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * timertask 静态内部类，减少timertask引起的内存泄露
     */
    private static class CountDownTask extends TimerTask {

        public WeakReference<CountDownView> viewRef;

        public CountDownTask(CountDownView view) {
            viewRef = new WeakReference<CountDownView>(view);
        }

        /**
         * Runs on the Timer thread; finishCountDown decides between another tick and finishing.
         */
        @Override
        public void run() {
            if (viewRef == null) {
                return;
            }
            final CountDownView countDownView = viewRef.get();
            if (countDownView != null) {
                checkFinish(countDownView);
            }
        }
    }

    public static void tickCountDown(CountDownView view) {
        view.updateCountDownText();
    }

    public static boolean isVisible(CountDownView view) {
        return view.visible;
    }

    public static ViewGroup getContainer(CountDownView view) {
        return view.container;
    }

    public static View getPrepareView(CountDownView view) {
        return view.prepareView;
    }

    public static void checkFinish(CountDownView view) {
        view.finishCountDown();
    }

    private void finishCountDown() {
        // Cancelling from inside the task stops further runs; onFinish runs on the UI thread after
        // the view is removed.
        if (remainingSeconds <= 0) {
            countingDown = false;
            cancelTimer();
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (container != null && prepareView != null && visible) {
                        ViewUtils.removeView(container, prepareView);
                    }
                    onFinish();
                }
            });
        } else {
            // The text update and the decrement happen later on the main thread, not here.
            handler.sendEmptyMessage(MSG_COUNTDOWN);
        }
    }

    /**
     * 根据 sdk type，设置不同的 locale
     */
    private void applyLocale() {
        // SDK types 1 to 3 select Locale.TAIWAN; type 0 and any other value select Locale.CHINA.
        // The change is written into the configuration of the context's Resources.
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        if (MgAdSdk.getInstance().getSdkType() == 0) {
            conf.locale = Locale.CHINA;
        } else if (MgAdSdk.getInstance().getSdkType() == 1
                || MgAdSdk.getInstance().getSdkType() == 2
                || MgAdSdk.getInstance().getSdkType() == 3) {
            conf.locale = Locale.TAIWAN;
        } else {
            conf.locale = Locale.CHINA;
        }
        res.updateConfiguration(conf, dm);
    }
}

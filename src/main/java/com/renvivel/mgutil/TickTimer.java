/*
 * Runs a repeating tick on the main thread and calls every registered listener on each tick. start
 * posts TICK_MESSAGE at once; TickHandler, which holds the timer only weakly, passes it to
 * runTick. notifyListeners then calls the listeners from a snapshot and re-posts the message after
 * intervalMillis while the timer isn't stopped. pause and stop both cancel the pending message,
 * and stop also clears the listeners, so a restarted timer has none.
 */
package com.renvivel.mgutil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 时钟计时器（用于定时处理,线程同步,确保在主线程运行）
 **/

public class TickTimer {
    /**
     * Starts true; notifyListeners checks it both before and after calling listeners, so stopping
     * inside onTick ends the chain.
     */
    public boolean stopped;//为true时表示已停止
    public long intervalMillis = 500;//时钟间隔
    @NonNull
    public final ObserverList<TickListener> listeners;//监听者观察者
    public Handler handler;//处理者
    /**
     * The message what code used both to post ticks and to cancel them.
     */
    public static final int TICK_MESSAGE = 0xb303;

    public interface TickListener {
        void onTick();//时钟时调用
    }

    /*
     * @Name:构造者,设置间隔并处于停止状态，建立监听者及处理者
     * @param tickInterval
     **/
    public TickTimer(long tickInterval) {
        this.intervalMillis = tickInterval;
        this.stopped = true;
        listeners = new ObserverList<>();
        // The handler is bound to the main looper, so onTick runs on the main thread whichever
        // thread constructs the timer.
        handler = new TickHandler(getOrCreateMainLooper(), this);
    }

    /*
     * @Name:运行时钟，通知观察者
     * @param tickTimer
     **/
    public static void runTick(TickTimer tickTimer) {
        tickTimer.notifyListeners();
    }

    /*
     * @Name:通知观察者并安排下一次时钟
     **/
    private void notifyListeners() {
        if (!stopped) {
            List<TickListener> tickListeners = null;//观察者快照
            // The lock is held only while taking the snapshot, not during the onTick calls, so
            // addListener and removeListener hold the same lock only briefly.
            synchronized (listeners) {
                tickListeners = listeners.snapshot();
            }
            if (tickListeners != null && !tickListeners.isEmpty()) {//对每个观察者进行时钟调用
                for (TickListener listener : tickListeners) {
                    listener.onTick();
                }
            }
            // Re-checks because a listener may pause or stop the timer during onTick; without this
            // check the chain would post again.
            if (!stopped)
                handler.sendMessageDelayed(handler.obtainMessage(TICK_MESSAGE), intervalMillis);
        }
    }

    /*
     * @Name:获取主线程
     **/
    @Nullable
    public static Looper getOrCreateMainLooper() {
        Looper loop = Looper.getMainLooper();
        if (loop != null)
            return loop;
        try {
            Looper.prepareMainLooper();
            loop = Looper.getMainLooper();
            return loop;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /*
     * @Name:开始运行（发消息）
     **/
    public synchronized final TickTimer start() {
        // Calling start while already running does nothing, so repeated starts don't post extra
        // tick messages.
        if (!stopped)
            return this;
        stopped = false;
        handler.sendMessage(handler.obtainMessage(TICK_MESSAGE));
        return this;
    }

    /*
     * @Name:停止运行(移除消息并清空监听者)
     **/
    public synchronized void stop() {
        stopped = true;
        handler.removeMessages(TICK_MESSAGE);
        listeners.clear();
    }

    /*
     * @Name:暂停运行（移除消息）
     **/
    public synchronized final void pause() {
        stopped = true;
        handler.removeMessages(TICK_MESSAGE);
    }

    /*
     * @Name:添加监听者
     * @param listener
     **/
    public void addListener(TickListener listener) {
        synchronized (listeners) {
            listeners.beginChange();
            listeners.add(listener);
        }
    }

    /*
     * @Name: 移除监听者
     * @param listener
     **/
    public void removeListener(TickListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /*
     *
     * 处理者（对消息进行处理）
     **/
    private static class TickHandler extends Handler {

        /**
         * The reference is weak, so a pending message doesn't keep an otherwise unreferenced timer
         * alive; once the timer is collected, its messages are ignored.
         */
        public WeakReference<TickTimer> ownerRef;// TickTimer的弱引用
        //构造时，绑定此处理者所在线程的Looper
        public TickHandler(Looper looper, TickTimer owner) {
            super(looper);
            this.ownerRef = new WeakReference<>(owner);
        }

        //获取时钟并进行处理，最终归还给TickTimer进行处理
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (ownerRef == null || ownerRef.get() == null) {
                return;
            }

            int what = msg.what;
            if (what == TICK_MESSAGE) {
                TickTimer owner = ownerRef.get();
                if (owner != null) {
                    TickTimer.runTick(owner);
                }
            }
        }
    }

}

/*
 * Runs a repeating tick on the main thread: start() zeroes the count and posts an immediate
 * MSG_TICK, and each handled tick bumps count, schedules the next tick delay milliseconds later
 * and passes the new count to the listener. The handler reaches the counter only through a weak
 * reference, so pending ticks do not keep it reachable, and the loop ends on stop() or reset(),
 * without a listener, or once the counter is collected.
 */
package com.teltenix.ads.api.adview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 计时管理器
 */
public class DelayedCounter {
	public static final int MSG_TICK = 0x32;
	public static final int MIN_DELAY = 1000;
	public int count;// 如果启动的时候，每次启动，都会重置
	public int delay = MIN_DELAY;// 默认
	public Handler handler;
	public CountListener listener;

	public DelayedCounter(int delay) {
		this.handler = new WeakHandler(Looper.getMainLooper(), this);
		this.delay = delay;
		// Delays under a second are raised to MIN_DELAY, so 500 becomes 1000.
		if (delay < MIN_DELAY)
			this.delay = MIN_DELAY;
	}

	public void start() {
		reset();
		handler.removeMessages(MSG_TICK);
		handler.sendEmptyMessage(MSG_TICK);
	}

	public void stop() {
		handler.removeMessages(MSG_TICK);
	}

	/**
	 * Unlike start(), the count keeps its value, so ticks continue from where they stopped.
	 */
	public void restart() {
		handler.removeMessages(MSG_TICK);
		handler.sendEmptyMessage(MSG_TICK);
	}

	public void reset() {
		count = 0;
		handler.removeMessages(MSG_TICK);
	}

	public void setListener(CountListener listener) {
		this.listener = listener;
	}

	private static class WeakHandler extends Handler {
		public WeakReference<DelayedCounter> ref;

		public WeakHandler(Looper looper, DelayedCounter counter) {
			super(looper);
			this.ref = new WeakReference<DelayedCounter>(counter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(null != ref && ref.get() != null) {
				DelayedCounter counter = ref.get();
				// Without a listener the next tick is never scheduled, so the loop ends; after
				// start() the first tick reports 1, the next about delay ms later reports 2.
				if (msg.what == MSG_TICK && getListener(counter) != null) {
					nextCount(counter);
					getHandler(counter).sendEmptyMessageDelayed(MSG_TICK, getDelay(counter));// 发送信息
					getListener(counter).onTick(getCount(counter));
				}
			}
		}
	}

	public interface CountListener {
		void onTick(int second);
	}

	public static CountListener getListener(DelayedCounter counter) {
		return counter.listener;
	}

	public static int nextCount(DelayedCounter counter) {
		return counter.count++;
	}

	public static int getDelay(DelayedCounter counter) {
		return counter.delay;
	}

	public static Handler getHandler(DelayedCounter counter) {
		return counter.handler;
	}

	public static int getCount(DelayedCounter counter) {
		return counter.count;
	}
}

/*
 * Queues runnables onto the main thread's Looper through one Handler, created on the first post
 * and then shared by every later call.
 */
package com.renvivel.mgutil;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程工具
 */
public class ThreadUtils {

    public static Handler mainHandler;//主线程处理者

    /*
     * @Name:在主线程执行（总是排队，不会立即执行）
     * @param runnable null does nothing
     **/
    public static void postToMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // The lock keeps concurrent first callers from each creating a Handler.
        synchronized (ThreadUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }
}

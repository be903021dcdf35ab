/*
 * Stand-in for the NxAd ad SDK's MainThreadExecutor (renamed into package unnamed), which no
 * registry serves. Called by unnamed.AdViewBase.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main looper.
 */
public class MainThreadExecutor {

    private static MainThreadExecutor instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized MainThreadExecutor getInstance() {
        if (instance == null) {
            instance = new MainThreadExecutor();
        }
        return instance;
    }

    public void post(Runnable task) {
        handler.post(task);
    }
}

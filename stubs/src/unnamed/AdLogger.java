/*
 * Stand-in for the NxAd ad SDK's AdLogger (renamed into package unnamed), which no registry serves.
 * Called by unnamed.AdViewBase.
 */
package unnamed;

import android.util.Log;

/**
 * NxAd error log over android.util.Log.
 */
public class AdLogger {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String tag, String msg, Throwable e) {
        Log.w(tag, msg, e);
    }
}

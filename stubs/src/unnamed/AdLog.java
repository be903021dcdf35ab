/*
 * Stand-in for the NxAd ad SDK's AdLog logger (renamed into package unnamed), which no registry
 * serves. Called by unnamed.MobiusApi.
 */
package unnamed;

import android.util.Log;

/**
 * NxAd debug log over android.util.Log.
 */
public class AdLog {

    /**
     * Debug logging is on when the "NxAdSDK" tag is loggable at DEBUG.
     */
    public static boolean isDebug() {
        return Log.isLoggable("NxAdSDK", Log.DEBUG);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg, Throwable e) {
        Log.d(tag, msg, e);
    }
}

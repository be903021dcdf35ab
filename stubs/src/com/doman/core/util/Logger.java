/*
 * Stand-in for the "doman" core SDK's Logger (com.doman.core.util), which no registry serves.
 * Called by unnamed.DownloadTask.
 */
package com.doman.core.util;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

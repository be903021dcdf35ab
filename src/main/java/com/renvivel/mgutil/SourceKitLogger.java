/*
 * Sends log messages to android.util.Log based on a global LOG_LEVEL. A method writes only when
 * the current level's value is at or below the threshold it checks, so lower values let more
 * messages through. With the default alldebug (6), verbose, info and warning messages are
 * suppressed, while debug and error messages are written with a "mgmisdk_" tag prefix.
 */
package com.renvivel.mgutil;

import android.util.Log;

/**
 * description:打印日志
 */

public class SourceKitLogger {
    public static final String SDK_TAG = "MGMISDK" ;

    public static final String SUCCESS_CODE = "200" ;
    public static String logTag = "SourceKitLogger";

    public static LOG_LEVEL logLevel = LOG_LEVEL.alldebug;

    public static void logVerbose(String tag, String detail) {

        if (logLevel.getValue() <= LOG_LEVEL.verbose.getValue()) {

            Log.v(tag, detail == null ? "null" : detail);
        }
    }

    public static void logDebug(String tag, String detail) {

        // Debug output checks the error threshold, not the debug one: at info (3), 3 <= 5 passes
        // and the message is logged under the plain tag. Only invalid (7) silences it.
        if (SourceKitLogger.logLevel.getValue() == LOG_LEVEL.alldebug.getValue()) {
            Log.d("mgmisdk_" + tag, detail == null ? "null" : detail);
        } else if (SourceKitLogger.logLevel.getValue() <= LOG_LEVEL.error.getValue()) {

            Log.d(tag, detail == null ? "null" : detail);
        }
    }

    public static void logInfo(String tag, String detail) {

        if (logLevel.getValue() <= LOG_LEVEL.info.getValue()) {

            Log.i(tag, detail == null ? "null" : detail);
        }
    }

    public static void logWarning(String tag, String detail) {

        if (logLevel.getValue() <= LOG_LEVEL.warning.getValue()) {

            Log.w(tag, detail == null ? "null" : detail);
        }
    }

    public static void logError(String tag, String detail) {

        if (logLevel.getValue() == LOG_LEVEL.alldebug.getValue()) {
            Log.e("mgmisdk_" + tag, detail == null ? "null" : detail);
        } else if (logLevel.getValue() <= LOG_LEVEL.error.getValue()) {

            Log.e(tag, detail == null ? "null" : detail);
        }
    }

    public static void logErrorWithThrowable(String tag, String detail, Throwable e) {
        // Ignores logLevel, so it writes even at invalid.
        Log.e(tag, detail == null ? "null" : detail, e);
    }

    public static void setLogLevel(LOG_LEVEL level) {

        // Written with Log.i directly, so the change is recorded whatever the old or new level is.
        Log.i(logTag, "Changing logging level from :" + SourceKitLogger.logLevel + ". To:" + level);
        SourceKitLogger.logLevel = level;
    }

    public enum LOG_LEVEL {
        verbose(1),
        debug(2),
        info(3),
        warning(4),
        error(5),
        alldebug(6),
        invalid(7);

        public int value;

        LOG_LEVEL(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

/*
 * Checks where SourceKitLogger sends logError output at three levels, by reading back what
 * Robolectric's ShadowLog captured for each tag.
 */
package com.renvivel.mgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SourceKitLoggerTest {

    @After
    public void tearDown() {
        // logLevel is static, so each test restores the alldebug default to keep later tests
        // unaffected.
        SourceKitLogger.logLevel = SourceKitLogger.LOG_LEVEL.alldebug;
    }

    @Test
    public void errorsKeepTheirTagAtEveryLevel() {
        SourceKitLogger.logError("Loader", "failed");
        SourceKitLogger.logInfo("Loader", "hidden at alldebug");
        SourceKitLogger.setLogLevel(SourceKitLogger.LOG_LEVEL.error);
        SourceKitLogger.logError("Loader", null);
        SourceKitLogger.setLogLevel(SourceKitLogger.LOG_LEVEL.invalid);
        SourceKitLogger.logError("Loader", "dropped");

        // Only the error logged at alldebug lands under the prefixed tag, and the logInfo call
        // adds nothing there.
        List<ShadowLog.LogItem> errors = ShadowLog.getLogsForTag("mgmisdk_Loader");
        assertEquals(1, errors.size());
        assertEquals(Log.ERROR, errors.get(0).type);
        assertEquals("failed", errors.get(0).msg);
        // At error level the same call logs under the bare tag, and a null message is written as
        // the text null. At invalid level nothing is logged.
        List<ShadowLog.LogItem> plain = ShadowLog.getLogsForTag("Loader");
        assertEquals(1, plain.size());
        assertEquals("null", plain.get(0).msg);
        // The prefix must never appear on its own without the caller's tag.
        assertTrue(ShadowLog.getLogsForTag("mgmisdk_").isEmpty());
    }
}

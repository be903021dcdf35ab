/*
 * Sends a JSONException to the SDK log under the JsonMerger tag with a fixed message.
 */
package unnamed;

import com.renvivel.mgutil.SourceKitLogger;

import org.json.JSONException;

/**
 * Logs JSON errors for JsonMerger.
 */
public class JsonLogger {

    public static void logError(JSONException e) {
        SourceKitLogger.logErrorWithThrowable("JsonMerger", "json error", e);
    }
}

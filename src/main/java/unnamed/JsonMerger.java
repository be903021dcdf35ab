/*
 * Merges two org.json objects into a new one without changing either input.
 */
package unnamed;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMerger {

    /**
     * json merge
     */
    public static JSONObject merge(JSONObject first, JSONObject second) {
        // Keys from second are written after those from first, so second wins on duplicates:
        // {a:1,b:2} and {b:3} give {a:1,b:3}. A null argument is skipped.
        JSONObject result = new JSONObject();

        try {
            for (JSONObject json : new JSONObject[]{first, second}) {
                if (json == null) continue;

                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    result.put(key, json.get(key));
                }
            }
        } catch (JSONException e) {
            // After an error the partly merged result is still returned.
            JsonLogger.logError(e);
        }
        return result;
    }
}

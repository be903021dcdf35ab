/*
 * Stand-in for the NxAd ad SDK's PrefsManager (renamed into package unnamed), which no registry
 * serves. Called by unnamed.ConfigCache.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the SharedPreferences file "nxad_prefs".
 */
public class PrefsManager {

    private static PrefsManager instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private PrefsManager(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences("nxad_prefs", Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context.
     */
    public static synchronized PrefsManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new PrefsManager(app);
        }
        return instance;
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }
}

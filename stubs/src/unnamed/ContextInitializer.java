package unnamed;

import android.content.Context;

/**
 * Stand-in for unnamed.ContextInitializer, a class from code outside this repository. Only
 * initialize(Context) is called (by FrescoImageLoader.init, after Fresco is set up); what the
 * outside code does there is unknown, so this stand-in only keeps the application context.
 */
public class ContextInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }
}

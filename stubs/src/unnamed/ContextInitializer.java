package unnamed;

import android.content.Context;

/**
 * Stand-in for unnamed.ContextInitializer, a class from code outside this repository. Only
 * initialize(Context) is called (by FrescoImageLoader.init, after Fresco is set up); what the
 * outside code does there is unknown, so this stand-in does nothing.
 */
public class ContextInitializer {

    public static void initialize(Context context) {
    }
}

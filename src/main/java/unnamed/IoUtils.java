package unnamed;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers for ServiceFinder.
 */
public class IoUtils {

    /**
     * Closes c, ignoring null and any IOException from close.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}

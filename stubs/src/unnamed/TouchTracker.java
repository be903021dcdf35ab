/*
 * Stand-in for the NxAd ad SDK's TouchTracker (renamed into package unnamed), which no registry
 * serves. Called by unnamed.AdViewBase; AdReporter reads the touches back for a click report.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last touch (down and up points, "x,y") on each ad's view, by ad id.
 */
public class TouchTracker {

    /**
     * The touches of one ad.
     */
    public static class Session {
        public volatile String down;
        public volatile String up;

        /**
         * Makes listener record its touches here.
         */
        public void bind(TouchListener listener) {
            listener.session = this;
        }
    }

    private static TouchTracker instance;
    private final Map<String, Session> sessions = new HashMap<>();

    public static synchronized TouchTracker getInstance() {
        if (instance == null) {
            instance = new TouchTracker();
        }
        return instance;
    }

    /**
     * Starts a new touch session for adId, replacing an earlier one; trackData is not needed for
     * touches.
     */
    public synchronized Session track(String adId, String trackData) {
        Session session = new Session();
        sessions.put(adId, session);
        return session;
    }

    synchronized Session session(String adId) {
        return sessions.get(adId);
    }
}

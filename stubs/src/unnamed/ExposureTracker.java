/*
 * Stand-in for the NxAd ad SDK's ExposureTracker (renamed into package unnamed), which no registry
 * serves. unnamed.AdViewBase calls it on every click on the ad's view.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * A click proves the ad was seen: the first interaction with each ad sends one NxAd event of
 * type 3 (seen by interaction) with the ad's track data and the network type.
 */
public class ExposureTracker {

    public static final int EVENT_INTERACTION = 3;

    private static ExposureTracker instance;
    private final Set<String> tracked = new HashSet<>();

    public static synchronized ExposureTracker getInstance() {
        if (instance == null) {
            instance = new ExposureTracker();
        }
        return instance;
    }

    public void track(Context context, AdData adData) {
        if (context == null || adData == null) {
            return;
        }
        synchronized (this) {
            if (!tracked.add(adData.getAdId())) {
                return;
            }
        }
        String info = adData.getTrackData() + "|" + networkType(context);
        MobiusApi.getInstance().sendAdEvent(EVENT_INTERACTION, null, adData.getAdId(), info, result -> {
            if (!result.isSuccess()) {
                AdLogger.error("NxAd", "interaction event for " + adData.getAdId() + " failed: " + result.code);
            }
        });
    }

    private static String networkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "none" : info.getTypeName();
    }
}

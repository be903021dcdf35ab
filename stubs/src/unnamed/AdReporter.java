/*
 * Stand-in for the NxAd ad SDK's AdReporter (renamed into package unnamed), which no registry
 * serves. Called by unnamed.AdViewBase; sends through unnamed.MobiusApi's event call.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fire-and-forget exposure and click events to the NxAd server (/ad/event, type 1 exposure,
 * type 2 click), with the ad id as adxId and a JSON info of the ad's track data (and, for a
 * click, the last touch points on the ad).
 */
public class AdReporter {

    public static final int EVENT_EXPOSURE = 1;
    public static final int EVENT_CLICK = 2;

    private static AdReporter instance;

    public static synchronized AdReporter getInstance() {
        if (instance == null) {
            instance = new AdReporter();
        }
        return instance;
    }

    public void reportExposure(String adId, String trackData) {
        send(EVENT_EXPOSURE, adId, info(trackData, null));
    }

    public void reportClick(String adId, String trackData) {
        send(EVENT_CLICK, adId, info(trackData, TouchTracker.getInstance().session(adId)));
    }

    private static String info(String trackData, TouchTracker.Session touches) {
        JSONObject info = new JSONObject();
        try {
            info.put("track", trackData);
            if (touches != null) {
                info.put("down", touches.down);
                info.put("up", touches.up);
            }
        } catch (JSONException e) {
            AdLogger.log("NxAd", "report info", e);
        }
        return info.toString();
    }

    private static void send(int type, String adId, String info) {
        MobiusApi.getInstance().sendAdEvent(type, null, adId, info, result -> {
            if (!result.isSuccess()) {
                AdLogger.error("NxAd", "event " + type + " for " + adId + " failed: " + result.code);
            }
        });
    }
}

/*
 * Stand-in for the NxAd ad SDK's ad data bean (renamed into package unnamed), which no registry
 * serves. Only what unnamed.AdViewBase reads.
 */
package unnamed;

import java.util.List;

/**
 * One NxAd ad: its id, its tracking payload from the ad server, and its image URLs.
 */
public class AdData {

    private final String adId;
    private final String trackData;
    private final List<String> imageUrls;

    public AdData(String adId, String trackData, List<String> imageUrls) {
        this.adId = adId;
        this.trackData = trackData;
        this.imageUrls = imageUrls;
    }

    public String getAdId() {
        return adId;
    }

    public String getTrackData() {
        return trackData;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }
}

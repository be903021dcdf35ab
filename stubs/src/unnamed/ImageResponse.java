/*
 * Stand-in for the NxAd ad SDK's ImageResponse (renamed into package unnamed), which no registry
 * serves. What unnamed.ImageLoader hands to unnamed.AdViewBase.
 */
package unnamed;

/**
 * The outcome of one image download: OK with the image bytes, or ERROR with none.
 */
public class ImageResponse {

    public enum Status {
        OK, ERROR
    }

    private final Status status;
    private final byte[] bytes;

    public ImageResponse(Status status, byte[] bytes) {
        this.status = status;
        this.bytes = bytes;
    }

    public Status getStatus() {
        return status;
    }

    public byte[] getBytes() {
        return bytes;
    }
}

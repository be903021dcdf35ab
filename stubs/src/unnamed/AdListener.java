/*
 * Stand-in for the NxAd ad SDK's ad listener (renamed into package unnamed), which no registry
 * serves. Called by unnamed.AdViewBase, always on the main thread.
 */
package unnamed;

public interface AdListener {
    void onAdExposed();

    void onAdClicked();

    void onAdError(int code, String msg);
}

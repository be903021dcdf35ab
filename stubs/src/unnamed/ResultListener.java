/*
 * Stand-in for the NxAd ad SDK's ResultListener (renamed into package unnamed), which no registry
 * serves. Called by unnamed.MobiusApi and CallbackAdapter.
 */
package unnamed;

/**
 * Receives the result of one NxAd server call, on the HTTP client's thread.
 */
public interface ResultListener {
    void onResult(RequestResult result);
}

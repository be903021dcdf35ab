/*
 * Stand-in for the NxAd ad SDK's ErrorResult (renamed into package unnamed), which no registry
 * serves. unnamed.MobiusApi builds one from a thrown error.
 */
package unnamed;

/**
 * A request that failed before any reply: no status (code -1), the error kept.
 */
public class ErrorResult extends RequestResult {

    public final Throwable error;

    public ErrorResult(Throwable error) {
        super(-1, null);
        this.error = error;
    }
}

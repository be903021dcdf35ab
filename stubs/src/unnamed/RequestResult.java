/*
 * Stand-in for the NxAd ad SDK's request result (renamed into package unnamed), which no registry
 * serves. What unnamed.MobiusApi hands to a ResultListener.
 */
package unnamed;

/**
 * The HTTP status and body of one NxAd server reply.
 */
public class RequestResult {

    public final int code;
    public final String body;

    public RequestResult(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * True for a 2xx reply.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}

/*
 * Response model whose helpers reduce the inherited success and errorCode, plus its own fields, to
 * simple checks.
 */
package unnamed;

public class ApiResult extends BaseResponse {
    public String appKey;
    public String sessionId;
    public String channel;
    public String extra = "";

    public String enabledFlag;

    public String token;

    public String secret;
    public String packageName;

    public String version;


    /**
     * Returns 1 for success with an appKey and 3 for a failure coded APPKEY_ERROR. Everything else
     * returns 2, including success with an empty appKey.
     */
    public int getStatusCode() {
        if (success) {
            if (ErrorUtils.isEmpty(appKey)) {
                return 2;
            } else {
                return 1;
            }
        } else {
            if ("APPKEY_ERROR".equals(errorCode)) {
                return 3;
            } else {
                return 2;
            }
        }
    }

    public boolean isEnabled() {
        return "1".equals(enabledFlag);
    }

    public String getSessionIdOrZero() {
        return sessionId == null ? "0" : sessionId;
    }
}

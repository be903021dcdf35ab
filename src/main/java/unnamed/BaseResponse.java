package unnamed;

/**
 * Common part of a server reply: whether it succeeded and, if not, the server's error code.
 */
public class BaseResponse {
    public boolean success;
    public String errorCode;
}

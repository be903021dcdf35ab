package unnamed;

/**
 * String checks for ApiResult.
 */
public class ErrorUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}

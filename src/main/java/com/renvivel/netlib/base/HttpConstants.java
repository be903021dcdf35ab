/*
 * Shared constants for HTTP method names, form and query separators, content types and negative
 * error codes.
 */
package com.renvivel.netlib.base;

public class HttpConstants {

    public final static String METHOD_POST = "POST";

    public final static  String METHOD_GET = "GET";

    public final static char PARAM_SEPARATOR = '&';

    public final static char KEY_VALUE_SEPARATOR = '=';

    public final static String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    /**
     * Ends at "boundary=", so a boundary string must be appended to form a complete multipart
     * Content-Type value.
     */
    public final static String CONTENT_TYPE_MULTIPART = "multipart/form-data; boundary=";

    public final static String CONTENT_TYPE_JSON = "application/json";

    public final static String CONTENT_TYPE_XML = "text/xml";

    /**
     * All negative, so they cannot collide with real HTTP status codes.
     */
    public final static int ERROR_CODE_MINUS_ONE = -1;
    public final static int ERROR_CODE_MINUS_TWO = -2;
    public final static int ERROR_CODE_MINUS_THREE = -3;
    public final static int ERROR_CODE_MINUS_FOUR = -4;
    public final static int ERROR_CODE_MINUS_FIVE = -5;
    public final static int ERROR_CODE_MINUS_SIX = -6;
}

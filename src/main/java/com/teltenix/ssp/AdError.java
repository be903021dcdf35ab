package com.teltenix.ssp;

/**
 * Why no ad is shown, or why the ad failed: a code (e.g. 5006 to 5008 for the registration
 * checks, 5003 for a player error, or the SDK's request code) and its message.
 */
public class AdError {

    public int errorCode;
    public String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "AdError{" + errorCode + ", " + errorMsg + "}";
    }
}

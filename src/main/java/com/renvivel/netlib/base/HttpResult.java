/*
 * Task response that pairs an FzHttpResponseObject with the HTTP status code and the id of the
 * request it answers; JsonCallback reads the error, status and result from it to choose between
 * onSuccess and onError.
 */
package com.renvivel.netlib.base;

import android.support.annotation.NonNull;

import com.renvivel.task.TaskResponse;

public class HttpResult extends TaskResponse<FzHttpResponseObject> {

    /**
     * Starts at 0 until setStatusCode runs, so a result with no error and no status set fails
     * JsonCallback's 200 check and is reported as "http error0".
     */
    public int statusCode;
    public String requestId;

    public HttpResult(@NonNull String requestId) {
        this.requestId = requestId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public HttpResult setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }
}

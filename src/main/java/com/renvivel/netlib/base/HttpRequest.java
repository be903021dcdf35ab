/*
 * Task parameter describing one HTTP call: target URL, request parameters, connect and read
 * timeouts and a retry count. The setters return the same instance so settings can be chained.
 */
package com.renvivel.netlib.base;

import android.support.annotation.NonNull;

import com.renvivel.task.TaskParam;

public class HttpRequest extends TaskParam {

    public int timeoutMillis = 0;
    public int readTimeoutMillis = 0;
    public String url;
    public FzHttpParams params;
    public int retryCount = 0;

    /**
     * url and params are kept by reference, so later changes to the params object are seen through
     * this request.
     */
    public HttpRequest(@NonNull String url,@NonNull FzHttpParams params) {
        this.url = url;
        this.params = params;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public String getUrl() {
        return url;
    }

    public int getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public HttpRequest setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public HttpRequest setReadTimeoutMillis(int readTimeoutMillis) {
        this.readTimeoutMillis = readTimeoutMillis;
        return this;
    }

    public HttpRequest setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }
}

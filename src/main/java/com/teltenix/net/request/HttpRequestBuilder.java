/*
 * A mutable holder for one report request's URL and method code; each setter returns the same
 * builder, so calls can chain.
 */
package com.teltenix.net.request;

/**
 * 上报类请求的参数：目标url与请求方式，setter可链式调用。
 * HttpDispatcher.send 只使用url，以GET发送。
 */
public class HttpRequestBuilder {

    public String url;
    public int method;

    public String getUrl() {
        return url;
    }

    public HttpRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder setMethod(int method) {
        this.method = method;
        return this;
    }
}

/*
 * Fluent base for the request builders. Each subclass passes itself as T, so the shared setters
 * return the subclass type and chain straight into its own setters, such as setBody. build() takes
 * the body from the subclass, chooses the method from it, tags the OkHttp Request with a
 * RequestExtra holding the retry count, and wraps the result in HttpRequest.
 */
package com.growingio.android.sdk.common.http;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds an HttpRequest from a base URL; a request with a body is sent as POST, one without as
 * GET.
 */
public abstract class BaseRequestBuilder<T extends BaseRequestBuilder<T>> {

    private final HttpUrl.Builder mUrlBuilder;
    private final Headers.Builder mHeaders = new Headers.Builder();
    private int mRetryTimes = 0;

    BaseRequestBuilder(String url) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, so a bad base URL fails
        // when the builder is created, not when build() is called.
        mUrlBuilder = HttpUrl.get(url).newBuilder();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T addPath(String path) {
        // addPathSegment percent-encodes its argument, so "a/b" becomes a single segment with an
        // encoded slash rather than two segments.
        mUrlBuilder.addPathSegment(path);
        return self();
    }

    public T addParam(String name, String value) {
        mUrlBuilder.addQueryParameter(name, value);
        return self();
    }

    public T addHeader(String name, String value) {
        mHeaders.add(name, value);
        return self();
    }

    public T setRetryTimes(int retryTimes) {
        // Defaults to 0. The value is only stored here until build() copies it into RequestExtra.
        mRetryTimes = retryTimes;
        return self();
    }

    public HttpUrl getUrl() {
        return mUrlBuilder.build();
    }

    protected abstract RequestBody getRequestBody();

    public HttpRequest build() {
        RequestBody body = getRequestBody();
        // The tag is keyed by the RequestExtra class, so code holding the Request can look it up
        // with tag(RequestExtra.class).
        Request request = new Request.Builder()
                .url(getUrl())
                .headers(mHeaders.build())
                .method(body == null ? "GET" : "POST", body)
                .tag(RequestExtra.class, new RequestExtra(mRetryTimes, false))
                .build();
        return new HttpRequest(request);
    }
}

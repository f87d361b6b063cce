/*
 * Callback contract for HttpRequest.enqueue. For each request exactly one of the two methods runs,
 * posted to the main thread, and neither runs if the request was canceled before the post
 * executes.
 */
package com.growingio.android.sdk.common.http;

import java.util.List;
import java.util.Map;

/**
 * Result of an HttpRequest, called on the main thread. T is read from the implementing class's
 * type argument: Void gives a null result, any other type is built by its static fromJson(String).
 */
public interface DataCallback<T> {

    void onSuccess(T result, Map<String, List<String>> headers);

    /**
     * The HTTP status of a non-2xx response, or a negative code for an I/O error.
     */
    void onFailed(int errorCode);
}

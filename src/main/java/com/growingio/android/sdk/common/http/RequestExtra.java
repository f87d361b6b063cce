/*
 * Immutable per-request options, a retry count and a gzip flag; RetryInterceptor reads the retry
 * count from the request tag of this type.
 */
package com.growingio.android.sdk.common.http;

public class RequestExtra {
    private final int mRetryTimes;
    private final boolean mEnableGzip;

    public RequestExtra(int retryTimes, boolean enableGzip) {
        this.mRetryTimes = retryTimes;
        this.mEnableGzip = enableGzip;
    }

    int getRetryTimes() {
        return mRetryTimes;
    }

    boolean isEnableGzip() {
        return mEnableGzip;
    }
}

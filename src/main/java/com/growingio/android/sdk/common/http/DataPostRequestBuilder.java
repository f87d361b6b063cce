/*
 * Sends a raw byte body typed application/octet-stream. getRequestBody never returns null, so
 * build() always makes a POST; without setBody the body has zero length.
 */
package com.growingio.android.sdk.common.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builder for POST requests whose body is raw bytes.
 */
public class DataPostRequestBuilder extends BaseRequestBuilder<DataPostRequestBuilder> {

    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    private byte[] mBody = new byte[0];

    DataPostRequestBuilder(String url) {
        super(url);
    }

    public DataPostRequestBuilder setBody(byte[] body) {
        mBody = body;
        return this;
    }

    @Override
    protected RequestBody getRequestBody() {
        return RequestBody.create(OCTET_STREAM, mBody);
    }
}

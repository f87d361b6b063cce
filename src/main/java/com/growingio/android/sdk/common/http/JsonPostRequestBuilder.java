/*
 * Sends a JSON string body as application/json in UTF-8. getRequestBody never returns null, so
 * build() always makes a POST, even without setBody.
 */
package com.growingio.android.sdk.common.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builder for POST requests whose body is a JSON string.
 */
public class JsonPostRequestBuilder extends BaseRequestBuilder<JsonPostRequestBuilder> {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private String mBody = "";

    JsonPostRequestBuilder(String url) {
        super(url);
    }

    public JsonPostRequestBuilder setBody(String body) {
        mBody = body;
        return this;
    }

    @Override
    protected RequestBody getRequestBody() {
        return RequestBody.create(JSON, mBody);
    }
}

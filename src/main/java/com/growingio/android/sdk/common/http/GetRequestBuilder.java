/*
 * Request builder for GET: getRequestBody returns null, since OkHttp GET requests carry no body.
 */
package com.growingio.android.sdk.common.http;

import okhttp3.RequestBody;

public class GetRequestBuilder extends BaseRequestBuilder<GetRequestBuilder> {

	GetRequestBuilder(String url) {
		super(url);
	}

	@Override
	protected RequestBody getRequestBody() {
		return null;
	}
}

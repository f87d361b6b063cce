/*
 * Handle returned for a request; cancel forwards to the wrapped HttpRequest's cancel method.
 */
package com.growingio.android.sdk.common.http;

public class HttpRequestTask {

	private final HttpRequest mHttpRequest;

	HttpRequestTask(HttpRequest httpRequest) {
		this.mHttpRequest = httpRequest;
	}

	public void cancel() {
		mHttpRequest.cancel();
	}

}

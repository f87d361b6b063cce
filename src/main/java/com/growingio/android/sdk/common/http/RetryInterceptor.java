/*
 * OkHttp interceptor that resends a request while its response is not 2xx, up to the retry count
 * in the request's RequestExtra tag; a request without the tag, or with a count of zero or less,
 * is sent once.
 */
package com.growingio.android.sdk.common.http;

import com.growingio.android.sdk.common.log.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

	private static final String TAG = "RetryInterceptor";

	@Override
	public Response intercept(Chain chain) throws IOException {

		Request request = chain.request();
		Response response = chain.proceed(request);
		// 如果响应不成功代表请求失败
		if (!response.isSuccessful()) {
			// 获取重试配置
			RequestExtra requestExtra = request.tag(RequestExtra.class);
			if (requestExtra != null && requestExtra.getRetryTimes() > 0) {
				int retryNum = 0;
				// 只要不是最后一次请求就一直重试
                while (!response.isSuccessful() && retryNum < requestExtra.getRetryTimes()) {
					retryNum++;
					Logger.e(TAG, "HTTP request retry " + retryNum + " times");
					// Each retry closes the failed response first to free its connection; with
					// retryTimes 3 and steady failures the request is sent 4 times and the fourth
					// response is returned.
					response.close();
					response = chain.proceed(request);
				}
			}
		}
		return response;
	}
}

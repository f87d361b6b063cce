/*
 * Builds GET requests under host/v2/projectId/notifications and enqueues them with the caller's
 * callback, returning the request task. The regular request identifies the device and user, and
 * the preview request instead names one message to preview.
 */
package com.growingio.android.sdk.gtouch.http;

import android.text.TextUtils;

import com.growingio.android.sdk.common.http.DataCallback;
import com.growingio.android.sdk.common.http.GetRequestBuilder;
import com.growingio.android.sdk.common.http.HttpRequest;
import com.growingio.android.sdk.common.http.HttpRequestTask;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.data.entity.IdMappings;
import com.growingio.android.sdk.gtouch.data.entity.TouchEventConfig;
import com.growingio.android.sdk.gtouch.utils.CertificationUtil;

public class HttpClient {
    private static final String TAG = "HttpClient";

    public static HttpRequestTask getTouchEventConfig(DataCallback<TouchEventConfig> callback) {
        GetRequestBuilder requestBuilder = HttpRequest.get(UrlConfig.host())
                .addPath("v2")
                .addPath(CertificationUtil.getProjectId())
                .addPath("notifications");
        IdMappings idMappings = CertificationUtil.getIdMappings();
        // A nonzero mapped device id is sent as "bu"; otherwise the raw device id goes as "u",
        // even when mappings are null.
        if (idMappings != null && idMappings.getMappingDeviceId() != 0) {
            requestBuilder.addParam("bu", String.valueOf(idMappings.getMappingDeviceId()));
        } else {
            requestBuilder.addParam("u", CertificationUtil.getDeviceId());
        }
        // A nonzero mapped user id is sent as "bcs"; otherwise "cs" is added only when the app
        // user id is non-empty, so an anonymous user sends neither.
        if (idMappings != null && idMappings.getMappingAppUserId() != 0) {
            requestBuilder.addParam("bcs", String.valueOf(idMappings.getMappingAppUserId()));
        } else {
            String cs = CertificationUtil.getAppUserId();
            if (!TextUtils.isEmpty(cs)) {
                requestBuilder.addParam("cs", cs);
            }
        }
        requestBuilder.addParam("url_scheme", CertificationUtil.getGrowingScheme());
        Logger.d(TAG, "Request touch event config from " + requestBuilder.getUrl().toString());
        // The request runs through the task's enqueue, and the parsed TouchEventConfig is
        // delivered to the callback.
        return requestBuilder.build().enqueue(callback);
    }

    /**
     * Adds the "preview" path segment and sends only the scheme and message id, with no device or
     * user parameters.
     */
    public static HttpRequestTask getPreviewTouchEventConfig(String messageId,
                                                             DataCallback<TouchEventConfig> callback) {
        GetRequestBuilder requestBuilder = HttpRequest.get(UrlConfig.host())
                .addPath("v2")
                .addPath(CertificationUtil.getProjectId())
                .addPath("notifications")
                .addPath("preview")
                .addParam("url_scheme", CertificationUtil.getGrowingScheme())
                .addParam("message_id", messageId);
        return requestBuilder.build().enqueue(callback);
    }

}

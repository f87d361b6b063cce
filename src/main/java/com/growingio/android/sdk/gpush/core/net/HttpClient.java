/*
 * Uploads push-module data to the servers, with base hosts taken from UrlConfig. An event is
 * wrapped in a one-element JSON array, Snappy-compressed and posted to the tracking host under
 * project id, platform and event-type path segments. Push test info is posted as plain JSON to the
 * message host. Both requests are queued asynchronously and report to the caller's callback.
 */
package com.growingio.android.sdk.gpush.core.net;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.common.http.DataCallback;
import com.growingio.android.sdk.common.http.HttpRequest;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.entity.PushTestInfo;
import com.growingio.android.sdk.gpush.core.event.BaseEvent;
import com.growingio.android.sdk.snappy.Snappy;

import java.nio.charset.Charset;

import org.json.JSONArray;

public class HttpClient {

    private static final String PLATFORM_ANDROID = "android";

    private static final String KEY_PARAM_TIMESTAMP = "stm";

    private static final String TAG = "HttpClient";

    /**
     * Returns "cstm" for every event whatever the argument, so all uploads share one path segment.
     */
    private static String getEventApiType(BaseEvent event) {
        return "cstm";
    }

    public static void uploadEventImmediately(BaseEvent event, DataCallback<Void> callback) {
        JSONArray jsonArray = new JSONArray();
        // The body is always a JSON array, even though only one event is sent.
        jsonArray.put(event.toJsonObject());
        String jsonStr = jsonArray.toString();
        Logger.d(TAG, "uploadEventImmediately: " + jsonStr);
        //noinspection ConstantConditions
        byte[] compressData = Snappy.compress(jsonStr.getBytes(Charset.forName("UTF-8")));
        // Builds trackHost/projectId/android/cstm?stm=currentMillis; the header goes with the
        // Snappy body, and the request may be retried twice.
        HttpRequest.postData(UrlConfig.trackHost())
                .addPath(CoreInitialize.coreAppState().getProjectId())
                .addPath(PLATFORM_ANDROID)
                .addPath(getEventApiType(event))
                .addParam(KEY_PARAM_TIMESTAMP, "" + System.currentTimeMillis())
                .addHeader("X-Compress-Codec", "2")
                .setBody(compressData)
                .setRetryTimes(2)
                .build()
                .enqueue(callback);
    }

    /**
     * Uses the projectId argument rather than the core app state, giving
     * messageHost/marketing/projects/{projectId}/device, with no retry count set.
     */
    public static void uploadPushTestInfo(String projectId, PushTestInfo info, DataCallback<Void> callback) {
        HttpRequest.postJson(UrlConfig.messageHost())
                .addPath("marketing")
                .addPath("projects")
                .addPath(projectId)
                .addPath("device")
                .setBody(info.toJsonString())
                .build()
                .enqueue(callback);

    }
}

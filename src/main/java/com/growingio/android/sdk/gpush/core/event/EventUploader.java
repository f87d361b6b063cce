/*
 * Sends one event straight through HttpClient. When that call reports failure, custom events are
 * replayed through GrowingIO's regular track API. The callback passed to HttpClient decides the
 * outcome: success is only logged, and on failure only CustomEvent instances are re-sent.
 */
package com.growingio.android.sdk.gpush.core.event;

import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.common.http.DataCallback;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.net.HttpClient;

import java.util.List;
import java.util.Map;

/**
 * 提供 {@link BaseEvent} 的上传服务。
 * <p>
 * 提供即时上传的方式。
 */
public class EventUploader {
    private static final String TAG = "EventUploader";

    /**
     * 即时上传事件。
     * <p>
     * 该方法会上传一个事件，如果上传失败，便会通过 GrowingIO 的 track 方式补发。目前仅支持对 {@link CustomEvent}
     * 进行补发。
     *
     * @param event 需要上传的事件
     */
    public static void uploadEventImmediately(final BaseEvent event) {
        HttpClient.uploadEventImmediately(event, new DataCallback<Void>() {
            @Override
            public void onSuccess(Void response, Map<String, List<String>> headers) {
                Logger.d(TAG, "uploadEventImmediately onSuccess");
            }

            @Override
            public void onFailed(int errCode) {
                Logger.e(TAG, "uploadEventImmediately failed. errorCode = " + errCode);
                // Events of other types, such as VisitorVarEvent, are only logged and not re-sent.
                if (event instanceof CustomEvent) {
                    backupCustomEvent((CustomEvent) event);
                }
            }
        });
    }

    private static void backupCustomEvent(CustomEvent customEvent) {
        // Picks the track overload by which optional parts are present. A non-null but empty
        // variable object is still passed here, unlike in toJsonObject, which omits it.
        if (customEvent.getEventNumber() != null && customEvent.getEventVariable() != null) {
            GrowingIO.getInstance().track(customEvent.getEventName(), customEvent.getEventNumber(), customEvent.getEventVariable());
        } else if (customEvent.getEventNumber() != null) {
            GrowingIO.getInstance().track(customEvent.getEventName(), customEvent.getEventNumber());
        } else if (customEvent.getEventVariable() != null) {
            GrowingIO.getInstance().track(customEvent.getEventName(), customEvent.getEventVariable());
        } else {
            GrowingIO.getInstance().track(customEvent.getEventName());
        }
    }
}

/*
 * Resolves the base URLs used by HttpClient, preferring the hosts set in the push config and
 * falling back to built-in defaults.
 */
package com.growingio.android.sdk.gpush.core.net;

import android.text.TextUtils;

import com.growingio.android.sdk.gpush.core.GPushManager;

class UrlConfig {

    private static final String TRACK_HOST = "https://api.tracking.example/v3";

    private static final String MESSAGE_HOST = "https://messages.tracking.example";

    static String trackHost() {
        String trackHost = GPushManager.getInstance().getPushConfig().getTrackHost();
        // TextUtils.isEmpty treats null and "" alike, so an unset or blank host falls back to the
        // default.
        if (TextUtils.isEmpty(trackHost)) {
            trackHost = TRACK_HOST;
        }

        return trackHost;
    }

    static String messageHost() {
        String messageHost = GPushManager.getInstance().getPushConfig().getMessageHost();
        if (TextUtils.isEmpty(messageHost)) {
            messageHost = MESSAGE_HOST;
        }

        return messageHost;
    }

}

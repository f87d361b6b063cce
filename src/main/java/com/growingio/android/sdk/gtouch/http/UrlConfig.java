/*
 * Resolves the message host from the touch config, falling back to a built-in default.
 */
package com.growingio.android.sdk.gtouch.http;

import android.text.TextUtils;

import com.growingio.android.sdk.gtouch.GTouchManager;

class UrlConfig {
    private static final String DEFAULT_HOST = "https://messages.growingio.com";

    static String host() {
        String host = GTouchManager.getInstance().getTouchConfig().getMessageHost();
        // TextUtils.isEmpty is true for both null and "", so either falls back to the default.
        if (TextUtils.isEmpty(host)) {
            host = DEFAULT_HOST;
        }
        return host;
    }
}

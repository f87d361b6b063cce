// Stand-in for the analytics core's session keeper: one session for the process.
package com.growingio.android.sdk.collection;

import java.util.UUID;

public class SessionManager {

    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static String getSessionId() {
        return SESSION_ID;
    }
}

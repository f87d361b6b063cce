// Stand-in for the crash-report service's user record; nothing is sent.
package com.growingio.android.sdk.monitor.event;

public class User {

    private final String mId;
    private final String mUserId;

    public User(String id, String userId) {
        mId = id;
        mUserId = userId;
    }
}

// Stand-in for the analytics core's config listener: told when the app's user id changes.
package com.growingio.android.sdk.collection;

public interface OnConfigChangeListener {

    void onUserIdChanged(String userId);
}

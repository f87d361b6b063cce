/*
 * Holds a shared action key string for an open-URL action.
 */
package com.growingio.android.sdk.gtouch;

public final class GTouchConstant {

    public static final String ACTION_OPEN_URL = "action_open_url";

}

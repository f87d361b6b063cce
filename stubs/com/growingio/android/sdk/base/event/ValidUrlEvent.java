// Stand-in for the analytics core's event for an activity opened through the app's URL scheme
// (growing.*), posted on the event bus by CoreAppState.
package com.growingio.android.sdk.base.event;

import android.net.Uri;

public class ValidUrlEvent {

    public final Uri data;

    public ValidUrlEvent(Uri data) {
        this.data = data;
    }
}

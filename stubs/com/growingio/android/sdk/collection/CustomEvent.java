// Stand-in for the analytics core's custom event, which GrowingIO.track posts on the event bus.
package com.growingio.android.sdk.collection;

import com.growingio.android.sdk.models.VPAEvent;

import org.json.JSONObject;

public class CustomEvent extends VPAEvent {

    private final String name;
    private final Number number;
    // Read by name, through reflection, by the touch SDK's GTouchManager.
    private final JSONObject variable;

    CustomEvent(String name, Number number, JSONObject variable) {
        this.name = name;
        this.number = number;
        this.variable = variable;
    }

    public String getName() {
        return name;
    }
}

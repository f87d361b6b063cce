// Stand-in for the analytics core's base of the events it records and posts on the event bus.
package com.growingio.android.sdk.models;

public abstract class VPAEvent {
}

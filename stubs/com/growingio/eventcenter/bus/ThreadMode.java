// Stand-in for the analytics core's event-bus thread modes.
package com.growingio.eventcenter.bus;

public enum ThreadMode {
    /**
     * Delivered on the thread that posts.
     */
    POSTING,
    /**
     * Delivered on the main thread: at once when posted there, else through the main looper.
     */
    MAIN
}

// Stand-in for the analytics core's event-bus subscription entry.
package com.growingio.eventcenter.bus;

/**
 * One subscription: events of eventType (or a subclass) reach the subscriber's
 * do$Action(methodString, event) on the thread threadMode names.
 */
public class SubscriberMethod {

    public final String methodName;
    public final Class<?> eventType;
    public final String methodString;
    public final ThreadMode threadMode;
    public final int priority;
    public final boolean sticky;

    public SubscriberMethod(String methodName, Class<?> eventType, String methodString,
                            ThreadMode threadMode, int priority, boolean sticky) {
        this.methodName = methodName;
        this.eventType = eventType;
        this.methodString = methodString;
        this.threadMode = threadMode;
        this.priority = priority;
        this.sticky = sticky;
    }
}

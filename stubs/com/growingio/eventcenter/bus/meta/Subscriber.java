// Stand-in for the analytics core's event-bus subscriber contract: a subscriber lists its
// methods and the bus calls them back by their method string.
package com.growingio.eventcenter.bus.meta;

import com.growingio.eventcenter.bus.SubscriberMethod;

public interface Subscriber {

    void do$Action(String methodString, Object event);

    SubscriberMethod[] get$SubscriberMethods();
}

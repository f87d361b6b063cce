// Stand-in for the analytics core's event bus (com.growingio.eventcenter): the core posts its
// events here and the touch and push SDKs subscribe.
package com.growingio.eventcenter.bus;

import android.os.Handler;
import android.os.Looper;

import com.growingio.eventcenter.bus.meta.Subscriber;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<Subscriber> mSubscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /**
     * A subscriber registered twice still gets each event once.
     */
    public void register(Subscriber subscriber) {
        if (!mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    /**
     * Hands the event to every subscriber method whose event type is the event's class or a
     * superclass of it. ThreadMode.MAIN runs at once on the main thread, and is posted to the main
     * looper from any other thread.
     */
    public void post(final Object event) {
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        for (final Subscriber subscriber : mSubscribers) {
            for (final SubscriberMethod method : subscriber.get$SubscriberMethods()) {
                if (!method.eventType.isInstance(event)) {
                    continue;
                }
                if (method.threadMode == ThreadMode.MAIN && !isMainThread) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            subscriber.do$Action(method.methodString, event);
                        }
                    });
                } else {
                    subscriber.do$Action(method.methodString, event);
                }
            }
        }
    }
}

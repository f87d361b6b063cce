// Stand-in for the analytics core's holder of its parts, which GrowingIO.start fills.
package com.growingio.android.sdk.collection;

import android.app.Application;

public class CoreInitialize {

    private static volatile Application sApplication;
    private static volatile CoreAppState sCoreAppState;
    private static volatile DeviceUUIDFactory sDeviceUUIDFactory;
    private static volatile GConfig sConfig;

    /**
     * A later start replaces the earlier state, and its activity callbacks.
     */
    static synchronized void init(Application application, String projectId, String urlScheme) {
        if (sApplication != null) {
            sApplication.unregisterActivityLifecycleCallbacks(sCoreAppState);
        }
        sApplication = application;
        sCoreAppState = new CoreAppState(application, projectId, urlScheme);
        application.registerActivityLifecycleCallbacks(sCoreAppState);
        sDeviceUUIDFactory = new DeviceUUIDFactory(application);
        sConfig = new GConfig();
    }

    public static CoreAppState coreAppState() {
        return sCoreAppState;
    }

    public static DeviceUUIDFactory deviceUUIDFactory() {
        return sDeviceUUIDFactory;
    }

    /**
     * Null until GrowingIO.start has run.
     */
    public static GConfig config() {
        return sConfig;
    }
}

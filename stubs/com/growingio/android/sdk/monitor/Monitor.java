// Stand-in for the crash-report service the touch SDK can report to. It keeps what it is given
// and sends nothing.
package com.growingio.android.sdk.monitor;

import android.content.Context;

import com.growingio.android.sdk.monitor.event.Sdk;
import com.growingio.android.sdk.monitor.event.User;

import java.util.ArrayList;
import java.util.List;

public class Monitor {

    private static final MonitorContext CONTEXT = new MonitorContext();
    private static String sDsn;
    private static Context sAppContext;

    public static void init(String dsn, Context context) {
        sDsn = dsn;
        sAppContext = context.getApplicationContext();
    }

    public static MonitorContext getContext() {
        return CONTEXT;
    }

    /**
     * What the reports would carry: the user and the integrated SDKs.
     */
    public static class MonitorContext {
        private volatile User mUser;
        private final List<Sdk> mSdks = new ArrayList<>();

        public void setUser(User user) {
            mUser = user;
        }

        public synchronized void addIntegrationSdk(Sdk sdk) {
            mSdks.add(sdk);
        }
    }
}

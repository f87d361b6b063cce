// Stand-in for the crash-report service's record of an integrated SDK; nothing is sent.
package com.growingio.android.sdk.monitor.event;

public class Sdk {

    private final String mName;
    private final String mVersion;

    public Sdk(String name, String version) {
        mName = name;
        mVersion = version;
    }
}

/*
 * Reports this touch SDK's fixed name, version name and numeric version code, used in logs and
 * monitoring.
 */
package com.growingio.android.sdk.gtouch;

public class GTouchSdk {

    private static final String SDK_NAME = "GTouchSdk";
    public static String getSdkName() {
        return SDK_NAME;
    }

    public static String getVersionName() {
        return "0.3.3";
    }

    public static int getVersionCode() {
        return 6;
    }

}

/*
 * Push channels, each pairing a display name with the names of its app ID and app key settings;
 * one channel has an empty key name. toString returns the display name, so string concatenation
 * shows it.
 */
package com.growingio.android.sdk.gpush.core;

public enum PushChannel {
    XIAOMI("Xiaomi", "GPUSH_XIAOMI_APP_ID", "GPUSH_XIAOMI_APP_KEY"),
    HUAWEI("Huawei", "GPUSH_HUAWEI_APP_ID", ""),
    MEIZU("Meizu", "GPUSH_MEIZU_APP_ID", "GPUSH_MEIZU_APP_KEY");

    private final String mChannelName;
    private final String mAppIdName;
    private final String mAppKeyName;

    PushChannel(String channelName, String appIdName, String appKeyName) {
        this.mChannelName = channelName;
        this.mAppIdName = appIdName;
        this.mAppKeyName = appKeyName;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getAppIdName() {
        return mAppIdName;
    }

    public String getAppKeyName() {
        return mAppKeyName;
    }

    @Override
    public String toString() {
        return getChannelName();
    }
}

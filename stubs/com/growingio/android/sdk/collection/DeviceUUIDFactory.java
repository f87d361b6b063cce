// Stand-in for the analytics core's device id source: one random id, kept in SharedPreferences.
package com.growingio.android.sdk.collection;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUUIDFactory {

    private static final String PREFS_NAME = "growingio_core";
    private static final String KEY_DEVICE_ID = "device_id";

    private final Context mContext;
    private String mDeviceId;

    DeviceUUIDFactory(Context context) {
        mContext = context;
    }

    /**
     * Made on the first call and saved, so the device keeps its id across starts.
     */
    public synchronized String getDeviceId() {
        if (mDeviceId == null) {
            SharedPreferences preferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mDeviceId = preferences.getString(KEY_DEVICE_ID, null);
            if (mDeviceId == null) {
                mDeviceId = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_DEVICE_ID, mDeviceId).apply();
            }
        }
        return mDeviceId;
    }
}

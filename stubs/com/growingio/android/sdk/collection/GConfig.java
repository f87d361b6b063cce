// Stand-in for the analytics core's runtime config: the app's user id and the event counters.
package com.growingio.android.sdk.collection;

import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class GConfig {

    private volatile String mAppUserId;
    private volatile OnConfigChangeListener mConfigChangeListener;
    private int mGlobalEsid = 1;
    private final Map<String, Integer> mEsids = new HashMap<>();

    public String getAppUserId() {
        return mAppUserId;
    }

    /**
     * A different id (null and "" count as the same) is kept and told to the listener.
     */
    void setAppUserId(String userId) {
        String newUserId = TextUtils.isEmpty(userId) ? null : userId;
        if (!TextUtils.equals(newUserId, mAppUserId)) {
            mAppUserId = newUserId;
            OnConfigChangeListener listener = mConfigChangeListener;
            if (listener != null) {
                listener.onUserIdChanged(mAppUserId);
            }
        }
    }

    public void setConfigChangeListener(OnConfigChangeListener listener) {
        mConfigChangeListener = listener;
    }

    /**
     * Returns the global and the per-type event sequence ids for the next event, then moves both
     * on by count.
     */
    public synchronized Pair<Integer, Integer> getAndAddEsid(String eventType, int count) {
        Integer esid = mEsids.get(eventType);
        if (esid == null) {
            esid = 1;
        }
        Pair<Integer, Integer> result = new Pair<>(mGlobalEsid, esid);
        mGlobalEsid += count;
        mEsids.put(eventType, esid + count);
        return result;
    }
}

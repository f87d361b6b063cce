/*
 * Keeps a millisecond offset from the monotonic clock to a server-reported time, and uses it only
 * when the device clock is more than five minutes off.
 */
package com.growingio.android.sdk.gtouch.utils;

import android.os.SystemClock;

public final class TimeUtil {
    private static final long MAX_ERROR = 5 * 60 * 1000; // 5min
    private static long sTimeDiff = 0;

    public static long getServerCurrentTime() {
        return sTimeDiff == 0 ? System.currentTimeMillis() : SystemClock.elapsedRealtime() + sTimeDiff;
    }

    public static void setServerCurrentTime(long time) {
        /* 后台时间与本地时间的差值在误差范围内时，不启用 serverTime */
        if (Math.abs(time - System.currentTimeMillis()) > MAX_ERROR) {
            // The offset is anchored to elapsedRealtime, so the derived time keeps running
            // steadily even if the wall clock is changed later.
            sTimeDiff = time - SystemClock.elapsedRealtime();
        } else {
            sTimeDiff = 0;
        }
    }

    public static long getMeasuringTime() {
        return SystemClock.elapsedRealtime();
    }
}
